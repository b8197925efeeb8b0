/*
 * Checks private messaging. /msg and /tell deliver to the named player, and /reply goes to the
 * last partner. A recipient's settings toggle blocks incoming messages but not outgoing ones. The
 * usage, offline, self and console errors are checked too.
 */
package me.pelvora.core.social;

import java.util.List;

import me.pelvora.core.ServerTest;

import org.junit.jupiter.api.Test;

class MsgTest extends ServerTest {

    @Test
    void msgTellAndReplyReachThePartner() {
        start();
        // Bob's /reply goes to Alice because she messaged him last.
        List<String> out = run("join Alice", "join Bob", "Alice /msg Bob hi there", "Bob /reply yo", "Alice /tell Bob again");
        assertHas(out, "[Alice] [me → Bob] hi there");
        assertHas(out, "[Bob] [Alice → me] hi there");
        assertHas(out, "[Alice] [Bob → me] yo");
        assertHas(out, "[Bob] [Alice → me] again");
    }

    @Test
    void pmsTurnedOffInSettingsRefuseMsgAndReply() {
        start();
        run("join Alice", "join Bob", "Bob /msg Alice hey");
        List<String> out = run("Bob /settings", "click Bob 11", "close Bob", "Alice /msg Bob hi", "Alice /reply hi");
        // Both Alice's /msg and her /reply to Bob are refused.
        assertLacks(out, "[Bob] [Alice → me]");
        assertHas(out, "[Alice] That player has private messages turned off.");
        // The sender's own setting doesn't stop them sending.
        assertHas(run("Bob /msg Alice still here"), "[Alice] [Bob → me] still here");
    }

    @Test
    void errorPaths() {
        // The partner map is static and outlives a test's server, so this test uses names of its own.
        start();
        run("join Cara", "join Dan");
        assertHas(run("Cara /msg Dan"), "Usage: /msg <player> <message>");
        assertHas(run("Cara /msg Nobody hi"), "Player Nobody is not online.");
        assertHas(run("Cara /msg Cara hi"), "You can't message yourself.");
        assertHas(run("Cara /reply hi"), "You have nobody to reply to.");
        assertHas(run("console /msg Dan hi"), "[console] This command can only be used by a player.");
        run("Cara /msg Dan hi", "quit Cara");
        // After Cara quits, Dan has no partner left to reply to.
        assertHas(run("Dan /reply back"), "[Dan] You have nobody to reply to.");
    }
}

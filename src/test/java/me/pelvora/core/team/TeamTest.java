/*
 * Tests teams through chat commands and menus, with no teleport warm-up. It covers creating,
 * inviting, accepting and leaving, and team homes that every member sees in /homes and can
 * teleport to. It also covers refusals of invalid requests, blocked teammate damage until the
 * leader toggles team PvP, and the leave button in the settings menu.
 */
package me.pelvora.core.team;

import java.util.List;

import me.pelvora.core.ServerTest;

import org.junit.jupiter.api.Test;

class TeamTest extends ServerTest {

    /**
     * Warm-up 0 makes home teleports show right after the click or command.
     */
    private static final String CONFIG = "settings:\n  update-checker: false\nteleport:\n  warmup-seconds: 0\n";

    /**
     * Shared setup: starts the server and puts Alice, who creates the team, and Bob in team Red.
     */
    private void aliceAndBobInRed() {
        start(CONFIG);
        run("join Alice", "join Bob", "Alice /team create Red", "Alice /team invite Bob", "Bob /team accept");
    }

    @Test
    void createInviteAcceptAndBothSeeTeamHome() {
        start(CONFIG);
        List<String> out = run("join Alice", "join Bob", "Alice /team create Red", "Alice /team invite Bob",
                "Bob /team accept");
        // The team is reported as red even though it was created as Red.
        assertHas(out, "[Alice] Team red created.");
        assertHas(out, "[Bob] Alice invited you to team red.");
        assertHas(out, "[Bob] You joined team red.");
        assertHas(out, "[Alice] Bob joined your team.");
        out = run("move Alice 30 64 40", "Alice /team sethome hq", "Alice /homes", "view Alice",
                "Bob /homes", "view Bob", "click Bob 27");
        // The team home shows in slot 27 of both members' homes menus.
        assertHas(out, "[Alice view] 27: LAPIS_LAZULI x1 \"hq\"");
        assertHas(out, "[Bob view] 27: LAPIS_LAZULI x1 \"hq\"");
        assertHas(out, "[Bob teleported] world 30 64 40");
        out = run("move Bob 0 65 0", "Bob /team home hq", "Bob /team delhome hq", "Alice /team home hq");
        assertHas(out, "[Bob teleported] world 30 64 40");
        assertHas(out, "[Bob] Team home hq deleted.");
        // Bob's delete removed the home for the whole team.
        assertHas(out, "[Alice] Your team has no home named hq.");
    }

    @Test
    void teamCommandRefusals() {
        aliceAndBobInRed();
        List<String> out = run("join Carol", "Carol /team invite Bob", "Carol /team accept", "Carol /team leave",
                "Carol /team create bad.name", "Carol /team create RED", "Alice /team create Blue",
                "Alice /team invite Bob", "Carol /team home");
        assertHas(out, "[Carol] You are not in a team.");
        assertHas(out, "[Carol] You have no pending team invite.");
        // A dot in the name is refused.
        assertHas(out, "[Carol] Team names are 1-16 letters");
        assertHas(out, "[Carol] A team named RED already exists.");
        assertHas(out, "[Alice] You are already on a team.");
        assertHas(out, "[Alice] Bob is already on a team.");
        // An invite from a team that has since emptied out can't be accepted; the last one out takes the homes.
        out = run("Alice /team sethome hq", "Alice /team invite Carol", "Bob /team leave", "Alice /team leave",
                "Carol /team accept", "Alice /team create red", "Alice /team home hq");
        assertHas(out, "[Bob] You left your team.");
        assertHas(out, "[Carol] You have no pending team invite.");
        // Re-creating a team under the old name starts with no homes.
        assertHas(out, "[Alice] Your team has no home named hq.");
    }

    @Test
    void teammatesCantHurtEachOtherUntilSettingsToggle() {
        aliceAndBobInRed();
        List<String> out = run("join Carol", "attack Alice Bob", "attack Carol Bob");
        // Teammate damage is cancelled, while an outsider's hit goes through.
        assertHas(out, "[attack] Alice -> Bob: cancelled");
        assertHas(out, "[attack] Carol -> Bob: hit");
        out = run("Bob /team settings", "click Bob 13", "close Bob", "attack Bob Alice");
        // Bob's click is refused because he doesn't lead the team, so team PvP stays off.
        assertHas(out, "[Bob] Only the team leader can do that.");
        assertHas(out, "[attack] Bob -> Alice: cancelled");
        out = run("Alice /team settings", "view Alice", "click Alice 13", "tick 2", "view Alice", "attack Bob Alice");
        assertHas(out, "13: IRON_SWORD x1 \"Team PvP: OFF\"");
        assertHas(out, "[Alice] Team PvP is now enabled.");
        // The views before and after the click show the sword switch from iron (OFF) to diamond
        // (ON).
        assertHas(out, "13: DIAMOND_SWORD x1 \"Team PvP: ON\"");
        assertHas(out, "[attack] Bob -> Alice: hit");
    }

    @Test
    void settingsLeaveButtonLeavesTheTeam() {
        aliceAndBobInRed();
        List<String> out = run("Bob /team settings", "click Bob 22", "attack Alice Bob", "Bob /homes", "view Bob");
        assertHas(out, "[Bob closed]");
        assertHas(out, "[Bob] You left your team.");
        assertHas(out, "[attack] Alice -> Bob: hit");
        // After leaving, Bob's homes menu shows in slot 22 that he is in no team.
        assertHas(out, "22: LAPIS_LAZULI x1 \"You are not in a team\"");
    }
}

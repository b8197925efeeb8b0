package me.pelvora.core.crystal;

import java.util.List;

import me.pelvora.core.ServerTest;

import org.junit.jupiter.api.Test;

class FastCrystalTest extends ServerTest {

    @Test
    void struckCrystalGoesOffAtOnce() {
        start();
        run("join Alice");
        assertHas(run("spawn world END_CRYSTAL 6 64 6"), "[entity 2] END_CRYSTAL");
        List<String> out = run("attack Alice 2");
        assertHas(out, "[explosion] world 6 64 6 6");
        // The hit is cancelled, so the server doesn't set the crystal off a second time.
        assertHas(out, "[attack] Alice -> 2: cancelled");
        assertLacks(run("entities"), "END_CRYSTAL");
    }
}

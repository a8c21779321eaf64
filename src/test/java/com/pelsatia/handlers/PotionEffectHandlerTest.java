/*
 * Checks that a POTION_EFFECT event gives its effects to every online player, converting
 * configured seconds to ticks, and skips an unknown effect type.
 */
package com.pelsatia.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.potion.PotionEffect;
import org.junit.jupiter.api.Test;

import com.pelsatia.ServerTestBase;

import standin.StandInPlayer;

class PotionEffectHandlerTest extends ServerTestBase {

    private static List<String> effects(StandInPlayer player) {
        return player.getActivePotionEffects().stream().map(PotionEffect::toString).collect(Collectors.toList());
    }

    @Test
    void everyOnlinePlayerGetsTheEffectsWithSecondsAsTicks() throws Exception {
        start();
        StandInPlayer steve = server.join("Steve", false);
        StandInPlayer alex = server.join("Alex", true);
        console("wevent start speed-boost");
        // speed-boost's 300 seconds become 6000 ticks; Alex gets the same effects even though he
        // joined with true.
        List<String> expected = List.of("SPEED 1 for 6000 ticks", "JUMP_BOOST 0 for 6000 ticks");
        assertEquals(expected, effects(steve));
        assertEquals(expected, effects(alex));
    }

    @Test
    void anUnknownEffectTypeIsSkippedWhileTheRestApply() throws Exception {
        start("""
                events:
                  mixed:
                    type: POTION_EFFECT
                    effects:
                      - {type: FLYING, amplifier: 1, duration: 10}
                      - {type: haste, amplifier: 2, duration: 10}
                """);
        StandInPlayer steve = server.join("Steve", false);
        console("wevent start mixed");
        // FLYING is no effect type and is skipped; lowercase haste is accepted; 10 seconds times
        // 20 gives 200 ticks.
        assertEquals(List.of("HASTE 2 for 200 ticks"), effects(steve));
    }
}

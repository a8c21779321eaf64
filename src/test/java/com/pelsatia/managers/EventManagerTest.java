/*
 * Checks the event manager's timing: random starts every 12000 ticks capped at three, rescheduling
 * after a cancel, and a boss bar that follows joins and quits, counts down and clears when its
 * event ends.
 */
package com.pelsatia.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.pelsatia.ServerTestBase;

import standin.StandInBossBar;
import standin.StandInPlayer;

class EventManagerTest extends ServerTestBase {

    @Test
    void anEnabledEventStartsEveryTenMinutesUpToTheMaximum() throws Exception {
        start("""
                events:
                  picked: {type: POTION_EFFECT, duration: 3600}
                  never: {enabled: false, type: POTION_EFFECT, duration: 3600}
                """);
        server.tick(11999);
        assertEquals(List.of(), activeNames());
        server.tick(1);
        // The random start comes on tick 12000 and picks only the enabled event.
        assertEquals(List.of("picked"), activeNames());
        // Three more intervals would make four events, but the cap of three holds.
        for (int cycle = 0; cycle < 3; cycle++) {
            Thread.sleep(2); // an event's id is its name and the millisecond it started
            server.tick(12000);
        }
        assertEquals(List.of("picked", "picked", "picked"), activeNames());
    }

    @Test
    void randomEventsStillStartWhenTheTaskIsScheduledAgainAfterACancel() throws Exception {
        start("events:\n  picked: {type: POTION_EFFECT, duration: 3600}\n");
        plugin.getEventManager().cancelTask();
        // With 12000 passed, the next random start lands after 12000 ticks.
        plugin.getEventManager().scheduleTask(12000);
        server.tick(12000);
        assertEquals(List.of("picked"), activeNames());
    }

    @Test
    void bossBarsFollowJoinsAndQuitsCountDownAndGoWhenTheEventEnds() throws Exception {
        start("events:\n  short: {type: POTION_EFFECT, duration: 2}\n");
        console("wevent start short");
        StandInBossBar bar = lastBar();
        StandInPlayer steve = server.join("Steve", false);
        assertEquals(List.of(steve), bar.getPlayers());
        server.quit("Steve");
        assertTrue(bar.getPlayers().isEmpty());

        server.join("Steve", false);
        // A real second passes before the update tick, and the test expects the 2-second event's
        // bar to have fallen below 0.75.
        Thread.sleep(1000);
        server.tick(20);
        assertTrue(bar.getProgress() < 0.75, "progress " + bar.getProgress());
        server.tick(20);
        // 40 ticks cover the 2 seconds, so the event has ended and its bar is empty.
        assertEquals(List.of(), activeNames());
        assertTrue(bar.getPlayers().isEmpty());
    }
}

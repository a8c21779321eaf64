/*
 * Drives each /wevent subcommand through the console and through players and checks the exact
 * replies: start, stop with and without a name, list, reload, toggle, the usage text, tab
 * completion, permission refusals and wrong arguments. Effects are read off the StandInServer's
 * boss bars, the players' messages and potion effects, and the list of running events.
 */
package com.pelsatia.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Set;

import org.bukkit.boss.BarColor;
import org.junit.jupiter.api.Test;

import com.pelsatia.ServerTestBase;

import standin.StandInBossBar;
import standin.StandInPlayer;

class WorldEventsCommandTest extends ServerTestBase {

    @Test
    void startShowsTheBarTheAnnouncementAndTheEffectThenEndsAfterItsDuration() throws Exception {
        start();
        // The false argument leaves Steve without the rights that the console and Alex (joined
        // with true) have, yet he still receives announcements and bars.
        StandInPlayer steve = server.join("Steve", false);
        // 1/3 shows the default cap of three.
        assertEquals(List.of("Started event: speed-boost", "Active events: 1/3"), console("wevent start speed-boost"));
        StandInBossBar bar = lastBar();
        assertEquals(BarColor.BLUE, bar.getColor());
        assertEquals(List.of(steve), bar.getPlayers());
        assertEquals(List.of("Speed Boost! Everyone runs and jumps faster for 5 minutes."), steve.getMessages());
        assertEquals(2, steve.getActivePotionEffects().size());

        // speed-boost lasts 300 seconds at 20 ticks each: one tick short of 6000 it still runs,
        // and the next tick ends it and clears its bar.
        server.tick(300 * 20 - 1);
        assertEquals(List.of("speed-boost"), activeNames());
        server.tick(1);
        assertEquals(List.of(), activeNames());
        assertTrue(bar.getPlayers().isEmpty());
    }

    @Test
    void stopByNameStopsEveryInstanceAndStopAloneStopsAllAndTheRandomStarts() throws Exception {
        start();
        console("wevent start speed-boost");
        Thread.sleep(2); // an event's id is its name and the millisecond it started
        console("wevent start speed-boost");
        console("wevent start treasure-hunt");
        // The name matches regardless of case, both speed-boost instances stop, treasure-hunt
        // stays, and the reply echoes the name as typed.
        assertEquals(List.of("Stopped 2 instance(s) of event: SPEED-BOOST", "Remaining active events: 1"),
                console("wevent stop SPEED-BOOST"));
        // A bare stop also turns random starts off, so two full 12000-tick intervals pass without
        // a new event.
        assertEquals(List.of("Stopped 1 active event(s).", "Random event scheduling has been disabled."),
                console("wevent stop"));
        server.tick(12000 * 2);
        assertEquals(List.of(), activeNames());
    }

    @Test
    void listShowsTheActiveEventsWithTheirTypesAndTheCount() throws Exception {
        start();
        console("wevent start speed-boost");
        console("wevent start mob-frenzy");
        List<String> lines = console("wevent list");
        assertEquals("=== Active Events (2/3) ===", lines.get(0));
        // The event lines are compared as a set, so their order is not checked.
        assertEquals(Set.of("  \u2022 speed-boost (POTION_EFFECT)", "  \u2022 mob-frenzy (BUFF_SPAWNED_MOBS)"),
                Set.copyOf(lines.subList(1, lines.size())));
    }

    @Test
    void reloadPicksUpAnEditedEventsFile() throws Exception {
        start();
        // The two-space indent puts extra under the events section; though disabled, it counts
        // among the four loaded but not the three enabled, and it can still be started by hand.
        Files.writeString(dataFile("events.yml"), "  extra:\n    enabled: false\n    type: POTION_EFFECT\n",
                StandardOpenOption.APPEND);
        assertEquals(List.of("Configuration reloaded successfully!", "Loaded 4 event(s) (3 enabled)"),
                console("wevent reload"));
        assertEquals(List.of("Started event: extra", "Active events: 1/3"), console("wevent start extra"));
    }

    @Test
    void toggleFlipsAnnouncementsAndHoldsAfterARestart() throws Exception {
        start();
        StandInPlayer steve = server.join("Steve", false);
        assertEquals(List.of("Event notifications disabled."), run(steve, "wevent toggle"));
        // toggle writes the preference file at once, before any stop.
        assertTrue(Files.readString(dataFile("player_preferences.yml")).contains("notifications: false"));

        server.stop();
        start();
        steve = server.join("Steve", false);
        console("wevent start speed-boost");
        // Turned-off notifications suppress only the chat announcement; the bar still reaches
        // Steve.
        assertEquals(List.of(steve), lastBar().getPlayers());
        assertTrue(steve.getMessages().isEmpty());
        assertEquals(List.of("Event notifications enabled."), run(steve, "wevent toggle"));
    }

    @Test
    void usageAndCompletionsFollowPermissions() throws Exception {
        start();
        StandInPlayer steve = server.join("Steve", false);
        // The console sees the header and five command lines; Steve, lacking the rights, sees only
        // the header and toggle.
        assertEquals(6, console("wevent").size());
        assertEquals(List.of("=== World Events Commands ===", "/wevent toggle - Toggle event notifications"),
                run(steve, "wevent"));

        // Completions are filtered by the sender's rights, so Steve is offered only toggle and no
        // event names.
        assertEquals(List.of("toggle"), server.tabComplete(steve, "wevent "));
        assertEquals(List.of(), server.tabComplete(steve, "wevent start "));
        assertEquals(List.of("start", "stop"), server.tabComplete(server.getConsole(), "wevent st"));
        // Event names match the typed prefix regardless of case.
        assertEquals(List.of("speed-boost"), server.tabComplete(server.getConsole(), "wevent start SP"));
        console("wevent start mob-frenzy");
        // After stop, only running events are offered.
        assertEquals(List.of("mob-frenzy"), server.tabComplete(server.getConsole(), "wevent stop "));
    }

    @Test
    void aSenderWithoutPermissionIsRefusedStartStopAndReload() throws Exception {
        start();
        StandInPlayer steve = server.join("Steve", false);
        for (String subcommand : List.of("start speed-boost", "stop", "reload")) {
            assertEquals(List.of("You don't have permission to use this command."), run(steve, "wevent " + subcommand));
        }
        assertFalse(plugin.getEventManager().hasActiveEvent());
        // The same start succeeds for a player joined with true.
        assertTrue(run(server.join("Alex", true), "wevent start speed-boost").contains("Started event: speed-boost"));
    }

    @Test
    void wrongArgumentsAreAnsweredWithWhatCanBeUsed() throws Exception {
        start();
        assertEquals(List.of("Usage: /wevent start <event_name>"), console("wevent start"));
        List<String> unknown = console("wevent start rain");
        assertEquals(List.of("Event not found: rain", "Available events:"), unknown.subList(0, 2));
        // The three default names follow the two fixed lines, in no checked order.
        assertEquals(Set.of("  - speed-boost", "  - treasure-hunt", "  - mob-frenzy"), Set.copyOf(unknown.subList(2, 5)));
        assertEquals(List.of("No events are currently active."), console("wevent stop speed-boost"));
        console("wevent start speed-boost");
        assertEquals(List.of("Event 'rain' is not currently active.", "Active events:", "  - speed-boost"),
                console("wevent stop rain"));
        assertEquals(List.of("This command can only be used by players."), console("wevent toggle"));
        List<String> dance = console("wevent dance");
        assertEquals(List.of("Unknown subcommand: dance", "=== World Events Commands ==="), dance.subList(0, 2));
        // Seven lines: the unknown-subcommand line plus the six-line usage the console saw above.
        assertEquals(7, dance.size());
    }
}

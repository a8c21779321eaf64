/*
 * Checks the plugin's lifecycle: the first start writes the bundled default events file and a
 * preferences file, a restart keeps an edited events file, a server stop ends running events and
 * saves preferences, and the event manager holds the cap on simultaneous events.
 */
package com.pelsatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class WorldEventsPluginTest extends ServerTestBase {

    @Test
    void firstStartWritesTheDefaultsAndALaterStartKeepsAnEditedEventsFile() throws Exception {
        start();
        try (InputStream defaults = getClass().getResourceAsStream("/default-events.yml")) {
            assertEquals(new String(defaults.readAllBytes(), StandardCharsets.UTF_8),
                    Files.readString(dataFile("events.yml")));
        }
        assertTrue(Files.exists(dataFile("player_preferences.yml")));
        // The bundled defaults hold three events.
        assertEquals(3, plugin.getConfigManager().getEventCount());
        assertEquals(List.of("No events are currently active."), console("wevent list"));

        server.stop();
        // One event named only, so after the restart it is the sole start completion.
        String edited = "events:\n  only:\n    type: POTION_EFFECT\n";
        Files.writeString(dataFile("events.yml"), edited);
        start();
        assertEquals(edited, Files.readString(dataFile("events.yml")));
        assertEquals(List.of("only"), server.tabComplete(server.getConsole(), "wevent start "));
    }

    @Test
    void stoppingTheServerEndsTheActiveEventsAndSavesThePreferences() throws Exception {
        start();
        StandInPlayer steve = server.join("Steve", false);
        run(steve, "wevent toggle");
        // Deleting the file the toggle saved proves that the stop writes it again.
        Files.delete(dataFile("player_preferences.yml"));
        console("wevent start treasure-hunt");

        server.stop();
        assertFalse(plugin.getEventManager().hasActiveEvent());
        // The last bar belongs to treasure-hunt and loses its players when that event ends.
        assertTrue(lastBar().getPlayers().isEmpty());
        assertTrue(Files.readString(dataFile("player_preferences.yml"))
                .contains(steve.getUniqueId() + ":\n    notifications: false"));
    }

    @Test
    void otherPluginsBoundHowManyEventsRunAtOnceAndBelowOneItIsThree() throws Exception {
        start();
        plugin.getEventManager().setMaxSimultaneousEvents(1);
        console("wevent start speed-boost");
        assertEquals(List.of("Failed to start event.", "Maximum simultaneous events reached (1/1)",
                "Currently active events:", "  - speed-boost"), console("wevent start mob-frenzy"));

        // A cap below one falls back to three, so with speed-boost running two more starts fit and
        // the fourth is refused as 3/3.
        plugin.getEventManager().setMaxSimultaneousEvents(0);
        console("wevent start mob-frenzy");
        console("wevent start treasure-hunt");
        assertEquals(3, activeNames().size());
        // Index 1 skips the leading failure line.
        assertEquals("Maximum simultaneous events reached (3/3)", console("wevent start speed-boost").get(1));
    }
}

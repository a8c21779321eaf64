/*
 * Checks how player_preferences.yml is read and written back, using a hand-written file with a
 * non-UUID key, an empty entry and a disabled entry.
 */
package com.pelsatia.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.pelsatia.ServerTestBase;

import standin.StandInPlayer;

class PlayerPreferenceManagerTest extends ServerTestBase {

    @Test
    void aKeyThatIsNotAUuidIsSkippedAndAMissingNotificationsFlagReadsAsOn() throws Exception {
        start();
        StandInPlayer steve = server.join("Steve", false);
        StandInPlayer alex = server.join("Alex", false);
        // Stopping first keeps the stop's own save from overwriting the hand-written file.
        server.stop();
        Files.writeString(dataFile("player_preferences.yml"), "players:\n  not-a-uuid:\n    notifications: false\n"
                + "  " + steve.getUniqueId() + ": {}\n  " + alex.getUniqueId() + ":\n    notifications: false\n");

        start();
        steve = server.join("Steve", false);
        alex = server.join("Alex", false);
        console("wevent start speed-boost");
        // Steve's empty entry reads as notifications on, so he gets the one announcement.
        assertEquals(1, steve.getMessages().size());
        assertEquals(List.of(), alex.getMessages());
        server.stop();
        // The save on stop drops the bad key and keeps Alex's entry.
        assertFalse(Files.readString(dataFile("player_preferences.yml")).contains("not-a-uuid"));
        assertTrue(Files.readString(dataFile("player_preferences.yml")).contains(alex.getUniqueId().toString()));
    }
}

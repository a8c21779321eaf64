/*
 * Checks which event entries the config loader keeps, read back through the console's start
 * completions.
 */
package com.pelsatia.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.pelsatia.ServerTestBase;

class ConfigManagerTest extends ServerTestBase {

    @Test
    void eventsWithoutATypeWithAnUnknownTypeOrADurationBelowOneAreSkippedWhileTheRestLoad() throws Exception {
        start("""
                events:
                  untyped: {duration: 10}
                  rain: {type: RAIN}
                  instant: {type: POTION_EFFECT, duration: 0}
                  lower: {type: potion_effect}
                  hyphened: {type: modify-block-drops}
                """);
        // untyped lacks a type, RAIN is unknown and instant lasts 0; type names load whatever
        // their case or hyphens.
        assertEquals(Set.of("lower", "hyphened"),
                Set.copyOf(server.tabComplete(server.getConsole(), "wevent start ")));
    }

    @Test
    void aFileWithoutAnEventsSectionLoadsNone() throws Exception {
        start("speed-boost: {type: POTION_EFFECT}\n");
        // The key sits at the top level, not under events, so nothing loads.
        assertEquals(List.of(), server.tabComplete(server.getConsole(), "wevent start "));
    }
}

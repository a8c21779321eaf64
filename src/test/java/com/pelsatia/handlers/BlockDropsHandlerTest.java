/*
 * Checks the block-drop handler against three events written before each test: gems swaps stone's
 * drop for three diamonds, odds mixes a zero chance, a chance above one and an unknown material,
 * and broken lists only an unknown material. Each test starts one or two of them and breaks blocks
 * as Steve.
 */
package com.pelsatia.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.pelsatia.ServerTestBase;

import standin.StandInPlayer;

class BlockDropsHandlerTest extends ServerTestBase {
    private StandInPlayer steve;

    @BeforeEach
    void startWithDropEvents() throws Exception {
        // Target blocks match regardless of case: stone here, STONE below.
        start("""
                events:
                  gems:
                    type: MODIFY_BLOCK_DROPS
                    target-blocks: [stone]
                    custom-drops:
                      - {material: DIAMOND, amount: 3, chance: 1.0}
                  odds:
                    type: MODIFY_BLOCK_DROPS
                    target-blocks: [STONE]
                    custom-drops:
                      - {material: EMERALD, chance: 0}
                      - {material: GOLD_INGOT, chance: 5}
                      - {material: NOT_AN_ITEM}
                  broken:
                    type: MODIFY_BLOCK_DROPS
                    target-blocks: [STONE]
                    custom-drops:
                      - {material: NOT_AN_ITEM}
                """);
        steve = server.join("Steve", false);
    }

    private List<String> drops() {
        // Drops pile up in the world over a test; sorting makes the comparison ignore the order
        // they fell in.
        return server.getWorld().getDrops().stream().map(item -> item.getAmount() + " " + item.getType())
                .sorted().collect(Collectors.toList());
    }

    @Test
    void aTargetBlockDropsTheCustomItemsInsteadOfItsOwnAndAnotherDropsAsUsual() {
        console("wevent start gems");
        server.breakBlock(steve, Material.STONE);
        assertEquals(List.of("3 DIAMOND"), drops());
        server.breakBlock(steve, Material.DIRT);
        // DIRT is no target, so it drops itself, next to the earlier diamonds.
        assertEquals(List.of("1 DIRT", "3 DIAMOND"), drops());
    }

    @Test
    void chanceZeroNeverDropsAChanceAboveOneAlwaysDoesAndAnInvalidMaterialIsSkipped() {
        console("wevent start odds");
        // Twenty breaks give the zero-chance emerald room to show up; the chance of 5 drops gold
        // every time, and with no amount given the amount is one.
        for (int i = 0; i < 20; i++) {
            server.breakBlock(steve, Material.STONE);
        }
        // No stone appears, so the custom drops replace the natural one.
        assertEquals(Collections.nCopies(20, "1 GOLD_INGOT"), drops());
    }

    @Test
    void anEventWithNoValidDropLeavesTheNaturalDropsAlone() {
        console("wevent start broken");
        server.breakBlock(steve, Material.STONE);
        assertEquals(List.of("1 STONE"), drops());
    }

    @Test
    void aCancelledBreakIsLeftAlone() {
        // A LOW-priority listener cancels every break; the empty result shows that neither the
        // custom nor the natural drop happens.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler(priority = EventPriority.LOW)
            public void cancel(BlockBreakEvent event) {
                event.setCancelled(true);
            }
        }, plugin);
        console("wevent start gems");
        server.breakBlock(steve, Material.STONE);
        assertEquals(List.of(), drops());
    }

    @Test
    void twoActiveEventsOnOneBlockBothDrop() {
        console("wevent start gems");
        console("wevent start odds");
        server.breakBlock(steve, Material.STONE);
        // Both events add their drops to the same break, and the stone itself still does not drop.
        assertEquals(List.of("1 GOLD_INGOT", "3 DIAMOND"), drops());
    }
}

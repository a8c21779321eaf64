/*
 * Checks the mob-buff handler: mobs spawned while an event runs get its potion effects, equipment
 * and drop chances if their type is targeted. The second test writes its own events to cover
 * slot-name aliases, an unknown slot and a negative amplifier.
 */
package com.pelsatia.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.junit.jupiter.api.Test;

import com.pelsatia.ServerTestBase;

import standin.StandInMob;

class MobBuffsHandlerTest extends ServerTestBase {

    private static Map<String, String> items(StandInMob mob) {
        // Maps each filled slot name to its material name.
        return mob.getEquipment().items.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().getType().name()));
    }

    private static List<String> effects(StandInMob mob) {
        return mob.getActivePotionEffects().stream().map(PotionEffect::toString).collect(Collectors.toList());
    }

    @Test
    void aTargetMobSpawnsWithTheEffectsAndTheEquipmentAndAnotherIsUntouched() throws Exception {
        start();
        console("wevent start mob-frenzy");
        StandInMob zombie = server.spawn(EntityType.ZOMBIE);
        // mob-frenzy's default effects last 6000 ticks.
        assertEquals(List.of("STRENGTH 1 for 6000 ticks", "SPEED 0 for 6000 ticks"), effects(zombie));
        assertEquals(Map.of("HELMET", "IRON_HELMET", "CHESTPLATE", "IRON_CHESTPLATE", "MAIN_HAND", "IRON_SWORD"),
                items(zombie));
        // Every filled slot gets a 0.1 drop chance.
        assertEquals(Map.of("HELMET", 0.1f, "CHESTPLATE", 0.1f, "MAIN_HAND", 0.1f), zombie.getEquipment().dropChances);

        StandInMob creeper = server.spawn(EntityType.CREEPER);
        assertTrue(creeper.getActivePotionEffects().isEmpty());
        assertTrue(creeper.getEquipment().items.isEmpty());
    }

    @Test
    void unknownSlotsAreSkippedWeaponAndMainhandFillTheMainHandAndANegativeAmplifierIsZero() throws Exception {
        // hat is no slot and is dropped, weapon fills MAIN_HAND, offhand fills OFF_HAND, amplifier
        // -2 becomes 0, and lowercase zombie still matches.
        start("""
                events:
                  gear:
                    type: BUFF_SPAWNED_MOBS
                    target-mobs: [zombie]
                    potion-effects:
                      - {type: STRENGTH, amplifier: -2, duration: 100}
                    equipment: {hat: DIAMOND_HELMET, weapon: IRON_SWORD, offhand: SHIELD}
                  hands:
                    type: BUFF_SPAWNED_MOBS
                    target-mobs: [SKELETON]
                    equipment: {mainhand: BOW}
                """);
        console("wevent start gear");
        console("wevent start hands");
        StandInMob zombie = server.spawn(EntityType.ZOMBIE);
        // Here a duration of 100 gives 100 ticks, while player effects in PotionEffectHandlerTest
        // turn seconds into ticks.
        assertEquals(List.of("STRENGTH 0 for 100 ticks"), effects(zombie));
        assertEquals(Map.of("MAIN_HAND", "IRON_SWORD", "OFF_HAND", "SHIELD"), items(zombie));
        // The skeleton gets only the bow from hands, as gear targets zombies alone.
        assertEquals(Map.of("MAIN_HAND", "BOW"), items(server.spawn(EntityType.SKELETON)));
    }
}

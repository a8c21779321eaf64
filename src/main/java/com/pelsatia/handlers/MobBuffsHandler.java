/*
 * Applies potion effects and equipment to newly spawned mobs of chosen entity types while one or
 * more BUFF_SPAWNED_MOBS world events are active. activateEffect parses each event's effect data
 * into target entity types, potion effect settings and a slot-to-material equipment map. It stores
 * the result under the event's name and registers this object as a Bukkit listener on first use.
 * For each spawn, onCreatureSpawn buffs the entity once per stored configuration whose targets
 * include its type. Per-event deactivation removes entries and unregisters the listener once none
 * remain.
 */
package com.pelsatia.handlers;

import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Handles BUFF_SPAWNED_MOBS world events.
 * Applies potion effects and custom equipment to newly spawned mobs of specific types.
 * 
 * Configuration format:
 * target-mobs:
 *   - ZOMBIE
 *   - SKELETON
 *   - CREEPER
 * 
 * potion-effects:
 *   - type: STRENGTH
 *     amplifier: 1
 *     duration: 999999
 *   - type: SPEED
 *     amplifier: 0
 *     duration: 999999
 * 
 * equipment:
 *   helmet: IRON_HELMET
 *   chestplate: IRON_CHESTPLATE
 *   leggings: IRON_LEGGINGS
 *   boots: IRON_BOOTS
 *   weapon: IRON_SWORD
 */
public class MobBuffsHandler implements EventEffectHandler {
    private static final Logger LOGGER = Logger.getLogger(MobBuffsHandler.class.getName());

    /**
     * Plugin passed to registerEvents, so the spawn listener is tied to it.
     */
    private final Plugin plugin;
    // Support concurrent events by tracking multiple active mob buff events
    private final Map<String, EventConfig> activeEvents = new HashMap<>();
    /**
     * Keeps registerEvents from running twice across activations. It is set only after
     * registration succeeds and cleared only after unregisterAll succeeds.
     */
    private boolean listenerRegistered = false;

    /**
     * Internal class to store parsed configuration for each event.
     */
    private static class EventConfig {
        final WorldEvent event;
        final Set<EntityType> targetMobs;
        final List<MobPotionEffect> potionEffects;
        final Map<String, Material> equipment;

        EventConfig(WorldEvent event, Set<EntityType> targetMobs, List<MobPotionEffect> potionEffects,
                    Map<String, Material> equipment) {
            this.event = event;
            this.targetMobs = targetMobs;
            this.potionEffects = potionEffects;
            this.equipment = equipment;
        }
    }

    public MobBuffsHandler(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void activateEffect(WorldEvent event) {
        if (event == null) {
            LOGGER.warning("Cannot activate MobBuffsHandler with null event");
            return;
        }
        
        if (event.getType() != EventType.BUFF_SPAWNED_MOBS) {
            LOGGER.warning("Cannot activate MobBuffsHandler with wrong event type: " + event.getType() + " (expected BUFF_SPAWNED_MOBS)");
            return;
        }

        try {
            LOGGER.info("Activating mob buffs handler for event: " + event.getName());

            // Parse configuration
            Set<EntityType> targetMobs = new HashSet<>();
            List<MobPotionEffect> potionEffects = new ArrayList<>();
            Map<String, Material> equipment = new HashMap<>();
            // Fills the three collections in place, logging and skipping bad entries. A non-string
            // mob entry or a non-map effect entry fails the cast in the loop header, and a null
            // equipment value throws NullPointerException. Either one aborts the activation
            // through the catches below.
            parseConfiguration(event, targetMobs, potionEffects, equipment);
            
            // Only target mobs are required. An event with no potion effects and no equipment is
            // still stored and only logs for each matching spawn.
            if (targetMobs.isEmpty()) {
                LOGGER.warning("No valid target mobs found in event: " + event.getName() + ". Check your configuration.");
                return;
            }

            // Store the event and its configuration
            EventConfig config = new EventConfig(event, targetMobs, potionEffects, equipment);
            activeEvents.put(event.getName(), config);

            // Register event listener if not already registered
            if (!listenerRegistered) {
                try {
                    // Registering this object hooks up onCreatureSpawn through its @EventHandler
                    // annotation.
                    Bukkit.getPluginManager().registerEvents(this, plugin);
                    listenerRegistered = true;
                    LOGGER.fine("Registered MobBuffsHandler event listener");
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Failed to register event listener for mob buffs handler", e);
                    // Removes the entry just stored, so isActive does not report an effect whose
                    // listener never got registered.
                    activeEvents.remove(event.getName());
                    return;
                }
            }

            LOGGER.info("Activated MobBuffsHandler for event: " + event.getName() +
                    " with " + targetMobs.size() + " target mob(s), " +
                    potionEffects.size() + " potion effect(s), and " +
                    equipment.size() + " equipment item(s) (active mob buff events: " + activeEvents.size() + ")");
        } catch (ClassCastException e) {
            LOGGER.log(Level.SEVERE, "Invalid configuration format for mob buffs in event: " + event.getName(), e);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected error activating mob buffs for event: " + event.getName(), e);
        }
    }

    @Override
    public void deactivateEffect(WorldEvent event) {
        try {
            if (event == null) {
                LOGGER.warning("Cannot deactivate MobBuffsHandler with null event");
                return;
            }
            
            // Lookup is by name alone; a name that is not stored is only logged at fine level.
            if (activeEvents.containsKey(event.getName())) {
                LOGGER.info("Deactivating MobBuffsHandler for event: " + event.getName());
                activeEvents.remove(event.getName());
                LOGGER.fine("Remaining active mob buff events: " + activeEvents.size());
                
                // Unregister listener only if no more active events
                if (activeEvents.isEmpty() && listenerRegistered) {
                    // Reached only when the last stored event goes. If unregisterAll throws,
                    // listenerRegistered stays true, so a later deactivation tries again.
                    try {
                        HandlerList.unregisterAll(this);
                        listenerRegistered = false;
                        LOGGER.fine("Unregistered mob buffs event listener");
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, "Error unregistering mob buffs event listener", e);
                    }
                }
            } else {
                LOGGER.fine("Event not found in active events: " + event.getName());
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error during mob buffs handler deactivation for event: " + 
                (event != null ? event.getName() : "null"), e);
        }
    }

    @Override
    @Deprecated
    public void deactivateEffect() {
        try {
            // Clears every stored configuration at once, whichever events they came from. The
            // interface's default per-event deactivateEffect would land here if it were not
            // overridden.
            if (!activeEvents.isEmpty()) {
                LOGGER.info("Deactivating all mob buff events (" + activeEvents.size() + ")");
                activeEvents.clear();
            }
            
            // Unregister listener if there are no more active events
            if (listenerRegistered) {
                try {
                    HandlerList.unregisterAll(this);
                    listenerRegistered = false;
                    LOGGER.fine("Unregistered mob buffs event listener");
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Error unregistering mob buffs event listener", e);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error during mob buffs handler deactivation", e);
        }
    }

    @Override
    public EventType getHandledType() {
        return EventType.BUFF_SPAWNED_MOBS;
    }

    @Override
    public boolean isActive() {
        // True while any configuration is stored.
        return !activeEvents.isEmpty();
    }

    /**
     * Event handler for creature spawn events.
     * Applies potion effects and equipment to spawned mobs based on all active configurations.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        // Quick exit while nothing is stored. Spawns cancelled by listeners that run earlier
        // (NORMAL priority and below) are left untouched.
        if (activeEvents.isEmpty()) return;
        if (event.isCancelled()) return;

        try {
            EntityType entityType = event.getEntityType();
            LivingEntity entity = event.getEntity();

            // Apply buffs from all active events that target this mob type
            for (EventConfig config : activeEvents.values()) {
                // Every matching configuration applies in turn. If two events both target ZOMBIE,
                // both add their effects, and whichever the map iterates later overwrites any
                // equipment slot that both set.
                if (config.targetMobs.contains(entityType)) {
                    LOGGER.fine("Applying buffs to spawned mob: " + entityType +
                            " from event: " + config.event.getName() +
                            " at " + entity.getLocation());

                    // Apply potion effects
                    int effectsApplied = 0;
                    for (MobPotionEffect potionEffect : config.potionEffects) {
                        try {
                            // The argument order is type, duration in ticks, then amplifier.
                            // Amplifier 0 is level I, so the documented STRENGTH amplifier 1 gives
                            // Strength II. The flags make the effect non-ambient, with visible
                            // particles and an icon.
                            entity.addPotionEffect(new PotionEffect(
                                    potionEffect.type,
                                    potionEffect.duration,
                                    potionEffect.amplifier,
                                    false,  // ambient
                                    true,   // particles
                                    true    // icon
                            ));
                            effectsApplied++;
                        } catch (Exception e) {
                            LOGGER.log(Level.WARNING, "Failed to apply potion effect " + potionEffect.type.getName() +
                                    " to mob " + entityType, e);
                        }
                    }
                    
                    // Apply equipment
                    int equipmentApplied = 0;
                    // Skips the equipment lookup entirely when this configuration has no
                    // equipment.
                    if (!config.equipment.isEmpty()) {
                        EntityEquipment entityEquipment = entity.getEquipment();
                        // getEquipment can return null for entities without equipment slots, in
                        // which case every configured item is skipped for this mob.
                        if (entityEquipment != null) {
                            for (Map.Entry<String, Material> entry : config.equipment.entrySet()) {
                                try {
                                    ItemStack item = new ItemStack(entry.getValue());
                                    // Slot keys match case-insensitively, so 'Helmet' works. Slot
                                    // names are not checked at parse time, so an unknown key logs
                                    // a warning on every matching spawn.
                                    String slot = entry.getKey().toLowerCase();

                                    switch (slot) {
                                        case "helmet":
                                            entityEquipment.setHelmet(item);
                                            // Each slot set replaces whatever the mob spawned with
                                            // and gets a 0.1 drop chance, meaning a 10% chance the
                                            // item drops when the mob dies.
                                            entityEquipment.setHelmetDropChance(0.1f);
                                            equipmentApplied++;
                                            break;
                                        case "chestplate":
                                            entityEquipment.setChestplate(item);
                                            entityEquipment.setChestplateDropChance(0.1f);
                                            equipmentApplied++;
                                            break;
                                        case "leggings":
                                            entityEquipment.setLeggings(item);
                                            entityEquipment.setLeggingsDropChance(0.1f);
                                            equipmentApplied++;
                                            break;
                                        case "boots":
                                            entityEquipment.setBoots(item);
                                            entityEquipment.setBootsDropChance(0.1f);
                                            equipmentApplied++;
                                            break;
                                        case "weapon":
                                        // 'weapon' and 'mainhand' are aliases for the same
                                        // main-hand slot.
                                        case "mainhand":
                                            entityEquipment.setItemInMainHand(item);
                                            entityEquipment.setItemInMainHandDropChance(0.1f);
                                            equipmentApplied++;
                                            break;
                                        case "offhand":
                                            entityEquipment.setItemInOffHand(item);
                                            entityEquipment.setItemInOffHandDropChance(0.1f);
                                            equipmentApplied++;
                                            break;
                                        default:
                                            LOGGER.warning("Unknown equipment slot '" + entry.getKey() +
                                                    "' in event: " + config.event.getName());
                                    }
                                } catch (Exception e) {
                                    LOGGER.log(Level.WARNING, "Failed to equip " + entry.getValue() + " to slot " + 
                                            entry.getKey() + " on mob " + entityType, e);
                                }
                            }
                        } else {
                            LOGGER.fine("Mob " + entityType + " has no equipment slots");
                        }
                    }
                    LOGGER.fine("Applied " + effectsApplied + " potion effect(s) and " + 
                            equipmentApplied + " equipment item(s) to mob: " + entityType + 
                            " from event: " + config.event.getName());
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error processing creature spawn event for mob buffs", e);
        }
    }

    /**
     * Parse event configuration to extract target mobs, potion effects, and equipment.
     */
    private void parseConfiguration(WorldEvent event, Set<EntityType> targetMobs, 
                                    List<MobPotionEffect> potionEffects, Map<String, Material> equipment) {
        // All three keys are read from the event's effect data into the caller's collections.
        // target-mobs warns when it is missing or not a list.
        Map<String, Object> effectData = event.getEffectData();

        // Parse target mobs
        Object targetMobsObj = effectData.get("target-mobs");
        if (targetMobsObj instanceof List) {
            @SuppressWarnings("unchecked")
            List<String> mobNames = (List<String>) targetMobsObj;
            for (String mobName : mobNames) {
                try {
                    // Names are upper-cased before lookup, so 'zombie' resolves to ZOMBIE. Unknown
                    // names are logged and skipped, and the rest of the list continues.
                    EntityType entityType = EntityType.valueOf(mobName.toUpperCase());
                    targetMobs.add(entityType);
                } catch (IllegalArgumentException e) {
                    LOGGER.warning("Invalid mob type '" + mobName + 
                            "' in event: " + event.getName());
                }
            }
        } else {
            LOGGER.warning("Invalid target-mobs configuration for event: " + event.getName() +
                    " - 'target-mobs' must be a list");
        }

        // Parse potion effects
        Object potionEffectsObj = effectData.get("potion-effects");
        // Unlike target-mobs, a missing or non-list potion-effects value is skipped without a
        // warning, leaving the list empty.
        if (potionEffectsObj instanceof List) {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> effectsList = (List<Map<String, Object>>) potionEffectsObj;
            for (Map<String, Object> effectConfig : effectsList) {
                try {
                    // Entries that parsePotionEffect rejects come back as null and are left out.
                    // Other exceptions are logged per entry.
                    MobPotionEffect effect = parsePotionEffect(effectConfig, event.getName());
                    if (effect != null) {
                        potionEffects.add(effect);
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Failed to parse potion effect in event: " + event.getName(), e);
                }
            }
        }

        // Parse equipment
        Object equipmentObj = effectData.get("equipment");
        // A loaded events.yml hands a nested map back as a section, which is read as its map of
        // values. A missing or non-map value is silently treated as "no equipment".
        if (equipmentObj instanceof ConfigurationSection) {
            equipmentObj = ((ConfigurationSection) equipmentObj).getValues(false);
        }
        if (equipmentObj instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> equipmentMap = (Map<String, Object>) equipmentObj;
            for (Map.Entry<String, Object> entry : equipmentMap.entrySet()) {
                try {
                    // Values go through toString and upper-casing, so 'iron_helmet' resolves to
                    // IRON_HELMET. Keys are stored unchanged, so 'helmet' and 'HELMET' stay as two
                    // entries, and both apply at spawn in unspecified order.
                    Material material = Material.valueOf(entry.getValue().toString().toUpperCase());
                    equipment.put(entry.getKey(), material);
                } catch (IllegalArgumentException e) {
                    LOGGER.warning("Invalid equipment material '" + entry.getValue() + "' for slot '" +
                            entry.getKey() + "' in event: " +
                            event.getName());
                }
            }
        }
    }

    /**
     * Parse a single potion effect configuration.
     */
    private MobPotionEffect parsePotionEffect(Map<String, Object> effectConfig, String eventName) {
        // Type (required)
        Object typeObj = effectConfig.get("type");
        if (typeObj == null) {
            LOGGER.warning("Missing 'type' in potion effect configuration for event: " + eventName);
            return null;
        }

        // Looked up by upper-cased name, so 'speed' finds SPEED. An unknown name returns null and
        // is treated like a missing type.
        PotionEffectType effectType = PotionEffectType.getByName(typeObj.toString().toUpperCase());
        if (effectType == null) {
            LOGGER.warning("Invalid potion effect type '" + typeObj + "' in event: " + eventName);
            return null;
        }

        // Amplifier (optional, default 0)
        int amplifier = 0;
        Object amplifierObj = effectConfig.get("amplifier");
        if (amplifierObj != null) {
            try {
                // Decimals truncate, so 1.9 gives 1. A negative result resets to 0, and a
                // non-number fails the cast and keeps 0.
                amplifier = ((Number) amplifierObj).intValue();
                if (amplifier < 0) {
                    LOGGER.warning("Invalid amplifier value in event: " + eventName + " - using default 0");
                    amplifier = 0;
                }
            } catch (Exception e) {
                LOGGER.warning("Invalid amplifier value in event: " + eventName + " - using default 0");
            }
        }

        // Duration in ticks (optional, default 999999)
        int duration = 999999;
        // 999999 ticks, at the standard 20 ticks per second, is about 13.9 hours. Non-positive
        // values reset to it, non-numbers keep it, and decimals truncate, so 40.9 gives 40.
        Object durationObj = effectConfig.get("duration");
        if (durationObj != null) {
            try {
                duration = ((Number) durationObj).intValue();
                if (duration <= 0) {
                    LOGGER.warning("Invalid duration value in event: " + eventName + " - using default 999999");
                    duration = 999999;
                }
            } catch (Exception e) {
                LOGGER.warning("Invalid duration value in event: " + eventName + " - using default 999999");
            }
        }

        return new MobPotionEffect(effectType, amplifier, duration);
    }

    /**
     * Internal class to store potion effect configuration.
     */
    private static class MobPotionEffect {
        final PotionEffectType type;
        final int amplifier;
        final int duration;

        MobPotionEffect(PotionEffectType type, int amplifier, int duration) {
            this.type = type;
            this.amplifier = amplifier;
            this.duration = duration;
        }
    }
}

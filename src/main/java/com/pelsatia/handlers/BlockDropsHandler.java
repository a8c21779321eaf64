/*
 * Replaces the natural drops of chosen block types with configured items while one or more
 * MODIFY_BLOCK_DROPS world events are active. activateEffect parses each event's effect data into
 * a set of target materials and a list of chance-weighted drops. It stores them under the event's
 * name and registers this object as a Bukkit listener the first time an event is stored. On every
 * block break, onBlockBreak reads all stored configurations. deactivateEffect removes entries and
 * unregisters the listener once the map is empty, so the listener stays registered while any
 * configuration is stored.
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
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Handles MODIFY_BLOCK_DROPS world events.
 * Replaces natural drops with custom items/loot when specific blocks are broken.
 * 
 * Configuration format:
 * target-blocks:
 *   - STONE
 *   - COBBLESTONE
 *   - DIRT
 * 
 * custom-drops:
 *   - material: DIAMOND
 *     amount: 1
 *     chance: 0.5
 *   - material: GOLD_INGOT
 *     amount: 2
 *     chance: 0.8
 */
public class BlockDropsHandler implements EventEffectHandler {
    private static final Logger LOGGER = Logger.getLogger(BlockDropsHandler.class.getName());

    /**
     * Plugin passed to registerEvents, so the break listener is tied to it.
     */
    private final Plugin plugin;
    // Support concurrent events by tracking multiple active block drop events
    private final Map<String, EventConfig> activeEvents = new HashMap<>();
    /**
     * Keeps registerEvents from being called twice when several events are activated. It is set
     * only after registerEvents returns without throwing, and cleared only after unregisterAll
     * succeeds.
     */
    private boolean listenerRegistered = false;

    /**
     * Internal class to store parsed configuration for each event.
     */
    private static class EventConfig {
        final WorldEvent event;
        final Set<Material> targetBlocks;
        final List<CustomDrop> customDrops;

        EventConfig(WorldEvent event, Set<Material> targetBlocks, List<CustomDrop> customDrops) {
            this.event = event;
            this.targetBlocks = targetBlocks;
            this.customDrops = customDrops;
        }
    }

    public BlockDropsHandler(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void activateEffect(WorldEvent event) {
        if (event == null) {
            LOGGER.warning("Cannot activate BlockDropsHandler with null event");
            return;
        }
        
        if (event.getType() != EventType.MODIFY_BLOCK_DROPS) {
            LOGGER.warning("Cannot activate BlockDropsHandler with wrong event type: " + event.getType() + " (expected MODIFY_BLOCK_DROPS)");
            return;
        }

        try {
            LOGGER.info("Activating block drops handler for event: " + event.getName());

            // Parse configuration
            Set<Material> targetBlocks = new HashSet<>();
            List<CustomDrop> customDrops = new ArrayList<>();
            // Fills the two collections in place and logs bad entries instead of failing. A
            // non-string target or non-map drop entry, however, fails the cast in the loop header,
            // throws ClassCastException, and is caught below, which aborts the whole activation.
            parseConfiguration(event, targetBlocks, customDrops);
            
            // Both checks run before anything is stored, so an event with no usable targets or no
            // usable drops leaves the map and the listener state unchanged.
            if (targetBlocks.isEmpty()) {
                LOGGER.warning("No valid target blocks found in event: " + event.getName() + ". Check your configuration.");
                return;
            }
            
            if (customDrops.isEmpty()) {
                LOGGER.warning("No valid custom drops found in event: " + event.getName() + ". Check your configuration.");
                return;
            }

            // Store the event and its configuration
            EventConfig config = new EventConfig(event, targetBlocks, customDrops);
            activeEvents.put(event.getName(), config);

            // Register event listener if not already registered
            if (!listenerRegistered) {
                try {
                    // Registering this object hooks up onBlockBreak through its @EventHandler
                    // annotation.
                    Bukkit.getPluginManager().registerEvents(this, plugin);
                    listenerRegistered = true;
                    LOGGER.fine("Registered BlockDropsHandler event listener");
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Failed to register event listener for block drops handler", e);
                    // Removes the entry just stored, so isActive does not report an effect whose
                    // listener never got registered.
                    activeEvents.remove(event.getName());
                    return;
                }
            }

            LOGGER.info("Activated BlockDropsHandler for event: " + event.getName() +
                    " with " + targetBlocks.size() + " target block(s) and " +
                    customDrops.size() + " custom drop(s) (active block drop events: " + activeEvents.size() + ")");
        } catch (ClassCastException e) {
            LOGGER.log(Level.SEVERE, "Invalid configuration format for block drops in event: " + event.getName(), e);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected error activating block drops for event: " + event.getName(), e);
        }
    }

    @Override
    public void deactivateEffect(WorldEvent event) {
        try {
            if (event == null) {
                LOGGER.warning("Cannot deactivate BlockDropsHandler with null event");
                return;
            }
            
            // Any WorldEvent with a matching name deactivates the stored configuration. A name
            // that is not stored is only logged at fine level.
            if (activeEvents.containsKey(event.getName())) {
                LOGGER.info("Deactivating BlockDropsHandler for event: " + event.getName());
                activeEvents.remove(event.getName());
                LOGGER.fine("Remaining active block drop events: " + activeEvents.size());
                
                // Unregister listener only if no more active events
                if (activeEvents.isEmpty() && listenerRegistered) {
                    // Reached only when the last stored event is removed. If unregisterAll throws,
                    // listenerRegistered stays true, so a later deactivation tries again.
                    try {
                        HandlerList.unregisterAll(this);
                        listenerRegistered = false;
                        LOGGER.fine("Unregistered block drops event listener");
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, "Error unregistering block drops event listener", e);
                    }
                }
            } else {
                LOGGER.fine("Event not found in active events: " + event.getName());
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error during block drops handler deactivation for event: " + 
                (event != null ? event.getName() : "null"), e);
        }
    }

    @Override
    @Deprecated
    public void deactivateEffect() {
        try {
            // Drops every stored configuration at once, whichever events they came from, then
            // unregisters. The interface's default per-event deactivateEffect would take this path
            // if it were not overridden here.
            if (!activeEvents.isEmpty()) {
                LOGGER.info("Deactivating all block drop events (" + activeEvents.size() + ")");
                activeEvents.clear();
            }
            
            // Unregister listener if there are no more active events
            if (listenerRegistered) {
                try {
                    HandlerList.unregisterAll(this);
                    listenerRegistered = false;
                    LOGGER.fine("Unregistered block drops event listener");
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Error unregistering block drops event listener", e);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error during block drops handler deactivation", e);
        }
    }

    @Override
    public EventType getHandledType() {
        return EventType.MODIFY_BLOCK_DROPS;
    }

    @Override
    public boolean isActive() {
        // True while any configuration is stored, even if only one of several events is active.
        return !activeEvents.isEmpty();
    }

    /**
     * Event handler for block break events.
     * Spawns custom drops from all active configured events and cancels natural drops.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onBlockBreak(BlockBreakEvent event) {
        // Quick exit while nothing is stored. Breaks cancelled by listeners that run earlier
        // (NORMAL priority and below) get no custom drops.
        if (activeEvents.isEmpty()) return;
        if (event.isCancelled()) return;

        try {
            Material blockType = event.getBlock().getType();
            String blockName = blockType.name();

            // Check if this block is targeted by any active event
            boolean hasMatchingEvent = false;
            // Each matching configuration rolls its own drops, so two active events that both
            // target STONE each spawn their items for the same break.
            for (EventConfig config : activeEvents.values()) {
                if (config.targetBlocks.contains(blockType)) {
                    hasMatchingEvent = true;

                    LOGGER.fine("Processing custom drops for block: " + blockName +
                            " from event: " + config.event.getName() +
                            " at " + event.getBlock().getLocation());

                    // Spawn custom drops
                    int droppedCount = 0;
                    for (CustomDrop drop : config.customDrops) {
                        try {
                            // Check chance
                            if (Math.random() <= drop.chance) {
                                ItemStack item = new ItemStack(drop.material, drop.amount);
                                // Spawns the item at the block's location with a small random
                                // offset. A failure here is logged and the loop moves on to the
                                // next drop.
                                event.getBlock().getWorld().dropItemNaturally(
                                        event.getBlock().getLocation(),
                                        item
                                );
                                droppedCount++;
                            }
                        } catch (Exception e) {
                            LOGGER.log(Level.WARNING, "Failed to spawn custom drop: " + drop.material, e);
                        }
                    }
                    LOGGER.fine("Spawned " + droppedCount + " custom drop(s) for block: " + blockName +
                            " from event: " + config.event.getName());
                }
            }

            // If block is targeted by at least one active event, remove natural drops (outside loop)
            if (hasMatchingEvent) {
                // Called once, after every matching configuration has rolled. It suppresses the
                // block's own item drops while the block still breaks; blocks matched by no event
                // keep their natural drops.
                event.setDropItems(false);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error processing block break event for custom drops", e);
        }
    }

    /**
     * Parse event configuration to extract target blocks and custom drops.
     */
    private void parseConfiguration(WorldEvent event, Set<Material> targetBlocks, List<CustomDrop> customDrops) {
        // A missing key or a non-list value logs a warning and leaves that collection empty, which
        // activateEffect then rejects.
        Map<String, Object> effectData = event.getEffectData();

        // Parse target blocks
        Object targetBlocksObj = effectData.get("target-blocks");
        if (targetBlocksObj instanceof List) {
            @SuppressWarnings("unchecked")
            List<String> blockNames = (List<String>) targetBlocksObj;
            for (String blockName : blockNames) {
                try {
                    // Names are upper-cased before lookup, so 'stone' resolves to STONE. An
                    // unknown name is logged and skipped and the list continues. A null entry
                    // throws NullPointerException, which this catch does not handle, so it aborts
                    // activation.
                    Material material = Material.valueOf(blockName.toUpperCase());
                    targetBlocks.add(material);
                } catch (IllegalArgumentException e) {
                    LOGGER.warning("Invalid block material '" + blockName +
                            "' in event: " + event.getName());
                }
            }
        } else {
            LOGGER.warning("Invalid target-blocks configuration for event: " + event.getName() +
                    " - 'target-blocks' must be a list");
        }

        // Parse custom drops
        Object customDropsObj = effectData.get("custom-drops");
        if (customDropsObj instanceof List) {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> dropsList = (List<Map<String, Object>>) customDropsObj;
            for (Map<String, Object> dropConfig : dropsList) {
                try {
                    // Entries that parseCustomDrop rejects come back as null and are left out. Any
                    // other exception is logged per entry without stopping the loop.
                    CustomDrop drop = parseCustomDrop(dropConfig, event.getName());
                    if (drop != null) {
                        customDrops.add(drop);
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Failed to parse custom drop in event: " + event.getName(), e);
                }
            }
        } else {
            LOGGER.warning("Invalid custom-drops configuration for event: " + event.getName() +
                    " - 'custom-drops' must be a list");
        }
    }

    /**
     * Parse a single custom drop configuration.
     */
    private CustomDrop parseCustomDrop(Map<String, Object> dropConfig, String eventName) {
        // Material (required)
        Object materialObj = dropConfig.get("material");
        if (materialObj == null) {
            LOGGER.warning("Missing 'material' in custom drop configuration for event: " + eventName);
            return null;
        }

        Material material;
        try {
            // toString lets non-string values reach the lookup. The name is upper-cased the same
            // way as target blocks.
            material = Material.valueOf(materialObj.toString().toUpperCase());
        } catch (IllegalArgumentException e) {
            LOGGER.warning("Invalid material '" + materialObj + "' in event: " + eventName);
            return null;
        }

        // Amount (optional, default 1)
        int amount = 1;
        Object amountObj = dropConfig.get("amount");
        if (amountObj != null) {
            try {
                // A non-number fails the cast and keeps the default 1. Decimals truncate, so 2.7
                // gives 2 and 0.5 gives 0, which the check below resets to 1.
                amount = ((Number) amountObj).intValue();
                if (amount <= 0) {
                    LOGGER.warning("Invalid amount value in event: " + eventName + " - using default 1");
                    amount = 1;
                }
            } catch (Exception e) {
                LOGGER.warning("Invalid amount value in event: " + eventName + " - using default 1");
            }
        }

        // Chance (optional, default 1.0 = 100%)
        double chance = 1.0;
        Object chanceObj = dropConfig.get("chance");
        if (chanceObj != null) {
            try {
                // Out-of-range values are clamped rather than rejected: 1.5 becomes 1.0 and -0.2
                // becomes 0.0. A non-number, such as a string, fails the cast and keeps the
                // default 1.0.
                chance = ((Number) chanceObj).doubleValue();
                if (chance < 0.0 || chance > 1.0) {
                    LOGGER.warning("Chance value out of range [0.0, 1.0] in event: " + eventName + " - clamping to valid range");
                    chance = Math.max(0.0, Math.min(1.0, chance));
                }
            } catch (Exception e) {
                LOGGER.warning("Invalid chance value in event: " + eventName + " - using default 1.0");
            }
        }

        return new CustomDrop(material, amount, chance);
    }

    /**
     * Internal class to store custom drop configuration.
     */
    private static class CustomDrop {
        final Material material;
        final int amount;
        final double chance;

        CustomDrop(Material material, int amount, double chance) {
            this.material = material;
            this.amount = amount;
            this.chance = chance;
        }
    }
}

/*
 * Turns a potion-type world event into potion effects on every online player and keeps a record,
 * keyed by event name, of which such events are active. Activation checks the event, builds a list
 * of PotionEffect objects from the "effects" list in the event's effect data, applies the whole
 * list to each online player, and then records the event. Deactivation only removes events from
 * that record; it does not touch players. isActive reports whether the record holds at least one
 * event, so state is shared only through the activeEvents map.
 */
package com.pelsatia.handlers;

import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Handler for POTION_EFFECT type events
 * Applies potion effects to all online players
 */
public class PotionEffectHandler implements EventEffectHandler {
    
    private static final Logger LOGGER = Logger.getLogger(PotionEffectHandler.class.getName());
    // Active events keyed by event name
    private final Map<String, WorldEvent> activeEvents;
    
    public PotionEffectHandler() {
        // An event's name is its key here, so two events with the same name share one entry and
        // activating either replaces the other.
        this.activeEvents = new HashMap<>();
    }
    
    @Override
    public void activateEffect(WorldEvent event) {
        // A null event is rejected before the try block, because the catch handlers below call
        // event.getName() and need a non-null event.
        if (event == null) {
            LOGGER.warning("Cannot activate PotionEffectHandler with null event");
            return;
        }
        
        if (event.getType() != EventType.POTION_EFFECT) {
            LOGGER.warning("Cannot activate PotionEffectHandler with wrong event type: " 
                + event.getType() + " (expected POTION_EFFECT)");
            return;
        }
        
        try {
            LOGGER.info("Activating potion effect handler for event: " + event.getName());
            
            // Parse effects configuration with error handling
            List<PotionEffect> potionEffects = parsePotionEffects(event);
            
            // The event is not recorded as active when no effect parses, so isActive stays
            // unchanged for a fully invalid configuration.
            if (potionEffects.isEmpty()) {
                LOGGER.warning("No valid potion effects found in event: " + event.getName() + ". Check your configuration.");
                return;
            }
            
            // Apply effects to all online players
            int playerCount = 0;
            int successCount = 0;
            // getOnlinePlayers is read once, at activation; players who join later get nothing
            // from this call.
            for (Player player : Bukkit.getOnlinePlayers()) {
                playerCount++;
                // Each player has a separate try, so a failure for one player is logged and the
                // loop carries on. Effects added before the failure stay on that player.
                try {
                    for (PotionEffect effect : potionEffects) {
                        player.addPotionEffect(effect);
                    }
                    // successCount only counts players for whom every effect in the list was added
                    // without an exception.
                    successCount++;
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Failed to apply potion effects to player " + player.getName(), e);
                }
            }
            
            // Track this event as active using its name as the key
            activeEvents.put(event.getName(), event);
            
            // The event is recorded even when no player is online, so with zero players the log
            // shows 0/0 and the event still counts as active.
            LOGGER.info("Applied " + potionEffects.size() + " potion effect(s) to " + successCount + "/" + playerCount + " player(s) for event: " + event.getName() + 
                " (active potion events: " + activeEvents.size() + ")");
            
        } catch (ClassCastException e) {
            // The ClassCastException handler is kept separate from the general handler so that a
            // bad configuration type is logged with its own message.
            LOGGER.log(Level.SEVERE, "Invalid configuration format for potion effects in event: " + event.getName(), e);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected error activating potion effect for event: " + event.getName(), e);
        }
    }
    
    @Override
    public void deactivateEffect(WorldEvent event) {
        try {
            // Remove the specific event from tracking
            if (event == null) {
                LOGGER.warning("Cannot deactivate PotionEffectHandler with null event");
                return;
            }
            
            // A name that is not in the map is only logged at fine level, so deactivating twice or
            // deactivating an unknown event does nothing harmful.
            if (activeEvents.containsKey(event.getName())) {
                LOGGER.info("Deactivating potion effect handler for event: " + event.getName());
                activeEvents.remove(event.getName());
                LOGGER.fine("Remaining active potion events: " + activeEvents.size());
            } else {
                LOGGER.fine("Event not found in active events: " + event.getName());
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error during potion effect handler deactivation for event: " + (event != null ? event.getName() : "null"), e);
        }
    }
    
    /**
     * Deactivate all active potion effect events
     * Note: Does not remove the effects from players (they will expire naturally)
     */
    @Override
    @Deprecated
    public void deactivateEffect() {
        try {
            if (!activeEvents.isEmpty()) {
                LOGGER.info("Deactivating all potion effect events (" + activeEvents.size() + ")");
                activeEvents.clear();
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error during potion effect handler deactivation", e);
            // Still clear the active events even if there was an error
            activeEvents.clear();
        }
    }
    
    @Override
    public EventType getHandledType() {
        return EventType.POTION_EFFECT;
    }
    
    /**
     * True once any activation succeeded and until every recorded name has been deactivated or the
     * map has been cleared.
     */
    @Override
    public boolean isActive() {
        // Returns true if any potion effect events are active
        return !activeEvents.isEmpty();
    }
    
    /**
     * Parse potion effects from event configuration with comprehensive error handling
     */
    private List<PotionEffect> parsePotionEffects(WorldEvent event) {
        List<PotionEffect> potionEffects = new ArrayList<>();
        
        try {
            Map<String, Object> effectData = event.getEffectData();
            
            // Every early return below gives back the empty list, which makes activateEffect log a
            // warning and stop.
            if (effectData == null || effectData.isEmpty()) {
                LOGGER.warning("No effect data found for event: " + event.getName());
                return potionEffects;
            }
            
            // Get effects list from configuration
            Object effectsObj = effectData.get("effects");
            
            if (effectsObj == null) {
                LOGGER.warning("Missing 'effects' key in configuration for event: " + event.getName());
                return potionEffects;
            }
            
            // Any non-List value, for example a single map or a string under "effects", is
            // rejected here instead of being wrapped in a list.
            if (!(effectsObj instanceof List)) {
                LOGGER.warning("Invalid effects configuration for event: " + event.getName() + 
                    " - 'effects' must be a list, found: " + effectsObj.getClass().getSimpleName());
                return potionEffects;
            }
            
            List<?> effectsList = (List<?>) effectsObj;
            
            if (effectsList.isEmpty()) {
                LOGGER.warning("Empty effects list for event: " + event.getName());
                return potionEffects;
            }
            
            LOGGER.fine("Parsing " + effectsList.size() + " potion effect(s) for event: " + event.getName());
            
            // Parse each effect
            for (int i = 0; i < effectsList.size(); i++) {
                try {
                    // The cast is unchecked, so an element that is not a Map fails with a
                    // ClassCastException. That exception is caught for that element alone, and
                    // later elements are still parsed.
                    @SuppressWarnings("unchecked")
                    Map<String, Object> effectConfig = (Map<String, Object>) effectsList.get(i);
                    
                    PotionEffect potionEffect = parseSingleEffect(effectConfig, event.getName());
                    // A null result means parseSingleEffect has already logged why the entry was
                    // skipped.
                    if (potionEffect != null) {
                        potionEffects.add(potionEffect);
                        LOGGER.fine("Successfully parsed potion effect " + (i + 1) + ": " + potionEffect.getType().getName());
                    }
                } catch (ClassCastException e) {
                    LOGGER.log(Level.WARNING, "Invalid format for potion effect #" + (i + 1) + " in event: " + event.getName(), e);
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Failed to parse potion effect #" + (i + 1) + " in event: " + event.getName(), e);
                }
            }
            
        } catch (ClassCastException e) {
            LOGGER.log(Level.SEVERE, "Invalid configuration structure for event: " + event.getName(), e);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected error parsing potion effects for event: " + event.getName(), e);
        }
        
        // Entries that parsed are returned even when other entries failed, so one bad entry among
        // three leaves a list of two.
        return potionEffects;
    }
    
    /**
     * Parse a single potion effect from configuration with validation
     */
    private PotionEffect parseSingleEffect(Map<String, Object> effectConfig, String eventName) {
        // Get effect type (required)
        Object typeObj = effectConfig.get("type");
        // "type" is the only required key; amplifier and duration fall back to defaults.
        if (typeObj == null) {
            LOGGER.warning("Missing 'type' in potion effect configuration for event: " + eventName);
            return null;
        }
        
        // The name is upper-cased before lookup, so "speed" and "Speed" both resolve to the same
        // type that getByName finds for "SPEED".
        String typeName = typeObj.toString().toUpperCase();
        PotionEffectType effectType = PotionEffectType.getByName(typeName);
        
        if (effectType == null) {
            LOGGER.warning("Invalid potion effect type '" + typeName + "' in event: " + eventName);
            return null;
        }
        
        // Get amplifier (optional, default 0)
        int amplifier = 0;
        Object amplifierObj = effectConfig.get("amplifier");
        if (amplifierObj != null) {
            try {
                // A non-numeric amplifier, such as a string, throws on the cast and keeps the
                // default 0. A decimal such as 1.7 is truncated to 1 by intValue.
                amplifier = ((Number) amplifierObj).intValue();
            } catch (Exception e) {
                LOGGER.warning("Invalid amplifier value in event: " + eventName + " - using default 0");
            }
        }
        
        // Get duration in seconds (convert to ticks)
        int durationTicks = 600; // 30 seconds default
        Object durationObj = effectConfig.get("duration");
        if (durationObj != null) {
            try {
                // A minecraft tick is 1/20 s, so a duration of 15 becomes 300 ticks. A missing or
                // non-numeric duration keeps the default of 600 ticks.
                int durationSeconds = ((Number) durationObj).intValue();
                durationTicks = durationSeconds * 20; // Convert seconds to ticks
            } catch (Exception e) {
                LOGGER.warning("Invalid duration value in event: " + eventName + " - using default 30 seconds");
            }
        }
        
        // The trailing booleans are Bukkit's ambient (false), particles (true) and icon (true)
        // flags.
        return new PotionEffect(effectType, durationTicks, amplifier, false, true, true);
    }
}

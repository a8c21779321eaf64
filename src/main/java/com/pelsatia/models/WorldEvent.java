package com.pelsatia.models;

import java.util.HashMap;
import java.util.Map;

/**
 * Model object representing a world event configuration.
 */
public class WorldEvent {
    private final String name;
    private final EventType type;
    private final boolean enabled;
    private final int duration;
    private final String announcement;
    /**
     * Keys and value types depend on the event type; this class does not check them.
     */
    private final Map<String, Object> effectData;

    /**
     * Constructor for WorldEvent.
     * 
     * @param name The unique name of the event
     * @param type The type of event (POTION_EFFECT, MODIFY_BLOCK_DROPS, or BUFF_SPAWNED_MOBS)
     * @param enabled Whether the event is enabled
     * @param duration The duration of the event
     * @param announcement The announcement message to broadcast
     * @param effectData Type-specific configuration data
     */
    public WorldEvent(String name, EventType type, boolean enabled, int duration, String announcement, Map<String, Object> effectData) {
        this.name = name;
        this.type = type;
        this.enabled = enabled;
        this.duration = duration;
        this.announcement = announcement;
        // The map is copied so later changes to the caller's map do not reach the event, and a
        // null map becomes an empty one.
        this.effectData = effectData != null ? new HashMap<>(effectData) : new HashMap<>();
    }

    /**
     * Gets the unique name of the event.
     * 
     * @return The event name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the type of the event.
     * 
     * @return The event type
     */
    public EventType getType() {
        return type;
    }

    /**
     * Checks if the event is enabled.
     * 
     * @return true if the event is enabled, false otherwise
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Gets the duration of the event.
     * 
     * @return The event duration
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Gets the announcement message for the event.
     * 
     * @return The announcement message
     */
    public String getAnnouncement() {
        return announcement;
    }

    /**
     * Gets the type-specific configuration data.
     * 
     * @return A defensive copy of the effect data map
     */
    public Map<String, Object> getEffectData() {
        // A new copy is returned on each call, so callers may change it freely, but the values
        // inside are shared, not copied.
        return new HashMap<>(effectData);
    }

    /**
     * Validates that this WorldEvent has all required fields set.
     * 
     * @return true if the event is valid, false otherwise
     */
    public boolean isValid() {
        // A name of only whitespace counts as missing; duration must be at least 1, and an empty
        // announcement string is allowed.
        return name != null && !name.trim().isEmpty() &&
               type != null &&
               duration > 0 &&
               announcement != null &&
               effectData != null;
    }

    /**
     * Validates that this WorldEvent has all required fields set and throws
     * an IllegalStateException if any required field is invalid.
     * Required fields: name, type, duration, announcement, effectData
     * 
     * @throws IllegalStateException if any required field is invalid
     */
    public void validate() throws IllegalStateException {
        // The checks run in the same order as in isValid, so the first failing field is the one
        // reported.
        if (name == null || name.trim().isEmpty()) {
            throw new IllegalStateException("Event name cannot be null or empty");
        }
        if (type == null) {
            throw new IllegalStateException("Event type cannot be null for event: " + name);
        }
        if (duration <= 0) {
            throw new IllegalStateException("Event duration must be positive for event: " + name);
        }
        if (announcement == null) {
            throw new IllegalStateException("Event announcement cannot be null for event: " + name);
        }
        // The constructor always sets effectData, so this check never fails for objects built
        // through it.
        if (effectData == null) {
            throw new IllegalStateException("Event effectData cannot be null for event: " + name);
        }
    }

    @Override
    public String toString() {
        return "WorldEvent{" +
                "name='" + name + '\'' +
                ", type=" + type +
                ", enabled=" + enabled +
                ", duration=" + duration +
                ", announcement='" + announcement + '\'' +
                '}';
    }
}

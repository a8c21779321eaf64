package com.pelsatia.models;

/**
 * Enum representing different types of world events.
 */
public enum EventType {
    /**
     * Config values are matched to these names after uppercasing and turning hyphens into
     * underscores, so renaming a constant changes the accepted config strings.
     */
    POTION_EFFECT,      // Applies potion effects to players
    MODIFY_BLOCK_DROPS, // Modifies block drops
    BUFF_SPAWNED_MOBS;  // Buffs spawned mobs with effects

    /**
     * Converts a string to an EventType, ignoring case.
     * Supports both underscore and hyphen formats (e.g., "POTION_EFFECT" or "potion-effect").
     * 
     * @param type The string representation of the event type
     * @return The corresponding EventType
     * @throws IllegalArgumentException if the string doesn't match any event type
     */
    public static EventType fromString(String type) {
        if (type == null) {
            throw new IllegalArgumentException("Event type cannot be null");
        }
        try {
            // Normalize: uppercase and replace hyphens with underscores
            return EventType.valueOf(type.toUpperCase().replace("-", "_"));
        } catch (IllegalArgumentException e) {
            // The valid-types list is written by hand and must be kept in step with the constants
            // above.
            throw new IllegalArgumentException("Invalid event type: " + type + 
                ". Valid types are: POTION_EFFECT, MODIFY_BLOCK_DROPS, BUFF_SPAWNED_MOBS");
        }
    }
}

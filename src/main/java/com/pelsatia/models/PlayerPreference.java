package com.pelsatia.models;

import java.util.UUID;

/**
 * Model object representing a player's notification preferences.
 * Used to store whether a player wants to receive event announcements and reminders.
 */
public class PlayerPreference {

    /**
     * The ID is final and the constructor rejects null, so every instance has a non-null key that
     * matches its map entry.
     */
    private final UUID playerId;
    private boolean notificationsEnabled;

    /**
     * Constructor for PlayerPreference.
     * 
     * @param playerId The UUID of the player
     * @param notificationsEnabled Whether notifications are enabled for this player
     * @throws IllegalArgumentException if playerId is null
     */
    public PlayerPreference(UUID playerId, boolean notificationsEnabled) {
        // Checking here means a bad key in the preferences file fails at construction rather than
        // being stored.
        if (playerId == null) {
            throw new IllegalArgumentException("Player ID cannot be null");
        }
        this.playerId = playerId;
        this.notificationsEnabled = notificationsEnabled;
    }

    /**
     * Constructor for PlayerPreference with default notifications enabled.
     * 
     * @param playerId The UUID of the player
     * @throws IllegalArgumentException if playerId is null
     */
    public PlayerPreference(UUID playerId) {
        this(playerId, true);
    }

    /**
     * Gets the player's UUID.
     * 
     * @return The player's UUID
     */
    public UUID getPlayerId() {
        return playerId;
    }

    /**
     * Checks if notifications are enabled for this player.
     * 
     * @return true if notifications are enabled, false otherwise
     */
    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    /**
     * Sets whether notifications are enabled for this player.
     * 
     * @param notificationsEnabled true to enable notifications, false to disable
     */
    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    /**
     * Toggles the notification preference.
     * 
     * @return The new notification state after toggling
     */
    public boolean toggleNotifications() {
        // The state is changed in place; a manager holding this object sees the new value at once,
        // but only saving writes it to the file.
        this.notificationsEnabled = !this.notificationsEnabled;
        return this.notificationsEnabled;
    }

    /**
     * toString is used only for debugging; the preferences file stores just the notifications
     * flag.
     */
    @Override
    public String toString() {
        return "PlayerPreference{" +
                "playerId=" + playerId +
                ", notificationsEnabled=" + notificationsEnabled +
                '}';
    }
}

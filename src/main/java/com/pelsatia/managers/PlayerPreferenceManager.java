package com.pelsatia.managers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.models.PlayerPreference;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Manager class for player preferences stored in player_preferences.yml.
 * Handles loading, saving, and managing per-player notification settings.
 * Default for new players is notifications enabled (opt-out model).
 */
public class PlayerPreferenceManager {

    private final WorldEventsPlugin plugin;
    private final File preferencesFile;
    private FileConfiguration preferencesConfig;
    private final Map<UUID, PlayerPreference> preferences;

    /**
     * Constructor for PlayerPreferenceManager.
     * Finds the player_preferences.yml file in the plugin's data folder.
     *
     * @param plugin The plugin instance
     */
    public PlayerPreferenceManager(WorldEventsPlugin plugin) {
        this.plugin = plugin;
        this.preferencesFile = new File(plugin.getDataFolder(), "player_preferences.yml");
        this.preferences = new HashMap<>();
    }

    /**
     * Loads all player preferences from player_preferences.yml.
     * If the file doesn't exist, creates a new empty file.
     * Handles invalid UUIDs and corrupted entries gracefully.
     */
    public void loadPreferences() {
        // Clearing first makes a reload replace, not merge, the in-memory map, so players removed
        // from the file lose their stored preference and fall back to the enabled default.
        preferences.clear();
        
        // Create file if it doesn't exist
        if (!preferencesFile.exists()) {
            try {
                plugin.getLogger().info("Player preferences file not found. Creating new file at: " + preferencesFile.getAbsolutePath());
                
                // Ensure the data folder exists
                if (!plugin.getDataFolder().exists()) {
                    if (!plugin.getDataFolder().mkdirs()) {
                        plugin.getLogger().severe("Failed to create plugin data folder for player preferences!");
                        // Returning here leaves preferencesConfig unset and the map empty, so
                        // every player reads as enabled until a later load succeeds.
                        return;
                    }
                }
                
                // Create the file
                if (!preferencesFile.createNewFile()) {
                    // A false result means the file appeared between the exists check and this
                    // call, so loading can still go ahead.
                    plugin.getLogger().warning("File creation returned false for player_preferences.yml");
                }
                
                plugin.getLogger().info("Created new player_preferences.yml file.");
            } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE, "Failed to create player_preferences.yml. Check file permissions and disk space.", e);
                return;
            } catch (SecurityException e) {
                plugin.getLogger().log(Level.SEVERE, "Security exception while creating player_preferences.yml. Check file permissions.", e);
                return;
            }
        }

        // Load the configuration
        try {
            plugin.getLogger().info("Loading player preferences from " + preferencesFile.getAbsolutePath());
            // A missing "players" section comes back as null rather than an error, which the check
            // below treats as an empty file.
            preferencesConfig = YamlConfiguration.loadConfiguration(preferencesFile);

            // Get the players section
            ConfigurationSection playersSection = preferencesConfig.getConfigurationSection("players");
            if (playersSection == null) {
                plugin.getLogger().info("No player preferences found in player_preferences.yml (file is empty or new)");
                return;
            }

            int loadedCount = 0;
            int skippedCount = 0;

            // Load each player's preferences with error handling
            for (String uuidString : playersSection.getKeys(false)) {
                try {
                    UUID playerId = UUID.fromString(uuidString);
                    // A missing or non-boolean "notifications" value reads as true, keeping the
                    // opt-out default for half-written entries.
                    boolean notificationsEnabled = playersSection.getBoolean(uuidString + ".notifications", true);

                    PlayerPreference preference = new PlayerPreference(playerId, notificationsEnabled);
                    preferences.put(playerId, preference);
                    loadedCount++;
                    
                    plugin.getLogger().fine("Loaded preference for player " + playerId + ": notifications=" + notificationsEnabled);
                } catch (IllegalArgumentException e) {
                    // UUID.fromString throws IllegalArgumentException on a malformed key; the
                    // entry is dropped from memory and disappears from the file on the next save.
                    plugin.getLogger().warning("Invalid UUID in player_preferences.yml: " + uuidString + " - skipping this entry");
                    skippedCount++;
                } catch (Exception e) {
                    plugin.getLogger().log(Level.WARNING, "Error loading preference for UUID: " + uuidString, e);
                    skippedCount++;
                }
            }

            plugin.getLogger().info("Loaded " + loadedCount + " player preference(s) from player_preferences.yml" + 
                (skippedCount > 0 ? " (" + skippedCount + " skipped due to errors)" : ""));
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Unexpected error loading player_preferences.yml. File may be corrupted.", e);
        }
    }

    /**
     * Saves all preferences to player_preferences.yml.
     * Handles errors gracefully and logs detailed error information.
     */
    public void savePreferences() {
        try {
            plugin.getLogger().fine("Saving " + preferences.size() + " player preference(s) to file");
            // A fresh configuration is built each time, so the file always mirrors the in-memory
            // map exactly and any keys other than "players" are not kept.
            preferencesConfig = new YamlConfiguration();

            // Save each player's preferences
            int savedCount = 0;
            for (Map.Entry<UUID, PlayerPreference> entry : preferences.entrySet()) {
                try {
                    String uuidString = entry.getKey().toString();
                    PlayerPreference preference = entry.getValue();
                    // Only disabled entries strictly need storing, but every entry is written,
                    // including players who toggled back to enabled.
                    preferencesConfig.set("players." + uuidString + ".notifications", preference.isNotificationsEnabled());
                    savedCount++;
                } catch (Exception e) {
                    plugin.getLogger().log(Level.WARNING, "Failed to save preference for player " + entry.getKey(), e);
                }
            }

            // Save the configuration to file
            preferencesConfig.save(preferencesFile);
            plugin.getLogger().fine("Successfully saved " + savedCount + " player preference(s)");
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save player_preferences.yml. Check file permissions and disk space.", e);
        } catch (SecurityException e) {
            plugin.getLogger().log(Level.SEVERE, "Security exception while saving player_preferences.yml. Check file permissions.", e);
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Unexpected error saving player preferences", e);
        }
    }

    /**
     * Checks if a player has notifications enabled.
     * Default is true (enabled) for new players or players without saved preferences.
     *
     * @param playerId The player's UUID (can be null)
     * @return true if notifications are enabled (default), false if explicitly disabled
     */
    public boolean hasNotificationsEnabled(UUID playerId) {
        // Handle null playerId
        if (playerId == null) {
            // Null IDs are treated like unknown players and receive notifications rather than
            // failing.
            return true; // Default for null
        }

        PlayerPreference preference = preferences.get(playerId);
        if (preference == null) {
            // New players get notifications by default
            return true;
        }
        return preference.isNotificationsEnabled();
    }

    /**
     * Toggles notifications for a player and returns the new state.
     * If the player has no existing preference, creates one with notifications enabled by default,
     * then toggles it to disabled.
     * Automatically saves preferences to file after toggling.
     *
     * @param playerId The player's UUID
     * @return The new notification state after toggling (true if now enabled, false if now disabled)
     * @throws IllegalArgumentException if playerId is null
     */
    public boolean toggleNotifications(UUID playerId) {
        if (playerId == null) {
            plugin.getLogger().warning("Attempted to toggle notifications for null player ID");
            throw new IllegalArgumentException("Player ID cannot be null");
        }
        
        try {
            PlayerPreference preference = preferences.get(playerId);
            
            // Capture old state for logging
            boolean oldState = preference != null ? preference.isNotificationsEnabled() : true;
            
            if (preference == null) {
                // Create new preference with default enabled, then toggle to disabled
                plugin.getLogger().fine("Creating new preference for player " + playerId + " (toggling from default enabled to disabled)");
                // Creating the entry already disabled is the same as creating it enabled and
                // toggling once.
                preference = new PlayerPreference(playerId, false);
                preferences.put(playerId, preference);
            } else {
                plugin.getLogger().fine("Toggling existing preference for player " + playerId + " from " + oldState);
                preference.toggleNotifications();
            }
            
            boolean newState = preference.isNotificationsEnabled();
            
            // Save to file with error handling
            try {
                // Every toggle writes the whole file, so the cost grows with the number of stored
                // players.
                savePreferences();
                plugin.getLogger().info("Toggled notifications for player " + playerId + ": " + oldState + " -> " + newState);
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Failed to save preferences after toggle for player " + playerId, e);
                // Continue execution - the toggle still worked in memory
            }
            
            return newState;
        } catch (IllegalArgumentException e) {
            // Re-throw validation errors
            throw e;
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Unexpected error toggling notifications for player " + playerId, e);
            // Return default enabled state as fallback
            return true;
        }
    }

    /**
     * Gets the total number of players with preferences stored.
     *
     * @return The count of players with preferences
     */
    public int getPreferenceCount() {
        return preferences.size();
    }
}

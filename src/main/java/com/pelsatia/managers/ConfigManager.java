/*
 * Owns events.yml in the plugin's data folder: it creates the file from the bundled
 * default-events.yml when it is missing, parses it into WorldEvent objects, and serves those
 * objects to callers. initialize must run before the getters return anything, because the events
 * map only fills through loadEvents, which reload also calls. Each top-level key under the
 * "events" section becomes one WorldEvent. enabled, type, duration and announcement are read as
 * fixed fields, and every other key is passed on as effect data. Entries that fail to parse or
 * validate are logged and skipped without stopping the rest.
 */
package com.pelsatia.managers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Manages loading and reloading of the events.yml configuration file
 */
public class ConfigManager {
    
    private final WorldEventsPlugin plugin;
    private final File eventsFile;
    /**
     * Set only by loadEvents; it stays null until a load has reached the YAML parsing step.
     */
    private FileConfiguration eventsConfig;
    /**
     * Keyed by the YAML key of each event; it is replaced wholesale on each load.
     */
    private final Map<String, WorldEvent> events;
    
    public ConfigManager(WorldEventsPlugin plugin) {
        this.plugin = plugin;
        this.eventsFile = new File(plugin.getDataFolder(), "events.yml");
        this.events = new HashMap<>();
    }
    
    /**
     * Initialize the configuration manager
     * Copies default config if it doesn't exist, then loads events
     */
    public void initialize() {
        // The default copy only happens when the file is absent, so an existing events.yml that
        // was edited is never overwritten by initialize.
        if (isFirstRun()) {
            plugin.getLogger().info("First run detected. Creating default events.yml...");
            copyDefaultConfig();
        }
        loadEvents();
    }
    
    /**
     * Check if this is the first run (events.yml doesn't exist)
     * 
     * @return true if events.yml does not exist
     */
    public boolean isFirstRun() {
        return !eventsFile.exists();
    }
    
    /**
     * Copy the default events.yml from plugin resources to the plugin folder
     */
    public void copyDefaultConfig() {
        InputStream defaultConfig = null;
        try {
            // Ensure plugin data folder exists
            if (!plugin.getDataFolder().exists()) {
                plugin.getLogger().info("Creating plugin data folder: " + plugin.getDataFolder().getAbsolutePath());
                // mkdirs returning false stops the copy here, since Files.copy into a missing
                // folder would fail.
                if (!plugin.getDataFolder().mkdirs()) {
                    plugin.getLogger().severe("Failed to create plugin data folder!");
                    return;
                }
            }
            
            // getResource looks the file up inside the plugin jar and returns null when it is not
            // there.
            defaultConfig = plugin.getResource("default-events.yml");
            if (defaultConfig == null) {
                plugin.getLogger().severe("Could not find default-events.yml in plugin resources! The plugin JAR may be corrupted.");
                return;
            }
            
            plugin.getLogger().info("Copying default-events.yml to " + eventsFile.getAbsolutePath());
            // REPLACE_EXISTING means a direct call to copyDefaultConfig overwrites an existing
            // events.yml, not only a missing one.
            Files.copy(defaultConfig, eventsFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            plugin.getLogger().info("Successfully created events.yml from default configuration.");
            
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to copy default-events.yml to events.yml. Check file permissions and disk space.", e);
        } catch (SecurityException e) {
            plugin.getLogger().log(Level.SEVERE, "Security exception while creating default configuration. Check file permissions.", e);
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Unexpected error while copying default configuration", e);
        } finally {
            // The stream is closed in finally so that it is released on the success path and after
            // every caught exception.
            if (defaultConfig != null) {
                try {
                    defaultConfig.close();
                } catch (IOException e) {
                    plugin.getLogger().log(Level.WARNING, "Failed to close default config stream", e);
                }
            }
        }
    }
    
    /**
     * Load events from the events.yml configuration file
     */
    private void loadEvents() {
        // The map is cleared before any check, so a missing file or a load that fails leaves zero
        // events instead of the previous set.
        events.clear();
        
        if (!eventsFile.exists()) {
            plugin.getLogger().warning("events.yml does not exist at " + eventsFile.getAbsolutePath() + ". No events loaded.");
            return;
        }
        
        try {
            plugin.getLogger().info("Loading events from " + eventsFile.getAbsolutePath());
            // loadConfiguration is a Bukkit call that logs YAML errors and returns an empty
            // configuration instead of throwing, so bad syntax usually shows up as a missing
            // "events" section.
            eventsConfig = YamlConfiguration.loadConfiguration(eventsFile);
            
            ConfigurationSection eventsSection = eventsConfig.getConfigurationSection("events");
            if (eventsSection == null) {
                plugin.getLogger().warning("No 'events' section found in events.yml. Please check the file format.");
                return;
            }
            
            int loadedCount = 0;
            int skippedCount = 0;
            
            // getKeys(false) lists only the direct children of "events", so each child is one
            // event name and its nested keys are left to parseEvent.
            for (String eventName : eventsSection.getKeys(false)) {
                try {
                    plugin.getLogger().fine("Parsing event: " + eventName);
                    WorldEvent event = parseEvent(eventName, eventsSection.getConfigurationSection(eventName));
                    if (event != null) {
                        // validate runs before the event is stored, so an event that fails
                        // validation is counted as skipped and never added to the map.
                        event.validate(); // Ensure event is valid
                        events.put(eventName, event);
                        loadedCount++;
                        plugin.getLogger().fine("Successfully loaded event: " + eventName + 
                            " (type: " + event.getType() + ", enabled: " + event.isEnabled() + ")");
                    } else {
                        skippedCount++;
                        plugin.getLogger().warning("Skipped event '" + eventName + "' due to parsing errors");
                    }
                } catch (IllegalArgumentException e) {
                    // This catches IllegalArgumentException thrown outside parseEvent, such as
                    // from validate, because parseEvent catches its own and returns null.
                    plugin.getLogger().log(Level.WARNING, 
                        "Failed to load event '" + eventName + "': Invalid configuration - " + e.getMessage());
                    skippedCount++;
                } catch (Exception e) {
                    plugin.getLogger().log(Level.WARNING, 
                        "Failed to load event '" + eventName + "': " + e.getMessage(), e);
                    skippedCount++;
                }
            }
            
            plugin.getLogger().info("Loaded " + loadedCount + " event(s) from events.yml" + 
                (skippedCount > 0 ? " (" + skippedCount + " skipped due to errors)" : ""));
            
            // The severe message only fires when every event failed; an empty "events" section
            // gives zero loaded and zero skipped, so no message is logged.
            if (loadedCount == 0 && skippedCount > 0) {
                plugin.getLogger().severe("No events were loaded successfully! Please check your events.yml configuration.");
            }
            
        } catch (IllegalArgumentException e) {
            plugin.getLogger().log(Level.SEVERE, "Invalid configuration in events.yml: " + e.getMessage(), e);
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Unexpected error while loading events.yml. File may have invalid YAML syntax.", e);
        }
    }
    
    /**
     * Parse a single event from the configuration
     * 
     * @param eventName The name of the event
     * @param section The configuration section for this event
     * @return WorldEvent object or null if parsing failed
     */
    private WorldEvent parseEvent(String eventName, ConfigurationSection section) {
        // getConfigurationSection gives null when an event key holds a plain value instead of a
        // nested section.
        if (section == null) {
            plugin.getLogger().warning("Event '" + eventName + "' has no configuration section");
            return null;
        }
        
        try {
            // Missing fields fall back to defaults: enabled becomes true, duration 300 and
            // announcement an empty string. Only type has no default.
            boolean enabled = section.getBoolean("enabled", true);
            String typeString = section.getString("type");
            int duration = section.getInt("duration", 300); // Default to 300
            String announcement = section.getString("announcement", "");
            
            if (typeString == null || typeString.isEmpty()) {
                plugin.getLogger().warning("Event '" + eventName + "' is missing 'type' field");
                return null;
            }
            
            // An unknown type string throws IllegalArgumentException from here; the handler below
            // logs it as an invalid type and returns null.
            EventType type = EventType.fromString(typeString);
            
            // Extract effect-specific data
            Map<String, Object> effectData = new HashMap<>();
            // Every key except the four fixed ones goes into effectData. For a potion event that
            // includes "effects", which PotionEffectHandler later reads.
            for (String key : section.getKeys(false)) {
                if (!key.equals("enabled") && !key.equals("type") && !key.equals("duration") && !key.equals("announcement")) {
                    effectData.put(key, section.get(key));
                }
            }
            
            // Create WorldEvent with all parameters
            return new WorldEvent(eventName, type, enabled, duration, announcement, effectData);
            
        } catch (IllegalArgumentException e) {
            // The message assumes the type was the cause, but this handler catches any
            // IllegalArgumentException raised inside the try block.
            plugin.getLogger().warning("Invalid event type for event '" + eventName + "': " + e.getMessage());
            return null;
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "Unexpected error parsing event '" + eventName + "'", e);
            return null;
        }
    }
    
    /**
     * Reload the configuration from disk
     */
    public void reload() {
        plugin.getLogger().info("Reloading events.yml...");
        try {
            // loadEvents already catches its own exceptions, so this handler only sees errors
            // thrown outside those try blocks.
            loadEvents();
            plugin.getLogger().info("Configuration reload completed successfully.");
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Critical error during configuration reload. Previous configuration may be lost.", e);
        }
    }
    
    /**
     * Get only the enabled events
     * 
     * @return List of enabled WorldEvent objects
     */
    public List<WorldEvent> getEnabledEvents() {
        // The list comes from a HashMap, so its order does not follow the order of events in the
        // file.
        return events.values().stream()
            .filter(WorldEvent::isEnabled)
            .collect(Collectors.toList());
    }
    
    /**
     * Get a specific event by name
     * 
     * @param name The name of the event
     * @return WorldEvent object or null if not found
     */
    public WorldEvent getEventByName(String name) {
        return events.get(name);
    }
    
    /**
     * Get all loaded events (including disabled ones)
     * 
     * @return List of all WorldEvent objects
     */
    public List<WorldEvent> getAllEvents() {
        // A new list is returned, so adding to or removing from it leaves the map unchanged, but
        // the WorldEvent objects themselves are shared.
        return new ArrayList<>(events.values());
    }
    
    /**
     * Get the number of currently loaded events
     * 
     * @return Number of events loaded
     */
    public int getEventCount() {
        return events.size();
    }
}

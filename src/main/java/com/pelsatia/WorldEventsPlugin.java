package com.pelsatia;

import com.pelsatia.commands.WorldEventsCommand;
import com.pelsatia.handlers.BlockDropsHandler;
import com.pelsatia.handlers.MobBuffsHandler;
import com.pelsatia.handlers.PotionEffectHandler;
import com.pelsatia.managers.ConfigManager;
import com.pelsatia.managers.EventManager;
import com.pelsatia.managers.PlayerPreferenceManager;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class for WorldEvents
 * Handles plugin lifecycle, manager initialization, and command registration
 */
public class WorldEventsPlugin extends JavaPlugin {

    /**
     * Fields stay null until onEnable reaches the matching step, so a failed enable leaves some of
     * them null; onDisable and the getters must tolerate that.
     */
    private ConfigManager configManager;
    private PlayerPreferenceManager preferenceManager;
    private EventManager eventManager;
    private PotionEffectHandler potionEffectHandler;
    private BlockDropsHandler blockDropsHandler;
    private MobBuffsHandler mobBuffsHandler;

    @Override
    public void onEnable() {
        getLogger().info("Enabling WorldEvents plugin...");

        // Any exception from a startup step skips the remaining steps and disables the plugin, so
        // later steps may assume earlier ones succeeded.
        try {
            // Initialize Managers
            initializeManagers();

            // Initialize Effect Handlers
            initializeEffectHandlers();

            // Register Commands
            registerCommands();

            // Start scheduled event system
            startEventScheduling();

            getLogger().info("WorldEvents plugin has been enabled successfully!");

        } catch (Exception e) {
            getLogger().severe("Failed to enable WorldEvents plugin: " + e.getMessage());
            e.printStackTrace();
            Bukkit.getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        getLogger().info("Disabling WorldEvents plugin...");

        try {
            // Stop the event manager and cancel active events
            if (eventManager != null) {
                // Cancelled before preferences are saved so no scheduled tick runs against a
                // manager that is shutting down.
                eventManager.cancelTask();
                getLogger().info("Stopped event manager and cancelled active events");
            }

            // Save player preferences
            if (preferenceManager != null) {
                preferenceManager.savePreferences();
                getLogger().info("Saved player preferences");
            }

            getLogger().info("WorldEvents plugin has been disabled successfully!");

        } catch (Exception e) {
            getLogger().severe("Error during plugin shutdown: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Initialize all manager classes
     */
    private void initializeManagers() {
        getLogger().info("Initializing managers...");

        // Initialize ConfigManager
        configManager = new ConfigManager(this);
        // Config must be loaded before EventManager is built, since EventManager receives this
        // instance and reads event definitions from it.
        configManager.initialize();

        // Initialize PlayerPreferenceManager
        preferenceManager = new PlayerPreferenceManager(this);
        preferenceManager.loadPreferences();

        // Initialize EventManager
        eventManager = new EventManager(this, configManager, preferenceManager);

        // Register EventManager as an event listener
        Bukkit.getPluginManager().registerEvents(eventManager, this);

        getLogger().info("Managers initialized successfully");
    }

    /**
     * Initialize and register effect handlers
     */
    private void initializeEffectHandlers() {
        getLogger().info("Initializing effect handlers...");

        // Initialize PotionEffectHandler
        potionEffectHandler = new PotionEffectHandler();

        // Initialize BlockDropsHandler
        blockDropsHandler = new BlockDropsHandler(this);

        // Initialize MobBuffsHandler
        mobBuffsHandler = new MobBuffsHandler(this);

        // Register effect handlers with EventManager
        eventManager.registerEffectHandler(potionEffectHandler);
        // Handlers are registered only after EventManager exists; calling this before
        // initializeManagers would throw and abort onEnable.
        eventManager.registerEffectHandler(blockDropsHandler);
        eventManager.registerEffectHandler(mobBuffsHandler);

        getLogger().info("Effect handlers initialized successfully");
    }

    /**
     * Register plugin commands
     */
    private void registerCommands() {
        getLogger().info("Registering commands...");

        // Register the wevent command
        PluginCommand weventCommand = getCommand("wevent");
        // getCommand returns null when plugin.yml does not declare the command; this is logged
        // rather than thrown so the plugin still enables without the command.
        if (weventCommand != null) {
            WorldEventsCommand commandExecutor = 
                new WorldEventsCommand(this, eventManager, configManager, preferenceManager);
            weventCommand.setExecutor(commandExecutor);
            weventCommand.setTabCompleter(commandExecutor);
            getLogger().info("Registered /wevent command");
        } else {
            getLogger().warning("Failed to register /wevent command - command not found in plugin.yml");
        }
    }

    /**
     * Start the scheduled event system
     */
    private void startEventScheduling() {
        getLogger().info("Starting event scheduling...");

        // Schedule the repeating task (12000 ticks = 10 minutes)
        long intervalTicks = 20 * 60 * 10;
        // Runs last so that every handler is registered before the first scheduled run can start
        // an event.
        eventManager.scheduleTask(intervalTicks);

        // Ticks divided by 20 gives seconds, for example 12000 ticks is logged as 600 seconds.
        getLogger().info("Event scheduling started with interval: " + (intervalTicks / 20) + " seconds");
    }

    /**
     * Get the ConfigManager instance
     * 
     * @return The ConfigManager instance
     */
    public ConfigManager getConfigManager() {
        return configManager;
    }

    /**
     * Get the EventManager instance
     * 
     * @return The EventManager instance
     */
    public EventManager getEventManager() {
        return eventManager;
    }

    /**
     * Get the PlayerPreferenceManager instance
     * 
     * @return The PlayerPreferenceManager instance
     */
    public PlayerPreferenceManager getPlayerPreferenceManager() {
        return preferenceManager;
    }
}

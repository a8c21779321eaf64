/*
 * Parses /wevent subcommands and sends their results back to the sender as colored chat lines, and
 * suggests tab completions for the same commands. onCommand lowercases the first argument and
 * dispatches it to one handler per subcommand. Each handler checks its permission node and then
 * calls the shared EventManager, ConfigManager or PlayerPreferenceManager. Every path returns
 * true, so Bukkit never prints its own plugin.yml usage text, and sendUsage supplies the help
 * instead. Tab completion reuses the same permission checks, so players are only offered
 * subcommands they are allowed to run.
 */
package com.pelsatia.commands;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.managers.ConfigManager;
import com.pelsatia.managers.EventManager;
import com.pelsatia.managers.PlayerPreferenceManager;
import com.pelsatia.models.WorldEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Main command handler for WorldEvents plugin
 * Handles /wevent commands and subcommands
 */
public class WorldEventsCommand implements CommandExecutor, TabCompleter {

    /**
     * These are the manager instances that the plugin builds at enable time and passes in through
     * the constructor. This class only reads or drives them and never replaces them.
     */
    private final WorldEventsPlugin plugin;
    private final EventManager eventManager;
    private final ConfigManager configManager;
    private final PlayerPreferenceManager preferenceManager;

    /**
     * Grants start, stop and reload. sendUsage and onTabComplete check the same node, so the help
     * text and suggestions match what a sender may actually run.
     */
    private static final String ADMIN_PERMISSION = "worldevents.admin";
    /**
     * Grants only the per-player notification toggle. A sender can hold this node without the
     * admin one and will then see toggle alone in help and completions.
     */
    private static final String TOGGLE_PERMISSION = "worldevents.toggle";

    /**
     * Constructor
     * 
     * @param plugin The WorldEventsPlugin instance
     * @param eventManager The EventManager instance
     * @param configManager The ConfigManager instance
     * @param preferenceManager The PlayerPreferenceManager instance
     */
    public WorldEventsCommand(WorldEventsPlugin plugin, EventManager eventManager, 
                             ConfigManager configManager, PlayerPreferenceManager preferenceManager) {
        this.plugin = plugin;
        this.eventManager = eventManager;
        this.configManager = configManager;
        this.preferenceManager = preferenceManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Any exception thrown by a handler ends up here, so the sender gets a generic error and
        // the full stack trace goes to the log instead of reaching Bukkit.
        try {
            // If no arguments provided, show usage
            if (args.length == 0) {
                sendUsage(sender);
                return true;
            }

            // Only the subcommand is lowercased, so "START" and "start" both match. Later
            // arguments such as event names are passed on exactly as typed.
            String subcommand = args[0].toLowerCase();
            plugin.getLogger().fine("Processing command: " + subcommand + " from " + sender.getName());

            // Handle subcommands
            switch (subcommand) {
                case "start":
                    return handleStart(sender, args);

                case "stop":
                    return handleStop(sender, args);

                case "list":
                    return handleList(sender);

                case "reload":
                    return handleReload(sender);

                case "toggle":
                    return handleToggle(sender);

                default:
                    // An unrecognised word still returns true, so the sender sees this message
                    // plus the permission-filtered help from sendUsage rather than Bukkit's
                    // default usage line.
                    sender.sendMessage(ChatColor.RED + "Unknown subcommand: " + subcommand);
                    sendUsage(sender);
                    return true;
            }
        } catch (Exception e) {
            sender.sendMessage(ChatColor.RED + "An error occurred while processing your command.");
            plugin.getLogger().log(Level.SEVERE, "Unexpected error processing command from " + sender.getName(), e);
            return true;
        }
    }

    /**
     * Handle /wevent start <event_name>
     * 
     * @param sender The command sender
     * @param args The command arguments
     * @return always true
     */
    private boolean handleStart(CommandSender sender, String[] args) {
        // Check permission
        if (!sender.hasPermission(ADMIN_PERMISSION)) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /wevent start <event_name>");
            return true;
        }

        // The name is checked against the configured events before anything is started, so a typo
        // gets a list of valid names instead of a bare failure.
        String eventName = args[1];

        // Get the event from ConfigManager
        WorldEvent event = configManager.getEventByName(eventName);
        if (event == null) {
            sender.sendMessage(ChatColor.RED + "Event not found: " + eventName);
            
            // Show available events
            List<WorldEvent> allEvents = configManager.getAllEvents();
            // With no events configured, only the "not found" line is sent and no empty heading
            // follows it.
            if (!allEvents.isEmpty()) {
                sender.sendMessage(ChatColor.YELLOW + "Available events:");
                for (WorldEvent e : allEvents) {
                    sender.sendMessage(ChatColor.GRAY + "  - " + e.getName());
                }
            }
            return true;
        }

        // Start the event using EventManager
        boolean success = eventManager.startSpecificEvent(eventName);
        
        // The active count is read after the start, so it already includes the new event, for
        // example "Active events: 2/3".
        if (success) {
            sender.sendMessage(ChatColor.GREEN + "Started event: " + ChatColor.GOLD + eventName);
            
            // Show current active events
            List<WorldEvent> activeEvents = eventManager.getActiveEvents();
            sender.sendMessage(ChatColor.GRAY + "Active events: " + activeEvents.size() + 
                             "/" + eventManager.getMaxSimultaneousEvents());
        } else {
            sender.sendMessage(ChatColor.RED + "Failed to start event.");
            
            List<WorldEvent> activeEvents = eventManager.getActiveEvents();
            // The cap explanation appears only when the active count has reached the maximum. If
            // startSpecificEvent fails for any other reason, the sender sees just "Failed to start
            // event." For example, with a maximum of 3 and 3 events running, it prints "(3/3)"
            // followed by their names.
            if (activeEvents.size() >= eventManager.getMaxSimultaneousEvents()) {
                sender.sendMessage(ChatColor.YELLOW + "Maximum simultaneous events reached (" + 
                                 activeEvents.size() + "/" + eventManager.getMaxSimultaneousEvents() + ")");
                sender.sendMessage(ChatColor.YELLOW + "Currently active events:");
                for (WorldEvent activeEvent : activeEvents) {
                    sender.sendMessage(ChatColor.GRAY + "  - " + activeEvent.getName());
                }
            }
        }

        return true;
    }

    /**
     * Handle /wevent stop [event_name]
     * 
     * @param sender The command sender
     * @param args The command arguments
     * @return always true
     */
    private boolean handleStop(CommandSender sender, String[] args) {
        // Check permission
        if (!sender.hasPermission(ADMIN_PERMISSION)) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }

        // This list is taken before anything is stopped, so when the named event is not found it
        // doubles as the list of names to suggest.
        List<WorldEvent> activeEvents = eventManager.getActiveEvents();

        if (activeEvents.isEmpty()) {
            sender.sendMessage(ChatColor.YELLOW + "No events are currently active.");
            return true;
        }

        // With a name, only the matching instances are stopped and the scheduler keeps running.
        // With no name, everything is stopped and scheduling is also cancelled.
        if (args.length >= 2) {
            // Stop specific event by name - stop ALL instances
            String eventName = args[1];
            
            boolean found = false;
            int stoppedCount = 0;
            
            // Get all active event IDs for this event name
            List<String> eventIdsToStop = eventManager.getActiveEventIdsByName(eventName);
            
            // Every id returned for the name is stopped, so several running copies of one event
            // are all ended by one command, and stoppedCount equals the number of ids.
            if (!eventIdsToStop.isEmpty()) {
                found = true;
                // Stop all instances of this event
                for (String eventId : eventIdsToStop) {
                    eventManager.stopEvent(eventId);
                    stoppedCount++;
                }
            }
            
            if (!found) {
                sender.sendMessage(ChatColor.RED + "Event '" + eventName + "' is not currently active.");
                sender.sendMessage(ChatColor.YELLOW + "Active events:");
                for (WorldEvent event : activeEvents) {
                    sender.sendMessage(ChatColor.GRAY + "  - " + event.getName());
                }
                return true;
            }
            
            sender.sendMessage(ChatColor.GREEN + "Stopped " + stoppedCount + " instance(s) of event: " + ChatColor.GOLD + eventName);
            
            // Show remaining active events
            List<WorldEvent> remainingEvents = eventManager.getActiveEvents();
            if (!remainingEvents.isEmpty()) {
                sender.sendMessage(ChatColor.GRAY + "Remaining active events: " + remainingEvents.size());
            }
        } else {
            // Stop all events
            int stoppedCount = activeEvents.size();
            // Cancelling the task means random events stop starting after this command. Nothing in
            // this class schedules the task again.
            eventManager.stopAllEvents();
            
            // Cancel the event scheduler task to prevent new events from starting
            eventManager.cancelTask();
            
            sender.sendMessage(ChatColor.GREEN + "Stopped " + stoppedCount + " active event(s).");
            sender.sendMessage(ChatColor.YELLOW + "Random event scheduling has been disabled.");
        }

        return true;
    }

    /**
     * Handle /wevent list
     * 
     * @param sender The command sender
     * @return always true
     */
    private boolean handleList(CommandSender sender) {
        // Listing has no permission check, so any sender that can run /wevent can see the active
        // events.
        List<WorldEvent> activeEvents = eventManager.getActiveEvents();

        if (activeEvents.isEmpty()) {
            sender.sendMessage(ChatColor.YELLOW + "No events are currently active.");
            return true;
        }

        sender.sendMessage(ChatColor.GOLD + "=== Active Events (" + activeEvents.size() + "/" + 
                         eventManager.getMaxSimultaneousEvents() + ") ===");
        
        for (WorldEvent event : activeEvents) {
            sender.sendMessage(ChatColor.YELLOW + "  \u2022 " + ChatColor.WHITE + event.getName() + 
                             ChatColor.GRAY + " (" + event.getType() + ")");
        }

        return true;
    }

    /**
     * Handle /wevent reload
     * 
     * @param sender The command sender
     * @return always true
     */
    private boolean handleReload(CommandSender sender) {
        // Check permission
        if (!sender.hasPermission(ADMIN_PERMISSION)) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }

        // Reload failures are caught here rather than in onCommand, so the sender gets a message
        // specific to the configuration and the log records who requested the reload.
        try {
            plugin.getLogger().info("Configuration reload requested by " + sender.getName());

            // Reload the configuration
            configManager.reload();

            // Both counts are read after reload, so they describe the newly loaded configuration.
            // For example, "Loaded 5 event(s) (3 enabled)".
            int eventCount = configManager.getEventCount();
            int enabledCount = configManager.getEnabledEvents().size();

            sender.sendMessage(ChatColor.GREEN + "Configuration reloaded successfully!");
            sender.sendMessage(ChatColor.GRAY + "Loaded " + eventCount + " event(s) (" + 
                             enabledCount + " enabled)");

            plugin.getLogger().info("Configuration reload completed successfully by " + sender.getName());
        } catch (Exception e) {
            sender.sendMessage(ChatColor.RED + "Failed to reload configuration. Check console for details.");
            plugin.getLogger().log(Level.SEVERE, "Error reloading configuration requested by " + sender.getName(), e);
        }

        return true;
    }

    /**
     * Handle /wevent toggle
     * 
     * @param sender The command sender
     * @return always true
     */
    private boolean handleToggle(CommandSender sender) {
        // Check if sender is a player
        if (!(sender instanceof Player)) {
            // Console and command blocks are turned away before the permission check, because
            // preferences are stored per player UUID.
            sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
            return true;
        }

        Player player = (Player) sender;

        // Check permission
        if (!player.hasPermission(TOGGLE_PERMISSION)) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }

        try {
            // Toggle notifications for the player
            boolean newState = preferenceManager.toggleNotifications(player.getUniqueId());

            if (newState) {
                player.sendMessage(ChatColor.GREEN + "Event notifications enabled.");
            } else {
                player.sendMessage(ChatColor.YELLOW + "Event notifications disabled.");
            }

            plugin.getLogger().fine("Player " + player.getName() + " toggled notifications to: " + newState);
        } catch (IllegalArgumentException e) {
            player.sendMessage(ChatColor.RED + "Invalid player data. Please try again.");
            plugin.getLogger().log(Level.WARNING, "Invalid argument while toggling notifications for " + player.getName(), e);
        } catch (Exception e) {
            player.sendMessage(ChatColor.RED + "Failed to toggle notifications. Please try again.");
            plugin.getLogger().log(Level.SEVERE, "Error toggling notifications for player " + player.getName(), e);
        }

        return true;
    }

    /**
     * Send usage information to the command sender
     * 
     * @param sender The command sender
     */
    private void sendUsage(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "=== World Events Commands ===");
        
        // The two blocks are independent, so a sender with both nodes sees all five lines, and a
        // sender with neither sees only the heading.
        if (sender.hasPermission(ADMIN_PERMISSION)) {
            sender.sendMessage(ChatColor.YELLOW + "/wevent start <event_name>" + ChatColor.GRAY + " - Start a specific event");
            sender.sendMessage(ChatColor.YELLOW + "/wevent stop [event_name]" + ChatColor.GRAY + " - Stop all events or specific event");
            sender.sendMessage(ChatColor.YELLOW + "/wevent list" + ChatColor.GRAY + " - Show currently active events");
            sender.sendMessage(ChatColor.YELLOW + "/wevent reload" + ChatColor.GRAY + " - Reload the configuration");
        }
        
        if (sender.hasPermission(TOGGLE_PERMISSION)) {
            sender.sendMessage(ChatColor.YELLOW + "/wevent toggle" + ChatColor.GRAY + " - Toggle event notifications");
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Starts empty and is returned as is for three or more arguments, so no suggestions are
        // offered there rather than Bukkit's default player names.
        List<String> completions = new ArrayList<>();

        try {
            if (args.length == 1) {
                // First argument - subcommands
                List<String> subcommands = new ArrayList<>();
                
                if (sender.hasPermission(ADMIN_PERMISSION)) {
                    subcommands.add("start");
                    subcommands.add("stop");
                    subcommands.add("list");
                    subcommands.add("reload");
                }
                
                if (sender.hasPermission(TOGGLE_PERMISSION)) {
                    subcommands.add("toggle");
                }
                
                // Filter based on what the user has typed
                String partial = args[0].toLowerCase();
                // Prefix matching on the lowercased input. For example, an admin typing "st" gets
                // start and stop, and an empty argument matches every allowed subcommand.
                completions = subcommands.stream()
                        .filter(s -> s.startsWith(partial))
                        .collect(Collectors.toList());
                        
            } else if (args.length == 2) {
                // Second argument - depends on subcommand
                if (args[0].equalsIgnoreCase("start") && sender.hasPermission(ADMIN_PERMISSION)) {
                    // Provide event names for start command
                    try {
                        // Suggests every configured event name, whether or not it is enabled, and
                        // compares names case-insensitively so "bl" can match a name that starts
                        // with "Bl".
                        List<WorldEvent> allEvents = configManager.getAllEvents();
                        String partial = args[1].toLowerCase();
                        
                        completions = allEvents.stream()
                                .map(WorldEvent::getName)
                                .filter(name -> name.toLowerCase().startsWith(partial))
                                .collect(Collectors.toList());
                    } catch (Exception e) {
                        plugin.getLogger().log(Level.WARNING, "Error generating tab completions for event names", e);
                    }
                } else if (args[0].equalsIgnoreCase("stop") && sender.hasPermission(ADMIN_PERMISSION)) {
                    // Provide active event names for stop command
                    try {
                        // Only events that are currently running are offered for stop. The names
                        // are not deduplicated, so several running instances of one event can
                        // produce repeated suggestions.
                        List<WorldEvent> activeEvents = eventManager.getActiveEvents();
                        String partial = args[1].toLowerCase();
                        
                        completions = activeEvents.stream()
                                .map(WorldEvent::getName)
                                .filter(name -> name.toLowerCase().startsWith(partial))
                                .collect(Collectors.toList());
                    } catch (Exception e) {
                        plugin.getLogger().log(Level.WARNING, "Error generating tab completions for active event names", e);
                    }
                }
            }
        } catch (Exception e) {
            // Tab completion must not throw back to the server, so any failure is logged and
            // whatever completions were collected so far are returned.
            plugin.getLogger().log(Level.WARNING, "Error in tab completion", e);
        }

        return completions;
    }
}

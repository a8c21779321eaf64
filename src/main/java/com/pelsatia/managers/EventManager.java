package com.pelsatia.managers;

import com.pelsatia.WorldEventsPlugin;
import com.pelsatia.handlers.EventEffectHandler;
import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Central event management system responsible for scheduling, executing, and stopping world events.
 * Extends BukkitRunnable to support periodic event selection and uses a registry of event effect handlers.
 * Supports multiple simultaneous events with individual durations and boss bars.
 */
public class EventManager extends BukkitRunnable implements Listener {
    
    private final WorldEventsPlugin plugin;
    private final ConfigManager configManager;
    private final PlayerPreferenceManager preferenceManager;
    private final Map<EventType, EventEffectHandler> effectHandlers;
    private final Random random;
    
    /**
     * Inner class to track an active event with its duration task, boss bar, and timing information.
     */
    public static class ActiveEventData {
        private final WorldEvent event;
        private final BukkitTask durationTask;
        private final BossBar bossBar;
        private final long startTime;
        private final long endTime;
        
        public ActiveEventData(WorldEvent event, BukkitTask durationTask, BossBar bossBar, long startTime, long endTime) {
            this.event = event;
            this.durationTask = durationTask;
            this.bossBar = bossBar;
            this.startTime = startTime;
            this.endTime = endTime;
        }
        
        public WorldEvent getEvent() {
            return event;
        }
        
        public BukkitTask getDurationTask() {
            return durationTask;
        }
        
        public BossBar getBossBar() {
            return bossBar;
        }
        
        public long getStartTime() {
            return startTime;
        }
        
        public long getEndTime() {
            return endTime;
        }
    }
    
    // Track all currently active events with unique IDs
    private final Map<String, ActiveEventData> activeEvents = new HashMap<>();
    
    // Maximum number of simultaneous events (configurable)
    private int maxSimultaneousEvents = 3;
    
    // Reference to the repeating task for event selection
    private BukkitTask repeatingTask;
    
    // Task to update boss bar progress every second
    private BukkitTask bossBarUpdateTask;
    
    /**
     * Creates a new EventManager instance.
     * 
     * @param plugin The plugin instance
     * @param configManager The config manager for accessing event configurations
     * @param preferenceManager The preference manager for checking player notification settings
     */
    public EventManager(WorldEventsPlugin plugin, ConfigManager configManager, PlayerPreferenceManager preferenceManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.preferenceManager = preferenceManager;
        this.effectHandlers = new HashMap<>();
        this.random = new Random();
        this.repeatingTask = null;
        this.bossBarUpdateTask = null;
    }
    
    /**
     * Registers an effect handler for a specific event type.
     * 
     * @param handler The effect handler to register
     */
    public void registerEffectHandler(EventEffectHandler handler) {
        if (handler != null) {
            effectHandlers.put(handler.getHandledType(), handler);
            plugin.getLogger().info("Registered effect handler for type: " + handler.getHandledType());
        }
    }
    
    /**
     * Main scheduler run method called periodically to select and start random events.
     * This is the BukkitRunnable implementation that runs on the configured interval.
     * Checks if we can start more events before selecting a new random event.
     */
    @Override
    public void run() {
        // Any exception is caught so that one failed cycle does not stop future cycles of the
        // repeating task.
        try {
            // Check if we've reached the maximum simultaneous events
            if (activeEvents.size() >= maxSimultaneousEvents) {
                plugin.getLogger().fine("Skipping random event selection - max simultaneous events reached (" 
                    + activeEvents.size() + "/" + maxSimultaneousEvents + ")");
                return;
            }
            
            // Starts at most one event per scheduler cycle, even when several slots are free.
            startRandomEvent();
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Unexpected error in event scheduler run cycle", e);
        }
    }
    
    /**
     * Selects and starts a random event from available enabled events.
     * Generates a unique event ID and skips selection when no events are enabled.
     * Does not start if max simultaneous events limit is reached.
     */
    public void startRandomEvent() {
        try {
            // Check if we've reached the maximum simultaneous events
            if (activeEvents.size() >= maxSimultaneousEvents) {
                plugin.getLogger().warning("Cannot start random event - max simultaneous events reached (" 
                    + activeEvents.size() + "/" + maxSimultaneousEvents + ")");
                return;
            }
            
            List<WorldEvent> enabledEvents = configManager.getEnabledEvents();
            
            // Skip event selection if no events are enabled
            if (enabledEvents.isEmpty()) {
                plugin.getLogger().fine("No enabled events available for random selection");
                return;
            }
            
            // Randomly select an event
            WorldEvent selectedEvent = enabledEvents.get(random.nextInt(enabledEvents.size()));
            plugin.getLogger().info("Randomly selected event: " + selectedEvent.getName());
            
            // Generate unique event ID
            String eventId = generateEventId(selectedEvent.getName());
            
            // Execute the selected event
            executeEvent(selectedEvent, eventId);
            
        } catch (IllegalArgumentException e) {
            plugin.getLogger().log(Level.WARNING, "Invalid event configuration during random selection: " + e.getMessage());
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Unexpected error during random event selection", e);
        }
    }
    
    /**
     * Starts a specific event by name.
     * Does not start if max simultaneous events limit is reached.
     * 
     * @param eventName The name of the event to start
     * @return true if the event was started, false if the name is empty, the limit is reached or the event is not found
     */
    public boolean startSpecificEvent(String eventName) {
        try {
            // Validate event name
            if (eventName == null || eventName.trim().isEmpty()) {
                plugin.getLogger().warning("Cannot start event with null or empty name");
                return false;
            }
            
            // Check if we've reached the maximum simultaneous events
            if (activeEvents.size() >= maxSimultaneousEvents) {
                plugin.getLogger().warning("Cannot start event '" + eventName + "' - max simultaneous events reached (" 
                    + activeEvents.size() + "/" + maxSimultaneousEvents + ")");
                return false;
            }
            
            // Look up the event configuration
            WorldEvent event = configManager.getEventByName(eventName);
            
            // Event not found in configuration
            if (event == null) {
                plugin.getLogger().warning("Event not found: " + eventName);
                return false;
            }
            
            plugin.getLogger().info("Manually starting event: " + eventName);
            
            // Generate unique event ID
            String eventId = generateEventId(eventName);
            
            // Execute the event
            executeEvent(event, eventId);
            
            // True only means executeEvent was reached. executeEvent returns quietly when there is
            // no handler or when activation fails, so the event may still not be running.
            return true;
            
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Error starting specific event '" + eventName + "'", e);
            return false;
        }
    }
    
    /**
     * Generates a unique event ID based on the event name and current timestamp.
     * 
     * @param eventName The name of the event
     * @return A unique event ID
     */
    private String generateEventId(String eventName) {
        // Example: "Rain" started at 1700000000000 ms gives "Rain_1700000000000".
        return eventName + "_" + System.currentTimeMillis();
    }
    
    /**
     * Executes an event by activating its effect handler, displaying a boss bar, and sending announcements.
     * Tracks the event with a unique ID and schedules its automatic termination.
     * 
     * @param event The event to execute
     * @param eventId The unique ID for this event instance
     */
    private void executeEvent(WorldEvent event, String eventId) {
        // Handle null event
        if (event == null) {
            plugin.getLogger().warning("Cannot execute null event");
            return;
        }
        
        // Handle null or empty event ID
        if (eventId == null || eventId.isEmpty()) {
            plugin.getLogger().warning("Cannot execute event with null or empty ID");
            return;
        }
        
        try {
            plugin.getLogger().info("Executing event: " + event.getName() + " (ID: " + eventId + ", type: " + event.getType() 
                                   + ", duration: " + event.getDuration() + "s)");
            
            // Get the appropriate effect handler for this event type
            EventEffectHandler handler = effectHandlers.get(event.getType());
            
            if (handler == null) {
                plugin.getLogger().severe("No effect handler registered for event type: " + event.getType() 
                                        + ". Event cannot be executed.");
                return;
            }
            
            // Validate event duration
            int duration = event.getDuration();
            // A zero or negative configured duration becomes 300 seconds, and that fallback is
            // used for both the bar timing and the termination task.
            if (duration <= 0) {
                plugin.getLogger().warning("Event '" + event.getName() + "' has invalid duration: " + duration 
                                          + ". Using default 300 seconds.");
                duration = 300;
            }
            
            // Calculate start and end times
            long startTime = System.currentTimeMillis();
            // The 1000L literal makes the multiplication long, so large second counts cannot
            // overflow int. Example: 300 s gives endTime = startTime + 300000.
            long endTime = startTime + (duration * 1000L);
            
            // Create and display boss bar
            BossBar bossBar = createBossBar(event);
            
            // Add boss bar to all online players
            for (Player player : Bukkit.getOnlinePlayers()) {
                // Only players online now get the bar. Players who join later get it through
                // onPlayerJoin, but only once the event is in activeEvents.
                bossBar.addPlayer(player);
            }
            
            // Activate the event's effects with error handling
            try {
                // Effects are activated before the event is recorded. If activation throws,
                // nothing is tracked and only the bar is torn down.
                handler.activateEffect(event);
                plugin.getLogger().fine("Effect handler activated for event: " + event.getName());
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Effect handler failed to activate for event: " + event.getName(), e);
                // Remove boss bar since event activation failed
                bossBar.removeAll();
                return;
            }
            
            // Send announcement to all eligible players
            try {
                // An announcement failure is logged but does not abort the event, because its
                // effects are already active at this point.
                sendEventAnnouncement(event);
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Failed to send event announcement for: " + event.getName(), e);
                // Continue anyway - announcement failure shouldn't prevent the event from starting
            }
            
            // Schedule automatic event termination
            BukkitTask durationTask;
            try {
                // The event is scheduled before it is stored. If scheduling fails, effects and bar
                // are rolled back here, because nothing exists yet in activeEvents to clean up
                // later.
                durationTask = scheduleDurationTask(duration, eventId);
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Failed to schedule duration task for event: " + event.getName(), e);
                // Try to deactivate the handler since we can't schedule termination
                handler.deactivateEffect();
                bossBar.removeAll();
                return;
            }
            
            // Store active event data
            ActiveEventData activeEventData = new ActiveEventData(event, durationTask, bossBar, startTime, endTime);
            // From here on the event counts toward maxSimultaneousEvents and is visible to
            // stopEvent and the join and quit handlers.
            activeEvents.put(eventId, activeEventData);
            
            // Start boss bar update task if not already running
            if (bossBarUpdateTask == null) {
                startBossBarUpdateTask();
            }
            
            plugin.getLogger().info("Successfully started event: " + event.getName() + " (ID: " + eventId + ", duration: " 
                                   + duration + " seconds, active events: " + activeEvents.size() 
                                   + "/" + maxSimultaneousEvents + ")");
            
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Unexpected error executing event: " + event.getName(), e);
            
            // Attempt cleanup
            ActiveEventData errorData = activeEvents.get(eventId);
            if (errorData != null) {
                try {
                    if (errorData.getDurationTask() != null) {
                        errorData.getDurationTask().cancel();
                    }
                    if (errorData.getBossBar() != null) {
                        errorData.getBossBar().removeAll();
                    }
                } catch (Exception cleanupEx) {
                    plugin.getLogger().log(Level.WARNING, "Failed to cleanup during error handling", cleanupEx);
                }
                activeEvents.remove(eventId);
            }
        }
    }
    
    /**
     * Creates a boss bar for the given event with appropriate color and title.
     * 
     * @param event The event to create a boss bar for
     * @return The created boss bar
     */
    private BossBar createBossBar(WorldEvent event) {
        // Get the event name with color codes translated
        String title = ChatColor.translateAlternateColorCodes('&', event.getName());
        
        // Determine boss bar color based on event type
        BarColor color;
        // Any other type falls to the default and gets a white bar.
        switch (event.getType()) {
            case POTION_EFFECT:
                color = BarColor.BLUE;
                break;
            case MODIFY_BLOCK_DROPS:
                color = BarColor.GREEN;
                break;
            case BUFF_SPAWNED_MOBS:
                color = BarColor.RED;
                break;
            default:
                color = BarColor.WHITE;
                break;
        }
        
        // Create the boss bar with no segments
        BossBar bossBar = Bukkit.createBossBar(title, color, BarStyle.SOLID);
        // The bar starts full and counts down to 0.0 through the update task.
        bossBar.setProgress(1.0); // Start at full
        bossBar.setVisible(true);
        
        plugin.getLogger().fine("Created boss bar for event: " + event.getName() + " with color: " + color);
        return bossBar;
    }
    
    /**
     * Starts a repeating task that updates all active boss bars' progress every second.
     */
    private void startBossBarUpdateTask() {
        // Cancel existing task if any
        if (bossBarUpdateTask != null) {
            // Guards against two timers updating the same bars if this is called while one is
            // still running.
            bossBarUpdateTask.cancel();
        }
        
        // Create a repeating task that runs every second (20 ticks)
        bossBarUpdateTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Check if we have any active events
                if (activeEvents.isEmpty()) {
                    // No active events, cancel this task
                    this.cancel();
                    // The field is cleared along with the cancel so that executeEvent and
                    // stopEvent can tell that no update task is running.
                    bossBarUpdateTask = null;
                    return;
                }
                
                try {
                    long currentTime = System.currentTimeMillis();
                    
                    // Update progress for each active event
                    for (ActiveEventData eventData : activeEvents.values()) {
                        try {
                            long startTime = eventData.getStartTime();
                            long endTime = eventData.getEndTime();
                            
                            // Calculate progress (from 1.0 to 0.0)
                            double progress = (double) (endTime - currentTime) / (endTime - startTime);
                            // The value is clamped because BossBar.setProgress rejects values
                            // outside 0.0 to 1.0. The clamp matters when the stop task fires late,
                            // which would make the value negative.
                            progress = Math.max(0.0, Math.min(1.0, progress));
                            
                            BossBar bossBar = eventData.getBossBar();
                            if (bossBar != null) {
                                bossBar.setProgress(progress);
                            }
                        } catch (Exception e) {
                            plugin.getLogger().log(Level.WARNING, "Error updating boss bar progress for event: " 
                                                  + eventData.getEvent().getName(), e);
                        }
                    }
                    
                } catch (Exception e) {
                    plugin.getLogger().log(Level.WARNING, "Error in boss bar update task", e);
                }
            }
        }.runTaskTimer(plugin, 0L, 20L); // Run every second
    }
    
    /**
     * Sends an event announcement to all online players who have notifications enabled.
     * 
     * @param event The event to announce
     */
    private void sendEventAnnouncement(WorldEvent event) {
        try {
            // Validate announcement configuration
            if (event.getAnnouncement() == null || event.getAnnouncement().isEmpty()) {
                plugin.getLogger().fine("No announcement configured for event: " + event.getName());
                return;
            }
            
            // Get announcement message with color codes translated
            String announcement = ChatColor.translateAlternateColorCodes('&', event.getAnnouncement());
            
            int sentCount = 0;
            
            // Send announcement to all online players with notifications enabled
            for (Player player : Bukkit.getOnlinePlayers()) {
                try {
                    // Only players whose notifications are on get the chat message. The boss bar
                    // is added to everyone regardless.
                    if (preferenceManager.hasNotificationsEnabled(player.getUniqueId())) {
                        player.sendMessage(announcement);
                        sentCount++;
                    }
                } catch (Exception e) {
                    plugin.getLogger().log(Level.WARNING, "Failed to send announcement to player " 
                                          + player.getName(), e);
                    // Continue with other players
                }
            }
            
            plugin.getLogger().fine("Sent event announcement to " + sentCount + " player(s)");
            
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "Error sending event announcements", e);
            // Don't throw - announcement failure shouldn't prevent event activation
        }
    }
    
    /**
     * Schedules a task to automatically end an event after its duration expires.
     * 
     * @param durationSeconds Duration in seconds before the event ends
     * @param eventId The unique ID of the event to stop
     * @return The BukkitTask for the scheduled duration task
     */
    private BukkitTask scheduleDurationTask(int durationSeconds, String eventId) {
        try {
            // Validate duration
            if (durationSeconds <= 0) {
                plugin.getLogger().warning("Invalid duration: " + durationSeconds 
                                          + " seconds. Using default 300 seconds.");
                // This duplicates the check in executeEvent, so direct callers also never schedule
                // a zero or negative delay.
                durationSeconds = 300;
            }
            
            // Convert seconds to ticks (20 ticks per second)
            final long durationTicks = durationSeconds * 20L;
            
            plugin.getLogger().fine("Scheduling event end in " + durationSeconds + " seconds (" 
                                   + durationTicks + " ticks) for event ID: " + eventId);
            
            // Schedule a delayed task to stop the event
            return new BukkitRunnable() {
                @Override
                public void run() {
                    try {
                        // stopEvent looks the event up by ID, so if the event was already stopped
                        // by hand this run only logs at fine level.
                        stopEvent(eventId);
                    } catch (Exception e) {
                        plugin.getLogger().log(Level.SEVERE, "Error in scheduled event stop task for ID: " 
                                              + eventId, e);
                    }
                }
            }.runTaskLater(plugin, durationTicks);
            
        } catch (IllegalArgumentException e) {
            plugin.getLogger().log(Level.SEVERE, "Invalid arguments for duration task scheduling", e);
            // The exception is rethrown so that executeEvent can roll back the handler and the bar
            // instead of storing an event with no termination task.
            throw e; // Re-throw since this is critical
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to schedule duration task", e);
            throw e; // Re-throw since this is critical
        }
    }
    
    /**
     * Stops an active event by deactivating its effects and cleaning up.
     * 
     * @param eventId The unique ID of the event to stop
     */
    public void stopEvent(String eventId) {
        // Handle null or empty event ID
        if (eventId == null || eventId.isEmpty()) {
            plugin.getLogger().warning("Cannot stop event with null or empty ID");
            return;
        }
        
        ActiveEventData eventData = activeEvents.get(eventId);
        
        // Stopping an unknown or already stopped ID does nothing, so repeated stops are harmless.
        if (eventData == null) {
            plugin.getLogger().fine("No active event found with ID: " + eventId);
            return;
        }
        
        try {
            WorldEvent event = eventData.getEvent();
            
            // Get the effect handler for this event type
            EventEffectHandler handler = effectHandlers.get(event.getType());
            
            // The handler is shared per type, so isActive reflects the type as a whole, not this
            // particular instance.
            if (handler != null && handler.isActive()) {
                // Deactivate the event's effects
                handler.deactivateEffect(event);
            }
            
            plugin.getLogger().info("Stopped event: " + event.getName() + " (ID: " + eventId + ")");
            
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Error stopping event ID: " + eventId, e);
            // Continue to cleanup even if deactivation fails
        } finally {
            // Always clean up resources even if deactivation fails
            try {
                if (eventData.getDurationTask() != null) {
                    eventData.getDurationTask().cancel();
                }
                
                if (eventData.getBossBar() != null) {
                    eventData.getBossBar().removeAll();
                }
                
                // The entry is removed in finally, so a failed deactivation still frees its slot
                // toward maxSimultaneousEvents.
                activeEvents.remove(eventId);
                
                // Stop boss bar update task if no more active events
                if (activeEvents.isEmpty() && bossBarUpdateTask != null) {
                    bossBarUpdateTask.cancel();
                    bossBarUpdateTask = null;
                }
                
                plugin.getLogger().fine("Cleaned up event ID: " + eventId + " (remaining active events: " 
                                       + activeEvents.size() + ")");
            } catch (Exception cleanupEx) {
                plugin.getLogger().log(Level.WARNING, "Error during event cleanup for ID: " + eventId, cleanupEx);
            }
        }
    }
    
    /**
     * Stops all active events.
     */
    public void stopAllEvents() {
        if (activeEvents.isEmpty()) {
            plugin.getLogger().fine("No active events to stop");
            return;
        }
        
        plugin.getLogger().info("Stopping all active events (" + activeEvents.size() + ")");
        
        // Create a copy of the keys to avoid concurrent modification
        List<String> eventIds = new ArrayList<>(activeEvents.keySet());
        
        for (String eventId : eventIds) {
            try {
                stopEvent(eventId);
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Error stopping event ID: " + eventId, e);
                // Continue stopping other events
            }
        }
        
        plugin.getLogger().info("All events stopped");
    }
    
    /**
     * Stops the currently active event by deactivating its effects and cleaning up.
     * @deprecated Use stopEvent(String eventId) or stopAllEvents() instead
     */
    @Deprecated
    public void stopCurrentEvent() {
        if (activeEvents.isEmpty()) {
            plugin.getLogger().fine("No active event to stop");
            return;
        }
        
        // Stop the first active event
        String firstEventId = activeEvents.keySet().iterator().next();
        stopEvent(firstEventId);
    }
    
    /**
     * Schedules the event task to run at intervals using Bukkit's scheduler.
     * The first run happens after one interval. Zero or negative intervals fall back to the default.
     * 
     * @param intervalTicks The interval between event selections in ticks (20 ticks = 1 second)
     */
    public void scheduleTask(long intervalTicks) {
        try {
            // Validate interval
            if (intervalTicks <= 0) {
                plugin.getLogger().warning("Invalid interval: " + intervalTicks 
                                          + " ticks. Using default 6000 ticks (5 minutes).");
                // A zero or negative interval falls back to 6000 ticks.
                intervalTicks = 6000;
            }
            
            // Cancel any existing repeating task first
            cancelTask();
            
            // Schedule the repeating task, delaying the first run by one interval. A BukkitRunnable
            // can be scheduled only once, so each call schedules a new runnable that runs this one.
            repeatingTask = new BukkitRunnable() {
                @Override
                public void run() {
                    EventManager.this.run();
                }
            }.runTaskTimer(plugin, intervalTicks, intervalTicks);
            
            plugin.getLogger().info("Scheduled random event task with interval: " 
                                   + intervalTicks + " ticks (" + (intervalTicks / 20) + " seconds)");
            
        } catch (IllegalArgumentException e) {
            plugin.getLogger().log(Level.SEVERE, "Invalid arguments for task scheduling", e);
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to schedule repeating event task", e);
        }
    }
    
    /**
     * Cancels the currently running event task and stops any active event.
     * Safe to call even if no task is running.
     */
    public void cancelTask() {
        try {
            // Stop all current events before cancelling the task
            if (!activeEvents.isEmpty()) {
                plugin.getLogger().info("Stopping all active events before cancelling task");
                stopAllEvents();
            }
            
            // Cancel the repeating task if it exists
            if (repeatingTask != null) {
                repeatingTask.cancel();
                repeatingTask = null;
                plugin.getLogger().info("Cancelled random event task");
            } else {
                plugin.getLogger().fine("No repeating task to cancel");
            }
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Error cancelling event task", e);
        }
    }
    
    /**
     * Returns the list of all currently active events.
     * 
     * @return List of active WorldEvent instances (may be empty)
     */
    public List<WorldEvent> getActiveEvents() {
        List<WorldEvent> events = new ArrayList<>();
        for (ActiveEventData data : activeEvents.values()) {
            // The returned list is a new list. Changing it does not affect tracked events.
            events.add(data.getEvent());
        }
        return events;
    }
    
    /**
     * Returns the list of active event IDs that match the given event name.
     * 
     * @param eventName The name of the event to search for
     * @return List of event IDs matching the name (may be empty)
     */
    public List<String> getActiveEventIdsByName(String eventName) {
        List<String> matchingIds = new ArrayList<>();
        
        if (eventName == null || eventName.isEmpty()) {
            return matchingIds;
        }
        
        for (Map.Entry<String, ActiveEventData> entry : activeEvents.entrySet()) {
            // Names are compared without regard to case, and one name can match several concurrent
            // instances.
            if (entry.getValue().getEvent().getName().equalsIgnoreCase(eventName)) {
                matchingIds.add(entry.getKey());
            }
        }
        
        return matchingIds;
    }
    
    /**
     * Returns the currently active event, or null if no event is active.
     * @deprecated Use getActiveEvents() instead
     * 
     * @return The first active event, or null if no event is active
     */
    @Deprecated
    public WorldEvent getCurrentEvent() {
        if (activeEvents.isEmpty()) {
            return null;
        }
        // Returns an arbitrary active event, because HashMap iteration order is not the start
        // order.
        return activeEvents.values().iterator().next().getEvent();
    }
    
    /**
     * Returns the active event data for the currently active event, or null if no event is active.
     * @deprecated Use getActiveEvents() instead
     * 
     * @return The first active event data, or null if no event is active
     */
    @Deprecated
    public ActiveEventData getActiveEventData() {
        if (activeEvents.isEmpty()) {
            return null;
        }
        return activeEvents.values().iterator().next();
    }
    
    /**
     * Checks if any event is currently active.
     * 
     * @return true if an event is active, false otherwise
     */
    public boolean hasActiveEvent() {
        return !activeEvents.isEmpty();
    }
    
    /**
     * Gets the maximum number of simultaneous events allowed.
     * 
     * @return The maximum number of simultaneous events
     */
    public int getMaxSimultaneousEvents() {
        return maxSimultaneousEvents;
    }
    
    /**
     * Sets the maximum number of simultaneous events allowed.
     * 
     * @param max The maximum number of simultaneous events (must be at least 1)
     */
    public void setMaxSimultaneousEvents(int max) {
        // Values below 1 reset the limit to 3 instead of keeping the previous value. Lowering the
        // limit does not stop events that are already running.
        if (max < 1) {
            plugin.getLogger().warning("Invalid max simultaneous events: " + max + ". Must be at least 1. Using default 3.");
            this.maxSimultaneousEvents = 3;
        } else {
            this.maxSimultaneousEvents = max;
            plugin.getLogger().info("Set max simultaneous events to: " + max);
        }
    }
    
    /**
     * Event handler for player join events.
     * Adds all active boss bars to the joining player.
     * 
     * @param event The player join event
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        try {
            if (!activeEvents.isEmpty()) {
                Player player = event.getPlayer();
                int barsAdded = 0;
                
                // Add all boss bars to the player
                for (ActiveEventData eventData : activeEvents.values()) {
                    if (eventData.getBossBar() != null) {
                        // Adds every current bar, including the bars of events whose announcement
                        // this player would not receive.
                        eventData.getBossBar().addPlayer(player);
                        barsAdded++;
                    }
                }
                
                if (barsAdded > 0) {
                    plugin.getLogger().fine("Added " + barsAdded + " boss bar(s) to joining player: " + player.getName());
                }
            }
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "Error adding boss bars to joining player", e);
        }
    }
    
    /**
     * Event handler for player quit events.
     * Removes all boss bars from the quitting player.
     * 
     * @param event The player quit event
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        try {
            if (!activeEvents.isEmpty()) {
                Player player = event.getPlayer();
                int barsRemoved = 0;
                
                // Remove all boss bars from the player
                for (ActiveEventData eventData : activeEvents.values()) {
                    if (eventData.getBossBar() != null) {
                        // Bars are removed on quit so that a later join, which adds all bars
                        // again, starts from a clean state.
                        eventData.getBossBar().removePlayer(player);
                        barsRemoved++;
                    }
                }
                
                if (barsRemoved > 0) {
                    plugin.getLogger().fine("Removed " + barsRemoved + " boss bar(s) from leaving player: " + player.getName());
                }
            }
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "Error removing boss bars from leaving player", e);
        }
    }
}

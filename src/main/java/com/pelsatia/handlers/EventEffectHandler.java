package com.pelsatia.handlers;

import com.pelsatia.models.EventType;
import com.pelsatia.models.WorldEvent;

import org.bukkit.event.Listener;

// Interface for handling specific event effects
public interface EventEffectHandler extends Listener {
    
    // Activate the effect associated with this handler
    // The event is passed as a parameter to allow the handler to read configuration
    void activateEffect(WorldEvent event);
    
    // Deactivate the effect associated with this handler
    @Deprecated
    void deactivateEffect();
    
    /**
     * Deactivate the effect for a specific event.
     * This is the preferred method for handlers that track multiple concurrent events.
     * 
     * Default implementation calls the deprecated no-argument version.
     * 
     * @param event the event to deactivate
     */
    default void deactivateEffect(WorldEvent event) {
        // Default implementation: call the no-argument version
        // Handlers should override this method if they need per-event deactivation
        deactivateEffect();
    }
    
    // Returns the EventType this handler processes
    EventType getHandledType();
    
    // Checks if the handler is currently active
    boolean isActive();
}

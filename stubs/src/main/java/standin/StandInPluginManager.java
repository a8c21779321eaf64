// Stand-in for a Minecraft server's plugin manager (a real Spigot or Paper server provides it).
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/** Calls the @EventHandler methods of registered listeners by event class, in EventPriority order. */
public class StandInPluginManager implements PluginManager {
    private record Registration(Listener listener, Plugin plugin, Method method, EventHandler handler) {
    }

    private final List<Registration> registrations = new ArrayList<>();

    /**
     * Unlike Bukkit, which throws when the plugin is not enabled, this registers listeners for any
     * plugin.
     */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found, so a handler that is not public is never registered;
        // Bukkit also scans the listener class's declared methods and registers those.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                registrations.add(new Registration(listener, plugin, method, handler));
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        List<Registration> calls = new ArrayList<>(registrations);
        calls.sort(Comparator.comparing(registration -> registration.handler().priority()));
        for (Registration registration : calls) {
            boolean skipped = registration.handler().ignoreCancelled() && event instanceof Cancellable
                    && ((Cancellable) event).isCancelled();
            if (skipped || !registration.method().getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                registration.method().invoke(registration.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Logger.getLogger("Server").log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName()
                        + " to " + registration.plugin().getName(), e);
            }
        }
    }

    /** Takes the listener off every event. */
    public void unregister(Listener listener) {
        registrations.removeIf(registration -> registration.listener() == listener);
    }

    /** Calls onDisable, then takes the plugin's listeners off and cancels its tasks. */
    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin && ((JavaPlugin) plugin).isEnabled()) {
            ((JavaPlugin) plugin).setEnabled(false);
            registrations.removeIf(registration -> registration.plugin() == plugin);
            StandInServer.get().cancelTasks(plugin);
        }
    }
}

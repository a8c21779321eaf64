// Stand-in for the Bukkit API, which a real Spigot or Paper server provides: the members WorldEvents calls.
package org.bukkit.event;

import standin.StandInServer;

public class HandlerList {
    /** Takes the listener off every event. */
    public static void unregisterAll(Listener listener) {
        StandInServer.get().getPluginManager().unregister(listener);
    }
}

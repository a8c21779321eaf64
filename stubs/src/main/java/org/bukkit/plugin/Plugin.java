// Stand-in for the Bukkit API, which a real Spigot or Paper server provides: the members WorldEvents calls.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}

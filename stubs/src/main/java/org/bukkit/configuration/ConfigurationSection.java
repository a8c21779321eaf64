// Stand-in for the Bukkit API, which a real Spigot or Paper server provides: the members WorldEvents calls.
package org.bukkit.configuration;

import java.util.Map;
import java.util.Set;

/** Paths separate nested sections with dots, as in "players.<uuid>.notifications". */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);

    Map<String, Object> getValues(boolean deep);

    Object get(String path);

    void set(String path, Object value);

    /** The section at the path, or null when it is absent or not a section. */
    ConfigurationSection getConfigurationSection(String path);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path, int def);

    boolean getBoolean(String path, boolean def);
}

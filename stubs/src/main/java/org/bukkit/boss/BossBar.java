// Stand-in for the Bukkit API, which a real Spigot or Paper server provides: the members WorldEvents calls.
package org.bukkit.boss;

import org.bukkit.entity.Player;

public interface BossBar {
    /** @throws IllegalArgumentException when progress is outside 0.0 to 1.0 */
    void setProgress(double progress);

    void addPlayer(Player player);

    void removePlayer(Player player);

    void removeAll();

    void setVisible(boolean visible);
}

// Stand-in for the Bukkit API, which a real Spigot or Paper server provides: the members WorldEvents calls.
package org.bukkit;

import java.util.Collection;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

import standin.StandInServer;

public final class Bukkit {
    private Bukkit() {
    }

    public static PluginManager getPluginManager() {
        return StandInServer.get().getPluginManager();
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return StandInServer.get().getOnlinePlayers();
    }

    public static BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        // Ignores style and flags, which Bukkit applies.
        return StandInServer.get().createBossBar(title, color);
    }
}

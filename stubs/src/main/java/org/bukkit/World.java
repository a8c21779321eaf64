// Stand-in for the Bukkit API, which a real Spigot or Paper server provides: the members WorldEvents calls.
package org.bukkit;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
    Item dropItemNaturally(Location location, ItemStack item);
}

// Stand-in for a world of a Minecraft server (a real Spigot or Paper server provides it).
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** One world: its blocks are made where they are broken, and it keeps the items dropped in it. */
public class StandInWorld implements World {
    private record StandInBlock(Material getType, Location getLocation, World getWorld) implements Block {
    }

    private record DroppedItem(Location getLocation, UUID getUniqueId) implements Item {
    }

    private final List<ItemStack> drops = new ArrayList<>();

    public Block blockAt(Material material, Location location) {
        return new StandInBlock(material, location, this);
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        drops.add(item);
        System.out.println("Dropped " + item.getAmount() + " x " + item.getType() + " at " + location);
        // The item keeps the exact location given, unlike Bukkit, which adds a random offset.
        return new DroppedItem(location, UUID.randomUUID());
    }

    public List<ItemStack> getDrops() {
        return drops;
    }

    @Override
    public String toString() {
        return "world";
    }
}

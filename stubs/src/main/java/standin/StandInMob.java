// Stand-in for a mob of a Minecraft server (a real Spigot or Paper server provides it).
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

/** A living entity: the potion effects it was given and what it wears, by slot. */
public class StandInMob implements LivingEntity {
    protected final String name;
    private final UUID uniqueId;
    private final Location location;
    private final List<PotionEffect> effects = new ArrayList<>();
    private final Equipment equipment = new Equipment();

    public StandInMob(String name, UUID uniqueId, Location location) {
        this.name = name;
        this.uniqueId = uniqueId;
        this.location = location;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    /**
     * Each effect is appended and true returned; a Minecraft entity holds one effect per type, so
     * on a real server a second effect of a type does not sit beside the first.
     */
    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        effects.add(effect);
        System.out.println(name + " got " + effect);
        return true;
    }

    public List<PotionEffect> getActivePotionEffects() {
        return effects;
    }

    /**
     * The equipment is never null here, whatever the mob's type, though the interface allows null.
     */
    @Override
    public Equipment getEquipment() {
        return equipment;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Items and drop chances by slot: HELMET, CHESTPLATE, LEGGINGS, BOOTS, MAIN_HAND, OFF_HAND. */
    public class Equipment implements EntityEquipment {
        public final Map<String, ItemStack> items = new LinkedHashMap<>();
        public final Map<String, Float> dropChances = new LinkedHashMap<>();

        private void chance(String slot, float chance) {
            dropChances.put(slot, chance);
            ItemStack item = items.get(slot);
            System.out.println(name + " wears " + (item == null ? "nothing" : item.getType()) + " as " + slot
                    + " (drop chance " + chance + ")");
        }

        @Override
        public void setHelmet(ItemStack item) {
            items.put("HELMET", item);
        }

        @Override
        public void setChestplate(ItemStack item) {
            items.put("CHESTPLATE", item);
        }

        @Override
        public void setLeggings(ItemStack item) {
            items.put("LEGGINGS", item);
        }

        @Override
        public void setBoots(ItemStack item) {
            items.put("BOOTS", item);
        }

        @Override
        public void setItemInMainHand(ItemStack item) {
            items.put("MAIN_HAND", item);
        }

        @Override
        public void setItemInOffHand(ItemStack item) {
            items.put("OFF_HAND", item);
        }

        @Override
        public void setHelmetDropChance(float chance) {
            chance("HELMET", chance);
        }

        @Override
        public void setChestplateDropChance(float chance) {
            chance("CHESTPLATE", chance);
        }

        @Override
        public void setLeggingsDropChance(float chance) {
            chance("LEGGINGS", chance);
        }

        @Override
        public void setBootsDropChance(float chance) {
            chance("BOOTS", chance);
        }

        @Override
        public void setItemInMainHandDropChance(float chance) {
            chance("MAIN_HAND", chance);
        }

        @Override
        public void setItemInOffHandDropChance(float chance) {
            chance("OFF_HAND", chance);
        }
    }
}

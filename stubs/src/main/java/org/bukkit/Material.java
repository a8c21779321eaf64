// Stand-in for the Bukkit API, which a real Spigot or Paper server provides: the members WorldEvents calls.
package org.bukkit;

public enum Material {
    STONE, COBBLESTONE, DIRT, GRASS_BLOCK, SAND, GRAVEL, OAK_LOG, COAL_ORE, IRON_ORE,
    DIAMOND, EMERALD, GOLD_INGOT, IRON_INGOT, COAL,
    IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS, IRON_SWORD, DIAMOND_HELMET,
    GOLDEN_SWORD, STONE_SWORD, BOW, SHIELD
}

// Stand-in for the Bukkit API, which a real Spigot or Paper server provides: the members WorldEvents calls.
package org.bukkit.potion;

import java.util.HashMap;
import java.util.Map;

public abstract class PotionEffectType {
    private static final Map<String, PotionEffectType> BY_NAME = new HashMap<>();

    public static final PotionEffectType SPEED = named("SPEED");
    public static final PotionEffectType SLOWNESS = named("SLOWNESS");
    public static final PotionEffectType HASTE = named("HASTE");
    public static final PotionEffectType STRENGTH = named("STRENGTH");
    public static final PotionEffectType JUMP_BOOST = named("JUMP_BOOST");
    public static final PotionEffectType REGENERATION = named("REGENERATION");
    public static final PotionEffectType RESISTANCE = named("RESISTANCE");
    public static final PotionEffectType FIRE_RESISTANCE = named("FIRE_RESISTANCE");
    public static final PotionEffectType NIGHT_VISION = named("NIGHT_VISION");

    /** The type of that name, or null when there is none. */
    public static PotionEffectType getByName(String name) {
        return BY_NAME.get(name);
    }

    public abstract String getName();

    private static PotionEffectType named(String name) {
        PotionEffectType type = new PotionEffectType() {
            @Override
            public String getName() {
                return name;
            }
        };
        BY_NAME.put(name, type);
        return type;
    }
}

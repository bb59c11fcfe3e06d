// Stands in for org.bukkit.potion.PotionEffectType: the kinds of potion effect (legacy names, e.g. INCREASE_DAMAGE).
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public abstract class PotionEffectType {
    private static final Map<String, PotionEffectType> BY_NAME = new LinkedHashMap<>();

    public static final PotionEffectType SPEED = type(1, "SPEED");
    public static final PotionEffectType SLOW = type(2, "SLOW");
    public static final PotionEffectType FAST_DIGGING = type(3, "FAST_DIGGING");
    public static final PotionEffectType SLOW_DIGGING = type(4, "SLOW_DIGGING");
    public static final PotionEffectType INCREASE_DAMAGE = type(5, "INCREASE_DAMAGE");
    public static final PotionEffectType HEAL = type(6, "HEAL");
    public static final PotionEffectType HARM = type(7, "HARM");
    public static final PotionEffectType JUMP = type(8, "JUMP");
    public static final PotionEffectType CONFUSION = type(9, "CONFUSION");
    public static final PotionEffectType REGENERATION = type(10, "REGENERATION");
    public static final PotionEffectType DAMAGE_RESISTANCE = type(11, "DAMAGE_RESISTANCE");
    public static final PotionEffectType FIRE_RESISTANCE = type(12, "FIRE_RESISTANCE");
    public static final PotionEffectType WATER_BREATHING = type(13, "WATER_BREATHING");
    public static final PotionEffectType INVISIBILITY = type(14, "INVISIBILITY");
    public static final PotionEffectType BLINDNESS = type(15, "BLINDNESS");
    public static final PotionEffectType NIGHT_VISION = type(16, "NIGHT_VISION");
    public static final PotionEffectType HUNGER = type(17, "HUNGER");
    public static final PotionEffectType WEAKNESS = type(18, "WEAKNESS");
    public static final PotionEffectType POISON = type(19, "POISON");
    public static final PotionEffectType WITHER = type(20, "WITHER");
    public static final PotionEffectType HEALTH_BOOST = type(21, "HEALTH_BOOST");
    public static final PotionEffectType ABSORPTION = type(22, "ABSORPTION");
    public static final PotionEffectType SATURATION = type(23, "SATURATION");
    public static final PotionEffectType GLOWING = type(24, "GLOWING");
    public static final PotionEffectType LEVITATION = type(25, "LEVITATION");

    private final int id;
    private final String name;

    protected PotionEffectType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    private static PotionEffectType type(int id, String name) {
        PotionEffectType type = new PotionEffectType(id, name) {
        };
        BY_NAME.put(name, type);
        return type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static PotionEffectType getByName(String name) {
        // A null name throws NullPointerException here, where Bukkit's argument check throws
        // IllegalArgumentException.
        return BY_NAME.get(name.toUpperCase(Locale.ROOT));
    }

    public static PotionEffectType[] values() {
        // Holds only the 25 types declared in this stub, in declaration order; Bukkit's list has
        // more, such as LUCK.
        return BY_NAME.values().toArray(new PotionEffectType[0]);
    }

    @Override
    public String toString() {
        return "PotionEffectType[" + id + ", " + name + "]";
    }
}

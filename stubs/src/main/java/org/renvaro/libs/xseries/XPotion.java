// Stands in for the plug-in maker's relocated helper library: org.renvaro.libs.xseries.XPotion.
package org.renvaro.libs.xseries;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** The potion effect types under their server names, also found by their newer names. */
public enum XPotion {
    SPEED, SLOW("SLOWNESS"), FAST_DIGGING("HASTE"), SLOW_DIGGING("MINING_FATIGUE"), INCREASE_DAMAGE("STRENGTH"),
    HEAL("INSTANT_HEALTH"), HARM("INSTANT_DAMAGE"), JUMP("JUMP_BOOST"), CONFUSION("NAUSEA"), REGENERATION,
    DAMAGE_RESISTANCE("RESISTANCE"), FIRE_RESISTANCE, WATER_BREATHING, INVISIBILITY, BLINDNESS, NIGHT_VISION,
    HUNGER, WEAKNESS, POISON, WITHER, HEALTH_BOOST, ABSORPTION, SATURATION, GLOWING, LEVITATION;

    private final String[] aliases;

    XPotion(String... aliases) {
        this.aliases = aliases;
    }

    /** The type by its name or a newer name, case and spaces ignored; null when unknown. */
    public static XPotion matchXPotion(String name) {
        String normal = name.trim().toUpperCase(Locale.ENGLISH).replace(' ', '_').replace('-', '_');
        for (XPotion potion : values()) {
            if (potion.name().equals(normal)) return potion;
            for (String alias : potion.aliases) if (alias.equals(normal)) return potion;
        }
        return null;
    }

    public PotionEffectType getPotionEffectType() {
        return PotionEffectType.getByName(name());
    }

    /**
     * Reads effects written "TYPE, seconds, level[, %chance]" (level 1 is amplifier 0; the chance
     * defaults to 100). Unknown types and broken entries are skipped.
     */
    public static List<Effect> parseEffects(List<String> effects) {
        List<Effect> parsed = new ArrayList<>();
        if (effects == null) return parsed;
        for (String entry : effects) {
            Effect effect = parseEffect(entry);
            if (effect != null) parsed.add(effect);
        }
        return parsed;
    }

    public static Effect parseEffect(String entry) {
        if (entry == null || entry.isBlank()) return null;
        String[] parts = entry.split(",");
        XPotion potion = matchXPotion(parts[0]);
        if (potion == null || potion.getPotionEffectType() == null) return null;
        try {
            int seconds = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 10;
            int level = parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 1;
            double chance = 100;
            if (parts.length > 3) chance = Double.parseDouble(parts[3].trim().replace("%", ""));
            return new Effect(new PotionEffect(potion.getPotionEffectType(), seconds * 20, Math.max(0, level - 1)), chance);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A potion effect with the chance (0-100) of applying it. */
    public static class Effect {
        private final PotionEffect effect;
        private final double chance;

        public Effect(PotionEffect effect, double chance) {
            this.effect = effect;
            this.chance = chance;
        }

        public PotionEffect getEffect() {
            return effect;
        }

        public double getChance() {
            return chance;
        }

        /** Rolls the chance: true when the effect applies this time. */
        public boolean hasChance() {
            return chance >= 100 || ThreadLocalRandom.current().nextDouble(100) < chance;
        }
    }
}

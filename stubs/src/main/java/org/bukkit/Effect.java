// Stands in for org.bukkit.Effect: world effects played at a location (the stand-in prints them).
package org.bukkit;

public enum Effect {
    MOBSPAWNER_FLAMES, SMOKE, STEP_SOUND
}

/*
 * Pairs the particle display and boss bar color a plunder uses for one of its states.
 */
package org.renvaro.managers.invasions;

import org.bukkit.boss.BarColor;
import org.renvaro.libs.xseries.particles.ParticleDisplay;

final class StateStyle {
    final ParticleDisplay display;
    final BarColor color;

    StateStyle(ParticleDisplay display, BarColor color) {
        this.display = display;
        this.color = color;
    }
}

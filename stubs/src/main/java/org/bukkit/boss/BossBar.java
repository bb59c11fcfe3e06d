// Stands in for org.bukkit.boss.BossBar: a bar shown to its players (implemented by standin.StandInBossBar, which prints it to them).
package org.bukkit.boss;

import org.bukkit.entity.Player;

import java.util.List;

public interface BossBar {
    String getTitle();

    void setTitle(String title);

    BarColor getColor();

    void setColor(BarColor color);

    BarStyle getStyle();

    void setStyle(BarStyle style);

    double getProgress();

    void setProgress(double progress);

    boolean isVisible();

    void setVisible(boolean visible);

    void addPlayer(Player player);

    void removePlayer(Player player);

    void removeAll();

    List<Player> getPlayers();
}

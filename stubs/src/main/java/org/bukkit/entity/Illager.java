// Stands in for org.bukkit.entity.Illager (with Raider's patrol leader flag).
package org.bukkit.entity;

public interface Illager extends Monster {
    boolean isPatrolLeader();

    void setPatrolLeader(boolean leader);
}

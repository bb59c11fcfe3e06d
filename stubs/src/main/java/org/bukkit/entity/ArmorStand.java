// Stands in for org.bukkit.entity.ArmorStand: a posable stand (holograms, seats).
package org.bukkit.entity;

import org.bukkit.util.EulerAngle;

public interface ArmorStand extends LivingEntity {
    boolean isVisible();

    void setVisible(boolean visible);

    boolean hasArms();

    void setArms(boolean arms);

    boolean isMarker();

    void setMarker(boolean marker);

    boolean isSmall();

    void setSmall(boolean small);

    EulerAngle getHeadPose();

    void setHeadPose(EulerAngle pose);

    EulerAngle getLeftArmPose();

    void setLeftArmPose(EulerAngle pose);

    EulerAngle getRightArmPose();

    void setRightArmPose(EulerAngle pose);
}

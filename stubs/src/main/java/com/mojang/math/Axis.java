// Stand-in for the host (Minecraft 1.20.1): com.mojang.math.Axis, a rotation axis giving JOML quaternions.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@FunctionalInterface
public interface Axis {
    Axis XN = angle -> new Quaternionf().rotationX(-angle);
    Axis XP = angle -> new Quaternionf().rotationX(angle);
    Axis YN = angle -> new Quaternionf().rotationY(-angle);
    Axis YP = angle -> new Quaternionf().rotationY(angle);
    Axis ZN = angle -> new Quaternionf().rotationZ(-angle);
    Axis ZP = angle -> new Quaternionf().rotationZ(angle);

    /** SRG spellings of XP, YP, ZP. */
    Axis f_252529_ = XP;
    Axis f_252436_ = YP;
    Axis f_252403_ = ZP;

    static Axis of(Vector3f axis) {
        return angle -> new Quaternionf().rotationAxis(angle, axis);
    }

    /** Rotation by an angle in radians. */
    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation(degrees * ((float) Math.PI / 180F));
    }

    default Quaternionf m_252961_(float radians) { return rotation(radians); }

    default Quaternionf m_252977_(float degrees) { return rotationDegrees(degrees); }
}

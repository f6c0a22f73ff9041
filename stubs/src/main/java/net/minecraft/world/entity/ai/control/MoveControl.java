// Stand-in for the host (Minecraft 1.20.1): where a mob wants to move; kept, nothing moves the mob.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class MoveControl implements Control {
    public final Mob mob;
    public double wantedX;
    public double wantedY;
    public double wantedZ;
    public double speedModifier;
    public float strafeForwards;
    public float strafeRight;
    public Operation f_24981_ = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void m_6849_(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        if (f_24981_ != Operation.JUMPING) f_24981_ = Operation.MOVE_TO;
    }

    /** One control update; the stand-in does not steer the mob. */
    public void m_8126_() {
    }

    public void tick() {
        m_8126_();
    }

    public double getWantedX() {
        return wantedX;
    }

    public double getWantedY() {
        return wantedY;
    }

    public double getWantedZ() {
        return wantedZ;
    }

    public enum Operation {
        WAIT,
        MOVE_TO,
        STRAFE,
        JUMPING
    }
}

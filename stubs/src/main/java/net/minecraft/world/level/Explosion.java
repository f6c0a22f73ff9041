// Stand-in for the host (Minecraft 1.20.1): an explosion record; nothing is destroyed or damaged.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final Level.ExplosionInteraction interaction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, Level.ExplosionInteraction interaction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.interaction = interaction;
    }

    public Level getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return new Vec3(x, y, z);
    }

    public float getRadius() {
        return radius;
    }

    public boolean isFire() {
        return fire;
    }

    public Level.ExplosionInteraction getInteraction() {
        return interaction;
    }

    public List<BlockPos> getToBlow() {
        return toBlow;
    }

    /**
     * Does nothing in this stub, so the block list stays empty; Minecraft's explode fills it and
     * damages and pushes entities in range.
     */
    public void explode() {
    }

}

// Stand-in for the host (Minecraft 1.20.1): random spots around a mob, for wandering (no terrain checks).
package net.minecraft.world.entity.ai.util;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    /**
     * This makes one uniform draw per axis and never returns null; Minecraft makes several tries
     * and may return null.
     */
    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        RandomSource random = mob.getRandom();
        double dx = random.nextInt(2 * horizontal + 1) - horizontal;
        double dy = random.nextInt(2 * vertical + 1) - vertical;
        double dz = random.nextInt(2 * horizontal + 1) - horizontal;
        return new Vec3(Math.floor(mob.getX() + dx) + 0.5, Math.floor(mob.getY() + dy), Math.floor(mob.getZ() + dz) + 0.5);
    }

    public static Vec3 m_148403_(PathfinderMob mob, int horizontal, int vertical) {
        return getPos(mob, horizontal, vertical);
    }

    /** A spot at most horizontal blocks from the mob in the direction of the target point. */
    public static Vec3 getPosTowards(PathfinderMob mob, int horizontal, int vertical, Vec3 target, double maxAngle) {
        // maxAngle is ignored and the spot is fixed, not random as in Minecraft.
        Vec3 dir = target.subtract(mob.getX(), mob.getY(), mob.getZ());
        double length = dir.length();
        if (length < 1.0E-6) return getPos(mob, horizontal, vertical);
        double step = Math.min(length, horizontal);
        Vec3 spot = mob.position().add(dir.scale(step / length));
        return new Vec3(Math.floor(spot.x) + 0.5, Math.floor(spot.y), Math.floor(spot.z) + 0.5);
    }

    public static Vec3 m_148412_(PathfinderMob mob, int horizontal, int vertical, Vec3 target, double maxAngle) {
        return getPosTowards(mob, horizontal, vertical, target, maxAngle);
    }

}

// Stand-in for the host (Minecraft 1.20.1): the world border (centre, size, and a move to a target size over time).
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

/**
 * Size changes and centre moves here reach no border listeners; Minecraft's WorldBorder notifies
 * each one, and times a moving border with its own millisecond clock rather than
 * System.currentTimeMillis.
 */
public class WorldBorder {
    public static final double MAX_SIZE = 5.9999968E7;

    private double centerX;
    private double centerZ;
    private double size = MAX_SIZE;
    private double lerpTarget = MAX_SIZE;
    private long lerpStart;
    private long lerpDuration;
    private int absoluteMaxSize = 29999984;

    public double getCenterX() {
        return centerX;
    }

    public double m_6347_() {
        return getCenterX();
    }

    public double getCenterZ() {
        return centerZ;
    }

    public double m_6345_() {
        return getCenterZ();
    }

    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    /** The size now: while the border moves, it goes from the start size to the target with the clock. */
    public double getSize() {
        long remaining = getLerpRemainingTime();
        if (remaining <= 0L) return lerpTarget;
        return lerpTarget + (size - lerpTarget) * remaining / lerpDuration;
    }

    public double m_61959_() {
        return getSize();
    }

    public void setSize(double size) {
        this.size = size;
        this.lerpTarget = size;
        this.lerpDuration = 0L;
    }

    /** Starts moving the border from one size to another over the given milliseconds. */
    public void lerpSizeBetween(double from, double to, long millis) {
        this.size = from;
        this.lerpTarget = to;
        this.lerpStart = System.currentTimeMillis();
        this.lerpDuration = from == to ? 0L : millis;
    }

    public double getLerpTarget() {
        return lerpTarget;
    }

    public double m_61961_() {
        return getLerpTarget();
    }

    public long getLerpRemainingTime() {
        return Math.max(0L, lerpStart + lerpDuration - System.currentTimeMillis());
    }

    public long m_61960_() {
        return getLerpRemainingTime();
    }

    public double getMinX() {
        return Math.max(centerX - getSize() / 2.0, -absoluteMaxSize);
    }

    public double getMaxX() {
        return Math.min(centerX + getSize() / 2.0, absoluteMaxSize);
    }

    public double getMinZ() {
        return Math.max(centerZ - getSize() / 2.0, -absoluteMaxSize);
    }

    public double getMaxZ() {
        return Math.min(centerZ + getSize() / 2.0, absoluteMaxSize);
    }

    public boolean isWithinBounds(BlockPos pos) {
        return pos.getX() + 1 > getMinX() && pos.getX() < getMaxX() && pos.getZ() + 1 > getMinZ() && pos.getZ() < getMaxZ();
    }

    public boolean m_61937_(BlockPos pos) {
        return isWithinBounds(pos);
    }

    public boolean isWithinBounds(double x, double z) {
        return x > getMinX() && x < getMaxX() && z > getMinZ() && z < getMaxZ();
    }

    public double getDistanceToBorder(double x, double z) {
        double dz = z - getMinZ();
        double dz2 = getMaxZ() - z;
        double dx = x - getMinX();
        double dx2 = getMaxX() - x;
        return Math.min(Math.min(Math.min(dx, dx2), dz), dz2);
    }

    public double getDistanceToBorder(Entity entity) {
        return getDistanceToBorder(entity.getX(), entity.getZ());
    }

    public double m_61925_(Entity entity) {
        return getDistanceToBorder(entity);
    }
}

// Stand-in for the host (Minecraft 1.20.1): AABB, an immutable axis-aligned box of doubles.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class AABB {
    private static final double EPSILON = 1.0E-7;

    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;
    /** SRG spellings of minX, minY, minZ, maxX, maxY, maxZ (same values). */
    public final double f_82288_;
    public final double f_82289_;
    public final double f_82290_;
    public final double f_82291_;
    public final double f_82292_;
    public final double f_82293_;

    /**
     * Each instance stores every bound twice, in the named fields and the f_ fields. The game's
     * class stores each bound once, under a single name.
     */
    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
        this.f_82288_ = minX;
        this.f_82289_ = minY;
        this.f_82290_ = minZ;
        this.f_82291_ = maxX;
        this.f_82292_ = maxY;
        this.f_82293_ = maxZ;
    }

    /** The unit box of one block. */
    public AABB(BlockPos pos) {
        this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }

    /** The box spanned by the two positions' corners (as vanilla: the lower corners). */
    public AABB(BlockPos a, BlockPos b) {
        this(a.getX(), a.getY(), a.getZ(), b.getX(), b.getY(), b.getZ());
    }

    public AABB(Vec3 a, Vec3 b) {
        this(a.x, a.y, a.z, b.x, b.y, b.z);
    }

    /** A box of the given size centred on the point. */
    public static AABB ofSize(Vec3 center, double sx, double sy, double sz) {
        return new AABB(center.x - sx / 2.0, center.y - sy / 2.0, center.z - sz / 2.0,
                center.x + sx / 2.0, center.y + sy / 2.0, center.z + sz / 2.0);
    }

    /**
     * The game's class has each method under a single name. This stub adds every m_ spelling as a
     * separate method that forwards to the named one.
     */
    public static AABB m_165882_(Vec3 center, double sx, double sy, double sz) { return ofSize(center, sx, sy, sz); }

    public AABB setMinX(double v) { return new AABB(v, minY, minZ, maxX, maxY, maxZ); }
    public AABB setMinY(double v) { return new AABB(minX, v, minZ, maxX, maxY, maxZ); }
    public AABB setMinZ(double v) { return new AABB(minX, minY, v, maxX, maxY, maxZ); }
    public AABB setMaxX(double v) { return new AABB(minX, minY, minZ, v, maxY, maxZ); }
    public AABB setMaxY(double v) { return new AABB(minX, minY, minZ, maxX, v, maxZ); }
    public AABB setMaxZ(double v) { return new AABB(minX, minY, minZ, maxX, maxY, v); }

    public double min(Direction.Axis axis) {
        return axis.choose(minX, minY, minZ);
    }

    public double max(Direction.Axis axis) {
        return axis.choose(maxX, maxY, maxZ);
    }

    public double getXsize() { return maxX - minX; }
    public double getYsize() { return maxY - minY; }
    public double getZsize() { return maxZ - minZ; }

    /** Average edge length. */
    public double getSize() {
        return (getXsize() + getYsize() + getZsize()) / 3.0;
    }

    /** Shrinks the box on the side the vector points to. */
    public AABB contract(double dx, double dy, double dz) {
        double x0 = minX, y0 = minY, z0 = minZ, x1 = maxX, y1 = maxY, z1 = maxZ;
        if (dx < 0.0) x0 -= dx; else if (dx > 0.0) x1 -= dx;
        if (dy < 0.0) y0 -= dy; else if (dy > 0.0) y1 -= dy;
        if (dz < 0.0) z0 -= dz; else if (dz > 0.0) z1 -= dz;
        return new AABB(x0, y0, z0, x1, y1, z1);
    }

    /** Grows the box on the side the vector points to. */
    public AABB expandTowards(double dx, double dy, double dz) {
        double x0 = minX, y0 = minY, z0 = minZ, x1 = maxX, y1 = maxY, z1 = maxZ;
        if (dx < 0.0) x0 += dx; else if (dx > 0.0) x1 += dx;
        if (dy < 0.0) y0 += dy; else if (dy > 0.0) y1 += dy;
        if (dz < 0.0) z0 += dz; else if (dz > 0.0) z1 += dz;
        return new AABB(x0, y0, z0, x1, y1, z1);
    }

    public AABB expandTowards(Vec3 v) {
        return expandTowards(v.x, v.y, v.z);
    }

    public AABB inflate(double dx, double dy, double dz) {
        return new AABB(minX - dx, minY - dy, minZ - dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public AABB m_82377_(double dx, double dy, double dz) { return inflate(dx, dy, dz); }

    public AABB inflate(double d) {
        return inflate(d, d, d);
    }

    public AABB m_82400_(double d) { return inflate(d); }

    public AABB deflate(double dx, double dy, double dz) {
        return inflate(-dx, -dy, -dz);
    }

    public AABB deflate(double d) {
        return inflate(-d);
    }

    /** The smallest box holding both boxes. */
    public AABB minmax(AABB o) {
        return new AABB(Math.min(minX, o.minX), Math.min(minY, o.minY), Math.min(minZ, o.minZ),
                Math.max(maxX, o.maxX), Math.max(maxY, o.maxY), Math.max(maxZ, o.maxZ));
    }

    public AABB m_82367_(AABB o) { return minmax(o); }

    public AABB move(double dx, double dy, double dz) {
        return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public AABB m_82386_(double dx, double dy, double dz) { return move(dx, dy, dz); }

    public AABB move(BlockPos pos) {
        return move(pos.getX(), pos.getY(), pos.getZ());
    }

    public AABB move(Vec3 v) {
        return move(v.x, v.y, v.z);
    }

    public AABB m_82383_(Vec3 v) { return move(v); }

    public boolean intersects(AABB o) {
        return intersects(o.minX, o.minY, o.minZ, o.maxX, o.maxY, o.maxZ);
    }

    public boolean m_82381_(AABB o) { return intersects(o); }

    public boolean intersects(double x0, double y0, double z0, double x1, double y1, double z1) {
        return minX < x1 && maxX > x0 && minY < y1 && maxY > y0 && minZ < z1 && maxZ > z0;
    }

    public boolean intersects(Vec3 a, Vec3 b) {
        return intersects(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.min(a.z, b.z),
                Math.max(a.x, b.x), Math.max(a.y, b.y), Math.max(a.z, b.z));
    }

    public boolean contains(Vec3 v) {
        return contains(v.x, v.y, v.z);
    }

    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }

    public Vec3 getCenter() {
        return new Vec3((minX + maxX) * 0.5, (minY + maxY) * 0.5, (minZ + maxZ) * 0.5);
    }

    public double distanceToSqr(Vec3 v) {
        double dx = Math.max(Math.max(minX - v.x, v.x - maxX), 0.0);
        double dy = Math.max(Math.max(minY - v.y, v.y - maxY), 0.0);
        double dz = Math.max(Math.max(minZ - v.z, v.z - maxZ), 0.0);
        return dx * dx + dy * dy + dz * dz;
    }

    /** The first point where the segment from->to enters the box (or from itself when it starts inside: empty, as vanilla). */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double[] t = {1.0};
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        Direction dir = getDirection(this, from, t, null, dx, dy, dz);
        if (dir == null) return Optional.empty();
        double f = t[0];
        return Optional.of(from.add(f * dx, f * dy, f * dz));
    }

    /** Clips the segment against each box (moved by pos) and returns the nearest hit, or null. */
    public static BlockHitResult clip(Iterable<AABB> boxes, Vec3 from, Vec3 to, BlockPos pos) {
        double[] t = {1.0};
        Direction dir = null;
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        for (AABB box : boxes) {
            dir = getDirection(box.move(pos), from, t, dir, dx, dy, dz);
        }
        if (dir == null) return null;
        double f = t[0];
        return new BlockHitResult(from.add(f * dx, f * dy, f * dz), dir, pos, false);
    }

    private static Direction getDirection(AABB b, Vec3 from, double[] t, Direction dir, double dx, double dy, double dz) {
        if (dx > EPSILON) dir = clipPoint(t, dir, dx, dy, dz, b.minX, b.minY, b.maxY, b.minZ, b.maxZ, Direction.WEST, from.x, from.y, from.z);
        else if (dx < -EPSILON) dir = clipPoint(t, dir, dx, dy, dz, b.maxX, b.minY, b.maxY, b.minZ, b.maxZ, Direction.EAST, from.x, from.y, from.z);
        if (dy > EPSILON) dir = clipPoint(t, dir, dy, dz, dx, b.minY, b.minZ, b.maxZ, b.minX, b.maxX, Direction.DOWN, from.y, from.z, from.x);
        else if (dy < -EPSILON) dir = clipPoint(t, dir, dy, dz, dx, b.maxY, b.minZ, b.maxZ, b.minX, b.maxX, Direction.UP, from.y, from.z, from.x);
        if (dz > EPSILON) dir = clipPoint(t, dir, dz, dx, dy, b.minZ, b.minX, b.maxX, b.minY, b.maxY, Direction.NORTH, from.z, from.x, from.y);
        else if (dz < -EPSILON) dir = clipPoint(t, dir, dz, dx, dy, b.maxZ, b.minX, b.maxX, b.minY, b.maxY, Direction.SOUTH, from.z, from.x, from.y);
        return dir;
    }

    private static Direction clipPoint(double[] t, Direction dir, double da, double db, double dc, double plane,
                                       double minB, double maxB, double minC, double maxC, Direction face,
                                       double a, double b, double c) {
        double f = (plane - a) / da;
        double pb = b + f * db;
        double pc = c + f * dc;
        if (0.0 < f && f < t[0] && minB - EPSILON < pb && pb < maxB + EPSILON && minC - EPSILON < pc && pc < maxC + EPSILON) {
            t[0] = f;
            return face;
        }
        return dir;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AABB b)) return false;
        return Double.compare(b.minX, minX) == 0 && Double.compare(b.minY, minY) == 0 && Double.compare(b.minZ, minZ) == 0
                && Double.compare(b.maxX, maxX) == 0 && Double.compare(b.maxY, maxY) == 0 && Double.compare(b.maxZ, maxZ) == 0;
    }

    @Override
    public int hashCode() {
        int h = Double.hashCode(minX);
        h = 31 * h + Double.hashCode(minY);
        h = 31 * h + Double.hashCode(minZ);
        h = 31 * h + Double.hashCode(maxX);
        h = 31 * h + Double.hashCode(maxY);
        return 31 * h + Double.hashCode(maxZ);
    }

    @Override
    public String toString() {
        return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}

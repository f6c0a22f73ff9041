// Stand-in for the host (Minecraft 1.20.1): Vec3i, an immutable integer 3D vector (base of BlockPos).
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    public static final Vec3i ZERO = new Vec3i(0, 0, 0);
    public static final Vec3i f_123288_ = ZERO;

    private int x;
    private int y;
    private int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public int m_123341_() { return getX(); }
    public int m_123342_() { return getY(); }
    public int m_123343_() { return getZ(); }

    protected Vec3i setX(int x) { this.x = x; return this; }
    protected Vec3i setY(int y) { this.y = y; return this; }
    protected Vec3i setZ(int z) { this.z = z; return this; }

    public Vec3i offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new Vec3i(getX() + dx, getY() + dy, getZ() + dz);
    }

    public Vec3i offset(Vec3i other) {
        return offset(other.getX(), other.getY(), other.getZ());
    }

    public Vec3i subtract(Vec3i other) {
        return offset(-other.getX(), -other.getY(), -other.getZ());
    }

    public Vec3i multiply(int factor) {
        if (factor == 1) return this;
        return factor == 0 ? ZERO : new Vec3i(getX() * factor, getY() * factor, getZ() * factor);
    }

    public Vec3i above() { return above(1); }
    public Vec3i above(int n) { return relative(Direction.UP, n); }
    public Vec3i below() { return below(1); }
    public Vec3i below(int n) { return relative(Direction.DOWN, n); }
    public Vec3i north() { return north(1); }
    public Vec3i north(int n) { return relative(Direction.NORTH, n); }
    public Vec3i south() { return south(1); }
    public Vec3i south(int n) { return relative(Direction.SOUTH, n); }
    public Vec3i west() { return west(1); }
    public Vec3i west(int n) { return relative(Direction.WEST, n); }
    public Vec3i east() { return east(1); }
    public Vec3i east(int n) { return relative(Direction.EAST, n); }

    public Vec3i relative(Direction dir) { return relative(dir, 1); }

    public Vec3i relative(Direction dir, int n) {
        return n == 0 ? this : new Vec3i(getX() + dir.getStepX() * n, getY() + dir.getStepY() * n, getZ() + dir.getStepZ() * n);
    }

    public Vec3i relative(Direction.Axis axis, int n) {
        if (n == 0) return this;
        int dx = axis == Direction.Axis.X ? n : 0;
        int dy = axis == Direction.Axis.Y ? n : 0;
        int dz = axis == Direction.Axis.Z ? n : 0;
        return new Vec3i(getX() + dx, getY() + dy, getZ() + dz);
    }

    public Vec3i cross(Vec3i o) {
        return new Vec3i(getY() * o.getZ() - getZ() * o.getY(), getZ() * o.getX() - getX() * o.getZ(), getX() * o.getY() - getY() * o.getX());
    }

    public boolean closerThan(Vec3i other, double distance) {
        return distSqr(other) < distance * distance;
    }

    /** Squared distance between the two integer corners. */
    public double distSqr(Vec3i other) {
        return distToLowCornerSqr(other.getX(), other.getY(), other.getZ());
    }

    public double m_123331_(Vec3i other) { return distSqr(other); }

    public double distToCenterSqr(Position pos) {
        return distToCenterSqr(pos.x(), pos.y(), pos.z());
    }

    public double distToCenterSqr(double px, double py, double pz) {
        double dx = getX() + 0.5 - px;
        double dy = getY() + 0.5 - py;
        double dz = getZ() + 0.5 - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distToLowCornerSqr(double px, double py, double pz) {
        double dx = getX() - px;
        double dy = getY() - py;
        double dz = getZ() - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public int get(Direction.Axis axis) {
        return axis.choose(getX(), getY(), getZ());
    }

    public String toShortString() {
        return getX() + ", " + getY() + ", " + getZ();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Vec3i v)) return false;
        return getX() == v.getX() && getY() == v.getY() && getZ() == v.getZ();
    }

    @Override
    public int hashCode() {
        return (getY() + getZ() * 31) * 31 + getX();
    }

    @Override
    public int compareTo(Vec3i o) {
        if (getY() != o.getY()) return getY() - o.getY();
        if (getZ() != o.getZ()) return getZ() - o.getZ();
        return getX() - o.getX();
    }

    @Override
    public String toString() {
        // Always prints the name Vec3i, even for a subclass such as BlockPos; the game builds this
        // text with Guava's toStringHelper, which uses the runtime class's simple name.
        return "Vec3i{x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "}";
    }
}

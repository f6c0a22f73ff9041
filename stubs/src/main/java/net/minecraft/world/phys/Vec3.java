// Stand-in for the host (Minecraft 1.20.1): Vec3, an immutable double 3D vector.
package net.minecraft.world.phys;

import java.util.EnumSet;
import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.core.Vec3i;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import org.joml.Vector3f;

public class Vec3 implements Position {
    public static final Vec3 ZERO = new Vec3(0.0, 0.0, 0.0);
    /**
     * A second static field aliasing ZERO. In the game this constant is a single field under one
     * name.
     */
    public static final Vec3 f_82478_ = ZERO;

    public final double x;
    public final double y;
    public final double z;
    /** SRG spellings of x, y, z (same values). */
    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.f_82479_ = x;
        this.f_82480_ = y;
        this.f_82481_ = z;
    }

    public Vec3(Vector3f v) {
        this(v.x(), v.y(), v.z());
    }

    // ---- factories ----

    public static Vec3 atLowerCornerWithOffset(Vec3i v, double dx, double dy, double dz) {
        return new Vec3(v.getX() + dx, v.getY() + dy, v.getZ() + dz);
    }

    public static Vec3 atCenterOf(Vec3i v) {
        return atLowerCornerWithOffset(v, 0.5, 0.5, 0.5);
    }

    /**
     * Like the other m_ methods here, this forwards to the named method. The game's class has no
     * such pair.
     */
    public static Vec3 m_82512_(Vec3i v) { return atCenterOf(v); }

    public static Vec3 atBottomCenterOf(Vec3i v) {
        return atLowerCornerWithOffset(v, 0.5, 0.0, 0.5);
    }

    public static Vec3 m_82539_(Vec3i v) { return atBottomCenterOf(v); }

    // ---- arithmetic ----

    public Vec3 vectorTo(Vec3 to) {
        return new Vec3(to.x - x, to.y - y, to.z - z);
    }

    public Vec3 normalize() {
        double len = Math.sqrt(x * x + y * y + z * z);
        return len < 1.0E-4 ? ZERO : new Vec3(x / len, y / len, z / len);
    }

    public Vec3 m_82541_() { return normalize(); }

    public double dot(Vec3 v) {
        return x * v.x + y * v.y + z * v.z;
    }

    public double m_82526_(Vec3 v) { return dot(v); }

    public Vec3 cross(Vec3 v) {
        return new Vec3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
    }

    public Vec3 subtract(Vec3 v) {
        return subtract(v.x, v.y, v.z);
    }

    public Vec3 m_82546_(Vec3 v) { return subtract(v); }

    public Vec3 subtract(double dx, double dy, double dz) {
        return add(-dx, -dy, -dz);
    }

    public Vec3 add(Vec3 v) {
        return add(v.x, v.y, v.z);
    }

    public Vec3 m_82549_(Vec3 v) { return add(v); }

    public Vec3 add(double dx, double dy, double dz) {
        return new Vec3(x + dx, y + dy, z + dz);
    }

    public Vec3 m_82520_(double dx, double dy, double dz) { return add(dx, dy, dz); }

    public boolean closerThan(Position pos, double distance) {
        return distanceToSqr(pos.x(), pos.y(), pos.z()) < distance * distance;
    }

    public double distanceTo(Vec3 v) {
        return Math.sqrt(distanceToSqr(v));
    }

    public double m_82554_(Vec3 v) { return distanceTo(v); }

    public double distanceToSqr(Vec3 v) {
        return distanceToSqr(v.x, v.y, v.z);
    }

    public double m_82557_(Vec3 v) { return distanceToSqr(v); }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = px - x;
        double dy = py - y;
        double dz = pz - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public Vec3 scale(double factor) {
        return multiply(factor, factor, factor);
    }

    public Vec3 m_82490_(double factor) { return scale(factor); }

    public Vec3 reverse() {
        return scale(-1.0);
    }

    public Vec3 multiply(Vec3 v) {
        return multiply(v.x, v.y, v.z);
    }

    public Vec3 multiply(double fx, double fy, double fz) {
        return new Vec3(x * fx, y * fy, z * fz);
    }

    public Vec3 m_82542_(double fx, double fy, double fz) { return multiply(fx, fy, fz); }

    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    public double m_82553_() { return length(); }

    public double lengthSqr() {
        return x * x + y * y + z * z;
    }

    public double m_82556_() { return lengthSqr(); }

    public double horizontalDistance() {
        return Math.sqrt(x * x + z * z);
    }

    public double horizontalDistanceSqr() {
        return x * x + z * z;
    }

    public double m_165925_() { return horizontalDistanceSqr(); }

    public Vec3 lerp(Vec3 to, double t) {
        return new Vec3(Mth.lerp(t, x, to.x), Mth.lerp(t, y, to.y), Mth.lerp(t, z, to.z));
    }

    /** Rotation about the X axis by an angle in radians. */
    public Vec3 xRot(float angle) {
        float c = Mth.cos(angle);
        float s = Mth.sin(angle);
        return new Vec3(x, y * c + z * s, z * c - y * s);
    }

    /** Rotation about the Y axis by an angle in radians. */
    public Vec3 yRot(float angle) {
        float c = Mth.cos(angle);
        float s = Mth.sin(angle);
        return new Vec3(x * c + z * s, y, z * c - x * s);
    }

    public Vec3 m_82524_(float angle) { return yRot(angle); }

    /** Rotation about the Z axis by an angle in radians. */
    public Vec3 zRot(float angle) {
        float c = Mth.cos(angle);
        float s = Mth.sin(angle);
        return new Vec3(x * c + y * s, y * c - x * s, z);
    }

    public double get(Direction.Axis axis) {
        return axis.choose(x, y, z);
    }

    public Vec3 with(Direction.Axis axis, double value) {
        double nx = axis == Direction.Axis.X ? value : x;
        double ny = axis == Direction.Axis.Y ? value : y;
        double nz = axis == Direction.Axis.Z ? value : z;
        return new Vec3(nx, ny, nz);
    }

    public Vec3 relative(Direction dir, double distance) {
        return add(dir.getStepX() * distance, dir.getStepY() * distance, dir.getStepZ() * distance);
    }

    @Override public final double x() { return x; }
    @Override public final double y() { return y; }
    @Override public final double z() { return z; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Vec3 v)) return false;
        return Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0 && Double.compare(v.z, z) == 0;
    }

    @Override
    public int hashCode() {
        long l = Double.doubleToLongBits(x);
        int h = (int) (l ^ l >>> 32);
        l = Double.doubleToLongBits(y);
        h = 31 * h + (int) (l ^ l >>> 32);
        l = Double.doubleToLongBits(z);
        return 31 * h + (int) (l ^ l >>> 32);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}

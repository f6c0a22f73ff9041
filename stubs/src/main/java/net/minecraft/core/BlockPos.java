// Stand-in for the host (Minecraft 1.20.1): BlockPos, an integer block position, with its packed-long form and MutableBlockPos.
package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Packs and unpacks positions with Minecraft's bit layout, but betweenClosed differs from it. Here
 * each step yields a new BlockPos. Minecraft yields one MutableBlockPos whose coordinates change
 * on every step, so callers there must call immutable() on each position they keep. Code that
 * stores those positions directly gets distinct positions here but repeated references to the last
 * position in the game.
 */
public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    public static final BlockPos f_121853_ = ZERO;

    // Packed long layout as in vanilla: x 26 bits (high), z 26 bits, y 12 bits (low).
    private static final int PACKED_X_LENGTH = 26;
    private static final int PACKED_Z_LENGTH = 26;
    public static final int PACKED_Y_LENGTH = 12;
    private static final long PACKED_X_MASK = (1L << PACKED_X_LENGTH) - 1L;
    private static final long PACKED_Y_MASK = (1L << PACKED_Y_LENGTH) - 1L;
    private static final long PACKED_Z_MASK = (1L << PACKED_Z_LENGTH) - 1L;
    private static final int Z_OFFSET = PACKED_Y_LENGTH;
    private static final int X_OFFSET = PACKED_Y_LENGTH + PACKED_Z_LENGTH;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(Vec3i v) {
        this(v.getX(), v.getY(), v.getZ());
    }

    // ---- packed long form ----

    public static long asLong(int x, int y, int z) {
        long l = 0L;
        l |= ((long) x & PACKED_X_MASK) << X_OFFSET;
        l |= ((long) y & PACKED_Y_MASK);
        l |= ((long) z & PACKED_Z_MASK) << Z_OFFSET;
        return l;
    }

    public static int getX(long packed) {
        return (int) (packed << (64 - X_OFFSET - PACKED_X_LENGTH) >> (64 - PACKED_X_LENGTH));
    }

    public static int getY(long packed) {
        return (int) (packed << (64 - PACKED_Y_LENGTH) >> (64 - PACKED_Y_LENGTH));
    }

    public static int getZ(long packed) {
        return (int) (packed << (64 - Z_OFFSET - PACKED_Z_LENGTH) >> (64 - PACKED_Z_LENGTH));
    }

    public static BlockPos of(long packed) {
        return new BlockPos(getX(packed), getY(packed), getZ(packed));
    }

    public static BlockPos m_122022_(long packed) { return of(packed); }

    public static long offset(long packed, int dx, int dy, int dz) {
        return asLong(getX(packed) + dx, getY(packed) + dy, getZ(packed) + dz);
    }

    public static long offset(long packed, Direction dir) {
        return offset(packed, dir.getStepX(), dir.getStepY(), dir.getStepZ());
    }

    public long asLong() {
        return asLong(getX(), getY(), getZ());
    }

    public long m_121878_() { return asLong(); }

    // ---- construction from doubles ----

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos containing(Position pos) {
        return containing(pos.x(), pos.y(), pos.z());
    }

    public static BlockPos m_274561_(double x, double y, double z) { return containing(x, y, z); }
    public static BlockPos m_274446_(Position pos) { return containing(pos); }

    // ---- offsets ----

    @Override
    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? immutable() : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos m_7918_(int dx, int dy, int dz) { return offset(dx, dy, dz); }

    public BlockPos offset(double dx, double dy, double dz) {
        return containing(getX() + dx, getY() + dy, getZ() + dz);
    }

    @Override
    public BlockPos offset(Vec3i v) {
        return offset(v.getX(), v.getY(), v.getZ());
    }

    @Override
    public BlockPos subtract(Vec3i v) {
        return offset(-v.getX(), -v.getY(), -v.getZ());
    }

    @Override
    public BlockPos multiply(int factor) {
        if (factor == 1) return immutable();
        return factor == 0 ? ZERO : new BlockPos(getX() * factor, getY() * factor, getZ() * factor);
    }

    @Override public BlockPos above() { return relative(Direction.UP); }
    @Override public BlockPos above(int n) { return relative(Direction.UP, n); }
    @Override public BlockPos below() { return relative(Direction.DOWN); }
    @Override public BlockPos below(int n) { return relative(Direction.DOWN, n); }
    @Override public BlockPos north() { return relative(Direction.NORTH); }
    @Override public BlockPos north(int n) { return relative(Direction.NORTH, n); }
    @Override public BlockPos south() { return relative(Direction.SOUTH); }
    @Override public BlockPos south(int n) { return relative(Direction.SOUTH, n); }
    @Override public BlockPos west() { return relative(Direction.WEST); }
    @Override public BlockPos west(int n) { return relative(Direction.WEST, n); }
    @Override public BlockPos east() { return relative(Direction.EAST); }
    @Override public BlockPos east(int n) { return relative(Direction.EAST, n); }

    public BlockPos m_7494_() { return above(); }
    public BlockPos m_6630_(int n) { return above(n); }
    public BlockPos m_7495_() { return below(); }

    @Override
    public BlockPos relative(Direction dir) {
        return new BlockPos(getX() + dir.getStepX(), getY() + dir.getStepY(), getZ() + dir.getStepZ());
    }

    @Override
    public BlockPos relative(Direction dir, int n) {
        return n == 0 ? immutable()
                : new BlockPos(getX() + dir.getStepX() * n, getY() + dir.getStepY() * n, getZ() + dir.getStepZ() * n);
    }

    @Override
    public BlockPos relative(Direction.Axis axis, int n) {
        if (n == 0) return immutable();
        int dx = axis == Direction.Axis.X ? n : 0;
        int dy = axis == Direction.Axis.Y ? n : 0;
        int dz = axis == Direction.Axis.Z ? n : 0;
        return new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos m_121945_(Direction dir) { return relative(dir); }
    public BlockPos m_5484_(Direction dir, int n) { return relative(dir, n); }

    @Override
    public BlockPos cross(Vec3i o) {
        return new BlockPos(getY() * o.getZ() - getZ() * o.getY(), getZ() * o.getX() - getX() * o.getZ(), getX() * o.getY() - getY() * o.getX());
    }

    public BlockPos atY(int y) {
        return new BlockPos(getX(), y, getZ());
    }

    public Vec3 getCenter() {
        return Vec3.atCenterOf(this);
    }

    public BlockPos immutable() {
        return this;
    }

    public BlockPos m_7949_() { return immutable(); }

    public BlockPos.MutableBlockPos mutable() {
        return new MutableBlockPos(getX(), getY(), getZ());
    }

    // ---- boxes of positions ----

    /** Every position of the box between the two corners (inclusive), x fastest, then y, then z. */
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        return betweenClosed(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
    }

    public static Iterable<BlockPos> betweenClosed(int x0, int y0, int z0, int x1, int y1, int z1) {
        return () -> new Iterator<>() {
            private final int sx = x1 - x0 + 1;
            private final int sy = y1 - y0 + 1;
            private final int sz = z1 - z0 + 1;
            private final long total = sx <= 0 || sy <= 0 || sz <= 0 ? 0L : (long) sx * sy * sz;
            private long index;

            @Override
            public boolean hasNext() {
                return index < total;
            }

            @Override
            public BlockPos next() {
                if (index >= total) throw new NoSuchElementException();
                long i = index++;
                int dx = (int) (i % sx);
                long rest = i / sx;
                int dy = (int) (rest % sy);
                int dz = (int) (rest / sy);
                return new BlockPos(x0 + dx, y0 + dy, z0 + dz);
            }
        };
    }

    public static Stream<BlockPos> betweenClosedStream(BlockPos a, BlockPos b) {
        return StreamSupport.stream(betweenClosed(a, b).spliterator(), false);
    }

    public static Stream<BlockPos> betweenClosedStream(int x0, int y0, int z0, int x1, int y1, int z1) {
        return StreamSupport.stream(betweenClosed(x0, y0, z0, x1, y1, z1).spliterator(), false);
    }

    /** The block positions touched by the box (as vanilla: floor of min, floor of max). */
    public static Stream<BlockPos> betweenClosedStream(AABB box) {
        return betweenClosedStream((int) Math.floor(box.minX), (int) Math.floor(box.minY), (int) Math.floor(box.minZ),
                (int) Math.floor(box.maxX), (int) Math.floor(box.maxY), (int) Math.floor(box.maxZ));
    }

    public static Stream<BlockPos> m_121990_(BlockPos a, BlockPos b) { return betweenClosedStream(a, b); }
    public static Stream<BlockPos> m_121921_(AABB box) { return betweenClosedStream(box); }

    @Override
    public String toString() {
        return "BlockPos{x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "}";
    }

    /** A BlockPos whose coordinates can be changed in place. */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos(double x, double y, double z) {
            this((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        }

        public MutableBlockPos set(int x, int y, int z) {
            setX(x);
            setY(y);
            setZ(z);
            return this;
        }

        public MutableBlockPos m_122178_(int x, int y, int z) { return set(x, y, z); }

        public MutableBlockPos set(double x, double y, double z) {
            return set((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        }

        public MutableBlockPos set(Vec3i v) {
            return set(v.getX(), v.getY(), v.getZ());
        }

        public MutableBlockPos set(long packed) {
            return set(getX(packed), getY(packed), getZ(packed));
        }

        public MutableBlockPos setWithOffset(Vec3i v, Direction dir) {
            return set(v.getX() + dir.getStepX(), v.getY() + dir.getStepY(), v.getZ() + dir.getStepZ());
        }

        public MutableBlockPos setWithOffset(Vec3i v, int dx, int dy, int dz) {
            return set(v.getX() + dx, v.getY() + dy, v.getZ() + dz);
        }

        public MutableBlockPos move(Direction dir) {
            return move(dir, 1);
        }

        public MutableBlockPos move(Direction dir, int n) {
            return set(getX() + dir.getStepX() * n, getY() + dir.getStepY() * n, getZ() + dir.getStepZ() * n);
        }

        public MutableBlockPos move(int dx, int dy, int dz) {
            return set(getX() + dx, getY() + dy, getZ() + dz);
        }

        public MutableBlockPos move(Vec3i v) {
            return move(v.getX(), v.getY(), v.getZ());
        }

        @Override
        public MutableBlockPos setX(int x) {
            super.setX(x);
            return this;
        }

        @Override
        public MutableBlockPos setY(int y) {
            super.setY(y);
            return this;
        }

        @Override
        public MutableBlockPos setZ(int z) {
            super.setZ(z);
            return this;
        }

        @Override
        public BlockPos immutable() {
            return new BlockPos(this);
        }
    }
}

// Stand-in for the host (Minecraft 1.20.1): Shapes, factories and boolean combinations of VoxelShapes (box lists).
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    public static final double EPSILON = 1.0E-7;
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0.0, 0.0, 0.0, 1.0, 1.0, 1.0)));
    public static final VoxelShape INFINITY = new VoxelShape(List.of(new AABB(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY,
            Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY)));

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    /** A single box; an inverted or flat box is refused as in vanilla. */
    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        if (!(x0 > x1) && !(y0 > y1) && !(z0 > z1)) return create(x0, y0, z0, x1, y1, z1);
        throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
    }

    public static VoxelShape create(double x0, double y0, double z0, double x1, double y1, double z1) {
        if (x1 - x0 < EPSILON || y1 - y0 < EPSILON || z1 - z0 < EPSILON) return empty();
        if (x0 == 0.0 && y0 == 0.0 && z0 == 0.0 && x1 == 1.0 && y1 == 1.0 && z1 == 1.0) return block();
        return new VoxelShape(List.of(new AABB(x0, y0, z0, x1, y1, z1)));
    }

    public static VoxelShape create(AABB box) {
        return create(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ);
    }

    public static VoxelShape m_83064_(AABB box) { return create(box); }

    public static VoxelShape or(VoxelShape a, VoxelShape b) {
        // Joins the two box lists without merging them, so overlapping or repeated boxes stay in
        // the result; the game's or goes through join with OR, which merges them.
        if (a.isEmpty()) return b;
        if (b.isEmpty()) return a;
        List<AABB> out = new ArrayList<>(a.toAabbs());
        out.addAll(b.toAabbs());
        return new VoxelShape(out);
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... rest) {
        VoxelShape r = first;
        for (VoxelShape s : rest) r = or(r, s);
        return r;
    }

    /** Combines two shapes cell by cell over the grid of all their box edges. */
    public static VoxelShape join(VoxelShape a, VoxelShape b, BooleanOp op) {
        if (op.apply(false, false)) throw new IllegalArgumentException("Cannot join with an op that is true for empty space");
        if (op == BooleanOp.OR) return or(a, b);
        Grid g = new Grid(a, b);
        List<AABB> out = new ArrayList<>();
        for (int i = 0; i + 1 < g.xs.length; i++) {
            for (int j = 0; j + 1 < g.ys.length; j++) {
                int runStart = -1;
                for (int k = 0; k + 1 <= g.zs.length; k++) {
                    boolean in = k + 1 < g.zs.length && g.cell(op, i, j, k);
                    if (in && runStart < 0) runStart = k;
                    if (!in && runStart >= 0) {
                        // Each box covers one x cell and one y cell of the grid, and only runs
                        // along z are joined, so the result is split along every x and y edge of
                        // both inputs.
                        out.add(new AABB(g.xs[i], g.ys[j], g.zs[runStart], g.xs[i + 1], g.ys[j + 1], g.zs[k]));
                        runStart = -1;
                    }
                }
            }
        }
        return out.isEmpty() ? empty() : new VoxelShape(out);
    }

    /** Whether combining the two shapes with op leaves anything. */
    public static boolean joinIsNotEmpty(VoxelShape a, VoxelShape b, BooleanOp op) {
        if (op.apply(false, false)) throw new IllegalArgumentException("Cannot join with an op that is true for empty space");
        Grid g = new Grid(a, b);
        for (int i = 0; i + 1 < g.xs.length; i++)
            for (int j = 0; j + 1 < g.ys.length; j++)
                for (int k = 0; k + 1 < g.zs.length; k++)
                    if (g.cell(op, i, j, k)) return true;
        return false;
    }

    public static boolean m_83157_(VoxelShape a, VoxelShape b, BooleanOp op) { return joinIsNotEmpty(a, b, op); }

    /** Receives one box as min and max corners. */
    @FunctionalInterface
    public interface DoubleLineConsumer {
        void consume(double x0, double y0, double z0, double x1, double y1, double z1);
    }

    private static final class Grid {
        final double[] xs;
        final double[] ys;
        final double[] zs;
        final List<AABB> first;
        final List<AABB> second;

        Grid(VoxelShape a, VoxelShape b) {
            first = a.toAabbs();
            second = b.toAabbs();
            TreeSet<Double> x = new TreeSet<>(), y = new TreeSet<>(), z = new TreeSet<>();
            for (List<AABB> list : List.of(first, second)) {
                for (AABB box : list) {
                    x.add(box.minX); x.add(box.maxX);
                    y.add(box.minY); y.add(box.maxY);
                    z.add(box.minZ); z.add(box.maxZ);
                }
            }
            xs = x.stream().mapToDouble(Double::doubleValue).toArray();
            ys = y.stream().mapToDouble(Double::doubleValue).toArray();
            zs = z.stream().mapToDouble(Double::doubleValue).toArray();
        }

        boolean cell(BooleanOp op, int i, int j, int k) {
            double cx = (xs[i] + xs[i + 1]) * 0.5;
            double cy = (ys[j] + ys[j + 1]) * 0.5;
            double cz = (zs[k] + zs[k + 1]) * 0.5;
            return op.apply(inside(first, cx, cy, cz), inside(second, cx, cy, cz));
        }

        private static boolean inside(List<AABB> boxes, double x, double y, double z) {
            for (AABB b : boxes) if (b.contains(x, y, z)) return true;
            return false;
        }
    }
}

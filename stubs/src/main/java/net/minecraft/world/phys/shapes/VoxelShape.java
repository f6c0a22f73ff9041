// Stand-in for the host (Minecraft 1.20.1): VoxelShape, a block shape kept as its list of boxes (no collision is simulated).
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) {
        this.boxes = Collections.unmodifiableList(new ArrayList<>(boxes));
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public boolean m_83281_() { return isEmpty(); }

    public double min(Direction.Axis axis) {
        double m = Double.POSITIVE_INFINITY;
        for (AABB b : boxes) m = Math.min(m, b.min(axis));
        return m;
    }

    public double max(Direction.Axis axis) {
        double m = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) m = Math.max(m, b.max(axis));
        return m;
    }

    /** The box holding every part; throws on an empty shape, as vanilla. */
    public AABB bounds() {
        if (isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB r = boxes.get(0);
        for (AABB b : boxes) r = r.minmax(b);
        return r;
    }

    public VoxelShape move(double dx, double dy, double dz) {
        if (isEmpty()) return this;
        List<AABB> out = new ArrayList<>(boxes.size());
        for (AABB b : boxes) out.add(b.move(dx, dy, dz));
        return new VoxelShape(out);
    }

    public VoxelShape m_83216_(double dx, double dy, double dz) { return move(dx, dy, dz); }

    public List<AABB> toAabbs() {
        // Returns the stored unmodifiable list in the order it was built, so adding to it throws;
        // the game's toAabbs builds a new mutable list on each call.
        return boxes;
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}

// Stand-in for the host (Minecraft 1.20.1): one part of a structure start (its box and rotation).
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Rotation;

public abstract class StructurePiece {
    protected BoundingBox boundingBox;
    protected int genDepth;
    private Direction orientation;
    private Rotation rotation = Rotation.NONE;

    protected StructurePiece(int genDepth, BoundingBox boundingBox) {
        this.genDepth = genDepth;
        this.boundingBox = boundingBox;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public BoundingBox m_73547_() {
        return getBoundingBox();
    }

    /**
     * Always NONE in this stub; in the game setting a piece's orientation changes it.
     */
    public Rotation getRotation() {
        return rotation;
    }

    public Rotation m_6830_() {
        return getRotation();
    }

    public int getGenDepth() {
        return genDepth;
    }

    public void move(int dx, int dy, int dz) {
        boundingBox.move(dx, dy, dz);
    }
}

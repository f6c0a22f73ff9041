// Stand-in for the host (Minecraft 1.20.1): one generated instance of a structure (its pieces).
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.world.level.ChunkPos;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), 0, List.of());

    private final Structure structure;
    private final ChunkPos chunkPos;
    private final List<StructurePiece> pieces;
    private int references;
    private BoundingBox cachedBoundingBox;

    public StructureStart(Structure structure, ChunkPos chunkPos, int references, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.references = references;
        this.pieces = List.copyOf(pieces);
    }

    public Structure getStructure() {
        return structure;
    }

    public ChunkPos getChunkPos() {
        return chunkPos;
    }

    public List<StructurePiece> getPieces() {
        return pieces;
    }

    public List<StructurePiece> m_73602_() {
        return getPieces();
    }

    public boolean isValid() {
        return !pieces.isEmpty();
    }

    public boolean m_73603_() {
        return isValid();
    }

    /** The box around every piece (a box at the chunk corner when there are none). */
    public BoundingBox getBoundingBox() {
        // With no pieces this gives a one-block box at the chunk's corner and never asks the
        // structure to adjust the box, whereas the game throws for a start with no pieces.
        if (cachedBoundingBox == null) {
            if (pieces.isEmpty()) {
                cachedBoundingBox = new BoundingBox(chunkPos.getWorldPosition());
            } else {
                BoundingBox first = pieces.get(0).getBoundingBox();
                BoundingBox box = new BoundingBox(first.minX(), first.minY(), first.minZ(), first.maxX(), first.maxY(), first.maxZ());
                for (StructurePiece piece : pieces) box.encapsulate(piece.getBoundingBox());
                cachedBoundingBox = box;
            }
        }
        return cachedBoundingBox;
    }

    public int getReferences() {
        return references;
    }

}

// Stand-in for the host (Minecraft 1.20.1): the structure starts known to a server level (none unless added).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final List<StructureStart> starts = new ArrayList<>();

    /** Records a start so that position look-ups find it. */
    public void addStart(StructureStart start) {
        starts.add(start);
    }

    public List<StructureStart> startsForStructure(ChunkPos chunkPos, java.util.function.Predicate<Structure> predicate) {
        List<StructureStart> out = new ArrayList<>();
        for (StructureStart start : starts) {
            if (start.getChunkPos().equals(chunkPos) && predicate.test(start.getStructure())) out.add(start);
        }
        return out;
    }

    /** The start of the structure whose box holds the position, or INVALID_START. */
    public StructureStart getStructureAt(BlockPos pos, Structure structure) {
        for (StructureStart start : starts) {
            if (start.getStructure() == structure && start.isValid() && start.getBoundingBox().isInside(pos)) return start;
        }
        return StructureStart.INVALID_START;
    }

    public StructureStart m_220494_(BlockPos pos, Structure structure) {
        return getStructureAt(pos, structure);
    }

    /** The start of the structure with a piece holding the position, or INVALID_START. */
    public StructureStart getStructureWithPieceAt(BlockPos pos, Structure structure) {
        for (StructureStart start : starts) {
            if (start.getStructure() != structure || !start.isValid()) continue;
            for (StructurePiece piece : start.getPieces()) {
                if (piece.getBoundingBox().isInside(pos)) return start;
            }
        }
        return StructureStart.INVALID_START;
    }

    public boolean hasAnyStructureAt(BlockPos pos) {
        for (StructureStart start : starts) if (start.isValid() && start.getBoundingBox().isInside(pos)) return true;
        return false;
    }
}

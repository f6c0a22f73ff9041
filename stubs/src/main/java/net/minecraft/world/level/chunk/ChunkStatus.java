// Stand-in for the host (Minecraft 1.20.1): chunk generation stages (only the names).
package net.minecraft.world.level.chunk;

/**
 * Only four of Minecraft's stages exist here, carrying names only.
 */
public final class ChunkStatus {
    public static final ChunkStatus EMPTY = new ChunkStatus("empty");
    public static final ChunkStatus STRUCTURE_STARTS = new ChunkStatus("structure_starts");
    public static final ChunkStatus FEATURES = new ChunkStatus("features");
    public static final ChunkStatus FULL = new ChunkStatus("full");

    private final String name;

    private ChunkStatus(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}

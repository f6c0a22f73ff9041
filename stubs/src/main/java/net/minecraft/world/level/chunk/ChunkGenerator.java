// Stand-in for the host (Minecraft 1.20.1 / Forge 47): placeholder, members come from the mod's callers.
package net.minecraft.world.level.chunk;

public class ChunkGenerator {
}

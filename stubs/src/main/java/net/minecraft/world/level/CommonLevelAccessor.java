// Stand-in for the host (Minecraft 1.20.1): the read/write level view shared by levels and world generation.
package net.minecraft.world.level;

public interface CommonLevelAccessor extends EntityGetter, LevelReader, LevelWriter {
}

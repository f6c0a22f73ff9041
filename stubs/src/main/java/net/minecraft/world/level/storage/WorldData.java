// Stand-in for the host (Minecraft 1.20.1): the world's saved settings (name, difficulty, generation options).
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;
import net.minecraft.world.level.levelgen.WorldOptions;

public interface WorldData {
    String getLevelName();

    Difficulty getDifficulty();

    void setDifficulty(Difficulty difficulty);

    boolean isHardcore();

    WorldOptions worldGenOptions();

    default WorldOptions m_246337_() {
        return worldGenOptions();
    }
}

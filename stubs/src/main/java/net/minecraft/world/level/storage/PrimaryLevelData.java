// Stand-in for the host (Minecraft 1.20.1): the world settings kept by the server.
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;
import net.minecraft.world.level.levelgen.WorldOptions;

/**
 * Fields beyond the name, options and difficulty are absent, and isHardcore can only give false.
 */
public class PrimaryLevelData implements WorldData {
    private final String levelName;
    private final WorldOptions worldOptions;
    private Difficulty difficulty = Difficulty.NORMAL;
    /**
     * Never set, so isHardcore always gives false; the game's class reads it from the world
     * settings.
     */
    private boolean hardcore;

    public PrimaryLevelData(String levelName, WorldOptions worldOptions) {
        this.levelName = levelName;
        this.worldOptions = worldOptions;
    }

    @Override
    public String getLevelName() {
        return levelName;
    }

    @Override
    public Difficulty getDifficulty() {
        return difficulty;
    }

    @Override
    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    @Override
    public boolean isHardcore() {
        return hardcore;
    }

    @Override
    public WorldOptions worldGenOptions() {
        return worldOptions;
    }
}

// Stand-in for the host (Minecraft 1.20.1): a level as seen by blocks and entities (server, difficulty, sounds).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.player.Player;

/**
 * Defaults give fixed answers here: NORMAL difficulty, a new random source on every call, and
 * sounds, particles, level events and block updates that do nothing.
 */
public interface LevelAccessor extends CommonLevelAccessor, LevelTimeAccess {
    default MinecraftServer getServer() {
        return null;
    }

    default MinecraftServer m_7654_() {
        return getServer();
    }

    default DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Day time, inhabited time and moon brightness are all zero here, unlike the game's level,
        // which fills them from its clock and the chunk.
        return new DifficultyInstance(getDifficulty(), 0L, 0L, 0.0F);
    }

    default DifficultyInstance m_6436_(BlockPos pos) {
        return getCurrentDifficultyAt(pos);
    }

    default Difficulty getDifficulty() {
        return Difficulty.NORMAL;
    }

    default Difficulty m_46791_() {
        return getDifficulty();
    }

    default RandomSource getRandom() {
        return RandomSource.create();
    }

    default RandomSource m_213780_() {
        return getRandom();
    }

    default void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    default void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(player, pos, sound, source, volume, pitch);
    }

    default void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source) {
        playSound(player, pos, sound, source, 1.0F, 1.0F);
    }

    default void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    default void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        addParticle(particle, x, y, z, dx, dy, dz);
    }

    default void levelEvent(Player player, int type, BlockPos pos, int data) {
    }

    default void m_5898_(Player player, int type, BlockPos pos, int data) {
        levelEvent(player, type, pos, data);
    }

    default void levelEvent(int type, BlockPos pos, int data) {
        levelEvent(null, type, pos, data);
    }

    default void m_46796_(int type, BlockPos pos, int data) {
        levelEvent(type, pos, data);
    }

    default void blockUpdated(BlockPos pos, net.minecraft.world.level.block.Block block) {
    }
}

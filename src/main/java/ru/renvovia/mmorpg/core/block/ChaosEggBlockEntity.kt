/*
 * Holds one egg's owner and start tick, saves them to NBT and runs the egg's timed effect. On each
 * tick, tick first removes the block once the configured duration has passed. Otherwise it shows
 * particles and plays a sound, and once every 20 ticks it grants the configured experience to
 * nearby owner or party players. isActive and isEligible apply the timing and ownership rules for
 * callers outside the ticker, such as oreExperienceMultiplier.
 */
package ru.renvovia.mmorpg.core.block

import java.util.UUID

import net.minecraft.core.BlockPos
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.AABB

import ru.renvovia.mmorpg.core.config.MorpgCommonConfig
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.party.MorpgPartyManager
import ru.renvovia.mmorpg.core.registry.ModBlocks

class ChaosEggBlockEntity(pos: BlockPos, state: BlockState) : BlockEntity(ModBlocks.CHAOS_EGG_BE.get(), pos, state) {
    /**
     * Null means no owner, and then every player is eligible.
     */
    var owner: UUID? = null
    /**
     * Zero means the timer has not started; isActive treats that as active.
     */
    var startedAtTick: Long = 0

    override fun m_183515_(tag: CompoundTag) {
        super.m_183515_(tag)
        // Written only when set; on load owner stays null unless m_128403_ finds the key.
        owner?.let { tag.m_128362_("owner", it) }
        tag.m_128356_("startedAtTick", startedAtTick)
    }

    override fun m_142466_(tag: CompoundTag) {
        super.m_142466_(tag)
        if (tag.m_128403_("owner")) owner = tag.m_128342_("owner")
        startedAtTick = tag.m_128454_("startedAtTick")
    }

    fun isActive(level: Level): Boolean {
        if (startedAtTick <= 0) return true // fallback
        // Seconds become ticks at 20 per second: a 300-second setting gives 6000, so the egg is
        // active while fewer than 6000 ticks have passed since the start.
        val duration = MorpgCommonConfig.CHAOS_EGG_DURATION_SECONDS.get().toLong() * 20L
        return level.m_46467_() - startedAtTick < duration
    }

    fun isEligible(player: Player): Boolean {
        val owner = this.owner ?: return true
        if (player.m_20148_() == owner) return true
        // If the owner cannot be found in this player's level, only the owner qualifies.
        val ownerPlayer = player.m_9236_().m_46003_(owner) ?: return false
        return MorpgPartyManager.sameParty(ownerPlayer, player)
    }

    companion object {
        fun tick(level: Level, pos: BlockPos, state: BlockState, be: ChaosEggBlockEntity) {
            // Runs only on a ServerLevel, through which the particles are sent.
            val server = level as? ServerLevel ?: return
            val duration = MorpgCommonConfig.CHAOS_EGG_DURATION_SECONDS.get().toLong() * 20L
            // Starts the timer on the first tick for eggs that never got a start tick.
            if (be.startedAtTick <= 0L) be.startedAtTick = level.m_46467_()
            val elapsed = level.m_46467_() - be.startedAtTick
            if (elapsed >= duration) {
                // Removing the block ends ticking, and the return skips effects for that position.
                level.m_7471_(pos, false)
                return
            }
            // Every second tick, four particles spread around a point 0.8 above the block's base.
            if (level.m_46467_() % 2L == 0L) {
                server.m_8767_(
                    ParticleTypes.f_123760_,
                    pos.m_123341_() + 0.5,
                    pos.m_123342_() + 0.8,
                    pos.m_123343_() + 0.5,
                    4,
                    0.25,
                    0.35,
                    0.25,
                    0.02
                )
            }
            if (level.m_46467_() % 40L == 0L) {
                level.m_5594_(null, pos, SoundEvents.f_11737_, SoundSource.BLOCKS, 0.4f, 1.2f)
            }
            // The rest runs once per 20 ticks, so the per-second experience value is granted as
            // is.
            if (level.m_46467_() % 20L != 0L) return
            val xp = MorpgCommonConfig.CHAOS_EGG_EXPERIENCE_PER_SECOND.get().toLong()
            if (xp <= 0L ) return
            // The block's box grown by 5 on every side, 11 blocks wide.
            val range = AABB(pos).m_82400_(5.0)
            val ownerPlayer = be.owner?.let { level.m_46003_(it) }
            for (nearby in level.m_45976_(Player::class.java, range)) {
                // An egg with no owner lets every nearby player gain; if the owner was not found,
                // no one gains.
                if ((be.owner == null || (ownerPlayer != null && (nearby === ownerPlayer || MorpgPartyManager.sameParty(ownerPlayer, nearby))))) {
                    MorpgCapabilities.get(nearby)?.addExp(xp)
                }
            }
        }

        /**
         * Checks 11 * 7 * 11 = 847 positions with one reused mutable pos and returns 1.8 at the
         * first active egg this player is eligible for, or 1 if none is found.
         */
        fun oreExperienceMultiplier(player: Player, origin: BlockPos): Float {
            val mutable = BlockPos.MutableBlockPos()
            for (x in -5..5) for (y in -3..3) for (z in -5..5) {
                mutable.m_122178_(origin.m_123341_() + x, origin.m_123342_() + y, origin.m_123343_() + z)
                val be = player.m_9236_().m_7702_(mutable) as? ChaosEggBlockEntity ?: continue
                if (be.isActive(player.m_9236_()) && be.isEligible(player)) return 1.8f
            }
            return 1f
        }
    }
}

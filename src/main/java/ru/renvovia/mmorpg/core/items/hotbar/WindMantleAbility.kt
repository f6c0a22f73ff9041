/*
 * Performs an instant forward move of DASH_DISTANCE on activation. windDashTarget picks the
 * destination and a sound plays at the start position. Unless the target is essentially the
 * current position, the player is then moved, particles spawn at the arrival point and f_19789_ is
 * set to zero.
 */
package ru.renvovia.mmorpg.core.items.hotbar

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

/**
 * Wind Mantle. Active ability: a short instant forward dash. The player is
 * moved to the destination computed by `windDashTarget`, with a sound and
 * particles, and fall distance is reset.
 */
class WindMantleAbility : IHotbarArtifactAbility {
    override fun getType() = HotbarArtifactType.WIND_MANTLE

    override fun activate(
        player: Player,
        stack: ItemStack,
        data: MorpgPlayerData,
        now: Long,
    ) {
        // Compute the dash destination.
        val target = windDashTarget(player, DASH_DISTANCE)

        // The sound plays before the no-motion check, so it is heard even when the dash goes
        // nowhere.
        player.m_9236_().m_6263_(
            null,
            player.m_20185_(),
            player.m_20186_(),
            player.m_20189_(),
            SoundEvents.f_12275_,
            SoundSource.PLAYERS,
            0.4f,
            1.4f,
        )

        // An m_82557_ result below 1.0e-4 between the target and the current position counts as no
        // motion. Returning here skips the move, the particles and the f_19789_ reset.
        if (target.m_82557_(player.m_20182_()) < 1.0e-4) {
            // destination is the current position — no forward motion
            return
        }

        // A server player is moved through its f_8906_ and keeps its current rotation. Other
        // players are set in place with m_7678_.
        if (player is ServerPlayer) {
            // Teleport through the connection so the client is synced.
            player.f_8906_.m_9774_(
                target.f_82479_,
                target.f_82480_,
                target.f_82481_,
                player.m_146908_(),
                player.m_146909_(),
            )
        } else {
            player.m_7678_(target.f_82479_, target.f_82480_, target.f_82481_, player.m_146908_(), player.m_146909_())
        }

        // air-dash whoosh particles at the player's new position
        val level = player.m_9236_()
        // Particles spawn only on a server level. The position is read after the move, so they
        // appear at the destination.
        if (level is ServerLevel) {
            level.m_8767_(
                ParticleTypes.f_123796_,
                player.m_20185_(),
                player.m_20186_() + 0.2,
                player.m_20189_(),
                12,
                0.25,
                0.15,
                0.25,
                0.02,
            )
        }
        // This line is reached only when the player actually moved.
        player.f_19789_ = 0f
    }

    companion object {
        /** Dash distance passed to `windDashTarget`. */
        private const val DASH_DISTANCE = 3.0
    }

    /**
     * No per-tick work; the whole dash happens in activate.
     */
    override fun tickActive(
        player: Player,
        stack: ItemStack,
        data: MorpgPlayerData,
        endMs: Long,
        now: Long,
    ) {}
}

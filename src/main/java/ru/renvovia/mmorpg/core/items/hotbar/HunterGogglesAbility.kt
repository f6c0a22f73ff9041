/*
 * On activation, queries server players in a box around the user, filters them through isTarget,
 * spends one durability, then either shows a grey translated message with a low sound when nobody
 * qualifies or sends the owner a HunterMarkPayload with the targets' ids plus a sound and
 * particles. Only a server level does anything: anywhere else the call returns before durability
 * is touched.
 */
package ru.renvovia.mmorpg.core.items.hotbar

import net.minecraft.ChatFormatting
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.network.HunterMarkPayload
import ru.renvovia.mmorpg.core.network.MorpgNetworking
import ru.renvovia.mmorpg.core.party.MorpgPartyManager

/**
 * Очки охотника:
 *  - по активации выбираем живых игроков не из своей пати в [RADIUS] (без креатива и наблюдателей);
 *  - владельцу шлём [HunterMarkPayload] с их id на [MARK_TICKS] тиков.
 * Прочность тратится при каждой активации, даже если целей нет.
 */
class HunterGogglesAbility : IHotbarArtifactAbility {

    private val type = HotbarArtifactType.HUNTER_GOGGLES

    override fun getType() = type

    override fun activate(player: Player, stack: ItemStack, data: MorpgPlayerData, now: Long) {
        val server = player.m_9236_() as? ServerLevel ?: return
        // The box grows by RADIUS on every side, so its corners reach beyond RADIUS; isTarget
        // trims the result to a sphere.
        val targets = server.m_6443_(
            ServerPlayer::class.java,
            player.m_20191_().m_82400_(RADIUS)
        ) { isTarget(player, it) }
        stack.m_41622_(1, player, {})
        if (targets.isEmpty()) {
            player.m_5661_(
                Component.m_237115_("item.dispersion.hunter_goggles.no_targets")
                    .m_130940_(ChatFormatting.GRAY),
                true
            )
            // Both branches play their sound at the player's position with a null player argument;
            // this empty case uses volume 0.6 and pitch 0.7, the success case 0.9 and 1.25.
            server.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_144232_,
                SoundSource.PLAYERS,
                0.6f,
                0.7f
            )
            return
        }
        val owner = player as? ServerPlayer ?: return
        val ids = targets.map { it.m_19879_() }
        // MARK_TICKS is 40, which is two seconds at 20 ticks per second.
        MorpgNetworking.toPlayer(owner, HunterMarkPayload(ids, MARK_TICKS))
        server.m_5594_(
            null,
            player.m_20183_(),
            SoundEvents.f_144231_,
            SoundSource.PLAYERS,
            0.9f,
            1.25f
        )
        server.m_8767_(
            ParticleTypes.f_123810_,
            owner.m_20185_(),
            owner.m_20188_() + 0.2,
            owner.m_20189_(),
            14,
            0.35,
            0.15,
            0.35,
            0.02
        )
    }

    private fun isTarget(player: Player, target: ServerPlayer): Boolean {
        if (target === player || !target.m_6084_() || target.m_5833_() || target.m_7500_()) return false
        // Compares squared distances: RADIUS * RADIUS is 625, so a target 24 blocks away (576)
        // passes and one 26 blocks away (676) is dropped.
        if (target.m_20280_(player) > RADIUS * RADIUS) return false
        // The party check runs last, after the cheaper self, state and distance tests.
        return !MorpgPartyManager.sameParty(player, target)
    }

    companion object {
        const val RADIUS = 25.0
        const val MARK_TICKS = 40
        const val DURABILITY = 80
    }
}

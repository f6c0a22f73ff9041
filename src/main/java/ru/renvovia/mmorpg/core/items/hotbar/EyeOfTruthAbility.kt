/*
 * Ability for HotbarArtifactType.EYE_OF_TRUTH. Activation plays a sound at the player's position
 * with volume 0.5 and pitch 1.8, and the active tick does nothing. tryCombatProc answers
 * CombatProc.NONE for any attacker and target, so this artifact never yields a combat proc through
 * that hook.
 */
package ru.renvovia.mmorpg.core.items.hotbar

import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

/** Глаз истины: при активации проигрывает звук; боевых срабатываний не даёт. */
class EyeOfTruthAbility : IHotbarArtifactAbility {
    override fun getType() = HotbarArtifactType.EYE_OF_TRUTH

    override fun activate(player: Player, stack: ItemStack, data: MorpgPlayerData, now: Long) {
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11897_, SoundSource.PLAYERS, 0.5f, 1.8f)
    }

    override fun tickActive(player: Player, stack: ItemStack, data: MorpgPlayerData, endMs: Long, now: Long) {}

    override fun tryCombatProc(attacker: Player, target: LivingEntity): HotbarArtifactType.CombatProc =
        HotbarArtifactType.CombatProc.NONE
}

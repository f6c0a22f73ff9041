/*
 * Ability for HotbarArtifactType.ETHEREAL_VISAGE. Activation only plays a sound at the player,
 * with volume 0.6 and pitch 1.4. The real effect is in the two damage hooks, which check
 * HotbarAbilities.isActive for this type. While the ability is active, physical damage drops to
 * zero and magic damage rises by 40%. Otherwise both pass through unchanged.
 */
package ru.renvovia.mmorpg.core.items.hotbar

import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

/** Призрачный образ: пока активен — входящий физический урон отменяется, магический берётся ×1.4. */
class EtherealVisageAbility : IHotbarArtifactAbility {
    override fun getType() = HotbarArtifactType.ETHEREAL_VISAGE

    override fun activate(player: Player, stack: ItemStack, data: MorpgPlayerData, now: Long) {
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.6f, 1.4f)
    }

    override fun tickActive(player: Player, stack: ItemStack, data: MorpgPlayerData, endMs: Long, now: Long) {}

    /**
     * Example: 12.0 physical damage returns 0.0 while the ability is active and 12.0 otherwise.
     */
    override fun modifyIncomingPhysicalDamage(player: Player, amount: Double): Double =
        if (HotbarAbilities.isActive(player, type)) 0.0 else amount

    /**
     * Example: 10.0 magic damage returns 14.0 while the ability is active.
     */
    override fun modifyIncomingMagicDamage(player: Player, amount: Double): Double =
        if (HotbarAbilities.isActive(player, type)) amount * 1.4 else amount
}

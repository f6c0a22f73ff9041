/*
 * Arms the item on activation and spends one of its charges the next time it is applied to a
 * player victim. Charges and the armed flag are kept in the stack's tag through the companion
 * helpers. activate arms the item, tryApply disarms it and takes a charge, and the tooltip reads
 * the same tag.
 */
package ru.renvovia.mmorpg.core.items.hotbar

import net.minecraft.ChatFormatting
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.effect.ModEffects

class RotSigilAbility : IHotbarArtifactAbility {
    override fun getType() = HotbarArtifactType.ROT_SIGIL

    override fun activate(player: Player, stack: ItemStack, data: MorpgPlayerData, now: Long) {
        // Nothing happens when no charges remain or the item is already armed, so arming cannot
        // stack.
        if (charges(stack) <= 0 || isArmed(stack)) return
        // The flag is written before the server-level check, so it is set on any side. The sound,
        // particles and message follow only on a server level.
        setArmed(stack, true)
        val level = player.m_9236_() as? ServerLevel ?: return
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12404_, SoundSource.PLAYERS, 0.8f, 0.7f)
        level.m_8767_(ParticleTypes.f_123746_, player.m_20185_(), player.m_20186_() + 0.9, player.m_20189_(), 12, 0.3, 0.35, 0.3, 0.02)
        player.m_5661_(Component.m_237115_("item.dispersion.rot_sigil.armed").m_130940_(ChatFormatting.GREEN), true)
    }

    /**
     * Shows the charges out of CHARGES, for example 7 / 10, in green while the item is armed.
     */
    override fun tooltipExtra(player: Player?, stack: ItemStack, tooltip: MutableList<Component>) {
        tooltip.add(
            Component.m_237110_("item.dispersion.rot_sigil.charges", charges(stack), CHARGES)
                .m_130940_(if (isArmed(stack)) ChatFormatting.GREEN else ChatFormatting.DARK_GRAY)
        )
    }

    companion object {
        const val CHARGES: Int = 10
        const val ROT_TICKS: Int = 200

        private const val TAG_CHARGES = "Charges"
        private const val TAG_ARMED = "Armed"

        fun charges(stack: ItemStack): Int {
            // A stack with no tag, or a tag without the key, reads as CHARGES, so a fresh stack
            // starts at 10.
            val tag = stack.m_41783_() ?: return CHARGES
            return if (tag.m_128441_(TAG_CHARGES)) tag.m_128451_(TAG_CHARGES) else CHARGES
        }

        fun isArmed(stack: ItemStack): Boolean = stack.m_41783_()?.m_128471_(TAG_ARMED) == true

        fun setArmed(stack: ItemStack, value: Boolean) {
            stack.m_41784_().m_128379_(TAG_ARMED, value)
        }

        /** Attach Rot to the victim. Consumes a charge; breaks + deletes at 0. Returns true on success. */
        fun tryApply(attacker: Player, stack: ItemStack, victim: ServerPlayer): Boolean {
            if (!isArmed(stack)) return false
            // A stack that reads 10 leaves 9. A stored 0 gives -1 and is rejected before any
            // effect is applied.
            val left = charges(stack) - 1
            if (left < 0) return false
            val level = attacker.m_9236_() as? ServerLevel ?: return false

            victim.m_7292_(MobEffectInstance(ModEffects.ROT.get(), ROT_TICKS, 0, false, true, true))
            level.m_5594_(null, victim.m_20183_(), SoundEvents.f_12609_, SoundSource.PLAYERS, 0.9f, 0.65f)
            level.m_8767_(ParticleTypes.f_123753_, victim.m_20185_(), victim.m_20186_() + 1.0, victim.m_20189_(), 14, 0.35, 0.5, 0.35, 0.02)

            // The item is disarmed on every successful use, so each arming spends exactly one
            // charge.
            setArmed(stack, false)
            // At the last charge (reading 1, left 0) the charge count is not written. After the
            // spent message, the stack's count is reduced by one instead.
            if (left <= 0) {
                attacker.m_5661_(Component.m_237115_("item.dispersion.rot_sigil.spent").m_130940_(ChatFormatting.GRAY), true)
                stack.m_41774_(1)
            } else {
                stack.m_41784_().m_128405_(TAG_CHARGES, left)
            }
            return true
        }
    }
}

/*
 * Blocks a stunned local player's actions, where stunned means the effect named weakness has
 * amplifier 8 or higher. Interaction key presses are cancelled without a hand swing, movement
 * input is blanked on every update, and the view angles are pinned. The tick handler takes yaw and
 * pitch at the start of the first stunned tick and writes them back at the end of each stunned
 * tick, so turning during a tick is undone.
 */
package ru.renvovia.mmorpg.client.input

import net.minecraft.client.Minecraft
import net.minecraft.world.effect.MobEffects
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.client.event.InputEvent
import net.minecraftforge.client.event.MovementInputUpdateEvent
import net.minecraftforge.event.TickEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

@Mod.EventBusSubscriber(value = [Dist.CLIENT], modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object ClientStunHandler {
    // A weakness amplifier of 8 or more marks a stun.
    private fun stunned(): Boolean {
        val player = Minecraft.m_91087_().f_91074_ ?: return false
        val weakness = player.m_21124_(MobEffects.f_19613_) ?: return false
        return weakness.m_19564_() >= 8
    }

    @SubscribeEvent
    @JvmStatic
    fun onClick(event: InputEvent.InteractionKeyMappingTriggered) {
        if (!stunned()) return
        event.isCanceled = true
        // Turning the swing off stops the cancelled click from still playing a hand swing.
        event.setSwingHand(false)
    }

    @SubscribeEvent
    @JvmStatic
    fun onInput(event: MovementInputUpdateEvent) {
        if (!stunned()) return
        val input = event.input
        // Both float fields and all five boolean fields of the input are reset, so the player gets
        // no movement from this update.
        input.f_108567_ = 0f
        input.f_108566_ = 0f
        input.f_108568_ = false
        input.f_108569_ = false
        input.f_108570_ = false
        input.f_108571_ = false
        input.f_108572_ = false
    }

    private var lockYaw = 0f
    private var lockPitch = 0f
    private var locking = false

    @SubscribeEvent
    @JvmStatic
    fun onClientTick(event: TickEvent.ClientTickEvent) {
        val player = Minecraft.m_91087_().f_91074_ ?: return
        if (event.phase == TickEvent.Phase.START) {
            if (stunned()) {
                // Angles are captured only when the stun begins, so they stay fixed for the whole
                // stun.
                if (!locking) {
                    lockYaw = player.m_146908_()
                    lockPitch = player.m_146909_()
                    locking = true
                }
            } else {
                // Leaving the stun releases the lock, and the next stun captures fresh angles.
                locking = false
            }
            return
        }

        if (event.phase == TickEvent.Phase.END && locking && stunned()) {
            player.m_146922_(lockYaw)
            player.m_146926_(lockPitch)
            player.f_20885_ = lockYaw
            player.f_20883_ = lockYaw
        }
    }
}

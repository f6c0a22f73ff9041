/*
 * Applies its own stun lock at the start of each client tick, using the same amplifier-8 test as
 * ClientStunHandler but separate state. On the first stunned tick it captures yaw and pitch. Then
 * on every stunned tick it zeroes two player fields, writes the captured angles back and calls
 * m_6862_ with false.
 */
package ru.renvovia.mmorpg.client.input

import net.minecraft.client.Minecraft
import net.minecraft.world.effect.MobEffects
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.event.TickEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

@Mod.EventBusSubscriber(value = [Dist.CLIENT], modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object ClientStunLock {
    private var lockYaw = 0f
    private var lockPitch = 0f
    private var locked = false

    private fun stunned(): Boolean {
        val player = Minecraft.m_91087_().f_91074_ ?: return false
        val weakness = player.m_21124_(MobEffects.f_19613_) ?: return false
        return weakness.m_19564_() >= 8
    }

    @SubscribeEvent
    @JvmStatic
    fun onClientTick(event: TickEvent.ClientTickEvent) {
        if (event.phase != TickEvent.Phase.START) return
        val player = Minecraft.m_91087_().f_91074_ ?: return
        if (stunned()) {
            // Capturing only when the stun begins keeps the angles fixed, and clearing locked
            // afterwards lets the next stun capture again.
            if (!locked) {
                lockYaw = player.m_146908_()
                lockPitch = player.m_146909_()
                locked = true
            }
            player.f_20900_ = 0f
            player.f_20902_ = 0f
            player.m_146922_(lockYaw)
            player.f_20885_ = lockYaw
            player.m_146926_(lockPitch)
            player.m_6862_(false)
        } else {
            locked = false
        }
    }
}

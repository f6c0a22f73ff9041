/*
 * Each client tick, in its end phase, lifts the local player up a wall while the spider-legs
 * hotbar ability is active. The guards exit early in order, and vertical speed and fall distance
 * are overwritten only when every guard passes.
 */
package ru.renvovia.mmorpg.client

import kotlin.jvm.JvmStatic

import net.minecraft.client.Minecraft
import net.minecraft.world.entity.player.Player
import net.minecraft.world.phys.Vec3
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.event.TickEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

import ru.renvovia.mmorpg.core.items.hotbar.HotbarAbilities
import ru.renvovia.mmorpg.core.items.hotbar.HotbarArtifactType

@Mod.EventBusSubscriber(value = [Dist.CLIENT], modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object ClientSpiderClimb {
    private const val CLIMB_SPEED = 0.2

    @SubscribeEvent
    @JvmStatic
    fun onClientTick(event: TickEvent.ClientTickEvent) {
        if (event.phase != TickEvent.Phase.END) return
        val player = Minecraft.getInstance().player ?: return
        if (player.isSpectator || player.isPassenger) return
        if (!HotbarAbilities.isActive(player as Player, HotbarArtifactType.SPIDER_LEGS)) return
        // zza is the forward input, so only pressing forward against a solid side climbs; backing
        // or strafing into a wall does not.
        if (!player.horizontalCollision || player.zza <= 0f) return

        // Walking forward into a wall lifts the player and cancels fall damage.
        val velocity = player.deltaMovement
        player.setDeltaMovement(Vec3(velocity.x, CLIMB_SPEED, velocity.z))
        player.fallDistance = 0f
    }
}

/*
 * Defines an item that, on the server, sends a burst of purple dust above the user's head when use
 * starts and two more bursts 10 and 20 ticks later. Each use, released or held to the end, costs
 * one point of durability, and a worn-out stack becomes a plain spyglass. The delayed bursts go
 * into a companion queue shared by all instances. Each entry holds a server and a target tick, and
 * only tickWaves runs them, so it must be called regularly for the later bursts to appear.
 */
package ru.renvovia.mmorpg.core.items.misc

import net.minecraft.ChatFormatting
import net.minecraft.core.particles.DustParticleOptions
import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResultHolder
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.TooltipFlag
import net.minecraft.world.item.UseAnim
import net.minecraft.world.level.Level
import org.joml.Vector3f

class SuspiciousSpyglassItem(properties: Item.Properties) : Item(properties) {

    override fun use(level: Level, player: Player, usedHand: InteractionHand): InteractionResultHolder<ItemStack> {
        val stack = player.getItemInHand(usedHand)
        // Starting use plays the spyglass animation. Particles are sent only from the server-side
        // level, because sendParticles exists only on ServerLevel.
        player.startUsingItem(usedHand)
        if (level is ServerLevel) {
            spawnBruiseWaves(level, player)
        }
        return InteractionResultHolder.consume(stack)
    }

    override fun getUseAnimation(stack: ItemStack) = UseAnim.SPYGLASS

    override fun getUseDuration(stack: ItemStack) = 20

    override fun finishUsingItem(stack: ItemStack, level: Level, livingEntity: LivingEntity): ItemStack {
        releaseUsing(stack, level, livingEntity, 0)
        return livingEntity.getItemInHand(livingEntity.usedItemHand)
    }

    override fun releaseUsing(stack: ItemStack, level: Level, entityLiving: LivingEntity, timeLeft: Int) {
        if (!level.isClientSide && entityLiving is Player) {
            // Each release costs one durability point, and the empty break callback adds no extra
            // effect.
            stack.hurtAndBreak(1, entityLiving) {}
            // Either check catches a worn-out stack, and the held slot is then refilled with a
            // fresh vanilla spyglass.
            if (stack.isEmpty || stack.damageValue >= stack.maxDamage) {
                entityLiving.setItemInHand(entityLiving.usedItemHand, ItemStack(Items.SPYGLASS))
            }
        }
    }

    override fun appendHoverText(stack: ItemStack, level: Level?, tooltip: MutableList<Component>, flag: TooltipFlag) {
        tooltip.add(
            Component.translatable("item.dispersion.suspicious_spyglass.tooltip")
                .withStyle(ChatFormatting.GRAY)
        )
    }

    private fun spawnBruiseWaves(level: ServerLevel, player: Player) {
        spawnWave(level, player)
        // The delayed waves read the player's position when they run, so they follow the player.
        // They are skipped if the player has been removed in the meantime.
        scheduleTicks(level.server, 10) { if (!player.isRemoved) spawnWave(level, player) }
        scheduleTicks(level.server, 20) { if (!player.isRemoved) spawnWave(level, player) }
    }

    private fun spawnWave(level: ServerLevel, player: Player) {
        level.sendParticles(
            DUST_PURPLE, player.x, player.eyeY + 0.35, player.z,
            PARTICLES_PER_WAVE, 0.45, 0.3, 0.45, 0.015,
        )
    }

    private fun scheduleTicks(server: MinecraftServer, delay: Int, task: Runnable) {
        // Stores an absolute tick rather than the delay: tickCount 1000 plus delay 10 fires at the
        // first tickWaves call that sees a tickCount of at least 1010.
        waves.add(Wave(server, server.tickCount + delay, task))
    }

    companion object {
        const val USE_DURATION_TICKS = 20
        private const val PARTICLES_PER_WAVE = 15
        private val DUST_PURPLE = DustParticleOptions(Vector3f(0.5f, 0.0f, 0.8f), 1f)

        private class Wave(val server: MinecraftServer, val at: Int, val task: Runnable)

        /**
         * Shared by every instance of the item and every server, and entries leave it only through
         * tickWaves.
         */
        private val waves = ArrayDeque<Wave>()

        fun tickWaves(server: MinecraftServer) {
            if (waves.isEmpty()) return
            val now = server.tickCount
            val remaining = ArrayDeque<Wave>()
            for (wave in waves) {
                // Entries queued by a different server object are kept untouched, so each server
                // runs only its own waves.
                if (wave.server !== server) remaining.add(wave)
                else if (now >= wave.at) wave.task.run()
                else remaining.add(wave)
            }
            // The queue is rebuilt after the loop instead of being removed from while it is
            // iterated.
            waves.clear()
            waves.addAll(remaining)
        }
    }
}

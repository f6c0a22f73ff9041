/*
 * Defines a block that creates a ChaosEggBlockEntity and sets up that entity when the block is
 * placed. It then hands every tick to ChaosEggBlockEntity.tick, which runs the egg's timed effect
 * and removes the block when time runs out. On placement, a Player placer becomes the owner, any
 * placer sets the start tick from level.m_46467_(), and a Player also gets a cooldown timestamp
 * and a chat message. When level.f_46443_ is set, or there is no placer, placement records nothing
 * and no ticker is attached.
 */
package ru.renvovia.mmorpg.core.block

import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.BlockGetter
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.EntityBlock
import net.minecraft.world.level.block.SoundType
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.entity.BlockEntityTicker
import net.minecraft.world.level.block.entity.BlockEntityType
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.material.MapColor
import net.minecraft.world.phys.shapes.CollisionContext
import net.minecraft.world.phys.shapes.VoxelShape

import ru.renvovia.mmorpg.core.data.MorpgCapabilities

class ChaosEggBlock : Block(
    BlockBehaviour.Properties.m_284310_()
        .m_284180_(MapColor.f_283889_)
        .m_60913_(-1f, 3_600_000f)
        .m_60918_(SoundType.f_56744_)
        .m_60955_()
        .m_60953_ { 7 }
), EntityBlock {
    // Each egg gets its own entity, which holds the owner and start tick that tick and
    // oreExperienceMultiplier read.
    override fun m_142194_(pos: BlockPos, state: BlockState): BlockEntity =
        ChaosEggBlockEntity(pos, state)

    // Every state and context returns the same SHAPE.
    override fun m_5940_(state: BlockState, level: BlockGetter, pos: BlockPos, ctx: CollisionContext): VoxelShape = SHAPE

    // Returning false refuses destruction by any entity, whatever its type.
    override fun canEntityDestroy(state: BlockState, level: BlockGetter, pos: BlockPos, entity: Entity): Boolean = false

    override fun m_6402_(level: Level, pos: BlockPos, state: BlockState, placer: LivingEntity?, stack: ItemStack) {
        super.m_6402_(level, pos, state, placer, stack)
        // With no placer the entity keeps startedAtTick 0, and tick later replaces that with the
        // current tick.
        if (level.f_46443_ || placer == null) return
        // Stops if the entity at pos is missing or of another type.
        val be = level.m_7702_(pos) as? ChaosEggBlockEntity ?: return
        if (placer is Player) {
            be.owner = placer.m_20148_()
        }
        // A placer that is not a Player still starts the timer but leaves owner null, so every
        // nearby player gains from the egg.
        be.startedAtTick = level.m_46467_()
        (placer as? Player)?.let {
            // Wall-clock milliseconds: 10 * 60 * 1000 = 600000, ten minutes after placement;
            // skipped if the player has no capability.
            MorpgCapabilities.get(it)?.chaosEggCooldownEnd = System.currentTimeMillis() + 10 * 60 * 1000L
            it.m_5661_(Component.m_237115_("message.dispersion.chaos_egg_placed"), false)
        }
    }

    override fun <T : BlockEntity> m_142354_(
        level: Level,
        state: BlockState,
        type: BlockEntityType<T>
    ): BlockEntityTicker<T>? {
        // The lambda checks the entity's type before forwarding, since the generic T is not known
        // to be ChaosEggBlockEntity.
        return if (level.f_46443_) null else BlockEntityTicker<T> { lvl, pos, st, be ->
            if (be is ChaosEggBlockEntity) ChaosEggBlockEntity.tick(lvl, pos, st, be)
        }
    }

    companion object {
        private val SHAPE: VoxelShape = m_49796_(1.0, 0.0, 1.0, 15.0, 16.0, 15.0)
    }
}

/*
 * Declares the mod's blocks and the chaos egg's block entity type as deferred entries in the
 * shared registers held by ModRegistries. Each field is a RegistryObject handle whose supplier
 * runs later, when its register fires, so calling get() on one before then is not valid. All
 * entries are registered in declaration order as soon as the object is first initialized, which
 * touch() triggers.
 */
package ru.renvovia.mmorpg.core.registry

import net.minecraft.world.level.block.entity.BlockEntityType
import net.minecraftforge.registries.RegistryObject
import ru.renvovia.mmorpg.core.block.ArteriumOreBlock
import ru.renvovia.mmorpg.core.block.ChaosEggBlock
import ru.renvovia.mmorpg.core.block.ChaosEggBlockEntity
import ru.renvovia.mmorpg.core.block.DarkwoodLeavesBlock
import ru.renvovia.mmorpg.core.block.DarkwoodLogBlock
import ru.renvovia.mmorpg.core.block.DarkwoodPlanksBlock
import ru.renvovia.mmorpg.core.block.DarkwoodSaplingBlock
import ru.renvovia.mmorpg.core.block.FertilizerBlock
import ru.renvovia.mmorpg.core.block.FertilizerPlotBlock
import ru.renvovia.mmorpg.core.block.ImprovedFertilizerBlock

object ModBlocks {
    val CHAOS_EGG: RegistryObject<ChaosEggBlock> =
        ModRegistries.BLOCKS.register("chaos_egg") {
            ChaosEggBlock()
        }

    /**
     * Shares the id chaos_egg with the block, which works because it goes into a different
     * register. The supplier calls CHAOS_EGG.get(), so it relies on blocks being registered before
     * block entity types. It hands the ChaosEggBlockEntity constructor and the egg block to the
     * builder.
     */
    val CHAOS_EGG_BE: RegistryObject<BlockEntityType<ChaosEggBlockEntity>> =
        ModRegistries.BLOCK_ENTITY_TYPES.register("chaos_egg") {
            BlockEntityType.Builder.m_155273_(::ChaosEggBlockEntity, CHAOS_EGG.get()).m_58966_(null)
        }

    val DARKWOOD_LOG: RegistryObject<DarkwoodLogBlock> =
        ModRegistries.BLOCKS.register("darkwood_log") { DarkwoodLogBlock() }

    val DARKWOOD_PLANKS: RegistryObject<DarkwoodPlanksBlock> =
        ModRegistries.BLOCKS.register("darkwood_planks") { DarkwoodPlanksBlock() }

    val DARKWOOD_LEAVES: RegistryObject<DarkwoodLeavesBlock> =
        ModRegistries.BLOCKS.register("darkwood_leaves") { DarkwoodLeavesBlock() }

    val DARKWOOD_SAPLING: RegistryObject<DarkwoodSaplingBlock> =
        ModRegistries.BLOCKS.register("darkwood_sapling") { DarkwoodSaplingBlock() }

    /**
     * The three Arterium ores reuse one block class, but each supplier builds its own instance, so
     * every id gets a distinct block object.
     */
    val ARTERIUM_ORE: RegistryObject<ArteriumOreBlock> =
        ModRegistries.BLOCKS.register("arterium_ore") { ArteriumOreBlock() }

    val ARTERIUM_DEEPSLATE_ORE: RegistryObject<ArteriumOreBlock> =
        ModRegistries.BLOCKS.register("arterium_deepslate_ore") { ArteriumOreBlock() }

    val ARTERIUM_END_ORE: RegistryObject<ArteriumOreBlock> =
        ModRegistries.BLOCKS.register("arterium_end_ore") { ArteriumOreBlock() }

    val FERTILIZER_BLOCK: RegistryObject<FertilizerBlock> =
        ModRegistries.BLOCKS.register("fertilizer_block") { FertilizerBlock() }

    val IMPROVED_FERTILIZER_BLOCK: RegistryObject<ImprovedFertilizerBlock> =
        ModRegistries.BLOCKS.register("improved_fertilizer_block") { ImprovedFertilizerBlock() }

    val FERTILIZER_PLOT: RegistryObject<FertilizerPlotBlock> =
        ModRegistries.BLOCKS.register("fertilizer_plot") { FertilizerPlotBlock() }

    // Referencing the fields forces class initialization so the entries get registered.
    @Suppress("unused")
    fun touch() {
        // Each bare reference is evaluated only to load the object, and the values are discarded.
        // Any access initializes every field, so a new block is registered even if it is not
        // listed here.
        CHAOS_EGG
        CHAOS_EGG_BE
        DARKWOOD_LOG
        DARKWOOD_PLANKS
        DARKWOOD_LEAVES
        DARKWOOD_SAPLING
        ARTERIUM_ORE
        ARTERIUM_DEEPSLATE_ORE
        ARTERIUM_END_ORE
        FERTILIZER_BLOCK
        IMPROVED_FERTILIZER_BLOCK
        FERTILIZER_PLOT
    }
}

/*
 * Registers two creative-mode tabs in the shared creative tab register. The main tab lists the
 * mod's items in a fixed order, and the hotbar tab lists one item per HotbarArtifactType. Both
 * builders read item RegistryObjects through get() inside their icon and contents lambdas, so
 * those lambdas must only run after the items are registered. tabCache() forces initialization of
 * the object so both entries reach the register.
 */
package ru.renvovia.mmorpg.core.registry

import kotlin.jvm.JvmStatic
import net.minecraft.network.chat.Component
import net.minecraft.world.item.CreativeModeTab
import net.minecraft.world.item.ItemStack
import net.minecraftforge.registries.RegistryObject
import ru.renvovia.mmorpg.Morpg
import ru.renvovia.mmorpg.core.items.hotbar.HotbarArtifactType

object ModItemTab {
    /**
     * The main tab registers under the name main, and the hotbar tab refers to that name to set
     * its position, so renaming it here means changing that reference too. The label is built from
     * the key itemGroup.dispersion.main and the text MMORPG. The icon is a fresh stack of the soul
     * sceptre.
     */
    val MAIN: RegistryObject<CreativeModeTab> =
        ModRegistries.CREATIVE_TABS.register("main") {
            CreativeModeTab.builder()
                .m_257941_(Component.m_264568_("itemGroup.dispersion.main", "MMORPG"))
                .m_257737_ { ItemStack(ModItems.SOUL_SCEPTRE.get()) }
                .m_257501_ { _, out ->
                    listOf(
                        ModItems.RETRAIN_TOME.get(),
                        ModItems.TRAINING_TOME.get(),
                        ModItems.SUSPICIOUS_SPYGLASS.get(),
                        ModItems.RESET_CORE.get(),
                        ModItems.DRUID_BOND_THREAD.get(),
                        ModItems.TUTORIAL_BOOK.get(),
                        ModItems.ENHANCED_EXPERIENCE_BOTTLE.get(),
                        ModItems.CHAOS_EGG.get(),
                        ModItems.SOUL_TORMENTOR.get(),
                        ModItems.SOUL_SCEPTRE.get(),
                        ModItems.STONE_WAR_SCYTHE.get(),
                        ModItems.IRON_WAR_SCYTHE.get(),
                        ModItems.GOLD_WAR_SCYTHE.get(),
                        ModItems.DIAMOND_WAR_SCYTHE.get(),
                        ModItems.NETHERITE_WAR_SCYTHE.get(),
                        ModItems.STONE_WAR_HAMMER.get(),
                        ModItems.IRON_WAR_HAMMER.get(),
                        ModItems.GOLD_WAR_HAMMER.get(),
                        ModItems.DIAMOND_WAR_HAMMER.get(),
                        ModItems.NETHERITE_WAR_HAMMER.get(),
                        ModItems.STONE_WAR_BAT.get(),
                        ModItems.IRON_WAR_BAT.get(),
                        ModItems.GOLD_WAR_BAT.get(),
                        ModItems.DIAMOND_WAR_BAT.get(),
                        ModItems.NETHERITE_WAR_BAT.get(),
                        ModItems.STONE_WAR_DAGGER.get(),
                        ModItems.IRON_WAR_DAGGER.get(),
                        ModItems.GOLD_WAR_DAGGER.get(),
                        ModItems.DIAMOND_WAR_DAGGER.get(),
                        ModItems.NETHERITE_WAR_DAGGER.get(),
                        ModItems.ARTERIUM_END_ORE.get(),
                        ModItems.ARTERIUM_ORE.get(),
                        ModItems.ARTERIUM_DEEPSLATE_ORE.get(),
                        ModItems.DRAGON_SCALE.get(),
                        ModItems.SOUL_SHARD.get(),
                        ModItems.ANCIENT_CORE.get(),
                        ModItems.BLESSED_INGOT.get(),
                        ModItems.DIREWOLF_TOOTH.get(),
                        ModItems.HELLFOX_CINDER.get(),
                        ModItems.COLISEUM_MAP.get(),
                        ModItems.DIREWOLF_SPAWN_EGG.get(),
                        ModItems.CRYSTAL_GOLEM_SPAWN_EGG.get(),
                        ModItems.ZHARUN_SPAWN_EGG.get(),
                        ModItems.HELLFOX_SPAWN_EGG.get(),
                        ModItems.RESTLESS_SPIRIT_SPAWN_EGG.get(),
                        ModItems.GHOST_SPAWN_EGG.get(),
                        ModItems.FADED_KNIGHT_SPAWN_EGG.get(),
                        ModItems.HOLO_SPAWN_EGG.get(),
                        ModItems.DARKWOOD_LOG.get(),
                        ModItems.DARKWOOD_PLANKS.get(),
                        ModItems.DARKWOOD_LEAVES.get(),
                        ModItems.DARKWOOD_SAPLING.get(),
                        ModItems.FERTILIZER_BLOCK.get(),
                        ModItems.IMPROVED_FERTILIZER_BLOCK.get(),
                        ModItems.FERTILIZER_PLOT.get(),
                        ModItems.ARTERIUM_NUGGET.get(),
                        ModItems.ARTERIUM_INGOT.get(),
                        ModItems.ARTERIUM_HELMET.get(),
                        ModItems.ARTERIUM_CHESTPLATE.get(),
                        ModItems.ARTERIUM_LEGGINGS.get(),
                        ModItems.ARTERIUM_BOOTS.get(),
                        ModItems.REINFORCED_HANDLE.get(),
                        ModItems.REINFORCED_SHIELD.get()
                    ).forEach { item -> out.m_246342_(ItemStack(item)) }
                }
                .m_257652_()
        }

    /**
     * The hotbar tab is positioned after the main tab by passing Morpg.mod("main") to
     * withTabsBefore, which matches the name MAIN registers under. Its icon is a stack of the
     * rapier.
     */
    val HOTBAR: RegistryObject<CreativeModeTab> =
        ModRegistries.CREATIVE_TABS.register("hotbar") {
            CreativeModeTab.builder()
                .m_257941_(Component.m_264568_("itemGroup.dispersion.hotbar", "Dispersion Hotbar"))
                .m_257737_ { ItemStack(ModItems.RAPIER.get()) }
                .withTabsBefore(Morpg.mod("main"))
                .m_257501_ { _, out ->
                    HotbarArtifactType.entries
                        .forEach { type -> out.m_246342_(ItemStack(type.itemSupplier.get())) }
                }
                .m_257652_()
        }

    // Referencing the fields forces class initialization so the tabs get registered.
    @JvmStatic
    fun tabCache() {
        // The references are evaluated only to load the object; initializing it registers MAIN and
        // then HOTBAR.
        MAIN
        HOTBAR
    }
}

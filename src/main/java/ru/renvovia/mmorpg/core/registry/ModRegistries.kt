/*
 * Collects the mod's deferred registers, each bound to a vanilla registry key under the
 * "dispersion" namespace, along with the recipe serializer, carver and feature entries that are
 * declared here directly. register attaches every register to the supplied event bus. It then
 * forces the other registry objects to load, so their own register calls have queued entries
 * before the registry events fire. It must therefore run once, during mod construction, before
 * those events are dispatched.
 */
package ru.renvovia.mmorpg.core.registry

import com.mojang.serialization.Codec

import java.util.function.Supplier

import kotlin.jvm.JvmStatic

import net.minecraft.core.registries.Registries
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.ai.attributes.Attribute
import net.minecraft.world.item.CreativeModeTab
import net.minecraft.world.item.Item
import net.minecraft.world.item.crafting.RecipeSerializer
import net.minecraft.world.item.enchantment.Enchantment
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.entity.BlockEntityType
import net.minecraft.world.level.levelgen.carver.WorldCarver
import net.minecraft.world.level.levelgen.feature.Feature
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration
import net.minecraftforge.eventbus.api.IEventBus
import net.minecraftforge.registries.DeferredRegister
import net.minecraftforge.registries.RegistryObject

import ru.renvovia.mmorpg.core.effect.ModEffects
import ru.renvovia.mmorpg.core.enchant.ModEnchantments
import ru.renvovia.mmorpg.core.entity.MorpgEntityTypes
import ru.renvovia.mmorpg.core.recipe.CountedShapelessSerializer
import ru.renvovia.mmorpg.core.recipe.EnchantedBookCraftSerializer
import ru.renvovia.mmorpg.core.world.ArteriumEndFeature
import ru.renvovia.mmorpg.core.world.DarkwoodCavernCarver

object ModRegistries {

    val ITEMS: DeferredRegister<Item> = DeferredRegister.create(
        Registries.f_256913_, "dispersion",
    )

    val BLOCKS: DeferredRegister<Block> = DeferredRegister.create(
        Registries.f_256747_, "dispersion",
    )

    val BLOCK_ENTITY_TYPES: DeferredRegister<BlockEntityType<*>> =
        DeferredRegister.create(Registries.f_256922_, "dispersion")

    val ENCHANTMENTS: DeferredRegister<Enchantment> = DeferredRegister.create(
        Registries.f_256762_, "dispersion",
    )

    val ENTITY_TYPES: DeferredRegister<EntityType<*>> = DeferredRegister.create(
        Registries.f_256939_, "dispersion",
    )

    val ATTRIBUTES: DeferredRegister<Attribute> = DeferredRegister.create(
        Registries.f_256728_, "dispersion",
    )

    val CREATIVE_TABS: DeferredRegister<CreativeModeTab> = DeferredRegister.create(
        Registries.f_279569_, "dispersion",
    )

    val RECIPE_SERIALIZERS: DeferredRegister<RecipeSerializer<*>> = DeferredRegister.create(
        Registries.f_256764_, "dispersion",
    )

    /**
     * The supplier returns the serializer singleton itself, so every recipe resolving this id
     * shares one instance; the cast only widens the type to fit the wildcard register.
     */
    val ENCHANTED_BOOK_CRAFT: RegistryObject<RecipeSerializer<*>> = RECIPE_SERIALIZERS.register("enchanted_book") {
        EnchantedBookCraftSerializer as RecipeSerializer<*>
    }

    val COUNTED_SHAPELESS: RegistryObject<RecipeSerializer<*>> = RECIPE_SERIALIZERS.register("counted_shapeless") {
        CountedShapelessSerializer as RecipeSerializer<*>
    }

    val WORLD_CARVERS: DeferredRegister<WorldCarver<*>> = DeferredRegister.create(
        Registries.f_256812_, "dispersion",
    )

    /**
     * A new carver is built each time the supplier runs, and it takes its codec from the carver
     * class.
     */
    val DARKWOOD_CAVERN: RegistryObject<WorldCarver<*>> = WORLD_CARVERS.register("darkwood_cavern") {
        DarkwoodCavernCarver(DarkwoodCavernCarver.CODEC) as WorldCarver<*>
    }

    val FEATURES: DeferredRegister<Feature<*>> = DeferredRegister.create(
        Registries.f_256833_, "dispersion",
    )

    /**
     * Codec.unit reads nothing from data and always yields the single configuration value
     * f_67816_, so this feature takes no settings.
     */
    val ARTERIUM_END: RegistryObject<Feature<*>> = FEATURES.register("arterium_end") {
        ArteriumEndFeature(Codec.unit(Supplier { NoneFeatureConfiguration.f_67816_ })) as Feature<*>
    }

    @JvmStatic
    fun register(bus: IEventBus) {
        // Each register must be attached here before the bus dispatches registry events; a
        // register that is left out never adds its entries.
        BLOCKS.register(bus)
        BLOCK_ENTITY_TYPES.register(bus)
        ITEMS.register(bus)
        ENCHANTMENTS.register(bus)
        ENTITY_TYPES.register(bus)
        ATTRIBUTES.register(bus)
        CREATIVE_TABS.register(bus)
        RECIPE_SERIALIZERS.register(bus)
        WORLD_CARVERS.register(bus)
        FEATURES.register(bus)
        // The sound and effect registers are owned by their own objects, and referencing them here
        // also loads those objects.
        ModSounds.SOUNDS.register(bus)
        ModEffects.REGISTER.register(bus)
        // Форс-инициализация object'ов для DeferredRegister
        ModBlocks.touch()
        MorpgEntityTypes.touch()
        ModSounds.touch()
        // Reading a single property loads the whole Kotlin object and runs every register call in
        // its initialiser, so one field per object is enough.
        ModItems.CHAOS_EGG
        ModEnchantments.EXPERIENCE_BLESSING
        ENCHANTED_BOOK_CRAFT
        COUNTED_SHAPELESS
        DARKWOOD_CAVERN
        ARTERIUM_END
        ModItemTab.tabCache()
    }
}

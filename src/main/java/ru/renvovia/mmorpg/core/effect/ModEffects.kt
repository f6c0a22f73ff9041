/*
 * Creates one deferred registry of mob effects under the "dispersion" namespace and declares eight
 * effects on it. Each effect is a plain DispersionEffect that differs only by category and color,
 * and its behavior lives in separate event handlers such as RotEffectHandler.
 */
package ru.renvovia.mmorpg.core.effect

import net.minecraft.world.effect.MobEffect
import net.minecraft.world.effect.MobEffectCategory
import net.minecraftforge.registries.DeferredRegister
import net.minecraftforge.registries.ForgeRegistries
import net.minecraftforge.registries.RegistryObject

object ModEffects {
    /**
     * Entries exist only after REGISTER is attached to the mod event bus, and calling get() on any
     * RegistryObject below before that registry event has fired throws.
     */
    val REGISTER: DeferredRegister<MobEffect> =
        DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "dispersion")

    /**
     * Each supplier runs when the registry is populated, so the effect instance is created then
     * and not when ModEffects is first loaded.
     */
    val DOCILITY: RegistryObject<MobEffect> =
        REGISTER.register("docility") { DispersionEffect(MobEffectCategory.BENEFICIAL, 0xF6E27A) }

    val BLEEDING: RegistryObject<MobEffect> =
        REGISTER.register("bleeding") { DispersionEffect(MobEffectCategory.HARMFUL, 0x9B111E) }

    val OVERHEATING: RegistryObject<MobEffect> =
        REGISTER.register("overheating") { DispersionEffect(MobEffectCategory.HARMFUL, 0x7AD7FF) }

    val REMELTING: RegistryObject<MobEffect> =
        REGISTER.register("remelting") { DispersionEffect(MobEffectCategory.BENEFICIAL, 0xE0B24C) }

    val COUNTERATTACK: RegistryObject<MobEffect> =
        REGISTER.register("counterattack") { DispersionEffect(MobEffectCategory.BENEFICIAL, 0xCED6E0) }

    val UNIFICATION: RegistryObject<MobEffect> =
        REGISTER.register("unification") { DispersionEffect(MobEffectCategory.BENEFICIAL, 0x60B56E) }

    val ROT: RegistryObject<MobEffect> =
        REGISTER.register("rot") { DispersionEffect(MobEffectCategory.HARMFUL, 0x5E7A34) }

    val TEAR_GLOW: RegistryObject<MobEffect> =
        REGISTER.register("tear_glow") { DispersionEffect(MobEffectCategory.HARMFUL, 0x8D0E00) }
}

/*
 * Registers four enchantments on the shared ModRegistries.ENCHANTMENTS register under fixed names.
 * Each lambda builds its enchantment only when the register invokes it, and the register calls run
 * when this object is first initialized.
 */
package ru.renvovia.mmorpg.core.enchant

import net.minecraft.world.item.enchantment.Enchantment
import net.minecraftforge.eventbus.api.IEventBus
import net.minecraftforge.registries.RegistryObject

import ru.renvovia.mmorpg.core.registry.ModRegistries

object ModEnchantments {

    val EXPERIENCE_BLESSING: RegistryObject<Enchantment> =
        ModRegistries.ENCHANTMENTS.register("experience_blessing") { ExperienceBlessingEnchantment() }

    val ANTIMAGIC: RegistryObject<Enchantment> =
        ModRegistries.ENCHANTMENTS.register("antimagic") { AntimagicEnchantment() }

    val CURSE_OF_GLUTTONY: RegistryObject<Enchantment> =
        ModRegistries.ENCHANTMENTS.register("curse_of_gluttony") { CurseOfGluttonyEnchantment() }

    val PHYSICAL_PROTECTION: RegistryObject<Enchantment> =
        ModRegistries.ENCHANTMENTS.register("physical_protection") { PhysicalProtectionEnchantment() }

    /**
     * Calling this has effect only by initializing the object, which runs the register calls
     * above.
     */
    fun register(bus: IEventBus) {
    }
}

/*
 * Defines the Arterium armor material: per-type durability and defense come from lookup maps,
 * other values are fixed, and repair uses an ingredient built from the Arterium ingot.
 */
package ru.renvovia.mmorpg.core.arterium

import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.item.ArmorItem
import net.minecraft.world.item.ArmorMaterial
import net.minecraft.world.item.crafting.Ingredient
import ru.renvovia.mmorpg.core.registry.ModItems

/**
 * Материал брони Артериума; чинится слитком Артериума.
 */
object ArteriumArmorMaterial : ArmorMaterial {

    private val durability = mapOf(
        ArmorItem.Type.HELMET to 1502,
        ArmorItem.Type.CHESTPLATE to 2246,
        ArmorItem.Type.LEGGINGS to 1976,
        ArmorItem.Type.BOOTS to 1536,
    )
    /**
     * Full-set defense sums to 17, and full-set durability sums to 7260.
     */
    private val defense = mapOf(
        ArmorItem.Type.HELMET to 3,
        ArmorItem.Type.CHESTPLATE to 6,
        ArmorItem.Type.LEGGINGS to 5,
        ArmorItem.Type.BOOTS to 3,
    )

    /**
     * Types missing from either map get 0.
     */
    override fun m_266425_(type: ArmorItem.Type): Int = durability[type] ?: 0
    override fun m_7366_(type: ArmorItem.Type): Int = defense[type] ?: 0
    override fun m_6646_(): Int = 15
    override fun m_7344_(): SoundEvent = SoundEvents.f_11673_
    override fun m_6230_(): Ingredient = repair
    override fun m_6082_(): String = "arterium"

    override fun m_6651_(): Float = 1.0f

    override fun m_6649_(): Float = 0f

    /**
     * Lazy, so ARTERIUM_INGOT.get() runs on the first m_6230_ call rather than at object
     * initialisation, and the ingredient is then reused.
     */
    private val repair: Ingredient by lazy {
        Ingredient.m_43929_(ModItems.ARTERIUM_INGOT.get())
    }
}

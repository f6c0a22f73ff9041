/*
 * A single-stack sword that takes its main-hand attributes from its own dmg and spd. Its
 * durability is a fixed number rather than a tier value. It refuses the f_44983_ enchantment both
 * at the table and from books. Splash, radius and stun settings are kept as public properties next
 * to these.
 */
package ru.renvovia.mmorpg.core.items.weapons

import com.google.common.collect.ImmutableMultimap
import com.google.common.collect.Multimap
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.ai.attributes.Attribute
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.SwordItem
import net.minecraft.world.item.Tier
import net.minecraft.world.item.enchantment.Enchantment
import net.minecraft.world.item.enchantment.EnchantmentHelper
import net.minecraft.world.item.enchantment.Enchantments

class WarBatItem(
    tier: Tier,
    private val dmg: Int,           // dmg
    private val spd: Float,         // spd
    val splash: Double,             // splash
    val splashRadius: Double = 3.6,
    val stunMs: Long = 400,
    private val durability: Int = 412,
    fireResistant: Boolean = false
) : SwordItem(
    tier,
    dmg,
    spd,
    if (fireResistant) Item.Properties().m_41486_().m_41487_(1) else Item.Properties().m_41487_(1)
) {
    /**
     * Built once per item instance. Attack damage adds dmg - 1 and speed adds spd, so dmg 7 and
     * spd -3.0f give +6.0 and -3.0; neither figure comes from the tier's damage bonus.
     */
    private val batModifiers: Multimap<Attribute, AttributeModifier> =
        ImmutableMultimap.builder<Attribute, AttributeModifier>()
            .put(
                Attributes.f_22281_,
                AttributeModifier(f_41374_, "Weapon modifier", (this.dmg - 1).toDouble(), AttributeModifier.Operation.ADDITION)
            )
            .put(
                Attributes.f_22283_,
                AttributeModifier(f_41375_, "Weapon modifier", spd.toDouble(), AttributeModifier.Operation.ADDITION)
            )
            .build()

    /**
     * Only MAINHAND gets batModifiers; every other slot falls back to the superclass map.
     */
    override fun m_7167_(slot: EquipmentSlot): Multimap<Attribute, AttributeModifier> =
        if (slot == EquipmentSlot.MAINHAND) batModifiers else super.m_7167_(slot)

    override fun m_7579_(stack: ItemStack, target: LivingEntity, attacker: LivingEntity): Boolean {
        return super.m_7579_(stack, target, attacker)
    }

    /**
     * Ignores both the stack and the tier's maxUses, so a bat built with the default lasts 412
     * whatever its tier.
     */
    override fun getMaxDamage(stack: ItemStack): Int = durability

    override fun canApplyAtEnchantingTable(stack: ItemStack, enchantment: Enchantment): Boolean =
        enchantment != Enchantments.f_44983_ && super.canApplyAtEnchantingTable(stack, enchantment)

    override fun isBookEnchantable(stack: ItemStack, book: ItemStack): Boolean {
        // A book carrying f_44983_ is refused as a whole, even if it holds other enchantments as
        // well.
        if (EnchantmentHelper.m_44831_(book).containsKey(Enchantments.f_44983_)) return false
        return super.isBookEnchantable(stack, book)
    }
}

/*
 * Makes gold gear stronger and slower to wear out while a player uses it. An attribute event
 * raises the attack speed of gold weapons in either hand. A server-side player tick walks the hand
 * and armor slots: it raises each enchantment on gold stacks by one level, undoes that on stacks
 * that are not gold, and scales down durability loss. Every 20 ticks the whole inventory is swept,
 * so tagged stacks that left those slots are restored. All boost and wear state lives in the
 * stack's NBT under the four tag keys.
 */
package ru.renvovia.mmorpg.core.rarity

import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ArmorItem
import net.minecraft.world.item.ArmorMaterials
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TieredItem
import net.minecraft.world.item.Tiers
import net.minecraft.world.item.enchantment.Enchantment
import net.minecraft.world.item.enchantment.EnchantmentHelper
import net.minecraftforge.event.ItemAttributeModifierEvent
import net.minecraftforge.event.TickEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import ru.renvovia.mmorpg.core.items.weapons.PatchWeaponTier
import ru.renvovia.mmorpg.core.items.weapons.WarBatItem
import kotlin.jvm.JvmStatic
import kotlin.math.floor
import kotlin.math.roundToInt

@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object GoldBonus {

    /**
     * BOOSTED flags raised enchantments and ORIG holds the original levels. WEAR holds fractional
     * real damage, and SEEN holds the damage value last written back.
     */
    private const val TAG_BOOSTED = "MmorpgGoldBoost"
    private const val TAG_ORIG = "MmorpgGoldOrig"
    private const val TAG_WEAR = "MmorpgGoldWear"
    private const val TAG_SEEN = "MmorpgGoldSeen"

    private const val SPEED_MULT = 1.25
    private const val BASE_SPEED = 4.0

    /**
     * Armor counts as gold by its material, and tools and weapons by their tier. Empty stacks and
     * anything else are not gold.
     */
    fun isGold(stack: ItemStack): Boolean {
        if (stack.isEmpty) return false
        val item = stack.item
        if (item is ArmorItem) return item.material == ArmorMaterials.GOLD
        return (item as? TieredItem)?.tier?.let { tier ->
            tier == Tiers.GOLD || tier == PatchWeaponTier.GOLD
        } ?: false
    }

    @SubscribeEvent
    @JvmStatic
    fun onAttributes(event: ItemAttributeModifierEvent) {
        if (event.slotType != EquipmentSlot.MAINHAND && event.slotType != EquipmentSlot.OFFHAND) return
        val stack = event.itemStack
        if (!isGold(stack)) return
        if (stack.item is WarBatItem) return

        // The additive attack speed modifier with the largest magnitude is taken as the item's
        // own; if there is none, the event is left alone.
        val base = event.modifiers[Attributes.ATTACK_SPEED]
            .filter { it.operation == AttributeModifier.Operation.ADDITION }
            .maxByOrNull { kotlin.math.abs(it.amount) } ?: return

        // The displayed speed is BASE_SPEED plus the modifier, scaled by SPEED_MULT and rounded to
        // one decimal, then turned back into a modifier. For example, -2.4 gives 1.6, then 2.0,
        // then -2.0.
        val current = BASE_SPEED + base.amount
        val target = ((current * SPEED_MULT) * 10.0).roundToInt() / 10.0
        val amount = target - BASE_SPEED
        if (kotlin.math.abs(amount - base.amount) < 0.0001) return
        // The replacement keeps the old id and name, and it is added only if the original was
        // actually removed.
        if (event.removeModifier(Attributes.ATTACK_SPEED, base)) {
            event.addModifier(
                Attributes.ATTACK_SPEED,
                AttributeModifier(base.id, base.name, amount, AttributeModifier.Operation.ADDITION),
            )
        }
    }

    @SubscribeEvent
    @JvmStatic
    fun onPlayerTick(event: TickEvent.PlayerTickEvent) {
        if (event.phase != TickEvent.Phase.END) return
        val player = event.player
        if (player.level().isClientSide) return

        val active = activeStacks(player)
        for (stack in active) {
            if (stack.isEmpty) continue
            if (isGold(stack)) boost(stack) else unboost(stack)
            slowWear(stack)
        }

        // Once a second, stacks elsewhere in the inventory are worn down and unboosted. The
        // identity check keeps the held item, which also sits in the inventory, boosted. Active
        // stacks get a second slowWear call on these ticks, but it sees no new damage and changes
        // nothing.
        if (player.tickCount % 20 != 0) return
        val inv = player.inventory
        for (i in 0 until inv.containerSize) {
            val stack = inv.getItem(i)
            if (stack.isEmpty || !stack.hasTag()) continue
            slowWear(stack)
            if (active.none { it === stack }) unboost(stack)
        }
    }

    /**
     * Damage taken since the last call is scaled by factor and the fraction is kept. For example,
     * a tool with seen 10 and real 10.0 that takes 2 damage shows 12; real becomes 11.0 and the
     * damage value is set to 11. Armor taking 1 damage reaches 10.25 and is still shown as 10.
     */
    private fun slowWear(stack: ItemStack) {
        if (stack.isEmpty) return
        val factor = when {
            isGoldArmor(stack) -> 0.25
            isGold(stack) -> 0.5
            else -> return
        }
        val max = stack.maxDamage
        if (max <= 0) return
        val tag = stack.getOrCreateTag()
        val shown = stack.damageValue

        var real = if (tag.contains(TAG_WEAR, Tag.TAG_DOUBLE.toInt())) {
            tag.getDouble(TAG_WEAR)
        } else {
            shown.toDouble()
        }
        val seen = if (tag.contains(TAG_SEEN, Tag.TAG_INT.toInt())) tag.getInt(TAG_SEEN) else shown
        val delta = shown - seen
        if (delta > 0) {
            real += delta * factor
        } else if (delta < 0) {
            // A drop in damage, such as a repair, resets real wear to the shown value instead of
            // scaling it.
            real = shown.toDouble()
        }

        val display = floor(real).toInt().coerceIn(0, max)
        tag.putDouble(TAG_WEAR, real)
        tag.putInt(TAG_SEEN, display)
        if (shown != display) stack.damageValue = display
    }

    private fun isGoldArmor(stack: ItemStack): Boolean {
        val item = stack.item
        val armor = item as? ArmorItem ?: return false
        return armor.material == ArmorMaterials.GOLD
    }

    private fun activeStacks(player: Player): List<ItemStack> {
        val out = ArrayList<ItemStack>(6)
        out.add(player.mainHandItem)
        out.add(player.offhandItem)
        for (slot in EquipmentSlot.entries) {
            if (slot.type == EquipmentSlot.Type.ARMOR) out.add(player.getItemBySlot(slot))
        }
        return out
    }

    private fun boost(stack: ItemStack) {
        val tag = stack.tag ?: return
        // Only stacks that already have a tag and are not yet marked boosted are handled.
        if (tag.getBoolean(TAG_BOOSTED)) return

        val current = EnchantmentHelper.getEnchantments(stack)
        if (current.isEmpty()) return

        val orig = ListTag()
        val next = LinkedHashMap<Enchantment, Int>(current.size)
        for ((ench, level) in current) {
            // Each level rises by one but never past one above its maximum. Level 3 with maximum 5
            // becomes 4, while level 6 with maximum 5 stays 6 and is not recorded.
            val capped = (ench.maxLevel + 1).coerceAtMost(level + 1).coerceAtLeast(level)
            next[ench] = capped
            if (capped != level) {
                val tag2 = CompoundTag()
                tag2.putString("id", keyOf(ench))
                tag2.putInt("lvl", level)
                orig.add(tag2)
            }
        }
        // If no level changed, the stack is not marked, so it is checked again on the next tick.
        if (orig.isEmpty()) return

        EnchantmentHelper.setEnchantments(next, stack)
        stack.orCreateTag.put(TAG_ORIG, orig)
        stack.orCreateTag.putBoolean(TAG_BOOSTED, true)
    }

    private fun unboost(stack: ItemStack) {
        val tag = stack.tag ?: return
        if (!tag.getBoolean(TAG_BOOSTED)) return

        val orig = tag.getList(TAG_ORIG, Tag.TAG_COMPOUND.toInt())
        if (orig.size > 0) {
            val current = HashMap(EnchantmentHelper.getEnchantments(stack))
            var changed = false
            for (i in 0 until orig.size) {
                val e = orig.getCompound(i)
                val location = ResourceLocation.tryParse(e.getString("id")) ?: continue
                val enchantment = BuiltInRegistries.ENCHANTMENT.get(location) ?: continue
                val before = e.getInt("lvl")
                // A level is lowered only if it still sits exactly one above the recorded
                // original; levels changed some other way are left alone.
                if (current[enchantment] == before + 1) {
                    current[enchantment] = before
                    changed = true
                }
            }
            if (changed) EnchantmentHelper.setEnchantments(current, stack)
        }
        // The boost tags are cleared even when no level was restored.
        val tag2 = stack.tag ?: return
        tag2.remove(TAG_BOOSTED)
        tag2.remove(TAG_ORIG)
    }

    private fun keyOf(ench: Enchantment): String =
        BuiltInRegistries.ENCHANTMENT.getKey(ench)?.toString() ?: ""
}

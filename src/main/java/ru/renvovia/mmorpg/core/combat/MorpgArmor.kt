/*
 * Applies armor-based combat rules to players: piece counts per material drive attribute bonuses,
 * crit damage reduction and physical resistance, and enchantment levels are summed over worn
 * pieces. tick must run per player to keep the leather and arterium modifiers current and to fold
 * vanilla wear on each armor stack into NBT-kept durability pools. Forge calls onPotionApplicable,
 * which shortens harmful effects by denying them and re-adding a shorter copy on the server
 * thread. captureMagicSnapshot and restoreMagicSnapshot work as a pair through MAGIC_SNAPSHOTS:
 * restore acts only on a snapshot that capture stored, rolling back armor wear since then.
 */
package ru.renvovia.mmorpg.core.combat

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.damagesource.DamageTypes
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ArmorItem
import net.minecraft.world.item.ArmorMaterials
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.enchantment.Enchantments
import net.minecraftforge.event.entity.living.LivingHurtEvent
import net.minecraftforge.event.entity.living.MobEffectEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import ru.renvovia.mmorpg.core.arterium.ArteriumArmor
import ru.renvovia.mmorpg.core.attribute.MorpgAttributeHelper
import ru.renvovia.mmorpg.core.classsystem.MorpgClassRuntime
import ru.renvovia.mmorpg.core.config.MorpgWorldBalance
import ru.renvovia.mmorpg.core.enchant.ModEnchantments

@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object MorpgArmor {

    /**
     * Each bonus has its own fixed UUID, passed to syncPermanent every tick, so a modifier is
     * always identified the same way.
     */
    private val LEATHER_KB_UUID = UUID.fromString("11ab0b13-30d5-4d49-8303-47f4f6f57bc2")
    private val LEATHER_HP_UUID = UUID.fromString("22bc1c24-41e6-5e5a-9414-58a5b7c68cd3")
    private val ARTERIUM_HP_UUID = UUID.fromString("33cd2d35-52f7-4f6b-a525-69b6c8d9ade4")

    /** Магический ли урон (обычная или непрямая магия). */
    fun isMagic(source: DamageSource): Boolean =
        source.`is`(DamageTypes.MAGIC) || source.`is`(DamageTypes.INDIRECT_MAGIC)

    fun tick(player: Player) {
        // кожа: +0.25 сопротивления отбрасыванию и +15 макс. HP за предмет (АДДИТИВНО);
        // артериум даёт свой бонус к макс. HP.
        MorpgAttributeHelper.syncPermanent(
            player.getAttribute(Attributes.KNOCKBACK_RESISTANCE), LEATHER_KB_UUID,
            "mmorpg_leather_knockback_resist", leatherPieces(player) * 0.25,
            AttributeModifier.Operation.ADDITION
        )
        // Example: two leather pieces give +30 max health here and +0.5 knockback resistance
        // above.
        val nextMax = leatherPieces(player) * 15.0
        val changed = MorpgAttributeHelper.syncPermanent(
            player.getAttribute(Attributes.MAX_HEALTH), LEATHER_HP_UUID,
            "mmorpg_leather_hp", nextMax, AttributeModifier.Operation.ADDITION
        )
        // A lower maximum would otherwise leave current health above it, so health is clamped
        // whenever the modifier changed.
        if (changed && player.health > player.maxHealth) player.health = player.maxHealth

        val arteriumChanged = MorpgAttributeHelper.syncPermanent(
            player.getAttribute(Attributes.MAX_HEALTH), ARTERIUM_HP_UUID,
            "mmorpg_arterium_hp", ArteriumArmor.healthBonus(player), AttributeModifier.Operation.ADDITION
        )
        if (arteriumChanged && player.health > player.maxHealth) player.health = player.maxHealth

        // Runs after the attribute sync and folds any vanilla damage since the last tick into each
        // armor piece's pool.
        for (stack in player.armorSlots) syncDurabilityPool(stack)
    }

    /** Железо (0.1 за предмет) и артериум режут урон от крит-удара, не больше чем на 80%. */
    fun applyIronCritResist(event: LivingHurtEvent) {
        if (event.amount <= 0f) return
        val victim = event.entity as? Player ?: return
        // Acts only when MorpgCombat.LAST_CRIT reads true; the hit amount is scaled in place on
        // the event.
        if (!MorpgCombat.LAST_CRIT.get()) return
        // Example: three iron pieces and no arterium give 0.30, so a 10-damage crit becomes 7; the
        // reduction never exceeds 0.80.
        val chance = ironPieces(victim) * 0.10f + ArteriumArmor.critResist(victim)
        if (chance > 0f) event.amount *= (1f - chance.coerceAtMost(0.80f))
    }

    /** Сокращает длительность негативных эффектов: яд и иссушение на 25%, затем классовое сопротивление. */
    @SubscribeEvent
    @JvmStatic
    fun onPotionApplicable(event: MobEffectEvent.Applicable) {
        val entity = event.entity
        if (entity.level().isClientSide) return
        val effect = event.effectInstance ?: return
        if (effect.effect.isBeneficial) return
        // Returns early when MorpgClassRuntime.applyingUnscaled reports true for the entity, so
        // that effect passes unchanged.
        if (MorpgClassRuntime.applyingUnscaled(entity)) return

        var duration = effect.duration
        val rarity = effect.effect
        // Example: poison for 200 ticks becomes 150; with a class resistance of 0.2 below, 150
        // becomes 120. Both steps keep at least one tick.
        if (rarity == MobEffects.POISON || rarity == MobEffects.WITHER) duration = (duration * 0.75f).roundToInt().coerceAtLeast(1)

        val resist = MorpgClassRuntime.negativeEffectResistance(entity)
        if (resist > 0f) duration = (duration * (1f - resist)).roundToInt().coerceAtLeast(1)
        // If neither step shortened the effect, the event is left untouched.
        if (duration >= effect.duration) return

        // оригинальный эффект блокируем и через сервер применяем укороченную версию.
        event.result = net.minecraftforge.eventbus.api.Event.Result.DENY
        val level = entity.level() as? ServerLevel ?: return
        // The copy keeps the original effect, amplifier, ambient, visibility and icon flags; only
        // the duration differs.
        val replacement = MobEffectInstance(effect.effect, duration, effect.amplifier, effect.isAmbient, effect.isVisible, effect.showIcon())
        level.server.execute {
            MorpgClassRuntime.withoutEffectResist(entity) { entity.addEffect(replacement) }
        }
    }

    /**
     * Stores, per armor slot in order, the item and its damage value; empty or undamageable slots
     * get a null item entry.
     */
    fun captureMagicSnapshot(player: Player) {
        val snapshot = player.armorSlots.map { stack ->
            if (stack.isEmpty || !stack.isDamageableItem) ArmorDamageSnapshot.empty()
            else ArmorDamageSnapshot(stack.item, stack.damageValue)
        }
        MAGIC_SNAPSHOTS[player.uuid] = snapshot
    }

    fun restoreMagicSnapshot(player: Player) {
        // The entry is removed, so a second restore without a new capture does nothing.
        val snapshot = MAGIC_SNAPSHOTS.remove(player.uuid) ?: return
        var index = 0
        for (stack in player.armorSlots) {
            if (index >= snapshot.size) break
            val old = snapshot[index++]
            // A slot is skipped when it was empty at capture, is empty now, or holds a different
            // item.
            if (old.item == null || stack.isEmpty || stack.item != old.item) continue
            // Only damage gained since the capture is undone; repairs are kept.
            // mmorpgLastArmorDamage is reset too, so the next pool sync sees no new wear.
            if (stack.damageValue > old.damage) {
                stack.damageValue = old.damage
                stack.tag?.putInt("mmorpgLastArmorDamage", old.damage)
            }
        }
    }

    fun leatherPieces(entity: LivingEntity): Int = countMaterial(entity, ArmorMaterials.LEATHER)

    fun ironPieces(entity: LivingEntity): Int = countMaterial(entity, ArmorMaterials.IRON)

    fun goldPieces(entity: LivingEntity): Int = countMaterial(entity, ArmorMaterials.GOLD)

    fun chainmailPieces(entity: LivingEntity): Int = countMaterial(entity, ArmorMaterials.CHAIN)

    /**
     * Суммарный уровень зачарования «Физическая защита» по всем надетым предметам.
     */
    fun physicalProtectionLevel(entity: LivingEntity): Int {
        val ench = ModEnchantments.PHYSICAL_PROTECTION.get()
        var total = 0
        for (stack in entity.armorSlots) {
            if (!stack.isEmpty) total += net.minecraft.world.item.enchantment.EnchantmentHelper.getItemEnchantmentLevel(ench, stack)
        }
        return total
    }

    /** Суммарный уровень ванильного «Защиты» по всем надетым предметам. */
    fun allProtectionLevel(entity: LivingEntity): Int {
        var total = 0
        for (stack in entity.armorSlots) {
            if (!stack.isEmpty) total += net.minecraft.world.item.enchantment.EnchantmentHelper.getItemEnchantmentLevel(Enchantments.ALL_DAMAGE_PROTECTION, stack)
        }
        return total
    }

    /**
     * Итоговая доля гашения физического урона:
     *   base = min(max(armor - 20/(2+tough/4), armor*0.2), 20) / 25
     * затем «Физическая защита» (0.06/ур) и «Защита» (0.02/ур) с каждого предмета,
     * каждая через Diminishing. Это не ванильная формула.
     */
    fun physicalResist(entity: LivingEntity): Double {
        val armor = entity.armorValue
        val tough = entity.getAttributeValue(Attributes.ARMOR_TOUGHNESS)
        // Example: armor 20 and toughness 8 give 20 - 20/4 = 15, above the 4 floor and under the
        // 20 cap, so base is 15/25 = 0.6.
        val base = min(max(armor - 20.0 / (2.0 + tough / 4.0), armor * 0.2), 20.0) / 25.0
        // Starts at 1 and is multiplied by the unblocked share of each piece's enchantments, each
        // capped through Diminishing.merge.
        var mitigation = 1.0 // доля пробитого урона
        val physEnch = ModEnchantments.PHYSICAL_PROTECTION.get()
        for (stack in entity.armorSlots) {
            if (stack.isEmpty) continue
            val phys = net.minecraft.world.item.enchantment.EnchantmentHelper.getItemEnchantmentLevel(physEnch, stack)
            if (phys > 0) mitigation *= (1.0 - Diminishing.merge(phys * 0.06))
            val prot = net.minecraft.world.item.enchantment.EnchantmentHelper.getItemEnchantmentLevel(Enchantments.ALL_DAMAGE_PROTECTION, stack)
            if (prot > 0) mitigation *= (1.0 - Diminishing.merge(prot * 0.02))
        }
        // Combines both layers: with base 0.6 and mitigation 0.5, the result is 1 - 0.4 * 0.5 =
        // 0.8, held within 0..1.
        return (1.0 - (1.0 - base) * mitigation).coerceIn(0.0, 1.0)
    }

    fun netheritePieces(entity: LivingEntity): Int = countMaterial(entity, ArmorMaterials.NETHERITE)

    /** Суммарная «Антимагия» по надетым предметам, умноженная на значение за уровень. */
    fun antimagicReduction(entity: LivingEntity): Double {
        var total = 0.0
        val per = MorpgWorldBalance.get().antimagicResistPerLevel
        for (stack in entity.armorSlots) {
            // Example: three Antimagic levels in total with a per-level value of 0.05 give 0.15;
            // the sum is not capped here.
            if (!stack.isEmpty) total += net.minecraft.world.item.enchantment.EnchantmentHelper.getItemEnchantmentLevel(ModEnchantments.ANTIMAGIC.get(), stack) * per
        }
        return total
    }

    private fun countMaterial(entity: LivingEntity, material: ArmorMaterials): Int {
        var n = 0
        // Only armor slots count, and only ArmorItem stacks whose material matches exactly.
        for (slot in EquipmentSlot.values()) {
            if (!slot.isArmor) continue
            val item = entity.getItemBySlot(slot).item
            if (item is ArmorItem && item.material == material) n++
        }
        return n
    }

    private fun syncDurabilityPool(stack: ItemStack) {
        if (stack.isEmpty || stack.item !is ArmorItem || !stack.isDamageableItem) return
        val armor = stack.item as ArmorItem
        // The stack's tag is created if absent, since pool state is written into it.
        val tag = stack.orCreateTag

        if (armor.material == ArmorMaterials.CHAIN) {
            syncChainmail(stack, tag)
            return
        }

        // Пул прочности: текущая макс. прочность плюс бонус, равный базовой прочности предмета.
        val bonus = armor.defaultInstance.maxDamage
        if (bonus <= 0) {
            tag.remove("mmorpgBonusDurability")
            tag.remove("mmorpgBonusDurabilityMax")
            tag.remove("mmorpgDurabilityLeft")
            tag.remove("mmorpgDurabilityMax")
            tag.remove("mmorpgLastArmorDamage")
            return
        }

        // Example: maxDamage 240 and bonus 240 give a pool of 480.
        val mixMax = stack.maxDamage + bonus
        if (tag.contains("mmorpgDurabilityLeft") && tag.contains("mmorpgDurabilityMax")) {
            // Wear is measured against the damage value stored at the last sync, falling back to
            // the current value.
            val before = if (tag.contains("mmorpgLastArmorDamage")) tag.getInt("mmorpgLastArmorDamage") else stack.damageValue
            if (stack.damageValue > before) {
                val currentLeft = tag.getInt("mmorpgDurabilityLeft")
                // Example: last damage 40, now 50, pool left 440 becomes 430; once it reaches 0
                // the stack is consumed.
                val leftAbs = (currentLeft - (stack.damageValue - before)).coerceAtLeast(0)
                tag.putInt("mmorpgDurabilityLeft", leftAbs)
                if (leftAbs <= 0) {
                    stack.shrink(1)
                    return
                }
                val used = mixMax - leftAbs
                // The vanilla bar is rescaled to pool usage: 50 used of 480 with maxDamage 240
                // shows damage 25. Long math avoids overflow, and the cap at maxDamage - 1 keeps
                // vanilla from breaking the item itself.
                stack.damageValue = (used.toLong() * stack.maxDamage / mixMax).toInt().coerceIn(0, stack.maxDamage - 1)
            }
            // Storing the rescaled value means the next sync counts only new wear.
            tag.putInt("mmorpgLastArmorDamage", stack.damageValue)
            return
        }

        val vanillaUsed = stack.damageValue.coerceIn(0, stack.maxDamage)
        // A present mmorpgBonusDurability replaces the full bonus as the remaining extra pool.
        val remaining = if (tag.contains("mmorpgBonusDurability")) tag.getInt("mmorpgBonusDurability").coerceAtLeast(0) else bonus
        tag.putInt("mmorpgDurabilityMax", mixMax)
        // First sync: maxDamage 240, damage 40 and bonus 240 give 440 left.
        tag.putInt("mmorpgDurabilityLeft", stack.maxDamage - vanillaUsed + remaining)
        tag.putInt("mmorpgBonusDurabilityMax", bonus)
        tag.putInt("mmorpgLastArmorDamage", stack.damageValue)
    }

    private fun syncChainmail(stack: ItemStack, tag: CompoundTag) {
        tag.remove("mmorpgBonusDurability")
        tag.remove("mmorpgBonusDurabilityMax")
        // Rarity is read from MorpgRarity, falling back to MmorpgRarity when the first is missing
        // or empty.
        val rarity = stack.tag?.getString("MorpgRarity")?.takeIf { it.isNotEmpty() } ?: stack.tag?.getString("MmorpgRarity").orEmpty()
        val max = if (rarity.equals("mythic", ignoreCase = true)) 24 else 20
        // The pool logic runs only after initialization with the current maximum; a change of
        // rarity sends the stack back through setup below.
        if (tag.contains("mmorpgChainmailDurabilityMax") && tag.getInt("mmorpgChainmailDurabilityMax") == max) {
            val before = if (tag.contains("mmorpgLastArmorDamage")) tag.getInt("mmorpgLastArmorDamage") else stack.damageValue
            val current = stack.damageValue
            if (current > before) {
                // Each sync that sees any new wear costs exactly one point, however large the
                // damage jump.
                val durability = (tag.getInt("mmorpgChainmailDurability") - minOf(1, current - before)).coerceAtLeast(0)
                tag.putInt("mmorpgChainmailDurability", durability)
                if (durability <= 0) {
                    stack.shrink(1)
                    return
                }
                val used = max - durability
                // Example: 15 of 20 left with maxDamage 240 shows damage (5 * 240) / 20 = 60.
                stack.damageValue = (used * stack.maxDamage / max).coerceIn(0, stack.maxDamage - 1)
                tag.putInt("mmorpgLastArmorDamage", stack.damageValue)
            } else {
                tag.putInt("mmorpgLastArmorDamage", current)
            }
            return
        }

        tag.putInt("mmorpgChainmailDurabilityMax", max)
        // Re-initialization keeps an existing durability count and sets it to the full maximum
        // only when absent.
        if (!tag.contains("mmorpgChainmailDurability")) {
            tag.putInt("mmorpgChainmailDurability", max)
        }
        tag.putInt("mmorpgLastArmorDamage", stack.damageValue)
    }

    /**
     * Keyed by player UUID; filled by captureMagicSnapshot and cleared by restoreMagicSnapshot.
     */
    private val MAGIC_SNAPSHOTS = ConcurrentHashMap<UUID, List<ArmorDamageSnapshot>>()

    /**
     * A null item marks a slot that restore must skip.
     */
    private data class ArmorDamageSnapshot(val item: net.minecraft.world.item.Item?, val damage: Int) {
        companion object {
            fun empty() = ArmorDamageSnapshot(null, 0)
        }
    }

    private const val REFERENCE_HIT = 20.0
}

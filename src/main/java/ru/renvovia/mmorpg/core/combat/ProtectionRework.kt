/*
 * Recomputes armor-enchantment protection whenever a player takes damage at LivingDamageEvent.
 * First the vanilla Protection reduction is divided back out. Then each piece's Protection level,
 * plus its physical protection level for physical hits, becomes its own reduction chance, and
 * Diminishing.merge combines them. Pure damage is skipped, and pierce damage gets only 60% of the
 * merged reduction.
 */
package ru.renvovia.mmorpg.core.combat

import kotlin.jvm.JvmStatic
import kotlin.math.min
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.enchantment.EnchantmentHelper
import net.minecraft.world.item.enchantment.Enchantments
import net.minecraftforge.event.entity.living.LivingDamageEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import ru.renvovia.mmorpg.core.enchant.ModEnchantments

/**
 * Перебаланс зачарований защиты: ванильное снижение от «Защиты» снимается и заменяется
 * вкладом за уровень на каждом надетом предмете, а «Физическая защита» (physical_protection)
 * снижает физический урон. Все вклады объединяются через Diminishing.
 */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object ProtectionRework {
    /** Базовая защита: +2% за уровень на каждом надетом предмете. */
    private const val PER_LEVEL = 0.02
    /** Физическая защита: +6% за уровень. */
    private const val PHYS_PER_LEVEL = 0.06

    @SubscribeEvent
    @JvmStatic
    fun onDamage(event: LivingDamageEvent) {
        val victim = event.entity as? Player ?: return
        if (event.amount <= 0f) return
        if (MorpgDamage.isPure(event.source)) return

        val protLevels = ArrayList<Int>(4)
        val physLevels = ArrayList<Int>(4)
        val physEnch = ModEnchantments.PHYSICAL_PROTECTION.get()
        // Levels are kept per piece rather than summed, because each piece adds its own entry to
        // Diminishing.merge.
        for (stack in victim.armorSlots) {
            if (stack.isEmpty) continue
            val prot = EnchantmentHelper.getItemEnchantmentLevel(Enchantments.ALL_DAMAGE_PROTECTION, stack)
            if (prot > 0) protLevels.add(prot)
            val phys = EnchantmentHelper.getItemEnchantmentLevel(physEnch, stack)
            if (phys > 0) physLevels.add(phys)
        }
        val protTotal = protLevels.sum()
        val physTotal = physLevels.sum()
        // With no relevant enchantments, the amount stays as vanilla computed it.
        if (protTotal <= 0 && physTotal <= 0) return

        // Снимаем ванильное снижение от «Защиты», возвращая исходный урон.
        var amount = event.amount
        if (protTotal > 0) {
            // The vanilla Protection total is capped at 20 and divided by 25. Example: a total of
            // 8 gives 0.32, so an amount of 6.8 is restored to 10.
            val vanillaReduction = min(20f, protTotal.toFloat()) / 25f
            if (vanillaReduction > 0f && vanillaReduction < 0.95f) amount /= 1f - vanillaReduction
        }

        val chances = ArrayList<Double>(8)
        for (lvl in protLevels) chances.add(lvl * PER_LEVEL)
        // Physical protection counts only when MorpgDamage.isPhysical accepts the source.
        // Otherwise its levels add nothing.
        if (physTotal > 0 && MorpgDamage.isPhysical(event.source, MorpgDamage.isSpecial(event.source))) {
            for (lvl in physLevels) chances.add(lvl * PHYS_PER_LEVEL)
        }
        val reduction = Diminishing.merge(*chances.toDoubleArray()).toFloat()
        // Пробивающий урон снижается лишь на 60% от обычного.
        val effective = if (MorpgDamage.isPierce(event.source)) reduction * 0.6f else reduction
        // Example: a merged reduction of 0.30 lowers pierce damage by 0.18, so 10 becomes 8.2. The
        // result is floored at zero.
        if (effective > 0f) amount *= 1f - effective
        event.amount = amount.coerceAtLeast(0f)
    }
}

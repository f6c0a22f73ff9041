/*
 * Makes wear on items carrying the gluttony curse cost the player experience. Equipment is checked
 * every tick and the whole inventory every fifth tick. protect keeps a per-stack damage baseline
 * in the stack's tag. When damage rises above the baseline, protect charges experience, and if
 * that succeeds it puts damage back. The charge per point scales with the configured percentage
 * and with how worn the item already is.
 */
package ru.renvovia.mmorpg.core.enchant

import kotlin.math.ceil
import kotlin.jvm.JvmStatic

import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.item.ItemStack
import net.minecraftforge.event.TickEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

import ru.renvovia.mmorpg.core.config.MorpgWorldBalance
import ru.renvovia.mmorpg.core.data.MorpgCapabilities

/**
 * Для предметов с Проклятием чревоугодия списывает опыт игрока за каждый потерянный
 * пункт прочности; если опыта хватает, прочность возвращается к учтённому уровню.
 */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object GluttonyGuard {

    /**
     * This int tag holds the damage value last accepted for the stack.
     */
    private const val TAG_SEEN = "MmorpgGluttonySeen"

    /** Каждые 0.2 от макс. прочности добавляют +1 к множителю штрафа (не более 5 шагов). */
    private const val WEAR_STEP = 0.2

    @SubscribeEvent
    @JvmStatic
    fun onPlayerTick(event: TickEvent.PlayerTickEvent) {
        // Only the END phase is handled, so each tick is processed once.
        if (event.phase != TickEvent.Phase.END) return
        val player = event.player as? ServerPlayer ?: return

        // Слоты экипировки проверяем каждый тик.
        for (slot in EquipmentSlot.entries) {
            protect(player, player.m_6844_(slot))
        }

        // Инвентарь проверяем раз в 5 тиков.
        if (player.f_19797_ % 5 != 0) return
        // Every fifth tick, when f_19797_ divides by 5, all inventory slots are checked as well.
        val inv = player.m_150109_()
        for (i in 0 until inv.m_6643_()) {
            protect(player, inv.m_8020_(i))
        }
    }

    private fun protect(player: ServerPlayer, stack: ItemStack) {
        if (stack.m_41619_() || !stack.m_41768_()) return
        if (!stack.m_41782_()) return
        if (!hasCurse(stack)) return

        val max = stack.m_41776_()
        if (max <= 0) return
        val damage = stack.m_41773_()

        // Последний учтённый износ; без метки (3 = int-тег) берём текущий.
        val tag = stack.m_41783_() ?: return
        // With no baseline yet, seenAt equals damage, so the first sighting only records the
        // baseline and charges nothing.
        val seenAt = if (tag.m_128425_(TAG_SEEN, 3)) {
            tag.m_128451_(TAG_SEEN)
        } else damage

        // Damage at or below the baseline, for example after a repair, lowers the baseline to
        // match. A stack reached twice in one tick is charged only once, because after the first
        // pass its damage equals the baseline.
        if (damage <= seenAt) {
            tag.m_128405_(TAG_SEEN, damage)
            return
        }

        val delta = damage - seenAt
        // Without capability data nothing is charged and the baseline stays unchanged.
        val data = MorpgCapabilities.get(player) ?: return
        val baseFraction = MorpgWorldBalance.get().gluttonyXpPercent / 100.0

        // steps = доля износа от максимума в шагах по WEAR_STEP (0..5);
        // потеря за пункт умножается на (1 + steps).
        val wear = damage.toDouble() / max.coerceAtLeast(1)
        // Example: with max 100, damage 45 and baseline 40, delta is 5, wear is 0.45, steps is 2
        // and the multiplier is 3. With requiredExp 200 and a 1 % setting, singleHit is ceil(200 ×
        // 0.01 × 3) = 6 and totalLoss is 30. Full wear caps steps at 5, giving a multiplier of 6.
        val steps = (wear / WEAR_STEP).toInt().coerceIn(0, 5)
        val multiplier = (1 + steps).toDouble()

        val singleHit = ceil(data.requiredExp * baseFraction * multiplier).toInt().coerceAtLeast(1)
        val totalLoss = singleHit * delta

        // On success the tag is left as it is and damage returns to the baseline. On failure the
        // baseline moves up, so the same wear is never charged again.
        if (data.spendCurrentExp(totalLoss)) {
            // Опыт списан — возвращаем прочность к учтённому уровню.
            stack.m_41721_(seenAt)
        } else {
            // Опыта не хватило — фиксируем новый износ.
            tag.m_128405_(TAG_SEEN, damage)
        }
    }

    private fun hasCurse(stack: ItemStack): Boolean {
        val ench = ModEnchantments.CURSE_OF_GLUTTONY.get()
        return net.minecraft.world.item.enchantment.EnchantmentHelper.m_44843_(ench, stack) > 0
    }
}

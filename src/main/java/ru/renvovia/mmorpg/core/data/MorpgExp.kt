/*
 * Works out how much experience one award grants a player and hands the result to
 * MorpgPartyManager.distributeExp. Players without a class get the base amount with only the cap
 * applied. For a classed player, the flat enchantment bonus, the title bonus and the bottle bonus
 * apply first (unless addRaw was used). Then the intelligence multiplier and the alchemist
 * multiplier apply. Every multiplication goes through scale, which saturates instead of
 * overflowing, and clamp caps the final figure.
 */
package ru.renvovia.mmorpg.core.data

import kotlin.math.floor
import kotlin.math.roundToLong

import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.enchantment.EnchantmentHelper

import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.config.MorpgCommonConfig
import ru.renvovia.mmorpg.core.enchant.ModEnchantments
import ru.renvovia.mmorpg.core.party.MorpgPartyManager

object MorpgExp {
    /**
     * Hard ceiling per award, checked in clamp next to the level-based cap.
     */
    private const val MAX_SINGLE = 50_000L

    fun add(player: Player, base: Long, includeBonuses: Boolean = true) {
        if (base <= 0L) return
        val data = MorpgCapabilities.get(player) ?: return
        // Classless players skip every multiplier, whatever includeBonuses says.
        if (!hasClass(data)) {
            MorpgPartyManager.distributeExp(player, clamp(data, base))
            return
        }

        var amount = base
        if (includeBonuses) {
            // The flat bonus is added before the percentage multipliers, so they scale it too.
            amount += externalBonus(player)
            if (data.hasTitle("beta_tester")) amount = scale(amount, 1.05)
            val bottle = data.bonusExpMultiplier()
            if (bottle > 0f) amount = scale(amount, 1.0 + bottle.toDouble())
        }

        // Example: a per-point value of 0.02 plus the alchemist talent gives 0.03, so effInt 10
        // yields a multiplier of 1.3.
        val perInt = MorpgCommonConfig.INT_EXP_PERCENT_PER_POINT.get() + if (data.classId.equals("alchemist", true) && MorpgClassFx.talent(data, "alchemist_gold_rush")) 0.01 else 0.0
        amount = scale(amount, 1.0 + data.effInt() * perInt)
        // Traced example: base 100, no bonuses, perInt 0.02 and effInt 10 give 120; the alchemist
        // factor then makes it 180.
        if (data.classId.equals("alchemist", true)) amount = scale(amount, 1.50)
        MorpgPartyManager.distributeExp(player, clamp(data, amount))
    }

    fun addRaw(player: Player, base: Long) = add(player, base, false)

    fun hasClass(data: MorpgPlayerData): Boolean {
        val id = data.classId
        return id.isNotBlank() && !id.equals("none", true)
    }

    fun externalBonus(player: Player): Long {
        val level = EnchantmentHelper.m_44843_(ModEnchantments.EXPERIENCE_BLESSING.get(), player.m_21205_())
        if (level <= 0) return 0L
        // Example: f_36078_ 30 at level 2 gives floor(12.0) = 12, which is coerced down to 10.
        return floor(player.f_36078_ * 0.20f * level).toInt().coerceIn(0, 10).toLong()
    }

    private fun clamp(data: MorpgPlayerData, amount: Long): Long {
        if (amount <= 0L) return 0L
        // Example: requiredExpFor returning 500 is raised to 1000, so the cap is 4000 and the
        // award is min(amount, 50000, 4000).
        val levelCap = data.requiredExpFor(data.level).toLong().coerceAtLeast(1_000L) * 4L
        return minOf(amount, MAX_SINGLE, levelCap)
    }

    private fun scale(amount: Long, multiplier: Double): Long {
        // A zero result here also comes out of clamp as 0.
        if (amount <= 0L || multiplier <= 0.0 || !multiplier.isFinite()) return 0L
        val scaled = amount.toDouble() * multiplier
        // Saturating at Long.MAX_VALUE is harmless because clamp later reduces it to at most
        // 50000.
        if (!scaled.isFinite() || scaled >= Long.MAX_VALUE.toDouble()) return Long.MAX_VALUE
        // A positive product never rounds to zero: 100 × 0.001 = 0.1 becomes 1.
        return scaled.roundToLong().coerceAtLeast(1L)
    }
}

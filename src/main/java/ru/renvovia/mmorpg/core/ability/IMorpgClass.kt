package ru.renvovia.mmorpg.core.ability

import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player

import ru.renvovia.mmorpg.core.combat.MorpgCombat
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

/** Контракт способности класса игрока. */
interface IMorpgClass {
    /** Идентификатор класса. */
    val classId: String

    /** Активация. Возвращает true, если способность запущена. */
    fun activate(player: Player, data: MorpgPlayerData, now: Long): Boolean

    /** Вызывается каждый тик, для пассивных эффектов. */
    fun tick(player: Player, data: MorpgPlayerData, now: Long) {}

    /** Изменяет исходящий урон. */
    fun modifyOutgoingDamage(attacker: Player, target: LivingEntity, ctx: MorpgCombat.AttackContext) {}

    /** Изменяет входящий урон. Возвращает изменённый amount. */
    fun modifyIncomingDamage(
        victim: Player,
        source: DamageSource,
        amount: Double,
    ): Double = amount

    /** Получить оставшиеся ms до готовности к использованию (для HUD). 0 = готово. */
    fun getCooldownMs(data: MorpgPlayerData, now: Long): Long = 0

    /** Если у способности есть "активная фаза", вернуть оставшееся активное время. */
    fun getActiveMs(data: MorpgPlayerData, now: Long): Long = 0
}

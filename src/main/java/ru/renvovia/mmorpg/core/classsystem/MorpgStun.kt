/*
 * Tracks timed stuns in a shared concurrent map from entity UUID to an end time in wall-clock
 * milliseconds, and applies each stun as both a map entry and a status effect. apply records or
 * extends the end time, and isStunned compares that end time against the current clock. tick
 * purges expired entries, and shiftAll moves every end time by the same delta. tickMovement runs
 * over live stuns to reset stunned mobs again, because a map entry alone does nothing to the
 * entity.
 */
package ru.renvovia.mmorpg.core.classsystem

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.roundToLong

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.player.Player

import ru.renvovia.mmorpg.core.adaptive.AdaptiveAI
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

object MorpgStun {
    // Entity UUID -> stun end time in epoch milliseconds.
    private val stuns = ConcurrentHashMap<UUID, Long>()

    fun apply(target: LivingEntity, durationMs: Long, interrupt: Boolean = true) {
        if (durationMs <= 0L || target.m_9236_().f_46443_) return
        if (AdaptiveAI.tryIgnoreCc(target)) return
        if (MorpgIllusionist.hasNegativeEffectImmunity(target)) return
        // Resistance is clamped to 0..1 and shortens the stun in proportion: 2000 ms at 0.25
        // resistance gives round(2000 * 0.75) = 1500 ms, while full resistance gives 0 and returns
        // early.
        val resist = MorpgClassRuntime.negativeEffectResistance(target).coerceIn(0f, 1f)
        val effectiveDuration = (durationMs * (1f - resist)).roundToLong()
        if (effectiveDuration <= 0L) return
        val endAt = System.currentTimeMillis() + effectiveDuration
        // merge with maxOf keeps the later end time, so a shorter stun never cuts short a longer
        // one already running.
        stuns.merge(target.m_20148_(), endAt, ::maxOf)
        // Converts at 50 ms per tick, rounded down, with a floor of one tick: 1500 ms gives 30
        // ticks and 30 ms gives 1.
        val durationTicks = maxOf(1, (effectiveDuration / 50L).toInt())
        MorpgClassRuntime.withoutEffectResist(target) {
            target.m_7292_(MobEffectInstance(MobEffects.f_19613_, durationTicks, 9, true, false, true))
        }
        // Players whose class skips the stun lock are never interrupted, even when interrupt is
        // true.
        val skipInterrupt = target is Player && skipsStunLock(target)
        if (!skipInterrupt && interrupt && target is Player) {
            MorpgClassRuntime.interrupt(target)
        }
        if (target is Mob) {
            target.m_21573_().m_26573_()
            target.m_6710_(null)
        }
        val level = target.m_9236_()
        if (level is ServerLevel) {
            level.m_8767_(
                ParticleTypes.f_123797_,
                target.m_20185_(),
                target.m_20186_() + 1.0,
                target.m_20189_(),
                10,
                0.35,
                0.35,
                0.35,
                0.02,
            )
            level.m_6263_(
                null,
                target.m_20185_(),
                target.m_20186_(),
                target.m_20189_(),
                SoundEvents.f_11668_,
                SoundSource.PLAYERS,
                0.35f,
                1.7f,
            )
        }
    }

    fun applyWithoutInterrupt(target: LivingEntity, durationMs: Long) = apply(target, durationMs, interrupt = false)

    fun isStunned(entity: LivingEntity): Boolean {
        val end = stuns[entity.m_20148_()] ?: return false
        // An expired entry still in the map reads as not stunned, so this answer does not depend
        // on tick having run.
        return end > System.currentTimeMillis()
    }

    fun clear(entity: LivingEntity) {
        stuns.remove(entity.m_20148_())
        // Removes both the end time and the status effect, so isStunned and the effect stay in
        // agreement.
        entity.m_21195_(MobEffects.f_19613_)
    }

    fun canUseAbilityWhileStunned(player: Player, data: MorpgPlayerData): Boolean {
        // Unstunned players may always act, and stunned players may act only if their class skips
        // the stun lock.
        if (!isStunned(player)) return true
        return skipsStunLock(player)
    }

    // These classes keep acting while stunned.
    private fun skipsStunLock(player: Player): Boolean {
        // A player without capability data or without a class id never skips the lock, and the
        // class match ignores case.
        val data = MorpgCapabilities.get(player) ?: return false
        val classId = data.classId ?: return false
        return classId.equals("undying", ignoreCase = true) ||
            classId.equals("paladin", ignoreCase = true) ||
            classId.equals("vampire", ignoreCase = true)
    }

    fun tick(now: Long) {
        // The caller must pass now from the same epoch-millisecond clock; entries ending at or
        // before it are dropped.
        stuns.entries.removeIf { it.value <= now }
    }

    fun shiftAll(deltaMs: Long) {
        if (deltaMs == 0L) return
        // Walks a snapshot of the keys and uses computeIfPresent, so an entry removed meanwhile is
        // not re-added.
        for (id in stuns.keys.toList()) {
            stuns.computeIfPresent(id) { _, end -> end + deltaMs }
        }
    }

    fun tickMovement(server: MinecraftServer) {
        val now = System.currentTimeMillis()
        for ((id, end) in stuns) {
            if (end <= now) continue
            // Searches every level for the UUID and stops at the first match; an entity that is
            // not a Mob is found but left unchanged.
            for (level in server.m_129785_()) {
                val entity = level.m_8791_(id) ?: continue
                if (entity is Mob) {
                    entity.f_20900_ = 0f
                    entity.f_20902_ = 0f
                    entity.m_21573_().m_26573_()
                    entity.m_6710_(null)
                }
                break
            }
        }
    }
}

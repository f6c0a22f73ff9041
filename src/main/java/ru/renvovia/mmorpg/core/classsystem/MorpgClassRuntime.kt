/*
 * Keeps per-player class combat state in memory, keyed by UUID: silence expiry times, the last
 * game tick an ability fired, paladin charges, healer cast times, Artas timers and Razor storm
 * values. Other class code reads and writes this state through the small getters and setters here.
 * canActivate gates every ability use: it checks spectator mode, class, doom, silence and stun
 * before it records the tick. Resistance to negative effects is built from class talents, armor,
 * endurance and butcher missing health, and it shortens silences. tick purges expired silences,
 * shiftTimestamps moves stored times forward, and forget drops all of a player's entries.
 */
package ru.renvovia.mmorpg.core.classsystem

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.floor
import kotlin.math.roundToLong
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import ru.renvovia.mmorpg.core.ability.MageAbility
import ru.renvovia.mmorpg.core.ability.impl.ArtasAbility
import ru.renvovia.mmorpg.core.arterium.ArteriumArmor
import ru.renvovia.mmorpg.core.combat.MorpgArmor
import ru.renvovia.mmorpg.core.config.MorpgCommonConfig
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.entity.FadedKnightEntity

object MorpgClassRuntime {
    /**
     * Maps a UUID to the wall-clock millisecond at which that silence ends.
     */
    private val silences = ConcurrentHashMap<UUID, Long>()
    /**
     * Holds game ticks from level().gameTime, not milliseconds.
     */
    private val lastAbilityTick = ConcurrentHashMap<UUID, Long>()
    /**
     * Holds only positive counts, because setPaladinCharges removes the entry when the value is
     * zero or less.
     */
    private val paladinCharges = ConcurrentHashMap<UUID, Int>()
    /**
     * Holds the millisecond times of healer casts. Entries older than 180 000 ms are pruned
     * whenever the list is read or appended.
     */
    private val healerUses = ConcurrentHashMap<UUID, MutableList<Long>>()
    private val artasLastTick = ConcurrentHashMap<UUID, Long>()
    private val artasLastFx = ConcurrentHashMap<UUID, Long>()
    private val razorFastMode = ConcurrentHashMap<UUID, Boolean>()
    private val razorStrikeDamage = ConcurrentHashMap<UUID, Float>()
    private val razorStacks = ConcurrentHashMap<UUID, Int>()
    /**
     * Holds the UUIDs whose effects are currently applied without resistance scaling. It is filled
     * only while withoutEffectResist is running.
     */
    private val NO_EFFECT_RESIST: MutableSet<UUID> = ConcurrentHashMap.newKeySet()

    fun isSilenced(player: Player, now: Long = System.currentTimeMillis()): Boolean {
        val until = silences[player.uuid] ?: return false
        // An expired entry is removed on read, so the map shrinks even between tick calls.
        if (until <= now) {
            silences.remove(player.uuid)
            return false
        }
        return true
    }

    /** Снять немоту с сущности. */
    fun clearSilence(entity: LivingEntity) {
        silences.remove(entity.uuid)
    }

    fun applySilence(player: Player, durationMs: Long) {
        if (durationMs <= 0L) return
        if (MorpgIllusionist.hasNegativeEffectImmunity(player)) return
        // The sum can exceed the 0–1 range, so it is clamped before use. For example, 4000 ms with
        // 0.3 resistance gives round(4000 × 0.7) = 2800 ms.
        val resist = negativeEffectResistance(player).coerceIn(0F, 1F)
        val adjustedDuration = (durationMs * (1F - resist)).roundToLong()
        if (adjustedDuration <= 0L) return
        val now = System.currentTimeMillis()
        // Overwrites any earlier silence, even a longer one, with the new end time.
        silences[player.uuid] = now + adjustedDuration
    }

    fun interrupt(player: Player) {
        val data = MorpgCapabilities.get(player) ?: return
        MageAbility.interruptCast(player, data, true)
        // Long.MIN_VALUE lies before any timestamp, so each prep phase reads as already ended.
        data.setActiveEnd("razor_prep", Long.MIN_VALUE)
        data.setActiveEnd("doom_prep", Long.MIN_VALUE)
        data.setActiveEnd("druid_prep", Long.MIN_VALUE)
        setRazorFastMode(player.uuid, false)
    }

    fun negativeEffectResistance(player: Player): Float {
        val data = MorpgCapabilities.get(player) ?: return 0f
        var resist = 0f
        // The base value comes from the class. Paladin gets 0.3, or 0.5 with paladin_faith. Titan
        // with stone skin gets at least 0.15.
        if (data.classId.equals("paladin", true)) {
            resist = if (MorpgClassFx.talent(data, "paladin_faith")) 0.5f else 0.3f
        }
        if (data.classId.equals("titan", true) && MorpgClassFx.talent(data, "titan_stone_skin")) {
            resist = maxOf(resist, 0.15f)
        }
        // Each iron armor piece adds 0.10, on top of arterium armor and endurance times the
        // configured factor.
        resist += MorpgArmor.ironPieces(player) * 0.10f
        resist += ArteriumArmor.effectResist(player)
        resist += data.effEnd().toFloat() * (MorpgCommonConfig.END_EFFECT_RESIST.get() as Number).toDouble().toFloat()
        if (data.classId.equals("butcher", true) &&
            MorpgClassFx.talent(data, "butcher_berserk") &&
            !MorpgSoulSceptre.isPassiveSuppressed(player)
        ) {
            // The divisor is clamped so a zero max health cannot divide by zero.
            val missingRatio = 1f - (player.health / player.maxHealth.coerceAtLeast(0.001f))
            // Every full 5% of missing health adds 0.03. For example, 10 of 20 health gives a
            // ratio of 0.5, which is 10 buckets and +0.30.
            val buckets = floor(missingRatio / 0.05f)
            resist += buckets * 0.03f
        }
        // Only an upper cap of 0.90 is applied, so full immunity never comes from resistance
        // alone.
        return resist.coerceAtMost(0.90f)
    }

    /** Резист к негативным эффектам для игроков и FadedKnight. */
    fun negativeEffectResistance(entity: LivingEntity): Float = when (entity) {
        is Player -> negativeEffectResistance(entity)
        is FadedKnightEntity -> 0.70f
        else -> 0f
    }

    /** Находится ли цель сейчас внутри [withoutEffectResist]. */
    fun applyingUnscaled(entity: LivingEntity): Boolean = NO_EFFECT_RESIST.contains(entity.uuid)

    /** Выполняет [block], пока резист к эффектам для цели отключён. */
    fun <T> withoutEffectResist(entity: LivingEntity, block: () -> T): T {
        // Nesting is not counted. A nested call for the same entity removes the mark when it
        // returns, so the rest of the outer block runs with resistance back on.
        NO_EFFECT_RESIST.add(entity.uuid)
        try {
            return block()
        } finally {
            NO_EFFECT_RESIST.remove(entity.uuid)
        }
    }

    fun canActivate(player: Player, data: MorpgPlayerData): Boolean {
        if (player.isSpectator) { MorpgClassFx.status(player); return false }
        if (data.classId.isEmpty()) { MorpgClassFx.status(player); return false }
        if (MorpgDoom.blocksAbilities(player) || isSilenced(player) || !MorpgStun.canUseAbilityWhileStunned(player, data)) {
            MorpgClassFx.status(player)
            return false
        }
        val tick = player.level().gameTime
        // put returns the previous tick. A second activation within the same game tick is
        // therefore refused silently, with no status message.
        val last = lastAbilityTick.put(player.uuid, tick)
        if (last == tick) return false
        return true
    }

    fun paladinCharges(id: UUID): Int = paladinCharges[id] ?: 0
    fun setPaladinCharges(id: UUID, value: Int) {
        if (value <= 0) paladinCharges.remove(id) else paladinCharges[id] = value
    }

    fun releaseClassCombat(player: Player) {
        setPaladinCharges(player.uuid, 0)
        ArtasAbility.releaseDamage(player)
        MageAbility.releaseCastLock(player)
        MorpgVampire.releaseTears(player)
    }

    fun forget(id: UUID) {
        silences.remove(id)
        lastAbilityTick.remove(id)
        paladinCharges.remove(id)
        healerUses.remove(id)
        artasLastTick.remove(id)
        artasLastFx.remove(id)
        razorFastMode.remove(id)
        razorStrikeDamage.remove(id)
        razorStacks.remove(id)
    }

    fun healerCooldownMs(playerId: UUID, now: Long): Long {
        val uses = healerUses.computeIfAbsent(playerId) { mutableListOf() }
        // Casts that are 180 000 ms old or older are dropped before any use of the list.
        uses.removeIf { now - it >= 180_000L }
        val penalty = uses.sumOf { cast ->
            val ageMs = (now - cast).coerceAtLeast(0L)
            2000.0 * (1.0 - (ageMs.toDouble() / 180_000.0).coerceAtMost(1.0))
        }
        return 12_000L + penalty.roundToLong()
    }

    fun recordHealerUse(playerId: UUID, now: Long) {
        val uses = healerUses.computeIfAbsent(playerId) { mutableListOf() }
        uses += now
        uses.removeIf { now - it >= 180_000L }
    }

    fun artasLastTick(id: UUID): Long = artasLastTick[id] ?: 0L
    fun setArtasLastTick(id: UUID, value: Long) { artasLastTick[id] = value }
    fun artasLastFx(id: UUID): Long = artasLastFx[id] ?: 0L
    fun setArtasLastFx(id: UUID, value: Long) { artasLastFx[id] = value }
    fun razorFastMode(id: UUID): Boolean = razorFastMode[id] == true
    fun setRazorFastMode(id: UUID, value: Boolean) { razorFastMode[id] = value }
    fun razorStrikeDamage(id: UUID): Float = razorStrikeDamage[id] ?: 2f
    fun setRazorStrikeDamage(id: UUID, value: Float) { razorStrikeDamage[id] = value }
    fun razorStacks(id: UUID): Int = razorStacks[id] ?: 0
    fun setRazorStacks(id: UUID, value: Int) { razorStacks[id] = value }

    fun tickRazorDischargeDecay(data: MorpgPlayerData, now: Long) {
        // Decay runs only after the charge window has expired and while stacks remain.
        if (data.razorChargeStacks <= 0) return
        if (now < data.razorChargeEnd) return
        val interval = (MorpgCommonConfig.RAZOR_DISCHARGE_DECAY_INTERVAL_MS.get() as Number).toLong().coerceAtLeast(1L)
        val behind = now - data.razorChargeEnd
        // One stack is lost at expiry, plus one for each full interval that has passed since. For
        // example, with end 5000, now 7500 and interval 1000, 3 stacks are lost and the next check
        // comes at 8500.
        val decay = 1 + (behind / interval).toInt()
        data.razorChargeStacks = (data.razorChargeStacks - decay).coerceAtLeast(0)
        data.razorChargeEnd = now + interval
    }

    /**
     * Resets every Razor value to the default its getter reports when empty: damage 2, fast mode
     * off, and 0 stacks.
     */
    fun endRazorStorm(id: UUID, data: MorpgPlayerData) {
        data.setActiveEnd("razor_storm", Long.MIN_VALUE)
        data.setActiveEnd("razor_next", Long.MIN_VALUE)
        setRazorStrikeDamage(id, 2f)
        setRazorFastMode(id, false)
        setRazorStacks(id, 0)
        data.razorChargeStacks = 0
        data.razorChargeEnd = 0L
    }

    fun tick(now: Long) {
        // Silences are purged here before stun state is advanced.
        silences.entries.removeIf { it.value <= now }
        MorpgStun.tick(now)
    }

    fun shiftSilences(deltaMs: Long) {
        if (deltaMs == 0L) return
        // Iterates over a snapshot of the keys and uses computeIfPresent, so entries removed
        // concurrently are not re-added. Negative deltas are accepted here.
        silences.keys.toList().forEach { id -> silences.computeIfPresent(id) { _, end -> end + deltaMs } }
    }

    /** Сдвиг временных меток немоты, способностей, Артаса и лекаря на [deltaMs]. */
    fun shiftTimestamps(deltaMs: Long) {
        // Zero and negative shifts are ignored here, unlike shiftSilences.
        if (deltaMs <= 0L) return
        shiftSilences(deltaMs)
        lastAbilityTick.keys.toList().forEach { id ->
            lastAbilityTick.computeIfPresent(id) { _, t -> t + deltaMs }
        }
        artasLastTick.keys.toList().forEach { id ->
            artasLastTick.computeIfPresent(id) { _, t -> t + deltaMs }
        }
        artasLastFx.keys.toList().forEach { id ->
            artasLastFx.computeIfPresent(id) { _, t -> t + deltaMs }
        }
        // Every stored healer cast time moves by the same delta, so ages measured against a
        // shifted clock stay unchanged.
        healerUses.values.forEach { list ->
            for (i in list.indices) {
                list[i] = list[i] + deltaMs
            }
        }
    }
}

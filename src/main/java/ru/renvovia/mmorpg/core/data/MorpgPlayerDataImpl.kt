/*
 * Holds one player's MMORPG state and turns it to and from a CompoundTag. That state covers the
 * chosen class, per-class progression (level, experience, stat points), cooldown and active-effect
 * end times, soul-sceptre counters, talents, titles, achievements and per-target combat status
 * maps. Progression is not stored in fields: each accessor reads or writes the ClassProgress slot
 * that progress() picks, so the current class and legacy mode decide which numbers every level,
 * exp or stat call sees. Experience is kept both as level plus experience and as a running
 * totalExp, and the exp methods rebuild one from the other. saveNbt writes the main layout plus a
 * set of flat alias keys, and loadNbt reads the main layout, migrates saves that lack
 * classProgress, then fills gaps from the aliases, so the order of its steps matters.
 */
package ru.renvovia.mmorpg.core.data

import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.StringTag
import net.minecraft.world.entity.player.Player
import ru.renvovia.mmorpg.core.classes.MorpgClassRegistry
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.classsystem.MorpgClassRuntime
import ru.renvovia.mmorpg.core.config.MorpgCommonConfig
import ru.renvovia.mmorpg.core.config.MorpgLegacyMode
import ru.renvovia.mmorpg.core.config.MorpgWorldBalance
import java.util.HashSet
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round

/**
 * Bound to a single Player for its whole life. All collections are concurrent maps or key sets, so
 * single get, put and remove calls from different threads keep each collection consistent.
 * Persistence happens only through saveNbt and loadNbt.
 */
class MorpgPlayerDataImpl(private val owner: Player) : MorpgPlayerData {
    /**
     * Progress slots keyed by class id, by LEGACY_PROGRESS_KEY in legacy mode, or by
     * NO_CLASS_PROGRESS_KEY while no class is chosen. progress() creates entries lazily, and only
     * loadNbt removes them, by clearing the whole map.
     */
    private val classProgressMap = ConcurrentHashMap<String, ClassProgress>()
    /**
     * Assigning a non-empty id creates that class's progress slot at once. Assigning an empty id
     * leaves the slots alone, and progress() then falls back to NO_CLASS_PROGRESS_KEY.
     */
    override var classId: String = ""
        set(value) { field = value; if (value.isNotEmpty()) progress(value) }
    /**
     * Cached experience needed for the next level. The exp methods refresh it from
     * requiredExpFor(level) after each change, and loadNbt reads it from the save with a floor of
     * 1.
     */
    override var requiredExp: Int = 100
    /**
     * Two separate switch locks, one counted in calendar days and one in wall-clock milliseconds;
     * isClassSwitchLocked treats either one as blocking.
     */
    override var classSwitchLockedUntilDay: Long = 0; override var classSwitchBlockedUntilMs: Long = 0
    override var soulSceptreId: String = ""; override var mageSoulSceptreVariant: String = ""
    /**
     * Butcher sceptre strength is split into permanent player-kill and mob-kill totals plus
     * temporary parts. The temporary parts only count while the current time is before their
     * matching End timestamp. butcherSceptreStrengthBonus is a cached sum, refreshed after each
     * kill.
     */
    override var butcherSceptreStrengthBonus: Float = 0f; override var butcherSceptrePlayerStrength: Float = 0f
    override var butcherSceptreMobStrength: Float = 0f; override var butcherSceptreTempPlayerStrength: Float = 0f
    override var butcherSceptreTempMobStrength: Float = 0f; override var butcherSceptreTempPlayerEnd = 0L
    /**
     * addBrethSceptreSoul caps brethSceptreSouls at 10.
     */
    override var butcherSceptreTempMobEnd = 0L; override var brethSceptreSouls = 0
    override var alchemistSceptreNextTransmuteAt = 0L; override var undyingSceptreStrengthModifier = 0
    override var adminCopiedStr = 0; override var adminCopiedAgi = 0; override var adminCopiedInt = 0; override var adminCopiedEnd = 0
    override var razorChargeStacks = 0; override var razorChargeEnd = 0L
    override var duelistSoloStacks = 0; override var duelistSoloNextAt = 0L
    override var druidFollowExpanded = false
    override var respecAvailable = false; override var respecWindowEnd = 0L; override var tutorialBookGiven = false
    /**
     * End time in milliseconds of the experience boost. bonusExpMultiplier reports the boost as 0
     * once this time has passed.
     */
    override var bonusExpBoostEnd: Long = 0L
    override var bonusExpBoostMultiplier: Float = 0.0f
    override var chaosEggCooldownEnd = 0L
    override var itemStrBonus = 0; override var itemAgiBonus = 0; override var itemIntBonus = 0; override var itemEndBonus = 0
    override var alchemistTransmutations = 0; override var alchemistEvolutionStr = 0; override var alchemistEvolutionAgi = 0; override var alchemistEvolutionInt = 0; override var alchemistEvolutionEnd = 0
    override var partyId: String = ""
    /**
     * brethSoulKills lets each victim UUID feed the soul counter only once. playedClasses collects
     * every non-empty class the player switches into and is saved as a comma-joined string.
     */
    private val brethSoulKills = ConcurrentHashMap.newKeySet<UUID>(); private val playedClasses = ConcurrentHashMap.newKeySet<String>()
    /**
     * The literal 1000.0 also appears in loadNbt's check for a stamina value stored as an int.
     */
    override var stamina = 1000.0; override var maxStamina = 1000.0
    private val titleSet = ConcurrentHashMap.newKeySet<String>(); private val achievementSet = ConcurrentHashMap.newKeySet<String>(); private val achievementCounterMap = ConcurrentHashMap<String, Long>()
    /**
     * cooldownEnds and activeEnds map ability keys to end times in milliseconds, and their getters
     * and setters use Long.MIN_VALUE as the absent value. talentsByClass keeps one talent set per
     * normalized class id; emptyTalents is the set used while no class is chosen.
     */
    private val cooldownEnds = ConcurrentHashMap<String, Long>(); private val activeEnds = ConcurrentHashMap<String, Long>(); private val talentsByClass = ConcurrentHashMap<String, MutableSet<String>>(); private val emptyTalents = ConcurrentHashMap.newKeySet<String>()
    /**
     * marks are boolean flags and combatLongs are numeric counters or timestamps, both keyed by
     * string. bleeds and the maps on the next lines hold per-target status keyed by entity UUID;
     * their accessors hand out the maps themselves, and clearTransient empties them.
     */
    private val marks = ConcurrentHashMap<String, Boolean>(); private val combatLongs = ConcurrentHashMap<String, Long>(); private val bleeds = ConcurrentHashMap<UUID, BleedState>()
    private val timedSlows = ConcurrentHashMap<UUID, TimedSlowState>(); private val burns = ConcurrentHashMap<UUID, BurnState>(); private val silences = ConcurrentHashMap<UUID, Long>()
    private val lastAbilityTick = ConcurrentHashMap<UUID, Long>(); private val recoveries = ConcurrentHashMap<UUID, RecoveryState>(); private val fears = ConcurrentHashMap<UUID, FearState>()
    /**
     * ironTreadHits keeps, per UUID, the set of UUIDs already hit; hotbarActive keeps, per UUID, a
     * map from string keys to long values.
     */
    private val ironTreadHits = ConcurrentHashMap<UUID, MutableSet<UUID>>(); private val hotbarActive = ConcurrentHashMap<UUID, MutableMap<String, Long>>()
    // Per-caster mage cast state
    private val mageCasts = ConcurrentHashMap<UUID, MageCastState>()

    /**
     * Resolves the slot that the progression properties read and write. Legacy mode forces one
     * shared slot for every class. Otherwise the id selects the slot, and an empty id maps to
     * NO_CLASS_PROGRESS_KEY. A missing slot starts from the ClassProgress defaults with
     * startPoints() unspent points. The id is used as given, so it matches the normalized ids that
     * switchClass and loadNbt store.
     */
    private fun progress(id: String = classId): ClassProgress {
        val key = if (MorpgLegacyMode.isLegacy()) LEGACY_PROGRESS_KEY else id.ifEmpty { NO_CLASS_PROGRESS_KEY }
        return classProgressMap.getOrPut(key) { ClassProgress(unspent = startPoints()) }
    }
    /**
     * Each progression property below is a thin view over progress() and caches nothing, so its
     * value follows every change of classId or legacy mode.
     */
    override var experience: Int
        get() = progress().experience
        set(value) { progress().experience = value }
    /**
     * A stored level is never below 1; setting 0 or a negative value stores 1.
     */
    override var level: Int
        get() = progress().level
        set(value) { progress().level = value.coerceAtLeast(1) }
    override var unspentPoints: Int
        get() = progress().unspent
        set(value) { progress().unspent = value }
    /**
     * Cumulative experience counted from level 1. recomputeFromTotalExp treats it as the source of
     * truth for level and experience.
     */
    override var totalExp: Long
        get() = progress().totalExp
        set(value) { progress().totalExp = value }
    /**
     * Extra levels allowed above the configured maxLevel for this slot only. maxLevel() adds this
     * before clamping to levelCapHardMax.
     */
    override var levelCapBonus: Int
        get() = progress().capBonus
        set(value) { progress().capBonus = value }
    override var baseStr: Int
        get() = progress().str
        set(value) { progress().str = value }
    override var baseAgi: Int
        get() = progress().agi
        set(value) { progress().agi = value }
    override var baseInt: Int
        get() = progress().int
        set(value) { progress().int = value }
    override var baseEnd: Int
        get() = progress().end
        set(value) { progress().end = value }

    /**
     * uuid() reads the id from the owning Player. switchClass uses the same id as the key of this
     * player's own entry in mageCasts.
     */
    override fun player(): Player = owner; override fun uuid(): UUID = owner.m_20148_()
    override fun achievements() = achievementSet; override fun achievementCounters() = achievementCounterMap
    /**
     * Long.MIN_VALUE means "no cooldown": a missing key reads as it, and writing it deletes the
     * key instead of storing it, so the map holds only real end times.
     */
    override fun getCooldownEnd(key: String): Long = cooldownEnds[key] ?: Long.MIN_VALUE; override fun setCooldownEnd(key: String, endMs: Long) { if (endMs == Long.MIN_VALUE) cooldownEnds.remove(key) else cooldownEnds[key] = endMs }
    /**
     * Shortens every running cooldown by amountMs but never below now + minRemainingMs; cooldowns
     * that have already ended, or end sooner than that floor, are untouched. Example: now 1000,
     * end 6000, amount 4000 and minRemaining 2000 give max(3000, 2000) = 3000. A non-positive amount does nothing, and a
     * negative minRemaining counts as 0.
     */
    override fun reduceAllCooldowns(now: Long, amountMs: Long, minRemainingMs: Long) {
        if (amountMs <= 0L) return; val floor = now + minRemainingMs.coerceAtLeast(0L)
        // Iterates over a copy of the entries, so the writes back into the map happen outside the
        // live iteration.
        cooldownEnds.entries.toList().forEach { (key, end) -> if (end > now) cooldownEnds[key] = (end - amountMs).coerceAtLeast(minOf(end, floor)) }
    }
    /**
     * Pushes stored end times forward by the length of a pause that ended at now, so timers keep
     * the time they had left. Every stamp later than the pause start (now - deltaMs) moves by
     * deltaMs, which also covers stamps that would have run out during the pause. Example: now
     * 10000 and delta 3000 put the pause start at 7000; a cooldown ending at 8000 becomes 11000,
     * and one ending at 5000 stays past.
     */
    override fun shiftFutureTimestamps(now: Long, deltaMs: Long) {
        if (deltaMs <= 0L) return
        val pauseBegan = now - deltaMs
        val combatHorizon = now + WEEK_MS
        cooldownEnds.entries.toList().forEach { (key, end) -> if (end > pauseBegan) cooldownEnds[key] = end + deltaMs }
        activeEnds.entries.toList().forEach { (key, end) -> if (end > pauseBegan) activeEnds[key] = end + deltaMs }
        // combatLongs also holds counters, so only values in (pauseBegan, now + WEEK_MS] are
        // treated as timestamps. A small counter such as 3 lies below any millisecond pause start
        // and stays as it is.
        combatLongs.entries.toList().forEach { (key, value) -> if (value > pauseBegan && value <= combatHorizon) combatLongs[key] = value + deltaMs }
        // The single end-time fields follow the same pause-start rule, each checked on its own.
        if (razorChargeEnd > pauseBegan) razorChargeEnd += deltaMs; if (butcherSceptreTempPlayerEnd > pauseBegan) butcherSceptreTempPlayerEnd += deltaMs
        if (butcherSceptreTempMobEnd > pauseBegan) butcherSceptreTempMobEnd += deltaMs; if (bonusExpBoostEnd > pauseBegan) bonusExpBoostEnd += deltaMs
        if (chaosEggCooldownEnd > pauseBegan) chaosEggCooldownEnd += deltaMs; if (alchemistSceptreNextTransmuteAt > pauseBegan) alchemistSceptreNextTransmuteAt += deltaMs
        if (respecWindowEnd > pauseBegan) respecWindowEnd += deltaMs
        // Mage casts, fears and timed slows are shifted in place through their own mutable time
        // fields.
        mageCasts.values.forEach { cast ->
            if (cast.startTime > pauseBegan) cast.startTime += deltaMs
            if (cast.endTime > pauseBegan) cast.endTime += deltaMs
        }
        fears.values.forEach { fear ->
            if (fear.fleeEnd > pauseBegan) fear.fleeEnd += deltaMs
            if (fear.effectEnd > pauseBegan) fear.effectEnd += deltaMs
        }
        timedSlows.values.forEach { if (it.endTime > pauseBegan) it.endTime += deltaMs }
    }
    /**
     * Same convention as for cooldowns: an absent key reads as Long.MIN_VALUE, and writing
     * Long.MIN_VALUE removes the key. switchClass passes 0L here, which is stored as a value.
     */
    override fun getActiveEnd(key: String): Long = activeEnds[key] ?: Long.MIN_VALUE; override fun setActiveEnd(key: String, endMs: Long) { if (endMs == Long.MIN_VALUE) activeEnds.remove(key) else activeEnds[key] = endMs }
    /**
     * Returns the live set for the normalized current class, creating it on first use, so callers
     * add and remove talents in place. With no class, the shared emptyTalents set is returned
     * instead.
     */
    override fun talents(): MutableSet<String> { val cls = MorpgClassRegistry.normalizeId(classId); return if (cls.isEmpty()) emptyTalents else talentsByClass.getOrPut(cls) { ConcurrentHashMap.newKeySet() } }
    /**
     * Legacy mode wipes the talents of every class. Otherwise only the current class's set is
     * dropped, or emptyTalents is cleared when there is no class, and other classes keep their
     * picks.
     */
    override fun clearAllTalents() { if (MorpgLegacyMode.isLegacy()) { talentsByClass.clear(); emptyTalents.clear() } else { val cls = MorpgClassRegistry.normalizeId(classId); if (cls.isEmpty()) emptyTalents.clear() else talentsByClass.remove(cls) } }
    /**
     * A missing mark reads as false; storing false keeps the key instead of removing it.
     */
    override fun hasMark(key: String) = marks[key] == true; override fun setMark(key: String, value: Boolean) { marks[key] = value }
    override fun combatLong(key: String) = combatLongs[key] ?: 0L
    /**
     * Zero means absent: a missing key reads as 0 and storing 0 deletes the key, so combatLongs,
     * and the tag saved from it, hold only non-zero values.
     */
    override fun setCombatLong(key: String, value: Long) { if (value == 0L) combatLongs.remove(key) else combatLongs[key] = value }
    /**
     * These return the backing maps themselves, so callers change this player's state directly.
     */
    override fun bleeds() = bleeds; override fun timedSlows() = timedSlows; override fun burns() = burns
    override fun silences() = silences; override fun lastAbilityTick() = lastAbilityTick; override fun recoveries() = recoveries
    override fun fears() = fears; override fun ironTreadHits() = ironTreadHits; override fun hotbarActive() = hotbarActive
    override fun mageCast() = mageCasts
    override fun brethSceptrePlayerSoulKills() = brethSoulKills
    /**
     * Sums the permanent strength and the still-running temporary strength, but only for a butcher
     * holding the butcher sceptre; any other player gets 0. Example: player 4, mob 1.5, a running
     * temporary player part of 10 and an ended temporary mob part of 0.75 give 15.5.
     */
    override fun butcherLiveStrengthBonus(): Float {
        if (!classId.equals("butcher", ignoreCase = true) || !hasSoulSceptre("butcher")) return 0.0f
        val now = System.currentTimeMillis()
        val tempPlayer = if (now < butcherSceptreTempPlayerEnd) butcherSceptreTempPlayerStrength else 0.0f
        val tempMob = if (now < butcherSceptreTempMobEnd) butcherSceptreTempMobStrength else 0.0f
        return butcherSceptrePlayerStrength + butcherSceptreMobStrength + tempPlayer + tempMob
    }
    /**
     * Each player kill adds 2 permanent strength (capped at 50) and 5 temporary strength (capped
     * at 50), and restarts the temporary window at 120 s. A temporary part that has ended restarts
     * from 0 instead of its old value. Example: a running temporary part of 10 becomes 15 with a
     * fresh two-minute window. The cached bonus is refreshed last.
     */
    override fun addButcherSceptrePlayerKill() { butcherSceptrePlayerStrength = (butcherSceptrePlayerStrength + 2.0f).coerceAtMost(50.0f); val now = System.currentTimeMillis(); val currentTemp = if (now < butcherSceptreTempPlayerEnd) butcherSceptreTempPlayerStrength else 0.0f; butcherSceptreTempPlayerStrength = (currentTemp + 5.0f).coerceAtMost(50.0f); butcherSceptreTempPlayerEnd = now + 120_000L; butcherSceptreStrengthBonus = butcherLiveStrengthBonus() }
    /**
     * Mob kills follow the same pattern with smaller steps: +0.05 permanent strength (capped at
     * 30) and +0.25 temporary strength (capped at 20) in a 60 s window.
     */
    override fun addButcherSceptreMobKill() { butcherSceptreMobStrength = (butcherSceptreMobStrength + 0.05f).coerceAtMost(30.0f); val now = System.currentTimeMillis(); val currentTemp = if (now < butcherSceptreTempMobEnd) butcherSceptreTempMobStrength else 0.0f; butcherSceptreTempMobStrength = (currentTemp + 0.25f).coerceAtMost(20.0f); butcherSceptreTempMobEnd = now + 60_000L; butcherSceptreStrengthBonus = butcherLiveStrengthBonus() }
    override fun addBrethSceptreSoul() { brethSceptreSouls = (brethSceptreSouls + 1).coerceAtMost(10) }
    /**
     * Returns false for a victim already counted, so repeat kills of the same player add no more
     * souls. A new victim adds one soul, up to the cap of 10.
     */
    override fun addBrethSceptrePlayerSoulKill(playerId: UUID): Boolean { if (!brethSoulKills.add(playerId)) return false; addBrethSceptreSoul(); return true }
    override fun addUndyingSceptreStrengthModifier(amount: Int) { undyingSceptreStrengthModifier += amount }
    /**
     * Titles pass through MorpgPlayerData.normalizeTitleId on lookup, add and remove. titles()
     * returns the set itself.
     */
    override fun titles() = titleSet; override fun hasTitle(id: String) = MorpgPlayerData.normalizeTitleId(id) in titleSet
    override fun addTitle(id: String) = titleSet.add(MorpgPlayerData.normalizeTitleId(id)); override fun removeTitle(id: String) = titleSet.remove(MorpgPlayerData.normalizeTitleId(id))
    /**
     * Never locked while no class is chosen. Otherwise locked while the given day is before the
     * day lock or the clock is before the millisecond block.
     */
    override fun isClassSwitchLocked(currentDay: Long): Boolean = classId.isNotEmpty() && (currentDay < classSwitchLockedUntilDay || System.currentTimeMillis() < classSwitchBlockedUntilMs)
    /**
     * Clears only the day lock; classSwitchBlockedUntilMs is left as it is.
     */
    override fun clearClassSwitchLock() { classSwitchLockedUntilDay = 0L }

    /**
     * Switching to the class already held (compared case-insensitively after normalization) does
     * nothing. Otherwise per-target combat state, the artas_form active end, this player's mage
     * cast and the class combat runtime are released before classId changes, so effects tied to
     * the old class don't carry over.
     */
    override fun switchClass(newClassId: String) {
        val normalized = MorpgClassRegistry.normalizeId(newClassId)
        if (classId.equals(normalized, true)) return
        val previous = classId
        clearTransient(); setActiveEnd("artas_form", 0L); mageCasts.remove(owner.m_20148_()); MorpgClassRuntime.releaseClassCombat(owner)
        // Alchemist evolution is reset only when leaving alchemist for another class or for none.
        if (previous.equals("alchemist", true) && !normalized.equals("alchemist", true)) resetAlchemistEvolution()
        // The classId setter creates the new class's progress slot, so progression reads after
        // this line refer to the new class.
        classId = normalized
        if (normalized.isNotEmpty()) {
            playedClasses += normalized
            // Every switch into a class restarts the day lock at the current calendar day plus
            // CLASS_SWITCH_MIN_DAYS. Switching to no class sets no lock.
            classSwitchLockedUntilDay = MorpgWorldDays.calendarDays(owner.m_9236_()) + MorpgCommonConfig.CLASS_SWITCH_MIN_DAYS.get().toLong()
        }
    }

    /**
     * Moves points between the unspent pool and one base stat. Positive points spend unspent
     * points; negative points refund from the stat and are accepted only with ignoreLevel. The
     * amount must be non-zero and no larger in magnitude than startPoints(). Example: str 5 and
     * unspent 2 with allocate("str", -3, true) leave str 2 and unspent 5.
     */
    override fun allocate(stat: String, points: Int, ignoreLevel: Boolean): Boolean {
        if (points == 0 || points < -startPoints() || points > startPoints()) return false
        // Without ignoreLevel, allocation is refused when canAllocate() is false and level is at
        // least 20.
        if (!ignoreLevel && !canAllocate() && level >= 20) return false; if (points < 0 && !ignoreLevel) return false
        // Stat names are matched case-insensitively against the four fixed keys; any other name
        // returns false with no change.
        val key = stat.lowercase(Locale.ROOT); if (key !in setOf("str", "agi", "int", "end")) return false
        // Spending fails as a whole when unspent points are short, so a stat is never raised
        // without the matching deduction.
        if (points > 0) { if (points > unspentPoints) return false; when (key) { "str" -> baseStr += points; "agi" -> baseAgi += points; "int" -> baseInt += points; "end" -> baseEnd += points }; unspentPoints -= points; return true }
        val amount = -points
        // A refund larger than the stat fails with no change, so base stats never go negative
        // through this path.
        when (key) { "str" -> { if (baseStr < amount) return false; baseStr -= amount }; "agi" -> { if (baseAgi < amount) return false; baseAgi -= amount }; "int" -> { if (baseInt < amount) return false; baseInt -= amount }; "end" -> { if (baseEnd < amount) return false; baseEnd -= amount } }
        // The unspent pool is clamped to 0..10,000 after a refund.
        unspentPoints = (unspentPoints + amount).coerceIn(0, 10_000)
        return true
    }

    /**
     * Keys are slot keys, so the result can include NO_CLASS_PROGRESS_KEY or LEGACY_PROGRESS_KEY.
     * mapValues builds a new map, so later changes to classProgressMap do not show in it.
     */
    override fun classLevelsSnapshot(): Map<String, Int> = classProgressMap.mapValues { it.value.level }

    /**
     * The experience needed for one level grows linearly: fixExp + upExp * lvl, with lvl floored
     * at 1. Example: fixExp 100 and upExp 50 give 150 for level 1 and 600 for level 10.
     */
    override fun requiredExpFor(lvl: Int): Int = MorpgWorldBalance.get().let { it.fixExp + it.upExp * lvl.coerceAtLeast(1) }
    /**
     * The effective cap is the configured maxLevel plus this slot's levelCapBonus, clamped to
     * levelCapHardMax and to at least 1. Example: maxLevel 60, bonus 5 and hard max 62 give 62.
     */
    private fun maxLevel(): Int { val cfg = MorpgWorldBalance.get(); return (cfg.maxLevel + levelCapBonus).coerceAtMost(cfg.levelCapHardMax).coerceAtLeast(1) }
    /**
     * Total experience needed to reach targetLevel from level 1 with an empty bar: the sum of
     * requiredExpFor(1) through requiredExpFor(targetLevel - 1). With fixExp 100 and upExp 50,
     * level 3 needs 150 + 200 = 350.
     */
    private fun totalExpForLevel(targetLevel: Int): Long { var sum = 0L; for (i in 1 until targetLevel.coerceAtLeast(1)) sum += requiredExpFor(i); return sum }
    /**
     * Rebuilds level and experience from totalExp. It starts at level 1 and pays each level's cost
     * until the remainder is short or the cap is reached; at the cap, the whole remainder stays in
     * experience. With the 100/50 numbers, totalExp 400 gives level 3 with 50 experience. Unspent
     * points are only clamped to 0..10,000, not recalculated.
     */
    private fun recomputeFromTotalExp() { var remaining = totalExp; level = 1; val cap = maxLevel(); while (level < cap) { val req = requiredExpFor(level).toLong(); if (remaining < req) break; remaining -= req; level++ }; experience = remaining.toInt().coerceAtLeast(0); requiredExp = requiredExpFor(level); unspentPoints = unspentPoints.coerceIn(0, 10_000) }
    /**
     * Raises totalExp to at least what the current level and experience imply, so a stale or
     * missing totalExp cannot make addExp lower the level. Example: level 3 with 50 experience
     * needs totalExp of at least 350 + 50 = 400.
     */
    private fun ensureTotalExpConsistent() { val minTotal = totalExpForLevel(level) + experience.toLong().coerceAtLeast(0L); if (totalExp < minTotal) totalExp = minTotal }
    /**
     * Amounts of 0 or less are ignored. The gain goes into totalExp and the level is recomputed.
     * At or above the cap, the level is pinned to the cap and the bar is emptied, while totalExp
     * keeps the surplus.
     */
    override fun addExp(amount: Long) { if (amount <= 0L) return; ensureTotalExpConsistent(); totalExp += amount; recomputeFromTotalExp(); if (level >= maxLevel()) { level = maxLevel(); experience = 0; requiredExp = requiredExpFor(level) } }
    /**
     * Removes a rounded fraction of totalExp (0.3 means 30 %) without going below 0, then
     * recomputes, so the player can lose levels. Example: totalExp 400 with 0.30 loses 120 and
     * leaves 280, which is level 2 with 130 experience under the 100/50 numbers.
     */
    override fun applyTotalExpPenalty(percent: Float) { if (percent <= 0f) return; val loss = round(totalExp * percent).toLong(); totalExp = (totalExp - loss).coerceAtLeast(0L); recomputeFromTotalExp() }
    /**
     * Cuts only the progress inside the current level, so the level never drops. totalExp is
     * rebuilt from the level threshold plus the new experience, and the amount lost is returned.
     * Example: experience 130 with 0.5 loses 65 and keeps 65.
     */
    override fun applyCurrentExpPenalty(percent: Float): Long { if (percent <= 0f || experience <= 0) return 0L; val current = experience.toLong().coerceAtLeast(0L); val loss = min(current, round(current * percent).toLong()); experience = (current - loss).coerceAtLeast(0L).toInt(); totalExp = totalExpForLevel(level) + experience; requiredExp = requiredExpFor(level); return loss }
    override fun spendCurrentExp(amount: Int): Boolean { if (amount <= 0) return true; if (experience < amount) return false; experience -= amount; totalExp = totalExpForLevel(level) + experience; return true }
    override fun addLevels(amount: Int): Int {
        // Each added level adds exactly that level's cost to totalExp and keeps the current
        // experience. Adding stops at the cap, and the return value is the number of levels
        // actually added.
        if (amount <= 0) return 0; var added = 0; val cap = maxLevel(); while (level < cap && added < amount) { totalExp += requiredExpFor(level).toLong(); level += 1; added += 1 }
        // Reaching the cap empties the experience bar.
        if (level >= cap) experience = 0
        requiredExp = requiredExpFor(level); return added
    }
    override fun setLevelExact(targetLevel: Int): Boolean {
        // The target is clamped to 1..maxLevel(), and totalExp is set to exactly that level's
        // threshold. Returns false when nothing would change, so callers can detect a no-op.
        val clamped = targetLevel.coerceIn(1, maxLevel()); val desired = totalExpForLevel(clamped)
        if (level == clamped && experience == 0 && totalExp == desired) return false
        level = clamped; experience = 0; totalExp = desired; requiredExp = requiredExpFor(level); return true
    }

    /**
     * Returns every point from the four base stats of the current slot to the unspent pool,
     * without clamping.
     */
    override fun resetAllocatedPoints() { unspentPoints += baseStr + baseAgi + baseInt + baseEnd; baseStr = 0; baseAgi = 0; baseInt = 0; baseEnd = 0 }
    /**
     * The penalty starts at 30 % of totalExp and drops by 0.5 percentage points per point of
     * effInt(), never below 0; the rounded percent is returned. Example: effInt 20 gives 0.30 -
     * 0.10 = 0.20, so 20 % of totalExp is removed and 20 is returned.
     */
    override fun applyRetrainPenaltyPercent(): Int { val percent = (0.30f - (effInt() * 0.005).toFloat()).coerceAtLeast(0f); applyTotalExpPenalty(percent); return round(percent * 100f).toInt() }
    /**
     * Drops the sceptre and every sceptre-linked counter, including the Breth victim list, so a
     * new sceptre starts from zero.
     */
    override fun clearSoulSceptre() { soulSceptreId = ""; mageSoulSceptreVariant = ""; butcherSceptrePlayerStrength = 0f; butcherSceptreMobStrength = 0f; butcherSceptreTempPlayerStrength = 0f; butcherSceptreTempMobStrength = 0f; butcherSceptreTempPlayerEnd = 0L; butcherSceptreTempMobEnd = 0L; butcherSceptreStrengthBonus = 0f; brethSceptreSouls = 0; brethSoulKills.clear(); alchemistSceptreNextTransmuteAt = 0L; undyingSceptreStrengthModifier = 0 }
    override fun clearAllCooldowns() = cooldownEnds.clear()
    /**
     * Full class reset. Combat state, cooldowns, active ends and the current class's talents are
     * cleared before classId becomes empty, because clearAllTalents picks its set from classId.
     * Progress slots, experience and alchemist evolution fields are kept.
     */
    override fun resetClassRuntime() { clearTransient(); clearAllCooldowns(); activeEnds.clear(); clearAllTalents(); classId = ""; soulSceptreId = ""; mageSoulSceptreVariant = ""; butcherSceptrePlayerStrength = 0f; butcherSceptreMobStrength = 0f; butcherSceptreTempPlayerStrength = 0f; butcherSceptreTempMobStrength = 0f; butcherSceptreTempPlayerEnd = 0L; butcherSceptreTempMobEnd = 0L; butcherSceptreStrengthBonus = 0f; brethSceptreSouls = 0; brethSoulKills.clear(); alchemistSceptreNextTransmuteAt = 0L; undyingSceptreStrengthModifier = 0; adminCopiedStr = 0; adminCopiedAgi = 0; adminCopiedInt = 0; adminCopiedEnd = 0; razorChargeStacks = 0; razorChargeEnd = 0L; duelistSoloStacks = 0; duelistSoloNextAt = 0L; druidFollowExpanded = false }
    /**
     * Clears only the per-target status maps; cooldowns, active ends, marks and combatLongs
     * remain.
     */
    override fun clearTransient() { bleeds.clear(); timedSlows.clear(); burns.clear(); silences.clear(); lastAbilityTick.clear(); recoveries.clear(); fears.clear(); ironTreadHits.clear(); hotbarActive.clear(); mageCasts.clear() }
    /**
     * Broader than clearTransient: it also drops active ends, marks, combatLongs, razor charge and
     * any running exp boost, but keeps cooldowns and talents.
     */
    override fun clearTransientRuntime() { activeEnds.clear(); marks.clear(); combatLongs.clear(); mageCasts.clear(); razorChargeStacks = 0; razorChargeEnd = 0L; bonusExpBoostEnd = 0L; bonusExpBoostMultiplier = 0.0f; clearTransient() }
    /**
     * Reports the bonus fraction only while the boost runs, and 0 after it ends, without resetting
     * the stored multiplier.
     */
    override fun bonusExpMultiplier(): Float = if (System.currentTimeMillis() >= bonusExpBoostEnd) 0.0f else bonusExpBoostMultiplier.coerceAtLeast(0.0f)
    /**
     * Each use restarts a 90 s window and adds 0.1 to the multiplier of a running boost, capped at
     * 0.4; after a boost has ended it starts again from 0.1.
     * Example: 0.3 becomes 0.4, and a further use stays at 0.4.
     */
    override fun applyEnhancedExpBottleBoost(now: Long) {
        val current = if (now >= bonusExpBoostEnd) 0.0f else bonusExpBoostMultiplier.coerceAtLeast(0.0f)
        bonusExpBoostEnd = now + EXP_BOOST_MS
        bonusExpBoostMultiplier = (current + 0.1f).coerceAtMost(0.4f)
    }

    /**
     * Writes, in order: the flat fields for the current class, the talent lists per class, every
     * progress slot, titles, achievements, counters, marks, combatLongs and finally the alias
     * keys. Long-valued maps go through map() as one key per entry. The saved boost multiplier
     * comes from bonusExpMultiplier(), so a boost that has ended is saved as 0.
     */
    override fun saveNbt(): CompoundTag {
        // level, exp, unspent and the base stats here come from the current progress slot. The
        // migration in loadNbt reads these flat values when a save has no classProgress list.
        val cp = CompoundTag().apply { m_128359_("classId", classId); m_128405_("level", level); m_128405_("exp", experience); m_128405_("reqExp", requiredExp); m_128405_("unspent", unspentPoints); m_128356_("totalExp", totalExp); m_128356_("classLockDay", classSwitchLockedUntilDay); m_128356_("classLockMs", classSwitchBlockedUntilMs); m_128359_("soulSceptreId", soulSceptreId); m_128359_("mageSceptreVariant", mageSoulSceptreVariant); m_128350_("butcherSceptreStr", butcherSceptreStrengthBonus); m_128350_("butcherSceptrePlayer", butcherSceptrePlayerStrength); m_128350_("butcherSceptreMob", butcherSceptreMobStrength); m_128350_("butcherSceptreTempPlayer", butcherSceptreTempPlayerStrength); m_128350_("butcherSceptreTempMob", butcherSceptreTempMobStrength); m_128356_("butcherSceptreTempPlayerEnd", butcherSceptreTempPlayerEnd); m_128356_("butcherSceptreTempMobEnd", butcherSceptreTempMobEnd); m_128405_("brethSouls", brethSceptreSouls); m_128359_("brethSoulKills", brethSoulKills.joinToString(",") { it.toString() }); m_128356_("alchemistSceptreNextTransmuteAt", alchemistSceptreNextTransmuteAt); m_128405_("alchemistTransmutations", alchemistTransmutations); m_128405_("alchemistEvolutionStrength", alchemistEvolutionStr); m_128405_("alchemistEvolutionAgility", alchemistEvolutionAgi); m_128405_("alchemistEvolutionIntelligence", alchemistEvolutionInt); m_128405_("alchemistEvolutionEndurance", alchemistEvolutionEnd); m_128405_("razorChargeStacks", razorChargeStacks); m_128356_("razorChargeEnd", razorChargeEnd); m_128405_("duelistSoloStacks", duelistSoloStacks); m_128356_("duelistSoloNextAt", duelistSoloNextAt); m_128379_("druidFollowExpanded", druidFollowExpanded); m_128379_("respecAvailable", respecAvailable); m_128356_("respecWindowEnd", respecWindowEnd); m_128379_("tutorialBookGiven", tutorialBookGiven); m_128405_("levelCapBonus", levelCapBonus); m_128356_("bonusExpBoostEnd", bonusExpBoostEnd); m_128350_("bonusExpBoostMultiplier", bonusExpMultiplier()); m_128356_("chaosEggCooldownEnd", chaosEggCooldownEnd); m_128405_("baseStr", baseStr); m_128405_("baseAgi", baseAgi); m_128405_("baseInt", baseInt); m_128405_("baseEnd", baseEnd); m_128347_("stamina", stamina); m_128347_("maxStamina", maxStamina); m_128359_("partyId", partyId); m_128359_("playedClasses", playedClasses.joinToString(",")); m_128365_("activeEnds", map(activeEnds)); m_128365_("cooldowns", map(cooldownEnds)); m_128359_("talents", talents().joinToString(","))
            // Talent ids are canonicalized on write, and empty ids and empty sets are skipped, so
            // a class appears here only with at least one talent.
            val byClass = CompoundTag(); talentsByClass.forEach { (cls, set) -> if (set.isNotEmpty()) { val list = ListTag(); set.forEach { id -> val canon = MorpgClassFx.canonicalize(id); if (canon.isNotEmpty()) list.add(StringTag.m_129297_(canon)) }; if (!list.isEmpty()) byClass.m_128365_(cls, list) } }; m_128365_("selectedTalentsByClass", byClass)
            // Per-class progression: каждый класс хранит свои level/exp/очки.
            val cps = ListTag(); classProgressMap.forEach { (id, cp) ->
                cps.add(CompoundTag().apply {
                    // Slot keys are written as they are, including the reserved keys, so loadNbt
                    // restores each slot under the same key.
                    m_128359_("id", id); m_128405_("level", cp.level); m_128405_("exp", cp.experience)
                    m_128356_("totalExp", cp.totalExp); m_128405_("capBonus", cp.capBonus)
                    m_128405_("unspent", cp.unspent); m_128405_("str", cp.str); m_128405_("agi", cp.agi)
                    m_128405_("int", cp.int); m_128405_("end", cp.end)
                })
            }
            // Titles and achievements are stored as comma-joined strings, which loadNbt splits on
            // commas.
            m_128365_("classProgress", cps); m_128359_("titles", titleSet.joinToString(",")); m_128359_("achievements", achievementSet.joinToString(","))
            m_128365_("achievementCounters", CompoundTag().also { tag -> achievementCounterMap.forEach { (key, value) -> tag.m_128356_(key, value) } })
            m_128365_("marks", CompoundTag().also { tag -> marks.forEach { (key, value) -> tag.m_128379_(key, value) } })
            // The alias keys are written last, into the same tag.
            m_128365_("combatLongs", map(combatLongs)); writeOriginalAliases(this)
        }
        return cp
    }

    /**
     * Rebuilds state in a fixed order: progress slots first, then level clamping, classId, single
     * fields, maps, talents, aliases and fallback keys. classId must be set after classProgressMap
     * is filled, because its setter creates a slot, and before loadTalents, whose fallback
     * branches write into talents() for the current class.
     */
    override fun loadNbt(tag: CompoundTag) {
        val loadedClass = MorpgClassRegistry.normalizeId(tag.m_128461_("classId"))
        // Per-class progression load. Старые сейвы без classProgress мигрируются ниже.
        classProgressMap.clear()
        // Legacy mode is read once here. It decides both how the slots are built and whether the
        // flat fields are copied again further down.
        val legacyMode = MorpgLegacyMode.isLegacy()
        // Reads classProgress as a list of compound entries (NBT type 10). A save without it, or
        // with an empty list, takes the migration branch.
        val cps = tag.m_128437_("classProgress", 10)
        val isNewFormat = cps.isNotEmpty()
        if (isNewFormat) {
            for (i in 0 until cps.size) {
                val c = cps.m_128728_(i)
                val id = c.m_128461_("id")
                // Each slot is restored with its level floored at 1; every other field is taken as
                // stored.
                classProgressMap[id] = ClassProgress(
                    level = c.m_128451_("level").coerceAtLeast(1),
                    experience = c.m_128451_("exp"),
                    totalExp = c.m_128454_("totalExp"),
                    capBonus = c.m_128451_("capBonus"),
                    unspent = c.m_128451_("unspent"),
                    str = c.m_128451_("str"),
                    agi = c.m_128451_("agi"),
                    int = c.m_128451_("int"),
                    end = c.m_128451_("end")
                )
            }
            // In legacy mode, slots above level 1 are averaged with integer division into one
            // shared slot, and unspent is reset to startPoints(). Example: levels 10 and 5 give 15
            // / 2 = 7. With no slot above level 1, the shared slot starts fresh.
            if (legacyMode) {
                // Legacy сервер: все классы сводятся в один слот. Берём средние значения по классам с level > 1.
                val entries = classProgressMap.values.filter { p -> p.level > 1 }
                classProgressMap.clear()
                val sharedBase = if (entries.isNotEmpty()) {
                    val n = entries.size
                    ClassProgress(
                        level = maxOf(1, entries.sumOf { p -> p.level } / n),
                        experience = entries.sumOf { p -> p.experience } / n,
                        totalExp = entries.sumOf { p -> p.totalExp } / n,
                        capBonus = entries.sumOf { p -> p.capBonus } / n,
                        unspent = startPoints(),
                        str = entries.sumOf { p -> p.str } / n,
                        agi = entries.sumOf { p -> p.agi } / n,
                        int = entries.sumOf { p -> p.int } / n,
                        end = entries.sumOf { p -> p.end } / n
                    )
                } else ClassProgress(unspent = startPoints())
                // The per-class slots were cleared above, so only the legacy slot remains.
                classProgressMap[LEGACY_PROGRESS_KEY] = sharedBase
            }
        } else {
            // Миграция старого сейва (один набор level/exp на всю карту).
            // Список "изученных" классов берётся из playedClasses + talentsByClass + текущего classId.
            // Legacy-режим (или нет изученных классов) — весь прогресс уходит в слот текущего класса.
            // Per-class — legacy-уровень делится поровну между изученными классами.
            val knownClasses = HashSet<String>().also { set ->
                val s = tag.m_128461_("playedClasses"); if (s.isNotEmpty()) for (name in s.split(',')) if (name.isNotEmpty()) set.add(name)
                // Classes with saved talents count as known even when playedClasses does not list
                // them.
                val tag1 = tag.m_128469_("selectedTalentsByClass"); if (tag1 != null) for (k in tag1.m_128431_()) set.add(k)
                if (loadedClass.isNotEmpty()) set.add(loadedClass)
            }
            // The flat fields become the base for migration, with level floored at 1 and cap bonus
            // floored at 0.
            val legacyLevel = tag.m_128451_("level").coerceAtLeast(1)
            val legacyBase = ClassProgress(
                level = legacyLevel,
                experience = tag.m_128451_("exp"),
                totalExp = tag.m_128454_("totalExp"),
                capBonus = tag.m_128451_("levelCapBonus").coerceAtLeast(0),
                unspent = tag.m_128451_("unspent"),
                str = tag.m_128451_("baseStr"),
                agi = tag.m_128451_("baseAgi"),
                int = tag.m_128451_("baseInt"),
                end = tag.m_128451_("baseEnd")
            )
            // With legacy mode or no known classes, all the flat progress goes to one slot: the
            // loaded class, or NO_CLASS_PROGRESS_KEY. In legacy mode progress() reads
            // LEGACY_PROGRESS_KEY, which is why the flat fields are copied again further down.
            if (legacyMode || knownClasses.isEmpty()) {
                classProgressMap[if (loadedClass.isEmpty()) NO_CLASS_PROGRESS_KEY else loadedClass] = legacyBase
            } else {
                // per-class mode: уровень делится на количество классов (минимум 1).
                val perClassLevel = max(1, legacyLevel / knownClasses.size)
                // primary class gets full legacy base (with stats + unspent + totalExp).
                val primaryKey = if (loadedClass.isEmpty()) NO_CLASS_PROGRESS_KEY else loadedClass
                // The primary class keeps the stats, unspent points and totalExp, but its level is
                // split like the others. Example: level 30 with 3 known classes gives level 10 to
                // each. The other classes get a default ClassProgress apart from that level.
                classProgressMap[primaryKey] = legacyBase.copy(level = perClassLevel)
                knownClasses.forEach { id ->
                    if (id.isNotEmpty() && !id.equals(loadedClass, ignoreCase = true)) {
                        classProgressMap[id] = ClassProgress(level = perClassLevel)
                    }
                }
            }
        }
        // Клампим загруженные уровни по текущему кэпу.
        val capCfg = MorpgWorldBalance.get()
        // Every slot is clamped to the current cap using its own capBonus. A trimmed slot loses
        // its experience bar but keeps its totalExp.
        classProgressMap.values.forEach { cp ->
            val cap = (capCfg.maxLevel + cp.capBonus).coerceAtMost(capCfg.levelCapHardMax).coerceAtLeast(1)
            if (cp.level > cap) { cp.level = cap; cp.experience = 0 }
        }
        // From here on, the progression properties address this class's slot, or the legacy slot.
        classId = loadedClass // setter создаёт progress для класса
        // Старый формат в legacy-режиме: поля активного прогресса берутся напрямую из сейва.
        if (!isNewFormat && legacyMode) {
            // levelCapBonus is set before level so that the maxLevel() in the clamp includes it.
            levelCapBonus = tag.m_128451_("levelCapBonus").coerceAtLeast(0)
            level = tag.m_128451_("level").coerceIn(1, maxLevel())
            experience = tag.m_128451_("exp")
            unspentPoints = tag.m_128451_("unspent")
            // totalExp is copied only when the key exists; otherwise ensureTotalExpConsistent near
            // the end raises it to match level and experience.
            if (tag.m_128441_("totalExp")) totalExp = tag.m_128454_("totalExp")
        }
        // requiredExp is floored at 1.
        requiredExp = tag.m_128451_("reqExp").coerceAtLeast(1); classSwitchLockedUntilDay = tag.m_128454_("classLockDay"); classSwitchBlockedUntilMs = tag.m_128454_("classLockMs")
        soulSceptreId = tag.m_128461_("soulSceptreId"); mageSoulSceptreVariant = tag.m_128461_("mageSceptreVariant")
        butcherSceptreStrengthBonus = tag.m_128457_("butcherSceptreStr"); butcherSceptrePlayerStrength = tag.m_128457_("butcherSceptrePlayer")
        butcherSceptreMobStrength = tag.m_128457_("butcherSceptreMob"); butcherSceptreTempPlayerStrength = tag.m_128457_("butcherSceptreTempPlayer")
        butcherSceptreTempMobStrength = tag.m_128457_("butcherSceptreTempMob"); butcherSceptreTempPlayerEnd = tag.m_128454_("butcherSceptreTempPlayerEnd"); butcherSceptreTempMobEnd = tag.m_128454_("butcherSceptreTempMobEnd")
        // runCatching skips malformed UUID strings one by one instead of ending the load.
        brethSceptreSouls = tag.m_128451_("brethSouls"); brethSoulKills.clear(); tag.m_128461_("brethSoulKills").takeIf { it.isNotEmpty() }?.split(',')?.forEach { runCatching { brethSoulKills.add(UUID.fromString(it)) } }
        alchemistSceptreNextTransmuteAt = tag.m_128454_("alchemistSceptreNextTransmuteAt")
        alchemistTransmutations = tag.m_128451_("alchemistTransmutations").coerceAtLeast(0)
        alchemistEvolutionStr = tag.m_128451_("alchemistEvolutionStrength").coerceAtLeast(0); alchemistEvolutionAgi = tag.m_128451_("alchemistEvolutionAgility").coerceAtLeast(0)
        alchemistEvolutionInt = tag.m_128451_("alchemistEvolutionIntelligence").coerceAtLeast(0); alchemistEvolutionEnd = tag.m_128451_("alchemistEvolutionEndurance").coerceAtLeast(0)
        // duelistSoloStacks is clamped to 0..350.
        razorChargeStacks = tag.m_128451_("razorChargeStacks"); razorChargeEnd = tag.m_128454_("razorChargeEnd"); duelistSoloStacks = tag.m_128451_("duelistSoloStacks").coerceIn(0, 350); duelistSoloNextAt = tag.m_128454_("duelistSoloNextAt"); druidFollowExpanded = tag.m_128471_("druidFollowExpanded")
        respecAvailable = tag.m_128471_("respecAvailable"); respecWindowEnd = tag.m_128454_("respecWindowEnd"); tutorialBookGiven = tag.m_128471_("tutorialBookGiven")
        bonusExpBoostEnd = tag.m_128454_("bonusExpBoostEnd")
        // A stored multiplier is clamped to 0..0.4; a missing one counts as 0.
        bonusExpBoostMultiplier = if (tag.m_128441_("bonusExpBoostMultiplier")) tag.m_128457_("bonusExpBoostMultiplier").coerceIn(0.0f, 0.4f) else 0.0f
        // A boost that has ended loses its multiplier. A still-running boost saved with 0 gets
        // 0.10, the size of one bottle step.
        if (System.currentTimeMillis() >= bonusExpBoostEnd) bonusExpBoostMultiplier = 0.0f else if (bonusExpBoostMultiplier <= 0.0f) bonusExpBoostMultiplier = 0.10f
        chaosEggCooldownEnd = tag.m_128454_("chaosEggCooldownEnd")
        // In legacy mode, a save without classProgress also supplies the base stats directly.
        if (!isNewFormat && legacyMode) {
            baseStr = tag.m_128451_("baseStr"); baseAgi = tag.m_128451_("baseAgi"); baseInt = tag.m_128451_("baseInt"); baseEnd = tag.m_128451_("baseEnd")
        }
        stamina = tag.m_128459_("stamina"); maxStamina = tag.m_128459_("maxStamina"); partyId = tag.m_128461_("partyId")
        // Each stored entry goes straight into its map through active() and cd().
        tag.m_128469_("activeEnds")?.let { read(it) { k, v -> active(k, v) } }; tag.m_128469_("cooldowns")?.let { read(it) { k, v -> cd(k, v) } }
        // Runs after classId is set, since its fallback branches use talents() for the current
        // class.
        loadTalents(tag)
        tag.m_128461_("titles").takeIf { it.isNotEmpty() }?.split(',')?.forEach { titleSet.add(it) }; achievementSet.clear(); tag.m_128461_("achievements").takeIf { it.isNotEmpty() }?.split(',')?.forEach { achievementSet.add(it) }
        achievementCounterMap.clear(); tag.m_128469_("achievementCounters")?.let { c -> c.m_128431_().forEach { achievementCounterMap[it] = c.m_128454_(it) } }
        tag.m_128469_("marks")?.let { c -> c.m_128431_().forEach { marks[it] = c.m_128471_(it) } }; tag.m_128469_("combatLongs")?.let { read(it) { k, v -> longVal(k, v) } }
        // Runs after the main maps, so the alias helpers only fill timers that the main layout
        // left unset.
        readOriginalAliases(tag)
        // Старое поле unspentPoints, если новое дало 0.
        if (tag.m_128441_("unspentPoints") && unspentPoints == 0) {
            unspentPoints = tag.m_128451_("unspentPoints")
        }
        // Runs once level, experience and unspent points are final, raising totalExp to what they
        // imply.
        ensureTotalExpConsistent()
        // Старое поле classSwitchLockedUntilDay, если classLockDay дал 0.
        if (tag.m_128441_("classSwitchLockedUntilDay") && classSwitchLockedUntilDay == 0L) {
            classSwitchLockedUntilDay = tag.m_128454_("classSwitchLockedUntilDay")
        }
        // stamina, сохранённая как int (тип 3), тоже читается.
        if (tag.m_128441_("stamina") && stamina == 1000.0 && tag.m_128435_("stamina") == 3.toByte()) {
            stamina = tag.m_128451_("stamina").toDouble()
        }
    }

    /**
     * Copies part of the state under flat alias key names next to the main layout. stamina and
     * maxStamina go in as truncated Ints under the same key names the main layout used for the
     * doubles; loadNbt's int-type check reads that form.
     */
    private fun writeOriginalAliases(cp: CompoundTag) { cp.m_128356_("classSwitchLockedUntilDay", classSwitchLockedUntilDay); cp.m_128405_("unspentPoints", unspentPoints); cp.m_128405_("stamina", stamina.toInt()); cp.m_128405_("maxStamina", maxStamina.toInt()); cp.m_128359_("mageSoulSceptreVariant", mageSoulSceptreVariant); cp.m_128359_("partyId", partyId)
        // Each alias is written only when its ability key has an entry, so timers that are not set
        // produce no key.
        writeCooldownAlias(cp, "doomCooldownEnd", "doom_zone"); writeActiveAlias(cp, "doomActiveEnd", "doom_zone"); writeActiveAlias(cp, "doomPreparationEnd", "doom_prep"); writeCooldownAlias(cp, "druidCooldownEnd", "druid_form"); writeActiveAlias(cp, "druidActiveEnd", "druid_form"); writeActiveAlias(cp, "druidPreparationEnd", "druid_prep"); writeCooldownAlias(cp, "healerCooldownEnd", "healer_aoe"); writeCooldownAlias(cp, "razorCooldownEnd", "razor_storm"); writeActiveAlias(cp, "razorActiveEnd", "razor_storm"); writeActiveAlias(cp, "razorPreparationEnd", "razor_prep"); writeCooldownAlias(cp, "furyCooldownEnd", "fury_rage"); writeActiveAlias(cp, "furyActiveEnd", "fury_rage"); writeCooldownAlias(cp, "assassinCooldownEnd", "assasin_stealth"); writeActiveAlias(cp, "assassinActiveEnd", "assasin_stealth"); writeCooldownAlias(cp, "arthasCooldownEnd", "artas_form"); writeActiveAlias(cp, "arthasActiveEnd", "artas_form"); writeCooldownAlias(cp, "titanCooldownEnd", "titan_form"); writeActiveAlias(cp, "titanActiveEnd", "titan_form"); writeCooldownAlias(cp, "inquisitorCooldownEnd", "inquisitor_silence"); writeCooldownAlias(cp, "alchemistCooldownEnd", "alchemist"); writeCooldownAlias(cp, "brefCooldownEnd", "breth_hellfire"); writeActiveAlias(cp, "brefActiveEnd", "breth_hellfire"); writeCooldownAlias(cp, "illusionistCooldownEnd", "illusionist_leap"); writeCooldownAlias(cp, "mageFireballCooldownEnd", "mage_fireball"); writeCooldownAlias(cp, "mageSmokeCooldownEnd", "mage_smoke"); writeCooldownAlias(cp, "mageSmokeSecondCooldownEnd", "mage_smoke_second"); writeCooldownAlias(cp, "mageBlizzardCooldownEnd", "mage_blizzard"); writeCooldownAlias(cp, "mageBlackHoleCooldownEnd", "mage_black_hole"); writeCooldownAlias(cp, "mageHasteCooldownEnd", "mage_haste"); writeCooldownAlias(cp, "mageEnlightenmentCooldownEnd", "mage_enlightenment"); writeCooldownAlias(cp, "mageBlinkCooldownEnd", "mage_blink"); writeCooldownAlias(cp, "mageMassTeleportCooldownEnd", "mage_mass_teleport"); writeCooldownAlias(cp, "duelistDashCooldownEnd", "duelist_dash"); writeCooldownAlias(cp, "reaverLowHpCooldownEnd", "undying_reverse"); writeActiveAlias(cp, "reaverActiveEnd", "undying_reverse"); writeCooldownAlias(cp, "paladinChargeACooldownEnd", "paladin_charge_a"); writeCooldownAlias(cp, "paladinChargeBCooldownEnd", "paladin_charge_b"); writeCooldownAlias(cp, "resetCoreCooldownEnd", "reset_core")
        // The doom passive alias prefers the combatLongs value, falls back to the cooldown, and
        // writes 0 when neither is set.
        cp.m_128356_("doomPassiveCooldownEnd", combatLongs["doom_passive"] ?: getCooldownEnd("doom_passive").let { if (it == Long.MIN_VALUE) 0L else it })
        // Missing combat values are written as 0 or false.
        cp.m_128379_("assassinFreeHitReady", hasMark("assasin_free_hit")); cp.m_128356_("assassinBleedEmpowerEnd", combatLongs["assassin_bleed_empower"] ?: 0L); cp.m_128405_("butcherCharges", combatLongs["butcher_charges"]?.toInt() ?: 0); cp.m_128356_("butcherBerserkEnd", combatLongs["butcher_berserk_end"] ?: 0L); cp.m_128356_("gladiatorNextCritAt", combatLongs["duelist_next_crit"] ?: 0L); cp.m_128356_("gladiatorCounterCooldownEnd", combatLongs["duelist_counter_cd"] ?: 0L); cp.m_128356_("gladiatorBattleThirstEnd", combatLongs["duelist_thirst"] ?: 0L)
    }

    /**
     * Fills state from the flat alias keys, mostly where the main layout left nothing.
     */
    private fun readOriginalAliases(cp: CompoundTag) {
        readCooldownAlias(cp, "doomCooldownEnd", "doom_zone"); readActiveAlias(cp, "doomActiveEnd", "doom_zone"); readActiveAlias(cp, "doomPreparationEnd", "doom_prep"); readCooldownAlias(cp, "druidCooldownEnd", "druid_form"); readActiveAlias(cp, "druidActiveEnd", "druid_form"); readActiveAlias(cp, "druidPreparationEnd", "druid_prep"); readCooldownAlias(cp, "healerCooldownEnd", "healer_aoe"); readCooldownAlias(cp, "razorCooldownEnd", "razor_storm"); readActiveAlias(cp, "razorActiveEnd", "razor_storm"); readActiveAlias(cp, "razorPreparationEnd", "razor_prep"); readCooldownAlias(cp, "furyCooldownEnd", "fury_rage"); readActiveAlias(cp, "furyActiveEnd", "fury_rage"); readCooldownAlias(cp, "assassinCooldownEnd", "assasin_stealth"); readActiveAlias(cp, "assassinActiveEnd", "assasin_stealth"); readCooldownAlias(cp, "arthasCooldownEnd", "artas_form"); readActiveAlias(cp, "arthasActiveEnd", "artas_form"); readCooldownAlias(cp, "titanCooldownEnd", "titan_form"); readActiveAlias(cp, "titanActiveEnd", "titan_form"); readCooldownAlias(cp, "inquisitorCooldownEnd", "inquisitor_silence"); readCooldownAlias(cp, "alchemistCooldownEnd", "alchemist"); readCooldownAlias(cp, "brefCooldownEnd", "breth_hellfire"); readActiveAlias(cp, "brefActiveEnd", "breth_hellfire"); readCooldownAlias(cp, "illusionistCooldownEnd", "illusionist_leap"); readCooldownAlias(cp, "mageFireballCooldownEnd", "mage_fireball"); readCooldownAlias(cp, "mageSmokeCooldownEnd", "mage_smoke"); readCooldownAlias(cp, "mageSmokeSecondCooldownEnd", "mage_smoke_second"); readCooldownAlias(cp, "mageBlizzardCooldownEnd", "mage_blizzard"); readCooldownAlias(cp, "mageBlackHoleCooldownEnd", "mage_black_hole"); readCooldownAlias(cp, "mageHasteCooldownEnd", "mage_haste"); readCooldownAlias(cp, "mageEnlightenmentCooldownEnd", "mage_enlightenment"); readCooldownAlias(cp, "mageBlinkCooldownEnd", "mage_blink"); readCooldownAlias(cp, "mageMassTeleportCooldownEnd", "mage_mass_teleport"); readCooldownAlias(cp, "duelistDashCooldownEnd", "duelist_dash"); readCooldownAlias(cp, "reaverLowHpCooldownEnd", "undying_reverse"); readActiveAlias(cp, "reaverActiveEnd", "undying_reverse"); readCooldownAlias(cp, "paladinChargeACooldownEnd", "paladin_charge_a"); readCooldownAlias(cp, "paladinChargeBCooldownEnd", "paladin_charge_b"); readCooldownAlias(cp, "resetCoreCooldownEnd", "reset_core")
        // The respec fields are overwritten whenever their keys exist.
        if (cp.m_128441_("respecAvailable")) respecAvailable = cp.m_128471_("respecAvailable"); if (cp.m_128441_("respecWindowEnd")) respecWindowEnd = cp.m_128454_("respecWindowEnd")
        // Present keys overwrite the matching combat values. A value of 0 removes the combatLongs
        // entry through setCombatLong.
        if (cp.m_128441_("doomPassiveCooldownEnd")) setCooldownEnd("doom_passive", cp.m_128454_("doomPassiveCooldownEnd")); if (cp.m_128441_("assassinFreeHitReady")) setMark("assasin_free_hit", cp.m_128471_("assassinFreeHitReady")); if (cp.m_128441_("assassinBleedEmpowerEnd")) setCombatLong("assassin_bleed_empower", cp.m_128454_("assassinBleedEmpowerEnd")); if (cp.m_128441_("butcherCharges")) setCombatLong("butcher_charges", cp.m_128451_("butcherCharges").toLong()); if (cp.m_128441_("butcherBerserkEnd")) setCombatLong("butcher_berserk_end", cp.m_128454_("butcherBerserkEnd")); if (cp.m_128441_("gladiatorNextCritAt")) setCombatLong("duelist_next_crit", cp.m_128454_("gladiatorNextCritAt")); if (cp.m_128441_("gladiatorCounterCooldownEnd")) setCombatLong("duelist_counter_cd", cp.m_128454_("gladiatorCounterCooldownEnd")); if (cp.m_128441_("gladiatorBattleThirstEnd")) setCombatLong("duelist_thirst", cp.m_128454_("gladiatorBattleThirstEnd"))
        // String fields are taken from aliases only when they are still empty after the main read.
        if (soulSceptreId.isEmpty() && cp.m_128441_("soulSceptreId")) soulSceptreId = cp.m_128461_("soulSceptreId")
        if (mageSoulSceptreVariant.isEmpty() && cp.m_128441_("mageSoulSceptreVariant")) mageSoulSceptreVariant = cp.m_128461_("mageSoulSceptreVariant")
        if (partyId.isEmpty() && cp.m_128441_("partyId")) partyId = cp.m_128461_("partyId")
    }

    /**
     * Reads talents in priority order: the compound of lists per class, then a string list (NBT
     * types 9 and 8) under selectedTalents, then the comma-joined talents string. Class keys are
     * normalized, ids are canonicalized and blanks are dropped. It then renames one illusionist
     * talent and prunes ids the class definition does not offer.
     */
    private fun loadTalents(tag: CompoundTag) { talentsByClass.clear(); emptyTalents.clear(); if (tag.m_128425_("selectedTalentsByClass", 10)) { val byClass = tag.m_128469_("selectedTalentsByClass"); byClass.m_128431_().forEach { clsRaw -> val cls = MorpgClassRegistry.normalizeId(clsRaw); if (cls.isNotEmpty()) { val list = byClass.m_128437_(clsRaw, 8); val set = ConcurrentHashMap.newKeySet<String>(); for (i in 0 until list.size) { val id = MorpgClassFx.canonicalize(list.m_128778_(i)); if (id.isNotEmpty()) set.add(id) }; if (set.isNotEmpty()) talentsByClass[cls] = set } } } else if (tag.m_128425_("selectedTalents", 9)) { val list = tag.m_128437_("selectedTalents", 8); val set = talents(); for (i in 0 until list.size) { val id = MorpgClassFx.canonicalize(list.m_128778_(i)); if (id.isNotEmpty()) set.add(id) } } else tag.m_128461_("talents").takeIf { it.isNotEmpty() }?.split(',')?.forEach { val id = MorpgClassFx.canonicalize(it); if (id.isNotEmpty()) talents().add(id) }; migrateTalents(); pruneInvalidTalents() }
    /**
     * Swaps the listed illusionist talent id for its replacement, only in the illusionist set and
     * only when present.
     */
    private fun migrateTalents() { val set = talentsByClass["illusionist"] ?: return; if (set.remove("illusionist_invulnerable_mirages")) set.add("illusionist_phantom_wardrobe") }
    /**
     * Drops classes that MorpgClassRegistry.byId does not find and any talent that is not a left
     * or right option of that class's tiers. Sets left empty are removed, and linked sets keep the
     * original order. emptyTalents is not checked here.
     */
    private fun pruneInvalidTalents() { talentsByClass.keys.toList().forEach { cls -> val set = talentsByClass[cls] ?: return@forEach; val def = MorpgClassRegistry.byId(cls) ?: run { talentsByClass.remove(cls); return@forEach }; val valid = def.tiers.flatMap { listOf(it.left.id, it.right.id) }.toHashSet(); val kept = set.mapTo(linkedSetOf(), MorpgClassFx::canonicalize).filterTo(linkedSetOf()) { it in valid }; set.clear(); set.addAll(kept); if (set.isEmpty()) talentsByClass.remove(cls) } }
    /**
     * Passes every key of the tag with its long value to the setter.
     */
    private inline fun read(tag: CompoundTag, setter: (String, Long) -> Unit) { tag.m_128431_().forEach { key -> setter(key, tag.m_128454_(key)) } }
    /**
     * Turns a string-to-long map into a tag with one long entry per key.
     */
    private fun map(map: Map<String, Long>): CompoundTag = CompoundTag().also { tag -> map.forEach { (k, v) -> tag.m_128356_(k, v) } }
    /**
     * Writes the alias only when the key holds a value other than Long.MIN_VALUE.
     */
    private fun writeCooldownAlias(tag: CompoundTag, orig: String, key: String) { cooldownEnds[key]?.takeIf { it != Long.MIN_VALUE }?.let { tag.m_128356_(orig, it) } }
    private fun writeActiveAlias(tag: CompoundTag, orig: String, key: String) { activeEnds[key]?.takeIf { it != Long.MIN_VALUE }?.let { tag.m_128356_(orig, it) } }
    /**
     * Returns early when the key already holds a value other than Long.MIN_VALUE. Otherwise a
     * positive alias value is copied in; missing keys and values of 0 or less leave it unset.
     */
    private fun readCooldownAlias(tag: CompoundTag, orig: String, key: String) { if (cooldownEnds[key] != Long.MIN_VALUE && cooldownEnds.containsKey(key)) return; val v = if (tag.m_128441_(orig)) tag.m_128454_(orig) else return; if (v > 0L) cd(key, v) }
    private fun readActiveAlias(tag: CompoundTag, orig: String, key: String) { if (activeEnds[key] != Long.MIN_VALUE && activeEnds.containsKey(key)) return; val v = if (tag.m_128441_(orig)) tag.m_128454_(orig) else return; if (v > 0L) active(key, v) }

    /**
     * Raw putters used while loading. Unlike setActiveEnd, setCooldownEnd and setCombatLong, they
     * store Long.MIN_VALUE and 0 as ordinary values.
     */
    private fun active(key: String, value: Long) { activeEnds[key] = value }
    private fun cd(key: String, value: Long) { cooldownEnds[key] = value }
    private fun longVal(key: String, value: Long) { combatLongs[key] = value }

    private companion object {
        /**
         * Slot key used while no class is chosen outside legacy mode.
         */
        const val NO_CLASS_PROGRESS_KEY = "__none__"

        /**
         * Single shared slot used by every class in legacy mode.
         */
        const val LEGACY_PROGRESS_KEY = "__legacy__"

        // combatLongs beyond this horizon are not treated as timestamps when shifting.
        const val WEEK_MS = 7L * 24L * 60L * 60L * 1000L
        /**
         * Length of one enhanced-bottle boost window: 90 seconds.
         */
        const val EXP_BOOST_MS = 90L * 1_000L
    }
}

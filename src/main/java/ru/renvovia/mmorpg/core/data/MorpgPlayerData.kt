/*
 * Defines the per-player MMORPG state: chosen class, level and experience, stat points, scepter
 * progress, cooldowns, titles, achievements, combat runtime maps and NBT persistence. Default
 * methods derive values from the abstract properties. Effective stats combine per-level growth
 * from base points, class start stats, alchemist evolution, item bonuses and, for strength,
 * scepter and talent bonuses. Legacy mode sets start stats to 0 and start points to 40. The respec
 * flag and window end are shared by isRespecAvailable, startRespec and beginRespecWindow, and
 * counter helpers write through the map that achievementCounters() returns.
 */
package ru.renvovia.mmorpg.core.data

import net.minecraft.nbt.CompoundTag
import net.minecraft.world.entity.player.Player
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.config.MorpgLegacyMode
import java.util.UUID
import kotlin.math.max

/**
 * MMORPG data for a player.
 *
 * Если класс не выбран — строка [EMPTY_CLASS] (пустая).
 */
interface MorpgPlayerData {

    /** Player owner of this data. */
    fun player(): Player

    /** Convenience accessor for UUID. */
    fun uuid(): UUID = player().uuid

    /** ID выбранного класса. Пустая строка = класс ещё не выбран. */
    var classId: String

    var experience: Int

    var requiredExp: Int

    /** Уровень выбранного класса. */
    var level: Int

    /** Нераспределённые очки статов. */
    var unspentPoints: Int

    /** Общий опыт класса. */
    var totalExp: Long

    /** Game day until which class switching is blocked. */
    var classSwitchLockedUntilDay: Long

    var classSwitchBlockedUntilMs: Long

    /** Класс, к которому привязан Soul Scepter. */
    var soulSceptreId: String

    /** Выбранный вид Mage Soul Scepter для мага. */
    var mageSoulSceptreVariant: String

    /** Бонус силы от Butcher Scepter. */
    var butcherSceptreStrengthBonus: Float

    /** Сила от убийств игроков для Butcher Scepter. */
    var butcherSceptrePlayerStrength: Float

    /** Сила от убийств мобов для Butcher Scepter. */
    var butcherSceptreMobStrength: Float

    /** Временный бонус силы от игроков. */
    var butcherSceptreTempPlayerStrength: Float

    /** Временный бонус силы от мобов. */
    var butcherSceptreTempMobStrength: Float

    var butcherSceptreTempPlayerEnd: Long

    var butcherSceptreTempMobEnd: Long

    /** Сколько душ накоплено для Breth Scepter. */
    var brethSceptreSouls: Int

    /** Когда алхимик снова сможет трансмутировать. */
    var alchemistSceptreNextTransmuteAt: Long

    /** Модификатор силы от Undying Scepter. */
    var undyingSceptreStrengthModifier: Int

    /** Текущие стаки Razor charge. */
    var razorChargeStacks: Int

    var razorChargeEnd: Long

    /** Текущие стаки duelist solo. */
    var duelistSoloStacks: Int

    /** Когда дуэлянт снова может получить стак. */
    var duelistSoloNextAt: Long

    var druidFollowExpanded: Boolean

    /** Доступен бесплатный респек. */
    var respecAvailable: Boolean

    /** Конец окна бесплатного респека. */
    var respecWindowEnd: Long

    var tutorialBookGiven: Boolean

    /** Бонус к пределу уровня. */
    var levelCapBonus: Int

    /** Когда заканчивается бонус к опыту. */
    var bonusExpBoostEnd: Long

    var bonusExpBoostMultiplier: Float

    var chaosEggCooldownEnd: Long

    var itemStrBonus: Int

    var itemAgiBonus: Int

    var itemIntBonus: Int

    var itemEndBonus: Int

    /** Статы, скопированные админ-способностью. */
    var adminCopiedStr: Int
    var adminCopiedAgi: Int
    var adminCopiedInt: Int
    var adminCopiedEnd: Int

    var alchemistTransmutations: Int

    var alchemistEvolutionStr: Int

    var alchemistEvolutionAgi: Int

    var alchemistEvolutionInt: Int

    var alchemistEvolutionEnd: Int

    /** ID группы/пати, к которой привязан игрок. */
    var partyId: String

    /** Уникальные игроки, убитые для Breth Scepter. */
    fun brethSceptrePlayerSoulKills(): Set<UUID>

    /** Засчитать убийство игрока на Butcher Scepter. */
    fun addButcherSceptrePlayerKill()

    /** Засчитать убийство моба на Butcher Scepter. */
    fun addButcherSceptreMobKill()

    /** Засчитать душу на Breth Scepter. */
    fun addBrethSceptreSoul()

    /** Засчитать уникальное убийство игрока на Breth Scepter. */
    fun addBrethSceptrePlayerSoulKill(playerId: UUID): Boolean

    /** Текущий бонус силы от Butcher Scepter. */
    fun butcherLiveStrengthBonus(): Float

    /** Changes strength modifier of Undying Scepter. */
    fun addUndyingSceptreStrengthModifier(amount: Int)

    var baseStr: Int

    var baseAgi: Int

    var baseInt: Int

    var baseEnd: Int

    /** Стартовые статы выбранного класса (учитываются в effX формуле); в legacy-режиме 0. */
    fun startStr(): Int = if (MorpgLegacyMode.isLegacy()) 0 else ClassBaseStats.str(classId)

    fun startAgi(): Int = if (MorpgLegacyMode.isLegacy()) 0 else ClassBaseStats.agi(classId)

    fun startInt(): Int = if (MorpgLegacyMode.isLegacy()) 0 else ClassBaseStats.int_(classId)

    fun startEnd(): Int = if (MorpgLegacyMode.isLegacy()) 0 else ClassBaseStats.end(classId)

    /** Стартовые очки: 40 в legacy-режиме, иначе [BASE_POINTS]. */
    fun startPoints(): Int = if (MorpgLegacyMode.isLegacy()) 40 else BASE_POINTS

    /**
     * Эффективный стат:
     *   - (0.5 + 0.1 × baseStat) × level (не меньше 1), округлённое вниз, + стартовый стат;
     *   - плюс бонусы; итог не ниже -30.
     * Для Artas с талантом artas_soul +20 к силе.
     */
    fun effStr(): Double {
        // Worked example: baseStr 10 at level 7 gives b = 1.5, and 1.5 × 7 = 10.5, which truncates
        // to 10 before startStr() is added.
        val b = 0.5 + 0.1 * baseStr
        // Level 0 or below counts as 1, and toInt() drops the fraction. With baseStr 0 at level 1,
        // 0.5 truncates to 0, so only the start stat remains.
        val raw = (b * level.coerceAtLeast(1)).toInt() + startStr()
        // The Butcher live bonus applies only to strength. Alchemist evolution adds nothing unless
        // the class is alchemist.
        val total = raw.toDouble() + butcherLiveStrengthBonus() + alchemistEvolution("str")
        // The class check ignores case. The +20 applies only when the artas_soul talent reported
        // by MorpgClassFx is present.
        val artasSoul = if (classId.equals("artas", true) && MorpgClassFx.talent(this, "artas_soul")) 20.0 else 0.0
        // The -30 floor applies after every bonus, so negative item or Undying modifiers can lower
        // the stat but never below -30.
        return (total + undyingSceptreStrengthModifier + itemStrBonus + artasSoul).coerceAtLeast(-30.0)
    }

    /**
     * Uses the same growth formula as effStr, but only alchemist evolution and the item bonus are
     * added. Example: baseAgi 5 at level 10 gives b = 1.0 and raw = 10 + startAgi().
     */
    fun effAgi(): Double {
        val b = 0.5 + 0.1 * baseAgi
        val raw = (b * level.coerceAtLeast(1)).toInt() + startAgi()
        return ((raw.toDouble() + alchemistEvolution("agi")) + itemAgiBonus).coerceAtLeast(-30.0)
    }

    /**
     * Same shape as effAgi, using the intelligence fields.
     */
    fun effInt(): Double {
        val b = 0.5 + 0.1 * baseInt
        val raw = (b * level.coerceAtLeast(1)).toInt() + startInt()
        return ((raw.toDouble() + alchemistEvolution("int")) + itemIntBonus).coerceAtLeast(-30.0)
    }

    /**
     * Same shape as effAgi, using the endurance fields.
     */
    fun effEnd(): Double {
        val b = 0.5 + 0.1 * baseEnd
        val raw = (b * level.coerceAtLeast(1)).toInt() + startEnd()
        return ((raw.toDouble() + alchemistEvolution("end")) + itemEndBonus).coerceAtLeast(-30.0)
    }

    /** Прирост стата от эволюции алхимика; для других классов 0. */
    fun alchemistEvolution(stat: String): Int = if (!classId.equals("alchemist", true)) 0 else when (stat) {
        "str" -> alchemistEvolutionStr
        "agi" -> alchemistEvolutionAgi
        "int" -> alchemistEvolutionInt
        "end" -> alchemistEvolutionEnd
        else -> 0
    }

    /**
     * Clears the transmutation count and all four evolution gains. The effX methods read these
     * fields on every call, so the alchemist contribution disappears immediately.
     */
    fun resetAlchemistEvolution() {
        alchemistTransmutations = 0
        alchemistEvolutionStr = 0
        alchemistEvolutionAgi = 0
        alchemistEvolutionInt = 0
        alchemistEvolutionEnd = 0
    }

    /** Полученные титулы. */
    fun titles(): MutableSet<String>

    fun hasTitle(id: String): Boolean

    fun addTitle(id: String): Boolean

    fun removeTitle(id: String): Boolean

    fun switchClass(newClassId: String)

    fun clearClassSwitchLock()

    fun isClassSwitchLocked(currentDay: Long): Boolean

    /** Распределить очки в стат; ignoreLevel отключает проверку уровня. */
    fun allocate(stat: String, points: Int, ignoreLevel: Boolean = false): Boolean

    /** Добавить `amount` уровней. */
    fun addLevels(amount: Int): Int

    /** Установить уровень точно. */
    fun setLevelExact(targetLevel: Int): Boolean

    /** Добавить опыт. */
    fun addExp(amount: Long)

    fun applyTotalExpPenalty(percent: Float)

    fun applyCurrentExpPenalty(percent: Float): Long

    fun spendCurrentExp(amount: Int): Boolean

    fun clearAllCooldowns()

    fun resetClassRuntime()

    /** Опыт до следующего уровня для уровня [lvl]. */
    fun requiredExpFor(lvl: Int): Int

    /** Снапшот уровней текущего класса. Возвращает Map с single entry. */
    fun classLevelsSnapshot(): Map<String, Int> = mapOf(classId to level)

    /** Привязан ли Soul Scepter к классу [classId]. */
    fun hasSoulSceptre(classId: String): Boolean = soulSceptreId.equals(classId, ignoreCase = true)

    /** Можно ли уже вкладывать очки в статы. */
    fun canAllocate(): Boolean = unspentPoints > 0

    /** Есть бесплатный респек. */
    fun isRespecAvailable(): Boolean = respecAvailable || System.currentTimeMillis() < respecWindowEnd

    /**
     * Arms the flag and clears any timed window. Availability then rests only on the flag until
     * beginRespecWindow turns it into a window.
     */
    fun startRespec() {
        respecAvailable = true
        respecWindowEnd = 0L
    }

    /** Открыть окно бесплатного сброса на 60 секунд; уже открытое окно продлевается минимум на 5 секунд от текущего момента. */
    fun beginRespecWindow() {
        // The time is read once so both branches measure from the same moment.
        val now = System.currentTimeMillis()
        // A pending flag is consumed. Example: at now = 1000 the window end becomes 61000 and the
        // flag becomes false. If the flag is off and the window has already expired, nothing
        // changes.
        if (respecAvailable) {
            respecAvailable = false
            respecWindowEnd = now + 60_000L
        } else if (now < respecWindowEnd) {
            // Example: end 62000 at now 60000 becomes max(62000, 65000) = 65000, while an end of
            // 80000 stays unchanged.
            respecWindowEnd = max(respecWindowEnd, now + 5_000L)
        }
    }

    /** Сбросить все вложенные очки. */
    fun resetAllocatedPoints()

    /** Применить штраф за переобучение в процентах. */
    fun applyRetrainPenaltyPercent(): Int

    /** Сбросить Soul Scepter. */
    fun clearSoulSceptre()

    /** Сбросить все таланты. */
    fun clearAllTalents()

    /** Сбросить временное runtime-состояние. */
    fun clearTransientRuntime()

    /** Текущий множитель бонусного опыта. */
    fun bonusExpMultiplier(): Float

    /** Включить буст от Enhanced EXP Bottle. */
    fun applyEnhancedExpBottleBoost(now: Long = System.currentTimeMillis())

    /** Stamina — пул для скиллов. */
    var stamina: Double

    var maxStamina: Double

    /** Конец кулдауна по ключу, epoch ms. */
    fun getCooldownEnd(key: String): Long

    fun setCooldownEnd(key: String, endMs: Long)

    fun reduceAllCooldowns(now: Long, amountMs: Long, minRemainingMs: Long = 1_000L)

    fun shiftFutureTimestamps(now: Long, deltaMs: Long)

    /** Конец активного состояния по ключу, epoch ms. */
    fun getActiveEnd(key: String): Long

    fun setActiveEnd(key: String, endMs: Long)

    /** Ids of talents that have been taken. */
    fun talents(): MutableSet<String>

    /** Ids of achievements already granted to this player. */
    fun achievements(): MutableSet<String>

    /** Счётчики прогресса ачивок. */
    fun achievementCounters(): MutableMap<String, Long>

    /** Проверяет, есть ли ачивка у игрока. */
    fun hasAchievement(id: String): Boolean = id in achievements()

    /** Дает ачивку, возвращает true если был получен первый раз. */
    fun grantAchievement(id: String): Boolean = achievements().add(id)

    /** Значение счётчика ачивки; 0 если его нет. */
    fun achievementCounter(key: String): Long = achievementCounters()[key] ?: 0L

    /** Увеличить счётчик (не ниже 0) и вернуть новое значение. */
    fun addAchievementCounter(key: String, delta: Long): Long {
        // A missing key counts as 0 through achievementCounter. Example: a counter at 3 with delta
        // -5 gives -2, which is clamped to 0.
        val next = (achievementCounter(key) + delta).coerceAtLeast(0L)
        // The write goes into the map returned by achievementCounters(), so the new value persists
        // only if that is the stored map.
        achievementCounters()[key] = next
        return next
    }

    /** Сбросить счётчики с префиксом [LIFE_COUNTER_PREFIX]. */
    fun resetLifeAchievementCounters() {
        val counters = achievementCounters()
        // filter builds a separate list of keys first, so entries are removed from counters
        // without iterating its own key set at the same moment.
        counters.keys.filter { it.startsWith(LIFE_COUNTER_PREFIX) }.forEach(counters::remove)
    }

    /** Есть ли runtime-флаг по ключу. */
    fun hasMark(key: String): Boolean

    fun setMark(key: String, value: Boolean)

    /** Произвольный runtime-счётчик по ключу. */
    fun combatLong(key: String): Long

    fun setCombatLong(key: String, value: Long)

    fun bleeds(): MutableMap<UUID, BleedState>

    fun timedSlows(): MutableMap<UUID, TimedSlowState>

    fun burns(): MutableMap<UUID, BurnState>

    fun silences(): MutableMap<UUID, Long>

    fun lastAbilityTick(): MutableMap<UUID, Long>

    fun recoveries(): MutableMap<UUID, RecoveryState>

    fun fears(): MutableMap<UUID, FearState>

    fun ironTreadHits(): MutableMap<UUID, MutableSet<UUID>>

    fun hotbarActive(): MutableMap<UUID, MutableMap<String, Long>>

    fun mageCast(): MutableMap<UUID, MageCastState>

    /** Сбросить временные данные. */
    fun clearTransient()

    /**
     * Player cloning copies data by passing this tag into the new player's loadNbt, so anything
     * left out of the tag does not survive respawn.
     */
    fun saveNbt(): CompoundTag

    fun loadNbt(tag: CompoundTag)

    companion object {
        /** Пустая строка = класс ещё не выбран. */
        const val EMPTY_CLASS: String = ""

        /** Legacy cap fallback. Runtime code uses MorpgWorldBalance.maxLevel + levelCapBonus, capped by levelCapHardMax. */
        @Deprecated("Use MorpgWorldBalance maxLevel + levelCapBonus, capped by levelCapHardMax")
        const val MAX_LEVEL: Int = 100

        /** Стартовые свободные очки статов. */
        const val BASE_POINTS: Int = 36

        /** Базовый прирост стата за уровень. */
        const val BASE_ATTR_GROWTH: Double = 0.5

        const val INTERNAL_DATA_KEY: String = "MorpgPlayerData"

        // Counters whose keys start with this prefix are the ones removed by
        // resetLifeAchievementCounters.
        const val LIFE_COUNTER_PREFIX: String = "life:"

        /** Приводит id титула к стабильному ASCII-виду, включая старые кириллические названия. */
        fun normalizeTitleId(id: String): String {
            // Surrounding whitespace is trimmed before normalizing.
            val s = id.trim().toString()
            // Lowercases the id, turns hyphens and spaces into underscores and swaps one escaped
            // character for another. Example: " Beta-Tester " becomes "beta_tester".
            val normalized = s.lowercase()
                .replace('-', '_')
                .replace(' ', '_')
                .replace('\u0451', '\u0435')
            // Several aliases map onto one canonical id, for example "Gem" becomes "patron". Ids
            // not listed pass through in normalized form, so "Custom Title" becomes
            // "custom_title".
            return when (normalized) {
                "\u0431\u0435\u0442\u0430_\u0442\u0435\u0441\u0442\u0435\u0440" -> "beta_tester"
                "beta" -> "beta_tester"
                "beta_tester" -> "beta_tester"
                "\u043c\u0430\u0441\u0442\u0435\u0440_\u0432\u043e\u0439\u043d\u044b" -> "war_master"
                "master_war" -> "war_master"
                "war_master" -> "war_master"
                "\u043c\u0435\u0446\u0435\u043d\u0430\u0442" -> "patron"
                "patron" -> "patron"
                "gem" -> "patron"
                else -> normalized
            }
        }
    }
}

/*
 * Adaptive progression of hostile mobs. Each mob type, keyed by its entity type id, has a Profile:
 * points earned when players kill that type, a build spreading the points over five branches,
 * learned weights (threat × branch) that decide where new points go, the decayed mix of threats
 * players use against the type, and checkpoint counters. A mob joining the level gets the
 * profile's build, or with probability exploreFraction a random build of the same size, stored in
 * its persistentData; the build turns into health, damage and speed modifiers, resistance to the
 * top threats and the INT branch that AdaptiveAI reads through buildOf. Fights of built mobs are
 * tracked per mob; when one ends it is written with MorpgNeuroLog.fight, scored, and fed into the
 * weights and the next checkpoint. Profiles live in AdaptiveSavedData in the overworld.
 */
package ru.renvovia.mmorpg.core.adaptive

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlin.math.roundToInt
import net.minecraft.nbt.CompoundTag
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.tags.DamageTypeTags
import net.minecraft.util.RandomSource
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.damagesource.DamageTypes
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.monster.Enemy
import net.minecraft.world.entity.player.Player
import net.minecraftforge.event.TickEvent
import net.minecraftforge.event.entity.EntityJoinLevelEvent
import net.minecraftforge.event.entity.living.LivingDamageEvent
import net.minecraftforge.event.entity.living.LivingDeathEvent
import net.minecraftforge.event.entity.living.LivingHurtEvent
import net.minecraftforge.event.server.ServerStoppedEvent
import net.minecraftforge.eventbus.api.EventPriority
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import net.minecraftforge.registries.ForgeRegistries
import net.minecraftforge.server.ServerLifecycleHooks
import ru.renvovia.mmorpg.core.attribute.MorpgAttributeHelper
import ru.renvovia.mmorpg.core.combat.MorpgDamage
import ru.renvovia.mmorpg.core.config.MorpgCommonConfig
import ru.renvovia.mmorpg.core.neuro.MorpgNeuroLog

/**
 * Адаптивная прокачка мобов.
 *
 *  • смерть моба от игрока — счётчик смертей (по игроку); каждые N смертей — очки типу моба
 *  • очки раскладываются по 5 веткам: здоровье, урон, скорость, сопротивление, ИИ (INT)
 *  • куда идут новые очки, решают веса «угроза → ветка» (старт — приор), обучаемые по боям
 *  • доля explore новых мобов получает случайную сборку того же размера (по умолчанию 0.08)
 *  • каждые CHECKPOINT_EVERY очков — контрольная точка: хорошая оценка даёт бонус очков,
 *    плохая переносит часть очков в ИИ/скорость; игра от ландшафта и ловушек снижает оценку
 */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object AdaptiveProgression {

    /** Строка профиля для экрана и /dsm. */
    data class Entry(val id: String, val points: Int, val deaths: Int, val samples: Int, val build: IntArray)

    /** Профиль типа моба; build всегда в сумме равен points. */
    class Profile {
        var points = 0
        /** Потолок очков; «хорошая» контрольная точка поднимает его вместе с очками. */
        var maxPoints = BASE_MAX_POINTS
        var deaths = 0
        /** Записанных боёв. */
        var samples = 0
        val build = IntArray(BRANCHES)
        /** weights[угроза][ветка]. */
        val weights = Array(THREATS.size) { PRIOR[it].copyOf() }
        /** Затухающая сумма урона, полученного от игроков, по видам угроз. */
        val threats = DoubleArray(THREATS.size)
        /** UUID игрока → сколько мобов этого типа он убил. */
        val kills: MutableMap<String, Int> = HashMap()
        /** Очков, заработанных с последней контрольной точки. */
        var cpProgress = 0
        var cpFights = 0
        var cpScoreSum = 0.0
        /** Скользящая средняя оценка боя; -1 — боёв ещё не было. */
        var baseline = -1.0
        /** Итог последней контрольной точки. */
        var verdict = ""
    }

    // ── Ветки билда ──
    private const val BRANCHES = 5
    private const val HP = 0
    private const val DMG = 1
    private const val SPEED = 2
    private const val RESIST = 3
    private const val AI = 4
    private val BRANCH_NAMES = arrayOf("здоровье", "урон", "скорость", "сопротивление", "ИИ")
    /** Потолок каждой ветки: ИИ — 100 (высший тир AdaptiveAI), скорость и сопротивление ниже. */
    private val BRANCH_CAP = intArrayOf(200, 200, 40, 80, 100)
    /** /dsm add принимает до 360 — столько же стартовый потолок очков. */
    private const val BASE_MAX_POINTS = 360

    private const val HP_PER_POINT = 0.02        // +2% здоровья за очко
    private const val DMG_PER_POINT = 0.015      // +1,5% урона
    private const val SPEED_PER_POINT = 0.0075   // +0,75% скорости (40 очков → +30%)
    private const val RESIST_PER_POINT = 0.0075f // −0,75% урона от главных угроз (80 → 60%)
    /** Сколько главных угроз перекрывает ветка сопротивления. */
    private const val RESISTED_THREATS = 2

    // ── Угрозы: чем игроки бьют моба ──
    private const val MELEE = 0
    private const val RANGED = 1
    private const val MAGIC = 2
    private const val FIRE = 3
    private const val EXPLOSION = 4
    private val THREATS = arrayOf("ближний", "дальний", "магия", "огонь", "взрыв")

    /** Приор весов «угроза → ветка» (строки — угрозы, столбцы — ветки). */
    private val PRIOR = arrayOf(
        doubleArrayOf(1.0, 0.6, 0.4, 0.8, 0.5),  // ближний: живучесть и броня
        doubleArrayOf(0.6, 0.6, 0.9, 0.8, 0.7),  // дальний: скорость, ИИ
        doubleArrayOf(0.8, 0.6, 0.5, 1.0, 0.6),  // магия: сопротивление
        doubleArrayOf(0.8, 0.5, 0.5, 1.0, 0.5),  // огонь: сопротивление
        doubleArrayOf(1.0, 0.5, 0.6, 0.9, 0.6),  // взрыв: здоровье
    )
    private const val LEARN_RATE = 0.5
    private const val W_MIN = 0.05
    private const val W_MAX = 3.0
    private const val THREAT_DECAY = 0.95
    private const val BASELINE_RATE = 0.1

    // ── Бой ──
    /** Бой без ударов дольше этого считается законченным. */
    private const val FIGHT_IDLE_MS = 20_000L
    private const val SAMPLE_TICKS = 20
    /** Ближе 3 блоков — моб «добрался» до игрока. */
    private const val REACH_SQ = 9.0

    private const val TAG_BUILD = "mmorpg_adaptive_build"
    private const val TAG_RESIST = "mmorpg_adaptive_resist"
    private const val DATA_NAME = "dispersion_adaptive"

    // Те же UUID, что у роста мобов в MorpgAttributeSystem: stripMobGrowth снимает именно их.
    private val HP_UUID = UUID.fromString("0d3e57aa-5343-4d3a-af2b-44e2f9fe7c8b")
    private val DMG_UUID = UUID.fromString("4a0b8905-4c3f-4df8-9e8a-0a454bc344b5")
    private val SPEED_UUID = UUID.fromString("7624d699-b512-40e2-8f6d-0b69fcd9da49")

    private val profiles: MutableMap<String, Profile> = ConcurrentHashMap()
    /** Сохранение, из которого загружены profiles; другое — значит, сменился мир. */
    private var loadedFrom: AdaptiveSavedData? = null

    private var explore = 0.08f
    /** Доля случайных сборок у новых мобов: 0 — только обученные. */
    val exploreFraction: Float get() = explore

    fun setExploreFraction(f: Float) {
        explore = f.coerceIn(0f, 1f)
    }

    /** Бой одного моба с игроками; начинается с первого удара. */
    private class Fight(val mob: Mob, val key: String, val build: IntArray, val startMs: Long) {
        var lastMs = startMs
        var player: Player? = null
        var hits = 0
        var raw = 0f
        var dealt = 0f
        var taken = 0f
        var trap = 0f
        val threats = DoubleArray(THREATS.size)
        var reached = false
        var maxDy = 0.0
        var targetMaxHp = 0f
        var playerDied = false
    }

    private val fights: MutableMap<UUID, Fight> = ConcurrentHashMap()
    private var tick = 0

    // ══════════════════════════════════════════════════════════════════════
    //  Чтение
    // ══════════════════════════════════════════════════════════════════════

    /** Билд моба из persistentData; null — моб не адаптивный или билд ещё не выдан. */
    fun buildOf(mob: LivingEntity): IntArray? {
        val tag = mob.persistentData
        if (!tag.m_128425_(TAG_BUILD, 11)) return null
        val b = tag.m_128465_(TAG_BUILD)
        return if (b.size == BRANCHES) b else null
    }

    /** Профили по убыванию очков. */
    fun snapshot(): List<Entry> =
        all().map { (k, p) -> Entry(k, p.points, p.deaths, p.samples, p.build.copyOf()) }
            .sortedWith(AdaptiveProgressionSnapshotComparator())

    fun describe(key: String): String {
        if (key.isEmpty()) return "профилей нет — убей мобов"
        val p = all()[key] ?: return "$key: профиля нет (приор, 0 очков)"
        val total = p.threats.sum()
        val threats = THREATS.indices
            .map { THREATS[it] to (if (total > 0.0) p.threats[it] / total else 0.0) }
            .sortedWith(AdaptiveProgressionDescribeComparator())
            .joinToString(", ") { "${it.first} ${(it.second * 100).roundToInt()}%" }
        val build = BRANCH_NAMES.indices.joinToString(", ") { "${BRANCH_NAMES[it]} ${p.build[it]}" }
        return "$key: очки ${p.points}/${p.maxPoints}, смертей ${p.deaths}, боёв ${p.samples}\n" +
            "билд: $build\n" +
            "угрозы: $threats\n" +
            "КТ: ${p.cpProgress}/${MorpgCommonConfig.CHECKPOINT_EVERY.get()} очков, боёв ${p.cpFights}, " +
            "прошлая: ${p.verdict.ifEmpty { "—" }}"
    }

    fun debugLine(): String {
        val c = MorpgCommonConfig
        val award = if (c.ADAPTIVE_POINTS_ENABLED.get())
            "${c.ADAPTIVE_POINTS_PER_AWARD.get()} за ${c.ADAPTIVE_DEATHS_PER_POINT.get()} смертей"
        else "выкл"
        return "adaptive: профилей ${all().size}, боёв идёт ${fights.size}, explore ${"%.2f".format(explore)}, " +
            "очки: $award, КТ каждые ${c.CHECKPOINT_EVERY.get()} " +
            "(хорошо ≥ ${"%.0f".format(c.CHECKPOINT_GOOD.get())}, штраф < ${"%.0f".format(c.CHECKPOINT_PENALTY.get())})"
    }

    fun listOf(): String {
        val map = all()
        if (map.isEmpty()) return "профилей нет — убей мобов"
        return "адаптивные мобы (${map.size}):\n" + map.entries
            .sortedWith(AdaptiveProgressionListOfComparator())
            .joinToString("\n") { (k, p) ->
                "$k: ${p.points} очк., смертей ${p.deaths}, боёв ${p.samples}, билд ${p.build.joinToString("/")}"
            }
    }

    /** n самых больших весов «угроза → ветка». */
    fun topWeights(key: String, n: Int): String {
        val p = all()[key] ?: return "профиля нет"
        val rows = ArrayList<Triple<String, Double, String>>()
        for (t in THREATS.indices) for (b in 0 until BRANCHES) rows += Triple(THREATS[t], p.weights[t][b], BRANCH_NAMES[b])
        return rows.sortedWith(AdaptiveProgressionTopWeightsComparator()).take(n)
            .joinToString("\n") { "${it.first} → ${it.third}: ${"%.3f".format(it.second)}" }
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Управление (/dsm, экран)
    // ══════════════════════════════════════════════════════════════════════

    /** Коды экрана: 0 статистика, 1 веса ИИ, 2 сброс, 3 +очки, 4 explore, 5 список. */
    fun handleAction(mob: String, action: Int, amount: Float): String = when (action) {
        0 -> describe(mob)
        1 -> "$mob\n${topWeights(mob, 8)}"
        2 -> if (mob.isEmpty()) "моб не выбран" else { resetProfile(mob); "$mob: профиль сброшен к приору" }
        3 -> if (mob.isEmpty()) "моб не выбран"
            else "$mob: очков теперь ${grantPoints(mob, amount.toInt().coerceIn(0, BASE_MAX_POINTS))}"
        4 -> {
            val old = explore
            setExploreFraction(amount)
            "explore: ${"%.2f".format(old)} -> ${"%.2f".format(explore)}"
        }
        5 -> listOf()
        else -> "неизвестное действие $action"
    }

    /** Возвращает профиль к приору; уже выданные мобам билды не меняются. */
    fun resetProfile(key: String) {
        if (all()[key] == null) return
        val p = Profile()
        profiles[key] = p
        save(key, p)
    }

    /** Добавляет очки (в пределах потолка) и возвращает новый итог. */
    fun grantPoints(key: String, pts: Int): Int {
        if (!knownType(key)) return all()[key]?.points ?: 0
        val p = getOrCreate(key)
        if (pts > 0) addPoints(p, pts)
        save(key, p)
        return p.points
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Хранение
    // ══════════════════════════════════════════════════════════════════════

    /** Сохранение мира; при смене мира профили перечитываются. Без сервера — null. */
    private fun data(): AdaptiveSavedData? {
        val server = ServerLifecycleHooks.getCurrentServer() ?: return null
        val overworld: ServerLevel = server.m_129783_() ?: return null
        val data = overworld.m_8895_().m_164861_(
            { tag -> AdaptiveSavedData().apply { load(tag) } },
            { AdaptiveSavedData() },
            DATA_NAME
        )
        if (data !== loadedFrom) {
            loadedFrom = data
            profiles.clear()
            for ((k, tag) in data.profiles) profiles[k] = readProfile(tag)
        }
        return data
    }

    private fun all(): MutableMap<String, Profile> {
        data()
        return profiles
    }

    private fun getOrCreate(key: String): Profile = all().getOrPut(key) { Profile() }

    private fun save(key: String, p: Profile) {
        val data = data() ?: return
        data.profiles[key] = writeProfile(p)
        data.m_77762_()
    }

    private fun writeProfile(p: Profile): CompoundTag {
        val tag = CompoundTag()
        tag.m_128405_("points", p.points)
        tag.m_128405_("max", p.maxPoints)
        tag.m_128405_("deaths", p.deaths)
        tag.m_128405_("samples", p.samples)
        tag.m_128385_("build", p.build.copyOf())
        for (t in THREATS.indices) {
            tag.m_128347_("threat$t", p.threats[t])
            for (b in 0 until BRANCHES) tag.m_128347_("w${t}_$b", p.weights[t][b])
        }
        val kills = CompoundTag()
        for ((id, n) in p.kills) kills.m_128405_(id, n)
        tag.m_128365_("kills", kills)
        tag.m_128405_("cp", p.cpProgress)
        tag.m_128405_("cpFights", p.cpFights)
        tag.m_128347_("cpScore", p.cpScoreSum)
        tag.m_128347_("baseline", p.baseline)
        tag.m_128359_("verdict", p.verdict)
        return tag
    }

    private fun readProfile(tag: CompoundTag): Profile {
        val p = Profile()
        if (tag.m_128441_("max")) p.maxPoints = tag.m_128451_("max")
        p.deaths = tag.m_128451_("deaths")
        p.samples = tag.m_128451_("samples")
        val b = tag.m_128465_("build")
        for (i in 0 until minOf(b.size, BRANCHES)) p.build[i] = b[i].coerceIn(0, BRANCH_CAP[i])
        p.points = p.build.sum()
        for (t in THREATS.indices) {
            p.threats[t] = tag.m_128459_("threat$t")
            for (br in 0 until BRANCHES) {
                if (tag.m_128441_("w${t}_$br")) p.weights[t][br] = tag.m_128459_("w${t}_$br")
            }
        }
        val kills = tag.m_128469_("kills")
        for (id in kills.m_128431_()) p.kills[id] = kills.m_128451_(id)
        p.cpProgress = tag.m_128451_("cp")
        p.cpFights = tag.m_128451_("cpFights")
        p.cpScoreSum = tag.m_128459_("cpScore")
        p.baseline = if (tag.m_128441_("baseline")) tag.m_128459_("baseline") else -1.0
        p.verdict = tag.m_128461_("verdict")
        return p
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Очки, билды, контрольные точки
    // ══════════════════════════════════════════════════════════════════════

    private fun keyOf(entity: Entity): String? = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_())?.toString()

    private fun knownType(key: String): Boolean {
        val id = ResourceLocation.m_135820_(key) ?: return false
        return ForgeRegistries.ENTITY_TYPES.containsKey(id)
    }

    private fun isAdaptive(entity: Entity): Boolean = entity is Mob && entity is Enemy

    /** Доли веток по весам и смеси угроз профиля. */
    private fun branchShares(p: Profile): DoubleArray {
        val total = p.threats.sum()
        val pref = DoubleArray(BRANCHES) { b ->
            THREATS.indices.sumOf { t ->
                val mix = if (total > 0.0) p.threats[t] / total else 1.0 / THREATS.size
                mix * p.weights[t][b]
            }
        }
        val sum = pref.sum()
        return DoubleArray(BRANCHES) { pref[it] / sum }
    }

    /** Раскладывает n очков по веткам: каждое — в ветку, сильнее всех отстающую от своей доли. */
    private fun allocate(p: Profile, n: Int) {
        val shares = branchShares(p)
        repeat(n) {
            val total = p.build.sum() + 1
            val b = (0 until BRANCHES)
                .filter { p.build[it] < BRANCH_CAP[it] }
                .maxByOrNull { total * shares[it] - p.build[it] }
                ?: return@repeat
            p.build[b]++
        }
        p.points = p.build.sum()
    }

    /** Очки за смерти или от админа; каждые CHECKPOINT_EVERY заработанных — контрольная точка. */
    private fun addPoints(p: Profile, n: Int) {
        allocate(p, minOf(n, (p.maxPoints - p.points).coerceAtLeast(0)))
        // Очки сверх потолка тоже двигают контрольную точку, иначе упёршийся в потолок моб не ревизуется.
        p.cpProgress += n
        val every = MorpgCommonConfig.CHECKPOINT_EVERY.get()
        if (p.cpProgress >= every) {
            p.cpProgress %= every
            checkpoint(p)
        }
    }

    private fun checkpoint(p: Profile) {
        val c = MorpgCommonConfig
        if (p.cpFights == 0) {
            p.verdict = "без боёв"
            return
        }
        val score = p.cpScoreSum / p.cpFights
        p.cpFights = 0
        p.cpScoreSum = 0.0
        val s = "%.1f".format(score)
        p.verdict = when {
            score >= c.CHECKPOINT_GOOD.get() -> {
                // Билд фиксируется, бонус — к текущим и к максимальным очкам.
                val bonus = c.CHECKPOINT_GOOD_BONUS.get()
                p.maxPoints += bonus
                allocate(p, bonus)
                "$s — хорошо, +$bonus"
            }
            score < c.CHECKPOINT_PENALTY.get() -> "$s — штраф, в ИИ/скорость ${revise(p)}"
            else -> "$s — нейтрально"
        }
    }

    /** Штрафная ревизия: часть очков из самых больших веток здоровья/урона/сопротивления — в ИИ и скорость. */
    private fun revise(p: Profile): Int {
        val c = MorpgCommonConfig
        val want = maxOf((p.points * c.CHECKPOINT_REVISION_PCT.get()).roundToInt(), c.CHECKPOINT_REVISION_MIN.get())
        val donors = mutableListOf(HP, DMG, RESIST)
        var moved = 0
        while (moved < want) {
            val to = intArrayOf(AI, SPEED).filter { p.build[it] < BRANCH_CAP[it] }
                .minByOrNull { p.build[it].toDouble() / BRANCH_CAP[it] } ?: break
            val from = donors.sortedWith(BuildIndexComparator(p)).last()
            if (p.build[from] <= 0) break
            p.build[from]--
            p.build[to]++
            moved++
        }
        return moved
    }

    private fun randomBuild(total: Int, rnd: RandomSource): IntArray {
        val b = IntArray(BRANCHES)
        repeat(total) {
            val open = (0 until BRANCHES).filter { b[it] < BRANCH_CAP[it] }
            if (open.isEmpty()) return b
            b[open[rnd.m_188503_(open.size)]]++
        }
        return b
    }

    /** Выдаёт мобу билд профиля (или случайный с шансом explore) и применяет его. */
    private fun assignBuild(mob: Mob, p: Profile) {
        val rnd = mob.m_217043_()
        val build = if (p.points > 0 && rnd.m_188501_() < explore) randomBuild(p.points, rnd) else p.build.copyOf()
        mob.persistentData.m_128385_(TAG_BUILD, build)
        val oldMax = mob.m_21233_()
        val oldHp = mob.m_21223_()
        MorpgAttributeHelper.syncPermanent(
            mob.m_21051_(Attributes.f_22276_), HP_UUID, "mmorpg_adaptive_hp",
            build[HP] * HP_PER_POINT, AttributeModifier.Operation.MULTIPLY_BASE,
        )
        MorpgAttributeHelper.syncPermanent(
            mob.m_21051_(Attributes.f_22281_), DMG_UUID, "mmorpg_adaptive_damage",
            build[DMG] * DMG_PER_POINT, AttributeModifier.Operation.MULTIPLY_BASE,
        )
        MorpgAttributeHelper.syncPermanent(
            mob.m_21051_(Attributes.f_22279_), SPEED_UUID, "mmorpg_adaptive_speed",
            build[SPEED] * SPEED_PER_POINT, AttributeModifier.Operation.MULTIPLY_BASE,
        )
        // Доля здоровья сохраняется: новый моб остаётся с полным.
        val ratio = if (oldMax > 0.01f) (oldHp / oldMax).coerceIn(0f, 1f) else 1f
        mob.m_21153_(mob.m_21233_() * ratio)
        setupResistance(mob, p, build)
        AdaptiveAI.apply(mob, build)
    }

    /** Сопротивление — к RESISTED_THREATS самым частым угрозам профиля. */
    private fun setupResistance(mob: Mob, p: Profile, build: IntArray) {
        if (build[RESIST] <= 0) {
            mob.persistentData.m_128473_(TAG_RESIST)
            return
        }
        val top = THREATS.indices.map { it to p.threats[it] }
            .sortedWith(AdaptiveProgressionSetupResistanceComparator())
            .take(RESISTED_THREATS)
            .map { it.first }
        mob.persistentData.m_128385_(TAG_RESIST, top.toIntArray())
    }

    private fun resistFor(mob: Mob, build: IntArray, threat: Int): Float {
        if (threat !in mob.persistentData.m_128465_(TAG_RESIST)) return 0f
        return (build[RESIST] * RESIST_PER_POINT).coerceIn(0f, 0.6f)
    }

    private fun threatOf(source: DamageSource): Int = when {
        source.m_269533_(DamageTypeTags.f_268415_) -> EXPLOSION
        source.m_269533_(DamageTypeTags.f_268745_) -> FIRE
        source.m_276093_(DamageTypes.f_268515_) || source.m_276093_(DamageTypes.f_268530_) -> MAGIC
        MorpgDamage.isRanged(source) -> RANGED
        else -> MELEE
    }

    /** Смерть моба от игрока: счётчик игрока и очки каждые ADAPTIVE_DEATHS_PER_POINT смертей. */
    private fun onKilled(key: String, killer: Player) {
        val c = MorpgCommonConfig
        val p = getOrCreate(key)
        p.deaths++
        val id = killer.m_20148_().toString()
        val n = (p.kills[id] ?: 0) + 1
        p.kills[id] = n
        if (c.ADAPTIVE_POINTS_ENABLED.get() && n % c.ADAPTIVE_DEATHS_PER_POINT.get() == 0) {
            addPoints(p, c.ADAPTIVE_POINTS_PER_AWARD.get())
        }
        save(key, p)
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Бои
    // ══════════════════════════════════════════════════════════════════════

    /** Бой моба; начинается с первого удара, только у мобов с билдом. */
    private fun fightFor(mob: Mob, now: Long): Fight? {
        fights[mob.m_20148_()]?.let { return it }
        val build = buildOf(mob) ?: return null
        val key = keyOf(mob) ?: return null
        return Fight(mob, key, build.copyOf(), now).also { fights[mob.m_20148_()] = it }
    }

    private fun touch(f: Fight, player: Player, now: Long) {
        f.player = player
        f.targetMaxHp = player.m_21233_()
        f.lastMs = now
        sample(f)
    }

    /** Перепад высоты и дистанция до игрока. */
    private fun sample(f: Fight) {
        val p = f.player ?: return
        if (!p.m_6084_() || p.m_9236_() !== f.mob.m_9236_()) return
        f.maxDy = maxOf(f.maxDy, abs(f.mob.m_20186_() - p.m_20186_()))
        if (f.mob.m_20280_(p) <= REACH_SQ) f.reached = true
    }

    /** Доля 0..1 игры от ландшафта: моб не добрался, перепад высоты, урон от окружения. */
    private fun terrainUsage(f: Fight): Double {
        val c = MorpgCommonConfig
        val lo = c.CHECKPOINT_TERRAIN_VDELTA_MIN.get()
        val hi = c.CHECKPOINT_TERRAIN_VDELTA_MAX.get()
        val delta = if (hi <= lo) (if (f.maxDy >= lo) 1.0 else 0.0) else ((f.maxDy - lo) / (hi - lo)).coerceIn(0.0, 1.0)
        val trap = if (f.taken > 0f) (f.trap / f.taken).toDouble() else 0.0
        val usage = (if (f.reached) 0.0 else c.CHECKPOINT_TERRAIN_W_REACH.get()) +
            c.CHECKPOINT_TERRAIN_W_DELTA.get() * delta +
            c.CHECKPOINT_TERRAIN_W_TRAP.get() * trap
        return usage.coerceIn(0.0, 1.0)
    }

    /** Оценка боя 0..100: удары, урон до и после резистов, время, минус штраф за ландшафт. */
    private fun score(f: Fight, durationMs: Long): Double {
        val c = MorpgCommonConfig
        val time = (durationMs / 1000.0 * c.CHECKPOINT_TIME_W.get()).coerceAtMost(c.CHECKPOINT_TIME_CAP.get())
        val base = f.hits * c.CHECKPOINT_HITS_W.get() +
            f.raw * c.CHECKPOINT_RAW_W.get() +
            f.dealt * c.CHECKPOINT_FINAL_W.get() +
            time
        return (base - terrainUsage(f) * c.CHECKPOINT_TERRAIN_PENALTY.get()).coerceIn(0.0, 100.0)
    }

    /** Угрозы профиля и веса: сборка, сыгравшая лучше средней, тянет веса к своим веткам. */
    private fun learn(p: Profile, f: Fight, score: Double) {
        for (t in THREATS.indices) p.threats[t] = p.threats[t] * THREAT_DECAY + f.threats[t]
        if (p.baseline < 0.0) {
            p.baseline = score
            return
        }
        val reward = (score - p.baseline) / 100.0
        p.baseline += (score - p.baseline) * BASELINE_RATE
        val size = f.build.sum()
        if (size <= 0) return
        val total = f.threats.sum()
        for (t in THREATS.indices) {
            val mix = if (total > 0.0) f.threats[t] / total else 1.0 / THREATS.size
            for (b in 0 until BRANCHES) {
                val d = f.build[b].toDouble() / size - 1.0 / BRANCHES
                p.weights[t][b] = (p.weights[t][b] + LEARN_RATE * reward * mix * d).coerceIn(W_MIN, W_MAX)
            }
        }
    }

    private fun endFight(f: Fight, endMs: Long) {
        fights.remove(f.mob.m_20148_())
        val level = f.mob.m_9236_() as? ServerLevel ?: return
        val duration = (endMs - f.startMs).coerceAtLeast(0L)
        val p = getOrCreate(f.key)
        MorpgNeuroLog.fight(
            level, f.key, p.points, f.build, f.threats,
            f.dealt, f.taken, f.hits > 0, f.playerDied, f.targetMaxHp, duration,
        )
        val score = score(f, duration)
        learn(p, f, score)
        p.samples++
        p.cpFights++
        p.cpScoreSum += score
        save(f.key, p)
    }

    // ══════════════════════════════════════════════════════════════════════
    //  События
    // ══════════════════════════════════════════════════════════════════════

    /** Новый моб получает билд, если у его типа уже есть профиль. */
    @SubscribeEvent
    @JvmStatic
    fun onJoin(event: EntityJoinLevelEvent) {
        val mob = event.entity as? Mob ?: return
        if (event.level.f_46443_ || !isAdaptive(mob)) return
        if (mob.persistentData.m_128441_(TAG_BUILD)) return
        val p = all()[keyOf(mob) ?: return] ?: return
        assignBuild(mob, p)
    }

    /** Последним: сопротивление моба и учёт ударов боя. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    @JvmStatic
    fun onHurt(event: LivingHurtEvent) {
        val victim = event.entity
        if (victim.m_9236_().f_46443_ || event.isCanceled || event.amount <= 0f) return
        val source = event.source
        val now = System.currentTimeMillis()
        if (victim is Player) {
            // удар адаптивного моба по игроку (урон до резистов)
            val mob = MorpgDamage.livingAttacker(source) as? Mob ?: return
            if (!isAdaptive(mob)) return
            val f = fightFor(mob, now) ?: return
            f.hits++
            f.raw += event.amount
            f.reached = true
            touch(f, victim, now)
            return
        }
        val mob = victim as? Mob ?: return
        if (!isAdaptive(mob)) return
        val build = buildOf(mob) ?: return
        val player = MorpgDamage.playerAttacker(source)
        if (player != null) {
            val threat = threatOf(source)
            val resist = resistFor(mob, build, threat)
            if (resist > 0f) event.amount = event.amount * (1f - resist)
            val f = fightFor(mob, now) ?: return
            f.threats[threat] += event.amount.toDouble()
            f.taken += event.amount
            touch(f, player, now)
        } else if (MorpgDamage.livingAttacker(source) == null) {
            // окружение и ловушки считаются только в идущем бою
            val f = fights[mob.m_20148_()] ?: return
            f.trap += event.amount
            f.taken += event.amount
        }
    }

    /** Урон по игроку после резистов. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    @JvmStatic
    fun onDamage(event: LivingDamageEvent) {
        val victim = event.entity as? Player ?: return
        if (victim.m_9236_().f_46443_ || event.isCanceled || event.amount <= 0f) return
        val mob = MorpgDamage.livingAttacker(event.source) as? Mob ?: return
        val f = fights[mob.m_20148_()] ?: return
        f.dealt += event.amount
    }

    /** Смерть игрока заканчивает его бои, смерть моба — свой бой и приносит очки типу. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    @JvmStatic
    fun onDeath(event: LivingDeathEvent) {
        if (event.isCanceled) return
        val dead = event.entity
        if (dead.m_9236_().f_46443_) return
        val now = System.currentTimeMillis()
        if (dead is Player) {
            for (f in fights.values.filter { it.player === dead }) {
                f.playerDied = true
                endFight(f, now)
            }
            return
        }
        if (!isAdaptive(dead)) return
        fights[dead.m_20148_()]?.let { endFight(it, now) }
        val killer = MorpgDamage.playerAttacker(event.source) ?: (dead.m_21188_() as? Player) ?: return
        onKilled(keyOf(dead) ?: return, killer)
    }

    /** Раз в секунду: замеры боёв и завершение затихших. */
    @SubscribeEvent
    @JvmStatic
    fun onServerTick(event: TickEvent.ServerTickEvent) {
        if (event.phase != TickEvent.Phase.END || fights.isEmpty()) return
        if (++tick % SAMPLE_TICKS != 0) return
        val now = System.currentTimeMillis()
        for (f in fights.values.toList()) {
            if (f.mob.m_213877_() || !f.mob.m_6084_() || now - f.lastMs > FIGHT_IDLE_MS) {
                endFight(f, f.lastMs)
            } else {
                sample(f)
            }
        }
    }

    /** Мир закрыт: следующий сервер читает свои профили. */
    @SubscribeEvent
    @JvmStatic
    fun onServerStopped(event: ServerStoppedEvent) {
        fights.clear()
        profiles.clear()
        loadedFrom = null
    }
}

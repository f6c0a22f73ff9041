/*
 * Adds INT-tiered behaviours to server-side mobs. onTick runs on every living tick, stops early
 * client-side and for mobs without an AdaptiveProgression build, and on every tenth f_19797_ value
 * hands off to xrayTick, digTick, slowTick, buildTick and groupTick according to build[4]. Per-mob
 * timers, dig jobs and swarm membership live in concurrent maps keyed by entity UUID, while the
 * x-ray roll and the crowd-control cooldown are kept in each entity's persistentData. Separate
 * Forge subscribers react to projectile impacts and effect applications. applySlowOnHit,
 * tryEndermanStun and tryIgnoreCc are entry points for outside callers, and tryEndermanStun
 * succeeds only after endermanTp has flagged the mob.
 */
package ru.renvovia.mmorpg.core.adaptive

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.roundToInt
import kotlin.math.sqrt
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.monster.Creeper
import net.minecraft.world.entity.monster.Monster
import net.minecraft.world.entity.monster.Witch
import net.minecraft.world.entity.player.Player
import net.minecraft.world.entity.projectile.AbstractArrow
import net.minecraft.world.entity.projectile.Snowball
import net.minecraft.world.entity.projectile.ThrownPotion
import net.minecraft.world.item.PickaxeItem
import net.minecraft.world.item.alchemy.PotionUtils
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.EntityHitResult
import net.minecraftforge.event.entity.EntityLeaveLevelEvent
import net.minecraftforge.event.entity.ProjectileImpactEvent
import net.minecraftforge.event.entity.living.LivingEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import ru.renvovia.mmorpg.core.classsystem.MorpgStun
import ru.renvovia.mmorpg.core.registry.ModSounds

/**
 * AdaptiveAI — поведенческие фишки мобов по INT.
 *
 *  • 20+  — 25% мобов получают «рентген»: видят игроков сквозь блоки в радиусе 32 блоков
 *  • 30+  — моб с киркой в левой руке копает ход к цели
 *  • 30/40+ — замедляющие приёмы по типу моба (паутина, утягивание, телепорт, вой)
 *  • 40+  — стрелы замедляют, брошенные зелья ведьмы сильнее, ведьма лечится сама
 *  • 50+  — ставит блок под собой к противнику (блоки по палитре измерения)
 *  • 90+  — рой: вожак с «рентгеном» собирает мобов своего типа и ведёт на свою цель
 *  • 100  — раз в 30 сек игнорирует замедление
 */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object AdaptiveAI {

    /** Тег врождённого «рентгена» (шанс 25%). */
    const val TAG_XRAY = "mmorpg_adaptive_ai_xray"
    /** Шанс, что моб получит «рентген». */
    private const val XRAY_CHANCE = 0.25f
    /**
     * This is a half-size of a box, not a sphere radius: the player search inflates the mob's
     * bounding box by this amount on every axis, so a player near a box corner can be roughly 55
     * blocks away (32·√3).
     */
    private const val XRAY_RANGE = 32.0
    /** Carry-and-throw. */
    private const val GRAB_RANGE = 3.5
    private const val THROW_RANGE = 9.0
    private const val CARRY_TICKS = 30

    private const val AVOID_RANGE = 8.0
    /**
     * Every behaviour below runs only when f_19797_ is a multiple of 10, so all interval checks
     * that follow advance in steps of 10. For example, BUILD_INTERVAL of 10 allows an attempt on
     * every pass and DIG_INTERVAL of 20 on every second pass.
     */
    private const val TICK_INTERVAL = 10  // проверка каждые ~0,5 сек, не на каждый тик

    /**
     * This is the wait before a new probe, counted from lastDigTick. That value is stamped both
     * when a dig starts and when it finishes, so after a block breaks the mob waits this long
     * before probing again.
     */
    private const val DIG_INTERVAL = 20  // первая фаза раз в ~1с
    /**
     * The probe walks this many steps along the snapped direction to the target, checking the
     * block at foot level and one above at each step, and starts on the first block that
     * qualifies.
     */
    private const val DIG_PROBE = 3     // зонд в 3 блоках перед мобом
    /**
     * diggable skips blocks whose m_60800_ value is above this or below zero.
     */
    private const val MAX_DIG_HARDNESS = 30.0f
    private const val BUILD_INTERVAL = 10
    // ── INT 90+: рой ──
    private const val RECRUIT_INTERVAL = 40
    private const val AMBUSH_STRIKE_RANGE = 6.0
    private const val AMBUSH_MAX_RANGE = 24.0
    private const val AMBUSH_MAX_TICKS = 300  // 15 сек ожидания

    // ── Спайдер INT 40+: плюётся паутиной ──
    private const val SPIT_CD_TICKS = 120
    /**
     * Both values are compared against squared distance, so a spit needs the target between 4 and
     * 12 blocks away. For example, 3 blocks gives 9 < 16 and is refused.
     */
    private const val SPIT_RANGE_SQ = 144.0   // 12 блоков
    private const val SPIT_MIN_SQ = 16.0       // не плевать в упор
    private const val VOLLEY_CD_TICKS = 900     // 45 сек между залпами
    /**
     * shootWeb writes these markers into the Snowball's persistentData and onProjectileImpact
     * reads them back. The spit tag is what separates a web from any other snowball.
     */
    private const val TAG_WEB_SPIT = "mmorpg_web_spit"
    private const val TAG_WEB_TIER = "mmorpg_web_tier"

    /** Несущий моб → кого несёт. */
    private val carrying: MutableMap<UUID, MutableSet<UUID>> = ConcurrentHashMap()
    /** Когда стартовало несение (для авто-броска). */
    private val carryStartTick: MutableMap<UUID, Int> = ConcurrentHashMap()

    private val lastThrowTick: MutableMap<UUID, Int> = ConcurrentHashMap()
    /** Дедуп первоначального прокопа. */
    private val lastDigTick: MutableMap<UUID, Int> = ConcurrentHashMap()

    /**
     * Each timestamp map holds the f_19797_ value of a mob's last action of that kind. A missing
     * entry is read as Int.MIN_VALUE / 2, which makes the elapsed time huge so the first attempt
     * passes for any non-negative t. Halving keeps t minus the default from overflowing Int.
     */
    private val lastBuildTick: MutableMap<UUID, Int> = ConcurrentHashMap()
    private val lastRecruitTick: MutableMap<UUID, Int> = ConcurrentHashMap()
    private val ambushStartTick: MutableMap<UUID, Int> = ConcurrentHashMap()
    private val lastSpitTick: MutableMap<UUID, Int> = ConcurrentHashMap()
    private val lastVolleyTick: MutableMap<UUID, Int> = ConcurrentHashMap()
    private val lastHowlTick: MutableMap<UUID, Int> = ConcurrentHashMap()
    /**
     * Holds the deadline of the fear window a howl opens. direwolfHowl removes the entry once it
     * expires or once fear has been applied.
     */
    private val howlUntilTick: MutableMap<UUID, Int> = ConcurrentHashMap()
    /**
     * onTick stops navigation and zeroes f_20900_ and f_20902_ on every tick before this deadline.
     * Entries are overwritten by the next howl and removed when the mob leaves the level.
     */
    private val howlStopUntil: MutableMap<UUID, Int> = ConcurrentHashMap()
    /**
     * This persistentData key holds a wall-clock millisecond time; tryIgnoreCc refuses nothing
     * before it.
     */
    private const val TAG_CC_READY_AT = "mmorpg_adaptive_cc_ready_at"

    /**
     * Stores the last teleport time; endermanTp enforces a gap of 120 from it.
     */
    private val lastTpTick: MutableMap<UUID, Int> = ConcurrentHashMap()
    /** Эндермен, который только что тпнулся и должен застанить. */
    private val endermanStunNext: MutableSet<UUID> = ConcurrentHashMap.newKeySet()
    /** mobUuid → с какого тика игрок стоит в воде рядом с дроуном. */
    private val drownInWaterSince: MutableMap<UUID, Int> = ConcurrentHashMap()

    /** leaderUuid → множество рой-мемберов. */
    private val groups: MutableMap<UUID, MutableSet<UUID>> = ConcurrentHashMap()

    /** mobUuid → leaderUuid. */
    private val groupOf: MutableMap<UUID, UUID> = ConcurrentHashMap()

    /** Мобы, которые «копают себе путь» (кирка в левой руке). */
    private val DIGGING_MOBS: Set<EntityType<out Monster>> = setOf(
        EntityType.f_20501_,
        EntityType.f_20524_,
        EntityType.f_20458_,
        EntityType.f_20481_,
        EntityType.f_20562_,
        EntityType.f_20495_,
        EntityType.f_20513_,
        EntityType.f_20493_,
    )

    // ── Копка ───────────────────────────────────────────────
    /** Активная копка: блок ломается через totalTicks тиков. */
    private data class DigTarget(val pos: BlockPos, val startTick: Int, val totalTicks: Int)

    /**
     * Each mob has at most one dig in progress. While an entry exists, digTick only checks whether
     * totalTicks have elapsed and does not probe.
     */
    private val digTargets: MutableMap<UUID, DigTarget> = ConcurrentHashMap()

    /** Блоки, которые моб не копает. */
    private val UNDIGGABLE: Set<Block> = setOf(
        Blocks.f_50752_,
        Blocks.f_50085_,
        Blocks.f_50258_,
        Blocks.f_50260_,
        Blocks.f_50142_,
        Blocks.f_50257_,
        Blocks.f_50446_,
        Blocks.f_50375_,
        Blocks.f_50272_,
        Blocks.f_50448_,
        Blocks.f_50447_,
        Blocks.f_50677_,
        Blocks.f_50678_,
        Blocks.f_50454_,
        Blocks.f_220863_,
        Blocks.f_152480_,
    )

    /** INT → макс. размер роя: 90+ → 20, иначе 0 (одиночка). */
    fun groupCap(ai: Int): Int = if (ai >= 90) 20 else 0

    /** Радиус набора в рой по капу. */
    private fun recruitRadius(cap: Int): Double = when {
        // A bigger cap means a wider search box. Cap 20 maps to 50, so the box spans about 100
        // blocks per side plus the leader's own size.
        cap >= 25 -> 60.0
        cap >= 20 -> 50.0
        cap >= 15 -> 40.0
        cap >= 10 -> 30.0
        else -> 20.0
    }

    /** Ролл врождённого «рентгена» (INT 20+, шанс 25%, один раз на моба). */
    fun apply(mob: LivingEntity, build: IntArray) {
        val tag = mob.persistentData
        val ai = build[4]
        // A mob whose key is already present is not rolled again, so a mob that has won keeps its
        // x-ray. build[4] is the value every INT tier in this object compares against.
        if (ai >= 20 && !tag.m_128441_(TAG_XRAY)) {
            // A m_188501_ result under XRAY_CHANCE writes the key, which gives a 25% chance per
            // roll.
            if (mob.m_217043_().m_188501_() < XRAY_CHANCE) tag.m_128379_(TAG_XRAY, true)
        }
    }

    @SubscribeEvent
    @JvmStatic
    fun onTick(event: LivingEvent.LivingTickEvent) {
        // Only Mob instances are handled. The next two checks return early on the level's f_46443_
        // flag and on m_21224_, so nothing below runs in those cases.
        val mob = event.entity as? Mob ?: return
        if (mob.m_9236_().f_46443_) return
        if (mob.m_21224_()) return
        // bailout: вожак ушёл — рой расходится
        val leaderId = groupOf[mob.m_20148_()]
        // Swarm membership is checked before the build lookup, so a member is released even when
        // it has no build. The leader is resolved by UUID through the ServerLevel. If that gives
        // null or fails the m_6084_ or m_213877_ check, this mob is removed from groupOf.
        if (leaderId != null) {
            val level = mob.m_9236_()
            val leader = (level as? ServerLevel)?.m_8791_(leaderId)
            if (leader == null || !leader.m_6084_() || leader.m_213877_()) {
                groupOf.remove(mob.m_20148_())
            }
        }
        // Mobs without a build get none of the behaviours below, including the howl freeze.
        val build = AdaptiveProgression.buildOf(mob) ?: return
        // ── После воя: стоим на месте, навигация остановлена ──
        val howlBlock = howlStopUntil[mob.m_20148_()]
        // This freeze runs on every tick, ahead of the TICK_INTERVAL gate, because the howl sets a
        // ten-tick window that a tenth-tick check would hit only once. With no entry, the
        // comparison against Int.MIN_VALUE is always false.
        if (mob.f_19797_ < (howlBlock ?: Int.MIN_VALUE)) {
            mob.m_21573_().m_26573_()
            mob.f_20900_ = 0f
            mob.f_20902_ = 0f
        }
        // For example, at f_19797_ 37 the method returns here, while at 40 every tier check below
        // runs in order.
        if (mob.f_19797_ % TICK_INTERVAL != 0) return

        // Tiers are cumulative: a mob at 50 runs x-ray (if tagged), digging, its slow technique
        // and building, all in one pass.
        val ai = build[4]
        // INT 20: врождённый «рентген» — видит под землёй, если тег установлен.
        if (ai >= 20 && mob.persistentData.m_128471_(TAG_XRAY)) xrayTick(mob)
        // INT 30: моб с киркой сам роет ход к цели.
        if (ai >= 30) digTick(mob)
        // Волки и лисы — с 30, остальные — с 40.
        if (ai >= slowAt(mob)) slowTick(mob)
        // INT 50: ставит блок под собой.
        if (ai >= 50) buildTick(mob)
        // INT 90: рой — когда INT 90+ собираются группки.
        if (ai >= 90) groupTick(mob, ai)
    }

    /** Сброс записей моба при уходе с уровня (смерть, деспавн, выгрузка). */
    @SubscribeEvent @JvmStatic
    fun onLeaveLevel(event: EntityLeaveLevelEvent) {
        if (event.level.f_46443_) return
        val id = event.entity.m_20148_()
        for (m in listOf(carrying, carryStartTick, lastThrowTick, lastDigTick, lastBuildTick, lastRecruitTick,
            ambushStartTick, lastSpitTick, lastVolleyTick, lastHowlTick, howlUntilTick, howlStopUntil,
            lastTpTick, drownInWaterSince, groups, groupOf, digTargets)) m.remove(id)
        endermanStunNext.remove(id)
    }

    /** Порог замедляющих приёмов: волки и лисы — 30, остальные — 40. */
    private fun slowAt(mob: Mob): Int =
        if (mob is ru.renvovia.mmorpg.core.entity.DirewolfEntity || mob is ru.renvovia.mmorpg.core.entity.HellfoxEntity) 30 else 40

    // ── INT 20: X-RAY ───────────────────────

    /** Видит игроков сквозь блоки в радиусе XRAY_RANGE и идёт к ближайшему; с живой целью — только к ней. */
    private fun xrayTick(mob: Mob) {
        // When the current target passes both checks, the mob re-paths to it only if m_26571_ is
        // true, and the player search is skipped entirely.
        val current = mob.m_5448_()
        if (current != null && current.m_6084_() && !current.m_213877_()) {
            if (mob.m_21573_().m_26571_()) mob.m_21573_().m_5624_(current, 1.0)
            return
        }
        // Candidates come from a cube around the mob. Players failing m_6084_ or passing m_5833_
        // or m_7500_ are dropped. The one with the smallest m_20280_ becomes the target, and
        // navigation to it starts at speed 1.0.
        val nearest = mob.m_9236_().m_45976_(
            Player::class.java,
            mob.m_20191_().m_82400_(XRAY_RANGE),
        ).asSequence()
            .filter { it.m_6084_() && !it.m_5833_() && !it.m_7500_() }
            .minByOrNull { it.m_20280_(mob) }
            ?: return
        mob.m_6710_(nearest)
        mob.m_21573_().m_5624_(nearest, 1.0)
    }

    private fun creeperTick(mob: Mob) {
        val held = carrying[mob.m_20148_()]
        if (held == null || held.isEmpty()) {
            // ищем зелёного крипера рядом и грузим
            val t = mob.f_19797_; if (t - (lastThrowTick[mob.m_20148_()] ?: Int.MIN_VALUE / 2) < 40) return
            val friend = mob.m_9236_().m_45976_(
                Creeper::class.java, mob.m_20191_().m_82400_(GRAB_RANGE)
            ).firstOrNull {
                it.m_6084_() && !it.m_32311_() && it.m_32310_() == 0 && !it.m_20159_()
            } ?: return
            friend.m_7998_(mob, true)
            carrying.getOrPut(mob.m_20148_()) { ConcurrentHashMap.newKeySet() }.add(friend.m_20148_())
            carryStartTick[mob.m_20148_()] = mob.f_19797_
            return
        }

        // ── Несём → бросаем при любом из условий ──
        val level = mob.m_9236_()
        val riders = mob.m_20197_().filterIsInstance<Creeper>()
        if (riders.isEmpty()) {
            carrying.remove(mob.m_20148_()); carryStartTick.remove(mob.m_20148_()); return
        }
        val target = mob.m_5448_()
        val closeToTarget = target != null && target.m_6084_() && target.m_20280_(mob) <= THROW_RANGE * THROW_RANGE
        val t = mob.f_19797_
        val heldLong = t - (carryStartTick[mob.m_20148_()] ?: mob.f_19797_) >= CARRY_TICKS
        val anyJittering = riders.any { it.m_32311_() || it.m_32310_() > 0 }
        if (!(closeToTarget || heldLong || anyJittering)) return

        for (p in riders) {
            p.m_8127_()
            val dir = if (target != null && target.m_6084_())
                target.m_20182_().m_82546_(p.m_20182_()).m_82541_()
            else mob.m_20154_()
            p.m_20256_(dir.m_82490_(1.15).m_82520_(0.0, 0.45, 0.0))
            p.f_19864_ = true
            p.f_19812_ = true
        }
        carrying.remove(mob.m_20148_()); carryStartTick.remove(mob.m_20148_())
        lastThrowTick[mob.m_20148_()] = mob.f_19797_
    }


    // ── Убегает от взрывающегося крипера ──
    private fun explosionTick(mob: Mob) {
        if (mob is Creeper) return
        val threat = mob.m_9236_().m_45976_(
            Creeper::class.java, mob.m_20191_().m_82400_(AVOID_RANGE)
        ).firstOrNull { it.m_6084_() && (it.m_32311_() || it.m_32310_() > 0) } ?: return
        val away = mob.m_20182_().m_82546_(threat.m_20182_())
        if (away.m_82556_() < 0.01) return
        val flee = mob.m_20182_().m_82549_(away.m_82541_().m_82490_(10.0))
        mob.m_21573_().m_26519_(flee.f_82479_, flee.f_82480_, flee.f_82481_, 1.2)
    }

    // ── Копает блок между собой и целью (INT 30+) ──
    // Зонд ищет блок перед мобом и стартует копку; когда проходит totalTicks,
    // блок ломается без дропа.
    private fun digTick(mob: Mob) {
        // A dig needs a target, a navigation where m_26571_ or m_26577_ is true, a type in
        // DIGGING_MOBS and a PickaxeItem from m_21206_. Any failure exits before digTargets is
        // read, so a dig already in progress also stays unfinished until these all hold again.
        val target = mob.m_5448_() ?: return
        if (!mob.m_21573_().m_26571_() && !mob.m_21573_().m_26577_()) return
        if (mob.m_6095_() !in DIGGING_MOBS) return
        val pick = mob.m_21206_()
        if (pick.m_41720_() !is PickaxeItem) return

        val existing = digTargets[mob.m_20148_()]
        if (existing != null) {
            // A dig completes on the first pass after totalTicks have passed since startTick. The
            // block is removed with the false flag if it still passes diggable and the pickaxe
            // check and is within probe reach, lastDigTick restarts the DIG_INTERVAL wait,
            // and navigation is stopped. Before that point the method returns without probing.
            if (mob.f_19797_ - existing.startTick >= existing.totalTicks) {
                val state = mob.m_9236_().m_8055_(existing.pos)
                if (diggable(mob.m_9236_(), state, existing.pos) && pick.m_41735_(state)
                    && mob.m_20183_().m_123331_(existing.pos) <= 2.0 * DIG_PROBE * DIG_PROBE + 1) {
                    mob.m_9236_().m_46961_(existing.pos, false)
                }
                digTargets.remove(mob.m_20148_())
                lastDigTick[mob.m_20148_()] = mob.f_19797_
                mob.m_21573_().m_26573_()
            }
            return
        }

        val t = mob.f_19797_; if (t - (lastDigTick[mob.m_20148_()] ?: Int.MIN_VALUE / 2) < DIG_INTERVAL) return
        val level = mob.m_9236_()
        val toTarget = target.m_20182_().m_82546_(mob.m_20182_())
        // The direction is snapped to the eight grid neighbours: each horizontal component is
        // divided by the horizontal length, rounded and clamped. An offset of (3, 4) gives 0.6 and
        // 0.8, which both round to 1, so the probe runs diagonally. An offset of (5, 1) gives
        // about 0.98 and 0.2, so it runs straight along x. Targets within 0.5 horizontally are
        // skipped because no direction can be formed.
        val horiz = sqrt(toTarget.f_82479_ * toTarget.f_82479_ + toTarget.f_82481_ * toTarget.f_82481_)
        if (horiz < 0.5) return
        val nx = (toTarget.f_82479_ / horiz).roundToInt().coerceIn(-1, 1)
        val nz = (toTarget.f_82481_ / horiz).roundToInt().coerceIn(-1, 1)

        val here = mob.m_20183_()
        for (step in 1..DIG_PROBE) {
            for (dy in 0..1) {
                val probe = here.m_7918_(nx * step, dy, nz * step)
                val state = level.m_8055_(probe)
                if (!diggable(level, state, probe)) continue
                // Besides the diggable rules, the held pickaxe must accept the block through
                // m_41735_.
                if (!pick.m_41735_(state)) continue
                // Dig time is hardness × 30 / speed, with hardness raised to at least 0.5, speed
                // raised to at least 1, and the result clamped to 20..200. Hardness 1.5 with speed
                // 6 gives 7, which is raised to 20. Hardness 3 with speed 1 gives 90.
                val hardness = state.m_60800_(level, probe).coerceAtLeast(0.5f)
                val speed = pick.m_41691_(state).coerceAtLeast(1f)
                val totalTicks = ((hardness * 30f) / speed).toInt().coerceIn(20, 200)
                // Navigation is stopped as the dig starts, so the mob stays by the block while the
                // timer runs.
                digTargets[mob.m_20148_()] = DigTarget(probe, mob.f_19797_, totalTicks)
                lastDigTick[mob.m_20148_()] = mob.f_19797_
                mob.m_21573_().m_26573_()
                return
            }
        }
    }

    /**
     * A block qualifies only if all of these hold: m_60795_ is false, its m_60819_ state passes
     * m_76178_, m_155947_ is false, m_60800_ lies within 0..MAX_DIG_HARDNESS, and its block is not
     * in UNDIGGABLE.
     */
    private fun diggable(level: Level, state: BlockState, pos: BlockPos): Boolean {
        if (state.m_60795_()) return false
        if (!state.m_60819_().m_76178_()) return false
        if (state.m_155947_()) return false                 // блок-сущность
        if (state.m_60800_(level, pos) < 0f) return false
        if (state.m_60800_(level, pos) > MAX_DIG_HARDNESS) return false
        if (state.m_60734_() in UNDIGGABLE) return false
        return true
    }

    // ── INT 50: ставит блок под собой, если под ногами пусто или жидкость ──
    private fun buildTick(mob: Mob) {
        val target = mob.m_5448_() ?: return
        // не строит, если цель слишком близко
        if (target.m_20280_(mob) < 4.0) return
        // This is the same navigation-state gate as digTick. With TICK_INTERVAL at 10, a
        // BUILD_INTERVAL of 10 means at most one block per pass.
        if (!mob.m_21573_().m_26571_() && !mob.m_21573_().m_26577_()) return
        val t = mob.f_19797_; if (t - (lastBuildTick[mob.m_20148_()] ?: Int.MIN_VALUE / 2) < BUILD_INTERVAL) return
        val level = mob.m_9236_()
        val below = mob.m_20183_().m_7495_()
        val stBelow = level.m_8055_(below)
        // A block is placed when m_60795_ is true for the position below or its m_60819_ state
        // fails m_76178_, and it replaces whatever is there.
        if (!stBelow.m_60795_() && stBelow.m_60819_().m_76178_()) return   // опора уже есть
        level.m_46597_(below, paletteBlock(level))
        // lastBuildTick moves only after an actual placement, so a pass that returns early starts
        // no wait.
        lastBuildTick[mob.m_20148_()] = mob.f_19797_
    }

    /**
     * The placed block is chosen by the level's dimension key: two keys get their own block and
     * every other dimension gets the third.
     */
    private fun paletteBlock(level: Level) = when (level.m_46472_()) {
        Level.f_46429_ -> Blocks.f_50134_.m_49966_()
        Level.f_46430_ -> Blocks.f_50259_.m_49966_()
        else -> Blocks.f_50652_.m_49966_()
    }

    // ── INT 90: рой — вожак набирает соседей своего типа и ведёт их на цель (до groupCap). ──
    private fun groupTick(leader: Mob, ai: Int) {
        // рой собирают только мобы с «рентгеном»
        if (!leader.persistentData.m_128471_(TAG_XRAY)) return
        // cap is always 20 here, because groupTick only runs at build[4] of 90 or more.
        val cap = groupCap(ai)
        val members = groups[leader.m_20148_()]
        val level = leader.m_9236_() as? ServerLevel ?: return

        // чистим мёртвых/выгруженных
        if (members != null) {
            // Members that no longer resolve through m_8791_ or fail the m_6084_ or m_213877_
            // checks leave both groups and groupOf. If the set ends up empty, the leader's entry
            // is removed, and a later getOrPut starts a fresh set.
            members.removeIf { uid ->
                val m = level.m_8791_(uid) as? Mob
                if (m == null || !m.m_6084_() || m.m_213877_()) { groupOf.remove(uid); true } else false
            }
            if (members.isEmpty()) { groups.remove(leader.m_20148_()) }
        }

        // набор — только своего типа и не состоящих в рое, раз в RECRUIT_INTERVAL тиков.
        val t = leader.f_19797_; if (t - (lastRecruitTick[leader.m_20148_()] ?: Int.MIN_VALUE / 2) >= RECRUIT_INTERVAL) {
            // The timestamp is written before the size check, so a full swarm also waits
            // RECRUIT_INTERVAL before checking again.
            lastRecruitTick[leader.m_20148_()] = leader.f_19797_
            // count includes the leader. With 5 members count is 6, so up to 14 new mobs are taken
            // and the swarm stays at 20 or fewer.
            val count = (members?.size ?: 0) + 1
            if (count < cap) {
                val radius = recruitRadius(cap)
                val allies = level.m_45976_(
                    LivingEntity::class.java, leader.m_20191_().m_82400_(radius)
                ).asSequence()
                    .filterIsInstance<Mob>()
                    .filter {
                        // Only mobs of the leader's exact type that are neither in groupOf nor
                        // leading a swarm qualify. So a mob belongs to at most one swarm and
                        // leaders are never absorbed. Recruits need no x-ray tag.
                        it.m_6084_() && !it.m_213877_()
                            && it.m_6095_() == leader.m_6095_()
                            && it.m_20148_() != leader.m_20148_()
                            && it.m_20148_() !in groupOf
                            && it.m_20148_() !in groups
                    }
                    .take(cap - count)
                    .toList()
                // Each recruit is written to the leader's member set and to groupOf, which later
                // lets onTick release it when the leader disappears.
                for (a in allies) {
                    groups.getOrPut(leader.m_20148_()) { ConcurrentHashMap.newKeySet() }.add(a.m_20148_())
                    groupOf[a.m_20148_()] = leader.m_20148_()
                }
            }
        }

        // члены роя берут цель вожака; без цели — идут за ним.
        guideMembers(leader)
    }

    private fun guideMembers(leader: Mob) {
        val members = groups[leader.m_20148_()] ?: return
        val level = leader.m_9236_() as? ServerLevel ?: return
        val target = leader.m_5448_()
        // The loop runs over a copy of the member set, so changes to the set during iteration
        // don't affect it.
        for (uid in members.toList()) {
            val m = level.m_8791_(uid) as? Mob ?: continue
            if (!m.m_6084_() || m.m_213877_()) continue
            // A live leader target is pushed to every member, and the identity check skips members
            // that already hold it. Without such a target, only members that have no target of
            // their own and are more than 8 blocks away (64 squared) walk to the leader.
            if (target != null && target.m_6084_() && !target.m_213877_()) {
                if (m.m_5448_() !== target) m.m_6710_(target)
            } else if (m.m_5448_() == null) {
                // идём за вожаком, пока нет цели
                if (m.m_20280_(leader) > 8.0 * 8.0) {
                    m.m_21573_().m_5624_(leader, 1.0)
                }
            }
        }
    }

    /** Засада: ждёт, пока цель не подойдёт или не увидит моба, потом атакует. */
    private fun ambushTick(mob: Mob) {
        val target = mob.m_5448_()
        if (target == null || !target.m_6084_() || target.m_213877_()) {
            ambushStartTick.remove(mob.m_20148_()); mob.m_20225_(false); return
        }
        val inSight = mob.m_142582_(target)
        mob.m_20225_(!inSight && target is Player)
        val dsq = mob.m_20280_(target)
        val started = ambushStartTick[mob.m_20148_()]
        if (started != null) {
            val waited = mob.f_19797_ - started
            if (inSight || dsq <= AMBUSH_STRIKE_RANGE * AMBUSH_STRIKE_RANGE || waited >= AMBUSH_MAX_TICKS) {
                ambushStartTick.remove(mob.m_20148_())
                mob.m_21573_().m_5624_(target, 1.2)
            } else {
                mob.m_21573_().m_26573_()    // стоим, ждём
            }
            return
        }
        // старт засады: игрок не в поле зрения, дистанция 6..24 блоков
        if (target is Player && !inSight && dsq > AMBUSH_STRIKE_RANGE * AMBUSH_STRIKE_RANGE
            && dsq <= AMBUSH_MAX_RANGE * AMBUSH_MAX_RANGE
        ) {
            ambushStartTick[mob.m_20148_()] = mob.f_19797_
            mob.m_21573_().m_26573_()
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    //  INT 40 — ЗАМЕДЛЕНИЕ (slowTick + applySlowOnHit)
    // ══════════════════════════════════════════════════════════════════════

    /**
     * Приём по типу моба: пауки плюются паутиной, дроуны тащат жертву,
     * эндермен телепортируется за спину, лютоволк воет.
     */
    private fun slowTick(mob: Mob) {
        // Dispatch is by entity type. DirewolfEntity falls through to the else branch and is
        // matched by class, and every other type does nothing.
        when (mob.m_6095_()) {
            EntityType.f_20479_, EntityType.f_20554_ -> spiderSpit(mob)
            EntityType.f_20562_                      -> drownedPull(mob)
            EntityType.f_20566_                      -> endermanTp(mob)
            else -> if (mob is ru.renvovia.mmorpg.core.entity.DirewolfEntity) direwolfHowl(mob)
        }
    }

    // ── Спайдер: плюётся паутиной в игрока при дистанции 4..12 блоков ──
    private fun spiderSpit(mob: Mob) {
        // The current target must be a Player that passes m_6084_, fails m_7500_ and m_5833_, lies
        // within 4..12 blocks, and passes m_142582_.
        val player = mob.m_5448_() as? Player ?: return
        if (!player.m_6084_() || player.m_7500_() || player.m_5833_()) return
        val dsq = mob.m_20280_(player)
        if (dsq < SPIT_MIN_SQ || dsq > SPIT_RANGE_SQ) return
        if (!mob.m_142582_(player)) return
        // The cooldown is stamped before shooting, so each spit starts a fresh wait of 120.
        val t = mob.f_19797_; if (t - (lastSpitTick[mob.m_20148_()] ?: Int.MIN_VALUE / 2) < SPIT_CD_TICKS) return
        lastSpitTick[mob.m_20148_()] = mob.f_19797_
        // The spit aims from the mob's m_146892_ point to the player's, normalized. shootWeb then
        // scales the vector to 1.1.
        val toPlayer = player.m_146892_().m_82546_(mob.m_146892_()).m_82541_()
        shootWeb(mob, toPlayer, 1)
    }

    /** Замедляет цель-игрока при ударе моба. */
    fun applySlowOnHit(mob: LivingEntity, target: LivingEntity) {
        // Takes the attacker and its victim. Victims that are not players, or players passing
        // m_7500_ or m_5833_, get nothing.
        if (target !is Player || target.m_7500_() || target.m_5833_()) return
        // обычно Slowness II на 3 сек, у трёх типов — Slowness IV на 2 сек.
        val slow = when (mob.m_6095_()) {
            EntityType.f_20501_, EntityType.f_20458_, EntityType.f_20493_ -> 3 to 40
            else -> 1 to 60
        }
        target.m_7292_(MobEffectInstance(MobEffects.f_19597_, slow.second, slow.first, false, false, true))
    }

    // ── Дроуны: тащат игрока, если он дольше 5 сек в воде в радиусе 20 блоков ──
    private fun drownedPull(mob: Mob) {
        // Every failed condition clears drownInWaterSince, so the time must build up over
        // consecutive passes. The first qualifying pass only records the time, and pulling starts
        // on the pass at least 100 later.
        val player = mob.m_5448_() as? Player ?: run { drownInWaterSince.remove(mob.m_20148_()); return }
        if (!player.m_6084_() || player.m_7500_() || player.m_5833_()) { drownInWaterSince.remove(mob.m_20148_()); return }
        if (mob.m_20280_(player) > 20.0 * 20.0) { drownInWaterSince.remove(mob.m_20148_()); return }
        // игрок в воде?
        if (!player.m_20069_()) { drownInWaterSince.remove(mob.m_20148_()); return }
        val since = drownInWaterSince[mob.m_20148_()]
        if (since == null) {
            drownInWaterSince[mob.m_20148_()] = mob.f_19797_
            return
        }
        if (mob.f_19797_ - since < 100) return  // 5 сек = 100 тиков
        // тащим к мобу
        val toMob = mob.m_20182_().m_82546_(player.m_20182_()).m_82541_()
        val pull = toMob.m_82490_(1.5).m_82542_(1.0, 0.0, 1.0)
        player.m_20256_(player.m_20184_().m_82549_(pull))
        player.f_19864_ = true
    }

    // ── Эндермен: раз в 6 сек телепортируется за спину игроку, следующий удар оглушает ──
    private fun endermanTp(mob: Mob) {
        // The gap of 120 and the 20-block range (400 squared) are checked before moving. The
        // destination is the player's position minus twice their m_20154_ vector.
        val player = mob.m_5448_() as? Player ?: return
        if (!player.m_6084_()) return
        val t = mob.f_19797_; if (t - (lastTpTick[mob.m_20148_()] ?: Int.MIN_VALUE / 2) < 120) return
        if (mob.m_20280_(player) > 20.0 * 20.0) return
        val behind = player.m_20182_().m_82546_(
            player.m_20154_().m_82490_(2.0)
        )
        mob.m_6021_(behind.f_82479_, behind.f_82480_, behind.f_82481_)
        // The flag is set only here and consumed by tryEndermanStun, so each teleport gives at
        // most one stun.
        endermanStunNext.add(mob.m_20148_())
        lastTpTick[mob.m_20148_()] = mob.f_19797_
    }

    /** Если моб только что тпнулся — оглушает цель-игрока. */
    fun tryEndermanStun(mob: LivingEntity, target: LivingEntity): Boolean {
        // Returns false unless the flag was present. Once the flag is consumed it returns true,
        // even when the target is not a live Player and no stun is applied.
        if (!endermanStunNext.remove(mob.m_20148_())) return false
        if (target is Player && target.m_6084_()) MorpgStun.apply(target, 1200L)
        return true
    }

    // ── Лютоволк: вой раз в 60 сек; 5 сек окно страха, Slowness II игрокам рядом ──
    private fun direwolfHowl(mob: Mob) {
        val player = mob.m_5448_() as? Player ?: return
        if (!player.m_6084_()) return
        // пока вой активен — пугает подошедшего игрока
        val activeUntil = howlUntilTick[mob.m_20148_()]
        // The fear window is handled before the cooldown check, so it plays out over later passes.
        // Past its deadline the entry is dropped. Within the window, the first pass with the
        // target within 5 blocks (25 squared) applies fear once and closes the window.
        if (activeUntil != null) {
            if (mob.f_19797_ > activeUntil) {
                howlUntilTick.remove(mob.m_20148_())
            } else if (mob.m_20280_(player) <= 5.0 * 5.0) {
                ru.renvovia.mmorpg.core.items.hotbar.HotbarAbilities.applyFear(
                    player,
                    mob.m_20182_(),
                    System.currentTimeMillis(),
                    1200L,
                    1200L,
                )
                howlUntilTick.remove(mob.m_20148_())
            }
        }
        // The cooldown of 1200 counts from the last howl, and the howl also needs m_142582_ on the
        // target.
        val t = mob.f_19797_; if (t - (lastHowlTick[mob.m_20148_()] ?: Int.MIN_VALUE / 2) < 1200) return
        if (!mob.m_142582_(player)) return
        lastHowlTick[mob.m_20148_()] = mob.f_19797_
        // Both deadlines start from the same f_19797_: the fear window lasts 100, and the freeze
        // enforced in onTick lasts 10.
        howlUntilTick[mob.m_20148_()] = mob.f_19797_ + 100    // 100 тиков (5 сек)
        howlStopUntil[mob.m_20148_()] = mob.f_19797_ + 10
        mob.m_21573_().m_26573_()
        mob.m_9236_().m_5594_(null, mob.m_20183_(),
            ModSounds.DIREWOLF_HOWL2.get(), SoundSource.HOSTILE, 1f, 1f)
        // игрокам в радиусе 8 бл → 4 сек Slowness II
        for (p in mob.m_9236_().m_45976_(Player::class.java, mob.m_20191_().m_82400_(8.0))) {
            if (!p.m_6084_() || p.m_7500_() || p.m_5833_()) continue
            p.m_7292_(MobEffectInstance(
                MobEffects.f_19597_,
                80, 1, false, false, true,
            ))
        }
    }

    /**
     * INT 100 — раз в 30 сек игнорирует контроль.
     * true — эффект нужно отклонить.
     */
    fun tryIgnoreCc(entity: LivingEntity): Boolean {
        // The cooldown runs in wall-clock milliseconds, not f_19797_, and only entities with
        // build[4] of 100 or more qualify.
        val build = AdaptiveProgression.buildOf(entity) ?: return false
        if (build[4] < 100) return false
        val now = System.currentTimeMillis()
        val readyAt = entity.persistentData.m_128454_(TAG_CC_READY_AT)
        // A refusal moves the key 30 000 ms ahead. For example, a refusal at 1 000 000 sets it to
        // 1 030 000, and every call before then returns false, letting the effect through.
        if (now < readyAt) return false
        // кулдаун 30 сек
        entity.persistentData.m_128356_(TAG_CC_READY_AT, now + 30_000L)
        return true
    }

    // ══════════════════════════════════════════════════════════════════════
    //  INT 40 — СТРЕЛКИ: стрелы замедляют
    // ══════════════════════════════════════════════════════════════════════

    @SubscribeEvent @JvmStatic
    fun onArrowImpact(event: ProjectileImpactEvent) {
        // This handler receives every projectile impact. It continues only for an AbstractArrow
        // whose m_19749_ is a Mob of one of three types with build[4] of 40 or more.
        val arrow = event.projectile as? AbstractArrow ?: return
        val shooter = arrow.m_19749_() as? Mob ?: return
        if (shooter.m_6095_() != EntityType.f_20524_
            && shooter.m_6095_() != EntityType.f_20481_
            && shooter.m_6095_() != EntityType.f_20513_) return
        val build = AdaptiveProgression.buildOf(shooter) ?: return
        if (build[4] < 40) return
        // Only entity hits on a Player apply the effect, and this handler does not cancel the
        // event.
        val hit = event.rayTraceResult as? EntityHitResult ?: return
        val p = hit.m_82443_() as? Player ?: return
        // Slowness III 4 сек
        p.m_7292_(MobEffectInstance(
            MobEffects.f_19597_, 80, 2, false, false, true,
        ))
    }

    // ══════════════════════════════════════════════════════════════════════
    //  ВЕДЬМА — усиленные зелья
    // ══════════════════════════════════════════════════════════════════════

    // ── INT 40 — брошенное зелье: замедление до Slowness IV, остальные эффекты на 2 уровня сильнее ──
    @SubscribeEvent @JvmStatic
    fun onPotionImpact(event: ProjectileImpactEvent) {
        val pot = event.projectile as? ThrownPotion ?: return
        val shooter = pot.m_19749_() as? Mob ?: return
        if (shooter.m_6095_() != EntityType.f_20495_) return
        val build = AdaptiveProgression.buildOf(shooter) ?: return
        if (build[4] < 40) return
        // Effects are read from the potion's m_7846_ item; an empty list exits.
        val eff = PotionUtils.m_43547_(pot.m_7846_())
        if (eff.isEmpty()) return
        // The hit location is the centre of an 8×3×8 box, reaching 1 below and 2 above. Every
        // player in the box who passes the checks receives each effect again with its own
        // duration. The impact itself is not cancelled.
        val center = event.rayTraceResult.m_82450_()
        val box = AABB(
            center.f_82479_ - 4.0, center.f_82480_ - 1.0, center.f_82481_ - 4.0,
            center.f_82479_ + 4.0, center.f_82480_ + 2.0, center.f_82481_ + 4.0,
        )
        for (p in pot.m_9236_().m_45976_(Player::class.java, box)) {
            if (!p.m_6084_() || p.m_7500_() || p.m_5833_()) continue
            for (e in eff) {
                // f_19597_ is set to amplifier 3 whatever its own level. Every other effect is
                // raised by 2, so amplifier 0 becomes 2.
                val amp = if (e.m_19544_() == MobEffects.f_19597_) 3 else e.m_19564_() + 2
                p.m_7292_(MobEffectInstance(e.m_19544_(), e.m_19557_(), amp, false, false, true))
            }
        }
    }

    // ── INT 40 — ведьма отклоняет эффект лечения и сразу лечится на 12 ──
    @SubscribeEvent @JvmStatic
    fun onWitchHeal(event: net.minecraftforge.event.entity.living.MobEffectEvent.Applicable) {
        val mob = event.entity as? Witch ?: return
        // Only the f_19601_ effect on a Witch with build[4] of 40 or more is refused. m_5634_(12f)
        // is then called on the witch directly.
        if (event.effectInstance.m_19544_() != MobEffects.f_19601_) return
        val build = AdaptiveProgression.buildOf(mob) ?: return
        if (build[4] < 40) return
        event.result = net.minecraftforge.eventbus.api.Event.Result.DENY
        mob.m_5634_(12f)
    }

    // ── INT 100 — ИММУНИТЕТ К КОНТРОЛЮ: отклоняет замедление (кул 30с) ──
    @SubscribeEvent @JvmStatic
    fun onEffectApplicable(event: net.minecraftforge.event.entity.living.MobEffectEvent.Applicable) {
        // Only the f_19597_ effect on Mob entities reaches tryIgnoreCc, so its cooldown is spent
        // only on that effect. This handler and onWitchHeal receive the same event type
        // independently.
        if (event.effectInstance.m_19544_() != MobEffects.f_19597_) return
        if (event.entity !is Mob) return
        if (tryIgnoreCc(event.entity)) {
            event.result = net.minecraftforge.eventbus.api.Event.Result.DENY
        }
    }

    // ── Плевок паутиной: Snowball с тегами плевка и тира ──
    private fun shootWeb(mob: Mob, direction: net.minecraft.world.phys.Vec3, tier: Int) {
        // The Snowball is created with the mob as owner, moved to the mob's m_146892_ point, given
        // direction × 1.1 as velocity, and tagged before m_7967_ adds it to the level. So the tags
        // are present when onProjectileImpact sees it.
        val level = mob.m_9236_()
        val snow = Snowball(level, mob)
        snow.m_146884_(mob.m_146892_())
        snow.m_20256_(direction.m_82490_(1.1))
        snow.persistentData.m_128379_(TAG_WEB_SPIT, true)
        snow.persistentData.m_128405_(TAG_WEB_TIER, tier)
        level.m_7967_(snow)
    }

    // ── Поворот вектора вокруг оси Y ──
    private fun rotateY(v: net.minecraft.world.phys.Vec3, deg: Double): net.minecraft.world.phys.Vec3 {
        val r = Math.toRadians(deg)
        val cos = Math.cos(r); val sin = Math.sin(r)
        return net.minecraft.world.phys.Vec3(
            v.f_82479_ * cos + v.f_82481_ * sin,
            v.f_82480_,
            -v.f_82479_ * sin + v.f_82481_ * cos,
        )
    }

    /** Попадание паутины в игрока: оглушение и замедление, сила зависит от тира. */
    @SubscribeEvent @JvmStatic
    fun onProjectileImpact(event: ProjectileImpactEvent) {
        val proj = event.projectile
        // Only snowballs carrying TAG_WEB_SPIT are handled. Hits that are not entity hits,
        // non-living victims, victims in the m_21224_ state, the projectile's own m_19749_, and
        // non-players are all skipped.
        if (proj is Snowball && proj.persistentData.m_128471_(TAG_WEB_SPIT)) {
            val entHit = event.rayTraceResult as? EntityHitResult ?: return
            val victim = entHit.m_82443_() as? LivingEntity ?: return
            if (victim.m_21224_() || victim === proj.m_19749_()) return
            if (victim !is Player) return
            // A tier of 2 or more gives MorpgStun 300 plus f_19597_ for 50 at amplifier 3. The
            // tier 1 written by spiderSpit gives MorpgStun 100 plus f_19597_ for 80 at amplifier
            // 1.
            val tier = proj.persistentData.m_128451_(TAG_WEB_TIER)
            when {
                tier >= 2 -> {
                    MorpgStun.apply(victim, 300L)
                    victim.m_7292_(MobEffectInstance(MobEffects.f_19597_, 50, 3))
                }
                else -> {
                    MorpgStun.apply(victim, 100L)
                    victim.m_7292_(MobEffectInstance(MobEffects.f_19597_, 80, 1))
                }
            }
        }
    }

}

/*
 * Implements the vampire class: a drain on charged melee hits, a timed active window, Tear Mark
 * slows placed on targets, and kill healing from the soul sceptre. Outside callers drive it.
 * applyAttributes syncs max-HP modifiers and night vision, and onAttack runs the drain and may
 * place a mark. tick applies or removes the active buffs and advances the marks this player owns,
 * and onKill turns overheal into a sceptre bonus. Two concurrent maps hold state across calls:
 * sceptre bonuses keyed by player UUID and marks keyed by target UUID. Cooldown and active end
 * times live in MorpgPlayerData under string keys.
 */
package ru.renvovia.mmorpg.core.classsystem

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlin.math.min

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.effect.MobEffect
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.boss.enderdragon.EnderDragon
import net.minecraft.world.entity.boss.wither.WitherBoss
import net.minecraft.world.entity.monster.warden.Warden
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level

import ru.renvovia.mmorpg.core.attribute.MorpgAttributeHelper
import ru.renvovia.mmorpg.core.combat.MorpgClassCombat
import ru.renvovia.mmorpg.core.combat.MorpgCombat
import ru.renvovia.mmorpg.core.combat.MorpgDamage
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.effect.ModEffects
import ru.renvovia.mmorpg.core.entity.FadedKnightEntity
import ru.renvovia.mmorpg.core.entity.IllusionEntity
import ru.renvovia.mmorpg.core.items.hotbar.HotbarDebuffs
import ru.renvovia.mmorpg.core.network.MorpgNetworking
import ru.renvovia.mmorpg.core.network.TearMarkPayload

/**
 * «Вампир».
 *
 * Пассивка: заряженная атака ближнего боя вытягивает у цели долю её max HP уроном
 * и лечит вампира (с капами от уровня, на боссах — не больше 1% max HP цели).
 * Активка `vampire_blood`: иммунитет, скорость, сопротивление замедлению,
 * снятие негативных эффектов и шанс поставить на цель Метку слёз.
 * Посох душ: лечение с убийства, избыток уходит в временный бонус max HP.
 */
object MorpgVampire {

    // ── Пассивка ────────────────────────────────────────────────────────────
    private const val DRAIN_DMG_PCT = 0.06f   // доля max HP цели в урон пассивки
    /**
     * Worked numbers: a target with maxHp 100 gives 6 drain damage and 3.5 healing before the caps
     * and minimums are applied.
     */
    private const val DRAIN_HEAL_PCT = 0.035f // доля max HP цели в лечение
    /**
     * Added to both shares, so with the talent they become 0.075 and 0.05 of the target's maxHp.
     */
    private const val AMPLIFY_PCT = 0.015f      // прибавка к обеим долям от таланта vampire_amplify
    /** Внутренний кулдаун прока сифона. */
    private const val PROC_CD_MS = 300L
    /** Кулдаун прока во время активки. */
    private const val PROC_CD_ACTIVE_MS = 200L

    // ── Активка ─────────────────────────────────────────────────────────────
    private const val ACTIVE_BASE_MS = 4_000L
    private const val ACTIVE_DURATION_BONUS_MS = 2_000L
    private const val ACTIVE_CD_BONUS_MS = 8_000L
    private const val ACTIVE_CD_MS = 32_000L

    // ── Метка слёз ──────────────────────────────────────────────────────────
    private const val TEAR_CHANCE = 0.17f
    /**
     * The slow starts at 40 percent and loses 10 points per second. It therefore reaches zero
     * exactly when the 4000 ms mark expires and is reapplied every 500 ms.
     */
    private const val TEAR_SLOW_MAX = 40f
    private const val TEAR_DURATION_MS = 4_000L
    private const val TEAR_STEP_MS = 500L
    private const val TEAR_DECAY_PER_SEC = 10f // 10%/с
    /**
     * An ally of the mark owner heals for half the damage they deal to the marked target.
     */
    private const val TEAR_ALLY_VAMPIRISM = 0.5f

    // ── Наложение ───────────────────────────────────────────────────────────
    private const val SPEED_BOOST = 0.16f // к активной крови
    /**
     * Returned by slowResistance only while the active window is open.
     */
    private const val SLOW_RESIST = 0.30f // к активной крови

    // ── Посох душ ───────────────────────────────────────────────────────────
    private const val SCEPTRE_HEAL_PCT = 0.4f
    /**
     * The sceptre bonus stacks up to 400 in total and expires 60 s after the most recent kill that
     * overflowed.
     */
    private const val SCEPTRE_BONUS_CAP = 400f
    private const val SCEPTRE_BONUS_MS = 60_000L

    // ── Минимумы ────────────────────────────────────────────────────────────
    private const val MIN_HEAL_FLAT_BASE = 0.5f
    /**
     * At level 10 the minimum heal is 0.5 + 0.2 = 0.7.
     */
    private const val MIN_HEAL_FLAT_PER_LEVEL = 0.02f

    /**
     * The drain always deals at least 2 damage before the caps, unless a boss cap is lower.
     */
    private const val MIN_DMG_FLAT = 2.0f

    // ── Модификаторы ────────────────────────────────────────────────────────
    private val HP_TALENT_UUID = UUID.fromString("e3a1d5f0-7c2b-4a8e-9b3d-1e5f6a7c8d90")
    /**
     * Each fixed UUID lets the code sync or remove exactly its own modifier. TEAR_SLOW_UUID is
     * shared by every mark, so a target carries at most one tear slow.
     */
    private val SCEPTRE_HP_UUID = UUID.fromString("f4b2e6a1-8d3c-5b9f-a4e2-2f60718d9ea1")
    private val SPEED_UUID = UUID.fromString("a5c3f7b2-9e4d-6ca0-b5f3-3a71829eab02")
    private val ATTACK_SPEED_UUID = UUID.fromString("b6d4a8c3-af5e-7db1-c6a4-4b82930fbc13")
    private val TEAR_SLOW_UUID = UUID.fromString("c7e5b9d4-b06f-8ec2-d7b5-5c93a41cdd24")

    /**
     * Mutable holder for the overflow bonus amount and the wall-clock time at which it stops
     * counting.
     */
    private data class SceptreState(var amount: Float = 0f, var until: Long = 0L)

    /**
     * Keyed by player UUID. Expired entries stay in the map but are ignored by the until check,
     * and onClassChanged removes them.
     */
    private val sceptre = ConcurrentHashMap<UUID, SceptreState>()

    // ── Иммунитет во время активки ──────────────────────────────────────────
    fun isImmune(entity: LivingEntity): Boolean {
        // Only players of class "vampire" whose vampire_blood end time is still in the future
        // count as immune.
        if (entity !is Player) return false
        val data = MorpgCapabilities.get(entity) ?: return false
        return data.classId.equals("vampire", true) &&
            data.getActiveEnd("vampire_blood") > System.currentTimeMillis()
    }

    /**
     * Strict comparison, so the window closes at the exact millisecond stored as its end.
     */
    fun isActive(data: MorpgPlayerData, now: Long) =
        data.getActiveEnd("vampire_blood") > now

    fun slowResistance(player: Player): Float {
        val data = MorpgCapabilities.get(player) ?: return 0f
        if (!data.classId.equals("vampire", true)) return 0f
        return if (isActive(data, System.currentTimeMillis())) SLOW_RESIST else 0f
    }

    // ── Атрибуты: +50 HP по таланту, бонус HP от посоха, ночное зрение.

    fun applyAttributes(player: Player, data: MorpgPlayerData) {
        val isV = data.classId.equals("vampire", true)
        // A flat +50 added to the Attributes.f_22276_ value when the class is vampire and it has
        // the vampire_hp talent, otherwise 0.
        val talentHp = if (isV && MorpgClassFx.talent(data, "vampire_hp")) 50.0 else 0.0
        MorpgAttributeHelper.syncPermanent(
            player.m_21051_(Attributes.f_22276_), HP_TALENT_UUID,
            "mmorpg_vampire_hp", talentHp, AttributeModifier.Operation.ADDITION,
        )
        val now = System.currentTimeMillis()
        // A missing entry, an expired entry, or any other class yields a sceptre bonus of 0.
        val s = if (isV) sceptre[player.m_20148_()] else null
        val sHp = if (s != null && s.until > now) s.amount.toDouble() else 0.0
        val changed = MorpgAttributeHelper.syncTransient(
            player.m_21051_(Attributes.f_22276_), SCEPTRE_HP_UUID,
            "mmorpg_vampire_sceptre", sHp, AttributeModifier.Operation.ADDITION,
        )
        // When the transient modifier changed and m_21223_ is now above m_21233_, it is clamped
        // down to m_21233_.
        if (changed && player.m_21223_() > player.m_21233_()) player.m_21153_(player.m_21233_())

        // Вампир постоянно видит в темноте: эффект обновляется, пока не истёк.
        if (isV) {
            val eff = player.m_21124_(MobEffects.f_19611_)
            // When no instance exists, or the current one has fewer than 400 ticks left, it is
            // replaced with a 600-tick instance. Calling this at least every 200 ticks therefore
            // keeps it from lapsing.
            if (eff == null || eff.m_19557_() < 400) {
                player.m_7292_(
                    MobEffectInstance(
                        MobEffects.f_19611_, 600, 0,
                        true, false, false,
                    ),
                )
            }
        }
    }

    // ── Пассивка: сосание обоими параметрами ────────────────────────────────

    fun onAttack(attacker: Player, data: MorpgPlayerData, target: LivingEntity,
                 ctx: MorpgCombat.AttackContext, now: Long) {
        // Only attacks flagged as player attacks in the context can drain or place a mark.
        if (!ctx.playerAttack) return
        // Сосание — только от заряженной атаки.
        if (!MorpgClassCombat.chargedAttack(attacker)) return

        // Внутренний кулдаун прока; во время активки он короче.
        val active = isActive(data, now)
        val cd = if (active) PROC_CD_ACTIVE_MS else PROC_CD_MS
        // The drain is gated by its own cooldown. The Tear Mark roll below ignores it and happens
        // on every charged hit during the active window.
        if (now >= data.getCooldownEnd("vampire_proc")) {
            drain(attacker, data, target, ctx.crit, now)
            data.setCooldownEnd("vampire_proc", now + cd)
        }

        // В активке с талантом — шанс поставить Метку слёз.
        if (active && MorpgClassFx.talent(data, "vampire_tear")) {
            // A 17 percent roll per qualifying hit. A success replaces any previous mark on the
            // target, so the latest attacker becomes its owner.
            if (attacker.m_217043_().m_188501_() < TEAR_CHANCE) {
                // The end time is placement + 4000 ms and the first decay step falls at placement
                // + 500 ms. tickTears later recovers the placement time from end.
                tears[target.m_20148_()] = TearState(attacker.m_20148_(), now + TEAR_DURATION_MS, now + TEAR_STEP_MS)
                applyTearSlow(target, TEAR_SLOW_MAX)
                // Визуальная метка: эффект-свечение + пакет отслеживающим клиентам.
                target.m_7292_(MobEffectInstance(
                    ModEffects.TEAR_GLOW.get(),
                    80, 0, false, false, false,
                ))
                // Clients tracking the target receive its entity id, the end time and the full
                // duration.
                MorpgNetworking.toTracking(target, TearMarkPayload(target.m_19879_(), now + TEAR_DURATION_MS, TEAR_DURATION_MS))
                MorpgClassFx.play(target, ParticleTypes.f_123797_, 12, 0.4, 0.05,
                    SoundEvents.f_11915_, 0.8f, 1.2f)
            }
        }
    }

    private fun drain(attacker: Player, data: MorpgPlayerData, target: LivingEntity, crit: Boolean, now: Long) {
        val maxHp = target.m_21233_()
        // Targets whose maxHp is zero or negative are neither damaged nor drained.
        if (maxHp <= 0f) return
        val level = data.level.coerceAtLeast(1)
        val intel = data.effInt().coerceAtLeast(0.0)
        // Each point of effective INT adds 0.1 percent, so INT 200 gives 1.2, then multiplied by
        // the hotbar spell multiplier.
        val spellMul = (1.0 + intel * 0.001).toFloat() * HotbarDebuffs.spellMultiplier(attacker, now)

// 2. Усиление от таланта
        val amplify = if (MorpgClassFx.talent(data, "vampire_amplify")) AMPLIFY_PCT else 0f

// 3. Пороги/Кэпы (масштабируем от уровня)
        val dmgCap  = 10f + 2.5f * level
        val healCap = 10f + 1.0f * level
        // On bosses both caps become at most 1 percent of maxHp. A boss with maxHp 300 at level 20
        // caps damage at min(60, 3) = 3.
        val effDmgCap = if (isBoss(target)) minOf(dmgCap, maxHp * 0.01f) else dmgCap
        val effHealCap = if (isBoss(target)) minOf(healCap, maxHp * 0.01f) else healCap
        val minDmg  = MIN_DMG_FLAT

// Минимальный хил растёт с уровнем.
        val minHeal = MIN_HEAL_FLAT_BASE + MIN_HEAL_FLAT_PER_LEVEL * level

// 4. Базовый процент (усиленный спелл-множителем) + минимальный флэт
        var dmg  = max(maxHp * (DRAIN_DMG_PCT + amplify) * spellMul, minDmg)
        var heal = max(maxHp * (DRAIN_HEAL_PCT + amplify) * spellMul, minHeal)

// 5. Крит с талантом vampire_crit умножает оба значения
        if (crit && MorpgClassFx.talent(data, "vampire_crit")) {
            // AGI 20 gives 1.5 + 0.3 = 1.8. The caps are applied afterwards, so a crit never
            // exceeds them.
            val critMul = 1.5f + data.effAgi().toFloat() * 0.015f
            dmg *= critMul
            heal *= critMul
        }
        dmg  = min(dmg, effDmgCap)
        heal = min(heal, effHealCap)

        // Талант «Пирсинг»: урон сифона частично игнорирует броню (доля от ИНТ).
        val ignore = if (MorpgClassFx.talent(data, "vampire_pierce"))
            (data.effInt() * 0.0025).toFloat().coerceIn(0f, 1f) else 0f

        // На время урона сифона снимаем i-frames цели, затем возвращаем прежнее значение.
        val savedIv = target.f_19802_
        // The previous value is kept and restored in finally, so it comes back even if the damage
        // call throws.
        target.f_19802_ = 0
        try {
            if (dmg > 0f) {
                val dmgHit = if (ignore > 0f) MorpgClassCombat.armorIgnorePublic(target, dmg, ignore) else dmg
                target.m_6469_(MorpgDamage.create(target.m_9236_(), "vampire_drain", attacker), dmgHit)
            }
            // The heal does not depend on whether m_6469_ actually applied the damage.
            if (heal > 0f) attacker.m_5634_(heal)
        } finally {
            target.f_19802_ = savedIv
        }
    }

    // ── Метка слёз ──────────────────────────────────────────────────────────

    private data class TearState(val ownerId: UUID, var end: Long, var nextStep: Long)

    /**
     * Keyed by target UUID, so a target holds a single mark at a time.
     */
    private val tears = ConcurrentHashMap<UUID, TearState>()

    /** Союзник владельца метки, ударивший помеченную цель, лечится на долю нанесённого урона. */
    fun applyAllyVampirism(attacker: LivingEntity, target: LivingEntity, damage: Float) {
        if (damage <= 0f || attacker !is Player) return
        val state = tears[target.m_20148_()] ?: return
        /**
         * An expired mark stops granting heals even before its owner's tickTears removes it.
         */
        if (state.end < System.currentTimeMillis()) return
        val owner = target.m_9236_() as? ServerLevel ?: return
        /**
         * The owner is looked up by UUID in the target's ServerLevel. If the owner is not found
         * there as a Player, nobody heals.
         */
        val owner2 = owner.m_8791_(state.ownerId) as? Player ?: return
        /**
         * The owner gains nothing from this path; only other players that MorpgClassFx.isAlly
         * accepts do.
         */
        if (attacker == owner2 || !MorpgClassFx.isAlly(owner2, attacker)) return
        attacker.m_5634_(damage * TEAR_ALLY_VAMPIRISM)
    }

    /** Тик вампира: бафф активки, снятие негативных эффектов, метки слёз. */
    fun tick(player: Player, data: MorpgPlayerData, now: Long) {
        val active = isActive(data, now)
        if (active) {
            // +16 percent on Attributes.f_22279_ as MULTIPLY_TOTAL, synced on every active tick.
            MorpgAttributeHelper.syncTransient(
                player.m_21051_(Attributes.f_22279_), SPEED_UUID,
                "mmorpg_vampire_speed", SPEED_BOOST.toDouble(), AttributeModifier.Operation.MULTIPLY_TOTAL,
            )
            // Талант «Стремительность»: ловкость ускоряет атаку.
            val swift = if (MorpgClassFx.talent(data, "vampire_swiftness")) data.effAgi().coerceAtLeast(0.0) * 0.0015 else 0.0
            MorpgAttributeHelper.syncTransient(
                player.m_21051_(Attributes.f_22283_), ATTACK_SPEED_UUID,
                "mmorpg_vampire_swiftness", swift, AttributeModifier.Operation.MULTIPLY_TOTAL,
            )
            // The effects are collected first and removed afterwards, so the collection is not
            // modified while it is being iterated. Every effect whose m_19486_ is false is
            // removed.
            val toRemove = ArrayList<MobEffect>()
            for (inst in player.m_21220_()) {
                val e = inst.m_19544_()
                if (!e.m_19486_()) toRemove.add(e)
            }
            for (e in toRemove) player.m_21195_(e)
        } else {
            // Outside the active window, both modifiers are removed on every tick.
            player.m_21051_(Attributes.f_22279_)?.m_22120_(SPEED_UUID)
            player.m_21051_(Attributes.f_22283_)?.m_22120_(ATTACK_SPEED_UUID)
        }
        // Runs whether or not the window is active, so marks keep decaying after it ends.
        tickTears(player, now)
    }

    private fun tickTears(player: Player, now: Long) {
        // The whole shared map is scanned, but only marks owned by this player are advanced. A
        // mark therefore progresses only while its owner's tick runs.
        val it = tears.entries.iterator()
        while (it.hasNext()) {
            val (tid, st) = it.next()
            if (st.ownerId != player.m_20148_()) continue
            if (now >= st.end) {
                it.remove()
                removeTearSlow(player.m_9236_(), tid)
                continue
            }
            if (now >= st.nextStep) {
                st.nextStep = now + TEAR_STEP_MS
                // The placement time is end minus 4000. At 1500 ms elapsed the strength is 40 - 15
                // = 25, giving a 25 percent slow.
                val elapsed = ((now - (st.end - TEAR_DURATION_MS)).coerceAtLeast(0L)).toFloat()
                val strength = (TEAR_SLOW_MAX - TEAR_DECAY_PER_SEC * (elapsed / 1_000f))
                    .coerceAtLeast(0f)
                if (strength <= 0f) {
                    it.remove()
                    removeTearSlow(player.m_9236_(), tid)
                } else {
                    applyTearSlowById(player.m_9236_(), tid, strength)
                }
            }
        }
    }

    /**
     * Ends every mark this player owns and lifts its slow. Only the owner's tick advances a mark, so
     * this runs once that tick stops: on a class change, reset, retrain, death or logout.
     */
    fun releaseTears(owner: Player) {
        val it = tears.entries.iterator()
        while (it.hasNext()) {
            val (tid, st) = it.next()
            if (st.ownerId != owner.m_20148_()) continue
            it.remove()
            removeTearSlow(owner.m_9236_(), tid)
        }
    }

    private fun applyTearSlow(target: LivingEntity, percent: Float) {
        val mv = target.m_21051_(Attributes.f_22279_) ?: return
        // Снимаем прежний модификатор: повторное добавление с тем же UUID бросает исключение.
        mv.m_22120_(TEAR_SLOW_UUID)
        // Сопротивление замедлению цели ослабляет эффект.
        val eff = (percent / 100f).coerceIn(0f, 0.95f) * (1f - MorpgClassCombat.slowResistance(target))
        if (eff > 0f) {
            mv.m_22118_(
                AttributeModifier(
                    TEAR_SLOW_UUID, "mmorpg_vampire_tear",
                    -eff.toDouble(), AttributeModifier.Operation.MULTIPLY_TOTAL,
                ),
            )
        }
    }

    private fun applyTearSlowById(level: Level, id: UUID, percent: Float) {
        val e = (level as? ServerLevel)?.m_8791_(id) as? LivingEntity
            ?: return
        // Entities for which m_6084_ is false are left unchanged.
        if (!e.m_6084_()) return
        applyTearSlow(e, percent)
    }

    private fun removeTearSlow(level: Level, id: UUID) {
        val e = (level as? ServerLevel)?.m_8791_(id) as? LivingEntity
        // If the entity is no longer found, nothing happens.
        e?.m_21051_(Attributes.f_22279_)?.m_22120_(TEAR_SLOW_UUID)
    }

    // ── Хил с убийства (посох душ) ──────────────────────────────────────────

    fun onKill(killer: Player, data: MorpgPlayerData, victim: LivingEntity) {
        if (!data.classId.equals("vampire", true)) return
        if (!data.hasSoulSceptre("vampire")) return
        val mul = when {
            // Illusions heal for a tenth and MorpgDruid pets for half. Every other victim heals in
            // full.
            victim is IllusionEntity -> 0.1f // иллюзия даёт лишь десятую долю
            MorpgDruid.isPet(victim) -> 0.5f // питомец лечит вдвое меньше
            else -> 1f
        }
        // 40 percent of the victim's m_21233_: a victim of 50 heals 20.
        val heal = victim.m_21233_() * SCEPTRE_HEAL_PCT * mul
        if (heal <= 0f) return
        val before = killer.m_21223_()
        killer.m_5634_(heal)
        val actual = killer.m_21223_() - before
        // Trace: at 15 of 20, a heal of 20 restores 5, so the overflow is 15. That 15 joins the
        // bonus, capped at a total of 400, and the 60 s timer restarts.
        val overflow = heal - actual
        if (overflow > 0f) {
            val s = sceptre.getOrPut(killer.m_20148_()) { SceptreState() }
            s.amount = min(SCEPTRE_BONUS_CAP, (if (s.until > System.currentTimeMillis()) s.amount else 0f) + overflow)
            s.until = System.currentTimeMillis() + SCEPTRE_BONUS_MS
            // Health rises by the overflow only up to the current m_21233_. The bonus itself
            // reaches max HP when applyAttributes next syncs the modifier.
            killer.m_21153_(min(killer.m_21233_(), killer.m_21223_() + overflow))
        }
    }

    /**
     * Boss check used by drain to apply the 1 percent caps.
     */
    private fun isBoss(e: LivingEntity): Boolean =
        e is FadedKnightEntity || e is EnderDragon || e is WitherBoss || e is Warden

    // ── Снять модификаторы при смене класса ─────────────────────────────────

    fun onClassChanged(player: Player) {
        // Removes the sceptre state and every modifier this object can attach, including a tear
        // slow on the player, and ends the marks the player owns.
        sceptre.remove(player.m_20148_())
        player.m_21051_(Attributes.f_22276_)?.m_22120_(SCEPTRE_HP_UUID)
        player.m_21051_(Attributes.f_22276_)?.m_22120_(HP_TALENT_UUID)
        player.m_21051_(Attributes.f_22279_)?.m_22120_(SPEED_UUID)
        player.m_21051_(Attributes.f_22283_)?.m_22120_(ATTACK_SPEED_UUID)
        player.m_21051_(Attributes.f_22279_)?.m_22120_(TEAR_SLOW_UUID)
        releaseTears(player)
    }
}

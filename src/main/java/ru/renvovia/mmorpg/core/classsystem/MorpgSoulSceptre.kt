/*
 * Runs server-side soul-sceptre bonuses for each class and keeps per-player state in concurrent
 * maps keyed by UUID, mostly as wall-clock deadlines in milliseconds. Outside callers feed in
 * hits, kills, casts and incoming damage through adjustOutgoingDamage, applyVictimModifiers,
 * handleKill, onUndyingAttack and similar entry points. tickPlayer runs each player's periodic
 * work and drains only that player's own DelayedAction queue. The undying branch holds the most
 * state: charged-hit steals and ghost pulses move strength from targets to the owner, an
 * UndyingSteal records every move, and each path that ends the effect goes through
 * releaseAllUndying to hand the strength back. onLogout clears all per-player entries.
 */
package ru.renvovia.mmorpg.core.classsystem

import java.util.ArrayList
import java.util.Collections
import java.util.HashSet
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.JvmStatic
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.text.Charsets

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.damagesource.DamageTypes
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.phys.Vec3
import net.minecraftforge.event.entity.player.PlayerEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import net.minecraftforge.server.ServerLifecycleHooks

import ru.renvovia.mmorpg.api.SoulSceptreHooks
import ru.renvovia.mmorpg.core.achievements.MorpgAchievements
import ru.renvovia.mmorpg.core.attribute.MorpgAttributeHelper
import ru.renvovia.mmorpg.core.combat.MorpgClassCombat
import ru.renvovia.mmorpg.core.combat.MorpgCombat
import ru.renvovia.mmorpg.core.combat.MorpgDamage
import ru.renvovia.mmorpg.core.config.MorpgCommonConfig
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.effect.ModEffects
import ru.renvovia.mmorpg.core.party.MorpgPartyManager

/**
 * Registers the object on the Forge event bus so onLogout receives logout events without manual
 * registration.
 */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object MorpgSoulSceptre {
    /**
     * Compared against a random roll in onUndyingAttack: a roll of 0.39 steals, a roll of 0.4 does
     * not.
     */
    private const val STEAL_CHANCE = 0.4f
    /**
     * Per-target wait after a successful steal, recorded in UndyingSteal.nextStealAt; failed rolls
     * do not start it.
     */
    private const val STEAL_COOLDOWN_MS = 2000L
    /**
     * Each stolen stack lives 80 seconds, then expireUndyingSteals returns it.
     */
    private const val STEAL_DURATION_MS = 80000L
    /**
     * Strength points moved per steal or per ghost pulse hit; a mob's attribute penalty is this
     * value times the STR_DMG config.
     */
    private const val STEAL_AMOUNT = 10
    /**
     * Deadline per target; isPassiveSuppressed drops an entry when it finds it expired, so stale
     * entries only linger until read.
     */
    private val assassinSuppress = ConcurrentHashMap<UUID, Long>()
    /**
     * Deadline until which physical damage is cancelled; a new healer active overwrites it, and
     * only logout removes it.
     */
    private val healerPhysicalInvuln = ConcurrentHashMap<UUID, Long>()
    private val furyNextRegen = ConcurrentHashMap<UUID, Long>()
    /**
     * Running sum of damage taken inside a time window, used by scheduleStormBeastPassive.
     */
    private val razorWindows = ConcurrentHashMap<UUID, DamageWindow>()
    private val razorPassiveCd = ConcurrentHashMap<UUID, Long>()
    /**
     * Remembers whether the razor storm was active last tick, so the beast is scheduled only on
     * the off-to-on edge.
     */
    private val razorStormWasActive = ConcurrentHashMap<UUID, Boolean>()
    private val undyingSteals = ConcurrentHashMap<UUID, UndyingSteal>()
    /**
     * End of the undying ghost form; removing the entry ends the ghost.
     */
    private val ghostUntil = ConcurrentHashMap<UUID, Long>()
    /**
     * Grace deadline during which stolen strength is kept and pulses continue; set to 10 s beyond
     * the ghost or 10 s after a ghost kill.
     */
    private val stealUntil = ConcurrentHashMap<UUID, Long>()
    /**
     * Marks a ghost that ended through a kill, so a non-forced recoverUndying keeps the steals.
     */
    private val ghostKeep = ConcurrentHashMap.newKeySet<UUID>()
    /**
     * Holds a player only while the ghost-expiry kill is applied, so isGhostKill reports it during
     * that damage call and tryStartGhost refuses.
     */
    private val ghostKill = ConcurrentHashMap.newKeySet<UUID>()
    /**
     * Synchronized list, but any iteration or read-then-modify must still lock on it, as
     * tickDelayed and shiftTimestamps do.
     */
    private val delayed = Collections.synchronizedList(mutableListOf<DelayedAction>())
    /**
     * Variant comparison ignores case, so "Veil" and "VEIL" both match.
     */
    fun isMageVeil(d: MorpgPlayerData): Boolean = d.hasSoulSceptre("mage") && d.mageSoulSceptreVariant.equals("veil", true)
fun isMagePower(d: MorpgPlayerData): Boolean = d.hasSoulSceptre("mage") && d.mageSoulSceptreVariant.equals("power", true)
/**
 * External suppression sources are checked first; only then is the assassin deadline read, and an
 * expired deadline is removed as a side effect.
 */
fun isPassiveSuppressed(player: Player): Boolean {
        if (MorpgPassiveSuppression.isSuppressed(player)) return true
        if (MorpgDoom.suppressesPassives(player)) return true
        val until = assassinSuppress[player.m_20148_()] ?: return false
        if (until > System.currentTimeMillis()) return true
        assassinSuppress.remove(player.m_20148_())
        return false
    }
/**
 * Overwrites any earlier deadline, so a shorter new duration can cut an existing suppression
 * short.
 */
fun suppressAssassinPassive(target: LivingEntity, durationMs: Long) {
        assassinSuppress[target.m_20148_()] = System.currentTimeMillis() + durationMs
    }
    // Moves every stored deadline forward by deltaMs.
fun shiftTimestamps(deltaMs: Long) {
        if (deltaMs <= 0L) return
        synchronized(delayed) {
            val shifted = delayed.toList().map { it.copy(at = it.at + deltaMs) }
            delayed.clear(); delayed.addAll(shifted)
        }
        for (key in assassinSuppress.keys.toList()) assassinSuppress.computeIfPresent(key) { _, end -> end + deltaMs }
        razorWindows.values.forEach { it.until += deltaMs }
        for (key in razorPassiveCd.keys.toList()) razorPassiveCd.computeIfPresent(key) { _, end -> end + deltaMs }
        // A pulse or reverse time of zero means unset and is left at zero so it does not become a
        // real deadline.
        undyingSteals.values.forEach { steal ->
            if (steal.nextPulseAt > 0L) steal.nextPulseAt += deltaMs
            if (steal.reverseEnd > 0L) steal.reverseEnd += deltaMs
            for (key in steal.nextStealAt.keys.toList()) steal.nextStealAt.computeIfPresent(key) { _, end -> end + deltaMs }
            synchronized(steal.stacks) { for (i in steal.stacks.indices) steal.stacks[i] = steal.stacks[i].copy(until = steal.stacks[i].until + deltaMs) }
        }
        for (key in stealUntil.keys.toList()) stealUntil.computeIfPresent(key) { _, end -> end + deltaMs }
        for (key in ghostUntil.keys.toList()) ghostUntil.computeIfPresent(key) { _, end -> end + deltaMs }
    }
/**
 * Clears assassin suppression together with the external suppression and stun state for the same
 * target.
 */
fun clearNegativeRuntime(target: LivingEntity) {
        assassinSuppress.remove(target.m_20148_())
        MorpgPassiveSuppression.clear(target)
        MorpgStun.clear(target)
    }
/**
 * Veil casters get two 60-tick effects on every cast; a later cast refreshes them.
 */
fun onMageSpellCast(player: Player, d: MorpgPlayerData) {
        if (!isMageVeil(d)) return
        player.m_7292_(MobEffectInstance(MobEffects.f_19609_, 60, 0, true, false, true))
        player.m_7292_(MobEffectInstance(MobEffects.f_19596_, 60, 0, true, false, true))
    }
/**
 * The class id is checked with the spelling "assasin", which must match how MorpgPlayerData stores
 * it.
 */
fun onAssassinFirstStealthHit(attacker: Player, d: MorpgPlayerData, target: LivingEntity) {
        if (!d.classId.equals("assasin", true) || !d.hasSoulSceptre("assasin")) return
        if (!target.m_6084_()) return
        // Continues when the stealth active has not yet ended or when the attacker's m_20145_ is
        // true; it returns only if both fail.
        if (d.getActiveEnd("assasin_stealth") <= System.currentTimeMillis() && !attacker.m_20145_()) return
        // Player targets with negative-effect immunity skip the 3 s suppression, but the particles
        // and sound still play.
        if (target is Player && !MorpgIllusionist.hasNegativeEffectImmunity(target)) {
            assassinSuppress[target.m_20148_()] = System.currentTimeMillis() + 3000L
        }
        MorpgClassFx.play(target, ParticleTypes.f_123762_, 16, 0.5, 0.02, SoundEvents.f_12557_, 0.7f, 1.1f)
    }
/**
 * All affected players share one deadline computed once, so the healer and the party expire
 * together 3 s later, along with a 60-tick effect.
 */
fun onHealerActiveUsed(healer: Player, d: MorpgPlayerData, radius: Double) {
        if (!d.hasSoulSceptre("healer")) return
        val until = System.currentTimeMillis() + 3000L
        fun apply(target: LivingEntity) { healerPhysicalInvuln[target.m_20148_()] = until; target.m_7292_(MobEffectInstance(MobEffects.f_19606_, 60, 0, true, false, true)) }
        apply(healer)
        // Party members inside the box grown by radius are included; the healer is skipped here
        // because it was handled just above.
        healer.m_9236_().m_45976_(Player::class.java, healer.m_20191_().m_82400_(radius)).forEach { if (it != healer && MorpgPartyManager.sameParty(healer, it)) apply(it) }
    }
/**
 * Runs about 2 s later, and only from the owner's tickDelayed, because the action is keyed by
 * ownerId; the owner logging out drops it.
 */
fun scheduleInquisitorMark(ownerId: UUID, victim: LivingEntity) {
        delayed += DelayedAction(System.currentTimeMillis() + 2000L, ownerId) {
            if (!victim.m_6084_() || victim.m_213877_()) return@DelayedAction
            val owner = victim.m_9236_().m_46003_(ownerId)
            // If the owner is not found in the victim's level, a fallback source from the victim's
            // own damage sources is used, so the 5 damage still applies.
            val src = if (owner != null) MorpgDamage.magic(victim.m_9236_(), "inquisitor_magic_blade", owner)
            else victim.m_269291_().m_269425_()
            victim.m_6469_(src, 5f)
            if (victim is Player) MorpgClassRuntime.applySilence(victim, 2000L)
        }
    }
/**
 * Stacks bonuses in a fixed order: ghost doubling, druid form crit, paladin flat bonus, inquisitor
 * distance scaling, then the external hook. Example: 10 base, ghost gives 20, 2 paladin charges
 * give 40; an inquisitor at 15 blocks would give 40 × 1.3 = 52. Suppressed or non-positive amounts
 * pass through unchanged.
 */
fun adjustOutgoingDamage(attacker: Player, d: MorpgPlayerData, target: LivingEntity, amount: Float): Float {
        if (isPassiveSuppressed(attacker)) return amount
        if (amount <= 0f) return amount
        var out = amount
        if (isUndyingGhost(attacker)) out *= 2f
        if (d.hasSoulSceptre("druid") && d.classId.equals("druid", true) && d.getActiveEnd("druid_form") > System.currentTimeMillis()) {
            // 20% chance of a 2.4× hit while the druid form is active, skipped while silenced.
            if (!MorpgClassRuntime.isSilenced(attacker) && attacker.m_217043_().m_188501_() < 0.2f) out *= 2.4f
        }
        if (d.hasSoulSceptre("paladin") && d.classId.equals("paladin", true)) {
            val charges = MorpgClassRuntime.paladinCharges(attacker.m_20148_())
            // Each charge adds a flat 10, so 3 charges turn 25 into 55.
            if (charges > 0) out += charges * 10f
        }
        if (d.hasSoulSceptre("inquisitor") && d.classId.equals("inquisitor", true)) {
            val dist = attacker.m_20270_(target).toDouble()
            // Scales 2% per block of distance: at 25 blocks the multiplier is 1.5.
            out *= 1f + (dist * 0.02).toFloat()
        }
        return SoulSceptreHooks.modifyOutgoing(d.classId, out)
    }
/**
 * Returns 0 only for physical damage while the healer deadline is still ahead; otherwise the
 * amount comes back unchanged.
 */
fun applyVictimModifiers(victim: Player, d: MorpgPlayerData, source: DamageSource, amount: Float): Float {
        var out = amount
        val now = System.currentTimeMillis()
        val invuln = healerPhysicalInvuln[victim.m_20148_()]
        if (invuln != null && invuln > now && isPhysicalDamage(source)) return 0f
        if (d.classId.equals("razor", true) && d.hasSoulSceptre("razor")) scheduleStormBeastPassive(victim, d, out)

        return out
    }
fun handleKill(killer: Player, d: MorpgPlayerData, victim: LivingEntity) {
        // A ghost kill of an enemy counts as surviving: health is restored and the 10 s grace
        // starts.
        if (isUndyingGhost(killer) && MorpgClassFx.isEnemy(killer, victim)) endGhost(killer, d, true)

        if (d.hasSoulSceptre("butcher") && d.classId.equals("butcher", true)) {
            if (victim is Player) d.addButcherSceptrePlayerKill() else d.addButcherSceptreMobKill()
        }
        // Breth player kills are recorded with the victim's UUID; mob kills grant a soul only on a
        // 4% roll.
        if (d.hasSoulSceptre("breth") && d.classId.equals("breth", true)) {
            if (victim is Player) d.addBrethSceptrePlayerSoulKill(victim.m_20148_())
            else if (killer.m_217043_().m_188501_() < 0.04f) d.addBrethSceptreSoul()
        }

        MorpgVampire.onKill(killer, d, victim)
    }
/**
 * tickUndying runs before tickUndyingGhost, so a player who lost the class or sceptre is
 * force-recovered before any pulse; due delayed actions run last.
 */
fun tickPlayer(player: Player, d: MorpgPlayerData, now: Long) {
        tickUndying(player, d, now)
        tickDuelist(player, d, now)
        tickRazorStorm(player, d, now)

        tickUndyingGhost(player, d, now)
        tickAlchemist(player, d, now)
        tickEffects(player, d)
        tickDelayed(player, now)
    }

    private fun tickUndying(player: Player, d: MorpgPlayerData, now: Long) {
        // Losing the undying class or sceptre forces a full return of stolen strength, even during
        // a ghost or its grace period.
        if (!d.classId.equals("undying", true) || !d.hasSoulSceptre("undying")) {
            recoverUndying(player, d, now, force = true)
            return
        }
        expireUndyingSteals(player, d, now)
    }

    /**
     * JvmStatic exposes this as a static method to Java callers.
     */
    @JvmStatic
    fun onUndyingAttack(attacker: Player, target: LivingEntity, now: Long) {
        val d = MorpgCapabilities.get(attacker) ?: return
        if (!d.classId.equals("undying", true) || !d.hasSoulSceptre("undying")) return
        if (isPassiveSuppressed(attacker)) return
        // Gates run in order: charged attack, per-target cooldown, then the 40% roll. Only a
        // success records the cooldown, so a failed roll can be retried on the next charged hit.
        if (!MorpgClassCombat.chargedAttack(attacker)) return
        val state = undyingSteals.computeIfAbsent(attacker.m_20148_()) { UndyingSteal() }
        if (now < (state.nextStealAt[target.m_20148_()] ?: 0L)) return
        if (attacker.m_217043_().m_188501_() >= STEAL_CHANCE) return
        state.nextStealAt[target.m_20148_()] = now + STEAL_COOLDOWN_MS
        // Each success adds one 80 s stack. A player target loses 10 on its own data; a mob
        // instead gets an attribute penalty sized by its stack count.
        state.stacks += StealStack(target.m_20148_(), now + STEAL_DURATION_MS)
        state.ownerBonus += STEAL_AMOUNT
        d.addUndyingSceptreStrengthModifier(STEAL_AMOUNT)
        MorpgVfx.undyingSteal(target, attacker)
        if (target is Player) {
            MorpgCapabilities.get(target)?.addUndyingSceptreStrengthModifier(-STEAL_AMOUNT)
        } else {
            // The per-mob count drives the single summed modifier in syncMobPenalty.
            val count = (state.mobStacks[target.m_20148_()] ?: 0) + 1
            state.mobStacks[target.m_20148_()] = count
            syncMobPenalty(attacker, target, count)
        }
    }

    /**
     * Uses one modifier id per owner, so all of that owner's stacks on a mob merge into one
     * modifier that is re-synced to the new total; a count of 0 or less removes it.
     */
    private fun syncMobPenalty(owner: Player, mob: LivingEntity, count: Int) {
        val attr = mob.m_21051_(Attributes.f_22281_) ?: return
        val id = undyingMobModifierId(owner)
        if (count <= 0) {
            attr.m_22120_(id)
            return
        }
        // Example: 3 stacks with STR_DMG 0.5 gives -3 × 10 × 0.5 = -15.
        val amount = -count * STEAL_AMOUNT * MorpgCommonConfig.STR_DMG.get().toDouble()
        MorpgAttributeHelper.syncTransient(
            attr, id, "mmorpg_undying_strength", amount, AttributeModifier.Operation.ADDITION
        )
    }

    /**
     * Expired stacks are gathered under the list lock and returned after it is released, so the
     * return logic never runs while holding the lock.
     */
    private fun expireUndyingSteals(player: Player, d: MorpgPlayerData, now: Long) {
        val state = undyingSteals[player.m_20148_()] ?: return
        if (state.stacks.isEmpty()) return
        val expired = ArrayList<StealStack>()
        synchronized(state.stacks) {
            val it = state.stacks.iterator()
            while (it.hasNext()) {
                val stack = it.next()
                if (stack.until <= now) {
                    it.remove(); expired += stack
                }
            }
        }
        expired.forEach { stack -> returnUndyingSteal(player, d, state, stack) }
    }

    /**
     * Takes back one stack's worth from the owner. A target found by m_46003_ in the owner's level
     * is treated as a player; any other id is handled through the mob path.
     */
    private fun returnUndyingSteal(
        player: Player, d: MorpgPlayerData, state: UndyingSteal, stack: StealStack
    ) {
        // Never goes below 0, so returning more stacks than were counted cannot make the bonus
        // negative.
        state.ownerBonus = (state.ownerBonus - STEAL_AMOUNT).coerceAtLeast(0)
        d.addUndyingSceptreStrengthModifier(-STEAL_AMOUNT)
        val victim = player.m_9236_().m_46003_(stack.targetId)
        if (victim != null) {
            val vd = MorpgCapabilities.get(victim)
            // A player regains at most its current deficit: a victim at -4 gets 4 back, and one at
            // 0 gets nothing, so this never pushes a value above 0.
            val back = min(STEAL_AMOUNT, (-(vd?.undyingSceptreStrengthModifier ?: 0)).coerceAtLeast(0))
            if (vd != null && back > 0) vd.addUndyingSceptreStrengthModifier(back)
        } else {
            // A missing count is read as 1, so the result is 0 and the entry is removed.
            val left = (state.mobStacks[stack.targetId] ?: 1).let { (it - 1).coerceAtLeast(0) }
            if (left == 0) state.mobStacks.remove(stack.targetId) else state.mobStacks[stack.targetId] = left
            // The mob is looked up by UUID only when the level is a ServerLevel; if it is not
            // found, the count still drops but no modifier is touched.
            val mob = (player.m_9236_() as? ServerLevel)?.m_8791_(stack.targetId) as? LivingEntity
            if (mob != null) syncMobPenalty(player, mob, left)
        }
    }

    /**
     * Name-based UUID from a fixed string plus the owner's UUID, so the same owner always maps to
     * the same modifier id; releaseUndyingMobDebts builds the same string.
     */
    private fun undyingMobModifierId(owner: Player): UUID =
        UUID.nameUUIDFromBytes(("mmorpg_undying_strength_${owner.m_20148_()}").toByteArray(Charsets.UTF_8))

    /**
     * With force false, steals are kept while the grace deadline is ahead or while ghostKeep holds
     * the player; force true ignores both.
     */
    private fun recoverUndying(player: Player, d: MorpgPlayerData, now: Long, force: Boolean) {
        if (!force) {
            val keepUntil = stealUntil[player.m_20148_()] ?: 0L
            if (keepUntil > now || ghostKeep.contains(player.m_20148_())) return
        }
        val state = undyingSteals.remove(player.m_20148_()) ?: return
        releaseAllUndying(player, d, state)
    }

    /**
     * Searches every server level, because the mob may have changed dimension, and removes both
     * the steal modifier and the ghost modifier before clearing the bookkeeping.
     */
    private fun releaseUndyingMobDebts(player: Player, state: UndyingSteal) {
        val ids = HashSet<UUID>(state.mobTargets)
        ids.addAll(state.mobStacks.keys)
        if (ids.isEmpty()) return
        val server = ServerLifecycleHooks.getCurrentServer()
        val strengthId = UUID.nameUUIDFromBytes(("mmorpg_undying_strength_${player.m_20148_()}").toByteArray(Charsets.UTF_8))
        val ghostId = UUID.nameUUIDFromBytes(("mmorpg_undying_ghost_${player.m_20148_()}").toByteArray(Charsets.UTF_8))
        if (server != null) {
            for (level in server.m_129785_()) {
                for (mobId in ids) {
                    val mob = level.m_8791_(mobId) as? LivingEntity ?: continue
                    val attr = mob.m_21051_(Attributes.f_22281_) ?: continue
                    attr.m_22120_(strengthId)
                    attr.m_22120_(ghostId)
                }
            }
        }
        state.mobTargets.clear()
        state.mobStacks.clear()
    }

    /**
     * Order matters: stacks first, each lowering ownerBonus; then any bonus left over from ghost
     * pulses; then player debts; then mob modifiers.
     */
    private fun releaseAllUndying(player: Player, d: MorpgPlayerData, state: UndyingSteal) {
        val stacks = synchronized(state.stacks) { state.stacks.toList().also { state.stacks.clear() } }
        stacks.forEach { stack -> returnUndyingSteal(player, d, state, stack) }
        // Ghost pulses raise ownerBonus without adding stacks, so the remainder is removed here in
        // one step.
        if (state.ownerBonus != 0) {
            d.addUndyingSceptreStrengthModifier(-state.ownerBonus)
            state.ownerBonus = 0
        }
        state.debts.entries.map { it.key to it.value }.forEach { (id, debt) ->
            val t = player.m_9236_().m_46003_(id) ?: return@forEach
            val td = MorpgCapabilities.get(t) ?: return@forEach
            // Debt repayment is capped at the target's current deficit: a debt of 30 against -20
            // returns 20.
            val owed = min(debt, (-td.undyingSceptreStrengthModifier).coerceAtLeast(0))
            if (owed > 0) td.addUndyingSceptreStrengthModifier(owed)
        }
        state.debts.clear()
        releaseUndyingMobDebts(player, state)
    }

    /**
     * Refreshes a 40-tick effect every tick; tickEffects strips it from players of other classes.
     */
    private fun tickDuelist(player: Player, d: MorpgPlayerData, now: Long) {
        if (!d.classId.equals("duelist", true) || !d.hasSoulSceptre("duelist")) return
        player.m_7292_(MobEffectInstance(ModEffects.COUNTERATTACK.get(), 40, 0, true, false, true))
    }

    /**
     * Reports the ghost only while its deadline is ahead; tickUndyingGhost removes the expired
     * entry.
     */
    fun isUndyingGhost(player: Player): Boolean {
        val end = ghostUntil[player.m_20148_()] ?: return false
        if (end > System.currentTimeMillis()) return true
        return false
    }

    fun isGhostKill(player: Player): Boolean = ghostKill.contains(player.m_20148_())

    /**
     * Refused when the class or sceptre is missing, a ghost is already running, a ghost kill is in
     * progress, or the reverse cooldown is still running.
     */
    fun tryStartGhost(player: Player, d: MorpgPlayerData): Boolean {
        if (!d.hasSoulSceptre("undying") || !d.classId.equals("undying", true)) return false
        if (isUndyingGhost(player)) return false
        if (ghostKill.contains(player.m_20148_())) return false
        val now = System.currentTimeMillis()
        if (now < d.getCooldownEnd("undying_reverse")) return false
        // Lasts 1 s plus 0.05 s per level with a 1 s floor: level 20 gives 2000 ms, so grace runs
        // 12 s and the cooldown 120 s.
        val durationMs = ((1.0 + 0.05 * d.level) * 1000.0)
            .toLong().coerceAtLeast(1000L)
        ghostUntil[player.m_20148_()] = now + durationMs
        stealUntil[player.m_20148_()] = now + durationMs + 10_000L
        ghostKeep.remove(player.m_20148_())
        d.setCooldownEnd("undying_reverse", now + 120_000L)
        // Setting nextPulseAt to now lets the first steal pulse fire on the next ghost tick.
        undyingSteals.computeIfAbsent(player.m_20148_()) { UndyingSteal() }.apply {
            nextPulseAt = now
            reverseEnd = now + durationMs
        }
        return true
    }

    /**
     * A ghost that reaches its end without a kill clears all ghost state, force-returns every
     * steal, broadcasts a death message and kills the player.
     */
    private fun tickUndyingGhost(player: Player, d: MorpgPlayerData, now: Long) {
        val end = ghostUntil[player.m_20148_()]
        if (end != null && now >= end) {
            ghostUntil.remove(player.m_20148_())
            stealUntil.remove(player.m_20148_())
            ghostKeep.remove(player.m_20148_())
            d.setActiveEnd("undying_reverse", Long.MIN_VALUE)
            recoverUndying(player, d, now, force = true)
            // ghostKill is set before the damage and removed after it, so only code running inside
            // that damage call sees isGhostKill as true.
            ghostKill.add(player.m_20148_())
            if (player is ServerPlayer) {
                player.f_8924_.m_6846_().m_240416_(
                    Component.m_237110_("death.attack.undying_ghost", player.m_5446_()), false
                )
            }
            player.m_6469_(player.m_269291_().m_287172_(), Float.MAX_VALUE)
            // If the maximum-float damage did not kill, health is set to 0 directly.
            if (player.m_6084_()) player.m_21153_(0f)
            ghostKill.remove(player.m_20148_())
            return
        }
        val keepUntil = stealUntil[player.m_20148_()] ?: 0L
        // With no ghost and grace over, held steals are released once and nothing else runs.
        // After a ghost kill, ghostUntil is gone but grace is ahead, so pulses keep firing for
        // those 10 s.
        if (end == null && now >= keepUntil) {
            if (stealUntil.remove(player.m_20148_()) != null) {
                ghostKeep.remove(player.m_20148_())
                recoverUndying(player, d, now, force = true)
            }
            return
        }
        if (!d.classId.equals("undying", true) || !d.hasSoulSceptre("undying")) {
            ghostUntil.remove(player.m_20148_())
            stealUntil.remove(player.m_20148_())
            return
        }
        // While the ghost lasts the player cannot drop below one health point.
        if (end != null && player.m_21223_() < 1f) player.m_21153_(1f)
        val state = undyingSteals.computeIfAbsent(player.m_20148_()) { UndyingSteal() }
        // Pulses at most once per 1000 ms.
        if (now < state.nextPulseAt) return
        state.nextPulseAt = now + 1000L
        ghostStealPulse(player, d)
    }

    /**
     * Every enemy within 10 blocks on each pulse adds 10 to the owner, so 3 enemies add 30. Player
     * targets lose 10 and build a debt; mobs get one fixed ghost modifier per owner that is
     * re-synced, not stacked, and are remembered in mobTargets.
     */
    private fun ghostStealPulse(player: Player, d: MorpgPlayerData) {
        val state = undyingSteals[player.m_20148_()] ?: return
        val enemies = player.m_9236_().m_45976_(LivingEntity::class.java, player.m_20191_().m_82400_(10.0))
            .filter { MorpgClassFx.isEnemy(player, it) }
        enemies.forEach { target ->
            d.addUndyingSceptreStrengthModifier(STEAL_AMOUNT)
            state.ownerBonus += STEAL_AMOUNT
            if (target is Player) {
                MorpgCapabilities.get(target)?.addUndyingSceptreStrengthModifier(-STEAL_AMOUNT)
                // Debts add up per target, so three pulses on one player record 30.
                state.debts.merge(target.m_20148_(), STEAL_AMOUNT) { a, b -> a + b }
            } else {
                val attr = target.m_21051_(Attributes.f_22281_) ?: return@forEach
                val id = UUID.nameUUIDFromBytes(("mmorpg_undying_ghost_${player.m_20148_()}").toByteArray(Charsets.UTF_8))
                val amount = -10.0 * MorpgCommonConfig.STR_DMG.get().toDouble()
                MorpgAttributeHelper.syncTransient(
                    attr, id, "mmorpg_undying_ghost", amount, AttributeModifier.Operation.ADDITION
                )
                state.mobTargets.add(target.m_20148_())
            }
        }
    }

    /**
     * On survival, health becomes 40% of the value from m_21233_ (at least 1), and a 10 s grace
     * with ghostKeep protects the steals; otherwise grace and keep are dropped.
     */
    private fun endGhost(player: Player, d: MorpgPlayerData, survived: Boolean) {
        ghostUntil.remove(player.m_20148_())
        if (survived) {
            player.m_21153_(max(player.m_21233_() * 0.4f, 1f))
            stealUntil[player.m_20148_()] = System.currentTimeMillis() + 10_000L
            ghostKeep.add(player.m_20148_())
        } else {
            stealUntil.remove(player.m_20148_())
            ghostKeep.remove(player.m_20148_())
        }
    }

    /**
     * Transmutes at most once per 120 s, only on ticks where f_19797_ is a multiple of 20, and
     * consumes the first matching inventory stack found.
     */
    private fun tickAlchemist(player: Player, d: MorpgPlayerData, now: Long) {
        if (!d.classId.equals("alchemist", true) || !d.hasSoulSceptre("alchemist")) return
        player.m_7292_(MobEffectInstance(ModEffects.REMELTING.get(), 40, 0, true, false, true))
        if (now < d.alchemistSceptreNextTransmuteAt) return
        if (player.f_19797_ % 20 != 0) return
        var ingotSlot = -1
        for (i in 0 until player.m_150109_().m_6643_()) {
            if (player.m_150109_().m_8020_(i).m_150930_(Items.f_151052_)) {
                ingotSlot = i
                break
            }
        }
        if (ingotSlot < 0) return
        // Consumption is skipped when m_150110_().f_35937_ is true.
        if (!player.m_150110_().f_35937_) {
            player.m_150109_().m_8020_(ingotSlot).m_41774_(1)
        }
        // Roll bands out of 100: below 5 is 5%, 5–20 is 15%, 20–45 is 25%, 45–80 is 35%, and the
        // remaining 20% yields nothing; a roll of 30 gives the third item.
        val roll = player.m_217043_().m_188501_() * 100f
        val result: Item? = when {
            roll < 5f -> Items.f_42418_
            roll < 20f -> Items.f_42415_
            roll < 45f -> Items.f_42417_
            roll < 80f -> Items.f_42416_
            else -> null
        }
        if (result != null) {
            var count = 1
            // The extra-item chance rises from 10% to 25% with the talent.
            val doubleChance = if (MorpgClassFx.talent(d, "alchemist_double")) 0.25f else 0.10f
            if (player.m_217043_().m_188501_() < doubleChance) count += 1
            player.m_150109_().m_150079_(ItemStack(result, count))
        }
        // The 120 s wait is set even when the roll produced nothing or no item was consumed.
        d.alchemistSceptreNextTransmuteAt = now + 120_000L
    }

    /**
     * Schedules the beast once on the rising edge, 3 s later, requiring the storm to still be
     * active when each wave fires.
     */
    private fun tickRazorStorm(player: Player, d: MorpgPlayerData, now: Long) {
        val active = d.classId.equals("razor", true) && d.hasSoulSceptre("razor") && d.getActiveEnd("razor_storm") > now
        val was = razorStormWasActive[player.m_20148_()] == true
        if (active && !was) {
            razorStormWasActive[player.m_20148_()] = true
            scheduleStormBeast(player, 3000L, requireActive = true)
        } else if (!active && was) {
            razorStormWasActive.remove(player.m_20148_())
        }
    }

    /**
     * Adds damage taken inside a window; once the total reaches the threshold, it clears the
     * window, starts a 30 s cooldown and schedules the beast 1.5 s later. Example with threshold
     * 50: hits of 20 and 35 inside one window give 55 and trigger it.
     */
    private fun scheduleStormBeastPassive(victim: Player, d: MorpgPlayerData, amount: Float) {
        val now = System.currentTimeMillis()
        val cd = razorPassiveCd[victim.m_20148_()] ?: 0L
        if (now < cd) return
        val windowMs = MorpgCommonConfig.RAZOR_STORM_BEAST_PASSIVE_WINDOW_MS.get()
        val w = razorWindows[victim.m_20148_()]
        if (w != null && now <= w.until) {
            w.total += amount
        } else {
            razorWindows[victim.m_20148_()] = DamageWindow(amount, now + windowMs)
        }
        val total = razorWindows[victim.m_20148_()]?.total ?: 0f
        if (total >= MorpgCommonConfig.RAZOR_STORM_BEAST_PASSIVE_THRESHOLD.get().toDouble()) {
            razorWindows.remove(victim.m_20148_())
            razorPassiveCd[victim.m_20148_()] = now + 30_000L
            MorpgClassFx.play(
                victim, ParticleTypes.f_123797_, 18, 0.5, 0.02,
                SoundEvents.f_12521_, 0.85f, 1.0f
            )
            scheduleStormBeast(victim, 1500L, requireActive = false)
        }
    }

    /**
     * The first action fires the diagonal wave and queues two more: cardinals 1 s later and both
     * patterns 1.3 s later, timed from when the first action runs. tickDelayed has already taken
     * its list, so these run on later ticks.
     */
    private fun scheduleStormBeast(owner: Player, delayMs: Long, requireActive: Boolean) {
        val id = owner.m_20148_()
        delayed += DelayedAction(System.currentTimeMillis() + delayMs, id) {
            fireStormBeastWave(id, requireActive, wave2 = false)
            delayed += DelayedAction(System.currentTimeMillis() + 1000L, id) {
                fireStormBeastWave(id, requireActive, wave2 = true)
            }
            delayed += DelayedAction(System.currentTimeMillis() + 1300L, id) {
                fireStormBeastWave(id, requireActive, wave2 = false)
                fireStormBeastWave(id, requireActive, wave2 = true)
            }
        }
    }

    /**
     * Rechecks that the owner is online, the class and sceptre, silence and optionally the storm
     * at fire time, since any of them can change during the delays.
     */
    private fun fireStormBeastWave(ownerId: UUID, requireActive: Boolean, wave2: Boolean) {
        val player = findStormOwner(ownerId) ?: return
        val d = MorpgCapabilities.get(player) ?: return
        if (!d.classId.equals("razor", true) || !d.hasSoulSceptre("razor")) return
        if (MorpgClassRuntime.isSilenced(player)) return
        if (requireActive && d.getActiveEnd("razor_storm") <= System.currentTimeMillis()) return
        performStormLines(player, d, wave2)
    }

    private fun findStormOwner(id: UUID): Player? {
        val server = ServerLifecycleHooks.getCurrentServer() ?: return null
        return server.m_6846_().m_11259_(id)
    }

    /**
     * Damage is the sum of four effective stats times the multiplier: 100 each with 0.5 gives 200.
     * Forward is the horizontal look vector, or comes from yaw when the player looks almost
     * straight up or down.
     */
    private fun performStormLines(player: Player, d: MorpgPlayerData, wave2: Boolean) {
        val radius = MorpgCommonConfig.RAZOR_STORM_BEAST_RADIUS.get()
        val damage = ((d.effStr() + d.effAgi() + d.effInt() + d.effEnd()) * MorpgCommonConfig.RAZOR_STORM_BEAST_DAMAGE_MUL.get().toDouble()).toFloat()
        var forward = Vec3(player.m_20154_().f_82479_, 0.0, player.m_20154_().f_82481_)
        if (forward.m_82556_() < 0.0001) {
            val yaw = Math.toRadians(player.m_146908_().toDouble())
            forward = Vec3(-sin(yaw), 0.0, cos(yaw))
        }
        forward = forward.m_82541_()
        // Rotating forward a quarter turn in the horizontal plane gives right, and negating it
        // gives the other side.
        val right = Vec3(-forward.f_82481_, 0.0, forward.f_82479_)
        val right2 = right.m_82490_(-1.0)
        val back = forward.m_82490_(-1.0)
        val dirs = if (wave2) {
            listOf(forward, back, right2, right)
        } else {
            listOf(
                forward.m_82549_(right).m_82541_(),
                forward.m_82549_(right2).m_82541_(),
                back.m_82549_(right).m_82541_(),
                back.m_82549_(right2).m_82541_()
            )
        }
        val hits = if (wave2) 8 else 4
        val origin = player.m_20182_()
        val box = player.m_20191_().m_82400_(radius)
        val already = java.util.HashSet<UUID>()
        val source = MorpgDamage.magic(player.m_9236_(), "razor_sceptre_lightning", player)
        for (dir in dirs) {
            // Each direction is split into equal steps: radius 8 with 4 hits gives 2-block steps,
            // and only the last step spawns a bolt.
            val step = dir.m_82490_(radius / hits)
            var pos = origin
            for (i in 0 until hits) {
                pos = pos.m_82549_(step)
                spawnStormLightning(player, pos, wave2, bolt = i == hits - 1)
            }
            // An enemy is hit when its horizontal projection on the direction lies between 0.1 and
            // radius + 0.75 and its sideways distance is at most 1.25. Example: offset (3, 0, 1)
            // on (1, 0, 0) gives along 3 and perpendicular² 1, so it hits. `already` limits each
            // entity to one hit per wave across all directions.
            player.m_9236_().m_45976_(LivingEntity::class.java, box).forEach { entity ->
                if (!MorpgClassFx.isEnemy(player, entity)) return@forEach
                val rel = entity.m_20182_().m_82546_(origin)
                val flat = Vec3(rel.f_82479_, 0.0, rel.f_82481_)
                val along = flat.m_82526_(dir)
                if (along < 0.1 || along > radius + 0.75) return@forEach
                val perpSq = max(flat.m_82556_() - along * along, 0.0)
                if (perpSq > 1.25 * 1.25) return@forEach
                if (!already.add(entity.m_20148_())) return@forEach
                entity.m_6469_(source, damage)
                // The stun applies only with the talent; the two 40-tick effects always apply on a
                // hit.
                if (MorpgClassFx.talent(d, "razor_burst")) MorpgCombat.applyStun(entity, 400L, false)
                entity.m_7292_(MobEffectInstance(MobEffects.f_19597_, 40, 1, true, false, true))
                entity.m_7292_(MobEffectInstance(ModEffects.OVERHEATING.get(), 40, 0, true, false, true))
                MorpgClassFx.play(
                    entity,
                    ParticleTypes.f_123797_,
                    if (wave2) 16 else 10,
                    0.35,
                    0.02,
                    SoundEvents.f_12521_,
                    if (wave2) 0.85f else 0.7f,
                    if (wave2) 1.15f else 1.0f
                )
            }
        }
    }

    /**
     * Does nothing outside a ServerLevel; the bolt entity is spawned only when bolt is true, while
     * particles and sound play at every step, heavier when repeated.
     */
    private fun spawnStormLightning(
        owner: Player,
        position: Vec3,
        repeated: Boolean,
        bolt: Boolean = true
    ) {
        val level = owner.m_9236_() as? ServerLevel ?: return
        if (bolt) {
            val lightning = EntityType.f_20465_.m_20615_(level)
            if (lightning != null) {
                lightning.m_20874_(true)
                (owner as? ServerPlayer)?.let { lightning.m_20879_(it) }
                lightning.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, 0.0f, 0.0f)
                level.m_7967_(lightning)
                MorpgAchievements.onRazorLightning(owner, System.currentTimeMillis())
            }
        }
        val spark = if (repeated) ParticleTypes.f_123808_ else ParticleTypes.f_123797_
        level.m_8767_(spark, position.f_82479_, position.f_82480_ + 0.7, position.f_82481_, if (repeated) 28 else 16, 0.35, 0.35, 0.35, 0.04)
        level.m_8767_(ParticleTypes.f_175830_, position.f_82479_, position.f_82480_ + 0.4, position.f_82481_, if (repeated) 12 else 8, 0.2, 0.35, 0.2, 0.02)
        level.m_8767_(ParticleTypes.f_123810_, position.f_82479_, position.f_82480_ + 1.4, position.f_82481_, if (repeated) 10 else 6, 0.05, 0.55, 0.05, 0.01)
        level.m_6263_(
            null, position.f_82479_, position.f_82480_, position.f_82481_,
            SoundEvents.f_12521_, SoundSource.PLAYERS,
            if (repeated) 0.85f else 0.7f,
            if (repeated) 1.15f else 1.0f
        )
    }

    /**
     * Strips each class effect from players not of that class every tick; unification stays only
     * while the druid form is active, the sceptre is held and the player is not silenced.
     */
    private fun tickEffects(player: Player, d: MorpgPlayerData) {
        val cls = d.classId.lowercase()
        if (cls != "razor") { player.m_21195_(ModEffects.OVERHEATING.get()) }
        if (cls != "alchemist") { player.m_21195_(ModEffects.REMELTING.get()) }
        if (cls != "duelist") { player.m_21195_(ModEffects.COUNTERATTACK.get()) }
        if (cls == "druid" && d.getActiveEnd("druid_form") > System.currentTimeMillis() && d.hasSoulSceptre("druid")) {
            if (!MorpgClassRuntime.isSilenced(player)) {
                player.m_7292_(MobEffectInstance(ModEffects.UNIFICATION.get(), 40, 0, true, false, true))
            } else {
                player.m_21195_(ModEffects.UNIFICATION.get())
            }
        } else {
            player.m_21195_(ModEffects.UNIFICATION.get())
        }
    }

    /**
     * Due actions for this player are removed under the lock and run after it is released;
     * runCatching swallows any failure so one bad action cannot block the rest.
     */
    private fun tickDelayed(player: Player, now: Long) {
        val hit = synchronized(delayed) { delayed.filter { it.owner == player.m_20148_() && it.at <= now }.also { delayed.removeAll(it.toSet()) } }
        hit.forEach { runCatching { it.run() } }
    }

    private fun countEnemiesNear(player: Player, radius: Double): Int =
        player.m_9236_().m_45976_(LivingEntity::class.java, player.m_20191_().m_82400_(radius)).count { MorpgClassFx.isEnemy(player, it) }

    /**
     * Sources matching DamageTypes.f_268515_ and the four listed message ids are non-physical;
     * everything else counts as physical for the healer shield.
     */
    private fun isPhysicalDamage(source: DamageSource): Boolean {
        if (source.m_276093_(DamageTypes.f_268515_)) return false
        val key = source.m_19385_()
        return key !in setOf("assasin_bleed", "assasin_sceptre_shadow", "doom_exile_pure", "inquisitor_silence")
    }

    @SubscribeEvent @JvmStatic
    fun onLogout(event: PlayerEvent.PlayerLoggedOutEvent) {
        val id = event.entity.m_20148_()
        assassinSuppress.remove(id); healerPhysicalInvuln.remove(id); furyNextRegen.remove(id)
        razorWindows.remove(id); razorPassiveCd.remove(id); razorStormWasActive.remove(id)
        synchronized(delayed) { delayed.removeAll { it.owner == id } }
        // Stolen strength is handed back before the entries go, so victims recover when the owner
        // leaves.
        undyingSteals.remove(id)?.let { state ->
            MorpgCapabilities.get(event.entity)?.let { releaseAllUndying(event.entity, it, state) }
        }
        ghostUntil.remove(id)
        stealUntil.remove(id)
        ghostKeep.remove(id)
        ghostKill.remove(id)
    }

    /**
     * until is a var so shiftTimestamps can move it in place.
     */
    data class DamageWindow(var total: Float, var until: Long)
    data class DelayedAction(val at: Long, val owner: UUID, val run: () -> Unit)
    data class StealStack(val targetId: UUID, val until: Long)
    /**
     * ownerBonus totals everything taken; debts track ghost-pulse amounts per player; mobStacks
     * counts steal stacks per mob; mobTargets lists mobs carrying the ghost modifier.
     */
    data class UndyingSteal(
        var ownerBonus: Int = 0,
        var nextPulseAt: Long = 0L,
        var reverseEnd: Long = 0L,
        val nextStealAt: MutableMap<UUID, Long> = ConcurrentHashMap(),
        val stacks: MutableList<StealStack> = java.util.Collections.synchronizedList(mutableListOf()),
        val mobStacks: MutableMap<UUID, Int> = ConcurrentHashMap(),
        var debts: MutableMap<UUID, Int> = ConcurrentHashMap(),
        var mobTargets: MutableSet<UUID> = ConcurrentHashMap.newKeySet()
    )
}

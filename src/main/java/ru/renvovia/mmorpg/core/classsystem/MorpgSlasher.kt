/*
 * Runs a two-ability melee class. activate alternates between a forward slash-and-dash and a timed
 * trance, and each costs 100 stamina. tick fires any delayed shadow slash and advances trance
 * pulses. Each player's timers live in a State held in a concurrent map keyed by the player's
 * UUID: activate creates it, tick removes it once classId is no longer "slasher", and the cooldown
 * queries read a missing state as zero. Timestamps are millisecond longs passed in by the caller,
 * except in onKill, which reads the system clock.
 */
package ru.renvovia.mmorpg.core.classsystem

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.player.Player
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

import ru.renvovia.mmorpg.core.achievements.MorpgAchievements
import ru.renvovia.mmorpg.core.combat.MorpgDamage
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.stamina.MorpgStaminaSystem

object MorpgSlasher {

    /**
     * start is the caster's position, direction is a unit vector kept flat in x and z, and bounds
     * is a coarse box used only to gather candidates before insideSlash filters them.
     */
    private data class SlashArea(val start: Vec3, val direction: Vec3, val bounds: AABB)

    /**
     * A repeat of a slash over the stored area, due at fireAt; only one waits at a time, so a
     * newer slash replaces an unfired one.
     */
    private data class PendingShadow(val area: SlashArea, val fireAt: Long)

    /**
     * All times are absolute timestamps in the caller's clock, and zero means unset.
     */
    private class State {
        /**
         * Tells activate which ability to try first; slash sets it false and trance sets it true,
         * so successful casts alternate.
         */
        var nextSlash: Boolean = true
        var slashCooldownEnd: Long = 0L
        var tranceCooldownEnd: Long = 0L
        var tranceEnd: Long = 0L
        var tranceNextHitAt: Long = 0L
        /**
         * Counts pulses already dealt; tickTrance ends the trance once this reaches tranceMaxHits,
         * even before tranceEnd.
         */
        var tranceHitIndex: Int = 0
        var tranceMaxHits: Int = 0
        var deathChainCooldownEnd: Long = 0L
        var pendingShadow: PendingShadow? = null
    }

    private val states = ConcurrentHashMap<UUID, State>()
    private const val STAMINA = 100.0

    fun activate(player: Player, data: MorpgPlayerData, now: Long): Boolean {
        // computeIfAbsent makes activate the only place a state is created; tick, onKill and the
        // queries do nothing for a player without one.
        val state = states.computeIfAbsent(player.m_20148_()) { State() }
        // Alternates slash and trance, switching to the other one when the queued ability is still on cooldown
        val tryTrance = if (state.nextSlash) {
            // Example: slash is queued, slash cools down until 5000, trance is ready, now is 3000,
            // so trance fires. If both are cooling down, slash is tried and shows its own
            // cooldown.
            if (now < state.slashCooldownEnd && now >= state.tranceCooldownEnd) true else false
        } else {
            // A queued trance is skipped only when it alone is cooling down while slash is ready.
            !(now < state.tranceCooldownEnd && now >= state.slashCooldownEnd)
        }
        return if (tryTrance) trance(player, data, state, now) else slash(player, data, state, now)
    }

    fun tick(player: Player, data: MorpgPlayerData, now: Long) {
        val state = states[player.m_20148_()] ?: return
        // Removing the state also drops any pending shadow and any running trance.
        if (data.classId != "slasher") {
            states.remove(player.m_20148_())
            return
        }
        tickShadow(player, data, state, now)
        tickTrance(player, data, state, now)
        // The same six MobEffects are passed to m_21195_ on every tick while trance lasts, not
        // only once when it starts.
        if (state.tranceEnd > now) {
            player.m_21195_(MobEffects.f_19597_)
            player.m_21195_(MobEffects.f_19613_)
            player.m_21195_(MobEffects.f_19610_)
            player.m_21195_(MobEffects.f_19604_)
            player.m_21195_(MobEffects.f_19614_)
            player.m_21195_(MobEffects.f_19615_)
        }
    }

    fun isTranceActive(player: Player, now: Long = System.currentTimeMillis()): Boolean =
        (states[player.m_20148_()]?.tranceEnd ?: 0L) > now

    fun slashCooldownMs(player: Player, now: Long): Long =
        kotlin.math.max(0L, (states[player.m_20148_()]?.slashCooldownEnd ?: 0L) - now)

    fun tranceCooldownMs(player: Player, now: Long): Long =
        kotlin.math.max(0L, (states[player.m_20148_()]?.tranceCooldownEnd ?: 0L) - now)

    fun tranceActiveMs(player: Player, now: Long): Long =
        kotlin.math.max(0L, (states[player.m_20148_()]?.tranceEnd ?: 0L) - now)

    fun onKill(attacker: Player, data: MorpgPlayerData) {
        if (!MorpgClassFx.talent(data, "slasher_death_chain")) return
        val state = states[attacker.m_20148_()] ?: return
        val now = System.currentTimeMillis()
        // Death chain clears both cooldowns at most once per 8 seconds.
        if (now < state.deathChainCooldownEnd) return
        state.slashCooldownEnd = 0L
        state.tranceCooldownEnd = 0L
        state.deathChainCooldownEnd = now + 8_000L
    }

    private fun slash(player: Player, data: MorpgPlayerData, state: State, now: Long): Boolean {
        if (now < state.slashCooldownEnd) {
            MorpgClassFx.showCooldown(player, state.slashCooldownEnd - now)
            return false
        }
        // Cooldown is checked before stamina, so a cast still on cooldown never spends stamina; a
        // failed consume returns false with no cue.
        if (!MorpgStaminaSystem.consume(player, STAMINA)) return false
        val area = slashArea(player)
        val hit = performSlash(player, data, area, slashMultiplier(data), primary = true)
        if (MorpgClassFx.talent(data, "slasher_second_shadow")) {
            // The shadow reuses this area, so it strikes where the slash started, not where the
            // dash ends.
            state.pendingShadow = PendingShadow(area, now + 1_000L)
        }
        // reduceCds runs before the new slash cooldown is set, so here it only shortens trance;
        // the slash end is then set fresh.
        if (hit && (MorpgClassFx.talent(data, "slasher_impact_dash") ||
                MorpgClassFx.talent(data, "slasher_second_shadow"))) {
            reduceCds(state, now)
        }
        val cd = if (data.hasSoulSceptre("slasher")) 6_000L else 8_000L
        // maxOf keeps a later end that is already stored. If adjustCooldown returns 8000 at now
        // 10000, the end becomes 18000.
        state.slashCooldownEnd = maxOf(state.slashCooldownEnd, now + MorpgClassFx.adjustCooldown(player, cd))
        state.nextSlash = false
        // The dash comes after damage, so targets are taken from the starting position.
        dashForward(player, area.direction)
        MorpgClassFx.play(player, ParticleTypes.f_123766_, 24, 0.6, 0.03, SoundEvents.f_12317_, 0.8f, 1.0f)
        return true
    }

    private fun trance(player: Player, data: MorpgPlayerData, state: State, now: Long): Boolean {
        if (now < state.tranceCooldownEnd) {
            MorpgClassFx.showCooldown(player, state.tranceCooldownEnd - now)
            return false
        }
        if (!MorpgStaminaSystem.consume(player, STAMINA)) return false
        val talent = MorpgClassFx.talent(data, "slasher_long_trance")
        // The first pulse is due at once and later ones follow every 200 ms, so 12 pulses take
        // 2200 ms and fit inside 2400, and 18 take 3400 inside 3600.
        state.tranceEnd = now + if (talent) 3_600L else 2_400L
        state.tranceNextHitAt = now
        state.tranceHitIndex = 0
        state.tranceMaxHits = if (talent) 18 else 12
        val cd = if (data.hasSoulSceptre("slasher")) 8_000L else 10_000L
        // Unlike slash, this end is overwritten outright.
        state.tranceCooldownEnd = now + MorpgClassFx.adjustCooldown(player, cd)
        state.nextSlash = true
        if (MorpgClassFx.talent(data, "slasher_barrier")) {
            val barrier = player.m_21233_() * 0.20f
            // barrier is 20% of m_21233_. maxOf keeps the value passed to m_7911_ from falling
            // below the current m_6103_.
            player.m_7911_(maxOf(player.m_6103_(), player.m_6103_() + barrier))
        }
        MorpgClassFx.play(player, ParticleTypes.f_123797_, 30, 0.6, 0.03, SoundEvents.f_11739_, 0.8f, 1.0f)
        return true
    }

    private fun performSlash(player: Player, data: MorpgPlayerData, area: SlashArea, multiplier: Float, primary: Boolean): Boolean {
        // The attribute is floored at 1. With a value of 6 and multiplier 2.5, each target takes
        // 15.
        val base = max(1.0, player.m_21133_(Attributes.f_22281_)).toFloat()
        val damage = base * multiplier
        var any = false
        for (target in player.m_9236_().m_45976_(LivingEntity::class.java, area.bounds)) {
            if (!MorpgClassFx.isEnemy(player, target) || !insideSlash(area, target)) continue
            var finalDmg = damage
            // The sceptre bonus is flat and added after the multiplier.
            if (data.hasSoulSceptre("slasher")) finalDmg += if (target is Player) 12.0f else 4.0f
            val healthBefore = target.m_21223_()
            val applied = target.m_6469_(player.m_269291_().m_269075_(player), finalDmg)
            // A hit counts as a one-shot only if it applied, the target no longer passes m_6084_,
            // and this hit alone was at least its prior health.
            if (applied && !target.m_6084_() && finalDmg >= healthBefore) {
                MorpgAchievements.onSlasherOneShot(player, target)
            }
            // any turns true for every enemy in the shape even when m_6469_ returned false, so
            // cooldown reduction also follows hits that did not apply.
            any = true
        }
        val level = player.m_9236_()
        if (any && level is ServerLevel) {
            // Particles appear 2.5 blocks along the slash, the middle of its 5-block length.
            val p = area.start.m_82549_(area.direction.m_82490_(2.5))
            level.m_8767_(if (primary) ParticleTypes.f_123766_ else ParticleTypes.f_123797_,
                p.f_82479_, p.f_82480_ + 1.0, p.f_82481_, 12, 1.0, 0.2, 1.0, 0.01)
        }
        return any
    }

    private fun tickTrance(player: Player, data: MorpgPlayerData, state: State, now: Long) {
        if (now >= state.tranceEnd || state.tranceHitIndex >= state.tranceMaxHits) {
            // The reset runs once, guarded by tranceEnd > 0, so idle ticks write nothing.
            if (state.tranceEnd > 0L) {
                state.tranceEnd = 0L; state.tranceNextHitAt = 0L; state.tranceHitIndex = 0; state.tranceMaxHits = 0
            }
            return
        }
        if (now < state.tranceNextHitAt) return
        // The next pulse is set 200 ms from this tick, not from the previous due time, so late
        // ticks stretch the spacing.
        state.tranceNextHitAt = now + 200L
        state.tranceHitIndex++
        var pct = if (MorpgClassFx.talent(data, "slasher_crushing_stomp")) 0.25f else 0.20f
        // The index is counted after the increment. With stomp and squall, pulse 1 deals 30% of
        // base and pulse 12 deals 85%.
        if (MorpgClassFx.talent(data, "slasher_squall")) pct += 0.05f * state.tranceHitIndex
        val base = max(1.0, player.m_21133_(Attributes.f_22281_)).toFloat()
        for (target in player.m_9236_().m_45976_(LivingEntity::class.java, player.m_20191_().m_82400_(3.0))) {
            // The box inflated by 3 only gathers candidates; any with m_20280_ above 9.0 are
            // dropped.
            if (!MorpgClassFx.isEnemy(player, target) || target.m_20280_(player) > 9.0) continue
            target.m_6469_(MorpgDamage.magic(player.m_9236_(), "slasher_trance", player), base * pct)
        }
        // Horizontal velocity is scaled to 65% on each pulse, and vertical velocity is left alone.
        player.m_20256_(player.m_20184_().m_82542_(0.65, 1.0, 0.65))
        val level = player.m_9236_()
        if (level is ServerLevel) {
            level.m_8767_(ParticleTypes.f_123766_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 10, 1.4, 0.15, 1.4, 0.0)
        }
    }

    private fun tickShadow(player: Player, data: MorpgPlayerData, state: State, now: Long) {
        val shadow = state.pendingShadow ?: return
        if (now < shadow.fireAt) return
        state.pendingShadow = null
        // The shadow uses 1.6 times the multiplier, for example 2.5 × 1.6 = 4.0 without talent or
        // sceptre.
        if (performSlash(player, data, shadow.area, slashMultiplier(data) * 1.6f, primary = false)) {
            reduceCds(state, now)
        }
    }

    private fun slashMultiplier(data: MorpgPlayerData): Float {
        val sharp = MorpgClassFx.talent(data, "slasher_sharp_blade")
        // The sceptre raises 2.50 to 3.00; sharp blade adds 0.75 without the sceptre but only 0.50
        // with it.
        return if (data.hasSoulSceptre("slasher")) {
            if (sharp) 3.50f else 3.00f
        } else {
            if (sharp) 3.25f else 2.50f
        }
    }

    private fun slashArea(player: Player): SlashArea {
        var dir = Vec3(player.m_20154_().f_82479_, 0.0, player.m_20154_().f_82481_)
        // Only the horizontal part of the look vector is kept, so looking almost straight up or
        // down gives near-zero length, and +Z is used.
        if (dir.m_82556_() < 0.0001) dir = Vec3(0.0, 0.0, 1.0)
        dir = dir.m_82541_()
        val start = player.m_20182_()
        val end = start.m_82549_(dir.m_82490_(5.0))
        // The box covers the 5-block segment, widened 1.5 sideways and 1.0 vertically, which is
        // wider than the 1-block radius insideSlash accepts.
        return SlashArea(start, dir, AABB(start, end).m_82377_(1.5, 1.0, 1.5))
    }

    private fun insideSlash(area: SlashArea, target: LivingEntity): Boolean {
        val rel = target.m_20182_().m_82546_(area.start)
        // A dot product in x and z; it gives the distance along the slash because direction is
        // unit length. Height is ignored.
        val forward = rel.f_82479_ * area.direction.f_82479_ + rel.f_82481_ * area.direction.f_82481_
        if (forward < 0.0 || forward > 5.0) return false
        val projected = area.start.m_82549_(area.direction.m_82490_(forward))
        val dx = target.m_20185_() - projected.f_82479_
        val dz = target.m_20189_() - projected.f_82481_
        // Example: a target 3 ahead and 0.8 to the side is hit; one 1.2 to the side is not.
        return (dx * dx + dz * dz) <= 1.0
    }

    private fun dashForward(player: Player, direction: Vec3) {
        val dest = player.m_20182_().m_82549_(direction.m_82490_(5.0))
        if (player is ServerPlayer) {
            // Y is kept, so the dash moves only horizontally; a ServerPlayer is moved through
            // m_9774_ on f_8906_.
            player.f_8906_.m_9774_(dest.f_82479_, player.m_20186_(), dest.f_82481_, player.m_146908_(), player.m_146909_())
        } else {
            player.m_7678_(dest.f_82479_, player.m_20186_(), dest.f_82481_, player.m_146908_(), player.m_146909_())
        }
    }

    private fun reduceCds(state: State, now: Long) {
        // Each end drops by 2000 ms but not below now, so an end at now+1500 becomes now; expired
        // ends stay as they are.
        if (state.slashCooldownEnd > now) state.slashCooldownEnd = maxOf(now, state.slashCooldownEnd - 2_000L)
        if (state.tranceCooldownEnd > now) state.tranceCooldownEnd = maxOf(now, state.tranceCooldownEnd - 2_000L)
    }
}

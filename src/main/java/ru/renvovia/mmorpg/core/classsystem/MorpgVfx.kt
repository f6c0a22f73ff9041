/*
 * Spawns server-side particle effects for class abilities from two primitives, burst and ring,
 * which every named effect combines at fixed counts, radii and heights. Each primitive returns at
 * once unless the entity's m_9236_() is a ServerLevel. undyingSteal also queues a Stream into a
 * shared synchronized list. tickStreams moves every queued stream one step per call and drops the
 * ones that have finished. VfxStreamTicker calls it once per server tick, so streams only move
 * while that ticker runs.
 */
package ru.renvovia.mmorpg.core.classsystem

import net.minecraft.core.particles.DustParticleOptions
import net.minecraft.core.particles.ParticleOptions
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.phys.Vec3

import org.joml.Vector3f

/**
 * Shared visual language for ability hits. Every ability calls one of these
 * helpers instead of hand-rolling particle spawns.
 *
 * The helpers are no-ops on the client side.
 */
object MorpgVfx {

    /** One-shot sphere burst. [particle] is emitted at the entity's chest height. */
    fun burst(
        entity: LivingEntity,
        particle: ParticleOptions,
        count: Int,
        spread: Double,
        speed: Double
    ) {
        // Half of m_20206_() is added to the y so the sphere is centred partway up the body, and
        // the same spread is used on all three axes, so the cloud is an even sphere rather than a
        // flattened one.
        val level = entity.m_9236_() as? ServerLevel ?: return
        level.m_8767_(
            particle,
            entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(),
            count, spread, spread, spread, speed
        )
    }

    /** Ring of particles in a circle — great for shields or one-shot AoE. */
    fun ring(entity: LivingEntity, particle: ParticleOptions, radius: Double, points: Int = 24, yOff: Double = 0.1) {
        val level = entity.m_9236_() as? ServerLevel ?: return
        for (i in 0 until points) {
            // Points are spaced evenly by angle. With points = 24, i = 6 gives a = π/2, where cos
            // is 0 and sin is 1, so that particle sits radius along +z from the entity. Each point
            // spawns a single particle with zero spread and speed so the circle stays sharp.
            // points = 0 draws nothing.
            val a = Math.PI * 2.0 * i / points
            level.m_8767_(
                particle,
                entity.m_20185_() + Math.cos(a) * radius,
                entity.m_20186_() + yOff,
                entity.m_20189_() + Math.sin(a) * radius,
                1, 0.0, 0.0, 0.0, 0.0
            )
        }
    }

    // --------- Class-specific signature effects ---------

    /** Assassin bleed tick. */
    fun assassinBleed(target: LivingEntity) {
        burst(target, ParticleTypes.f_123798_, 14, 0.30, 0.02)
        burst(target, ParticleTypes.f_123784_, 12, 0.25, 0.0)
        burst(target, ParticleTypes.f_123800_, 8, 0.20, 0.0)
    }

    /** Paladin shield applied to the player. */
    fun paladinShield(player: Player) {
        // Two rings at different radii and heights plus one burst; the named effects below layer
        // the same two primitives, and each call repeats its own server-level check.
        ring(player, ParticleTypes.f_123810_, radius = 1.2, points = 36, yOff = 0.9)
        ring(player, ParticleTypes.f_123767_, radius = 1.6, points = 24, yOff = 0.4)
        burst(player, ParticleTypes.f_123767_, 28, 0.5, 0.05)
    }

    /** Undying reverse-damage heal burst. */
    fun undyingReverse(player: Player) {
        ring(player, ParticleTypes.f_123746_, radius = 1.4, points = 40, yOff = 1.0)
        ring(player, ParticleTypes.f_123789_, radius = 1.8, points = 28, yOff = 0.3)
        burst(player, ParticleTypes.f_123789_, 32, 0.55, 0.1)
        burst(player, ParticleTypes.f_123745_, 16, 0.4, 0.02)
    }

    /**
     * Undying active strike: the damage doesn't vanish — it flows from the
     * victim's chest to the caster. Drawn as a dotted stream of red dust
     * particles moving toward the attacker over a few ticks. No stream is
     * drawn when the victim is the attacker.
     */
    fun undyingSteal(victim: LivingEntity, attacker: LivingEntity) {
        // Base drip on the victim so something visibly happens even on
        // single-target strikes.
        burst(victim, RED_DUST, 10, 0.30, 0.02)
        // These two calls run before the level and self checks, so the drip and ring still appear
        // when the victim is the attacker; on a non-server level they return by themselves.
        ring(victim, RED_DUST, radius = 0.6, points = 12, yOff = 0.3)

        val level = victim.m_9236_() as? ServerLevel ?: return
        // A self-hit returns here and queues no stream. Every other call adds a new stream with
        // endpoints taken once, at 0.55 of the victim's height and 0.75 of the attacker's, so the
        // stream does not follow a moving attacker.
        if (victim === attacker) return

        // Schedule a stream from victim chest to attacker chest, advanced by
        // tickStreams once per server tick.
        streams.add(
            Stream(
                level = level,
                from = victim.m_20182_().m_82520_(0.0, victim.m_20206_() * 0.55, 0.0),
                to = attacker.m_20182_().m_82520_(0.0, attacker.m_20206_() * 0.75, 0.0),
                dust = RED_DUST
            )
        )
    }

    /** Powerful push — heavy burst and rings around the player. */
    fun razorStorm(player: Player) {
        burst(player, ParticleTypes.f_123766_, 18, 0.9, 0.0)
        burst(player, ParticleTypes.f_123797_, 40, 0.8, 0.14)
        burst(player, ParticleTypes.f_175830_, 24, 0.6, 0.08)
        ring(player, ParticleTypes.f_175830_, radius = 2.0, points = 28, yOff = 1.0)
        ring(player, ParticleTypes.f_123810_, radius = 2.4, points = 20, yOff = 0.3)
    }

    /** Artas transformation. */
    fun artasForm(player: Player) {
        burst(player, ParticleTypes.f_123745_, 40, 0.55, 0.04)
        burst(player, ParticleTypes.f_123746_, 16, 0.4, 0.02)
        ring(player, ParticleTypes.f_123762_, radius = 1.2, points = 24, yOff = 0.15)
        ring(player, ParticleTypes.f_123746_, radius = 1.6, points = 18, yOff = 0.8)
    }

    /** Breth transformation. */
    fun brethForm(player: Player) {
        burst(player, ParticleTypes.f_123744_, 48, 0.65, 0.06)
        burst(player, ParticleTypes.f_123756_, 16, 0.35, 0.0)
        burst(player, ParticleTypes.f_123745_, 20, 0.45, 0.03)
        ring(player, ParticleTypes.f_123745_, radius = 1.3, points = 28, yOff = 0.2)
        ring(player, ParticleTypes.f_123744_, radius = 1.7, points = 20, yOff = 0.9)
    }

    /** Butcher Rage pulse: violent burst from the whole hitbox. */
    fun butcherPulse(player: Player, radius: Double) {
        // The inner ring radius and the burst spread scale with radius. For example, radius 4.0
        // gives an inner ring of 2.8 and a burst spread of 1.2, while the particle counts stay
        // fixed.
        ring(player, ParticleTypes.f_123798_, radius = radius, points = 48, yOff = 0.2)
        ring(player, ParticleTypes.f_123784_, radius = radius * 0.7, points = 28, yOff = 0.6)
        burst(player, ParticleTypes.f_123784_, 22, radius * 0.3, 0.01)
        burst(player, ParticleTypes.f_123766_, 8, 0.4, 0.0)
    }

    /**
     * Used by undyingSteal for the victim drip, the ring and every queued stream; the three floats
     * are colour components from 0 to 1.
     */
    private val RED_DUST: DustParticleOptions = DustParticleOptions(Vector3f(1f, 0.07f, 0.07f), 1f)

    /**
     * Particle streams currently in-flight (victim → attacker). Ticked once per
     * server tick — returns immediately when the list is empty.
     */
    private val streams = java.util.Collections.synchronizedList(java.util.ArrayList<Stream>())

    /**
     * Holds one stream's level and fixed endpoints; ticks counts the steps taken so far, and the
     * stream ends when ticks reaches total, which is 8 by default.
     */
    private class Stream(
        val level: ServerLevel,
        val from: Vec3,
        val to: Vec3,
        val dust: DustParticleOptions,
        var ticks: Int = 0,
        val total: Int = 8
    )

    /**
     * Finished streams are collected into a separate list and removed after the loop, because
     * removing from streams while iterating over it would break the iteration.
     */
    fun tickStreams() {
        if (streams.isEmpty()) return
        val done = java.util.ArrayList<Stream>()
        for (s in streams) {
            // ticks is raised before t is computed, so with total 8 the first drawn point is
            // already 1/8 of the way along, and t = 0 is never drawn.
            s.ticks++
            val t = s.ticks.toDouble() / s.total
            // At ticks = 8 of 8, t reaches 1.0. A final six-particle puff is spawned at the
            // endpoint in place of a moving dot, and the stream is marked done.
            if (t >= 1.0) {
                s.level.m_8767_(s.dust, s.to.f_82479_, s.to.f_82480_, s.to.f_82481_, 6, 0.15, 0.15, 0.15, 0.02)
                done.add(s)
                continue
            }
            // Each axis is interpolated linearly. At ticks = 4 of 8, t = 0.5 and the point sits
            // midway between from and to; ticks 1 through 7 draw seven such points.
            val px = s.from.f_82479_ + (s.to.f_82479_ - s.from.f_82479_) * t
            val py = s.from.f_82480_ + (s.to.f_82480_ - s.from.f_82480_) * t
            val pz = s.from.f_82481_ + (s.to.f_82481_ - s.from.f_82481_) * t
            s.level.m_8767_(s.dust, px, py, pz, 2, 0.09, 0.09, 0.09, 0.0)
        }
        streams.removeAll(done)
    }
}

/*
 * Runs an illusion-based class made of four parts: a timed leap, a per-owner pool of summoned
 * illusion entities, a passive chance to evade physical damage, and a stacking damage bonus
 * against one victim. All state sits in concurrent maps keyed by the owner's UUID. activate
 * records a LeapState, and later tick calls resolve the teleport and the boost and immunity
 * windows. The damage, evasion and immunity queries read that same state against wall-clock time.
 * Illusions are held only as UUIDs and are looked up in the level on every illusions() call, which
 * also drops dead or missing ones.
 */
package ru.renvovia.mmorpg.core.classsystem

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import net.minecraft.core.particles.ParticleOptions
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.enchantment.EnchantmentHelper
import net.minecraft.world.phys.Vec3

import ru.renvovia.mmorpg.core.combat.MorpgClassCombat
import ru.renvovia.mmorpg.core.combat.MorpgDamage
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.entity.IllusionEntity
import ru.renvovia.mmorpg.core.entity.MorpgEntityTypes

object MorpgIllusionist {
    /**
     * Bonus per soul stack: at the 100-stack cap the multiplier is 1 + 0.02 * 100 = 3.0.
     */
    private const val SOUL_PCT = 0.02f
    private const val SOUL_CAP = 100
    private const val SOUL_WINDOW_MS = 3000L
    private const val SOUL_ILLUSION_CHANCE = 0.50f
    private const val SOUL_HUD_INTERVAL_MS = 400L

    /**
     * One entry per owner from activation until tick sees both the boost and the immunity windows
     * over.
     */
    private val leaps = ConcurrentHashMap<UUID, LeapState>()
    /**
     * May hold stale ids until illusions() prunes them.
     */
    private val owned = ConcurrentHashMap<UUID, MutableSet<UUID>>()
    /**
     * Time of the last passive spawn that succeeded, used for onOwnerHit's interval gate.
     */
    private val lastPassiveSpawn = ConcurrentHashMap<UUID, Long>()
    private val soul = ConcurrentHashMap<UUID, SoulState>()

    /**
     * Returns false and changes nothing while the cooldown runs. Otherwise it only records a
     * pending leap; the actual move happens in tick once 500 ms have passed.
     */
    fun activate(player: Player, data: MorpgPlayerData, now: Long): Boolean {
        val ready = data.getCooldownEnd("illusionist_leap")
        if (ready > now) {
            MorpgClassFx.showCooldown(player, ready - now)
            return false
        }
        // This flag is stored as LeapState.cleanse and later grants a 1000 ms negative-effect
        // immunity window after the teleport.
        val instant = MorpgClassFx.talent(data, "illusionist_cleansing_leap")
        if (instant) {
            MorpgClassCombat.clearNegativeRuntime(player)
            // Removes every effect whose m_19544_().m_19486_() is false, from the player and then
            // from each illusion.
            player.m_21220_()
                .filterNot { it.m_19544_().m_19486_() }
                .forEach { player.m_21195_(it.m_19544_()) }
            illusions(player).forEach { illusion ->
                MorpgClassCombat.clearNegativeRuntime(illusion)
                illusion.m_21220_()
                    .filterNot { it.m_19544_().m_19486_() }
                    .forEach { illusion.m_21195_(it.m_19544_()) }
            }
        }
        MorpgStealth.apply(player, 10)
        data.setActiveEnd("illusionist_leap", now + 500L)
        illusions(player).forEach { it.m_6842_(true) }
        // tick teleports on its first call at or after now + 500.
        leaps[player.m_20148_()] = LeapState(now + 500L, instant)
        // The 45000 ms base passes through adjustCooldown before it is stored.
        data.setCooldownEnd("illusionist_leap", now + MorpgClassFx.adjustCooldown(player, 45_000L))
        play(player, ParticleTypes.f_123760_, SoundEvents.f_11852_, 24)
        return true
    }

    fun tick(player: Player, data: MorpgPlayerData, now: Long) {
        // When the class changes, illusions, the pending leap and soul stacks are all dropped, so
        // nothing carries over.
        if (data.classId != "illusionist") {
            removeOwned(player)
            leaps.remove(player.m_20148_())
            soul.remove(player.m_20148_())
            return
        }
        val state = leaps[player.m_20148_()] ?: return
        // The teleported flag makes the move run once per leap, even though tick keeps firing
        // until the entry is removed.
        if (!state.teleported && now >= state.leapEnd) {
            state.teleported = true
            val look = player.m_20154_()
            // The vertical part is dropped so the leap stays horizontal. When the flattened
            // vector's m_82556_ is under 1.0e-5, it falls back to (0, 0, 1).
            val flat = Vec3(look.f_82479_, 0.0, look.f_82481_).let { if (it.m_82556_() < 1.0e-5) Vec3(0.0, 0.0, 1.0) else it.m_82541_() }
            // The same delta is applied to the owner and every illusion, so the whole group shifts
            // by one offset.
            val delta = flat.m_82490_(4.0)
            teleport(player, delta)
            data.setActiveEnd("illusionist_leap", Long.MIN_VALUE)
            player.m_21195_(MobEffects.f_19609_)
            player.m_6842_(false)
            illusions(player).forEach { illusion ->
                teleport(illusion, delta)
                illusion.m_6842_(false)
            }
            // The empowered echo talent gives a 3000 ms window at x2.4; without it the window is
            // 2000 ms at x2.0.
            state.boostEnd = now + if (MorpgClassFx.talent(data, "illusionist_empowered_echo")) 3000L else 2000L
            state.damageMultiplier = if (MorpgClassFx.talent(data, "illusionist_empowered_echo")) 2.4f else 2.0f
            // Zero means no immunity. maxOf in the next check then waits only for boostEnd.
            state.immunityEnd = if (state.cleanse) now + 1000L else 0L
            play(player, ParticleTypes.f_123760_, SoundEvents.f_11852_, 28)
        }
        // Example: teleport at t with cleanse gives boost until t+2000 and immunity until t+1000,
        // so the entry is removed at t+2000.
        if (state.teleported && now >= maxOf(state.boostEnd, state.immunityEnd)) {
            leaps.remove(player.m_20148_())
        }
    }

    fun tryEvade(player: Player, data: MorpgPlayerData, source: DamageSource): Boolean {
        val chance = evadeChance(player, data, source)
        // A zero chance short-circuits, so no random value is drawn.
        return chance > 0.0 && player.m_217043_().m_188501_() < chance
    }

    fun evadeChance(player: Player, data: MorpgPlayerData, source: DamageSource): Double {
        if (!MorpgDamage.isPhysical(source, MorpgDamage.isSpecial(source))) return 0.0
        if (data.classId != "illusionist") return 0.0
        if (MorpgSoulSceptre.isPassiveSuppressed(player)) return 0.0
        val count = illusions(player).size
        if (count <= 0) {
            return 0.0
        }
        // Gives 3% per live illusion; 4 illusions make 0.12. With the largest limit of 6 the
        // result is 0.18, so the 0.75 cap is never reached.
        return (count * 0.03).coerceAtMost(0.75)
    }

    fun isLeapInvulnerable(entity: LivingEntity): Boolean {
        // An illusion is resolved to its owner through m_269323_, then through the stored owner
        // UUID. With neither, the result is false.
        val ownerId =
            when (entity) {
                is IllusionEntity -> entity.m_269323_()?.m_20148_() ?: entity.ownerUuid
                else -> entity.m_20148_()
            } ?: return false
        val leap = leaps[ownerId] ?: return false
        // True only during the 500 ms before the teleport.
        return leap.leapEnd > System.currentTimeMillis()
    }

    fun hasNegativeEffectImmunity(entity: LivingEntity): Boolean {
        if (entity is Player && MorpgVampire.isImmune(entity)) return true
        val ownerId =
            when (entity) {
                is IllusionEntity -> entity.m_269323_()?.m_20148_() ?: entity.ownerUuid ?: entity.m_20148_()
                else -> entity.m_20148_()
            }
        val leap = leaps[ownerId] ?: return false
        // A non-cleansing leap stores immunityEnd 0, so this is false.
        return leap.immunityEnd > System.currentTimeMillis()
    }

    /**
     * Example: copied damage 6 at ratio 0.5 during a x2.0 boost gives 6, plus the scaled
     * enchantment bonus. The total is floored at 0.1.
     */
    fun illusionDamage(illusion: IllusionEntity, owner: Player, target: LivingEntity): Float {
        var ratio = illusion.damageRatio
        val leap = leaps[owner.m_20148_()]
        if (leap != null && leap.boostEnd > System.currentTimeMillis()) {
            ratio *= leap.damageMultiplier
        }
        var result = illusion.copiedAttackDamage * ratio
        result += EnchantmentHelper.m_44833_(illusion.copiedWeapon, target.m_6336_()) * illusion.enchantDamageScale
        return result.coerceAtLeast(0.1f)
    }

    fun onIllusionAttack(illusion: IllusionEntity, owner: Player, target: LivingEntity) {
        if (MorpgPassiveSuppression.isSuppressed(illusion)) return
        // Children are spawned with canReproduce false, so reproduction goes only one generation
        // deep. spawn's limit still applies.
        if (illusion.canReproduce && illusion.m_217043_().m_188501_() < illusion.reproductionChance) {
            val data = MorpgCapabilities.get(owner) ?: return
            spawn(owner, data, target, false)
        }
    }

    /** Множитель урона по текущей цели: +2% за стак, максимум 100 стаков. */
    fun soulMultiplier(ownerUuid: UUID?, victim: LivingEntity): Float {
        if (ownerUuid == null) return 1f
        val state = soul[ownerUuid] ?: return 1f
        // Stacks count only against the single victim being tracked. Example: 25 stacks on that
        // victim give 1.5.
        if (state.victimUuid != victim.m_20148_()) return 1f
        if (System.currentTimeMillis() > state.expiresAt) {
            // Expired state is removed lazily here, on read.
            soul.remove(ownerUuid)
            return 1f
        }
        return 1f + SOUL_PCT * state.stacks
    }

    fun clearSoul(player: Player) {
        soul.remove(player.m_20148_())
    }

    /**
     * Попадание иллюзии: с шансом 50% добавляет стак на цель и обновляет окно 3 с.
     */
    fun onIllusionHit(illusion: IllusionEntity, owner: Player, target: LivingEntity) {
        if (MorpgPassiveSuppression.isSuppressed(illusion)) return
        val data = MorpgCapabilities.get(owner) ?: return
        if (data.classId != "illusionist" || !data.hasSoulSceptre("illusionist")) return
        addSoulStack(owner, target, fromIllusion = true)
    }

    private fun addSoulStack(owner: Player, target: LivingEntity, fromIllusion: Boolean) {
        // The 50% roll applies only to illusion hits, and only when the level's f_46443_ is false.
        // Owner hits always add a stack.
        if (!owner.m_9236_().f_46443_ && fromIllusion && owner.m_217043_().m_188501_() >= SOUL_ILLUSION_CHANCE) return
        val now = System.currentTimeMillis()
        val state = soul[owner.m_20148_()]
        when {
            // Switching to another victim restarts at 1 stack; the bonus never carries between
            // targets.
            state == null || state.victimUuid != target.m_20148_() -> {
                soul[owner.m_20148_()] = SoulState(target.m_20148_(), 1, now + SOUL_WINDOW_MS)
            }
            else -> {
                // After the 3 s window has lapsed, counting restarts, so the next hit yields 1
                // stack.
                if (now > state.expiresAt) {
                    state.stacks = 0
                }
                state.stacks = minOf(SOUL_CAP, state.stacks + 1)
                state.expiresAt = now + SOUL_WINDOW_MS
            }
        }
        notifySoulHud(owner)
    }

    private fun notifySoulHud(owner: Player) {
        val sp = owner as? ServerPlayer ?: return
        val state = soul[sp.m_20148_()] ?: return
        val now = System.currentTimeMillis()
        // HUD updates are throttled to one per 400 ms. Stacks keep accruing between messages.
        if (now - state.lastHudMs < SOUL_HUD_INTERVAL_MS) return
        state.lastHudMs = now
        // Example: 30 stacks give 100 + 0.02 * 30 * 100 = 160.
        val pct = (100.0 + SOUL_PCT * state.stacks * 100.0).toInt()
        sp.m_5661_(
            Component.m_237110_("hud.dispersion.soul_stacks", state.stacks, SOUL_CAP, pct),
            true,
        )
    }

    /**
     * Mutable and owned by the soul map: one record per owner, covering a single victim at a time.
     */
    private data class SoulState(
        var victimUuid: UUID? = null,
        var stacks: Int = 0,
        var expiresAt: Long = 0L,
        var lastHudMs: Long = 0L,
    )

    fun isEnemy(owner: Player, target: LivingEntity): Boolean {
        /**
         * The owner's own illusions are never enemies; everything else is decided by MorpgClassFx.
         */
        if (target is IllusionEntity && target.m_269323_() == owner) return false
        return MorpgClassFx.isEnemy(owner, target)
    }

    fun onOwnerHit(attacker: Player, data: MorpgPlayerData, target: LivingEntity) {
        if (data.classId != "illusionist" || !isEnemy(attacker, target)) return
        if (MorpgSoulSceptre.isPassiveSuppressed(attacker)) return
        val now = System.currentTimeMillis()
        val frequent = MorpgClassFx.talent(data, "illusionist_frequent_images")
        val last = lastPassiveSpawn[attacker.m_20148_()]
        // The first hit after login or reset always tries to spawn, with no roll.
        if (last == null) {
            if (spawn(attacker, data, target, true)) lastPassiveSpawn[attacker.m_20148_()] = now
        } else {
            // With frequent images there is no interval and a 30% chance; otherwise the hit needs
            // 1000 ms since the last spawn and a 20% roll. The timestamp only moves when spawn
            // succeeds, so a hit refused at the limit does not restart the interval.
            val interval = if (frequent) 0L else 1_000L
            val chance = if (frequent) 0.30f else 0.20f
            if (last + interval <= now && attacker.m_217043_().m_188501_() < chance) {
                if (spawn(attacker, data, target, true)) lastPassiveSpawn[attacker.m_20148_()] = now
            }
        }
        // Удар самого владельца добавляет стак души без броска шанса.
        if (data.hasSoulSceptre("illusionist")) {
            addSoulStack(attacker, target, fromIllusion = false)
        }
    }

    /**
     * Returns false off a ServerLevel, at the illusion limit, or when entity creation yields null.
     */
    fun spawn(owner: Player, data: MorpgPlayerData, target: LivingEntity, canReproduce: Boolean): Boolean {
        val level = owner.m_9236_() as? ServerLevel ?: return false
        if (illusions(owner).size >= limit(data)) return false
        val illusion = MorpgEntityTypes.ILLUSION.get().m_20615_(level) ?: return false
        // A random offset of up to ±1 block in X and Z around the target.
        val pos = target.m_20182_().m_82520_((owner.m_217043_().m_188500_() - 0.5) * 2.0, 0.0, (owner.m_217043_().m_188500_() - 0.5) * 2.0)
        illusion.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, owner.m_146908_(), 0f)
        // If the random spot fails the m_45756_ check, the illusion is placed at the owner's
        // position instead.
        if (!level.m_45756_(illusion, illusion.m_20191_())) {
            val ownerPos = owner.m_20182_()
            illusion.m_7678_(ownerPos.f_82479_, ownerPos.f_82480_, ownerPos.f_82481_, owner.m_146908_(), 0f)
        }
        illusion.initialize(owner, canReproduce)
        illusion.m_6710_(target)
        level.m_7967_(illusion)
        owned.computeIfAbsent(owner.m_20148_()) { ConcurrentHashMap.newKeySet() }.add(illusion.m_20148_())
        play(illusion, ParticleTypes.f_123759_, SoundEvents.f_12049_, 14)
        return true
    }

    fun remember(illusion: IllusionEntity) {
        // Re-registers a live illusion under its stored owner, keeping the owned map in step with
        // entities present in the level.
        val ownerId = illusion.ownerUuid ?: return
        if (illusion.m_6084_()) owned.computeIfAbsent(ownerId) { ConcurrentHashMap.newKeySet() }.add(illusion.m_20148_())
    }

    fun forget(illusion: IllusionEntity) {
        val ownerId = illusion.ownerUuid ?: return
        owned[ownerId]?.also {
            it.remove(illusion.m_20148_())
            // Empty sets are dropped so the map does not keep keys for owners with no illusions.
            if (it.isEmpty()) owned.remove(ownerId)
        }
    }

    fun removeOwned(player: Player) {
        // Only illusions that currently resolve in the level get m_146870_; stale ids are
        // discarded with the set.
        illusions(player).forEach { it.m_146870_() }
        owned.remove(player.m_20148_())
    }

    fun activeCount(player: Player): Int = illusions(player).size

    fun activeLimit(data: MorpgPlayerData): Int = limit(data)

    fun onLogout(player: Player) {
        // m_6842_(false) runs only if the player lacks the f_19609_ effect.
        if (!player.m_21023_(MobEffects.f_19609_)) {
            player.m_6842_(false)
        }
        removeOwned(player)
        lastPassiveSpawn.remove(player.m_20148_())
        leaps.remove(player.m_20148_())
        soul.remove(player.m_20148_())
    }

    fun onPotionApplicable(entity: LivingEntity, beneficial: Boolean): Boolean =
        !beneficial && hasNegativeEffectImmunity(entity)

    private fun illusions(owner: Player): List<IllusionEntity> {
        val level = owner.m_9236_() as? ServerLevel ?: return emptyList()
        // Creates an empty set for the owner as a side effect. The iterator removes ids whose
        // entity is missing, is not an IllusionEntity, or fails m_6084_.
        val ids = owned.computeIfAbsent(owner.m_20148_()) { ConcurrentHashMap.newKeySet() }
        val result = mutableListOf<IllusionEntity>()
        val iterator = ids.iterator()
        while (iterator.hasNext()) {
            val entity = level.m_8791_(iterator.next()) as? IllusionEntity
            if (entity != null && entity.m_6084_()) {
                result += entity
            } else {
                iterator.remove()
            }
        }
        return result
    }

    /**
     * Base limit is 4, or 6 with the many-faces talent.
     */
    private fun limit(data: MorpgPlayerData): Int = 4 + if (MorpgClassFx.talent(data, "illusionist_many_faces")) 2 else 0

    /**
     * Advances in quarter steps of delta and stops at the first step whose box fails m_45756_.
     * Example: with a 4-block delta blocked after 3 blocks, the entity ends at factor 0.75.
     */
    private fun teleport(entity: LivingEntity, delta: Vec3) {
        val start = entity.m_20182_()
        var end = start
        var factor = 0.25
        // The small tolerance keeps the final step at factor 1.0 inside the loop.
        while (factor <= 1.000001) {
            val candidate = start.m_82549_(delta.m_82490_(factor))
            val box = entity.m_20191_().m_82383_(candidate.m_82546_(start))
            if (!entity.m_9236_().m_45756_(entity, box)) break
            end = candidate
            factor += 0.25
        }
        if (entity is ServerPlayer) {
            // Server players are moved through their f_8906_ connection; other entities through
            // m_6021_.
            entity.f_8906_.m_9774_(end.f_82479_, end.f_82480_, end.f_82481_, entity.m_146908_(), entity.m_146909_())
        } else {
            entity.m_6021_(end.f_82479_, end.f_82480_, end.f_82481_)
        }
        entity.f_19789_ = 0.0f
    }

    private fun play(entity: LivingEntity, particle: ParticleOptions, sound: SoundEvent, count: Int) {
        val level = entity.m_9236_() as? ServerLevel ?: return
        level.m_8767_(particle, entity.m_20185_(), entity.m_20186_() + 1.0, entity.m_20189_(), count, 0.5, 0.5, 0.5, 0.03)
        level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), sound, SoundSource.PLAYERS, 0.7f, 1.1f)
    }

    fun shiftTimestamps(deltaMs: Long) {
        // Non-positive deltas are ignored. The soul map is never shifted, so its windows still run
        // on real time.
        if (deltaMs <= 0) return
        leaps.values.forEach { s ->
            s.leapEnd += deltaMs
            // Zero means unset for boostEnd and immunityEnd, so those stay at zero.
            if (s.boostEnd > 0L) s.boostEnd += deltaMs
            if (s.immunityEnd > 0L) s.immunityEnd += deltaMs
        }
        for (key in lastPassiveSpawn.keys.toList()) {
            val v = lastPassiveSpawn[key]
            lastPassiveSpawn[key] = (v ?: 0L) + deltaMs
        }
    }

    /**
     * Times are epoch milliseconds. leapEnd ends the invulnerable pre-teleport phase, and cleanse
     * records whether the cleansing talent was active at activation.
     */
    private class LeapState(
        var leapEnd: Long,
        val cleanse: Boolean,
        var teleported: Boolean = false,
        var boostEnd: Long = 0L,
        var immunityEnd: Long = 0L,
        var damageMultiplier: Float = 2f,
    )
}

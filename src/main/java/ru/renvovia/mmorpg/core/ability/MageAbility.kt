/*
 * Runs a mage class's spells: it routes spell input, tracks channelled casts, and advances timed
 * effects once per tick. castSpell either feeds input to a cast already in progress or starts a
 * new spell by id. Fireball and blizzard store a MageCastState in data.mageCast(), keyed by the
 * player's UUID; tickMage reads that state to drive blizzard explosions and to apply the cast
 * slow. Black holes live in the shared HOLES map until tickBlackHole expires them. Cooldowns and
 * active windows are end times in milliseconds stored on MorpgPlayerData under "mage_*" keys.
 */
package ru.renvovia.mmorpg.core.ability

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

import net.minecraft.core.BlockPos
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.util.Mth
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.animal.Animal
import net.minecraft.world.entity.player.Player
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

import ru.renvovia.mmorpg.core.achievements.MorpgAchievements
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.classsystem.MorpgClassRuntime
import ru.renvovia.mmorpg.core.classsystem.MorpgSoulSceptre
import ru.renvovia.mmorpg.core.combat.MorpgClassCombat
import ru.renvovia.mmorpg.core.combat.MorpgDamage
import ru.renvovia.mmorpg.core.data.MageCastState
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.entity.MageFireballEntity
import ru.renvovia.mmorpg.core.entity.MorpgEntityTypes
import ru.renvovia.mmorpg.core.network.MageCastStatePayload
import ru.renvovia.mmorpg.core.network.MorpgNetworking
import ru.renvovia.mmorpg.core.network.StaminaSyncPayload
import ru.renvovia.mmorpg.core.party.MorpgPartyManager
import ru.renvovia.mmorpg.core.stamina.MorpgStaminaSystem

/**
 * Class behaviour for the id "mage"; the instance methods only delegate to the companion, which
 * keeps the mutable black-hole state.
 */
class MageAbility : IMorpgClass {
    override val classId: String = "mage"

    /**
     * Pressing the class key while a cast is active feeds input to that cast, for example
     * releasing a charged fireball; otherwise it only shows the status and reports failure.
     */
    override fun activate(player: Player, data: MorpgPlayerData, now: Long): Boolean {
        val cast = data.mageCast()[player.m_20148_()]
        if (cast != null && cast.spellId.isNotEmpty()) {
            return handleCastInput(player, data, now, cast.spellId)
        }
        MorpgClassFx.status(player)
        return false
    }

    /**
     * Returns true only when a spell began or a cast input was handled; a true result is what
     * records the achievement. While a cast is active, any spellId is routed to that cast instead
     * of starting a new spell, so a second fireball request releases the charged one. Aliases such
     * as "smoke_screen" and "enlightenment" are reported to achievements under the lowercased name
     * the caller passed.
     */
    fun castSpell(player: Player, data: MorpgPlayerData, now: Long, spellId: String): Boolean {
        if (!MorpgClassRuntime.canActivate(player, data)) return false
        if (!data.classId.equals("mage", ignoreCase = true)) {
            MorpgClassFx.status(player)
            return false
        }
        val cast = data.mageCast()[player.m_20148_()]
        if (cast != null && cast.spellId.isNotEmpty()) {
            val handled = handleCastInput(player, data, now, cast.spellId)
            if (handled && cast.spellId.equals("fireball", ignoreCase = true)) {
                MorpgAchievements.onMageSpell(player, data, "fireball")
            }
            return handled
        }
        val normalized = spellId.lowercase()
        val started = when (normalized) {
            "fireball" -> startFireball(player, data, now)
            "smoke", "smoke_screen" -> activateSmoke(player, data, now)
            "blizzard" -> startBlizzard(player, data, now)
            "black_hole" -> activateBlackHole(player, data, now)
            "haste", "enlightenment" -> activateEnlightenment(player, data, now)
            "blink" -> activateBlink(player, data, now)
            "mass_teleport" -> activateMassTeleport(player, data, now)
            else -> {
                MorpgClassFx.status(player)
                false
            }
        }
        if (started) MorpgAchievements.onMageSpell(player, data, normalized)
        return started
    }

    override fun tick(player: Player, data: MorpgPlayerData, now: Long) {
        tickMage(player, data, now)
    }

    /**
     * The HUD cooldown reports only the blizzard cooldown, whichever spell was used last.
     */
    override fun getCooldownMs(data: MorpgPlayerData, now: Long): Long = remaining(data, "mage_blizzard", now)

    /**
     * Reports the time left only for channelled spells (fireball, blizzard), clamped at zero once
     * endTime has passed.
     */
    override fun getActiveMs(data: MorpgPlayerData, now: Long): Long {
        val cast = data.mageCast()[data.player().m_20148_()] ?: return 0L
        return if (isInterruptible(cast.spellId)) max(0L, cast.endTime - now) else 0L
    }

    /**
     * Shared logic and state for every mage; also called from outside by damage, doom and
     * class-change handling.
     */
    companion object {
        /**
         * Fixed UUID of the modifier that tickMage adds to Attributes.f_22279_ while channelling,
         * so that releaseCastLock and the next tick can remove exactly that modifier.
         */
        private val CAST_LOCK: UUID = UUID.fromString("9b4a8911-8c76-40aa-92fe-26dc53540821")
        /**
         * Active black hole per caster UUID, at most one each; a new cast replaces the old entry.
         * It is a ConcurrentHashMap because it is shared by all players.
         */
        private val HOLES: MutableMap<UUID, BlackHoleState> = ConcurrentHashMap()

        /**
         * Removes the cast modifier at once, so that the cast slow does not outlast a cast that
         * ended outside the normal tick.
         */
        fun releaseCastLock(player: Player) {
            player.m_21051_(Attributes.f_22279_)?.m_22120_(CAST_LOCK)
        }

        /**
         * Cleans up after a class change: a non-mage player with a leftover cast or black hole has
         * both dropped, and the client is told the cast ended.
         */
        fun tickIfNotMage(player: Player, data: MorpgPlayerData) {
            if (data.classId.equals("mage", ignoreCase = true)) return
            if (data.mageCast().isNotEmpty() || HOLES.containsKey(player.m_20148_())) {
                clearCast(player, data)
                HOLES.remove(player.m_20148_())
            }
        }

        /**
         * Only hits of at least 50 break a fireball or blizzard channel, and they put the spell on
         * its full cooldown; smaller hits, or hits on other spells, return false and change
         * nothing.
         */
        fun tryInterruptByDamage(player: Player, data: MorpgPlayerData, amount: Float): Boolean {
            val cast = data.mageCast()[player.m_20148_()] ?: return false
            if (!isInterruptible(cast.spellId) || amount < 50f) return false
            cancelCast(player, data, true, "message.dispersion.ability.interrupted")
            return true
        }

        /**
         * Ends an unexpired cast silently with no cooldown, unlike cancelCast, which can set one
         * and sends a chat message.
         */
        fun interruptFromDoom(player: Player, data: MorpgPlayerData, now: Long) {
            val cast = data.mageCast()[player.m_20148_()] ?: return
            if (cast.endTime <= now || cast.spellId.isEmpty()) return
            clearCast(player, data)
            MorpgClassFx.status(player)
        }

        /**
         * Public entry for forced interrupts; the caller decides whether the spell's cooldown is
         * applied.
         */
        fun interruptCast(player: Player, data: MorpgPlayerData, applyCooldown: Boolean) {
            val cast = data.mageCast()[player.m_20148_()] ?: return
            if (cast.spellId.isEmpty()) return
            cancelCast(player, data, applyCooldown, "message.dispersion.ability.interrupted")
        }

        private fun isInterruptible(spellId: String): Boolean = spellId.lowercase() == "fireball" || spellId.lowercase() == "blizzard"

        /**
         * The mage_prism talent cuts every mage cooldown to 65%, rounded: 24000 ms becomes 15600
         * ms.
         */
        private fun mageCdMs(data: MorpgPlayerData, baseMs: Long): Long {
            if (MorpgClassFx.talent(data, "mage_prism")) return Math.rint(baseMs * 0.65).toLong()
            return baseMs
        }

        // Applies the prism reduction, then optionally the player's general cooldown adjustment.
        private fun setSpellCd(player: Player, data: MorpgPlayerData, key: String, baseMs: Long, now: Long, ethereal: Boolean = true) {
            val withPrism = mageCdMs(data, baseMs)
            val ms = if (ethereal) MorpgClassFx.adjustCooldown(player, withPrism) else withPrism
            data.setCooldownEnd(key, now + ms)
        }

        private fun remaining(data: MorpgPlayerData, key: String, now: Long): Long = abilityRemainingMs(data.getCooldownEnd(key), now)

        /**
         * The caster always counts as its own ally, so player searches that include the caster
         * pass this check for them.
         */
        private fun isAlly(player: Player, other: Player): Boolean = player == other || MorpgPartyManager.sameParty(player, other)

        /**
         * Fireball input releases the projectile; blizzard input cancels the channel and starts
         * its full cooldown. Any other cast ignores input and returns false.
         */
        private fun handleCastInput(player: Player, data: MorpgPlayerData, now: Long, activeSpell: String): Boolean {
            return when (activeSpell.lowercase()) {
                "fireball" -> launchFireball(player, data, now)
                "blizzard" -> { cancelCast(player, data, true, "message.dispersion.mage_cast.cancelled"); true }
                else -> false
            }
        }

        /**
         * Overwrites any previous cast state, with channelingTick at 0. For blizzard the
         * next-explosion time is set to now, so the first explosion fires on the very next tick.
         * Server players get the cast bar packet and a translated message built from
         * "ability.dispersion.$spell".
         */
        private fun startCast(player: Player, data: MorpgPlayerData, now: Long, spell: String, durationMs: Long) {
            data.mageCast()[player.m_20148_()] = MageCastState(spell, now, now + durationMs, 0)
            if (spell == "blizzard") {
                data.setActiveEnd("mage_blizzard", now + durationMs)
                data.setActiveEnd("mage_blizzard_next", now)
            }
            if (player is ServerPlayer) {
                MorpgNetworking.toPlayer(player, MageCastStatePayload(true, spell, durationMs))
                player.m_5661_(Component.m_237115_("ability.dispersion.$spell"), false)
            }
        }

        /**
         * Long.MIN_VALUE pushes both blizzard windows into the past, so later timing checks treat
         * them as expired. The client is told the cast ended.
         */
        private fun clearCast(player: Player, data: MorpgPlayerData) {
            data.mageCast().remove(player.m_20148_())
            data.setActiveEnd("mage_blizzard", Long.MIN_VALUE)
            data.setActiveEnd("mage_blizzard_next", Long.MIN_VALUE)
            if (player is ServerPlayer) MorpgNetworking.toPlayer(player, MageCastStatePayload(false, "", 0L))
        }

        /**
         * Reads the clock itself instead of taking now, so cooldowns start from the moment of
         * cancellation. Only fireball and blizzard have cooldowns here; other spell ids are just
         * cleared. An empty message skips the chat line.
         */
        private fun cancelCast(player: Player, data: MorpgPlayerData, applyCooldown: Boolean, message: String) {
            val cast = data.mageCast()[player.m_20148_()] ?: return
            val now = System.currentTimeMillis()
            if (applyCooldown) {
                when (cast.spellId.lowercase()) {
                    "fireball" -> setSpellCd(player, data, "mage_fireball", 24000L, now)
                    "blizzard" -> setSpellCd(player, data, "mage_blizzard", 100000L, now)
                }
            }
            clearCast(player, data)
            if (player is ServerPlayer && message.isNotEmpty()) player.m_5661_(Component.m_237115_(message), false)
        }

        /**
         * Starting the fireball only opens the charge window (2 s with mage_pyromaniac, otherwise
         * 4 s). The cooldown begins when the fireball is released in launchFireball.
         */
        private fun startFireball(player: Player, data: MorpgPlayerData, now: Long): Boolean {
            val cd = remaining(data, "mage_fireball", now)
            if (cd > 0) {
                MorpgClassFx.showCooldown(player, cd)
                return false
            }
            val duration = if (MorpgClassFx.talent(data, "mage_pyromaniac")) 2000L else 4000L
            startCast(player, data, now, "fireball", duration)
            MorpgClassFx.play(player, ParticleTypes.f_123744_, 12, 0.3, 0.01, SoundEvents.f_11705_, 0.5f, 1.3f)
            return true
        }

        /**
         * Explosion power and damage level are worked out separately. With full charge 6,
         * pyromaniac and sceptre power, the explosion is 6+3+1=10, while the damage level is
         * 6+3+1=10 capped to 9, giving 150 damage. Without either bonus a 1-level charge gives
         * power 1 and 10 damage.
         */
        private fun launchFireball(player: Player, data: MorpgPlayerData, now: Long): Boolean {
            val cast = data.mageCast()[player.m_20148_()] ?: return false
            val chargeLevel = fireballChargeLevel(data, cast, now)
            val explosionPower = chargeLevel + (if (MorpgClassFx.talent(data, "mage_pyromaniac")) 3 else 0) + (if (MorpgSoulSceptre.isMagePower(data)) 1 else 0)
            var damageLevel = min(6, max(1, chargeLevel))
            if (MorpgClassFx.talent(data, "mage_pyromaniac")) damageLevel += 3
            if (MorpgSoulSceptre.isMagePower(data)) damageLevel += 1
            damageLevel = min(9, damageLevel)
            val damage = fireballDamage(damageLevel)
            val speed = if (MorpgClassFx.talent(data, "mage_pyromaniac")) 1.2f else 1.5f
            // The projectile is built, launched from the caster and added to the caster's level
            // before the cooldown starts and the cast is cleared.
            val projectile = MageFireballEntity(MorpgEntityTypes.MAGE_FIREBALL.get(), player.m_9236_())
            projectile.launch(player, damage, explosionPower, speed)
            player.m_9236_().m_7967_(projectile)
            setSpellCd(player, data, "mage_fireball", 24000L, now)
            clearCast(player, data)
            MorpgSoulSceptre.onMageSpellCast(player, data)
            MorpgClassFx.play(player, ParticleTypes.f_123744_, 18, 0.25, 0.02, SoundEvents.f_11705_, 0.6f, 0.8f)
            return true
        }

        // Charge level 1..6 grows linearly over the cast duration.
        private fun fireballChargeLevel(data: MorpgPlayerData, cast: MageCastState, now: Long): Int {
            // Must match the charge duration chosen in startFireball, or charge would not reach 6
            // at the end of the window.
            val duration = max(1L, if (MorpgClassFx.talent(data, "mage_pyromaniac")) 2000L else 4000L)
            val elapsed = max(0L, now - cast.startTime)
            // The multiplier 5.999 keeps full charge at 6 rather than 7. With a 2000 ms window and
            // 1000 ms elapsed, progress 0.5 gives floor(2.9995)=2, so level 3. At the start the
            // level is 1, and it is 6 once elapsed reaches the duration.
            val progress = (elapsed.toFloat() / duration.toFloat()).coerceIn(0f, 1f)
            return min(6, 1 + floor(progress * 5.999f).toInt())
        }

        /**
         * Out-of-range levels are clamped to 1..9 first; the steps are 10 apart up to level 3 and
         * 20 apart after that.
         */
        private fun fireballDamage(level: Int): Float = when (max(1, min(9, level))) {
            1 -> 10f; 2 -> 20f; 3 -> 30f; 4 -> 50f; 5 -> 70f; 6 -> 90f; 7 -> 110f; 8 -> 130f; else -> 150f
        }

        /**
         * With sceptre power the smoke has two separate cooldown slots. The primary slot is used
         * first, and the shown cooldown is the shorter of the two.
         */
        private fun activateSmoke(player: Player, data: MorpgPlayerData, now: Long): Boolean {
            val primaryReady = remaining(data, "mage_smoke", now) <= 0L
            val secondaryReady = MorpgSoulSceptre.isMagePower(data) && remaining(data, "mage_smoke_second", now) <= 0L
            if (!primaryReady && !secondaryReady) {
                val cd = if (MorpgSoulSceptre.isMagePower(data)) min(remaining(data, "mage_smoke", now), remaining(data, "mage_smoke_second", now)) else remaining(data, "mage_smoke", now)
                MorpgClassFx.showCooldown(player, cd)
                return false
            }
            val radius = if (MorpgClassFx.talent(data, "mage_trap")) 3.0 else 2.0
            // The effect duration is in ticks: 5 or 4 seconds times 20, so 100 or 80.
            val duration = (if (MorpgClassFx.talent(data, "mage_trap")) 5 else 4) * 20
            // Enemies within 3 blocks (mage_trap) or 2 blocks of the caster's box get the effect
            // and are knocked straight away horizontally.
            for (target in player.m_9236_().m_45976_(LivingEntity::class.java, player.m_20191_().m_82400_(radius))) {
                if (target == player || target is Animal || !MorpgClassFx.isEnemy(player, target)) continue
                target.m_7292_(MobEffectInstance(MobEffects.f_19610_, duration, 0, true, false, true))
                val push = Vec3(target.m_20185_() - player.m_20185_(), 0.0, target.m_20189_() - player.m_20189_())
                // A target standing almost exactly on the caster's x and z has no direction to
                // push along and only gets the effect.
                if (push.m_82556_() > 1.0E-4) {
                    val vel = push.m_82541_().m_82490_(1.4)
                    // Horizontal speed is 1.4 away from the caster; vertical speed is raised to at
                    // least 0.2 but an existing larger upward speed is kept.
                    target.m_20256_(Vec3(vel.f_82479_, max(target.m_20184_().f_82480_, 0.2), vel.f_82481_))
                    target.f_19864_ = true
                }
            }
            val cdEnd = now + MorpgClassFx.adjustCooldown(player, mageCdMs(data, 40000L))
            // The cooldown goes on whichever slot was spent: primary if it was ready, otherwise
            // the second slot.
            if (primaryReady) data.setCooldownEnd("mage_smoke", cdEnd) else data.setCooldownEnd("mage_smoke_second", cdEnd)
            if (MorpgSoulSceptre.isMagePower(data)) player.m_7292_(MobEffectInstance(MobEffects.f_19609_, 20, 0, true, false, true))
            MorpgSoulSceptre.onMageSpellCast(player, data)
            MorpgClassFx.play(player, ParticleTypes.f_123796_, 30, 0.7, 0.02, SoundEvents.f_11937_, 0.5f, 0.9f)
            return true
        }

        /**
         * A 10 s channel; tickMage fires up to 100 explosions, one every 100 ms, and
         * completeBlizzard starts the 100 s cooldown when it ends.
         */
        private fun startBlizzard(player: Player, data: MorpgPlayerData, now: Long): Boolean {
            val cd = remaining(data, "mage_blizzard", now)
            if (cd > 0) {
                MorpgClassFx.showCooldown(player, cd)
                return false
            }
            startCast(player, data, now, "blizzard", 10000L)
            MorpgClassFx.play(player, ParticleTypes.f_123796_, 26, 0.6, 0.02, SoundEvents.f_11983_, 0.35f, 1.2f)
            return true
        }

        private fun completeBlizzard(player: Player, data: MorpgPlayerData, now: Long) {
            setSpellCd(player, data, "mage_blizzard", 100000L, now)
            clearCast(player, data)
            MorpgSoulSceptre.onMageSpellCast(player, data)
        }

        /**
         * The hole is placed 3 blocks ahead of the caster's view, arms 1 s later and bursts 4 s
         * after casting. Base radius 5 and pull 1.2; mage_tornado gives 7 and 2.0, and sceptre
         * power multiplies both by 1.5 (tornado plus power gives radius 10.5).
         */
        private fun activateBlackHole(player: Player, data: MorpgPlayerData, now: Long): Boolean {
            val cd = remaining(data, "mage_black_hole", now)
            if (cd > 0) {
                MorpgClassFx.showCooldown(player, cd)
                return false
            }
            var radius = if (MorpgClassFx.talent(data, "mage_tornado")) 7.0 else 5.0
            var pull = if (MorpgClassFx.talent(data, "mage_tornado")) 2.0 else 1.2
            if (MorpgSoulSceptre.isMagePower(data)) {
                radius *= 1.5
                pull *= 1.5
            }
            val centerBurn = if (MorpgClassFx.talent(data, "mage_tornado")) 3600 else 3000
            val edgeBurn = if (MorpgClassFx.talent(data, "mage_tornado")) 800 else 600
            val center = player.m_20182_().m_82549_(player.m_20154_().m_82541_().m_82490_(3.0))
            HOLES[player.m_20148_()] = BlackHoleState(center, radius, pull, centerBurn, edgeBurn, now + 1000L, now + 4000L)
            // The cooldown starts at cast, not when the hole bursts, and only the prism cut
            // applies here, not adjustCooldown.
            data.setCooldownEnd("mage_black_hole", now + mageCdMs(data, 30000L))
            MorpgSoulSceptre.onMageSpellCast(player, data)
            MorpgClassFx.play(player, ParticleTypes.f_123760_, 18, 0.35, 0.01, SoundEvents.f_11860_, 0.4f, 1.0f)
            return true
        }

        private fun activateEnlightenment(player: Player, data: MorpgPlayerData, now: Long): Boolean {
            val cd = remaining(data, "mage_enlightenment", now)
            if (cd > 0) {
                MorpgClassFx.showCooldown(player, cd)
                return false
            }
            // The experience bonus is 300, plus 0.8 times effInt with mage_fast_learning, rounded;
            // effInt 50 gives 340.
            val bonus = 300L + (if (MorpgClassFx.talent(data, "mage_fast_learning")) Math.rint(data.effInt().toDouble() * 0.8).toLong() else 0L)
            var applied = false
            // Every ally in a 2-block area gets the full bonus; the caster counts as an ally, see
            // isAlly.
            for (ally in player.m_9236_().m_45976_(Player::class.java, player.m_20191_().m_82400_(2.0))) {
                if (!isAlly(player, ally)) continue
                MorpgCapabilities.get(ally)?.addExp(bonus)
                MorpgClassFx.play(ally, ParticleTypes.f_123809_, 10, 0.3, 0.02, SoundEvents.f_11887_, 0.3f, 1.2f)
                applied = true
            }
            // If no player in the box passed the ally check, the bonus goes straight to the
            // caster's data instead.
            if (!applied) data.addExp(bonus)
            // With the sceptre's power there is a 15% chance to skip the cooldown.
            if (!MorpgSoulSceptre.isMagePower(data) || player.m_217043_().m_188501_() >= 0.15f) {
                setSpellCd(player, data, "mage_enlightenment", 360000L, now)
            }
            MorpgSoulSceptre.onMageSpellCast(player, data)
            return true
        }

        /**
         * The mage_blink_charges talent adds a second charge that uses the "mage_haste" cooldown
         * key. The regular blink charge is spent first.
         */
        private fun activateBlink(player: Player, data: MorpgPlayerData, now: Long): Boolean {
            val blinkReady = remaining(data, "mage_blink", now) <= 0L
            val hasceReady = MorpgClassFx.talent(data, "mage_blink_charges") && remaining(data, "mage_haste", now) <= 0L
            if (!blinkReady && !hasceReady) {
                val cd = if (MorpgClassFx.talent(data, "mage_blink_charges")) min(remaining(data, "mage_blink", now), remaining(data, "mage_haste", now)) else remaining(data, "mage_blink", now)
                MorpgClassFx.showCooldown(player, cd)
                return false
            }
            // The stamina check runs after the cooldown check, so a blink on cooldown never costs
            // stamina. 300 stamina must be present and then consumed.
            if (data.stamina < 300.0) {
                MorpgClassFx.status(player)
                return false
            }
            if (!MorpgStaminaSystem.consume(player, 300.0)) {
                MorpgClassFx.status(player)
                return false
            }
            // The blink can always land somewhere: if the first step is blocked, findBlinkTarget
            // returns the current position and the cooldown and stamina are still spent.
            val target = findBlinkTarget(player, if (MorpgSoulSceptre.isMagePower(data)) 32.0 else 25.0)
            teleportExact(player, target)
            // With the prism talent the 16000 ms cooldown becomes 10400 ms before adjustCooldown
            // applies.
            val cdEnd = now + MorpgClassFx.adjustCooldown(player, mageCdMs(data, 16000L))
            if (blinkReady) data.setCooldownEnd("mage_blink", cdEnd) else data.setCooldownEnd("mage_haste", cdEnd)
            MorpgSoulSceptre.onMageSpellCast(player, data)
            MorpgClassFx.play(player, ParticleTypes.f_123760_, 28, 0.5, 0.1, SoundEvents.f_11852_, 0.6f, 1.1f)
            return true
        }

        private fun activateMassTeleport(player: Player, data: MorpgPlayerData, now: Long): Boolean {
            val cd = remaining(data, "mage_mass_teleport", now)
            if (cd > 0) {
                MorpgClassFx.showCooldown(player, cd)
                return false
            }
            // Pulls every other ally within 40 blocks (50 with sceptre power) to the caster; with
            // none in range the spell fails and no cooldown is set.
            val radius = if (MorpgSoulSceptre.isMagePower(data)) 50.0 else 40.0
            val allies = player.m_9236_().m_45976_(Player::class.java, player.m_20191_().m_82400_(radius)).filter { it != player && isAlly(player, it) }
            if (allies.isEmpty()) {
                MorpgClassFx.status(player)
                return false
            }
            // Allies are placed evenly on a small circle around the caster.
            for ((index, ally) in allies.withIndex()) {
                // Spreads the allies evenly around the circle: with 4 allies the angles are 0, 90,
                // 180 and 270 degrees, each 1.5 blocks from the caster.
                val angle = (2.0 * Math.PI * index) / max(1, allies.size).toDouble()
                // blinkAround checks space with the caster's own box, and if the spot is blocked
                // that ally lands on the caster's position.
                val target = blinkAround(player, Vec3(cos(angle), 0.0, sin(angle)).m_82490_(1.5))
                teleportExact(ally, target)
                MorpgClassFx.play(ally, ParticleTypes.f_123760_, 18, 0.3, 0.08, SoundEvents.f_11852_, 0.4f, 1.0f)
                // With sceptre power each moved ally gets MobEffects.f_19596_ for 20 ticks at
                // amplifier 4.
                if (MorpgSoulSceptre.isMagePower(data)) ally.m_7292_(MobEffectInstance(MobEffects.f_19596_, 20, 4, true, false, true))
            }
            setSpellCd(player, data, "mage_mass_teleport", 180000L, now)
            MorpgSoulSceptre.onMageSpellCast(player, data)
            return true
        }

        /**
         * Server players are moved through their connection field f_8906_; other players are
         * positioned directly. Facing is kept in both cases.
         */
        private fun teleportExact(player: Player, pos: Vec3) {
            if (player is ServerPlayer) player.f_8906_.m_9774_(pos.f_82479_, pos.f_82480_, pos.f_82481_, player.m_146908_(), player.m_146909_())
            else player.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, player.m_146908_(), player.m_146909_())
        }

        // Steps forward in half-block increments, allowing a one-block step up, until blocked.
        private fun findBlinkTarget(player: Player, maxDistance: Double): Vec3 {
            // Only the horizontal part of the view is used. Looking straight up or down falls back
            // to +z so that normalising never divides by zero.
            val direction = player.m_20154_()
            var stepDir = Vec3(direction.f_82479_, 0.0, direction.f_82481_)
            stepDir = if (stepDir.m_82556_() < 1.0E-4) Vec3(0.0, 0.0, 1.0) else stepDir.m_82541_()
            var lastValid = player.m_20182_()
            var distance = 0.5
            // At 25 blocks this tests up to 50 positions. A step counts as free if the box fits at
            // the same height or one block higher.
            while (distance <= maxDistance) {
                val candidate = player.m_20182_().m_82549_(stepDir.m_82490_(distance))
                val candidateBox = player.m_20191_().m_82386_(candidate.f_82479_ - player.m_20185_(), 0.0, candidate.f_82481_ - player.m_20189_())
                if (blinkProbe(player, candidateBox)) {
                    lastValid = candidate
                } else if (blinkProbe(player, candidateBox.m_82386_(0.0, 1.0, 0.0))) {
                    lastValid = candidate.m_82520_(0.0, 1.0, 0.0)
                } else {
                    return lastValid
                }
                distance += 0.5
            }
            return lastValid
        }

        /**
         * The box is shrunk slightly, more at the bottom, so that touching the floor or a wall
         * edge is not counted as a collision.
         */
        private fun blinkProbe(player: Player, box: AABB): Boolean {
            val shrunk = AABB(box.f_82288_ + 0.02, box.f_82289_ + 0.05, box.f_82290_ + 0.02, box.f_82291_ - 0.02, box.f_82292_ - 0.02, box.f_82293_ - 0.02)
            return player.m_9236_().m_45756_(player, shrunk)
        }

        /**
         * Returns the caster's own position when the box does not fit at the offset; the offset
         * may include height.
         */
        private fun blinkAround(player: Player, offset: Vec3): Vec3 {
            val direct = player.m_20182_().m_82549_(offset)
            val directBox = player.m_20191_().m_82386_(direct.f_82479_ - player.m_20185_(), direct.f_82480_ - player.m_20186_(), direct.f_82481_ - player.m_20189_())
            return if (player.m_9236_().m_45756_(player, directBox)) direct else player.m_20182_()
        }

        /**
         * Searches down from 4 blocks above to 6 blocks below the player's block height, and never
         * below y=1, at column x,z. It returns the top of the first block whose state fails
         * m_60795_, or the player's own height if the whole column passes it.
         */
        private fun findGroundY(player: Player, x: Double, z: Double): Double {
            val bx = Mth.m_14107_(x)
            val bz = Mth.m_14107_(z)
            val highY = Mth.m_14107_(player.m_20186_()) + 4
            val lowY = max(1, Mth.m_14107_(player.m_20186_()) - 6)
            for (y in highY downTo lowY) {
                if (!player.m_9236_().m_8055_(BlockPos(bx, y, bz)).m_60795_()) return y + 1.0
            }
            return player.m_20186_()
        }

        /**
         * The cast modifier is removed at the start of every tick and added back only while a
         * fireball or blizzard is channelled, so it lasts exactly as long as the cast.
         */
        private fun tickMage(player: Player, data: MorpgPlayerData, now: Long) {
            player.m_21051_(Attributes.f_22279_)?.m_22120_(CAST_LOCK)
            if (!data.classId.equals("mage", ignoreCase = true)) {
                tickIfNotMage(player, data)
                return
            }
            val cast = data.mageCast()[player.m_20148_()]
            val castingId = cast?.spellId ?: ""
            // With no active cast only the black hole is updated.
            if (castingId.isEmpty()) {
                tickBlackHole(player, data, now)
                return
            }
            if (isInterruptible(castingId)) {
                // MULTIPLY_TOTAL by -0.8 leaves 20% of the attribute's value;
                // mage_master_concentration softens this to -0.25, leaving 75%.
                player.m_21051_(Attributes.f_22279_)?.m_22118_(AttributeModifier(CAST_LOCK, "mmorpg_mage_cast_lock", if (MorpgClassFx.talent(data, "mage_master_concentration")) -0.25 else -0.8, AttributeModifier.Operation.MULTIPLY_TOTAL))
            }
            if (castingId == "blizzard") {
                val level = player.m_9236_()
                // While silenced the explosion timer still runs and counts up, but no explosions
                // happen, so silenced time is lost from the spell.
                val silenced = MorpgClassRuntime.isSilenced(player, now)
                var currentTick = cast?.channelingTick ?: 0
                var nextTick = data.getActiveEnd("mage_blizzard_next")
                // Catch up on missed explosions every 100 ms, up to 100 in total.
                while (currentTick < 100 && now >= nextTick) {
                    // After a 350 ms stall, for example, four explosions fire in one tick, each
                    // with its own index.
                    if (!silenced) triggerBlizzard(player, data, currentTick)
                    currentTick++
                    nextTick += 100L
                    data.setActiveEnd("mage_blizzard_next", nextTick)
                    // The cast state is written back each step, so that a cancel or a damage
                    // interrupt during this tick sees the current count.
                    data.mageCast()[player.m_20148_()] = (cast ?: MageCastState("blizzard", now, now + 10000L, 0)).copy(channelingTick = currentTick)
                    // Off the server level only one step is taken per tick.
                    if (level !is ServerLevel) break
                }
                val end = data.mageCast()[player.m_20148_()]?.endTime ?: 0L
                // The blizzard ends at its 10 s end time or after 100 explosions, whichever comes
                // first, and then starts its cooldown.
                if (now >= end || currentTick >= 100) completeBlizzard(player, data, now)
            }
            tickBlackHole(player, data, now)
        }

        /**
         * Each explosion lands at a random point within 8 blocks (9 with sceptre power) of the
         * caster. The distance is the radius times two random factors multiplied, so points land
         * near the caster more often: 8 × 0.5 × 0.5 puts one 2 blocks away.
         */
        private fun triggerBlizzard(player: Player, data: MorpgPlayerData, index: Int) {
            val level = player.m_9236_() as? ServerLevel ?: return
            val strong = MorpgSoulSceptre.isMagePower(data)
            val radius = if (strong) 9.0 else 8.0
            val angle = player.m_217043_().m_188500_() * Math.PI * 2.0
            val distance = radius * player.m_217043_().m_188500_() * player.m_217043_().m_188500_()
            val x = player.m_20185_() + cos(angle) * distance
            val z = player.m_20189_() + sin(angle) * distance
            val y = findGroundY(player, x, z)
            // Damage is 24, plus 0.1 × effInt with mage_frost_storm; effInt 100 gives 34.
            val damage = 24f + if (MorpgClassFx.talent(data, "mage_frost_storm")) data.effInt().toFloat() * 0.1f else 0f
            val hitRadius = (if (strong) 4.0 else 3.0) + 0.5
            // The box search is narrowed to a sphere of radius 3.5 or 4.5 by comparing m_20275_
            // with the square of hitRadius. The box only spans 1 block below to 2 above the ground
            // point.
            val hitBox = AABB(x - hitRadius, y - 1.0, z - hitRadius, x + hitRadius, y + 2.0, z + hitRadius)
            for (target in player.m_9236_().m_45976_(LivingEntity::class.java, hitBox)) {
                if (target == player || target is Animal || !MorpgClassFx.isEnemy(player, target)) continue
                if (target.m_20275_(x, y, z) > hitRadius * hitRadius) continue
                target.m_6469_(MorpgDamage.magic(player.m_9236_(), "mage_blizzard", player), damage)
                // Each hit also applies MorpgClassCombat.applyTemporarySlow with 50f for 2000 ms,
                // in addition to the damage.
                MorpgClassCombat.applyTemporarySlow(target, 50f, 2000L)
            }
            level.m_8767_(ParticleTypes.f_123796_, x, y + 0.2, z, 24, 0.35, 0.25, 0.35, 0.03)
            level.m_8767_(ParticleTypes.f_123796_, x, y + 0.1, z, 10, 0.15, 0.08, 0.15, 0.02)
            level.m_6263_(null, x, y, z, SoundEvents.f_11983_, SoundSource.PLAYERS, 0.25f, 1.5f)
        }

        /**
         * Moves a hole through three phases: it only shows particles before activationTime, pulls
         * enemies until endTime, then bursts once and is removed.
         */
        private fun tickBlackHole(player: Player, data: MorpgPlayerData, now: Long) {
            val hole = HOLES[player.m_20148_()] ?: return
            // Holes can only act on a server level; anywhere else the entry is dropped at once.
            val level = player.m_9236_() as? ServerLevel ?: run {
                HOLES.remove(player.m_20148_())
                return
            }
            if (now < hole.activationTime) {
                level.m_8767_(ParticleTypes.f_123760_, hole.center.f_82479_, hole.center.f_82480_ + 0.2, hole.center.f_82481_, 16, 0.3, 0.3, 0.3, 0.04)
                return
            }
            if (now >= hole.endTime) {
                // A silenced caster's hole expires without bursting.
                if (!MorpgClassRuntime.isSilenced(player, now)) applyBlackHoleBurst(player, hole)
                HOLES.remove(player.m_20148_())
                return
            }
            if (MorpgClassRuntime.isSilenced(player, now)) {
                // lastTickAt is kept current while silenced, so pulling does not resume with one
                // large pull covering the whole silence.
                hole.lastTickAt = now
                return
            }
            if (hole.lastTickAt == 0L) hole.lastTickAt = now
            // Pull scales with the real time between ticks, counted as at least 0.05 s. At a 50 ms
            // tick a pull of 1.2 adds 0.06 velocity towards the center per tick.
            val delta = max(0.05, (now - hole.lastTickAt).toDouble() / 1000.0)
            hole.lastTickAt = now
            val box = AABB(hole.center.f_82479_ - hole.radius, hole.center.f_82480_ - hole.radius, hole.center.f_82481_ - hole.radius, hole.center.f_82479_ + hole.radius, hole.center.f_82480_ + hole.radius, hole.center.f_82481_ + hole.radius)
            for (target in player.m_9236_().m_45976_(LivingEntity::class.java, box)) {
                if (target == player || !MorpgClassFx.isEnemy(player, target)) continue
                val toCenter = hole.center.m_82546_(target.m_20182_())
                val distance = max(0.1, toCenter.m_82553_())
                // Targets in the cube's corners, farther than radius from the center, are skipped;
                // the 0.1 minimum only matters for the distance test.
                if (distance > hole.radius) continue
                target.m_20256_(target.m_20184_().m_82549_(toCenter.m_82541_().m_82490_(hole.pull * delta)))
                target.f_19864_ = true
            }
            level.m_8767_(ParticleTypes.f_123760_, hole.center.f_82479_, hole.center.f_82480_ + 0.2, hole.center.f_82481_, 24, 0.35, 0.35, 0.35, 0.05)
            // Rotating ring of particles drifting inward along the edge.
            for (index in 0 until 6) {
                // Six particles 60 degrees apart on the edge; the ring turns 7 degrees for each
                // step of f_19797_.
                val angle = ((player.f_19797_ * 7 + index * 60) * Math.PI) / 180.0
                val x = hole.center.f_82479_ + cos(angle) * hole.radius
                val z = hole.center.f_82481_ + sin(angle) * hole.radius
                val dir = hole.center.m_82546_(Vec3(x, hole.center.f_82480_, z)).m_82541_()
                level.m_8767_(ParticleTypes.f_123755_, x, hole.center.f_82480_ + 0.15, z, 1, dir.f_82479_ * 0.1, 0.0, dir.f_82481_ * 0.1, 0.0)
            }
        }

        /**
         * The burst reaches every enemy within the hole's radius, animals included. Each loses
         * both health and stamina, scaled by distance from the center.
         */
        private fun applyBlackHoleBurst(player: Player, hole: BlackHoleState) {
            val box = AABB(hole.center.f_82479_ - hole.radius, hole.center.f_82480_ - hole.radius, hole.center.f_82481_ - hole.radius, hole.center.f_82479_ + hole.radius, hole.center.f_82480_ + hole.radius, hole.center.f_82481_ + hole.radius)
            val source = MorpgDamage.magic(player.m_9236_(), "mage_black_hole", player)
            for (target in player.m_9236_().m_45976_(LivingEntity::class.java, box)) {
                if (target == player || !MorpgClassFx.isEnemy(player, target)) continue
                val distance = min(hole.radius, target.m_20182_().m_82554_(hole.center))
                val ratio = 1f - (distance / hole.radius).toFloat()
                // Burn scales linearly from the edge value to the center value.
                val staminaCost = Math.rint((hole.edgeBurn + (hole.centerBurn - hole.edgeBurn) * ratio).toDouble()).toFloat().toInt()
                target.m_6469_(source, staminaCost / 100f)
                if (target is Player) {
                    // Non-players, and players without MorpgCapabilities data, take only the
                    // health damage.
                    val targetData = MorpgCapabilities.get(target) ?: continue
                    // Stamina is clamped at zero, and server players get a stamina packet right
                    // away so their display stays in sync.
                    targetData.stamina = max(0.0, targetData.stamina - staminaCost)
                    if (target is ServerPlayer) {
                        MorpgNetworking.toPlayer(target, StaminaSyncPayload(targetData.stamina, targetData.maxStamina))
                    }
                }
            }
        }
    }
    /**
     * Immutable settings of one black hole plus lastTickAt, which tickBlackHole updates in place;
     * 0 means the pull phase has not ticked yet.
     */
    private data class BlackHoleState(
        val center: Vec3,
        val radius: Double,
        val pull: Double,
        val centerBurn: Int,
        val edgeBurn: Int,
        val activationTime: Long,
        val endTime: Long,
        var lastTickAt: Long = 0L,
    )
}

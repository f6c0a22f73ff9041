/*
 * Runs a two-phase ability: a 1.5 s preparation and then a lightning storm. activate spends one of
 * the held item, marks razor_prep and stuns the player without interrupting. tick completes the
 * preparation by starting a storm, then strikes the nearest enemies at intervals. Each target hit
 * adds a discharge stack that raises the damage. Timers live in the player data, with
 * Long.MIN_VALUE marking a cleared one, and strike damage is stored per UUID in MorpgClassRuntime.
 */
package ru.renvovia.mmorpg.core.ability.impl

import kotlin.math.roundToLong

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Items

import ru.renvovia.mmorpg.core.ability.IMorpgClass
import ru.renvovia.mmorpg.core.ability.abilityRemainingMs
import ru.renvovia.mmorpg.core.achievements.MorpgAchievements
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.classsystem.MorpgClassRuntime
import ru.renvovia.mmorpg.core.classsystem.MorpgStun
import ru.renvovia.mmorpg.core.classsystem.MorpgVfx
import ru.renvovia.mmorpg.core.combat.MorpgCombat
import ru.renvovia.mmorpg.core.combat.MorpgDamage
import ru.renvovia.mmorpg.core.config.MorpgCommonConfig
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.effect.ModEffects

/** Клинок Разим — подготовка и шторм молний. */
class RazorAbility : IMorpgClass {

    override val classId = "razor"

    override fun activate(player: Player, data: MorpgPlayerData, now: Long): Boolean {
        if (data.getCooldownEnd("razor_storm") > now) {
            MorpgClassFx.showCooldown(player,
                data.getCooldownEnd("razor_storm") - now)
            return false
        }
        // A second activation during preparation is refused without spending the item.
        if (data.getActiveEnd("razor_prep") > now) {
            MorpgClassFx.status(player)
            return false
        }
        val stack = player.m_21205_()
        // The held stack must be non-empty and of exactly this item.
        if (stack.m_41619_() || stack.m_41720_() != Items.f_41913_) {
            MorpgClassFx.status(player)
            return false
        }
        // The item is spent unless the player's m_150110_().f_35937_ flag is set.
        if (!player.m_150110_().f_35937_) stack.m_41774_(1)
        data.setActiveEnd("razor_prep", now + 1500L)
        MorpgClassRuntime.setRazorFastMode(player.m_20148_(), false)
        // The stun length equals the preparation time, so the player stays stunned until the storm
        // can start.
        MorpgStun.applyWithoutInterrupt(player, 1500L)
        MorpgClassFx.play(player, ParticleTypes.f_123797_, 14, 0.4, 0.01, SoundEvents.f_11739_, 0.8f, 0.9f)
        MorpgClassFx.status(player)
        return true
    }

    override fun tick(player: Player, data: MorpgPlayerData, now: Long) {
        // While silenced, nothing advances. The timestamps still pass, so an expired prep starts
        // the storm on the first tick after silence ends.
        if (MorpgClassRuntime.isSilenced(player, now)) return
        val prepEnd = data.getActiveEnd("razor_prep")
        // Prep counts as pending only while its end is positive; Long.MIN_VALUE marks it cleared.
        // No strikes happen while it is pending.
        if (prepEnd != Long.MIN_VALUE && prepEnd > 0L) {
            if (now >= prepEnd) {
                // Повторное применение во время действующего шторма не перезапускает шторм.
                if (data.getActiveEnd("razor_storm") <= now) {
                    startStorm(player, data, now)
                } else {
                    // The storm is already running, so the prep is only cleared. The spent item
                    // and the existing storm and cooldown stay as they are.
                    data.setActiveEnd("razor_prep", Long.MIN_VALUE)
                }
            }
            return
        }
        val stormEnd = data.getActiveEnd("razor_storm")
        // An expired storm is closed by endRazorStorm once, and the tick stops there.
        if (stormEnd != Long.MIN_VALUE && stormEnd > 0L && now >= stormEnd) {
            MorpgClassRuntime.endRazorStorm(player.m_20148_(), data)
            return
        }
        // No storm is running, so there is nothing to strike.
        if (stormEnd <= now) return
        val next = data.getActiveEnd("razor_next")
        if (next > now) return
        var interval = 2100L
        if (MorpgClassFx.talent(data, "razor_chain")) interval -= 600L
        // The next strike is scheduled before targets are searched, so an empty search also waits
        // a full interval (2100 ms, or 1500 with chain).
        data.setActiveEnd("razor_next", now + interval)
        val wide = MorpgClassFx.talent(data, "razor_thunder_sweep")
        val radius = if (wide) 8.0 else 6.0
        var maxTargets = 1
        // With the razor soul sceptre, each strike has a 50% chance to hit two targets.
        if (data.hasSoulSceptre("razor") && player.m_217043_().m_188501_() < 0.5f) maxTargets = 2
        val targets = player.m_9236_().m_45976_(LivingEntity::class.java,
            player.m_20191_().m_82400_(radius)).filter {
                MorpgClassFx.isEnemy(player, it)
            }.sortedBy { it.m_20280_(player) }.take(maxTargets)
        if (targets.isEmpty()) {
            // Stack decay happens only on strikes that find no target.
            MorpgClassRuntime.tickRazorDischargeDecay(data, now)
            return
        }
        // Усиление — от накопленных разрядов; потолок выше с талантом грозового размаха
        val cap = if (wide) 160f else 100f
        val stacks = data.razorChargeStacks
        // Each stack adds 2 × effInt × 0.04. Example: effInt 10 gives 0.8 per stack, so base 2
        // with 5 stacks gives 6, clamped to between 2 and the cap.
        val bonusPerStack = (1f + 1f) * data.effInt().toFloat() * 0.04f
        val base = MorpgClassRuntime.razorStrikeDamage(player.m_20148_())
        var dmg = (base + stacks * bonusPerStack).coerceIn(2f, cap)
        // The swing bonus is added after the clamp, so it can exceed the cap. With effInt 10 it
        // adds 4.
        if (MorpgClassFx.talent(data, "razor_swing")) dmg += 3f + data.effInt().toFloat() * 0.1f
        val burst = MorpgClassFx.talent(data, "razor_burst")
        for (target in targets) {
            val lightning = EntityType.f_20465_.m_20615_(player.m_9236_())
            // If no lightning entity is created, the damage, effect and stun below still apply.
            if (lightning != null) {
                lightning.m_20874_(true)
                lightning.m_6027_(target.m_20185_(), target.m_20186_(), target.m_20189_())
                player.m_9236_().m_7967_(lightning)
                MorpgAchievements.onRazorLightning(player, System.currentTimeMillis())
            }
            target.m_6469_(MorpgDamage.magic(player.m_9236_(), "razor_lightning", player), dmg)
            target.m_7292_(MobEffectInstance(ModEffects.OVERHEATING.get(), 40, 0, true, false, true))
            if (burst) MorpgCombat.applyStun(target, 400L, false)
            MorpgClassFx.play(target, ParticleTypes.f_123797_, 8, 0.3, 0.02, SoundEvents.f_12521_, 0.7f, 1.0f)
        }
        // Каждая цель = 1 разряд
        data.razorChargeStacks =
            (data.razorChargeStacks + targets.size).coerceAtMost(MorpgCommonConfig.RAZOR_DISCHARGE_MAX_STACKS.get())
        data.razorChargeEnd = now + MorpgCommonConfig.RAZOR_DISCHARGE_IDLE_MS.get()
        MorpgClassRuntime.setRazorStrikeDamage(player.m_20148_(), base.coerceAtMost(cap))
    }

    private fun startStorm(player: Player, data: MorpgPlayerData, now: Long) {
        // Prep is cleared first so later ticks don't start the storm again.
        data.setActiveEnd("razor_prep", Long.MIN_VALUE)
        var duration = 30_000L
        if (MorpgClassFx.talent(data, "razor_cloud")) {
            // With the cloud talent, the storm lasts 30 + effEnd × 0.25 seconds, rounded and
            // capped at 60. Example: effEnd 40 gives 40 s; effEnd 200 gives 80, capped to 60.
            duration = (30.0 + data.effEnd() * 0.25).roundToLong()
                .coerceAtMost(60L) * 1000L
        }
        data.setActiveEnd("razor_storm", now + duration)
        // The 100 s cooldown starts with the storm, so it overlaps the storm's own duration.
        data.setCooldownEnd("razor_storm", now + MorpgClassFx.adjustCooldown(player, 100_000L))
        // Setting next to now lets the first strike fire on the next tick.
        data.setActiveEnd("razor_next", now)
        // Strike damage and stacks reset, so every storm starts at the 2-damage floor.
        MorpgClassRuntime.setRazorStrikeDamage(player.m_20148_(), 2f)
        data.razorChargeStacks = 0
        data.razorChargeEnd = 0L
        MorpgClassFx.play(player, ParticleTypes.f_123797_, 24, 0.6, 0.03, SoundEvents.f_12521_, 0.9f, 0.8f)
        MorpgVfx.razorStorm(player)
        MorpgClassFx.status(player)
    }

    override fun getCooldownMs(data: MorpgPlayerData, now: Long): Long =
        abilityRemainingMs(data.getCooldownEnd("razor_storm"), now)

    override fun getActiveMs(data: MorpgPlayerData, now: Long): Long =
        abilityRemainingMs(data.getActiveEnd("razor_storm"), now)
}

/*
 * Applies class and talent combat rules to players on the server. applyOutgoing rewrites an
 * attack's AttackContext in place: damage, crit flag and conversion to magic. applyIncoming
 * returns the amount a player actually takes after dodge, reductions, reversal heals and reflect
 * side hits. Lasting effects live in shared concurrent maps keyed by entity UUID: bleeds, burns,
 * slows, doom DoTs, docility heals, alchemist clouds and per-pair cooldowns. tickDots advances
 * these maps against wall-clock milliseconds, and tickPassives keeps per-player attribute
 * modifiers matched to class and talents. Targets are looked up again by UUID across every server
 * level, so entries for dead or vanished entities are dropped lazily; shiftDotTimestamps and
 * clearNegativeRuntime adjust or wipe that state from outside.
 */
package ru.renvovia.mmorpg.core.combat

import java.util.Collections
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.damagesource.CombatRules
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
import net.minecraft.world.item.Items
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3
import net.minecraftforge.server.ServerLifecycleHooks
import ru.renvovia.mmorpg.api.HotbarItemSpec
import ru.renvovia.mmorpg.core.ability.MageAbility
import ru.renvovia.mmorpg.core.achievements.MorpgAchievements
import ru.renvovia.mmorpg.core.adaptive.AdaptiveProgression
import ru.renvovia.mmorpg.core.arterium.ArteriumArmor
import ru.renvovia.mmorpg.core.attribute.MorpgAttributeHelper
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.classsystem.MorpgClassRuntime
import ru.renvovia.mmorpg.core.classsystem.MorpgIllusionist
import ru.renvovia.mmorpg.core.classsystem.MorpgPassiveSuppression
import ru.renvovia.mmorpg.core.classsystem.MorpgSlasher
import ru.renvovia.mmorpg.core.classsystem.MorpgSoulSceptre
import ru.renvovia.mmorpg.core.classsystem.MorpgStealth
import ru.renvovia.mmorpg.core.classsystem.MorpgStun
import ru.renvovia.mmorpg.core.classsystem.MorpgTitan
import ru.renvovia.mmorpg.core.classsystem.MorpgVampire
import ru.renvovia.mmorpg.core.classsystem.MorpgVfx
import ru.renvovia.mmorpg.core.classsystem.UndyingBurn
import ru.renvovia.mmorpg.core.config.MorpgCommonConfig
import ru.renvovia.mmorpg.core.config.MorpgWorldBalance
import ru.renvovia.mmorpg.core.data.BleedState
import ru.renvovia.mmorpg.core.data.BurnState
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.effect.ModEffects
import ru.renvovia.mmorpg.core.entity.FadedKnightEntity
import ru.renvovia.mmorpg.core.items.MorpgRegen
import ru.renvovia.mmorpg.core.items.hotbar.HotbarAbilities
import ru.renvovia.mmorpg.core.items.hotbar.HotbarArtifactItem
import ru.renvovia.mmorpg.core.items.hotbar.HotbarArtifactType
import ru.renvovia.mmorpg.core.items.hotbar.HotbarDebuffs
import ru.renvovia.mmorpg.core.network.HellfireSyncPayload
import ru.renvovia.mmorpg.core.network.MorpgNetworking
import ru.renvovia.mmorpg.core.party.MorpgPartyManager
import ru.renvovia.mmorpg.core.patch.MorpgPatch120

/**
 * A singleton, so every map below is shared by all players and levels for the whole server process
 * and is only held in memory. Combat state that belongs to a player's own data (timers, marks,
 * counters) lives in MorpgPlayerData; these maps hold effects placed on other entities.
 */
object MorpgClassCombat {
    /**
     * Base crit multiplier for duelists, against 1.5 for every other class; agility crit damage is
     * added on top in applyOutgoing.
     */
    private const val DUELIST_CRIT_BASE = 1.95f
    /**
     * Ceiling that a mob-applied burn's per-second damage ramps up to, one point per tick.
     */
    private const val MOB_BURN_CAP = 25.0f
    /**
     * A mob burn's end time is clamped to at most this many milliseconds after the latest
     * application.
     */
    private const val MAX_MOB_BURN_MS = 10_000L
    /**
     * Share of armor ignored by fury reflect hits when the fury_true_mirror talent is owned.
     */
    private const val PIERCE_PCT = 0.40f
    /**
     * Reflect fraction per chainmail piece, applied to damage left after magic resist; four pieces
     * send back 60% of it.
     */
    private const val CHAINMAIL_REFLECT_PER_PIECE = 0.15f

    /**
     * Fixed modifier ids, one per bonus, so each syncPermanent call works on the same modifier
     * every tick instead of adding a new one.
     */
    private val HEALER_HP = UUID.fromString("36ac4c8f-03cf-4232-9a8c-2ea8d5e74034")
    private val MAGE_HP = UUID.fromString("a3f7c1d2-5b8e-4c9a-8f2d-1e6b4a9c0d37")
    private val ALCHEMIST_HP = UUID.fromString("2f1d4f67-03ae-4ea1-8d05-49d3b90c2c6a")
    private val ASSASSIN_HP = UUID.fromString("08cb8d49-2d90-4acf-bf45-8f7ef7c0f8c1")
    private val UNDYING_HP = UUID.fromString("04be61c0-a813-4f49-9c14-f44a80ae0b3d")
    private val INQUISITOR_HP = UUID.fromString("d7c8e9f0-1a2b-3c4d-5e6f-7a8b9c0d1e2f")
    private val DUELIST_SOLO = UUID.fromString("6e2c1a90-8b44-4d1e-9f70-2a1b3c4d5e6f")
    /**
     * At most one bleed per target; a new application overwrites the previous state, including its
     * owner.
     */
    private val BLEEDS: MutableMap<UUID, BleedState> = ConcurrentHashMap()
    /**
     * At most one burn per target; reapplication extends the existing state instead of replacing
     * it while it is still running.
     */
    private val BURNS: MutableMap<UUID, BurnState> = ConcurrentHashMap()
    /**
     * Per player, the time until which hotbar artifacts add no dodge chance.
     */
    private val FAIRY_DODGE: MutableMap<UUID, Long> = ConcurrentHashMap()
    /**
     * Per player, a damage-reduction fraction and its expiry time, written by startDocility.
     */
    private val HEALER_RESIST: MutableMap<UUID, Pair<Float, Long>> = ConcurrentHashMap()
    /**
     * One modifier id for every temporary slow, so an entity carries at most one slow modifier at
     * a time.
     */
    private val TEMP_SLOW_UUID = UUID.fromString("0f4b0e2e-2c8c-4c1b-9f47-1d0b4637a0b1")
    /**
     * Per entity, the current slow ratio (0 to 0.95) and its end time; tickSlows removes the
     * modifier once the end passes.
     */
    private val SLOWS: MutableMap<UUID, Pair<Float, Long>> = ConcurrentHashMap()
    /**
     * Heal-over-time entries keyed by the healed entity.
     */
    private val DOCILITY: MutableMap<UUID, Docility> = ConcurrentHashMap()
    /**
     * Doom damage-over-time entries keyed by the target; a new doom debuff overwrites the old one.
     */
    private val DOOM_DOTS: MutableMap<UUID, DoomDot> = ConcurrentHashMap()
    /**
     * Synchronized list of alchemist clouds; any loop over it has to hold the list's lock, as
     * shiftDotTimestamps does.
     */
    private val CLOUDS: MutableList<AlchCloud> = Collections.synchronizedList(ArrayList())
    /** Re-entry guard for fury_true sub-hits. */
    private val FURY_TRUE_REENTRY: ThreadLocal<Boolean> = ThreadLocal.withInitial { false }
    /**
     * Owner UUID to target UUID to expiry time: one cloud per owner and target every 18 seconds.
     */
    private val CLOUD_CD: MutableMap<UUID, MutableMap<UUID, Long>> = ConcurrentHashMap()
    /**
     * Owner UUID to target UUID to expiry time for the 10-second assassin bleed cooldown;
     * pruneAssassinBleedCd clears expired pairs.
     */
    private val ASSASSIN_BLEED_CD: MutableMap<UUID, MutableMap<UUID, Long>> = ConcurrentHashMap()
    /**
     * Attacker UUID to the last crit target and its time, read by wasCrit.
     */
    private val lastCrit = ConcurrentHashMap<UUID, Pair<UUID, Long>>()
    /** Player UUID to the swing charge its last attack started with and that attack's tick. */
    private val swingCharge = ConcurrentHashMap<UUID, Pair<Float, Int>>()

    /**
     * Returns without touching ctx when the attacker has no player data. Otherwise ctx.damage
     * passes through crit, class bonuses, the Artas aura and finally the soul sceptre adjustment,
     * in that order. Later multipliers therefore scale the results of earlier ones, and lifesteal
     * heals read ctx.damage as it stands at that step.
     */
    fun applyOutgoing(attacker: Player, target: LivingEntity, ctx: MorpgCombat.AttackContext, source: DamageSource) {
        val data = MorpgCapabilities.get(attacker) ?: return
        // Both flags are set before the suppression check, so ctx carries them even when passives
        // are suppressed.
        ctx.counterAttack = MorpgDamage.id(source) == "duelist_counter"
        ctx.playerAttack = MorpgDamage.isPlayerMelee(source) || MorpgDamage.id(source) == "duelist_dash"
        if (MorpgSoulSceptre.isPassiveSuppressed(attacker)) return
        val now = System.currentTimeMillis()
        var forceCrit = false
        val cls = data.classId
        // Duelist counter hits are never allowed to crit.
        val canCrit = cls != "duelist" || !ctx.counterAttack
        if (cls == "assasin") {
            // Stealth counts only while the stealth window is open and the m_20145_ check on the
            // attacker also holds.
            val stealth = data.getActiveEnd("assasin_stealth") > now && attacker.m_20145_()
            if (stealth && data.hasMark("assasin_free_hit") && data.hasSoulSceptre("assasin")) forceCrit = true
        }
        if (cls == "duelist") {
            // The first hit only schedules the duelist's timed crit. With no reflex talent, a hit
            // at time t sets the next crit for t+6000.
            if (data.combatLong("duelist_next_crit") == 0L) data.setCombatLong("duelist_next_crit", now + duelistCritInterval(data))
            // A due crit is forced and the next one is scheduled from this hit, not from when the
            // previous crit became due.
            if (canCrit && now >= data.combatLong("duelist_next_crit")) {
                forceCrit = true
                data.setCombatLong("duelist_next_crit", now + duelistCritInterval(data))
            }
            // The thirst window, opened by a duelist crit with the duelist_thirst talent, adds 20%
            // for two seconds.
            if (now < data.combatLong("duelist_thirst")) ctx.damage *= 1.2f
            // Only a duelist_dash source inside the empower window gets the 1.5 multiplier; plain
            // melee does not.
            if (ctx.playerAttack && data.getActiveEnd("duelist_empower") > now && MorpgDamage.id(source) == "duelist_dash") ctx.damage *= 1.5f
        }
        // A true blade-crit roll cancels the crit below, even a forced one.
        val blade = HotbarDebuffs.rollBladeCrit(attacker, now)
        // The || short-circuits, so a forced crit skips the random agility roll.
        var crit = forceCrit || agilityCrit(attacker, data)
        if (blade) crit = false
        if (!canCrit) crit = false
        ctx.crit = crit
        if (crit) {
            // Stamped before the multiplier so wasCrit sees this hit within its 300 ms window.
            markCrit(attacker, target)
            var mult = if (cls == "duelist") DUELIST_CRIT_BASE else 1.5f
            // Example for a duelist with effAgi 20 and AGI_CRIT_DAMAGE 0.01: 1.95 + 0.2 = 2.15,
            // and the sharp talent then makes it 2.58.
            mult += data.effAgi().toFloat() * MorpgCommonConfig.AGI_CRIT_DAMAGE.get().toFloat()
            if (cls == "duelist" && MorpgClassFx.talent(data, "duelist_sharp")) mult *= 1.2f
            if (cls == "assasin" && MorpgClassFx.talent(data, "assasin_sting")) mult *= 1.6f
            ctx.damage *= mult
            if (cls == "duelist") {
                if (MorpgClassFx.talent(data, "duelist_bleed")) {
                    // Heals a share of the crit damage: effStr 50 gives (5 + 5) / 100, so 10%.
                    val heal = ctx.damage * ((5 + data.effStr().toFloat() * 0.1f) / 100f)
                    attacker.m_5634_(heal)
                }
                if (MorpgClassFx.talent(data, "duelist_thirst")) data.setCombatLong("duelist_thirst", now + 2000L)
            }
            // Anatomy heals a quarter of the crit-multiplied damage.
            if (cls == "assasin" && MorpgClassFx.talent(data, "assasin_anatom")) attacker.m_5634_(ctx.damage * 0.25f)
        }
        if (cls == "artas") {
            // A flat bonus, not a multiplier: effStr 100 adds 1, or 2 with artas_weapon.
            ctx.damage += data.effStr().toFloat() * if (MorpgClassFx.talent(data, "artas_weapon")) 0.02f else 0.01f
        }
        if (cls == "assasin") {
            // Example: effAgi 5 gives 0.40 of armor ignored; the value is clamped to 0.95.
            val pierce = if (MorpgClassFx.talent(data, "assasin_pierce")) (data.effAgi().toFloat() * 0.08f).coerceIn(0f, 0.95f) else 0f
            if (pierce > 0f) ctx.damage = armorIgnore(target, ctx.damage, pierce)
            // Only the first stealthed hit consumes the free-hit mark, but every stealthed hit
            // ends stealth.
            if (data.getActiveEnd("assasin_stealth") > now && attacker.m_20145_()) {
                if (data.hasMark("assasin_free_hit")) {
                    MorpgSoulSceptre.onAssassinFirstStealthHit(attacker, data, target)
                    data.setMark("assasin_free_hit", false)
                }
                MorpgAchievements.onStealthAttack(attacker)
                MorpgStealth.breakStealth(attacker)
            }
            // Opens the three-second window in which tickDots strengthens this assassin's bleed
            // ticks.
            if (crit && MorpgClassFx.talent(data, "assasin_deadly_sting")) data.setCombatLong("assassin_bleed_empower", now + 3_000L)
            // Called on every assassin hit; the bleed's own per-pair cooldown decides whether it
            // is applied.
            applyAssassinBleed(attacker, data, target, now)
        }
        // Matched case-insensitively, while most class checks here compare exactly.
        if (cls.equals("breth", true)) {
            // Hellfire form is on only while its window is open and the attacker is not silenced.
            val form = data.getActiveEnd("breth_hellfire") > now && !MorpgClassRuntime.isSilenced(attacker, now)
            if (form) {
                applyHellfire(attacker, data, target, now)
                if (ctx.playerAttack) {
                    // Only player melee and the dash are converted to magic; other sources in form
                    // still apply the burn.
                    ctx.convertToMagic = true
                }
            }
            // isBurning counts vanilla fire as well as an active hellfire entry.
            if (isBurning(target)) {
                ctx.damage *= 1.0f + if (MorpgClassFx.talent(data, "breth_heaven") || MorpgClassFx.talent(data, "breth_wrath")) 0.6f else 0.4f
                // Armor ignored on burning targets grows with endurance: effEnd 20 gives (5 + 7) /
                // 100 = 0.12.
                if (MorpgClassFx.talent(data, "breth_blade")) ctx.damage = armorIgnore(target, ctx.damage, (5f + data.effEnd().toFloat() * 0.35f) / 100f)
                // A free crit on each burning target once every 8 seconds, keyed by target UUID in
                // the attacker's combat longs. Its agility multiplier applies only when the hit
                // was not already a crit. Example: effAgi 20 gives ×1.3.
                if (MorpgClassFx.talent(data, "breth_ash") && data.combatLong("breth_ash_crit_" + target.m_20148_()) < now) {
                    if (!crit) ctx.damage *= 1.0f + data.effAgi().toFloat() * 0.015f
                    crit = true
                    ctx.crit = true
                    data.setCombatLong("breth_ash_crit_" + target.m_20148_(), now + 8_000L)
                }
            }
            // Runs for any crit with breth_ash, including the free one granted just above, and
            // sets off the burn explosion.
            if (crit && MorpgClassFx.talent(data, "breth_ash")) {
                ctx.damage += 10f
                explodeBurn(attacker, data, target, now)
            }
            // Each stored soul adds 12% to crits: 3 souls give ×1.36.
            if (crit && data.hasSoulSceptre("breth")) ctx.damage *= 1.0f + data.brethSceptreSouls * 0.12f
        }
        // The razor bonus depends only on the level's m_46470_ check.
        if (cls == "razor" && attacker.m_9236_().m_46470_()) ctx.damage *= 1.2f
        if (cls == "razor" && ctx.playerAttack) {
            // Counts player attacks; the third or fifth hit, depending on razor_storm, resets the
            // count and grants a discharge stack.
            val hits = data.combatLong("razor_hit_counter").toInt() + 1
            val threshold = if (MorpgClassFx.talent(data, "razor_storm")) 3 else 5
            if (hits >= threshold) {
                data.setCombatLong("razor_hit_counter", 0L)
                // Stacks are capped by config, and each new stack restarts the idle expiry timer.
                data.razorChargeStacks = (data.razorChargeStacks + 1).coerceAtMost(MorpgCommonConfig.RAZOR_DISCHARGE_MAX_STACKS.get())
                data.razorChargeEnd = System.currentTimeMillis() + MorpgCommonConfig.RAZOR_DISCHARGE_IDLE_MS.get()
                // f_20465_ is the lightning bolt type (see strikeThunder); the bolt is spawned at
                // the target's position.
                val bolt = EntityType.f_20465_.m_20615_(target.m_9236_())
                if (bolt != null) { bolt.m_20874_(true); bolt.m_6027_(target.m_20185_(), target.m_20186_(), target.m_20189_()); target.m_9236_().m_7967_(bolt) }
            } else {
                data.setCombatLong("razor_hit_counter", hits.toLong())
            }
        }
        if (cls == "inquisitor") {
            val magicSource = MorpgDamage.id(source)
            // The proc's own blade sources are excluded so the bonus hit cannot trigger itself;
            // otherwise it is gated by a 300 ms cooldown.
            if (magicSource != "inquisitor_magic_blade" && magicSource != "inquisitor_pure_blade" && now >= data.getCooldownEnd("inquisitor_proc")) {
                // Scales with intelligence: effInt 40 gives 2.0, or 3.2 with inquisitor_amp; zero
                // intelligence skips the hit.
                val procDmg = data.effInt().toFloat() * if (MorpgClassFx.talent(data, "inquisitor_amp")) 0.08f else 0.05f
                if (procDmg > 0f) {
                    val inquisitorSrc = if (MorpgClassFx.talent(data, "inquisitor_pure_magic")) "inquisitor_pure_blade" else "inquisitor_magic_blade"
                    // I-frame bypass for the separate bonus magic hit.
                    val savedInv = target.f_19802_
                    // The try/finally restores the invulnerability timer even if the damage call
                    // throws, so the main hit's timer is left as it was.
                    target.f_19802_ = 0
                    try {
                        val procHit = target.m_6469_(MorpgDamage.magic(attacker.m_9236_(), inquisitorSrc, attacker), procDmg)
                        // The cooldown starts only if the bonus hit landed, so a blocked proc can
                        // retry on the next hit.
                        if (procHit) data.setCooldownEnd("inquisitor_proc", now + 300)
                        // While inquisitor_active is on cooldown, half of the proc damage heals
                        // the attacker.
                        if (procHit && data.getCooldownEnd("inquisitor_active") > now) attacker.m_5634_(procDmg * 0.5f)
                    } finally {
                        target.f_19802_ = savedInv
                    }
                }
            }
            // A 15% chance per player attack to schedule a sceptre mark on the target.
            if (ctx.playerAttack && attacker.m_217043_().m_188501_() < 0.15f) MorpgSoulSceptre.scheduleInquisitorMark(attacker.m_20148_(), target)
        }
        if (cls == "druid" && data.getActiveEnd("druid_form") > now && !MorpgClassRuntime.isSilenced(attacker, now)) {
            // Druid form lifesteal heals 15% of the damage as it stands at this point.
            if (MorpgClassFx.talent(data, "druid_form_vampirism")) attacker.m_5634_(ctx.damage * 0.15f)
            // Against a Player target passing m_21254_, puts a 100-tick cooldown on Items.f_42740_
            // in that player's m_36335_ tracker, then calls m_5810_.
            if (MorpgClassFx.talent(data, "druid_madness") && target is Player && target.m_21254_()) {
                target.m_36335_().m_41524_(Items.f_42740_, 100)
                target.m_5810_()
            }
        }
        if (cls == "butcher") {
            if (MorpgClassFx.talent(data, "butcher_blade")) {
                // Missing-health fraction; coerceAtLeast avoids division by zero. Example: 40%
                // missing gives ×1.28.
                val missing = 1f - attacker.m_21223_() / attacker.m_21233_().coerceAtLeast(0.001f)
                ctx.damage *= 1.0f + missing * 0.7f
            }
            // Executioner needs the target below 30% of max health and max health above zero.
            if (MorpgClassFx.talent(data, "butcher_executioner") && target.m_21233_() > 0f && target.m_21223_() < target.m_21233_() * 0.3f) {
                ctx.damage *= 1.2f
            }
        }
        // The single strongest aura from a party Artas within 10 blocks, as (damage boost,
        // lifesteal, resist); null when there is none.
        val aura = nearbyArtasAura(attacker, now)
        if (aura != null) {
            ctx.damage *= 1.0f + aura.first
            if (aura.second > 0f) attacker.m_5634_(ctx.damage * aura.second)
        }
        // The sceptre counter advances only on hits made in form. Every tenth hit multiplies
        // damage by 3.25, heals a quarter of the result and resets the count.
        if (cls == "artas" && data.getActiveEnd("artas_form") > now && !MorpgClassRuntime.isSilenced(attacker, now)) {
            if (data.hasSoulSceptre("artas")) {
                val hits = data.combatLong("artas_sceptre_hits").toInt() + 1
                if (hits >= 10) {
                    ctx.damage *= 3.25f
                    attacker.m_5634_(ctx.damage * 0.25f)
                    data.setCombatLong("artas_sceptre_hits", 0L)
                } else {
                    data.setCombatLong("artas_sceptre_hits", hits.toLong())
                }
            }
            attacker.m_5634_(ctx.damage * if (MorpgClassFx.talent(data, "artas_reap")) 0.15f else 0f)
        }
        if (cls.equals("alchemist", true) && MorpgClassFx.talent(data, "alchemist_armor")) {
            // netheritePower adds flat damage; it comes from MorpgPatch120, with a cap argument of
            // 10.
            ctx.damage += MorpgPatch120.netheritePower(attacker, 10)
        }
        // Death sentence doubles damage against targets at or below 25% health, after all earlier
        // multipliers.
        if (cls == "assasin" && MorpgClassFx.talent(data, "assasin_death_sentence") && target.m_21223_() <= target.m_21233_() * 0.25f) {
            ctx.damage *= 2f
        }
        // The sceptre adjustment runs after every class bonus, so it sees the final damage figure.
        ctx.damage = MorpgSoulSceptre.adjustOutgoingDamage(attacker, data, target, ctx.damage)
        if (cls == "alchemist" && MorpgClassFx.talent(data, "alchemist_poison_cloud")) {
            val now2 = System.currentTimeMillis()
            // Cloud creation has its own 18-second cooldown per owner and target.
            tryCreateCloud(attacker, target, now2)
        }
        if (cls == "doom") tryDoomPassive(attacker, data, target)
        if (cls == "vampire") MorpgVampire.onAttack(attacker, data, target, ctx, now)
        // Runs for every attacker class and receives the fully adjusted damage.
        MorpgVampire.applyAllyVampirism(attacker, target, ctx.damage)
    }

    fun applyIncoming(
        victim: Player,
        source: DamageSource,
        amount: Float,
        ignoreDodge: Boolean,
        rollDodge: Boolean = false,
    ): Float {
        // Without player data the amount passes through unchanged. The returned value is what the
        // victim should take, and 0 means fully dodged or fully reversed into healing.
        val data = MorpgCapabilities.get(victim) ?: return amount
        var current = amount
        val now = System.currentTimeMillis()
        // Fury reflect uses this pre-reduction amount, not the reduced one.
        val rawIncoming = amount
        val attacker = source.m_7639_() as? LivingEntity
        val isSpecial = MorpgDamage.isSpecial(source)
        // Dodging is rolled only when the caller asks for it and has not set ignoreDodge; the
        // default is no roll.
        if (rollDodge && !ignoreDodge && tryDodge(victim, data, source, isSpecial)) return 0f
        if (MorpgSoulSceptre.isPassiveSuppressed(victim)) {
            // Suppressed victims skip every class rule and get only the sceptre modifiers.
            return MorpgSoulSceptre.applyVictimModifiers(victim, data, source, current)
        }
        val cls = data.classId
        if (cls == "mage") MageAbility.tryInterruptByDamage(victim, data, current)
        // A hit above 10 breaks razor preparation and puts razor_storm on a 10-second cooldown.
        if (cls == "razor" && data.getActiveEnd("razor_prep") > now && current > 10f) {
            data.setActiveEnd("razor_prep", Long.MIN_VALUE)
            data.setCooldownEnd("razor_storm", now + 10_000L)
            MorpgClassFx.status(victim)
        }
        // Artas form with artas_armor cuts incoming damage by 15%.
        if (cls == "artas" && data.getActiveEnd("artas_form") > now && !MorpgClassRuntime.isSilenced(victim, now) && MorpgClassFx.talent(data, "artas_armor")) current *= 0.85f
        // Razor storm with razor_charge cuts incoming damage by 20%.
        if (cls == "razor" && data.getActiveEnd("razor_storm") > now && MorpgClassFx.talent(data, "razor_charge")) current *= 0.80f
        if (cls == "undying") {
            if (MorpgSoulSceptre.isUndyingGhost(victim)) {
                // A ghost's damage is clamped so it leaves one health point, or none if health is
                // already below one.
                current = (victim.m_21223_() - 1f).coerceAtLeast(0f)
            } else {
                // Projected health after the hit.
                val after = victim.m_21223_() - current
                var reversePastLethal = false
                // The reversal checks run only when no reversal window is already open.
                if (data.getActiveEnd("undying_reverse") <= now) {
                    val ready = now >= data.getCooldownEnd("undying_reverse")
                    // With undying_immortal, a lethal hit opens the reversal. Without it, or when
                    // the hit is not lethal, the next branch opens it once health would fall to 2
                    // or less: at 5 health, a 4-damage hit leaves 1 and triggers it.
                    if (MorpgClassFx.talent(data, "undying_immortal") && ready && after <= 0f) {
                        // The window lasts 6 seconds, or 9 with undying_exchange; the cooldown is
                        // 120 seconds either way.
                        data.setActiveEnd("undying_reverse", now + if (MorpgClassFx.talent(data, "undying_exchange")) 9_000L else 6_000L)
                        data.setCooldownEnd("undying_reverse", now + 120_000L)
                        MorpgVfx.undyingReverse(victim)
                        reversePastLethal = true
                    } else if (ready && after <= 2f) {
                        data.setActiveEnd("undying_reverse", now + if (MorpgClassFx.talent(data, "undying_exchange")) 9_000L else 6_000L)
                        data.setCooldownEnd("undying_reverse", now + 120_000L)
                        MorpgVfx.undyingReverse(victim)
                        // The saved-from-death achievement is credited only when the hit would
                        // actually have been lethal.
                        reversePastLethal = after <= 0f
                    } else if (after <= 0f && !MorpgSoulSceptre.isGhostKill(victim) && MorpgSoulSceptre.tryStartGhost(victim, data)) {
                        current = (victim.m_21223_() - 1f).coerceAtLeast(0f)
                    }
                }
                // While reversed, incoming damage heals instead.
                if (data.getActiveEnd("undying_reverse") > now && !MorpgClassRuntime.isSilenced(victim, now)) {
                    // A silenced undying takes the damage normally even with the window open.
                    victim.m_5634_(current)
                    MorpgClassFx.play(victim, ParticleTypes.f_123748_, 6, 0.3, 0.02, SoundEvents.f_11911_, 0.5f, 1.4f)
                    if (reversePastLethal) MorpgAchievements.onUndyingReverseSaved(victim)
                    current = 0f
                } else if (data.getActiveEnd("undying_post_resist") > now) {
                    current *= 0.6f
                }
            }
        }
        // Diamonds carried cut damage by 2.5% each: 6 diamonds give 15%, and the count stops at
        // 10, so the cap is 25%.
        if (cls == "alchemist" && MorpgClassFx.talent(data, "alchemist_armor")) current *= 1f - alchemistDiamondReduction(victim, data)
        // Standing in any alchemist cloud, the owner's own included, raises the damage to what it
        // would be with 25% of the victim's armor ignored.
        if (isInsideCloud(victim, now)) current = armorIgnore(victim, current, 0.25f)
        // Expired healer-resist entries stay in the map; only the time check disables them.
        HEALER_RESIST[victim.m_20148_()]?.let { if (it.second > now) current *= 1f - it.first }
        // The third part of the aura triple is the incoming-damage resist.
        nearbyArtasAura(victim, now)?.let { current *= 1f - it.third }
        // Reflect-sourced damage is skipped so two fury players cannot bounce reflects back and
        // forth.
        if (cls == "fury" && MorpgDamage.id(source) != "fury_reflect" && attacker != null) {
            furyReflect(victim, data, attacker, rawIncoming, now, source)
        }
        // The duelist counter is based on the already reduced amount.
        if (cls == "duelist" && attacker != null) duelistCounter(victim, data, attacker, source, current, isSpecial)
        return MorpgSoulSceptre.applyVictimModifiers(victim, data, source, current)
    }

    /**
     * The `% 20` checks on level game time make the healer aura and the alchemist gold heal fire
     * only on every twentieth game tick. Every syncPermanent is called each time with 0.0 when the
     * class or talent does not apply, so its modifier always matches the current state.
     */
    fun tickPassives(player: Player, data: MorpgPlayerData, now: Long) {
        UndyingBurn.tick(player, now)
        // Example: a healer with effInt 50 gets +5 max health.
        val healerBonus = if (data.classId == "healer" && !MorpgSoulSceptre.isPassiveSuppressed(player)) data.effInt() * 0.10 else 0.0
        MorpgAttributeHelper.syncPermanent(player.m_21051_(Attributes.f_22276_), HEALER_HP, "mmorpg_healer_hp", healerBonus, AttributeModifier.Operation.ADDITION)
        // A mage gets 0.20 max health per intelligence point, or 0.30 under mage power.
        val mageBonus = if (data.classId.equals("mage", true) && !MorpgSoulSceptre.isPassiveSuppressed(player)) data.effInt() * (if (MorpgSoulSceptre.isMagePower(data)) 0.30 else 0.20) else 0.0
        MorpgAttributeHelper.syncPermanent(player.m_21051_(Attributes.f_22276_), MAGE_HP, "mmorpg_mage_hp", mageBonus, AttributeModifier.Operation.ADDITION)
        // The inquisitor_stamina talent turns 1% of max stamina into max health.
        val inquisitorStamina = if (data.classId == "inquisitor" && MorpgClassFx.talent(data, "inquisitor_stamina")) data.maxStamina * 0.01 else 0.0
        MorpgAttributeHelper.syncPermanent(player.m_21051_(Attributes.f_22276_), INQUISITOR_HP, "mmorpg_inquisitor_hp", inquisitorStamina, AttributeModifier.Operation.ADDITION)
        var alchemistHealth = 0.0
        if (data.classId == "alchemist" && MorpgClassFx.talent(data, "alchemist_armor")) {
            // At most 10 counted items of this kind, at 10 health each, so up to +100 max health.
            alchemistHealth += countItem(player, Items.f_41913_, 10) * 10.0
            if (player.m_9236_().m_46467_() % 20L == 0L) {
                // Up to 10 gold items heal 0.5 each, so at most 5 health every 20 game ticks.
                val gold = countItem(player, Items.f_41912_, 10)
                if (gold > 0) player.m_5634_(gold * 0.5f)
            }
        }
        MorpgAttributeHelper.syncPermanent(player.m_21051_(Attributes.f_22276_), ALCHEMIST_HP, "mmorpg_alchemist_hp", alchemistHealth, AttributeModifier.Operation.ADDITION)
        // The assassin modifier is always synced to zero.
        MorpgAttributeHelper.syncPermanent(player.m_21051_(Attributes.f_22276_), ASSASSIN_HP, "mmorpg_assassin_hp", 0.0, AttributeModifier.Operation.ADDITION)
        if (!data.classId.equals("assasin", true)) {
            // A player who is not an assassin loses leftover stealth state. The m_6842_(false)
            // call is skipped while the player has MobEffects.f_19609_.
            if (data.getActiveEnd("assasin_stealth") > 0 && player.m_20145_() && !player.m_21023_(MobEffects.f_19609_)) player.m_6842_(false)
            data.setActiveEnd("assasin_stealth", Long.MIN_VALUE)
            data.setMark("assasin_free_hit", false)
        }
        // MULTIPLY_TOTAL, so effEnd 20 gives 0.05 + 0.10 = +15% max health.
        val undyingHp = if (data.classId == "undying" && MorpgClassFx.talent(data, "undying_vitality")) 0.05 + data.effEnd() * 0.005 else 0.0
        MorpgAttributeHelper.syncPermanent(player.m_21051_(Attributes.f_22276_), UNDYING_HP, "mmorpg_undying_hp", undyingHp, AttributeModifier.Operation.MULTIPLY_TOTAL)
        // Each solo stack adds 0.10 to the f_22281_ attribute.
        val duelistSoloAttack = if (data.classId == "duelist") data.duelistSoloStacks * 0.10 else 0.0
        MorpgAttributeHelper.syncPermanent(player.m_21051_(Attributes.f_22281_), DUELIST_SOLO, "mmorpg_duelist_solo", duelistSoloAttack, AttributeModifier.Operation.ADDITION)
        if (data.classId == "butcher" && !MorpgSoulSceptre.isPassiveSuppressed(player)) {
            // Regeneration scales with each full 5% of missing health. Example: max 40, health 20
            // gives 10 steps; with effStr 30 and no feast that is 10 × 30 × 0.0035 = 1.05, capped
            // at 10% of max health (4).
            val missing = 1f - player.m_21223_() / player.m_21233_().coerceAtLeast(0.001f)
            val buckets = floor(missing / 0.05f)
            val per = if (MorpgClassFx.talent(data, "butcher_feast")) 0.006f else 0.0035f
            val amount = (buckets * data.effStr().toFloat() * per).coerceAtMost(player.m_21233_() * 0.10f)
            MorpgRegen.tick(player, amount, true)
        }
        if (data.classId == "healer" && !MorpgSoulSceptre.isPassiveSuppressed(player) && player.m_9236_().m_46467_() % 20L == 0L) {
            // Enemy slow is 10%, or 5% plus 0.1 per intelligence point with healer_guard.
            val slow = if (MorpgClassFx.talent(data, "healer_guard")) 5f + data.effInt().toFloat() * 0.10f else 10f
            // Every living entity within 5 blocks. The 1200 ms slow outlasts the 20-tick interval,
            // so enemies who stay in range remain slowed.
            player.m_9236_().m_45976_(LivingEntity::class.java, player.m_20191_().m_82400_(5.0)).forEach { target ->
                if (target === player) return@forEach
                if (MorpgClassFx.isAlly(player, target)) {
                    if (MorpgClassFx.talent(data, "healer_aura")) target.m_5634_(2f + data.effInt().toFloat() * 0.02f)
                } else if (MorpgClassFx.isEnemy(player, target)) {
                    applyTemporarySlow(target, slow, 1200L)
                }
            }
        }
        // Starts the duelist crit timer before the first hit as well.
        if (data.classId == "duelist" && data.combatLong("duelist_next_crit") == 0L) data.setCombatLong("duelist_next_crit", now + duelistCritInterval(data))
    }

    /**
     * Wipes every negative entry this object and the listed systems hold for one entity. Clouds
     * and docility heals are not touched.
     */
    fun clearNegativeRuntime(target: LivingEntity) {
        BLEEDS.remove(target.m_20148_())
        if (BURNS.remove(target.m_20148_()) != null) {
            // Trackers are told to stop the hellfire visual only when a burn was actually present.
            MorpgNetworking.toTracking(target, HellfireSyncPayload(target.m_19879_(), false, 0))
        }
        SLOWS.remove(target.m_20148_())?.let {
            // Removing the map entry alone would leave the speed modifier on, so the modifier is
            // removed here too.
            target.m_21051_(Attributes.f_22279_)?.m_22120_(TEMP_SLOW_UUID)
        }
        DOOM_DOTS.remove(target.m_20148_())
        MorpgStun.clear(target)
        MorpgClassRuntime.clearSilence(target)
        MorpgSoulSceptre.clearNegativeRuntime(target)
        HotbarAbilities.clearNegativeRuntime(target)
        if (target is Player) MorpgPassiveSuppression.clear(target)
    }

    fun tickDots(server: MinecraftServer, now: Long) {
        // Removal is collected and done after the loop.
        val remove = ArrayList<UUID>()
        for ((uuid, state) in BLEEDS) {
            val target = find(server, uuid)
            // Targets that cannot be found in any level, or that are no longer alive, drop their
            // bleed.
            if (target == null || !target.m_6084_()) {
                remove.add(uuid)
                continue
            }
            if (!target.m_6084_() || state.ticksRemaining <= 0) {
                if (state.ticksRemaining <= 0) remove.add(uuid)
                continue
            }
            // Adding the interval to the old deadline keeps a steady cadence. After a stall, the
            // missed ticks fire on consecutive calls, one per call.
            if (now >= state.nextTickAt) {
                state.nextTickAt += state.tickIntervalMs
                state.ticksRemaining--
                val owner = find(server, state.ownerUuid)
                // An owner who is offline or not a Player gets no empower bonus and no heal.
                val ownerData = (owner as? Player)?.let { MorpgCapabilities.get(it) }
                var mul = state.damageMultiplier
                // Deadly sting empowers bleed ticks shortly after an assassin crit.
                if (ownerData != null && MorpgClassFx.talent(ownerData, "assasin_deadly_sting") && now < ownerData.combatLong("assassin_bleed_empower")) {
                    // Example: effAgi 40 gives a multiplier of 1 + 0.7 = 1.7.
                    mul *= 1.0f + (50f + ownerData.effAgi().toFloat() * 0.5f) / 100f
                }
                // Damage dealt is measured as the drop in health plus m_6103_, so the heal
                // reflects what the hit really took after all reductions.
                val before = target.m_21223_() + target.m_6103_()
                target.m_6469_(MorpgDamage.create(target.m_9236_(), "assasin_bleed", owner), state.damagePerTick * mul)
                val dealt = max(0f, before - target.m_21223_() - target.m_6103_())
                if (state.healPct > 0f && owner != null) owner.m_5634_(dealt * state.healPct)
                // The slow lasts 200 ms longer than the tick interval, so it overlaps into the
                // next tick.
                if (state.slowPct > 0f) applyTemporarySlow(target, state.slowPct, state.tickIntervalMs + 200L)
                // Шанс продлить кровотечение на один дополнительный тик.
                if (state.extendChance > 0f && state.extraSecondsApplied < state.maxExtraSeconds && target.m_217043_().m_188501_() < state.extendChance) {
                    // Each extension adds one tick, up to maxExtraSeconds extensions per bleed.
                    state.ticksRemaining += 1
                    state.extraSecondsApplied += 1
                }
                MorpgClassFx.play(target, ParticleTypes.f_123798_, 8, 0.30, 0.02, SoundEvents.f_11915_, 0.5f, 1.4f)
                (target.m_9236_() as? ServerLevel)?.let {
                    // Extra particles so every bleed tick is readable from a distance.
                    it.m_8767_(ParticleTypes.f_123800_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55, target.m_20189_(), 6, 0.18, 0.22, 0.18, 0.0)
                    it.m_8767_(ParticleTypes.f_123798_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 4, 0.25, 0.20, 0.25, 0.02)
                }
            }
            // Entries whose last tick just fired are removed in the same pass.
            if (state.ticksRemaining <= 0) remove.add(uuid)
        }
        remove.forEach(BLEEDS::remove)
        // The other effect maps are advanced after bleeds, with the same clock value.
        pruneAssassinBleedCd(now)
        tickDoomDots(server, now)
        tickDocility(server, now)
        tickClouds(server, now)
        tickSlows(now)
        val burnRemove = ArrayList<UUID>()
        for ((uuid, burn) in BURNS) {
            // Expiry is checked before the lookup, so burns on entities that cannot be found still
            // end on time.
            if (now >= burn.endTime) { burnRemove.add(uuid); continue }
            // A burn whose target cannot be found is kept, but it does not tick.
            val target = find(server, uuid) ?: continue
            if (now >= burn.nextTickAt) {
                // Unlike bleeds, the next tick is scheduled from now, so missed burn ticks are not
                // made up.
                burn.nextTickAt = now + 1_000L
                val owner = find(server, burn.ownerUuid)
                // Motion is saved so the knockback from the burn hit can be undone below.
                val prevMotion = target.m_20184_()
                target.m_6469_(MorpgDamage.magic(target.m_9236_(), "breth_burn", owner), burn.tickDamage)
                // Keep burning targets put: undo any knockback from the burn hit.
                if (target.m_20184_() != prevMotion) {
                    target.m_20256_(prevMotion)
                    target.f_19864_ = true
                }
                // Tick damage ramps by 1 per tick (1, 2, 3 … up to 8) or by 2 when exploding (1,
                // 3, 5 … 15, then the cap of 16); mob burns stop at MOB_BURN_CAP.
                burn.tickDamage = Math.min(burn.cap, burn.tickDamage + if (burn.exploding) 2f else 1f)
                if (target.m_9236_() is ServerLevel) {
                    // Each tick refreshes the client hellfire flag for 40 game ticks.
                    MorpgNetworking.toTracking(target, HellfireSyncPayload(target.m_19879_(), true, 40))
                }
            }
        }
        burnRemove.forEach { uuid ->
            BURNS.remove(uuid)
            // Trackers are told to end the visual only for expired burns whose entity can still be
            // found.
            find(server, uuid)?.let { MorpgNetworking.toTracking(it, HellfireSyncPayload(it.m_19879_(), false, 0)) }
        }
    }

    /**
     * Shifts all combat bleed/burn/slow/DoT and cooldown timestamps forward by
     * [deltaMs] so a pause does not consume them.
     */
    fun shiftDotTimestamps(deltaMs: Long) {
        // A zero or negative delta changes nothing.
        if (deltaMs <= 0L) return
        val now = System.currentTimeMillis()
        // deathAt is when the pause began. End times still in the future at that moment are
        // extended; those already past stay expired. Next-tick times are always shifted.
        val deathAt = now - deltaMs
        // Bleeds.
        for ((_, state) in BLEEDS) {
            // Bleeds end by tick count, not by time, so shifting the next tick is enough.
            state.nextTickAt += deltaMs
        }
        // Burns.
        for ((_, burn) in BURNS) {
            if (burn.endTime > deathAt) burn.endTime += deltaMs
            burn.nextTickAt += deltaMs
        }
        // Doom DoTs.
        for ((_, dot) in DOOM_DOTS) {
            // Doom DoTs also end by tick count.
            dot.next += deltaMs
        }
        // Clouds.
        synchronized(CLOUDS) {
            // Iterated under the list's lock because CLOUDS is a synchronized list.
            for (cloud in CLOUDS) {
                if (cloud.end > deathAt) cloud.end += deltaMs
                cloud.next += deltaMs
            }
        }
        // Docility ticks.
        for ((_, state) in DOCILITY) {
            if (state.end > deathAt) state.end += deltaMs
            state.next += deltaMs
        }
        // Temporary slows.
        for (uuid in SLOWS.keys.toList()) {
            // Pairs are immutable, so each live entry is written back with the shifted end.
            val entry = SLOWS[uuid] ?: continue
            if (entry.second > deathAt) SLOWS[uuid] = entry.first to entry.second + deltaMs
        }
        // Fairy dodge cooldowns (wall-clock gate—shift the cutoff).
        for (uuid in FAIRY_DODGE.keys.toList()) {
            val until = FAIRY_DODGE[uuid] ?: continue
            if (until > deathAt) FAIRY_DODGE[uuid] = until + deltaMs
        }
        // Healer resist timers (per-player).
        for (uuid in HEALER_RESIST.keys.toList()) {
            val entry = HEALER_RESIST[uuid] ?: continue
            if (entry.second > deathAt) HEALER_RESIST[uuid] = entry.first to entry.second + deltaMs
        }
        // Assassin bleed cooldowns.
        for (owner in ASSASSIN_BLEED_CD.values) {
            for (uuid in owner.keys.toList()) {
                val until = owner[uuid] ?: continue
                if (until > deathAt) owner[uuid] = until + deltaMs
            }
        }
    }

    fun ignoreDodge(attacker: Player, target: LivingEntity): Boolean {
        // Dodge bypass comes only from hotbar abilities.
        val hotbarIgnores = HotbarAbilities.tryIgnoreDodge(attacker, target)
        return hotbarIgnores
    }

    fun brethIncomingBonus(target: LivingEntity): Float {
        val state = BURNS[target.m_20148_()] ?: return 0f
        // A flat +3 while the burn is running and its bonusIncomingDamage is positive; otherwise
        // 0.
        return if (state.bonusIncomingDamage <= 0f || System.currentTimeMillis() >= state.endTime) 0f else 3.0f
    }

    fun tryDodge(victim: Player, data: MorpgPlayerData, source: DamageSource, special: Boolean): Boolean {
        // Only physical damage can be dodged.
        if (!MorpgDamage.isPhysical(source, special)) return false
        // Slasher damage is never dodged.
        if (MorpgDamage.isSlasher(source)) return false
        val now = System.currentTimeMillis()
        // No stored cooldown means the artifacts are ready.
        val cooldown = FAIRY_DODGE[victim.m_20148_()] ?: 0L
        val passiveReady = cooldown <= now
        val artifacts = if (passiveReady) {
            // Artifact chances are gathered only when the fairy cooldown has passed; while it
            // runs, only class and illusionist chances remain.
            HotbarAbilities.allFor(victim).map { it.dodgeChance(victim, 0.0) }
        } else emptyList()
        val chances = ArrayList(artifacts)
        if (data.classId == "assasin") {
            // Assassins add a flat 15%, or 30% with assassin_mark.
            chances.add(if (MorpgClassFx.talent(data, "assasin_mark")) 0.30 else 0.15)
        }
        chances.add(MorpgIllusionist.evadeChance(victim, data, source))
        // All dodge sources stack with diminishing returns.
        val evade = Diminishing.merge(*chances.toDoubleArray())
        // With no dodge chance at all, no random number is drawn.
        if (evade <= 0.0) return false
        // A roll below the merged chance is a dodge.
        if (victim.m_217043_().m_188501_() >= evade) return false
        // Artifact cooldown and move-speed burst only when an artifact contributed.
        if (Diminishing.merge(*artifacts.toDoubleArray()) > 0.0) {
            // The three-second cooldown and speed burst start whenever an artifact had a positive
            // chance, even if the dodge came from another source.
            FAIRY_DODGE[victim.m_20148_()] = now + 3_000L
            HotbarAbilities.markDodgeSpeed(victim)
        }
        // Dodge feedback is played only on a successful dodge.
        MorpgClassFx.play(victim, ParticleTypes.f_123796_, 8, 0.25, 0.01, SoundEvents.f_12315_, 0.5f, 1.2f)
        return true
    }

    private fun applyAssassinBleed(attacker: Player, data: MorpgPlayerData, target: LivingEntity, now: Long) {
        // Targets immune to negative effects get no bleed and no cooldown entry.
        if (MorpgIllusionist.hasNegativeEffectImmunity(target)) return
        val cdKey = 10_000L
        val perTarget = ASSASSIN_BLEED_CD.getOrPut(attacker.m_20148_()) { ConcurrentHashMap() }
        val expiry = perTarget[target.m_20148_()] ?: 0L
        if (now < expiry) return
        // Four ticks shortened by the target's negative-effect resistance: 0.5 resistance leaves
        // 2.
        val dur = scaledNegativeTicks(target, 4)
        // 15% of max health split into four portions: a 40-health target gets 1.5 per portion.
        val total = target.m_21233_() * 0.15f / 4
        val extended = MorpgClassFx.talent(data, "assasin_deadly_sting")
        // Resistance is capped at 0.9 before it scales the extra-tick allowance.
        val resist = MorpgClassRuntime.negativeEffectResistance(target).coerceIn(0f, 0.9f)
        // Overwrites any current bleed on this target, including one from another assassin.
        BLEEDS[target.m_20148_()] = BleedState(
            dur,
            total,
            if (MorpgClassFx.talent(data, "assasin_sneak")) 0.20f else 0f,
            if (extended) 0.50f else 0f,
            0,
            if (MorpgClassFx.talent(data, "assasin_poison")) 15f else 0f,
            1f,
            attacker.m_20148_(),
            now,
            1000L,
            if (extended) Math.rint((2f * (1f - resist)).toDouble()).toFloat().toInt() else 0,
        )
        MorpgClassRuntime.withoutEffectResist(target) {
            // dur × 20 turns the bleed's one-second ticks into game ticks for the visible effect.
            target.m_7292_(MobEffectInstance(ModEffects.BLEEDING.get(), dur * 20, 0, true, false, true))
        }
        // Bleed cool-down — 10 s per (assassin × target) pair.
        perTarget[target.m_20148_()] = now + cdKey
        // Feedback plays only when a bleed is actually applied.
        MorpgClassFx.play(target, ParticleTypes.f_123798_, 12, 0.40, 0.02, SoundEvents.f_12313_, 0.7f, 1.1f)
        MorpgVfx.assassinBleed(target)
    }

    // Drops expired per-target cooldowns and owners with none left.
    private fun pruneAssassinBleedCd(now: Long) {
        // Owners left with no cooldowns are removed after the loop.
        val emptyOwners = ArrayList<UUID>()
        for ((owner, perTarget) in ASSASSIN_BLEED_CD) {
            val stale = perTarget.filter { it.value <= now }.keys
            stale.forEach(perTarget::remove)
            if (perTarget.isEmpty()) emptyOwners.add(owner)
        }
        emptyOwners.forEach(ASSASSIN_BLEED_CD::remove)
    }

    private fun applyHellfire(attacker: Player, data: MorpgPlayerData, target: LivingEntity, now: Long) {
        if (MorpgIllusionist.hasNegativeEffectImmunity(target)) return
        // Burn lasts 4 seconds, or 7 with either the heaven or wrath talent, before resistance
        // scaling.
        val seconds = if (MorpgClassFx.talent(data, "breth_heaven") || MorpgClassFx.talent(data, "breth_wrath")) 7 else 4
        val durationMs = scaledNegativeDurationMs(target, seconds * 1_000L)
        val exploding = MorpgClassFx.talent(data, "breth_punish")
        val state = BURNS[target.m_20148_()]
        // A running burn gets the later of its two end times and keeps its ramped tick damage;
        // exploding can be turned on here but never off.
        if (state != null && now < state.endTime) {
            state.endTime = maxOf(state.endTime, now + durationMs)
            state.exploding = state.exploding || exploding
        } else {
            // A new burn ticks first one second from now, starts at 1 damage and caps at 8, or 16
            // when exploding.
            BURNS[target.m_20148_()] = BurnState(
                now + durationMs,
                now + 1_000L,
                attacker.m_20148_(),
                bonusIncomingDamage = 0f,
                exploding = exploding,
                tickDamage = 1f,
                cap = if (exploding) 16f else 8f,
            )
        }
        // Duration is sent as 50 ms game ticks, at least 1.
        MorpgNetworking.toTracking(target, HellfireSyncPayload(target.m_19879_(), true, (durationMs / 50L).toInt().coerceAtLeast(1)))
    }

    /**
     * Hellfire burn applied by a mob attacker. The total duration is capped at
     * [MAX_MOB_BURN_MS] from now and the per-tick damage at [MOB_BURN_CAP].
     */
    fun applyHellfireFromMob(target: LivingEntity, attacker: LivingEntity, durationMs: Long = 3_000L) {
        if (MorpgIllusionist.hasNegativeEffectImmunity(target)) return
        // Reads the attacker's build value at index 4, or 0 when the attacker has no build.
        val int = AdaptiveProgression.buildOf(attacker)?.get(4) ?: 0
        // A value of 30 or more also applies MobEffects.f_19597_ at amplifier 1 for 60 ticks.
        if (int >= 30) target.m_7292_(MobEffectInstance(MobEffects.f_19597_, 60, 1, false, false, true))
        val scaledDurationMs = scaledNegativeDurationMs(target, durationMs)
        if (scaledDurationMs <= 0L) return
        val now = System.currentTimeMillis()
        val cap = now + MAX_MOB_BURN_MS
        val state = BURNS[target.m_20148_()]
        if (state != null && now < state.endTime) {
            // Mob renewals add time instead of taking the later end: a burn 2 s from ending plus 3
            // s ends 5 s from now, but never later than now + 10 s.
            state.endTime = min(cap, state.endTime + scaledDurationMs)
            // Re-apply cap if same attacker renewal.
            if (state.ownerUuid == attacker.m_20148_()) state.cap = max(state.cap, MOB_BURN_CAP)
        } else {
            BURNS[target.m_20148_()] = BurnState(
                min(cap, now + scaledDurationMs + 1L),
                now + 1_000L,
                attacker.m_20148_(),
                bonusIncomingDamage = 0f,
                exploding = false,
                tickDamage = 1f,
                cap = MOB_BURN_CAP,
            )
        }
        MorpgNetworking.toTracking(target, HellfireSyncPayload(target.m_19879_(), true, (scaledDurationMs / 50L).toInt().coerceAtLeast(1)))
    }

    private fun explodeBurn(attacker: Player, data: MorpgPlayerData, victim: LivingEntity, now: Long) {
        // The struck target's own burn is refreshed first.
        applyHellfire(attacker, data, victim, now)
        // Enemies within 3 blocks of the victim take 10 magic damage, get their own burn and a 200
        // ms stun.
        victim.m_9236_().m_45976_(LivingEntity::class.java, victim.m_20191_().m_82400_(3.0)).forEach { target ->
            if (target !== victim && MorpgClassFx.isEnemy(attacker, target)) {
                target.m_6469_(MorpgDamage.magic(attacker.m_9236_(), "breth_burn", attacker), 10f)
                applyHellfire(attacker, data, target, now)
                MorpgStun.apply(target, 200L)
            }
        }
        MorpgClassFx.play(victim, ParticleTypes.f_123813_, 10, 0.5, 0.01, SoundEvents.f_11913_, 0.9f, 1.1f)
    }

    private fun furyReflect(
        victim: Player,
        data: MorpgPlayerData,
        attacker: LivingEntity,
        incoming: Float,
        now: Long,
        source: DamageSource,
    ) {
        val rageActive = data.getActiveEnd("fury_rage") > now && !MorpgClassRuntime.isSilenced(victim, now)
        // Reflect rate is 15%, 20% with fury_mirror, or 30% in rage. fury_wrath adds 0.05% per
        // endurance point, doubled in rage: effEnd 40 adds 0.02, or 0.04.
        val reflectRate = (if (rageActive) 0.30f else if (MorpgClassFx.talent(data, "fury_mirror")) 0.20f else 0.15f) +
            if (MorpgClassFx.talent(data, "fury_wrath")) data.effEnd().toFloat() * 0.05f / 100f * (if (rageActive) 2f else 1f) else 0f
        // Based on the raw incoming amount, so the victim's own reductions do not shrink the
        // reflect.
        val reflectedBase = incoming * reflectRate
        // A zero hit reflects nothing.
        if (reflectedBase <= 0f) return
        // пассивка "fury_true_mirror" — 40% мимо брони врага.
        val pierce = MorpgClassFx.talent(data, "fury_true_mirror")
        // The same source object serves every reflected hit, so the pierce mark applies to the
        // splash hits too.
        val src = MorpgDamage.create(victim.m_9236_(), "fury_reflect", victim)
        // markPierce tags the source as piercing, and applyArmorItemModifiers then keeps only 60%
        // of the magic resist against it.
        if (pierce) MorpgDamage.markPierce(src)

        // The reflect hits the victim's actual attacker (mob/player).
        attacker.m_6469_(src, reflectHit(attacker, reflectedBase, pierce))
        if (data.hasSoulSceptre("fury")) {
            // With the fury sceptre, other living enemies within 4 blocks also take a share of the
            // reflect. The share is 1 minus 0.1 per whole block of distance: an enemy 3.7 blocks
            // away takes 70%.
            victim.m_9236_().m_45976_(LivingEntity::class.java, victim.m_20191_().m_82400_(4.0)).forEach { target ->
                if (target !== victim && target !== attacker && target.m_6084_() && MorpgClassFx.isEnemy(victim, target)) {
                    val dist = floor(target.m_20270_(victim).toDouble()).toInt().coerceIn(0, 4)
                    val fraction = 1f - dist * 0.10f
                    if (fraction > 0f) {
                        target.m_6469_(src, reflectHit(target, reflectedBase * fraction, pierce))
                    }
                }
            }
        }
        // The heal fraction applies to the base reflect, not the armor-adjusted amount. The blood
        // mirror talents give 20%, or 50% in rage; bloodlust in rage gives 30% plus 0.2% per
        // strength point.
        val heal = when {
            MorpgClassFx.talent(data, "fury_blood_mirror") || MorpgClassFx.talent(data, "fury_bloody_mirror") -> if (rageActive) 0.50f else 0.20f
            rageActive && MorpgClassFx.talent(data, "fury_bloodlust") -> (30f + data.effStr().toFloat() * 0.2f) / 100f
            rageActive -> 0.30f
            else -> 0f
        }
        if (heal > 0f) victim.m_5634_(reflectedBase * heal)
        MorpgClassFx.play(victim, ParticleTypes.f_123797_, 10, 0.30, 0.02, SoundEvents.f_12346_, 0.6f, 0.9f)
    }

    private fun reflectHit(target: LivingEntity, amount: Float, pierce: Boolean): Float =
        if (pierce && amount > 0f) armorIgnore(target, amount, PIERCE_PCT) else amount

    private fun duelistCounter(
        victim: Player,
        data: MorpgPlayerData,
        attacker: LivingEntity,
        source: DamageSource,
        incoming: Float,
        isSpecial: Boolean,
    ) {
        // Zero damage and self-damage never trigger a counter.
        if (incoming <= 0f || attacker === victim) return
        // Party members never trigger a counter.
        if (attacker is Player && MorpgPartyManager.sameParty(victim, attacker)) return
        // Special, damage-over-time and ranged sources are excluded.
        if (isSpecial || MorpgDamage.isDamageOverTime(source, isSpecial) || MorpgDamage.isRanged(source)) return

        // Counter only within melee range (<= 3.5 blocks).
        if (victim.m_20280_(attacker) > 3.5 * 3.5) return
        // The counter requires the duelist soul sceptre.
        if (!data.hasSoulSceptre("duelist")) return
        if (MorpgSoulSceptre.isPassiveSuppressed(victim)) return
        // Per-hit proc chance.
        if (victim.m_217043_().m_188501_() >= 0.33F) return
        val now = System.currentTimeMillis()
        if (now < data.combatLong("duelist_counter_cd")) return
        // The counter deals 70% of the mitigated hit and heals 55% of that: a 10-damage hit
        // returns 7 and heals 3.85.
        val counter = incoming * 0.70f
        if (counter <= 0f) return
        // The cooldown is set before the counter damage is dealt.
        data.setCombatLong("duelist_counter_cd", now + 1_500L)
        // The counter_attack source id makes applyOutgoing mark this hit as a counter, which
        // cannot crit.
        attacker.m_6469_(MorpgDamage.create(victim.m_9236_(), "duelist_counter", victim), counter)
        victim.m_5634_(counter * 0.55f)
        MorpgClassFx.play(victim, ParticleTypes.f_123766_, 8, 0.25, 0.02, SoundEvents.f_12317_, 0.6f, 1f)
    }

    private fun splashButcher(attacker: Player, target: LivingEntity, damage: Float) {
        // Unit direction from the attacker to the target.
        val toTarget = target.m_20182_().m_82546_(attacker.m_20182_()).m_82541_()
        target.m_9236_().m_45976_(LivingEntity::class.java, target.m_20191_().m_82400_(2.0)).forEach { ent ->
            if (ent === target || !MorpgClassFx.isEnemy(attacker, ent)) return@forEach
            // Offset of each nearby enemy from the target, split into a forward part along that
            // direction and a sideways distance.
            val rel = ent.m_20182_().m_82546_(target.m_20182_())
            val forward = rel.m_82526_(toTarget)
            // Only mobs in a narrow lane behind the target are hit.
            if (forward <= 0.0 || forward > 2.0) return@forEach
            val side = rel.m_82546_(toTarget.m_82490_(forward)).m_82553_()
            // An enemy at most 1 block to the side and up to 2 blocks behind the target takes the
            // same damage.
            if (!(side > 1.0)) ent.m_6469_(attacker.m_269291_().m_269075_(attacker), damage)
        }
    }

    private fun nearbyArtasAura(player: Player, now: Long): Triple<Float, Float, Float>? {
        // Приоритет: максимальная суммарная аура среди активных Артасов
        // рядом. Считаем (damageBoost + lifesteal + resist) как суррогат «полезности»
        // и выбираем максимум.
        var best: Triple<Float, Float, Float>? = null
        var bestScore = -1f
        // Looks at players within 10 blocks who share a party with this player and are Artas with
        // artas_unstoppable, in active form and not silenced.
        player.m_9236_().m_45976_(Player::class.java, player.m_20191_().m_82400_(10.0)).forEach { ally ->
            if (ally === player) return@forEach
            if (!MorpgPartyManager.sameParty(player, ally)) return@forEach
            val allyData = MorpgCapabilities.get(ally) ?: return@forEach
            if (allyData.classId != "artas" || !MorpgClassFx.talent(allyData, "artas_unstoppable")) return@forEach
            if (allyData.getActiveEnd("artas_form") <= now || MorpgClassRuntime.isSilenced(ally, now)) return@forEach
            // Damage boost is a fifth of the strength bonus: effStr 100 gives (0.5 + 0.4) × 0.2 =
            // 0.18.
            val dmg = max(0.0, (1.5 + allyData.effStr() * 0.004 - 1.0) * 0.2).toFloat()
            // Lifesteal and resist are a fifth of the Artas's own values: 0.03 each when the
            // talent is owned.
            val heal = (if (MorpgClassFx.talent(allyData, "artas_reap")) 0.15f else 0f) * 0.2f
            val resist = if (MorpgClassFx.talent(allyData, "artas_armor")) 0.15f * 0.2f else 0f
            // Auras do not stack; only the Artas with the highest sum of the three is used.
            val score = dmg + heal + resist
            if (score > bestScore) {
                bestScore = score
                best = Triple(dmg, heal, resist)
            }
        }
        return best
    }

    private fun agilityCrit(attacker: Player, data: MorpgPlayerData): Boolean {
        // Negative agility counts as zero. Example: effAgi 20 with AGI_CRIT_CHANCE 0.005 gives
        // 0.10, and an assassin's ×1.4 makes it 0.14.
        var chance = max(0.0, data.effAgi()).toFloat() * MorpgCommonConfig.AGI_CRIT_CHANCE.get().toFloat()
        if (data.classId == "assasin") chance *= if (MorpgClassFx.talent(data, "assasin_sting")) 1.5f else 1.4f
        if (HotbarAbilities.extraCritChance(attacker) > 0.0) chance += HotbarAbilities.extraCritChance(attacker).toFloat()
        // The chance is capped at 1, and no roll is made when it is zero.
        return chance > 0f && attacker.m_217043_().m_188501_() <= min(1f, chance)
    }

    /** Predicts whether the attacker's next hit crits, without consuming crit timers. */
    @JvmStatic
    fun previewCrit(attacker: Player): Boolean {
        // Applies the same stealth and timed-crit checks as applyOutgoing. The agility case is a
        // new random roll, not the one the real hit will use, and neither the blade-crit cancel
        // nor the counter rule is checked.
        val data = MorpgCapabilities.get(attacker) ?: return false
        if (MorpgSoulSceptre.isPassiveSuppressed(attacker)) return false
        val now = System.currentTimeMillis()
        if (data.classId == "assasin") {
            val stealth = data.getActiveEnd("assasin_stealth") > now && attacker.m_20145_()
            if (stealth && data.hasMark("assasin_free_hit") && data.hasSoulSceptre("assasin")) return true
        }
        if (data.classId == "duelist") {
            val nextCrit = data.combatLong("duelist_next_crit")
            // A zero timer is treated as no crit pending and is not initialised here.
            if (nextCrit != 0L && now >= nextCrit) return true
        }
        return agilityCrit(attacker, data)
    }

    fun genericOutgoingBonus(attacker: Player, data: MorpgPlayerData): Float {
        var bonus = 0f
        // Same flat netherite bonus that applyOutgoing adds for the alchemist_armor talent.
        if (data.classId.equals("alchemist", true) && MorpgClassFx.talent(data, "alchemist_armor")) bonus += MorpgPatch120.netheritePower(attacker, 10)
        return bonus
    }

    /**
     * Up to 10 counted gold items give 0.5 each, so at most 5.0.
     */
    @JvmStatic
    fun alchemistGoldRegen(player: Player, data: MorpgPlayerData): Double {
        if (data.classId.equals("alchemist", true) && MorpgClassFx.talent(data, "alchemist_armor")) {
            return countItem(player, Items.f_41912_, 10) * 0.5
        }
        return 0.0
    }

    @JvmStatic
    fun alchemistDiamondReduction(player: Player, data: MorpgPlayerData): Float {
        // 2.5% per counted diamond item, capped at 25%.
        if (data.classId.equals("alchemist", true) && MorpgClassFx.talent(data, "alchemist_armor")) {
            return (countItem(player, Items.f_41959_, 10) * 0.025f).coerceAtMost(0.25f)
        }
        return 0f
    }

    /**
     * fury_gaze narrows the radius to 2 blocks; the default is 5.
     */
    fun furyGazeRadius(data: MorpgPlayerData): Double = if (MorpgClassFx.talent(data, "fury_gaze")) 2.0 else 5.0

    /**
     * The game resets the swing charge before the hit lands, so the charge is taken when the attack
     * starts (AttackEntityEvent), with the tick it started on. Only the server's swings are kept.
     */
    fun takeSwingCharge(player: Player) {
        if (player.m_9236_().f_46443_) return
        swingCharge[player.m_20148_()] = player.m_36403_(0.5f) to player.f_19797_
    }

    /**
     * A swing counts as charged once m_36403_(0.5f) reaches 0.9, read as taken when the attack of
     * this tick started; a hit with no attack started this tick reads the charge now.
     */
    fun chargedAttack(attacker: Player): Boolean =
        (swingCharge[attacker.m_20148_()]?.takeIf { it.second == attacker.f_19797_ }?.first ?: attacker.m_36403_(0.5f)) >= 0.9f

    /** Remembers the attacker's last crit target and when it happened. */
    @JvmStatic
    fun markCrit(attacker: Player, target: LivingEntity) {
        // Only the latest crit per attacker is kept.
        lastCrit[attacker.m_20148_()] = target.m_20148_() to System.currentTimeMillis()
    }

    /** True если этот игрок кританул по этой цели менее 300 мс назад. */
    @JvmStatic
    fun wasCrit(attacker: Player, target: LivingEntity): Boolean {
        // Reports a crit only for the same target within 300 ms of the stamp.
        val entry = lastCrit[attacker.m_20148_()] ?: return false
        if (entry.first != target.m_20148_()) return false
        val now = System.currentTimeMillis()
        if (now - entry.second >= 300L) return false
        return true
    }

    /**
     * fury_true proc: after a landed hit the fury hero deals an extra
     * level-scaled true-damage hit to [target]. Reflect hits proc at half
     * strength; uncharged melee swings do not proc. The target's
     * `invulnerableTime` is reset for the extra hit and restored afterwards.
     */
    fun tryFuryTrueProc(source: DamageSource, target: LivingEntity, dealt: Float) {
        // Dead targets and hits that did nothing get no proc.
        if (dealt <= 0f || !target.m_6084_()) return
        if (MorpgDamage.id(source) == "fury_true") return // не цикл
        // The thread-local flag blocks procs triggered while the extra hit itself is being dealt.
        if (FURY_TRUE_REENTRY.get() == true) return
        val attacker = MorpgDamage.playerAttacker(source) ?: return
        if (attacker === target) return
        val data = MorpgCapabilities.get(attacker) ?: return
        if (!data.classId.equals("fury", true)) return
        if (MorpgSoulSceptre.isPassiveSuppressed(attacker)) return
        val reflect = MorpgDamage.id(source) == "fury_reflect"
        // Uncharged melee swings are ignored; other sources, such as abilities, still proc.
        if (!reflect && MorpgDamage.isPlayerMelee(source) && !chargedAttack(attacker)) return
        // Level is clamped to at least 1. Example: level 10 gives 2.0, or 3.5 with fury_duel, and
        // half that for reflects.
        val lvl = data.level.coerceAtLeast(1)
        var amount = (if (MorpgClassFx.talent(data, "fury_duel")) {
            2.0 + 0.15 * lvl
        } else {
            1.0 + 0.1 * lvl
        }).toFloat()
        if (reflect) amount *= 0.5f
        if (amount <= 0f) return
        // The flag is set before the damage call and cleared in finally, together with the
        // restored invulnerability timer.
        FURY_TRUE_REENTRY.set(true)
        val saved = target.f_19802_
        target.f_19802_ = 0
        try {
            target.m_6469_(MorpgDamage.create(target.m_9236_(), "fury_true", attacker), amount)
        } finally {
            target.f_19802_ = saved
            FURY_TRUE_REENTRY.set(false)
        }
    }

    /**
     * Public entry to the private armor-ignore calculation.
     */
    fun armorIgnorePublic(target: LivingEntity, raw: Float, ignorePct: Float): Float = armorIgnore(target, raw, ignorePct)

    /**
     * Thunder Staff strike hook — если у [attacker] взведён
     * `thunder_armed` и в руке посох грома, то спавним LightningBolt,
     * наносим HotbarItemSpec.hitMagic единичным magic-hit и отбрасываем цель.
     * Возвращает true, если триггер fired.
     */
    fun strikeThunder(attacker: Player, target: LivingEntity): Boolean {
        val data = MorpgCapabilities.get(attacker) ?: return false
        // The armed mark is cleared before the bolt and damage, so one arming yields exactly one
        // strike.
        if (!data.hasMark("thunder_armed")) return false
        val held = (attacker.m_21205_().m_41720_() as? HotbarArtifactItem)?.type
        if (held != HotbarArtifactType.THUNDER_STAFF) return false
        data.setMark("thunder_armed", false)
        val bolt = EntityType.f_20465_.m_20615_(target.m_9236_())
        if (bolt != null) {
            bolt.m_6027_(target.m_20185_(), target.m_20186_(), target.m_20189_())
            target.m_9236_().m_7967_(bolt)
        }
        // Damage comes from the staff's item spec, not from the attacker's stats.
        val magic = HotbarItemSpec.of(HotbarArtifactType.THUNDER_STAFF).hitMagic
        // Invulnerability is reset so the strike lands even right after a melee hit.
        target.f_19802_ = 0
        target.m_6469_(MorpgDamage.magic(attacker.m_9236_(), "hotbar_thunder", attacker), magic)
        // Shove the target away from the caster one server tick later.
        val dx = target.m_20185_() - attacker.m_20185_()
        val dz = target.m_20189_() - attacker.m_20189_()
        val horizontal = sqrt(dx * dx + dz * dz)
        // Horizontal unit direction from the caster; when both stand at the same spot it falls
        // back to +z.
        val ux = if (horizontal < 1.0e-4) 0.0 else dx / horizontal
        val uz = if (horizontal < 1.0e-4) 1.0 else dz / horizontal
        (target.m_9236_() as? ServerLevel)?.m_7654_()?.execute {
            if (!target.m_6084_()) return@execute
            // Pushes 5.2 horizontally and 0.5 upward.
            target.m_20256_(Vec3(ux * 5.2, 0.5, uz * 5.2))
            target.f_19864_ = true
        }
        // True once the strike has fired.
        return true
    }

    /**
     * Завершить обработку всех offensive-артефактных proc'ов на
     * melee-удар. Возвращает флаг ignoreDodge.
     */
    fun resolveOffensiveProc(attacker: Player, target: LivingEntity): Boolean {
        var ignoreDodge = false
        // Every ability rolls separately, and each successful roll deals its own magic hit.
        for (ability in HotbarAbilities.allFor(attacker)) {
            val ignore = ability.ignoreDodgeChance(attacker)
            if (ignore > 0.0 && attacker.m_217043_().m_188501_() < ignore) {
                ignoreDodge = true
                val dmg = ability.hitMagic(attacker)
                if (dmg > 0f) target.m_6469_(MorpgDamage.magic(attacker.m_9236_(), "hotbar_eye_magic", attacker), dmg)
            }
            when (ability.tryCombatProc(attacker, target)) {
                HotbarArtifactType.CombatProc.TELEPORT_BEHIND -> {
                    // Moves the attacker 1.2 blocks opposite to the target's m_20154_ direction,
                    // at the target's height, then ends the shadow effect.
                    val dir = target.m_20154_().m_82541_().m_82490_(-1.2)
                    attacker.m_6021_(target.m_20185_() + dir.f_82479_, target.m_20186_(), target.m_20189_() + dir.f_82481_)
                    HotbarAbilities.endShadow(attacker)
                }
                HotbarArtifactType.CombatProc.STRIKE_THUNDER -> strikeThunder(attacker, target)
                else -> Unit
            }
        }
        // True if any ability's ignore roll succeeded.
        return ignoreDodge
    }

    /**
     * Magic resist: armor sources (gold, netherite, antimagic, Arterium) merge
     * with diminishing returns, INT adds linearly on top, capped by the world balance.
     */
    @JvmStatic
    fun magicResist(victim: LivingEntity, data: MorpgPlayerData?): Double {
        val cfg = MorpgWorldBalance.get()
        // Negative intelligence counts as zero.
        val intRed = max(0.0, data?.effInt()?.toDouble() ?: 0.0) * cfg.magicResistPerInt
        // 10% per gold piece and 2.5% per netherite piece, before merging.
        val goldRed = MorpgArmor.goldPieces(victim) * 0.1
        val netherRed = MorpgArmor.netheritePieces(victim) * 0.025
        val antimagic = MorpgArmor.antimagicReduction(victim)
        val artMagic = ArteriumArmor.magicResist(victim)
        // Example: two gold pieces give 0.2 from armor; intelligence then adds its own linear
        // part, and the total is capped by the world balance.
        return min(cfg.magicResistCap, Diminishing.merge(goldRed, netherRed, antimagic, artMagic) + intRed)
    }

    // Applies armor-item mitigation — magic resist (gold/netherite/int) and
    // chainmail reflect.
    fun applyArmorItemModifiers(
        victim: LivingEntity,
        data: MorpgPlayerData?,
        source: DamageSource,
        attacker: LivingEntity?,
        special: Boolean,
        amount: Float,
    ): Float {
        // Pure damage and non-positive amounts pass through with no resist and no chainmail
        // reflect.
        var current = amount
        if (current <= 0f || MorpgDamage.isPure(source)) return current
        // Magic resist applies only to the two damage types DamageTypes.f_268515_ and
        // DamageTypes.f_268530_.
        if (source.m_276093_(DamageTypes.f_268515_) || source.m_276093_(DamageTypes.f_268530_)) {
            var red = magicResist(victim, data)
            // Piercing sources keep only 60% of the resist: 0.5 becomes 0.3.
            if (MorpgDamage.isPierce(source)) red *= 0.6
            if (red > 0.0) current *= (1.0 - red).toFloat()
            if (victim is Player && data != null && data.classId == "slasher" && data.hasSoulSceptre("slasher") && MorpgSlasher.isTranceActive(victim)) {
                // A slasher in trance with the sceptre takes only 40% of such damage.
                current *= 0.40f
            }
        }
        val pieces = MorpgArmor.chainmailPieces(victim)
        // Chainmail reflect never applies to special damage or self-inflicted hits. It does not
        // lower the victim's own damage.
        if (!special && pieces > 0 && attacker != null && attacker !== victim) {
            val reflected = current * pieces * CHAINMAIL_REFLECT_PER_PIECE
            if (reflected > 0f) attacker.m_6469_(MorpgDamage.create(victim.m_9236_(), "chainmail_reflect", victim), reflected)
        }
        return current
    }

    fun applyTemporarySlow(target: LivingEntity, percent: Float, durationMs: Long) {
        // percent is on a 0–100 scale; zero or negative values, or zero duration, do nothing.
        if (percent <= 0f || durationMs <= 0L) return
        if (MorpgIllusionist.hasNegativeEffectImmunity(target)) return
        val attr = target.m_21051_(Attributes.f_22279_) ?: return
        val now = System.currentTimeMillis()
        var ratio = (percent / 100f).coerceIn(0f, 0.95f)
        // Example: 20% against 0.2 slow resistance gives 0.16; two leather pieces then halve it to
        // 0.08.
        ratio *= (1f - slowResistance(target))
        if (ratio <= 0f) return
        // Leather armor slow-resist: 1 - 0.25 per piece.
        if (target is Player) {
            val bootsResist = MorpgArmor.leatherPieces(target)
            if (bootsResist > 0) ratio *= max(0f, 1f - bootsResist * 0.25f)
        }
        val current = SLOWS[target.m_20148_()]
        var effectiveEnd = now + durationMs
        // A stronger slow still running is kept and its end moved to the later time. Otherwise the
        // new, weaker-or-equal slow replaces it with its own end, even if that end is sooner.
        if (current != null && current.second >= now && current.first > ratio) {
            ratio = current.first
            effectiveEnd = max(current.second, effectiveEnd)
        }
        // The old modifier is removed and a new one added, so only one slow modifier exists per
        // entity.
        attr.m_22120_(TEMP_SLOW_UUID)
        attr.m_22118_(
            AttributeModifier(
                TEMP_SLOW_UUID,
                "mmorpg_temp_slow",
                -ratio.toDouble(),
                AttributeModifier.Operation.MULTIPLY_TOTAL,
            ),
        )
        SLOWS[target.m_20148_()] = ratio to effectiveEnd
    }

    fun startDocility(target: LivingEntity, durationMs: Long, healPerSec: Float, resistPct: Float) {
        val now = System.currentTimeMillis()
        // Replaces any current docility; the first heal comes one second after the start.
        DOCILITY[target.m_20148_()] = Docility(now + durationMs, now + 1_000L, healPerSec)
        // Only players get the resist part.
        if (resistPct > 0f && target is Player) HEALER_RESIST[target.m_20148_()] = resistPct to now + durationMs
    }

    fun slowResistance(target: LivingEntity): Float {
        // Faded knights ignore a fixed 80% of every slow.
        if (target is FadedKnightEntity) return 0.80f
        // Arterium set pieces contribute their own slow-resist slice alongside
        // Titan, Vampire and Iron Tread — combined multiplicatively below.
        val artSlow = ArteriumArmor.slowResist(target)
        // Other non-player entities rely only on their Arterium slow resist.
        if (target !is Player) return artSlow
        // An active berserker helmet makes the player immune to slows.
        if (HotbarAbilities.isActive(target, HotbarArtifactType.BERSERKER_HELMET)) return 1.0f
        // Owning Iron Tread gives 20%, or full immunity while it is active.
        val passive = when {
            !HotbarAbilities.has(target, HotbarArtifactType.IRON_TREAD) -> 0f
            HotbarAbilities.isActive(target, HotbarArtifactType.IRON_TREAD) -> 1.0f
            else -> 0.20f
        }
        val data = MorpgCapabilities.get(target) ?: return passive
        // Example: passive 0.2, Arterium 0.5, no Titan or Vampire gives 1 − 0.8 × 0.5 = 0.6.
        val titan = MorpgTitan.slowResistance(target, data, System.currentTimeMillis())
        val vampire = MorpgVampire.slowResistance(target)
        // Each source removes its share of the remaining slow; Arterium is capped at 0.80.
        return 1f - (1f - passive) * (1f - titan) * (1f - artSlow.coerceAtMost(0.80f)) * (1f - vampire)
    }

    fun knockbackResistance(target: LivingEntity): Float {
        // Only players carrying Iron Tread resist knockback: 20%, or 40% while it is active.
        if (target is Player && HotbarAbilities.has(target, HotbarArtifactType.IRON_TREAD)) {
            return if (HotbarAbilities.isActive(target, HotbarArtifactType.IRON_TREAD)) 0.40f else 0.20f
        }
        return 0f
    }

    private fun tryCreateCloud(owner: Player, target: LivingEntity, now: Long) {
        val perTarget = CLOUD_CD.getOrPut(owner.m_20148_()) { ConcurrentHashMap() }
        val expiry = perTarget[target.m_20148_()] ?: 0L
        // The cooldown is written before the cloud is added, so a cloud is made at most once per
        // 18 seconds for each owner and target.
        if (expiry > now) return
        perTarget[target.m_20148_()] = now + 18_000L
        // The cloud sits at the target's position and lasts 3 seconds; its first damage tick is
        // immediate.
        CLOUDS.add(AlchCloud(owner.m_20148_(), target.m_20185_(), target.m_20186_(), target.m_20189_(), now + 3_000L))
        MorpgClassFx.play(target, ParticleTypes.f_123811_, 18, 1.2, 0.02, SoundEvents.f_11772_, 0.5f, 0.7f)
    }

    private fun isInsideCloud(target: LivingEntity, now: Long): Boolean = CLOUDS.any { cloud ->
        val dx = target.m_20185_() - cloud.x
        val dy = target.m_20186_() - cloud.y
        val dz = target.m_20189_() - cloud.z
        // A sphere of radius 1.5 around the cloud; clouds carry no level, so only coordinates are
        // compared.
        now < cloud.end && dx * dx + dy * dy + dz * dz <= 1.5 * 1.5
    }

    private fun tryDoomPassive(attacker: Player, data: MorpgPlayerData, target: LivingEntity) {
        val now = System.currentTimeMillis()
        // The doom cooldown is per attacker, not per target: one doom proc every 4 seconds for
        // each doom player.
        if (now < data.getCooldownEnd("doom_passive") || !MorpgClassFx.isEnemy(attacker, target)) return
        data.setCooldownEnd("doom_passive", now + 4_000L)
        applyDoomDebuff(attacker, data, target)
        if (MorpgClassFx.talent(data, "doom_punishing_fan")) {
            // The fan hits enemies within 3 blocks horizontally and 1 vertically of the target.
            attacker.m_9236_().m_45976_(LivingEntity::class.java, target.m_20191_().m_82377_(3.0, 1.0, 3.0)).forEach { other ->
                if (other !== target && other !== attacker && MorpgClassFx.isEnemy(attacker, other)) applyDoomDebuff(attacker, data, other)
            }
        }
        MorpgClassFx.play(target, ParticleTypes.f_123745_, 8, 0.40, 0.02, SoundEvents.f_12558_, 0.6f, 1.0f)
    }

    private fun applyDoomDebuff(attacker: Player, data: MorpgPlayerData, target: LivingEntity) {
        if (MorpgIllusionist.hasNegativeEffectImmunity(target)) return
        // Stuns for 1.2 seconds before the DoT is stored.
        MorpgStun.apply(target, 1_200L)
        // Chains apply MobEffects.f_19597_ at amplifier 10 for 20 ticks.
        if (MorpgClassFx.talent(data, "doom_chains_of_death")) target.m_7292_(MobEffectInstance(MobEffects.f_19597_, 20, 10, true, false, true))
        // Four ticks scaled by resistance, 4.5 flat plus 1.5% of max health with
        // doom_bleeding_wounds; overwrites any current doom DoT on this target.
        DOOM_DOTS[target.m_20148_()] = DoomDot(attacker.m_20148_(), scaledNegativeTicks(target, 4), 4.5f, if (MorpgClassFx.talent(data, "doom_bleeding_wounds")) 0.015f else 0f)
    }

    private fun tickDoomDots(server: MinecraftServer, now: Long) {
        val remove = ArrayList<UUID>()
        for ((uuid, dot) in DOOM_DOTS) {
            val target = find(server, uuid)
            if (target == null || !target.m_6084_()) {
                remove.add(uuid)
                continue
            }
            // The default next time is the moment of creation, so the first tick fires on the next
            // call.
            if (now < dot.next) continue
            dot.next = now + 1_000L
            val attacker = find(server, dot.owner)
            // Example: a 40-health target with the wounds talent takes 4.5 + 0.6 = 5.1 per second.
            target.m_6469_(MorpgDamage.magic(target.m_9236_(), "doom_passive_magic", attacker), dot.flat + target.m_21233_() * dot.hpPct)
            dot.ticks--
            if (dot.ticks <= 0) remove.add(uuid)
        }
        remove.forEach(DOOM_DOTS::remove)
    }

    private fun tickDocility(server: MinecraftServer, now: Long) {
        val remove = ArrayList<UUID>()
        for ((uuid, docility) in DOCILITY) {
            // Expiry is checked first, so a target that cannot be found still loses its entry once
            // the time passes.
            if (now >= docility.end) {
                remove.add(uuid)
                continue
            }
            if (now >= docility.next) {
                val target = find(server, uuid)
                if (target == null || !target.m_6084_()) {
                    remove.add(uuid)
                    continue
                }
                // Heals a fixed amount each second.
                target.m_5634_(docility.heal)
                docility.next = now + 1_000L
            }
        }
        remove.forEach(DOCILITY::remove)
    }

    private fun tickClouds(server: MinecraftServer, now: Long) {
        val iterator = CLOUDS.iterator()
        // Expired clouds are removed through the iterator.
        while (iterator.hasNext()) {
            val cloud = iterator.next()
            if (now >= cloud.end) {
                iterator.remove()
                continue
            }
            if (now < cloud.next) continue
            cloud.next = now + 1_000L
            // If the owner cannot be found or is not a Player, the cloud damages every living
            // entity in the box except the owner's UUID.
            val owner = find(server, cloud.owner)
            // Every level is searched with the same 3-block box, since clouds carry no level.
            server.m_129785_().forEach { level ->
                level.m_45976_(LivingEntity::class.java, AABB(cloud.x - 1.5, cloud.y - 1.5, cloud.z - 1.5, cloud.x + 1.5, cloud.y + 1.5, cloud.z + 1.5)).forEach { target ->
                    if (target.m_20148_() != cloud.owner && (owner !is Player || MorpgClassFx.isEnemy(owner, target))) {
                        // Each target in range takes 10 magic damage per second.
                        target.m_6469_(MorpgDamage.magic(target.m_9236_(), "alchemist_poison_cloud", owner), 10f)
                    }
                }
            }
        }
    }

    private fun tickSlows(now: Long) {
        // Expired keys are copied first, so the map is not changed while it is being filtered.
        val expired = SLOWS.filterValues { it.second <= now }.keys
        expired.forEach { uuid ->
            SLOWS.remove(uuid)
            // The entry is removed even when the server or target cannot be found; the modifier is
            // then left on the entity.
            val server = ServerLifecycleHooks.getCurrentServer() ?: return@forEach
            val target = find(server, uuid) ?: return@forEach
            target.m_21051_(Attributes.f_22279_)?.m_22120_(TEMP_SLOW_UUID)
        }
    }

    // Finds the raw damage that, against full armor, lands as much as `raw` would
    // against armor reduced by ignorePct (binary search).
    private fun armorIgnore(target: LivingEntity, raw: Float, ignorePct: Float): Float {
        // Zero damage or zero ignore returns the input unchanged.
        if (raw <= 0f || ignorePct <= 0f) return raw
        val armor = target.m_21051_(Attributes.f_22284_)?.m_22135_()?.toFloat() ?: 0f
        val toughness = target.m_21051_(Attributes.f_22285_)?.m_22135_()?.toFloat() ?: 0f
        // Without armor there is nothing to ignore.
        if (armor <= 0f) return raw
        // target2 is the damage that would land against the reduced armor.
        val target2 = CombatRules.m_19272_(raw, armor * max(0f, 1f - ignorePct), toughness)
        var lo = target2
        // Upper bound for the search: at least one point above target2, or four times it plus 20.
        var hi = max(target2 + 1f, target2 * 4f + 20f)
        // Fourteen halvings narrow the range to about 1/16000 of its width. Example with vanilla
        // rules: raw 10, 20 armor, no toughness, 50% ignore lands 8 against 10 armor, and the
        // search returns about 15.6.
        repeat(14) {
            val mid = (lo + hi) * 0.5f
            if (CombatRules.m_19272_(mid, armor, toughness) < target2) lo = mid else hi = mid
        }
        // Returns the upper bound, so the full-armor result is never below target2.
        return hi
    }

    private fun isBurning(target: LivingEntity): Boolean {
        // Vanilla burning, m_6060_ or positive m_20094_, counts as well as hellfire.
        if (target.m_6060_() || target.m_20094_() > 0) return true
        val state = BURNS[target.m_20148_()] ?: return false
        return System.currentTimeMillis() < state.endTime
    }

    fun isSingleTarget(owner: Player, target: LivingEntity, radius: Double): Boolean {
        // True when no other living enemy of the owner stands within radius of the owner; the
        // target itself does not count.
        return owner.m_9236_().m_45976_(LivingEntity::class.java, owner.m_20191_().m_82400_(radius)).none { ent ->
            ent !== target && ent.m_6084_() && MorpgClassFx.isEnemy(owner, ent)
        }
    }

    private fun scaledNegativeDurationMs(target: LivingEntity, durationMs: Long): Long {
        // Zero or negative durations are returned unchanged.
        if (durationMs <= 0L) return durationMs
        val resist = MorpgClassRuntime.negativeEffectResistance(target).coerceIn(0f, 0.9f)
        if (resist <= 0f) return durationMs
        // Resistance is capped at 0.9, and the result is at least 1 ms. Example: 4000 ms with 0.3
        // resistance gives 2800.
        return (durationMs * (1f - resist)).toLong().coerceAtLeast(1L)
    }
    private fun scaledNegativeTicks(target: LivingEntity, ticks: Int): Int {
        if (ticks <= 0) return ticks
        val resist = MorpgClassRuntime.negativeEffectResistance(target).coerceIn(0f, 0.9f)
        if (resist <= 0f) return ticks
        // Rounded half to even and at least 1: 4 ticks give 3 at 0.3 resistance, 2 at 0.5 and 1 at
        // 0.9.
        return Math.rint((ticks * (1f - resist)).toDouble()).toFloat().toInt().coerceAtLeast(1)
    }

    /**
     * next defaults to creation time, so the first tick comes at once.
     */
    private data class DoomDot(val owner: UUID, var ticks: Int, val flat: Float, val hpPct: Float, var next: Long = System.currentTimeMillis())

    /**
     * end and next are mutable so shiftDotTimestamps can move them.
     */
    private data class Docility(var end: Long, var next: Long, var heal: Float)

    /**
     * A fixed point in space with no level; end and next move with pauses.
     */
    private data class AlchCloud(
        val owner: UUID,
        val x: Double,
        val y: Double,
        val z: Double,
        var end: Long,
        var next: Long = System.currentTimeMillis(),
    )

    /**
     * Four seconds between timed crits with duelist_reflex, otherwise six.
     */
    private fun duelistCritInterval(data: MorpgPlayerData): Long = if (MorpgClassFx.talent(data, "duelist_reflex")) 4_000L else 6_000L

    /**
     * Counts stack sizes over all slots and stops at cap, so one stack of 64 returns the cap.
     */
    private fun countItem(player: Player, item: Item, cap: Int): Int {
        var count = 0
        for (index in 0 until player.m_150109_().m_6643_()) {
            val stack = player.m_150109_().m_8020_(index)
            if (!stack.m_41619_() && stack.m_41720_() == item) {
                count += stack.m_41613_()
                if (count >= cap) return cap
            }
        }
        return count
    }

    /**
     * Returns the first living entity with this UUID in any level, or null if none is found or the
     * entity is not living.
     */
    private fun find(server: MinecraftServer, id: UUID): LivingEntity? {
        for (level in server.m_129785_()) {
            val e = level.m_8791_(id)
            if (e is LivingEntity) return e
        }
        return null
    }
}

/*
 * Runs the hotbar artifact system: a lazily filled registry maps each artifact type to its
 * ability, and player state keyed by "hotbar." plus the type id holds cooldown and active-window
 * end times. tryActivate gates an activation, then sets those end times and syncs the player.
 * tickExtras is the per-tick path: it rebuilds attribute modifiers from the distinct artifacts in
 * slots 0–8 and runs per-artifact passives and the recovery drip. Fear is kept separately in a
 * shared map keyed by entity UUID; applyFear writes it, tickFear applies and expires it, and the
 * clear methods remove it.
 */
package ru.renvovia.mmorpg.core.items.hotbar

import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic
import kotlin.math.max
import kotlin.math.min
import kotlin.ranges.coerceIn

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.phys.Vec3

import ru.renvovia.mmorpg.api.HotbarItemSpec
import ru.renvovia.mmorpg.core.attribute.MorpgAttributeHelper
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.classsystem.MorpgClassRuntime
import ru.renvovia.mmorpg.core.classsystem.MorpgDoom
import ru.renvovia.mmorpg.core.classsystem.MorpgIllusionist
import ru.renvovia.mmorpg.core.classsystem.MorpgStealth
import ru.renvovia.mmorpg.core.classsystem.MorpgStun
import ru.renvovia.mmorpg.core.combat.MorpgDamage
import ru.renvovia.mmorpg.core.data.FearState
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.items.MorpgHealing
import ru.renvovia.mmorpg.core.network.MorpgNetworking
import ru.renvovia.mmorpg.core.stamina.MorpgStaminaSystem

/** Карта способностей хотбар-артефактов + общие пассивы/прокси. */
object HotbarAbilities {
    /**
     * Insertion-ordered registry with one ability per type, since a later register for the same
     * type replaces the earlier one.
     */
    private val abilities = LinkedHashMap<HotbarArtifactType, IHotbarArtifactAbility>()

    @JvmStatic
    fun ensureRegistered() {
        // The non-empty check makes repeat calls no-ops, so registering happens only on the first
        // call that finds the map empty.
        if (abilities.isNotEmpty()) return
        register(EtherealVisageAbility())
        register(FairyTailAbility())
        register(EyeOfTruthAbility())
        register(RapierAbility())
        register(BerserkerHelmetAbility())
        register(SpiderLegsAbility())
        register(ShadowAmuletAbility())
        register(WindMantleAbility())
        register(LifeStrandAbility())
        register(MaskOfHorrorAbility())
        register(CrystalBallAbility())
        register(IronTreadAbility())
        register(ThunderStaffAbility())
        register(BerserkerGlovesAbility())
        register(RecoveryCrystalAbility())
        register(YakHornAbility())
        register(WindCloakAbility())
        register(MantleAbility())
        register(SoulVialAbility())
        register(HunterGogglesAbility())
        register(RotSigilAbility())
        register(SpellEaterAbility())
        register(HeartOfForestAbility())
        register(RetributionEyeAbility())
        register(WitherTouchAbility())
    }

    @JvmStatic
    fun register(ability: IHotbarArtifactAbility) {
        abilities[ability.type] = ability
    }

    @JvmStatic
    fun get(type: HotbarArtifactType): IHotbarArtifactAbility {
        ensureRegistered()
        // getValue throws if a type has no registered ability, so every type reached here must
        // appear in ensureRegistered.
        return abilities.getValue(type)
    }

    @JvmStatic
    fun has(player: Player, type: HotbarArtifactType): Boolean = MorpgClassFx.hasArtifact(player, type)

    @JvmStatic
    fun isActive(player: Player, type: HotbarArtifactType): Boolean {
        val data = MorpgCapabilities.get(player) ?: return false
        // Active means the stored end time is still in the future; an end time set to
        // Long.MIN_VALUE always reads as inactive.
        return data.getActiveEnd("hotbar." + type.id) > System.currentTimeMillis()
    }

    @JvmStatic
    fun tryActivate(player: Player, stack: ItemStack, type: HotbarArtifactType): Boolean {
        // Only types with an active ability can fire, and only from a hotbar slot, so a stack held
        // elsewhere in the inventory is refused.
        if (!type.hasActiveAbility || !isStackInHotbar(player, stack)) return false
        val data = MorpgCapabilities.get(player) ?: return false
        val now = System.currentTimeMillis()
        val cd = data.getCooldownEnd("hotbar." + type.id)
        // Long.MIN_VALUE marks "no cooldown recorded"; otherwise the remaining milliseconds are
        // shown and activation stops.
        if (cd != Long.MIN_VALUE && now < cd) {
            MorpgClassFx.showCooldown(player, cd - now)
            return false
        }
        if (MorpgDoom.blocksAbilities(player) || MorpgClassRuntime.isSilenced(player, now)
            || !MorpgStun.canUseAbilityWhileStunned(player, data)
        ) {
            MorpgClassFx.status(player)
            return false
        }
        // The shadow amulet is exempt here, so using it does not break the stealth it is meant to
        // work with.
        if (type != HotbarArtifactType.SHADOW_AMULET) {
            MorpgStealth.breakStealth(player)
        }
        get(type).activate(player, stack, data, now)
        // Cooldown and duration are set only after activate returns, so the ability sees the old
        // state; a spec cooldown of 3000 ms adjusted to 2400 ms stores now + 2400, and an adjusted
        // value of zero or less stores nothing.
        val spec = HotbarItemSpec.of(type)
        val cooldown = MorpgClassFx.adjustCooldown(player, spec.cooldownMs)
        if (cooldown > 0) data.setCooldownEnd("hotbar." + type.id, now + cooldown)
        if (spec.durationMs > 0) data.setActiveEnd("hotbar." + type.id, now + spec.durationMs)
        if (player is ServerPlayer) MorpgNetworking.syncPlayer(player)
        // The level calls below run only when the player's level is a ServerLevel, giving a fixed
        // burst of 12 particles and a sound at the player.
        val level = player.m_9236_()
        if (level is ServerLevel) {
            level.m_8767_(
                ParticleTypes.f_123808_,
                player.m_20185_(),
                player.m_20186_() + 1.0,
                player.m_20189_(),
                12,
                0.25,
                0.35,
                0.25,
                0.02
            )
            level.m_6263_(
                null,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                net.minecraft.sounds.SoundEvents.f_11871_,
                net.minecraft.sounds.SoundSource.PLAYERS,
                0.6f,
                1.2f
            )
        }
        return true
    }

    /** Предмет лежит в слотах хотбара (0–8). */
    @JvmStatic
    fun isStackInHotbar(player: Player, stack: ItemStack): Boolean {
        val items = player.m_150109_().f_35974_
        // Comparison is by reference (===), so only the exact stack object in a slot counts, not
        // an equal copy; the min bound guards inventories with fewer than nine entries.
        for (i in 0 until min(9, items.size)) if (items[i] === stack) return true
        return false
    }

    @JvmStatic
    fun passiveBonuses(player: Player): IntArray {
        // Index order is str, agi, int, end; each artifact type counts once even if several slots
        // hold it, so two copies of the same artifact add its stats only once.
        val out = IntArray(4) // str, agi, int, end
        val seen = HashSet<HotbarArtifactType>()
        val items = player.m_150109_().f_35974_
        for (i in 0 until min(9, items.size)) {
            val item = items[i].m_41720_() as? HotbarArtifactItem ?: continue
            item.type?.let { if (seen.add(it)) {
                val s = HotbarItemSpec.of(it); out[0] += s.str; out[1] += s.agi; out[2] += s.intStat; out[3] += s.end } }
        }
        return out
    }

    @JvmStatic
    fun onOwnerDeath(player: Player) {
        // Очищаем слоты хотбара 0–8 от артефактов, которые уничтожаются при смерти
        val items = player.m_150109_().f_35974_
        // Only artifacts whose spec has destroyOnDeath are replaced with the empty stack; other
        // hotbar items stay.
        for (i in 0 until min(9, items.size)) {
            val stack = items[i]
            val item = stack.m_41720_() as? HotbarArtifactItem ?: continue
            val type = item.type ?: continue
            if (HotbarItemSpec.of(type).destroyOnDeath) items[i] = ItemStack.f_41583_
        }
        // Сбрасываем runtime-карту «восстановлений»
        (MorpgCapabilities.get(player)?.recoveries())?.remove(player.m_20148_())
    }

    @JvmStatic
    fun allFor(player: Player): List<IHotbarArtifactAbility> {
        // The set removes duplicates, so the returned list has one ability per distinct type, in
        // no fixed order.
        val set = HashSet<HotbarArtifactType>()
        for (i in 0 until 9) {
            val item = player.m_150109_().m_8020_(i).m_41720_() as? HotbarArtifactItem ?: continue
            item.type?.let(set::add)
        }
        return set.map { get(it) }
    }

    @JvmStatic
    fun cooldownMultiplier(player: Player): Double {
        var mul = 1.0
        // Multipliers compound: artifacts with 0.9 and 0.8 give 0.72, and with no artifacts the
        // result stays 1.0.
        for (a in allFor(player)) mul *= HotbarItemSpec.of(a.type).cooldownMul
        return mul
    }

    @JvmStatic
    fun extraCritChance(player: Player): Double = allFor(player).sumOf { it.extraCritChance(player) }

    @JvmStatic
    fun tryIgnoreDodge(attacker: Player, target: LivingEntity): Boolean {
        var ignore = false
        // Each artifact rolls on its own, so several may succeed on one hit and each success deals
        // its own hitMagic damage; the result is true if any roll succeeded.
        for (a in allFor(attacker)) {
            val chance = a.ignoreDodgeChance(attacker)
            if (chance <= 0) continue
            if (attacker.m_217043_().m_188501_() < chance) {
                ignore = true
                val magic = a.hitMagic(attacker)
                if (magic > 0.0f) target.m_6469_(
                    MorpgDamage.magic(attacker.m_9236_(), "hotbar_eye_magic", attacker),
                    magic
                )
            }
        }
        return ignore
    }

    @JvmStatic
    fun markDodgeSpeed(player: Player) {
        // A speed bonus of zero or less disables the effect entirely, even for a holder.
        val speed = HotbarItemSpec.of(HotbarArtifactType.FAIRY_TAIL).speedActive
        if (speed <= 0) return
        if (has(player, HotbarArtifactType.FAIRY_TAIL)) {
            // Opens a 2-second active window for the fairy tail, during which syncModifiers uses
            // its active speed instead of the passive one.
            MorpgCapabilities.get(player)?.setActiveEnd(
                "hotbar." + HotbarArtifactType.FAIRY_TAIL.id,
                System.currentTimeMillis() + 2_000L
            )
        }
    }

    // ===== Helpers для классовых способностей (Shadow Amulet и т.п.) =====
    fun endShadow(player: Player) {
        // Setting the end to Long.MIN_VALUE ends the active window at once, so isActive turns
        // false on the next check.
        MorpgCapabilities.get(player)?.setActiveEnd("hotbar." + HotbarArtifactType.SHADOW_AMULET.id, Long.MIN_VALUE)
        // The effect and flag are cleared only when the player is no longer stealthed by other
        // means.
        if (!MorpgStealth.isStealthed(player)) {
            player.m_21195_(MobEffects.f_19609_)
            player.m_6842_(false)
        }
    }

    fun onClassAbilityUse(player: Player) {
        MorpgStealth.breakStealth(player)
    }

    fun applyFear(target: LivingEntity, src: Vec3, now: Long, fleeMs: Long = 1_000L, effectMs: Long = 3_000L) {
        if (MorpgIllusionist.hasNegativeEffectImmunity(target)) return
        // Resistance is clamped to 0–0.9, so fear always keeps at least a tenth of its length;
        // with resist 0.5 the defaults give a 1500 ms effect and a 500 ms flee window.
        val resist = MorpgClassRuntime.negativeEffectResistance(target).coerceIn(0.0f, 0.9f)
        val effect = (effectMs * (1.0f - resist)).toLong()
        if (effect <= 0L) return
        // A new fear replaces any earlier one on the same target, including its source point.
        FEARS[target.m_20148_()] = FearState(
            src.f_82479_,
            src.f_82480_,
            src.f_82481_,
            now + (fleeMs * (1.0f - resist)).toLong(),
            now + effect
        )
        MorpgStun.apply(target, effect)
    }

    fun tickFear(living: LivingEntity) {
        val state = FEARS[living.m_20148_()] ?: return
        val now = System.currentTimeMillis()
        // On expiry or when the m_6084_ check fails, the entry is dropped and both fear modifiers
        // are synced to 0.0 so they stop applying.
        if (state.effectEnd <= now || !living.m_6084_()) {
            FEARS.remove(living.m_20148_())
            MorpgAttributeHelper.syncTransient(
                living.m_21051_(Attributes.f_22279_),
                FEAR_SPEED_UUID,
                "mmorpg_fear_speed",
                0.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL
            )
            MorpgAttributeHelper.syncTransient(
                living.m_21051_(Attributes.f_22283_),
                FEAR_ATK_UUID,
                "mmorpg_fear_atk",
                0.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL
            )
            return
        }
        // Modifiers are re-synced every tick while feared, so values that were reset or never set
        // are restored.
        MorpgAttributeHelper.syncTransient(
            living.m_21051_(Attributes.f_22279_),
            FEAR_SPEED_UUID,
            "mmorpg_fear_speed",
            FEAR_SPEED_BONUS,
            AttributeModifier.Operation.MULTIPLY_TOTAL
        )
        MorpgAttributeHelper.syncTransient(
            living.m_21051_(Attributes.f_22283_),
            FEAR_ATK_UUID,
            "mmorpg_fear_atk",
            -0.2,
            AttributeModifier.Operation.MULTIPLY_TOTAL
        )
        if (state.fleeEnd > now) {
            // Direction points from the source to the entity with the vertical part dropped, so
            // flight is horizontal only.
            var away = living.m_20182_().m_82546_(Vec3(state.sourceX, state.sourceY, state.sourceZ))
            away = Vec3(away.f_82479_, 0.0, away.f_82481_)
            // The length check avoids normalizing a near-zero vector when the entity stands on the
            // source point.
            if (away.m_82556_() > 1.0E-5) {
                // Horizontal speed is set to 0.25 along that direction while the current vertical
                // speed is kept.
                val motion = away.m_82541_().m_82490_(0.25)
                living.m_20256_(Vec3(motion.f_82479_, living.m_20184_().f_82480_, motion.f_82481_))
                living.f_19864_ = true
                // For players the new motion is also sent in a motion packet to their own
                // connection.
                if (living is ServerPlayer) living.f_8906_.m_9829_(
                    net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(living)
                )
            }
        }
    }

    fun clearFear(id: java.util.UUID) {
        FEARS.remove(id)
    }

    /**
     * Removes the target's fear from the shared map and from every online player's fear and
     * timed-slow maps, including the target's own data.
     */
    fun clearNegativeRuntime(target: LivingEntity) {
        val id = target.m_20148_()
        FEARS.remove(id)
        if (target is Player) {
            MorpgCapabilities.get(target)?.let { data ->
                data.fears().remove(id)
                data.timedSlows().remove(id)
            }
        }
        // Without a running server only the local removals above take place.
        val server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer() ?: return
        for (other in server.m_6846_().m_11314_()) {
            MorpgCapabilities.get(other)?.let { data ->
                data.fears().remove(id)
                data.timedSlows().remove(id)
            }
        }
    }

    fun tickExtras(player: Player, data: MorpgPlayerData, now: Long) {
        // Modifiers are rebuilt first so the passives below run with current attribute values.
        syncModifiers(player)
        if (isActive(player, HotbarArtifactType.SPIDER_LEGS) && player.f_19862_) {
            val m = player.m_20184_()
            // Vertical speed is raised to at least 0.2, and the f_19789_ field is zeroed, while
            // the spider legs are active and f_19862_ is set.
            player.m_20256_(Vec3(m.f_82479_, max(0.2, m.f_82480_), m.f_82481_))
            player.f_19789_ = 0.0f
            player.f_19864_ = true
            (player as? ServerPlayer)?.let { it.f_8906_?.m_9829_(ClientboundSetEntityMotionPacket(player)) }
        }
        // Every 5 ticks, up to three nearby living enemies get a 10-tick effect, which lasts past
        // the next 5-tick pass and so stays on while they remain near.
        if (has(player, HotbarArtifactType.CRYSTAL_BALL) && player.f_19797_ % 5 == 0) {
            get(HotbarArtifactType.CRYSTAL_BALL)
            val nearby = player.m_9236_().m_6443_(
                LivingEntity::class.java,
                player.m_20191_().m_82400_(3.0)
            ) { living: LivingEntity -> living !== player && living.m_6084_() && MorpgClassFx.isEnemy(player, living) }
            for (living in nearby.take(3)) living.m_7292_(MobEffectInstance(MobEffects.f_19619_, 10, 0, true, false, true))
        }
        if (has(player, HotbarArtifactType.IRON_TREAD) && player.f_19797_ % 20 == 0) {
            // Every 20 ticks the current slow lasts 13 ticks less when the iron tread is active,
            // else 5, never below 1 tick; other fields of the effect are copied unchanged.
            val extra = if (isActive(player, HotbarArtifactType.IRON_TREAD)) 13 else 5
            val slow = player.m_21124_(MobEffects.f_19597_)
            if (slow != null) {
                player.m_21195_(MobEffects.f_19597_)
                player.m_7292_(
                    MobEffectInstance(
                        slow.m_19544_(),
                        max(1, slow.m_19557_() - extra),
                        slow.m_19564_(),
                        slow.m_19571_(),
                        slow.m_19572_(),
                        slow.m_19575_()
                    )
                )
            }
        }
        if (isActive(player, HotbarArtifactType.BERSERKER_HELMET)) {
            player.m_21195_(MobEffects.f_19597_)
        }
        val rec = data.recoveries()[player.m_20148_()]
        if (rec != null) {
            if (rec.ticksRemaining > 0 && has(player, HotbarArtifactType.RECOVERY_CRYSTAL)) {
                // The rest is split evenly over the remaining ticks: 10 health over 4 ticks heals
                // 2.5 now and leaves 7.5 over 3.
                val heal = rec.healthRemaining / rec.ticksRemaining
                val stam = rec.staminaRemaining / rec.ticksRemaining
                rec.healthRemaining -= heal
                rec.staminaRemaining -= stam
                // Fractional stamina builds up in staminaRemainder and only whole points are
                // added: 0.75 per tick gives 0 then 1 on the second tick, leaving 0.5.
                rec.staminaRemainder += stam
                MorpgHealing.heal(player, player, heal.toFloat())
                if (rec.staminaRemainder >= 1.0) {
                    val add = rec.staminaRemainder.toInt()
                    MorpgStaminaSystem.add(player, add.toDouble())
                    rec.staminaRemainder -= add.toDouble()
                }
                rec.ticksRemaining--
            } else {
                data.recoveries().remove(player.m_20148_())
            }
        }
    }

    private fun syncModifiers(player: Player) {
        var hpMul = 0.0
        var speed = 0.0
        var atkSpd = 0.0
        var atkDmg = 0.0
        var armorMul = 0.0
        // Totals cover distinct artifacts only; max-HP and speed always apply, the other three
        // only during an active window.
        for (a in allFor(player)) {
            val spec = HotbarItemSpec.of(a.type)
            val active = isActive(player, a.type)
            hpMul += spec.maxHpMul
            // An active, nonzero speedActive replaces speedPassive for that artifact, not adding
            // to it.
            speed += if (active && spec.speedActive != 0.0) spec.speedActive else spec.speedPassive
            if (active) {
                atkSpd += spec.attackSpeedActive
                atkDmg += spec.attackDamageActive
                armorMul += spec.armorMulActive
            }
        }
        MorpgAttributeHelper.syncTransient(
            player.m_21051_(Attributes.f_22276_),
            HP_UUID,
            "mmorpg_hotbar_hp",
            hpMul,
            AttributeModifier.Operation.MULTIPLY_TOTAL
        )
        // Health above the cap is lowered to it, so a shrinking HP multiplier cannot leave health
        // over the new maximum.
        if (player.m_21223_() > player.m_21233_()) player.m_21153_(player.m_21233_())
        MorpgAttributeHelper.syncTransient(
            player.m_21051_(Attributes.f_22279_),
            SPEED_UUID,
            "mmorpg_hotbar_speed",
            speed,
            AttributeModifier.Operation.MULTIPLY_TOTAL
        )
        // Damage uses ADDITION, so atkDmg is a flat amount, while the other totals are fractions
        // for MULTIPLY_TOTAL.
        MorpgAttributeHelper.syncTransient(
            player.m_21051_(Attributes.f_22281_),
            DAMAGE_UUID,
            "mmorpg_hotbar_damage",
            atkDmg,
            AttributeModifier.Operation.ADDITION
        )
        MorpgAttributeHelper.syncTransient(
            player.m_21051_(Attributes.f_22284_),
            ARMOR_UUID,
            "mmorpg_hotbar_armor",
            armorMul,
            AttributeModifier.Operation.MULTIPLY_TOTAL
        )
        MorpgAttributeHelper.syncTransient(
            player.m_21051_(Attributes.f_22283_),
            ATKSPD_UUID,
            "mmorpg_hotbar_atkspd",
            atkSpd,
            AttributeModifier.Operation.MULTIPLY_TOTAL
        )
    }

    /**
     * Fear state per entity UUID, shared across all entities and open to concurrent access.
     */
    private val FEARS = ConcurrentHashMap<java.util.UUID, FearState>()
    /**
     * Fixed modifier UUIDs let each sync target the same modifier every time instead of piling up
     * new ones.
     */
    private val FEAR_SPEED_UUID: java.util.UUID = java.util.UUID.fromString("a11a0b13-30d5-4d49-8303-47f4f6f57bc2")
    private val FEAR_ATK_UUID: java.util.UUID = java.util.UUID.fromString("b22b1c24-41e6-5e5a-9414-58a5b7c68cd3")
    /**
     * Feared entities get this fraction of extra speed through the speed modifier while fear
     * lasts.
     */
    private const val FEAR_SPEED_BONUS = 0.25
    private val HP_UUID: java.util.UUID = java.util.UUID.fromString("05137d54-18a2-4929-8b9e-d1c4dc1bc9d0")
    private val SPEED_UUID: java.util.UUID = java.util.UUID.fromString("557564d9-4bd6-4b15-97cd-c0f443ef26c2")
    private val DAMAGE_UUID: java.util.UUID = java.util.UUID.fromString("19f36266-810d-4386-a0c1-1dc204740bbf")
    private val ARMOR_UUID: java.util.UUID = java.util.UUID.fromString("851d3663-c3e7-470a-b343-bc33cd850b25")
    private val ATKSPD_UUID: java.util.UUID = java.util.UUID.fromString("7162d675-a2c2-4375-a1ca-09ec429d051b")
}

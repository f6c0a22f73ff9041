/*
 * Routes player combat numbers through the class combat layer, the ability lookup and every hotbar
 * ability the player holds, each stage receiving the value the previous one produced. Outgoing
 * hits carry mutable state in an AttackContext and record the crit result per thread. Incoming
 * damage, knockback, dodge and healing are folds over HotbarAbilities.allFor. Stun, silence, flee
 * and area queries are thin helpers.
 */
package ru.renvovia.mmorpg.core.combat

import kotlin.jvm.JvmStatic
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.damagesource.DamageTypes
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3
import ru.renvovia.mmorpg.core.ability.MorpgAbilityLookup
import ru.renvovia.mmorpg.core.classsystem.MorpgClassRuntime
import ru.renvovia.mmorpg.core.classsystem.MorpgStun
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.items.hotbar.HotbarAbilities

object MorpgCombat {

    /**
     * Mutable carrier that the class combat pass edits in place; baseDamage reads the current
     * damage, not the value given to the constructor.
     */
    class AttackContext(var damage: Float, var crit: Boolean = false, var counterAttack: Boolean = false, var playerAttack: Boolean = true, var convertToMagic: Boolean = false) {
        val baseDamage: Float get() = damage; fun isCrit() = crit; fun isCounter() = counterAttack; fun isPlayerAttack() = playerAttack
    }

    /**
     * Per-thread crit flag from the latest applyOutgoing on that thread, false until first set.
     */
    val LAST_CRIT: ThreadLocal<Boolean> = ThreadLocal.withInitial { false }

    /**
     * Returns whatever damage ctx holds after MorpgClassCombat has run; a null source falls back
     * to a plain player-attack source.
     */
    @JvmStatic fun applyOutgoing(attacker: Player, target: LivingEntity, ctx: AttackContext, source: DamageSource? = null): Float {
        MorpgCapabilities.get(attacker)
        MorpgClassCombat.applyOutgoing(attacker, target, ctx, source ?: attacker.damageSources().playerAttack(attacker))
        LAST_CRIT.set(ctx.crit)
        return ctx.damage
    }

    @JvmStatic fun applyIncoming(victim: Player, source: DamageSource, amount: Double, ignoreDodge: Boolean = false): Double {
        var v = MorpgClassCombat.applyIncoming(victim, source, amount.toFloat(), ignoreDodge, false).toDouble()
        // Damage fully absorbed by the class layer stops here, so ability and hotbar modifiers
        // never see zero or negative values.
        if (v <= 0.0) return 0.0
        v = MorpgAbilityLookup.modifyIncoming(victim, source, v)
        val magic = source.`is`(DamageTypes.MAGIC) || source.msgId == "hotbar_eye_magic"
        // Each hotbar ability gets the previous ability's result, so their effects compound in
        // allFor order.
        for (ability in HotbarAbilities.allFor(victim)) v = if (magic) ability.modifyIncomingMagicDamage(victim, v) else ability.modifyIncomingPhysicalDamage(victim, v)
        return v
    }

    @JvmStatic fun scaleKnockbackForce(victim: Player, force: Double): Double {
        var v = force; for (a in HotbarAbilities.allFor(victim)) v = a.modifyIncomingKnockback(victim, v); return v
    }
    @JvmStatic fun dodgeChance(victim: Player, base: Double): Double { var d = base; for (a in HotbarAbilities.allFor(victim)) d = a.dodgeChance(victim, d); return d }
    @JvmStatic fun healing(victim: Player, base: Double): Double { var h = base; for (a in HotbarAbilities.allFor(victim)) h = a.healingMultiplier(victim, h); return h }

    @JvmStatic fun applyStun(target: LivingEntity, durationMs: Long, bypassControl: Boolean = true) {
        MorpgStun.apply(target, durationMs, bypassControl)
    }

    @JvmStatic fun applyActiveSilence(player: Player, durationMs: Long) {
        MorpgClassRuntime.applySilence(player, durationMs)
    }

    @JvmStatic fun applyFlee(target: LivingEntity, source: Vec3, ticks: Int) {
        if (ticks <= 0) return
        // Push the target horizontally away from the source point
        val dir = target.position().subtract(source).normalize().scale(0.25)
        target.deltaMovement = target.deltaMovement.add(dir.x, 0.0, dir.z)
    }

    /**
     * Searches a cube of side 2×radius rather than a sphere, so matches near the corners can lie
     * up to radius×√3 away.
     */
    @JvmStatic fun <T : LivingEntity> findNearby(level: Level, pos: Vec3, radius: Double, cls: Class<T>, predicate: (T) -> Boolean = { true }): List<T> = level.getEntitiesOfClass(cls, AABB(pos.x - radius, pos.y - radius, pos.z - radius, pos.x + radius, pos.y + radius, pos.z + radius)) { predicate(it) }
}

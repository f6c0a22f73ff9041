/*
 * Handles duelist dash hits. DUELIST_DASHES keeps one state per dashing player, and
 * tickDuelistDash sweeps the path moved since the last tick and damages enemies in it. With a
 * talent, splashDashBehind also hits enemies beyond each struck target. Both add every victim to
 * the state's hit set, so an entity takes damage at most once per dash.
 */
@file:JvmName("MorpgAbilitiesImplKt")

package ru.renvovia.mmorpg.core.ability

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlin.math.max

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.player.Player
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3
import net.minecraftforge.common.ForgeMod

import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.combat.MorpgDamage
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

internal val DUELIST_DASHES = ConcurrentHashMap<UUID, DuelistDashState>()

internal fun tickDuelistDash(player: Player, data: MorpgPlayerData, now: Long) {
    if (player.m_9236_().f_46443_) return
    val state = DUELIST_DASHES[player.m_20148_()] ?: return
    // Expiry is checked here, so a stale entry is removed on the first tick after endTime, after
    // death, or after the class changes away from duelist (compared case-insensitively).
    if (!player.m_6084_() || !data.classId.equals("duelist", true) || now > state.endTime) {
        DUELIST_DASHES.remove(player.m_20148_())
        return
    }
    val currentPos = player.m_20182_()
    // Falls back to 2.0 when the player has no reach attribute, and the extra 0.4 widens the final
    // distance check.
    val reach = (player.m_21051_(ForgeMod.ENTITY_REACH.get())?.m_22135_() ?: 2.0) + 0.4
    // Box covering the path travelled since the last tick
    val sweep = duelistDashSweep(player, state.lastPos, currentPos).m_82400_(0.4)
    val source = MorpgDamage.create(player.m_9236_(), "duelist_dash", player)
    // Deals at least 1 damage, even when the attack attribute is lower.
    val baseDamage = max(1.0, player.m_21133_(Attributes.f_22281_)).toFloat()
    var hitAny = false
    for (target in player.m_9236_().m_45976_(LivingEntity::class.java, sweep)) {
        if (target != player && target.m_6084_() && target.m_20148_() !in state.hit && MorpgClassFx.isEnemy(player, target) && player.m_20270_(target) <= reach) {
            state.hit += target.m_20148_()
            target.m_6469_(source, baseDamage)
            if (MorpgClassFx.talent(data, "duelist_adrenaline")) splashDashBehind(player, target, baseDamage * 0.2f, source, state)
            hitAny = true
        }
    }
    if (hitAny) MorpgClassFx.play(player, ParticleTypes.f_123766_, 12, 0.4, 0.02, SoundEvents.f_12317_, 0.8f, 1.0f)
    // Storing the position here makes the next tick's sweep start where this one ended, so no
    // stretch of the path goes unchecked.
    state.lastPos = currentPos
}

// Damages enemies standing behind the primary target along the dash direction
private fun splashDashBehind(player: Player, primary: LivingEntity, splash: Float, source: DamageSource, state: DuelistDashState) {
    if (splash <= 0f) return
    // The (1.0, 0.0, 1.0) factors drop the vertical part, so a target straight above or below
    // gives a near-zero vector and the splash is skipped. For example, with the player at x=0 and
    // the target at x=3, the cube spans x 2.2 to 6.2. An enemy at x=5 is hit, while one at x=2.5
    // is not, since it stands before the target.
    val forward = primary.m_20182_().m_82546_(player.m_20182_()).m_82542_(1.0, 0.0, 1.0)
    if (forward.m_82556_() < 1.0e-6) return
    val dir = forward.m_82541_()
    val radius = 2.0
    val center = primary.m_20182_().m_82549_(dir.m_82490_(1.2))
    val box = AABB(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius, center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius)
    for (ent in player.m_9236_().m_45976_(LivingEntity::class.java, box)) {
        if (ent != primary && ent != player && ent.m_6084_() && ent.m_20148_() !in state.hit && MorpgClassFx.isEnemy(player, ent) && ent.m_20182_().m_82546_(primary.m_20182_()).m_82526_(dir) > 0.0) {
            state.hit += ent.m_20148_()
            ent.m_6469_(source, splash)
        }
    }
}

private fun duelistDashSweep(player: Player, from: Vec3, to: Vec3): AABB {
    val base = player.m_20191_()
    // dx, dy and dz shift the current box back to where it stood at from, and combining that with
    // the current box spans both positions.
    val dx = from.f_82479_ - to.f_82479_
    val dy = from.f_82480_ - to.f_82480_
    val dz = from.f_82481_ - to.f_82481_
    val moved = base.m_82386_(dx, dy, dz)
    return moved.m_82367_(base)
}

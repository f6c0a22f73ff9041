/*
 * Holds the shared dash table and the per-tick logic that turns an active duelist dash into hits.
 * Each tick it sweeps the box between the previous and current positions for enemies within reach.
 * state.hit limits each target to one hit per dash, and lastPos then advances so the next sweep
 * covers only new ground. With duelist_adrenaline every hit also splashes a fifth of the damage
 * onto enemies just beyond the target.
 */
package ru.renvovia.mmorpg.core.ability

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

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

// Активные рывки дуэлянтов по UUID игрока.
internal val DUELIST_DASHES: MutableMap<UUID, DuelistDashState> = ConcurrentHashMap()

internal fun tickDuelistDash(player: Player, data: MorpgPlayerData, now: Long) {
    // Returns at once when the level's f_46443_ is true, leaving the entry in place.
    if (player.m_9236_().f_46443_) return
    val state = DUELIST_DASHES[player.m_20148_()] ?: return
    // The entry is removed when m_6084_ is false, the class is no longer duelist
    // (case-insensitive), or now is past endTime; e.g. for an activation at 1000 the end is 1450,
    // and the tick at 1451 removes it.
    if (!player.m_6084_() || !data.classId.equals("duelist", ignoreCase = true) || now > state.endTime) {
        DUELIST_DASHES.remove(player.m_20148_()); return
    }

    val current = player.m_20182_()
    // Reach is the ENTITY_REACH value, or 2.0 if the attribute is absent, plus 0.4; e.g. 3.0 gives
    // 3.4.
    val reach = (player.m_21051_(ForgeMod.ENTITY_REACH.get())?.m_22135_() ?: 2.0) + 0.4
    val sweep = duelistDashSweep(player, state.lastPos, current).m_82400_(0.4)
    val source = MorpgDamage.create(player.m_9236_(), "duelist_dash", player)
    var any = false
    // Hit damage is the f_22281_ attribute value, but never below 1.0.
    val damage = kotlin.math.max(1.0, player.m_21133_(Attributes.f_22281_)).toFloat()
    for (target in player.m_9236_().m_45976_(LivingEntity::class.java, sweep)) {
        if (target === player || !target.m_6084_() || target.m_20148_() in state.hit) continue
        if (!MorpgClassFx.isEnemy(player, target) || player.m_20270_(target) > reach) continue
        // The target is marked before damage is dealt, so the splash pass skips it as well.
        state.hit.add(target.m_20148_())
        target.m_6469_(source, damage)
        if (MorpgClassFx.talent(data, "duelist_adrenaline")) {
            splashDashBehind(player, target, damage * 0.2F, source, state)
        }
        any = true
    }
    if (any) MorpgClassFx.play(player, ParticleTypes.f_123766_, 12, 0.4, 0.02, SoundEvents.f_12317_, 0.8F, 1.0F)
    state.lastPos = current
}

/**
 * Splash uses a box of radius 2 centred 1.2 blocks past primary, along the horizontal direction
 * from player to primary. It hits only enemies ahead of primary (positive dot product), and
 * because state.hit is shared, a splashed enemy cannot be hit directly later in the dash.
 */
private fun splashDashBehind(player: Player, primary: LivingEntity, splash: Float, source: DamageSource, state: DuelistDashState) {
    if (splash <= 0F) return
    var away = primary.m_20182_().m_82546_(player.m_20182_())
    away = Vec3(away.f_82479_, 0.0, away.f_82481_)
    // When player and primary share a horizontal spot there is no direction, so no splash is
    // dealt.
    if (away.m_82556_() < 1.0e-6) return
    val dir = away.m_82541_()
    val radius = 2.0
    val center = primary.m_20182_().m_82549_(dir.m_82490_(1.2))
    val box = AABB(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius, center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius)
    for (ent in player.m_9236_().m_45976_(LivingEntity::class.java, box)) {
        if (ent === primary || ent === player || !ent.m_6084_() || ent.m_20148_() in state.hit || !MorpgClassFx.isEnemy(player, ent)) continue
        val rel = ent.m_20182_().m_82546_(primary.m_20182_())
        if (rel.m_82526_(dir) <= 0.0) continue
        state.hit.add(ent.m_20148_())
        ent.m_6469_(source, splash)
    }
}

/**
 * Offsets the current box by (from − to) and combines it with the current box, so fast movement
 * between ticks leaves no gap.
 */
private fun duelistDashSweep(player: Player, from: Vec3, to: Vec3): AABB {
    val current = player.m_20191_()
    val start = current.m_82386_(from.f_82479_ - to.f_82479_, from.f_82480_ - to.f_82480_, from.f_82481_ - to.f_82481_)
    return start.m_82367_(current)
}

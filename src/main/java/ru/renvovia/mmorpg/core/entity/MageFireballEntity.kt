/*
 * Fires a gravity-free thrown projectile that carries a damage value and an explosion power and
 * remembers its launch point. It explodes when it hits an entity or a block, when it is hit
 * itself, or once it has travelled far enough. detonate handles all the effects: it gathers living
 * entities in a cube, filters them by radius and enemy status, deals damage that drops with
 * distance, applies a stun, spawns particles and a sound, and then removes the projectile. launch
 * must be called after construction to set these values, and m_7380_ and m_7378_ persist them so a
 * reloaded fireball keeps its strength and range.
 */
package ru.renvovia.mmorpg.core.entity

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientGamePacketListener
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.entity.projectile.ThrowableItemProjectile
import net.minecraft.world.item.Item
import net.minecraft.world.item.Items
import net.minecraft.world.level.Level
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.EntityHitResult
import net.minecraft.world.phys.Vec3
import net.minecraftforge.network.NetworkHooks
import net.minecraft.nbt.CompoundTag
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.classsystem.MorpgStun
import ru.renvovia.mmorpg.core.combat.MorpgDamage

class MageFireballEntity(type: EntityType<out MageFireballEntity>, level: Level) : ThrowableItemProjectile(type, level) {
    /**
     * These defaults of 6 and 1 match the fallbacks that m_7378_ uses when the tags are missing.
     */
    private var damage = 6f
    private var explosionPower = 1
    /**
     * Launch origin, which the range check in m_8119_ measures from.
     */
    private var startX = 0.0
    private var startY = 0.0
    private var startZ = 0.0

    init {
        m_20242_(true)
    }

    fun launch(owner: LivingEntity, damage: Float, explosionPower: Int, velocity: Float, motion: Vec3? = null) {
        this.damage = damage
        // A power below 1 is raised to 1.
        this.explosionPower = maxOf(1, explosionPower)
        m_5602_(owner)
        startX = owner.m_20185_()
        startY = owner.m_20188_()
        startZ = owner.m_20189_()
        m_20242_(true)
        // Spawns at the owner's m_20185_ and m_20189_, 0.1 below its m_20188_ value.
        m_6034_(owner.m_20185_(), owner.m_20188_() - 0.1, owner.m_20189_())
        // An explicit motion vector is applied as given and sets f_19864_; otherwise m_37251_
        // builds the motion from the owner's rotation and the velocity.
        if (motion != null) {
            m_20256_(motion)
            f_19864_ = true
        } else {
            m_37251_(owner, owner.m_146909_(), owner.m_146908_(), 0.0f, velocity, 0.0f)
        }
    }

    override fun m_7881_(): Item = Items.f_42613_

    override fun m_8119_() {
        super.m_8119_()
        (this as Entity).m_20242_(true)
        // detonates once it is 50 blocks away from the launch point
        if (!this.m_9236_().f_46443_ && (this as Entity).m_20275_(startX, startY, startZ) >= 2500.0) {
            detonate(this.m_20182_(), explosionPower)
            return
        }
        // Trail particles are spawned only when the level is a ServerLevel.
        val server = this.m_9236_() as? ServerLevel ?: return
        server.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 2, 0.02, 0.02, 0.02, 0.001)
        server.m_8767_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 1, 0.01, 0.01, 0.01, 0.001)
    }

    override fun m_5790_(result: EntityHitResult) {
        super.m_5790_(result)
        detonate(result.m_82450_(), explosionPower)
    }

    override fun m_8060_(result: BlockHitResult) {
        super.m_8060_(result)
        // A block hit detonates at Vec3.m_82512_ of the hit block position.
        detonate(Vec3.m_82512_(result.m_82425_()), explosionPower)
    }

    override fun m_6469_(source: DamageSource, amount: Float): Boolean {
        // Any positive amount detonates it with the power reduced by 2 but not below 1; for
        // example, power 5 becomes 3, which gives radius 3.0. The method returns true in every
        // case.
        if (!this.m_9236_().f_46443_ && amount > 0f) {
            detonate(this.m_20182_(), maxOf(1, explosionPower - 2))
        }
        return true
    }

    override fun m_20068_(): Boolean = true

    override fun m_7380_(tag: CompoundTag) {
        super.m_7380_(tag)
        tag.m_128350_("Damage", damage)
        tag.m_128405_("ExplosionPower", explosionPower)
        tag.m_128347_("StartX", startX)
        tag.m_128347_("StartY", startY)
        tag.m_128347_("StartZ", startZ)
    }

    override fun m_7378_(tag: CompoundTag) {
        super.m_7378_(tag)
        damage = if (tag.m_128441_("Damage")) tag.m_128457_("Damage") else 6.0f
        // A saved power is clamped to at least 1 again. Missing start coordinates fall back to the
        // current position, so range is then counted from where the fireball was loaded.
        explosionPower = if (tag.m_128441_("ExplosionPower")) maxOf(1, tag.m_128451_("ExplosionPower")) else 1
        startX = if (tag.m_128441_("StartX")) tag.m_128459_("StartX") else this.m_20185_()
        startY = if (tag.m_128441_("StartY")) tag.m_128459_("StartY") else this.m_20186_()
        startZ = if (tag.m_128441_("StartZ")) tag.m_128459_("StartZ") else this.m_20189_()
    }

    override fun m_5654_(): Packet<ClientGamePacketListener> = NetworkHooks.getEntitySpawningPacket(this)

    private fun detonate(center: Vec3, power: Int) {
        // When f_46443_ is set or m_6084_ is false, the projectile is only removed, with no damage
        // or effects.
        if (this.m_9236_().f_46443_ || !this.m_6084_()) {
            this.m_146870_()
            return
        }

        val radius = explosionRadius(power)
        // The cube query is coarse; the distance check below trims its results to a sphere of the
        // same radius.
        val box = AABB(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
            center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius)
        val owner = this.m_19749_()
        this.m_9236_().m_45976_(LivingEntity::class.java, box).forEach { target ->
            if (target === owner || owner is Player && !MorpgClassFx.isEnemy(owner, target)) return@forEach
            val distance = target.m_20182_().m_82554_(center)
            if (distance > radius) return@forEach
            // Damage drops 10% per block of distance, capped at 40%: at 2.5 blocks the falloff is
            // 0.75, so 6 damage becomes 4.5.
            val falloff = 1.0f - minOf(0.4f, distance.toFloat() * 0.1f)
            target.m_6469_(MorpgDamage.projectileMagic(this.m_9236_(), "mage_fireball", this, owner), damage * falloff)
            // The stun scales from 2400 ms at the center to 400 ms at the edge: with radius 3 and
            // distance 1.5 the factor is 0.5, giving 1400 ms.
            val distanceFactor = 1.0 - minOf(1.0, distance / maxOf(0.1, radius))
            val stunMs = kotlin.math.round(400.0 + 2000.0 * distanceFactor).toLong()
            MorpgStun.apply(target, stunMs)
        }

        val server = this.m_9236_() as? ServerLevel
        if (server != null) {
            server.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.0, 0.0, 0.0, 0.0)
            // Particle counts grow with power; power 3 spawns 28 and 16 particles.
            server.m_8767_(ParticleTypes.f_123744_, center.f_82479_, center.f_82480_, center.f_82481_, 16 + power * 4, 0.2, 0.2, 0.2, 0.08)
            server.m_8767_(ParticleTypes.f_123762_, center.f_82479_, center.f_82480_, center.f_82481_, 10 + power * 2, 0.2, 0.2, 0.2, 0.04)
            server.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 0.7f, 1.0f)
        }
        this.m_146870_()
    }

    /**
     * Power is clamped to 1..9 and mapped in pairs, so power 1 gives 2.0 and 9 or more gives 6.0.
     */
    private fun explosionRadius(level: Int): Double = when (maxOf(1, minOf(9, level))) {
        1, 2 -> 2.0
        3, 4 -> 3.0
        5, 6 -> 4.0
        7, 8 -> 5.0
        else -> 6.0
    }
}

/*
 * A trader-guard mob tied to a trader id and a home stand, both stored in persistentData. It
 * attacks nearby zombies and anything that hurts it. Whenever it has no target and has not been
 * provoked, it walks back to its stand. bind sets up the tie, provoke and defend assign targets
 * from outside, and the Provoked flag is saved in the entity tag.
 */
package ru.renvovia.mmorpg.core.entity

import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.nbt.CompoundTag
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.PathfinderMob
import net.minecraft.world.entity.ai.attributes.AttributeSupplier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.ai.goal.FloatGoal
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal
import net.minecraft.world.entity.monster.Zombie
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level

class ZharunEntity(type: EntityType<out ZharunEntity>, level: Level) : PathfinderMob(type, level) {
    /**
     * A cache of the stand position, which is null after loading until m_8024_ rebuilds it from
     * persistentData.
     */
    private var home: BlockPos? = null
    var provoked = false

    fun bind(traderId: UUID, stand: BlockPos) {
        // The trader id and the stand are written to persistentData rather than to the tag handled
        // by m_7380_, so these two values persist without that code.
        persistentData.m_128362_("zharun_trader", traderId)
        home = stand
        persistentData.m_128356_("zharun_home", stand.m_121878_())
    }

    /**
     * Returns null for a Zharun that was never bound.
     */
    fun traderId(): UUID? = if (persistentData.m_128403_("zharun_trader")) persistentData.m_128342_("zharun_trader") else null

    init {
        f_21364_ = 8
    }

    override fun m_8099_() {
        f_21345_.m_25352_(0, FloatGoal(this))
        // Lower numbers take precedence, so melee at 2 wins over strolling at 6 and looking at 8
        // and 9. In the target selector, retaliation at 1 outranks hunting zombies at 2.
        f_21345_.m_25352_(2, MeleeAttackGoal(this, 1.1, true))
        f_21345_.m_25352_(6, WaterAvoidingRandomStrollGoal(this, 0.7))
        f_21345_.m_25352_(8, LookAtPlayerGoal(this, Player::class.java, 10.0f))
        f_21345_.m_25352_(9, RandomLookAroundGoal(this))
        f_21346_.m_25352_(1, HurtByTargetGoal(this))
        f_21346_.m_25352_(2, NearestAttackableTargetGoal(this, Zombie::class.java, true))
    }

    // Walks back to its stand when idle and more than 6 blocks away from it.
    override fun m_8024_() {
        // m_7378_ does not restore home, so the first tick after loading rebuilds it from the
        // saved long value.
        if (home == null && persistentData.m_128441_("zharun_home")) {
            home = BlockPos.m_122022_(persistentData.m_128454_("zharun_home"))
        }
        val stand = home
        // 36.0 is 6 squared. For example, with the stand at (10, 64, 10), the target point is
        // (10.5, 64, 10.5); a mob at (17.5, 64, 10.5) is 49 away squared, so it heads back.
        if (!provoked && m_5448_() == null && stand != null && m_20275_(stand.m_123341_() + 0.5, stand.m_123342_().toDouble(), stand.m_123343_() + 0.5) > 36.0) {
            f_21344_.m_26519_(stand.m_123341_() + 0.5, stand.m_123342_().toDouble(), stand.m_123343_() + 0.5, 0.9)
        }
        super.m_8024_()
    }

    override fun m_7380_(tag: CompoundTag) {
        super.m_7380_(tag)
        tag.m_128379_("Provoked", provoked)
    }

    override fun m_7378_(tag: CompoundTag) {
        super.m_7378_(tag)
        provoked = tag.m_128471_("Provoked")
    }

    fun provoke(player: Player) {
        // Unlike defend, this sets provoked, which is saved and stops the walk home for good,
        // because no shown code sets it back to false apart from loading a saved tag.
        provoked = true
        m_6710_(player)
        m_21561_(true)
    }

    fun defend(mob: LivingEntity) {
        m_6710_(mob)
        m_21561_(true)
    }

    companion object {
        /**
         * MorpgEntityAttributes registers this set for ZHARUN.
         */
        fun attributes(): AttributeSupplier = m_21552_()
            .m_22268_(Attributes.f_22276_, 40.0)
            .m_22268_(Attributes.f_22279_, 0.28)
            .m_22268_(Attributes.f_22281_, 11.0)
            .m_22268_(Attributes.f_22277_, 24.0)
            .m_22268_(Attributes.f_22284_, 4.0)
            .m_22265_()
    }
}

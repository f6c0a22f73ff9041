/*
 * Defines a hostile mob that alternates between chasing and fleeing its nearest prey, plus
 * companion code that spawns it near players. Each call of m_8024_ picks prey again through
 * findPrey and advances the shared prey, rush, phaseLeft and biteCd state. RushGoal only reads
 * that state and steers toward the prey or 9 blocks away from it. tickPlayer limits how often it
 * acts, caps the local count and may add a pack through spawnPackMember.
 */
package ru.renvovia.mmorpg.core.entity

import java.util.EnumSet
import kotlin.math.cos
import kotlin.math.sin
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.MobSpawnType
import net.minecraft.world.entity.PathfinderMob
import net.minecraft.world.entity.ai.attributes.AttributeSupplier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.ai.goal.FloatGoal
import net.minecraft.world.entity.ai.goal.Goal
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal
import net.minecraft.world.entity.animal.Animal
import net.minecraft.world.entity.monster.Enemy
import net.minecraft.world.entity.monster.hoglin.Hoglin
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.Level
import net.minecraft.world.level.levelgen.Heightmap
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3
import ru.renvovia.mmorpg.core.combat.MorpgClassCombat
import ru.renvovia.mmorpg.core.registry.ModItems

/**
 * Адская лисица — хищник. Охотится на игроков и животных в радиусе [NEAR]: подходит вплотную,
 * кусает цель и накладывает адский огонь на [HELLFIRE_MS], через [BITE_TICKS] тиков отбегает
 * на [FLEE_TICKS] тиков и снова возвращается к охоте. 30 HP.
 */
class HellfoxEntity(type: EntityType<out HellfoxEntity>, level: Level) : PathfinderMob(type, level), Enemy {

    /** Текущая цель — ближайший живой игрок (не наблюдатель и не в творческом режиме) или животное в радиусе охоты. null — свободен. */
    private var prey: LivingEntity? = null

    /** true — охота, false — отступление на [FLEE_TICKS] после укусов. */
    private var rush = true

    /** Таймер текущей фазы (охота/бегство). */
    private var phaseLeft = 0

    /** Кулдаун между укусами — сколько тиков осталось до следующего. */
    private var biteCd = 0

    init {
        f_21364_ = 6
        m_274367_(1.0f)
    }

    override fun m_5825_(): Boolean = true

    override fun m_8099_() {
        f_21345_.m_25352_(0, FloatGoal(this))
        f_21345_.m_25352_(2, RushGoal())
        f_21345_.m_25352_(7, WaterAvoidingRandomStrollGoal(this, 0.8))
        f_21345_.m_25352_(8, LookAtPlayerGoal(this, Player::class.java, 12f))
    }

    override fun m_8024_() {
        val hit = findPrey()
        // With no prey the hunt state is reset so the next target starts in rush with no running
        // timer; biteCd is left as it is and only counts down while prey exists.
        if (hit == null) {
            prey = null
            rush = true
            phaseLeft = 0
            m_6710_(null)
            m_21561_(false)
        } else {
            prey = hit
            // m_21561_ gets the phase flag: true while rushing, false while fleeing.
            m_21561_(rush)
            if (biteCd > 0) biteCd--
            if (rush) {
                // Охота: подошли вплотную — кусаем и считаем промежуток для бегства.
                if (m_20270_(hit) <= BITE_REACH) {
                    // The bite phase starts only once, on the first tick in reach. Staying in
                    // reach does not restart it, so it always ends 16 ticks later.
                    if (phaseLeft == 0) phaseLeft = BITE_TICKS
                    if (biteCd <= 0) {
                        hit.f_19802_ = 0
                        // Hellfire is applied only when m_7327_ reports true.
                        if (m_7327_(hit)) MorpgClassCombat.applyHellfireFromMob(hit, this, HELLFIRE_MS)
                        biteCd = 8
                    }
                }
                // Once started, phaseLeft falls every tick even if the prey leaves reach. Example:
                // bites land on ticks 1 and 9 (biteCd 8), phaseLeft reaches 0 on tick 16, and the
                // fox switches to 32 flee ticks.
                if (phaseLeft > 0) {
                    phaseLeft--
                    if (phaseLeft == 0) {
                        rush = false
                        phaseLeft = FLEE_TICKS
                    }
                }
            } else {
                // Бегство: через [FLEE_TICKS] разворачиваемся и возвращаемся к охоте.
                phaseLeft--
                if (phaseLeft <= 0) {
                    rush = true
                    // phaseLeft is cleared so the next approach starts a new 16-tick bite phase.
                    phaseLeft = 0
                }
            }
        }
        // The parent step runs after the hunt state is updated.
        super.m_8024_()
    }

    private fun findPrey(): LivingEntity? {
        val box = m_20191_().m_82400_(NEAR)
        // Players come only from the first query, because huntable accepts only Hoglin or Animal,
        // so nothing is listed twice. The nearest match by m_20280_ wins, and an empty box gives
        // null.
        return (m_9236_().m_6443_(Player::class.java, box) { it.m_6084_() && !it.m_5833_() && !it.m_7500_() } +
            m_9236_().m_6443_(LivingEntity::class.java, box) { huntable(it) })
            .filter { it.m_6084_() }
            .minByOrNull { it.m_20280_(this) }
    }

    private fun huntable(e: LivingEntity): Boolean {
        if (!e.m_6084_() || e == this) return false
        return e is Hoglin || e is Animal
    }

    /**
     * Both m_8036_ and m_8045_ hold only while the prey set in m_8024_ is alive, so the goal ends
     * as soon as that prey is cleared or dies.
     */
    private inner class RushGoal : Goal() {
        init {
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK))
        }

        override fun m_8036_(): Boolean = prey?.m_6084_() == true

        override fun m_8045_(): Boolean = m_8036_()

        override fun m_8037_() {
            val creature = prey ?: return
            f_21365_.m_24960_(creature, 40f, 40f)
            if (rush) {
                f_21344_.m_5624_(creature, RUSH_SPEED)
            } else {
                m_6710_(null)
                // The flee target is the prey-to-fox vector scaled to 9 blocks in x and z at the
                // current height. Example: an offset of (3, 0, 4) has length 5 and gives a target
                // 5.4 and 7.2 away.
                val away = m_20182_().m_82546_(creature.m_20182_())
                // The 0.1 floor avoids division by zero when the fox and the prey overlap. A
                // vertical offset counts in the length, so it shortens the horizontal run.
                val len = away.m_82553_().coerceAtLeast(0.1)
                f_21344_.m_26519_(
                    m_20185_() + away.f_82479_ / len * 9.0,
                    m_20186_(),
                    m_20189_() + away.f_82481_ / len * 9.0,
                    FLEE_SPEED,
                )
            }
        }
    }

    override fun m_7472_(source: DamageSource, looting: Int, recentlyHit: Boolean) {
        // Лут при смерти: пепел лисицы и ванильные предметы.
        m_19983_(ItemStack(ModItems.HELLFOX_CINDER.get(), 1 + f_19796_.m_188503_(2)))
        if (f_19796_.m_188501_() < 0.45f) m_19998_(Items.f_42593_)
        // The size of this stack grows with looting through m_188503_(3 + looting).
        m_19983_(ItemStack(Items.f_42588_, 1 + f_19796_.m_188503_(3 + looting)))
        if (f_19796_.m_188501_() < 0.15f) m_19998_(Items.f_42542_)
    }

    companion object {
        /** Радиус поиска добычи. */
        private const val NEAR = 18.0

        /** Дистанция укуса. */
        private const val BITE_REACH = 2.2f

        /** Длительность фазы укусов и фазы бегства (тики сервера). */
        private const val BITE_TICKS = 16
        private const val FLEE_TICKS = 32

        /** Скорость погони и бегства. */
        private const val RUSH_SPEED = 1.2
        private const val FLEE_SPEED = 1.3

        /** Длительность адского огня, мс. */
        private const val HELLFIRE_MS = 3_000L

        /** Шанс появления одной лисицы при проверке спавна. */
        private const val NATURAL_SPAWN_CHANCE = 0.12f

        /** Шанс на пак (3 шт). */
        private const val PACK_CHANCE = 0.2f
        private const val PACK_SIZE = 3

        fun attributes(): AttributeSupplier {
            return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 30.0)
                .m_22268_(Attributes.f_22279_, 0.36)
                .m_22268_(Attributes.f_22281_, 9.0)
                .m_22268_(Attributes.f_22277_, 28.0)
                .m_22265_()
        }

        /** Обработка одного игрока в тике сервера: спавн лисицы поодаль от него. */
        fun tickPlayer(player: ServerPlayer) {
            // Acts only when player.f_19797_ is a multiple of 80.
            if (player.f_19797_ % 80 != 0) return
            val level = player.m_284548_()
            if (level.m_46472_() != Level.f_46429_) return
            val near = AABB(player.m_20183_()).m_82400_(48.0)
            val have = level.m_6443_(HellfoxEntity::class.java, near) { it.m_6084_() }.size
            // At most 4 living foxes may be within 48 blocks before a new one is tried; this check
            // runs before the chance roll.
            if (have >= 4) return
            if (level.f_46441_.m_188501_() > NATURAL_SPAWN_CHANCE) return
            val ang = level.f_46441_.m_188500_() * Math.PI * 2
            // Offsets are cut toward zero by toInt. Example: ang 2.0 and dist 20 give x offset -8
            // (cos 2.0 × 20 ≈ -8.32) and z offset 18.
            val dist = 18 + level.f_46441_.m_188503_(16)
            val pos = BlockPos(
                player.m_146903_() + (cos(ang) * dist).toInt(),
                player.m_146904_(),
                player.m_146907_() + (sin(ang) * dist).toInt(),
            )
            if (!level.m_46805_(pos)) return
            // The player's y is replaced by the heightmap top at that column.
            val stand = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos)
            val mob = MorpgEntityTypes.HELLFOX.get().m_20615_(level) ?: return
            mob.m_7678_(
                stand.m_123341_() + 0.5,
                stand.m_123342_().toDouble(),
                stand.m_123343_() + 0.5,
                level.f_46441_.m_188501_() * 360f,
                0f,
            )
            if (!level.m_45786_(mob)) return
            mob.m_6518_(level, level.m_6436_(stand), MobSpawnType.NATURAL, null, null)
            // A pack is tried only after the leader is added.
            if (!level.m_7967_(mob)) return
            if (level.f_46441_.m_188501_() < PACK_CHANCE) {
                // Each of the 3 members may fail alone, and the pack ignores the cap of 4, so 3
                // nearby foxes can grow to 7.
                repeat(PACK_SIZE) { spawnPackMember(level, mob.m_20182_()) }
            }
        }

        private fun spawnPackMember(level: ServerLevel, around: Vec3) {
            val ang = level.f_46441_.m_188500_() * Math.PI * 2
            // Members land 2.0 plus 4.0 × m_188500_() blocks from the leader's position.
            val dist = 2.0 + level.f_46441_.m_188500_() * 4.0
            val pos = BlockPos(
                (around.f_82479_ + cos(ang) * dist).toInt(),
                around.f_82480_.toInt(),
                (around.f_82481_ + sin(ang) * dist).toInt(),
            )
            if (!level.m_46805_(pos)) return
            val stand = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos)
            val mob = MorpgEntityTypes.HELLFOX.get().m_20615_(level) ?: return
            mob.m_7678_(
                stand.m_123341_() + 0.5,
                stand.m_123342_().toDouble(),
                stand.m_123343_() + 0.5,
                level.f_46441_.m_188501_() * 360f,
                0f,
            )
            if (!level.m_45786_(mob)) return
            mob.m_6518_(level, level.m_6436_(stand), MobSpawnType.NATURAL, null, null)
            // The m_7967_ result is not checked here, unlike in tickPlayer.
            level.m_7967_(mob)
        }
    }
}

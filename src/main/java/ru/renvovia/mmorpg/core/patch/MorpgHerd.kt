/*
 * Gives cows, pigs, sheep, chickens and zombified piglins herd behaviour on the server through
 * Forge event handlers. A hurt event marks the victim and every same-class mob within 16 blocks as
 * provoked and records who hit them. Each mob's tick then checks about once a second whether it is
 * both provoked and in a big enough herd, and if so picks a target. Mobs with a target walk to it
 * and hit on a timer, and cows also dig blocks toward players. All timers live in UUID-keyed maps
 * that are cleared on death.
 */
package ru.renvovia.mmorpg.core.patch

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.MobSpawnType
import net.minecraft.world.entity.animal.Chicken
import net.minecraft.world.entity.animal.Cow
import net.minecraft.world.entity.animal.Pig
import net.minecraft.world.entity.animal.Sheep
import net.minecraft.world.entity.monster.ZombifiedPiglin
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.state.BlockState
import net.minecraftforge.event.entity.living.LivingDamageEvent
import net.minecraftforge.event.entity.living.LivingDeathEvent
import net.minecraftforge.event.entity.living.LivingEvent
import net.minecraftforge.event.entity.living.LivingHurtEvent
import net.minecraftforge.event.entity.living.MobSpawnEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

import ru.renvovia.mmorpg.core.classsystem.MorpgDruid
import ru.renvovia.mmorpg.core.classsystem.MorpgStun
import ru.renvovia.mmorpg.core.combat.MorpgDamage

/**
 * Коровы, свиньи, овцы, курицы, зомбифицированные пиглины.
 *
 * Правила стаи:
 *  - в бой идёт только спровоцированная особь в стае (больше 3 одного вида рядом);
 *  - цель — обидчик, если он жив и рядом (≤16), иначе ближайший игрок;
 *  - питомец друида в логике стаи не участвует.
 * Корова роет мягкие блоки на пути к игроку, её удар оглушает и отбрасывает цель.
 * При естественном спавне одиночке без сородичей в радиусе 6 докидываются ещё 1–5.
 */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object MorpgHerd {
    /**
     * Used both as the radius for counting herd members and as the radius for spreading a
     * provocation.
     */
    private const val GROUP_RADIUS = 16.0
    private const val GROUP_THRESHOLD = 3        // стая — это больше 3 одинаковых мобов рядом
    /**
     * Wall-clock milliseconds, compared against System.currentTimeMillis(), so they do not depend
     * on the tick rate.
     */
    private const val AGGRO_MS = 60_000L         // «гнев» длится минуту
    private const val PROVOKE_MS = 60_000L       // провокация длится минуту с последнего удара
    private const val DIG_INTERVAL_MS = 2500L
    /**
     * Every map is keyed by entity UUID and shared by several event handlers, and onDeath removes
     * each entity's entries.
     */
    private val aggroUntil = ConcurrentHashMap<UUID, Long>()
    private val provoked = ConcurrentHashMap<UUID, Long>()       // до какого момента спровоцирован
    private val provokedBy = ConcurrentHashMap<UUID, UUID>()     // кто ударил (на него переключается)
    /**
     * Next time a cow may dig; this makes one dig attempt at most every 2.5 s.
     */
    private val digNext = ConcurrentHashMap<UUID, Long>()
    private const val ATTACK_INTERVAL_MS = 1800L
    private const val ATTACK_RANGE = 2.0
    /**
     * Next time a mob may hit; a cooldown of 1800 ms per mob.
     */
    private val attackNext = ConcurrentHashMap<UUID, Long>()

    /**
     * Урон основной атаки по типу. Мирный скот — питомец друида наносит на 2 больше.
     */
    fun damageFor(e: LivingEntity): Float {
        // Any herd mob that is not one of the four livestock classes, in practice the zombified
        // piglin, gets 5.
        val base = when {
            e is Cow -> 4f
            e is Pig -> 3f
            e is Sheep -> 3f
            e is Chicken -> 2f
            else -> 5f
        }
        // The pet bonus only applies to livestock: a pet cow deals 4 + 2 = 6, while a pet
        // zombified piglin stays at 5.
        val peaceful = e is Cow || e is Pig || e is Sheep || e is Chicken
        return if (peaceful && MorpgDruid.isPet(e)) base + 2f else base
    }

    fun isHerdMob(e: LivingEntity): Boolean = e is Cow || e is Pig || e is Sheep || e is Chicken || e is ZombifiedPiglin

    @SubscribeEvent
    @JvmStatic
    fun onMobTick(event: LivingEvent.LivingTickEvent) {
        val e = event.entity
        if (e.m_9236_().f_46443_ || e !is Mob || !isHerdMob(e)) return
        val level = e.m_9236_() as? ServerLevel ?: return
        val now = System.currentTimeMillis()
        val isPet = MorpgDruid.isPet(e)

        // У кого есть цель — идёт к ней и бьёт по таймеру; зомбифицированный пиглин дерётся ванильно.
        if (e.m_5448_() != null && e !is ZombifiedPiglin) tickHerdAttack(e, level, now)

        // Коровы: при атаке на игрока роют преграды, чтобы дойти до цели.
        if (e is Cow && e.m_5448_() is Player) {
            // A missing entry counts as 0, so the first tick with a player target digs at once.
            val next = digNext[e.m_20148_()] ?: 0L
            if (now >= next) { digNext[e.m_20148_()] = now + DIG_INTERVAL_MS; digSoftBlock(level, e) }
        } else if (e is Cow) {
            digNext.remove(e.m_20148_())
        }
        // Питомец друида в логике стаи не участвует.
        if (isPet) return

        // Логика стаи — раз в секунду.
        if (e.f_19797_ % 20 != 0) return

        // Herd membership is an exact runtime class match, so subclasses of the same animal count
        // as different kinds.
        val sameKind = e.javaClass
        val neighbours = level.m_6443_(LivingEntity::class.java, e.m_20191_().m_82400_(GROUP_RADIUS)) {
            it.m_6084_() && it !== e && it.javaClass == sameKind
        }
        // В бой идёт только спровоцированная особь в стае.
        val groupTarget = (neighbours.size + 1) > GROUP_THRESHOLD
        val provokedNow = (provoked[e.m_20148_()] ?: 0L) > now
        val aggroEnd = aggroUntil[e.m_20148_()]
        val hostileGroup = groupTarget && provokedNow
        if (hostileGroup) {
            // A target is chosen only when no anger timer exists; if no target is found, nothing
            // is stored and the next second tries again.
            if (aggroEnd == null) {
                val t = resolveTarget(level, e)
                if (t != null) { e.m_6710_(t); aggroUntil[e.m_20148_()] = now + AGGRO_MS }
            } else if (now >= aggroEnd) {
                e.m_6710_(null)   // гнев кончился
                aggroUntil.remove(e.m_20148_())
            }
        } else {
            // Стая мала или особь не спровоцирована — мирная, в бой не лезет.
            e.m_6710_(null)
            // Clearing these on calm means the next provocation starts fresh with a new timer and
            // a new offender.
            aggroUntil.remove(e.m_20148_())
            provokedBy.remove(e.m_20148_())   // провокация снята — тот, на кого кинулись, больше не цель
        }
    }

    /** Удар по животному провоцирует и его, и всех сородичей вокруг. */
    @SubscribeEvent
    @JvmStatic
    fun onHerdHurt(event: LivingHurtEvent) {
        val victim = event.entity
        if (victim.m_9236_().f_46443_ || !isHerdMob(victim)) return
        // A player attacker from MorpgDamage is preferred; otherwise the direct source is used
        // only if it is a Mob other than the victim, and any other hit provokes nobody.
        val attacker: LivingEntity = MorpgDamage.playerAttacker(event.source) as? LivingEntity
            ?: (event.source.m_7639_() as? LivingEntity)?.takeIf { it !== victim && it is Mob } ?: return
        val level = victim.m_9236_() as? ServerLevel ?: return
        val now = System.currentTimeMillis()
        // Табун одного вида разом свирепеет за того, кто ударил.
        val sameKind = victim.javaClass
        // The search box includes the victim itself, since it matches its own class.
        for (m in level.m_45976_(LivingEntity::class.java, victim.m_20191_().m_82400_(GROUP_RADIUS))) {
            if (m.m_6084_() && m.javaClass == sameKind) {
                provoked[m.m_20148_()] = now + PROVOKE_MS
                provokedBy[m.m_20148_()] = attacker.m_20148_()
            }
        }
        // The victim is written again outside the loop, so it is marked even if it fails the alive
        // check inside the loop.
        provoked[victim.m_20148_()] = now + PROVOKE_MS
        provokedBy[victim.m_20148_()] = attacker.m_20148_()
    }

    /** Моб с целью бежит к ней и наносит урон авто-атакой по таймеру. */
    private fun tickHerdAttack(mob: Mob, level: ServerLevel, now: Long) {
        val t = mob.m_5448_() ?: return
        // An invalid target is cleared here, so the tick's herd logic later sees no target.
        if (t === mob || !t.m_6084_() || t.m_5833_()) { mob.m_6710_(null); return }
        val dist = mob.m_20280_(t)
        // Distances are squared: 256 is 16 blocks, and ATTACK_RANGE 2.0 below becomes 4.0.
        if (dist > 16.0 * 16.0) { mob.m_6710_(null); return }   // цель сбежала — гнев проходит
        mob.m_21573_().m_5624_(t, 1.2)
        if (dist <= ATTACK_RANGE * ATTACK_RANGE) {
            // The timer starts only once the mob is in range, so the first hit in range lands at
            // once and later hits come every 1800 ms.
            val next = attackNext[mob.m_20148_()] ?: 0L
            if (now >= next) {
                attackNext[mob.m_20148_()] = now + ATTACK_INTERVAL_MS
                t.m_6469_(mob.m_269291_().m_269333_(mob), damageFor(mob))
            }
        }
    }

    /** Естественный спавн: если рядом нет своего вида, докидываем 1–5 одинаковых. */
    @SubscribeEvent
    @JvmStatic
    fun onFinalizeSpawn(event: MobSpawnEvent.FinalizeSpawn) {
        // Reinforcements come only for natural and chunk-generation spawns, so spawners, eggs and
        // commands never trigger them.
        if (event.spawnType != MobSpawnType.NATURAL && event.spawnType != MobSpawnType.CHUNK_GENERATION) return
        val mob = event.entity
        if (!isHerdMob(mob)) return
        val level = event.level
        if (level.m_5776_()) return
        val sameKind = mob.javaClass
        // Есть ли в радиусе 6 живой моб того же вида.
        val nearSame = level.m_45976_(LivingEntity::class.java, mob.m_20191_().m_82400_(6.0))
            .any { it.m_6084_() && it !== mob && it.javaClass == sameKind }
        if (nearSame) return
        // Gives 1 to 5 extra mobs of the same entity type, as the doc comment states.
        val pack = 1 + level.m_213780_().m_188503_(5)
        repeat(pack) {
            (mob.m_6095_().m_20615_(level.m_6018_()) as? Mob)?.also { m ->
                m.m_7678_(mob.m_20185_() + (level.m_213780_().m_188500_() - 0.5) * 2.0, mob.m_20186_(), mob.m_20189_() + (level.m_213780_().m_188500_() - 0.5) * 2.0, level.m_213780_().m_188501_() * 360f, 0f)
                // При генерации чанка регион держит только свой чанк: за его край не ставим.
                if (level.m_7232_(m.m_146902_().f_45578_, m.m_146902_().f_45579_)) level.m_7967_(m)
            }
        }
    }

    /** Удар коровы оглушает цель и отбрасывает её от коровы. */
    @SubscribeEvent
    @JvmStatic
    fun onCowDamage(event: LivingDamageEvent) {
        if (event.entity.m_9236_().f_46443_) return
        // Only damage whose source entity is a Cow triggers stun and knockback, whatever the cow's
        // target is.
        val cow = event.source.m_7639_() as? Cow ?: return
        val victim = event.entity
        if (victim === cow) return
        val level = victim.m_9236_() as? ServerLevel ?: return
        MorpgStun.apply(victim, 100L, false)
        // Толчок по линии корова→цель.
        val dx = victim.m_20185_() - cow.m_20185_(); val dz = victim.m_20189_() - cow.m_20189_()
        // Horizontal unit vector from cow to victim: with the cow at (0,0) and the victim at
        // (3,4), len = 5 and (kx, kz) = (0.6, 0.8). The push is then (0.36, 0.3, 0.48).
        val len = kotlin.math.sqrt(dx * dx + dz * dz)
        // If both stand on the same spot (len ≤ 1e-4), there is no division and the push is
        // straight up by 0.3.
        val kx = if (len > 1e-4) dx / len else 0.0
        val kz = if (len > 1e-4) dz / len else 0.0
        // Deferred to the server executor, so the velocity change runs after this handler returns;
        // a victim the hit killed is skipped.
        level.m_7654_().execute {
            if (!victim.m_6084_()) return@execute
            victim.m_20256_(victim.m_20184_().m_82520_(kx * 0.6, 0.3, kz * 0.6))
            victim.f_19864_ = true
        }
    }

    /**
     * Clears all five maps for the dead entity so they do not keep entries for mobs that no longer
     * exist.
     */
    @SubscribeEvent
    @JvmStatic
    fun onDeath(event: LivingDeathEvent) {
        if (event.entity.m_9236_().f_46443_) return
        aggroUntil.remove(event.entity.m_20148_())
        provoked.remove(event.entity.m_20148_())
        provokedBy.remove(event.entity.m_20148_())
        digNext.remove(event.entity.m_20148_())
        attackNext.remove(event.entity.m_20148_())
    }

    /**
     * Takes the closest of the filtered players by squared distance, and returns it only if that
     * distance is strictly under radius² (256 for 16).
     */
    private fun nearestPlayer(level: ServerLevel, mob: Mob, radius: Double): Player? =
        level.m_6907_().filter { !it.m_5833_() && !it.m_7500_() }
            .minByOrNull { it.m_20280_(mob) }?.takeIf { it.m_20280_(mob) < radius * radius }

    /** Кого бить: обидчика (игрока или моба), если он жив и рядом, иначе ближайшего игрока. */
    private fun resolveTarget(level: ServerLevel, mob: Mob): LivingEntity? {
        val by = provokedBy[mob.m_20148_()]
        if (by != null) {
            // The offender is looked up by UUID in this level, so one that is gone or in another
            // level gives null and falls through to the nearest player.
            val attacker = level.m_8791_(by) as? LivingEntity
            if (attacker?.m_6084_() == true && attacker.m_20280_(mob) <= 16.0 * 16.0) return attacker
        }
        // Обидчика нет рядом — ближайший игрок в радиусе стаи.
        return nearestPlayer(level, mob, GROUP_RADIUS)
    }

    /** Корова с целью ломает мягкий блок перед собой на пути к цели. */
    private fun digSoftBlock(level: ServerLevel, cow: Cow) {
        val t = cow.m_5448_() ?: return
        val dx = t.m_20185_() - cow.m_20185_(); val dz = t.m_20189_() - cow.m_20189_()
        // Moves along the dominant horizontal axis, and ties go to the z axis: dx = 3, dz = −5
        // gives NORTH.
        val dir = if (kotlin.math.abs(dx) > kotlin.math.abs(dz))
            if (dx > 0) Direction.EAST else Direction.WEST
        else if (dz > 0) Direction.SOUTH else Direction.NORTH
        val foot = cow.m_20183_()
        // Checks the block at foot level first, then the one above it, and breaks at most one
        // block per call.
        for (pos in listOf(foot.m_121945_(dir), foot.m_121945_(dir).m_7494_())) {
            val state = level.m_8055_(pos)
            if (isDiggable(state)) {
                level.m_46961_(pos, true)
                return
            }
        }
    }

    /**
     * Empty states are never diggable; otherwise the block must be one of the listed Blocks
     * entries, compared by identity.
     */
    private fun isDiggable(state: BlockState): Boolean {
        if (state.m_60795_()) return false
        val b = state.m_60734_()
        return b === Blocks.f_49992_
            || b === Blocks.f_49993_
            || b === Blocks.f_49994_
            || b === Blocks.f_50493_
            || b === Blocks.f_50546_
            || b === Blocks.f_50440_
            || b === Blocks.f_50599_
            || b === Blocks.f_50195_
            || b === Blocks.f_152481_
            || b === Blocks.f_50093_
            || b === Blocks.f_220864_
            || b === Blocks.f_152549_
            || b === Blocks.f_50135_
            || b === Blocks.f_50136_
            || b === Blocks.f_50129_
            || b === Blocks.f_50127_
    }
}

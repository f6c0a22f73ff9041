/*
 * Stops the Doom class's time spent on its sphere from counting while the server is frozen, by
 * keeping that sphere's checks and effects tied to the class's stored timers. The sphere is active
 * while the owner's "doom_zone" active end is in the future, and its radius grows from the owner's
 * stats. Other code asks enemyZone, directly or through blocksAbilities and suppressesPassives,
 * whether a player stands in a hostile sphere. tickZone applies the sphere's damage and
 * interrupts, and renderZone draws it with particles on the server.
 */
package ru.renvovia.mmorpg.core.classsystem

import kotlin.math.cos
import kotlin.math.sin
import net.minecraft.server.level.ServerLevel
import net.minecraft.util.Mth
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.core.particles.ParticleTypes
import ru.renvovia.mmorpg.core.ability.MageAbility
import ru.renvovia.mmorpg.core.combat.MorpgDamage
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.party.MorpgPartyManager
import ru.renvovia.mmorpg.core.stamina.MorpgStaminaSystem

/**
 * Сфера ужаса класса Doom.
 */
object MorpgDoom {
    /**
     * Base radius is 4; the talent adds 1 plus effEnd/50, so effEnd 100 gives 4 + 1 + 2 = 7.
     */
    fun radius(data: MorpgPlayerData): Double {
        var r = 4.0
        if (MorpgClassFx.talent(data, "doom_sphere_of_horror")) r += 1.0 + data.effEnd() / 50.0
        return r
    }

    /**
     * True only for the "doom" class, matched ignoring case, while the "doom_zone" active end is
     * strictly after now; passing now lets one scan judge every owner at the same instant.
     */
    fun isZoneActive(player: Player, data: MorpgPlayerData, now: Long = System.currentTimeMillis()): Boolean =
        data.classId.equals("doom", true) && data.getActiveEnd("doom_zone") > now

    /** Чужая активная сфера ужаса рядом (не пати) — радиус по статам её владельца. */
    fun enemyZone(player: Player, requireSilenceTalent: Boolean = false): MorpgPlayerData? {
        // One timestamp for the whole scan, so every candidate owner is checked against the same
        // moment.
        val now = System.currentTimeMillis()
        // Scans players near the target and returns the data of the first owner that passes every
        // check, so list order decides which sphere is reported when several overlap.
        return player.m_9236_().m_45976_(Player::class.java, player.m_20191_().m_82400_(8.0)).firstNotNullOfOrNull { owner ->
            if (owner == player || MorpgPartyManager.sameParty(player, owner)) return@firstNotNullOfOrNull null
            val data = MorpgCapabilities.get(owner) ?: return@firstNotNullOfOrNull null
            if (!isZoneActive(owner, data, now)) return@firstNotNullOfOrNull null
            // With requireSilenceTalent set, only spheres whose owner has "doom_silence" count.
            if (requireSilenceTalent && !MorpgClassFx.talent(data, "doom_silence")) return@firstNotNullOfOrNull null
            val r = radius(data)
            // Compared against r squared, so no square root is taken; with r = 7 the limit is 49.
            if (owner.m_20280_(player) <= r * r) data else null
        }
    }

    /** Во вражеской сфере ужаса активные способности заблокированы. */
    fun blocksAbilities(player: Player): Boolean = enemyZone(player, false) != null

    /** Вражеская сфера с талантом doom_silence подавляет ещё и пассивки. */
    fun suppressesPassives(player: Player): Boolean = enemyZone(player, true) != null

    /** Прерывает заготовку сферы ужаса и формы друида, ставя кулдаун 10 с. */
    fun interruptPrepByDamage(player: Player, now: Long) {
        val data = MorpgCapabilities.get(player) ?: return
        // Collects whether anything was interrupted, so the status is sent once even when both
        // preparations end.
        var changed = false
        if (data.getActiveEnd("doom_prep") > now) {
            // Long.MIN_VALUE makes every later "> now" check fail, ending the preparation at once.
            data.setActiveEnd("doom_prep", Long.MIN_VALUE)
            // The interrupted ability goes on a 10-second cooldown counted from now.
            data.setCooldownEnd("doom_zone", now + 10_000L)
            changed = true
        }
        if (data.getActiveEnd("druid_prep") > now) {
            data.setActiveEnd("druid_prep", Long.MIN_VALUE)
            data.setCooldownEnd("druid_form", now + 10_000L)
            changed = true
        }
        if (changed) MorpgClassFx.status(player)
    }

    /** Прерывает заготовки цели: способности мага, Razor Storm и заготовки из [interruptPrepByDamage]. */
    fun interruptPreparations(player: Player, now: Long) {
        val data = MorpgCapabilities.get(player) ?: return
        // прерывание способностей мага
        MageAbility.interruptFromDoom(player, data, now)
        // Razor Storm preparation is handled like the others: cleared and put on a 10 s cooldown.
        if (data.getActiveEnd("razor_prep") > now) {
            data.setActiveEnd("razor_prep", Long.MIN_VALUE)
            data.setCooldownEnd("razor_storm", now + 10_000L)
            MorpgClassFx.status(player)
        }
        // Runs after the mage and Razor Storm steps, so a single call ends every kind of
        // preparation.
        interruptPrepByDamage(player, now)
    }

    /**
     * Each call deals one round of sphere damage: players take 4.5 and lose their preparations,
     * others take 22.5, or 30 for druid pets when the owner has "doom_silence"; with a soul
     * sceptre a player also loses 10% of max stamina, so 200 max stamina costs 20.
     */
    fun tickZone(owner: Player, data: MorpgPlayerData, now: Long) {
        val r = radius(data)
        // The box query is widened by r and then filtered by squared distance, so only a circle of
        // radius r is hit, not the box's corners.
        owner.m_9236_().m_45976_(LivingEntity::class.java, owner.m_20191_().m_82400_(r)).forEach { target ->
            if (!MorpgClassFx.isEnemy(owner, target) || target.m_20280_(owner) > r * r) return@forEach
            if (target is Player) {
                target.m_6469_(MorpgDamage.magic(owner.m_9236_(), "doom_exile_pure", owner), 4.5f)
                if (data.hasSoulSceptre("doom")) {
                    MorpgCapabilities.get(target)?.let { MorpgStaminaSystem.consume(target, it.maxStamina * 0.10) }
                }
                interruptPreparations(target, now)
            } else {
                // питомцы получают повышенный урон при таланте doom_silence
                val dmg = if (MorpgDruid.isPet(target) && MorpgClassFx.talent(data, "doom_silence")) 30.0f else 22.5f
                target.m_6469_(MorpgDamage.magic(owner.m_9236_(), "doom_exile_pure", owner), dmg)
            }
        }
        // The effect lasts 30 ticks at amplifier 0 and is reapplied on every call while the talent
        // is held.
        if (MorpgClassFx.talent(data, "doom_demonic_resilience")) {
            owner.m_7292_(MobEffectInstance(MobEffects.f_19606_, 30, 0, true, false, true))
        }
    }

    fun renderZone(owner: Player, data: MorpgPlayerData) {
        // Particles are only sent from a ServerLevel; otherwise nothing is drawn.
        val server = owner.m_9236_() as? ServerLevel ?: return
        // Draws only on even tick counts, halving the particle load.
        if (owner.f_19797_ % 2 != 0) return
        renderZoneAt(server, owner.m_20185_(), owner.m_20186_() + 0.05, owner.m_20189_(), radius(data))
    }

    /**
     * Рисует сферу ужаса: круг частиц по радиусу, пентаграмма и всплеск в центре.
     */
    fun renderZoneAt(server: ServerLevel, cx: Double, cy: Double, cz: Double, radius: Double) {
        // обводка по периметру
        for (i in 0 until 24) {
            // 24 points evenly spaced, 15 degrees apart, on the circle of the given radius.
            val angle = Math.PI * 2.0 * i / 24.0
            val x = cx + cos(angle) * radius
            val z = cz + sin(angle) * radius
            server.m_8767_(ParticleTypes.f_123744_, x, cy, z, 1, 0.02, 0.0, 0.02, 0.0)
            // A second particle type sits 0.12 higher on the same point, making the outline two
            // layers.
            server.m_8767_(ParticleTypes.f_123745_, x, cy + 0.12, z, 1, 0.0, 0.02, 0.0, 0.0)
        }
        // вершины пентаграммы (5-конечная звезда)
        val pentRadius = radius * 0.55
        // Angles start at -PI/2, so vertex 0 lies on the negative-z side of the centre and the
        // rest follow 72 degrees apart.
        val points = Array(5) { i ->
            val angle = -Math.PI / 2.0 + Math.PI * 2.0 * i / 5.0
            Triple(cx + cos(angle) * pentRadius, cy + 0.02, cz + sin(angle) * pentRadius)
        }
        // внутренние линии пентаграммы: соединяем через одну вершину
        val edges = arrayOf(intArrayOf(0, 2), intArrayOf(2, 4), intArrayOf(4, 1), intArrayOf(1, 3), intArrayOf(3, 0))
        for (edge in edges) {
            val a = points[edge[0]]
            val b = points[edge[1]]
            val steps = 5
            for (s in 0 until steps) {
                val t = s / (steps - 1.0)
                val x = Mth.m_14139_(t, a.first, b.first)
                val z = Mth.m_14139_(t, a.third, b.third)
                server.m_8767_(ParticleTypes.f_123810_, x, cy + 0.03, z, 1, 0.0, 0.0, 0.0, 0.0)
            }
        }
        // всплеск частиц в центре
        server.m_8767_(ParticleTypes.f_123746_, cx, cy + 0.35, cz, 2, 0.08, 0.05, 0.08, 0.0)
    }
}

/*
 * Hooks Forge combat, tick, join and death events on the FORGE bus for mod id "dispersion", and
 * every handler that touches an entity returns early when its level's f_46443_ flag is set.
 * Friendly-fire and retarget handlers run at HIGHEST priority and cancel hits or targeting between
 * owners, their tamed or druid pets, illusions and party members. At LOWEST priority,
 * LivingHurtEvent adds i-frames and a ranged rarity bonus, and the later LivingDamageEvent sends
 * damage numbers, so both share MorpgCombat.LAST_CRIT and reset it after use. Breth kills add
 * entries to PYRES, which the server tick damages enemies from and removes once expired.
 */
package ru.renvovia.mmorpg.core.patch

import java.lang.reflect.Field
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.JvmStatic
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceKey
import net.minecraft.server.MinecraftServer
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.damagesource.DamageTypes
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.TamableAnimal
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.player.Player
import net.minecraft.world.entity.projectile.AbstractArrow
import net.minecraft.world.entity.projectile.Projectile
import net.minecraft.world.item.ArmorItem
import net.minecraft.world.item.BowItem
import net.minecraft.world.item.CrossbowItem
import net.minecraft.world.item.Item
import net.minecraft.world.item.Items
import net.minecraft.world.level.Level
import net.minecraft.world.phys.AABB
import net.minecraftforge.event.TickEvent
import net.minecraftforge.event.entity.EntityJoinLevelEvent
import net.minecraftforge.event.entity.living.LivingAttackEvent
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent
import net.minecraftforge.event.entity.living.LivingDamageEvent
import net.minecraftforge.event.entity.living.LivingDeathEvent
import net.minecraftforge.event.entity.living.LivingHealEvent
import net.minecraftforge.event.entity.living.LivingHurtEvent
import net.minecraftforge.eventbus.api.EventPriority
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import ru.renvovia.mmorpg.core.MorpgLog
import ru.renvovia.mmorpg.core.attribute.MorpgAttributeHelper
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.classsystem.MorpgDruid
import ru.renvovia.mmorpg.core.classsystem.MorpgStun
import ru.renvovia.mmorpg.core.combat.MorpgCombat
import ru.renvovia.mmorpg.core.combat.MorpgDamage
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.entity.IllusionEntity
import ru.renvovia.mmorpg.core.items.MorpgRegen
import ru.renvovia.mmorpg.core.network.DamageNumberPayload
import ru.renvovia.mmorpg.core.network.MorpgNetworking
import ru.renvovia.mmorpg.core.party.MorpgPartyManager
import ru.renvovia.mmorpg.core.rarity.ItemRaritySystem

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE, modid = "dispersion")
object MorpgPatch120 {

    /**
     * Fixed modifier id, so each applyBaseHp call syncs the same modifier rather than adding a new
     * one.
     */
    @JvmStatic private val BASE_HP = UUID.fromString("6c1d9e2a-4b7f-4c11-9a33-0e8c2b91d4f7")

    /**
     * Written by spawnPyre from the death handler and pruned and read by tickPyres on the server
     * tick; iteration walks a snapshot, so entries added mid-loop are picked up on the next tick.
     */
    @JvmStatic
    private val PYRES = CopyOnWriteArrayList<PyreField>()

    /**
     * Resolved once, on first use, and null when no field matches, in which case
     * applyVanillaArmorDurability changes nothing.
     */
    private val maxDamageField: Field? by lazy {
        val fields = Item::class.java.declaredFields
            .filter { it.type == Int::class.javaPrimitiveType }
        // Every candidate is made accessible before the probe, because getInt on a private field
        // would otherwise throw and be read as a non-match.
        fields.forEach { runCatching { it.isAccessible = true } }
        // Several int fields exist on Item, so one is picked by two checks at once: its value on
        // Items.f_42388_ must equal that item's m_41462_(), and its value on Items.f_41905_ must
        // be 0.
        val field = fields.firstOrNull { f ->
            runCatching {
                f.getInt(Items.f_42388_) == Items.f_42388_.m_41462_() &&
                    f.getInt(Items.f_41905_) == 0
            }.getOrDefault(false)
        }
        field?.also { runCatching { it.isAccessible = true } }
    }

    /**
     * Worked example: a base of 165 becomes (165 × 2.5).toInt() = 412, since toInt drops the .5.
     */
    private const val VANILLA_ARMOR_DURABILITY_MULT = 2.5

    @SubscribeEvent
    @JvmStatic
    fun onJoin(event: EntityJoinLevelEvent) {
        val entity = event.entity
        if (entity.m_9236_().f_46443_) return
        if (entity is Player) applyBaseHp(entity)
    }

    /** Прочность ванильной брони ×2.5. */
    fun applyVanillaArmorDurability() {
        // Does nothing if the probe in maxDamageField found no field.
        val field = maxDamageField ?: return
        var count = 0
        for (item in BuiltInRegistries.f_257033_) {
            // Only ArmorItem entries whose registry key has the namespace "minecraft" are scaled,
            // so armor registered by other mods keeps its value.
            if (item is ArmorItem &&
                BuiltInRegistries.f_257033_.m_7981_(item).m_135827_() == "minecraft"
            ) {
                val base = item.m_41462_()
                if (base > 0) {
                    val scaled = (base * VANILLA_ARMOR_DURABILITY_MULT).toInt()
                    // A failed write is skipped silently, so count holds only the items actually
                    // changed, as printed in the log line.
                    if (runCatching { field.setInt(item, scaled) }.isSuccess) count++
                }
            }
        }
        MorpgLog.LOG.info("[MMORPG] ванильная броня: прочность x{} у {} предметов", VANILLA_ARMOR_DURABILITY_MULT, count)
    }

    @SubscribeEvent
    @JvmStatic
    fun onPlayerTick(event: TickEvent.PlayerTickEvent) {
        // Runs once per tick, in the END phase only, and re-applies the base modifier each time
        // rather than only on join.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) return
        applyBaseHp(event.player)
        // While MorpgStun reports a stun, the two movement floats are zeroed and m_6862_(false) is
        // called every tick, so the player stays held for as long as the stun lasts.
        if (MorpgStun.isStunned(event.player)) {
            event.player.f_20900_ = 0f
            event.player.f_20902_ = 0f
            event.player.m_6862_(false)
        }
    }

    @SubscribeEvent
    @JvmStatic
    fun onServerTick(event: TickEvent.ServerTickEvent) {
        if (event.phase != TickEvent.Phase.END) return
        // Pyre timing uses wall-clock milliseconds rather than game ticks, so fields expire and
        // pulse on real time even when the server lags.
        tickPyres(event.server, System.currentTimeMillis())
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    @JvmStatic
    fun onAttack(event: LivingAttackEvent) {
        if (event.entity.m_9236_().f_46443_) return
        val attacker = MorpgDamage.livingAttacker(event.source)
        // Cancelling at HIGHEST priority stops the attack before later listeners see it.
        if (friendlyFire(attacker, event.entity)) event.isCanceled = true
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    @JvmStatic
    fun onRetarget(event: LivingChangeTargetEvent) {
        val target = event.newTarget ?: return
        if (event.entity.m_9236_().f_46443_) return
        // Both cancels the event and clears newTarget, so the mob neither switches to its owner or
        // an ally nor keeps the proposed target.
        if (ownedOrAllied(event.entity, target)) {
            event.isCanceled = true
            event.newTarget = null
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    @JvmStatic
    fun onHurtLowest(event: LivingHurtEvent) {
        if (event.entity.m_9236_().f_46443_) return
        try {
            // receiveCanceled means this also sees events cancelled earlier; those and
            // non-positive amounts only clear LAST_CRIT, so no stale crit flag reaches the
            // damage-number handler.
            if (event.isCanceled || event.amount <= 0f) {
                MorpgCombat.LAST_CRIT.set(false)
                return
            }
            // Боевой источник урона — короткий кадр неуязвимости.
            if (isCombatIframeSource(event.source)) {
                // Set only for sources that isCombatIframeSource accepts, which excludes the
                // listed environmental DamageTypes.
                event.entity.f_19802_ = 14
            }
            val attacker = event.source.m_7639_() as? Player
            // Бонус редкости к урону стрелы из лука/арбалета.
            if (attacker != null && event.source.m_7640_() is AbstractArrow) {
                // The bonus depends on the item the attacker holds via m_21205_ when the arrow
                // lands, not on the weapon that fired it.
                val w = attacker.m_21205_()
                if (w.m_41720_() is BowItem || w.m_41720_() is CrossbowItem) {
                    val mult = ItemRaritySystem.projectileDamageBonus(w)
                    // The bonus is added flat, not multiplied: 6 damage with a bonus of 2.0 gives
                    // 8.
                    if (mult > 0.0) event.amount = event.amount + mult.toFloat()
                }
            }
        } catch (e: Throwable) {
            // Any error is swallowed so the hurt event continues, and the crit flag is still
            // cleared.
            MorpgCombat.LAST_CRIT.set(false)
        }
    }

    /** Числа урона — на финальном уроне, с типом и критом. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    @JvmStatic
    fun onDamageNumbers(event: LivingDamageEvent) {
        if (event.entity.m_9236_().f_46443_) return
        try {
            if (event.isCanceled || event.amount <= 0f) return
            // LAST_CRIT is expected to be set earlier in the same hurt–damage sequence; the
            // finally block clears it even when the event is cancelled or the amount is zero.
            val crit = MorpgCombat.LAST_CRIT.get() as Boolean
            // Crit takes precedence over pure, and pure over the two DamageTypes checked, so a
            // pure crit shows as type 3.
            val type = when {
                crit -> 3
                MorpgDamage.isPure(event.source) -> 2
                event.source.m_276093_(DamageTypes.f_268515_) || event.source.m_276093_(DamageTypes.f_268530_) -> 1
                else -> 0
            }
            MorpgNetworking.toTracking(event.entity, DamageNumberPayload(event.entity.m_19879_(), event.amount, type))
        } finally {
            MorpgCombat.LAST_CRIT.set(false)
        }
    }

    /** Числа хила. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    @JvmStatic
    fun onHealLowest(event: LivingHealEvent) {
        if (event.entity.m_9236_().f_46443_) return
        if (event.isCanceled || event.amount <= 0f) return
        if (MorpgRegen.hidingNumbers()) return // числа хила сейчас скрыты
        // Heal numbers use type 4 and go to other trackers only, unlike damage numbers, which use
        // toTracking.
        MorpgNetworking.toTrackingOthers(event.entity, DamageNumberPayload(event.entity.m_19879_(), event.amount, 4))
    }

    @SubscribeEvent
    @JvmStatic
    fun onDamage(event: LivingDamageEvent) {
        if (event.entity.m_9236_().f_46443_) return
        if (event.amount <= 0f) return
        val player = MorpgDamage.playerAttacker(event.source) ?: return
        val data = MorpgCapabilities.get(player) ?: return
        val id = MorpgDamage.id(event.source)

        // Only damage credited to a breth player counts, and only of the three listed DamageTypes
        // or the "breth_burn" and "breth_pyre" ids, so pyre ticks feed back into this too.
        if (data.classId.equals("breth", ignoreCase = true) &&
            (event.source.m_276093_(DamageTypes.f_268515_) || event.source.m_276093_(DamageTypes.f_268530_) ||
                event.source.m_276093_(DamageTypes.f_268468_) ||
                id == "breth_burn" || id == "breth_pyre")
        ) {
            // Heroic while the "breth_hellfire" end time is still in the future.
            val heroic = data.getActiveEnd("breth_hellfire") > System.currentTimeMillis()
            var ratio = if (heroic) 1.0f else 0.4f
            // The talent raises both ratios: 10 damage returns 4 normally, 6 with the talent, 10
            // when heroic and 12 when both apply, passed to m_5634_.
            if (MorpgClassFx.talent(data, "breth_thirst")) ratio = if (heroic) 1.2f else 0.6f
            player.m_5634_(event.amount * ratio)
        }

    }

    @SubscribeEvent
    @JvmStatic
    fun onDeath(event: LivingDeathEvent) {
        val victim = event.entity
        if (victim.m_9236_().f_46443_) return
        // Only deaths credited to a player with capability data can spawn a pyre.
        val killer = MorpgDamage.playerAttacker(event.source) ?: return
        val data = MorpgCapabilities.get(killer) ?: return

        if (data.classId.equals("breth", ignoreCase = true) &&
            MorpgClassFx.talent(data, "breth_pyre")
        ) {
            spawnPyre(killer, victim)
        }
    }

    /**
     * Sums the counts of stacks of Items.f_42791_ across all inventory slots, stopping early once
     * cap is reached: with cap 5 and stacks of 3 and 4 it returns 5 after the second stack. An
     * inventory with none returns 0.
     */
    fun netheritePower(player: Player, cap: Int): Int {
        var sum = 0
        for (i in 0 until player.m_150109_().m_6643_()) {
            val stack = player.m_150109_().m_8020_(i)
            if (stack.m_41619_()) continue
            if (stack.m_41720_() == Items.f_42791_) sum += stack.m_41613_()
            if (sum >= cap) return cap
        }
        return sum.coerceAtMost(cap)
    }

    private fun spawnPyre(killer: Player, victim: LivingEntity) {
        // Worked example: a victim whose m_21233_() is 50 gives 20 + 10 = 30 burst damage, and the
        // field then deals 30 / 4 = 7.5 per pulse.
        val base = 20f + victim.m_21233_() * 0.2f
        // The burst hits every enemy of the killer within the victim's box grown by 5 blocks,
        // skipping the victim itself.
        for (ent in victim.m_9236_().m_45976_(LivingEntity::class.java, victim.m_20191_().m_82400_(5.0))) {
            if (MorpgClassFx.isEnemy(killer, ent) && ent !== victim) {
                ent.m_6469_(MorpgDamage.magic(victim.m_9236_(), "breth_pyre", killer), base)
            }
        }
        // The field keeps the victim's position and dimension plus the killer's UUID, not the
        // entity, so it outlives the killer logging out and lasts 8 seconds.
        PYRES.add(PyreField(victim.m_9236_().m_46472_(), victim.m_20185_(), victim.m_20186_(), victim.m_20189_(), base / 4f, killer.m_20148_(), System.currentTimeMillis() + 8_000L))
        MorpgClassFx.play(victim, ParticleTypes.f_123756_, 24, 0.8, 0.04, SoundEvents.f_11913_, 0.9f, 0.7f)
    }

    private fun tickPyres(server: MinecraftServer, now: Long) {
        // Expired fields are removed first, so the list does not grow across kills.
        PYRES.removeIf { now >= it.end }
        for (f in PYRES) {
            if (now >= f.end) continue
            val level = server.m_129880_(f.dim) ?: continue
            // Particles are drawn only on every fourth value of m_46467_(), independent of the
            // damage pulse.
            if (level.m_46467_() % 4L == 0L) {
                level.m_8767_(ParticleTypes.f_123744_, f.x, f.y + 0.15, f.z, 18, 2.2, 0.15, 2.2, 0.01)
                level.m_8767_(ParticleTypes.f_123756_, f.x, f.y + 0.05, f.z, 6, 1.6, 0.08, 1.6, 0.0)
                level.m_8767_(ParticleTypes.f_123745_, f.x, f.y + 0.25, f.z, 8, 2.0, 0.12, 2.0, 0.01)
            }
            // next starts at creation time, so the first pulse fires on the next server tick after
            // the field is made, then once per second.
            if (now < f.next) continue
            // next is advanced before the owner lookup, so a field whose owner is offline skips a
            // whole second instead of retrying every tick.
            f.next = now + 1_000L
            val owner = server.m_6846_().m_11259_(f.owner) ?: continue
            // The pulse area is 10 × 6 × 10 blocks around the field, extending 2 below its y and 4
            // above.
            val box = AABB(f.x - 5, f.y - 2, f.z - 5, f.x + 5, f.y + 4, f.z + 5)
            for (ent in level.m_45976_(LivingEntity::class.java, box)) {
                if (MorpgClassFx.isEnemy(owner, ent)) {
                    ent.m_6469_(MorpgDamage.magic(level, "breth_pyre", owner), f.dps)
                }
            }
        }
    }

    /**
     * Mutable only in next, which tickPyres uses to space damage pulses; dps is the per-pulse
     * damage, and one pulse happens per second.
     */
    private class PyreField(
        val dim: ResourceKey<Level>,
        val x: Double,
        val y: Double,
        val z: Double,
        val dps: Float,
        val owner: UUID,
        val end: Long,
        var next: Long = System.currentTimeMillis(),
    )

    /**
     * Listed environmental DamageTypes are rejected first, even when an entity is attached to the
     * source.
     */
    private fun isCombatIframeSource(source: DamageSource): Boolean {
        if (source.m_276093_(DamageTypes.f_268631_) || source.m_276093_(DamageTypes.f_268468_) ||
            source.m_276093_(DamageTypes.f_268546_) || source.m_276093_(DamageTypes.f_268434_) ||
            source.m_276093_(DamageTypes.f_268722_) || source.m_276093_(DamageTypes.f_268585_) ||
            source.m_276093_(DamageTypes.f_268441_) || source.m_276093_(DamageTypes.f_268493_) ||
            source.m_276093_(DamageTypes.f_268469_)
        ) return false
        // Особый урон, урон от сущности или от снаряда считается боевым.
        if (MorpgDamage.isSpecial(source)) return true
        /**
         * Any source with an m_7639_ entity counts, whether melee or indirect.
         */
        if (source.m_7639_() != null) return true
        if (source.m_7640_() is Projectile) return true
        return false
    }

    /**
     * Syncs a permanent −10 ADDITION modifier on the Attributes.f_22276_ instance under the fixed
     * BASE_HP id.
     */
    private fun applyBaseHp(player: Player) {
        MorpgAttributeHelper.syncPermanent(
            player.m_21051_(Attributes.f_22276_),
            BASE_HP,
            "mmorpg_base_hp",
            -10.0,
            AttributeModifier.Operation.ADDITION,
        )
        // Keeps m_21223_() from exceeding m_21233_() after the modifier lowers the attribute.
        if (player.m_21223_() > player.m_21233_()) player.m_21153_(player.m_21233_())
    }

    /**
     * Returns true when the hit should be blocked; a null attacker or self-damage is never treated
     * as friendly fire.
     */
    private fun friendlyFire(attacker: LivingEntity?, victim: LivingEntity): Boolean {
        if (attacker == null || attacker === victim) return false
        // Checked in both directions, so a pet cannot hit its owner and the owner cannot hit the
        // pet, and party members are covered the same way.
        if (ownedOrAllied(attacker, victim) || ownedOrAllied(victim, attacker)) return true
        // иллюзия не бьёт своего владельца и его группу, и наоборот.
        if (attacker is IllusionEntity) {
            val own = attacker.m_269323_()
            if (own === victim) return true
            if (own is Player && victim is Player && MorpgPartyManager.sameParty(own, victim)) return true
        }
        if (victim is IllusionEntity) {
            val own = victim.m_269323_()
            if (own === attacker) return true
            if (own is Player && attacker is Player && MorpgPartyManager.sameParty(own, attacker)) return true
        }
        return false
    }

    /**
     * Checks only whether mob belongs to other or to other's party, not the reverse; callers that
     * need both directions call it twice.
     */
    private fun ownedOrAllied(mob: LivingEntity, other: LivingEntity): Boolean {
        if (mob is TamableAnimal) {
            val owner = mob.m_269323_()
            if (owner === other) return true
            if (owner is Player && other is Player && MorpgPartyManager.sameParty(owner, other)) return true
        }
        if (MorpgDruid.isPet(mob)) {
            // A druid pet with no owner id is not treated as allied with anyone.
            val ownerId = MorpgDruid.ownerId(mob) ?: return false
            if (other.m_20148_() == ownerId) return true
            // The owner is looked up in other's level, so an owner in a different dimension or
            // offline is only matched by UUID, not by party.
            val ownerEntity = other.m_9236_().m_46003_(ownerId)
            if (ownerEntity != null && other is Player && MorpgPartyManager.sameParty(ownerEntity, other)) return true
        }
        return false
    }

}

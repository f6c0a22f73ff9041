/*
 * Grants players whose class id is admin a set of abilities copied from nearby non-admin players.
 * Each call to tick keeps two flat attribute modifiers in place, then on separate millisecond
 * timers copies scaled stats, fires one borrowed active effect and rolls a timed borrowed passive,
 * with all per-player state held in concurrent maps keyed by UUID. The Forge event handlers read
 * that state: onAttack spends shield charges, onHurt applies the reverse-heal window and damage
 * reflection, and logout or losing the admin class wipes the maps and zeroes both modifiers.
 */
package ru.renvovia.mmorpg.core.classsystem

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.player.Player
import net.minecraft.world.phys.Vec3
import net.minecraftforge.event.entity.living.LivingAttackEvent
import net.minecraftforge.event.entity.living.LivingHurtEvent
import net.minecraftforge.event.entity.player.PlayerEvent
import net.minecraftforge.eventbus.api.EventPriority
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import ru.renvovia.mmorpg.core.attribute.MorpgAttributeHelper
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.party.MorpgPartyManager

@Mod.EventBusSubscriber(modid = "mmorpg", bus = Mod.EventBusSubscriber.Bus.FORGE)
object MorpgAdmin {
    /**
     * Fixed identifiers let syncPermanent address the same modifier on every call, including the
     * zeroing call in clear.
     */
    private val HP_UUID: UUID = UUID.fromString("5a68f3da-1470-4d35-b9f5-3f4e749d4b2d")
    private val DMG_UUID: UUID = UUID.fromString("2a17ceaf-b3a0-46db-82da-8d2c7c33e778")

    /**
     * Duplicated class ids from several nearby players stay in the drawn pool, so a class seen
     * more often is picked more often.
     */
    private val ACTIVE_POOL = listOf("doom", "inquisitor", "paladin", "undying", "healer", "artas", "fury", "assasin", "duelist")
    private val PASSIVE_POOL = listOf("assasin", "doom", "inquisitor", "razor")

    /**
     * Each timestamp map holds the earliest System-style millisecond time at which that step may
     * run again for the player; a missing key reads as 0, so the first call always runs.
     */
    private val nextAttr = ConcurrentHashMap<UUID, Long>()
    private val nextActive = ConcurrentHashMap<UUID, Long>()
    private val nextPassive = ConcurrentHashMap<UUID, Long>()
    private val lastActive = ConcurrentHashMap<UUID, String>()
    private val tempPassive = ConcurrentHashMap<UUID, Pair<String, Long>>()
    private val counterCd = ConcurrentHashMap<UUID, Long>()
    private val shieldCharges = ConcurrentHashMap<UUID, Int>()

    fun isAdmin(data: MorpgPlayerData): Boolean = "admin".equals(data.classId, ignoreCase = true)

    fun tick(player: Player, data: MorpgPlayerData, now: Long) {
        // Running clear on every non-admin tick means a player who leaves the admin class loses
        // all copied state and bonuses on their next tick.
        if (!isAdmin(data)) {
            clear(player)
            return
        }
        MorpgAttributeHelper.syncPermanent(
            player.m_21051_(Attributes.f_22276_),
            HP_UUID,
            "mmorpg_admin_hp",
            180.0,
            AttributeModifier.Operation.ADDITION,
        )
        MorpgAttributeHelper.syncPermanent(
            player.m_21051_(Attributes.f_22281_),
            DMG_UUID,
            "mmorpg_admin_dmg",
            5.0,
            AttributeModifier.Operation.ADDITION,
        )
        copyAttributes(player, data, now)
        copyActive(player, data, now)
        copyTemporaryPassive(player, now)
        // Every twentieth value of the f_19797_ counter, nearby enemies within 5 blocks get a
        // 40-tick effect, so it is refreshed before it lapses.
        if (player.f_19797_ % 20 == 0) {
            player.m_9236_().m_45976_(LivingEntity::class.java, player.m_20191_().m_82400_(5.0))
                .filter { MorpgClassFx.isEnemy(player, it) }
                .forEach { it.m_7292_(MobEffectInstance(MobEffects.f_19597_, 40, 0, true, false, true)) }
            // Harmful effects on the admin wear off faster
            player.m_21220_().toList()
                .filter { !it.m_19544_().m_19486_() }
                .forEach { inst ->
                    val remaining = (inst.m_19557_() - 8).coerceAtLeast(1)
                    // The effect is removed and re-added because its duration cannot be lowered in
                    // place; a 100-tick effect drops to 92, and anything at 8 or less is kept at 1
                    // until it ends on its own.
                    player.m_21195_(inst.m_19544_())
                    player.m_7292_(MobEffectInstance(inst.m_19544_(), remaining, inst.m_19564_(), true, false, true))
                }
        }
    }

    private fun copyAttributes(admin: Player, data: MorpgPlayerData, now: Long) {
        // The stat copy runs at most once every 10 seconds; between runs the previously stored
        // copied values stay in effect.
        if (now < (nextAttr[admin.m_20148_()] ?: 0L)) return
        nextAttr[admin.m_20148_()] = now + 10_000L
        var str = 0.0
        var agi = 0.0
        var intel = 0.0
        var end = 0.0
        admin.m_9236_().m_45976_(Player::class.java, admin.m_20191_().m_82400_(100.0))
            .asSequence()
            .filter { it != admin && !it.m_5833_() }
            .filter { !MorpgPartyManager.sameParty(admin, it) }
            .mapNotNull { MorpgCapabilities.get(it) }
            .filter { !"admin".equals(it.classId, ignoreCase = true) }
            .forEach {
                str += it.effStr()
                agi += it.effAgi()
                intel += it.effInt()
                end += it.effEnd()
            }
        // Sums are scaled by 2.5 and capped: two players with effStr 40 and 60 give 250, while
        // endurance stops at 250, which a combined 100 already reaches.
        data.adminCopiedStr = minOf(1000, (str * 2.5).roundToInt())
        data.adminCopiedAgi = minOf(1000, (agi * 2.5).roundToInt())
        data.adminCopiedInt = minOf(1000, (intel * 2.5).roundToInt())
        data.adminCopiedEnd = minOf(250, (end * 2.5).roundToInt())
    }

    private fun copyActive(admin: Player, data: MorpgPlayerData, now: Long) {
        if (now < (nextActive[admin.m_20148_()] ?: 0L)) return
        nextActive[admin.m_20148_()] = now + 10_000L
        val pool = admin.m_9236_().m_45976_(Player::class.java, admin.m_20191_().m_82400_(100.0))
            .asSequence()
            .filter { it != admin && !it.m_5833_() }
            .filter { !MorpgPartyManager.sameParty(admin, it) }
            .mapNotNull { MorpgCapabilities.get(it)?.classId?.lowercase() }
            .filter { it in ACTIVE_POOL }
            .toList()
        // With no eligible class nearby the 10 second timer is still consumed, so the next attempt
        // waits the full interval.
        if (pool.isEmpty()) return
        val last = lastActive[admin.m_20148_()]
        // Avoids repeating the previous pick when possible; if every entry equals the last pick,
        // for example two paladins after a paladin, the filter empties and the whole pool is used
        // again.
        val choices = if (pool.size > 1) pool.filter { it != last }.ifEmpty { pool } else pool
        val pick = choices.random()
        lastActive[admin.m_20148_()] = pick
        when (pick) {
            "inquisitor" -> {
                admin.m_9236_().m_45976_(Player::class.java, admin.m_20191_().m_82400_(16.0))
                    .filter { MorpgClassFx.isEnemy(admin, it) }
                    .forEach { enemy ->
                        MorpgClassRuntime.applySilence(enemy, 3_000L)
                        enemy.m_6469_(admin.m_269291_().m_269425_(), 5f)
                    }
            }
            "paladin" -> shieldCharges[admin.m_20148_()] = 4
            "healer" -> admin.m_5634_(100f)
            "artas" -> data.setActiveEnd("artas_form", now + 10_000L)
            "fury" -> admin.m_7292_(MobEffectInstance(MobEffects.f_19600_, 200, 0, true, false, true))
            "assasin" -> admin.m_7292_(MobEffectInstance(MobEffects.f_19609_, 80, 0, true, false, true))
            "undying" -> data.setActiveEnd("undying_reverse", now + 6_000L)
            "duelist" -> {
                // The normalized look vector's horizontal parts are doubled and the vertical speed
                // is fixed at 0.42, so looking straight down still gives only the upward push.
                val look = admin.m_20154_().m_82541_()
                admin.m_20256_(Vec3(look.f_82479_ * 2.0, 0.42, look.f_82481_ * 2.0))
                admin.f_19864_ = true
            }
            else -> admin.m_9236_().m_45976_(Player::class.java, admin.m_20191_().m_82400_(8.0))
                .filter { MorpgClassFx.isEnemy(admin, it) }
                .forEach { MorpgClassRuntime.applySilence(it, 3_000L) }
        }
    }

    private fun copyTemporaryPassive(admin: Player, now: Long) {
        val current = tempPassive[admin.m_20148_()]
        // A new passive is rolled only after the current one expires and the 20 second timer
        // passes; a roll at 0 lasts until 15000 and the next roll is allowed at 20000. Unlike the
        // other two scans, party members are not excluded here.
        if (current != null && current.second > now) return
        if (now < (nextPassive[admin.m_20148_()] ?: 0L)) return
        nextPassive[admin.m_20148_()] = now + 20_000L
        val pool = admin.m_9236_().m_45976_(Player::class.java, admin.m_20191_().m_82400_(100.0))
            .asSequence()
            .filter { it != admin && !it.m_5833_() }
            .mapNotNull { MorpgCapabilities.get(it)?.classId?.lowercase() }
            .filter { it in PASSIVE_POOL }
            .toList()
        if (pool.isNotEmpty()) tempPassive[admin.m_20148_()] = pool.random() to now + 15_000L
    }

    /**
     * Expiry is checked against System.currentTimeMillis, so callers of tick must pass now on the
     * same clock for the 15 second window to match.
     */
    fun tempPassive(player: Player): String? {
        val current = tempPassive[player.m_20148_()] ?: return null
        if (current.second <= System.currentTimeMillis()) {
            tempPassive.remove(player.m_20148_())
            return null
        }
        return current.first
    }

    private fun clear(player: Player) {
        nextAttr.remove(player.m_20148_())
        nextActive.remove(player.m_20148_())
        nextPassive.remove(player.m_20148_())
        lastActive.remove(player.m_20148_())
        tempPassive.remove(player.m_20148_())
        shieldCharges.remove(player.m_20148_())
        // Syncing to 0.0 with ADDITION leaves the modifiers contributing nothing after the admin
        // state ends.
        MorpgAttributeHelper.syncPermanent(player.m_21051_(Attributes.f_22276_), HP_UUID, "mmorpg_admin_hp", 0.0, AttributeModifier.Operation.ADDITION)
        MorpgAttributeHelper.syncPermanent(player.m_21051_(Attributes.f_22281_), DMG_UUID, "mmorpg_admin_dmg", 0.0, AttributeModifier.Operation.ADDITION)
    }

    /**
     * HIGHEST priority lets a shield charge cancel the attack before later listeners react to it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    @JvmStatic
    fun onAttack(event: LivingAttackEvent) {
        val victim = event.entity as? Player ?: return
        val data = MorpgCapabilities.get(victim) ?: return
        if (!isAdmin(data)) return
        val charges = shieldCharges[victim.m_20148_()] ?: 0
        if (charges <= 0) return
        shieldCharges[victim.m_20148_()] = charges - 1
        event.isCanceled = true
    }

    /**
     * LOWEST priority means event.amount already reflects changes made by other hurt listeners.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    @JvmStatic
    fun onHurt(event: LivingHurtEvent) {
        val victim = event.entity as? Player ?: return
        val data = MorpgCapabilities.get(victim) ?: return
        if (!isAdmin(data)) return
        val now = System.currentTimeMillis()
        // While the undying window from copyActive is open, a 10 damage hit heals 10 and the hurt
        // event is cancelled, so reflection below does not run.
        if (data.getActiveEnd("undying_reverse") > now) {
            victim.m_5634_(event.amount)
            event.amount = 0f
            event.isCanceled = true
            return
        }
        val attacker = event.source.m_7639_() as? LivingEntity
        // Reflect part of the damage back, with a stronger counter on cooldown
        if (attacker != null && !event.source.m_19385_().startsWith("admin_")) {
            // A 20 damage hit always returns 3 to the attacker; when the 3 second counter cooldown
            // is clear, a further 12 is dealt and the cooldown restarts.
            attacker.m_6469_(attacker.m_269291_().m_269425_(), event.amount * 0.15f)
            if (now >= (counterCd[victim.m_20148_()] ?: 0L)) {
                counterCd[victim.m_20148_()] = now + 3_000L
                attacker.m_6469_(attacker.m_269291_().m_269425_(), event.amount * 0.6f)
            }
        }
        when (tempPassive(victim)) {
            "inquisitor" -> {}
            "assasin" -> {}
            "razor" -> {}
        }
    }

    @SubscribeEvent
    @JvmStatic
    fun onLogout(event: PlayerEvent.PlayerLoggedOutEvent) = clear(event.entity)
}

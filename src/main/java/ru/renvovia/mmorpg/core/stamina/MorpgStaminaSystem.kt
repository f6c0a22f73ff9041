/*
 * Runs stamina for server-side players from the Forge tick event, while consume and add let other
 * code spend or restore it. In the START phase, the sprint lock is decided from the stamina left
 * by the previous END phase, and the slow modifier is applied or neutralised. In the END phase,
 * max stamina is recomputed, stamina is drained or regenerated, and the client is synced
 * periodically. Lock state lives in a shared concurrent map keyed by player id, and stamina values
 * live in the player's capability data.
 */
package ru.renvovia.mmorpg.core.stamina

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.JvmStatic

import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.player.Player
import net.minecraftforge.event.TickEvent
import net.minecraftforge.event.entity.player.PlayerEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

import ru.renvovia.mmorpg.core.attribute.MorpgAttributeHelper
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.config.MorpgCommonConfig
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.items.hotbar.HotbarDebuffs
import ru.renvovia.mmorpg.core.network.MorpgNetworking
import ru.renvovia.mmorpg.core.network.StaminaSyncPayload

/**
 * Stamina: max 1000 base. Drain 5 stamina per tick while sprinting.
 * Regen from config, scaled by END.
 * At 0 stamina → can't sprint and slowed until stamina is back to SPRINT_MIN.
 */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object MorpgStaminaSystem {

    private const val DEFAULT_MAX = 1000.0
    const val SPRINT_MIN = 75.0
    /**
     * This is per second; divided by 20 it gives a per-tick drain of 5, or 4 for the razor class.
     */
    private const val BASE_DRAIN_PER_SEC = 100.0
    private val SLOW_UUID: UUID = UUID.fromString("f2d0f3c9-6c3e-45b4-8d64-6b2d7e6a8a11")
    private val locked = ConcurrentHashMap<UUID, Boolean>()

    fun init() {}

    @JvmStatic
    fun initFor(data: MorpgPlayerData) {
        // A max of 0.0 marks data that was never initialised, so the max is set to the default
        // 1000; stamina above the max is then clamped down.
        if (data.maxStamina == 0.0) data.maxStamina = DEFAULT_MAX
        if (data.stamina > data.maxStamina) data.stamina = data.maxStamina
    }

    @JvmStatic
    fun consume(player: Player, amount: Double): Boolean {
        if (player.m_7500_() || player.m_150110_().f_35937_) return true
        val data = MorpgCapabilities.get(player) ?: return false
        // The cost must be covered in full: with 40 left, a cost of 50 shows the
        // not_enough_stamina message and spends nothing.
        if (data.stamina < amount) {
            player.m_5661_(
                Component.m_237115_("message.dispersion.not_enough_stamina")
                    .m_130938_ { it.m_178520_(0xFF5555) },
                true,
            )
            return false
        }
        data.stamina = (data.stamina - amount).coerceAtLeast(0.0)
        if (player is ServerPlayer) {
            MorpgNetworking.toPlayer(player, StaminaSyncPayload(data.stamina, data.maxStamina))
        }
        return true
    }

    @JvmStatic
    fun add(player: Player, amount: Double) {
        val data = MorpgCapabilities.get(player) ?: return
        data.stamina = (data.stamina + amount).coerceAtMost(data.maxStamina)
        if (player is ServerPlayer) {
            MorpgNetworking.toPlayer(player, StaminaSyncPayload(data.stamina, data.maxStamina))
        }
    }

    @SubscribeEvent @JvmStatic
    fun onLogout(event: PlayerEvent.PlayerLoggedOutEvent) {
        // Dropping the entry keeps the map from growing with departed players, and a returning
        // player starts unlocked.
        locked.remove(event.entity.m_20148_())
    }

    @SubscribeEvent @JvmStatic
    fun onPlayerTick(event: TickEvent.PlayerTickEvent) {
        if (event.player !is ServerPlayer) return
        val player = event.player as ServerPlayer
        val data = MorpgCapabilities.get(player) ?: return
        initFor(data)

        // Under any of these exemptions, stamina is pinned to max, the lock is cleared and the slow
        // modifier is neutralised. Both phases return before the drain and regen logic, and a sync
        // goes out on END every tenth tick.
        if (player.m_7500_() || (player as Player).m_150110_().f_35937_ || player.m_5833_()) {
            data.stamina = data.maxStamina
            locked[player.m_20148_()] = false
            MorpgAttributeHelper.syncTransient(
                player.m_21051_(Attributes.f_22279_), SLOW_UUID, "mmorpg_stamina_slow", 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL,
            )
            if (event.phase == TickEvent.Phase.END && player.f_19797_ % 10 == 0) {
                MorpgNetworking.toPlayer(player, StaminaSyncPayload(data.stamina, data.maxStamina))
            }
            return
        }

        val spd = player.m_21051_(Attributes.f_22279_)
        if (event.phase == TickEvent.Phase.START) {
            // The lock sets when stamina reaches 0 and clears only at SPRINT_MIN, so a player at
            // 40 after running dry stays locked until regen lifts them to 75.
            var isLocked = locked[player.m_20148_()] == true
            if (isLocked) {
                if (data.stamina >= SPRINT_MIN) isLocked = false
            } else {
                if (data.stamina <= 0.0) isLocked = true
            }
            locked[player.m_20148_()] = isLocked
            if (isLocked) {
                player.m_6858_(false)
                // A MULTIPLY_TOTAL amount of -0.35 scales speed by 0.65; the unlocked branch
                // writes 0.0 under the same UUID, which leaves speed unchanged.
                MorpgAttributeHelper.syncTransient(
                    spd, SLOW_UUID, "mmorpg_stamina_slow", -0.35, AttributeModifier.Operation.MULTIPLY_TOTAL,
                )
            } else {
                MorpgAttributeHelper.syncTransient(
                    spd, SLOW_UUID, "mmorpg_stamina_slow", 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL,
                )
            }
            return
        }

        if (event.phase != TickEvent.Phase.END) return
        if (locked[player.m_20148_()] == true) player.m_6858_(false)

        // EndEff-based max stamina
        val endEff = data.effEnd()
        // Example: an effective END of 10 gives 1400, the inquisitor talent lifts that to 1680,
        // and the result is capped at 10000 before stamina is clamped to it.
        var cap = DEFAULT_MAX + endEff * 40.0  // +40 stamina per END point
        if (data.classId.equals("inquisitor", true) && MorpgClassFx.talent(data, "inquisitor_stamina")) cap *= 1.20
        data.maxStamina = cap.coerceAtMost(10_000.0)
        if (data.stamina > data.maxStamina) data.stamina = data.maxStamina

        // EndEff-based regen (per tick since tick runs every tick for players)
        var regenMul = 1.0 + endEff * MorpgCommonConfig.STAMINA_END_REGEN_PERCENT_PER_POINT.get()
        if (data.classId.equals("inquisitor", true) && MorpgClassFx.talent(data, "inquisitor_stamina")) regenMul *= 1.20
        if (regenMul > 5.0) regenMul = 5.0

        var drainPerTick = BASE_DRAIN_PER_SEC / 20.0
        if (data.classId.equals("razor", true)) drainPerTick *= 0.8

        val regenPerTick = (MorpgCommonConfig.STAMINA_BASE_REGEN_PER_SEC.get() * regenMul) / 20.0
        // Hotbar-dependent regen: a fraction of max stamina per second
        val resinPerTick = (data.maxStamina * HotbarDebuffs.regenFraction(player)) / 20.0

        // Drain and regen never happen in the same tick: sprinting with stamina left only drains,
        // while sprinting at 0 falls through to regen.
        if (player.m_20142_() && data.stamina > 0.0) {
            data.stamina = (data.stamina - drainPerTick).coerceAtLeast(0.0)
        } else if (data.stamina < data.maxStamina) {
            data.stamina = (data.stamina + regenPerTick + resinPerTick).coerceAtMost(data.maxStamina)
        }
        // Syncing only every tenth tick limits packets, whereas consume and add sync immediately.
        if (player.f_19797_ % 10 == 0) {
            MorpgNetworking.toPlayer(player, StaminaSyncPayload(data.stamina, data.maxStamina))
        }
    }
}

/*
 * Grants server-side defensive bonuses when a totem of undying triggers or a golden or enchanted
 * golden apple is eaten. Each grant gives an instant absorption barrier plus health and stamina
 * restored over RECOVERY_TICKS player ticks. Apple barriers are stored with an expiry time so that
 * onTick later takes back exactly that amount. A new apple replaces the previous apple barrier
 * instead of stacking on it. apply overwrites the per-UUID recovery state, and onTick drains it,
 * removing the entry when its ticks run out.
 */
package ru.renvovia.mmorpg.core.items

import kotlin.jvm.JvmStatic
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Items
import net.minecraftforge.event.TickEvent
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent
import net.minecraftforge.event.entity.living.LivingUseTotemEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.RecoveryState
import ru.renvovia.mmorpg.core.stamina.MorpgStaminaSystem
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object DefensiveConsumables {
    /**
     * At 20 ticks per second, 100 ticks spread the recovery over about five seconds.
     */
    private const val RECOVERY_TICKS = 100
    private const val APPLE_BARRIER_MS = 20_000L
    private val recoveries = ConcurrentHashMap<UUID, RecoveryState>()
    private val appleBarriers = ConcurrentHashMap<UUID, AppleBarrier>()

    @SubscribeEvent @JvmStatic fun onResurrect(event: LivingUseTotemEvent) {
        if (event.isCanceled) return
        val player = event.entity as? Player ?: return
        if (player.level().isClientSide) return
        // The totem grants a 35% barrier with no expiry and restores 25% of max health and
        // stamina.
        apply(player, 0.35f, 0.25f, 0L)
    }

    @SubscribeEvent @JvmStatic fun onFinishedUsing(event: LivingEntityUseItemEvent.Finish) {
        val player = event.entity as? Player ?: return
        if (player.level().isClientSide) return
        val stack = event.item
        if (stack.`is`(Items.ENCHANTED_GOLDEN_APPLE)) apply(player, 0.25f, 0.10f, APPLE_BARRIER_MS)
        else if (stack.`is`(Items.GOLDEN_APPLE)) apply(player, 0.10f, 0.04f, APPLE_BARRIER_MS)
    }

    @SubscribeEvent @JvmStatic fun onTick(event: TickEvent.PlayerTickEvent) {
        if (event.phase != TickEvent.Phase.END) return
        val player = event.player
        if (player.level().isClientSide) return

        appleBarriers[player.uuid]?.also {
            if (System.currentTimeMillis() >= it.expireAt) {
                // Only the apple's own amount is removed, clamped at zero. Absorption 6 with an
                // apple amount of 4 leaves 2, and absorption already worn down to 3 goes to 0
                // rather than -1.
                player.absorptionAmount = (player.absorptionAmount - it.amount).coerceAtLeast(0f)
                appleBarriers.remove(player.uuid)
            }
        }

        val rec = recoveries[player.uuid] ?: return
        if (rec.ticksRemaining <= 0) { recoveries.remove(player.uuid); return }
        // Dividing what remains by the ticks left spreads it evenly, and the last tick takes the
        // rest. For example, 20 health over 100 ticks is 0.2 per tick.
        val heal = rec.healthRemaining / rec.ticksRemaining
        val stam = rec.staminaRemaining / rec.ticksRemaining
        rec.healthRemaining -= heal
        rec.staminaRemaining -= stam
        // Stamina is added only in whole points, and the fraction carries over. At 0.3 per tick,
        // the fourth tick adds 1 and keeps 0.2.
        rec.staminaRemainder += stam
        MorpgHealing.heal(player, player, heal.toFloat())
        if (rec.staminaRemainder >= 1.0) {
            val add = rec.staminaRemainder.toInt()
            MorpgStaminaSystem.add(player, add.toDouble())
            rec.staminaRemainder -= add
        }
        rec.ticksRemaining--
        if (rec.ticksRemaining <= 0) recoveries.remove(player.uuid)
    }

    private fun apply(player: Player, barrierPct: Float, recoverPct: Float, barrierMs: Long) {
        val barrier = player.maxHealth * barrierPct
        if (barrierMs > 0L) {
            // The previous apple barrier is subtracted first so a repeat apple replaces it. With
            // max health 20, absorption 5 and 2 of that from an earlier golden apple, base is 3
            // and the result is 3 + 2 = 5.
            val base = (player.absorptionAmount - (appleBarriers[player.uuid]?.amount ?: 0f)).coerceAtLeast(0f)
            // Absorption is capped at three times max health.
            player.absorptionAmount = (base + barrier).coerceAtMost(player.maxHealth * 3f)
            appleBarriers[player.uuid] = AppleBarrier(barrier, System.currentTimeMillis() + barrierMs)
        } else {
            player.absorptionAmount = (player.absorptionAmount + barrier).coerceAtMost(player.maxHealth * 3f)
        }
        // Without the capability, the barrier is still applied but no recovery starts.
        val data = MorpgCapabilities.get(player) ?: return
        // A new recovery replaces any running one rather than adding to it.
        recoveries[player.uuid] = RecoveryState(
            player.maxHealth.toDouble() * recoverPct,
            data.maxStamina.toDouble() * recoverPct,
            0.0,
            RECOVERY_TICKS
        )
    }

    private data class AppleBarrier(val amount: Float, val expireAt: Long)
}

/*
 * Activation converts the spec duration to 50 ms ticks and stores a RecoveryState under the
 * player's key, replacing any earlier one; tickActive is a no-op here.
 */
package ru.renvovia.mmorpg.core.items.hotbar

import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import ru.renvovia.mmorpg.api.HotbarItemSpec
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.data.RecoveryState

/**
 * Кристалл восстановления: доля макс. HP и выносливости из спеки восстанавливается
 * постепенно — [RecoveryState] распределяется по тикам за время действия.
 */
class RecoveryCrystalAbility : IHotbarArtifactAbility {

    private val type = HotbarArtifactType.RECOVERY_CRYSTAL

    override fun getType() = type

    override fun activate(player: Player, stack: ItemStack, data: MorpgPlayerData, now: Long) {
        val spec = HotbarItemSpec.of(getType())
        // 5000 ms gives 100 ticks; anything under 50 ms would give 0 and is raised to 1.
        val ticks = (spec.durationMs / 50L).toInt().coerceAtLeast(1)
        // Amounts are absolute, not percentages: maxStamina 100 with recoverStamPct 0.3 stores 30.
        data.recoveries()[player.m_20148_()] = RecoveryState(
            player.m_21233_().toDouble() * spec.recoverHpPct,
            data.maxStamina * spec.recoverStamPct,
            0.0,
            ticks
        )
    }

    override fun tickActive(player: Player, stack: ItemStack, data: MorpgPlayerData, endMs: Long, now: Long) = Unit
}

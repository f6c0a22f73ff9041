/*
 * Every override is a no-op or returns NONE, matching the defaults, so the rapier's behaviour
 * comes only from spec-driven defaults such as extraCritChance and ignoreDodgeChance.
 */
package ru.renvovia.mmorpg.core.items.hotbar

import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

class RapierAbility : IHotbarArtifactAbility {

    private val type = HotbarArtifactType.RAPIER

    override fun getType() = type

    override fun activate(player: Player, stack: ItemStack, data: MorpgPlayerData, now: Long) = Unit

    override fun tickPassive(player: Player, stack: ItemStack, data: MorpgPlayerData, now: Long) = Unit

    override fun tryCombatProc(attacker: Player, target: LivingEntity): HotbarArtifactType.CombatProc =
        HotbarArtifactType.CombatProc.NONE
}

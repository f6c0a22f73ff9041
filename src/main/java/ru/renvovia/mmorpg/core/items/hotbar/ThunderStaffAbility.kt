/*
 * Arms a thunder strike through a player mark and reports it as a combat proc on a later hit.
 * activate sets the "thunder_armed" mark on the player data. tryCombatProc reads the mark back
 * through MorpgCapabilities and returns STRIKE_THUNDER only when the attacker's held item has this
 * artifact type.
 */
package ru.renvovia.mmorpg.core.items.hotbar

import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

/** Thunder Staff. Activation arms a mark; a hit while the staff is held then procs a thunder strike. */
class ThunderStaffAbility : IHotbarArtifactAbility {
    override fun getType() = HotbarArtifactType.THUNDER_STAFF

    override fun activate(player: Player, stack: ItemStack, data: MorpgPlayerData, now: Long) {
        // Mark: the next hit while held procs a thunder strike.
        data.setMark("thunder_armed", true)
    }
    override fun tickActive(player: Player, stack: ItemStack, data: MorpgPlayerData, endMs: Long, now: Long) {}
    override fun tryCombatProc(attacker: Player, target: LivingEntity): HotbarArtifactType.CombatProc {
        // A missing capability yields null and counts as unarmed. Nothing here clears the mark
        // after a proc fires.
        if (MorpgCapabilities.get(attacker)?.hasMark("thunder_armed") != true) return HotbarArtifactType.CombatProc.NONE
        // Only fires while the Thunder Staff is actually held.
        val held = (attacker.m_21205_().m_41720_() as? HotbarArtifactItem)?.type
        return if (held == type) HotbarArtifactType.CombatProc.STRIKE_THUNDER else HotbarArtifactType.CombatProc.NONE
    }
}

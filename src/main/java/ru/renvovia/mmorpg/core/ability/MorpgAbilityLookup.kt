/*
 * Routes class ability calls to the IMorpgClass registered under the player's class id. register
 * fills an in-memory map that byId reads. The other methods find the implementation through
 * MorpgPlayerData or capabilities, and when none is found they do nothing or return their input
 * unchanged.
 */
package ru.renvovia.mmorpg.core.ability

import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import ru.renvovia.mmorpg.core.achievements.MorpgAchievements
import ru.renvovia.mmorpg.core.classsystem.MorpgClassRuntime
import ru.renvovia.mmorpg.core.combat.MorpgCombat
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.items.hotbar.HotbarAbilities

object MorpgAbilityLookup {
    private val map = mutableMapOf<String, IMorpgClass>()

    /**
     * A second registration with the same classId replaces the first, and lookups use the exact
     * key with no case folding.
     */
    fun register(impl: IMorpgClass) {
        map[impl.classId] = impl
    }

    @JvmStatic
    fun byId(classId: String): IMorpgClass? = map[classId]

    @JvmStatic
    fun safeCall(player: Player, data: MorpgPlayerData, now: Long): Boolean {
        if (!MorpgClassRuntime.canActivate(player, data)) return false
        val impl = byId(data.classId) ?: return false
        val ok = impl.activate(player, data, now)
        if (ok) {
            val id = impl.classId
            MorpgAchievements.onAbilityUsed(player, data, id)
            if (!id.equals("assasin", ignoreCase = true) && !id.equals("illusionist", ignoreCase = true)) {
                HotbarAbilities.onClassAbilityUse(player)
            }
        }
        return ok
    }

    fun tick(player: Player, data: MorpgPlayerData, now: Long) {
        byId(data.classId)?.tick(player, data, now)
    }

    fun modifyOutgoing(attacker: Player, target: LivingEntity, ctx: MorpgCombat.AttackContext) {
        val data = MorpgCapabilities.get(attacker) ?: return
        byId(data.classId)?.modifyOutgoingDamage(attacker, target, ctx)
    }

    fun modifyIncoming(victim: Player, source: DamageSource, amount: Double): Double {
        val data = MorpgCapabilities.get(victim) ?: return amount
        // Falls back to the original amount when the victim has no data or no registered class.
        return byId(data.classId)?.modifyIncomingDamage(victim, source, amount) ?: amount
    }
}

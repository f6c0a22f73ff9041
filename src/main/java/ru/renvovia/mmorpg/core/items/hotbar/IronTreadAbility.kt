/*
 * Activation stores a fresh concurrent set under the player's key in data.ironTreadHits(). Each
 * active tick looks that set up, finds enemies within half a block of the player's box that are
 * not in it, slows and stuns them and records them. Only a new activation lets the same enemies be
 * hit again.
 */
package ru.renvovia.mmorpg.core.items.hotbar

import java.util.concurrent.ConcurrentHashMap
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.combat.MorpgClassCombat
import ru.renvovia.mmorpg.core.combat.MorpgCombat
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

/**
 * Железная поступь: пока эффект активен, враги вплотную к игроку замедляются на 3 сек
 * и оглушаются на 1 сек — каждый не больше раза за активацию (сет «уже попали»).
 * Входящий откидыш снижается сопротивлением отбрасыванию.
 */
class IronTreadAbility : IHotbarArtifactAbility {

    private val type = HotbarArtifactType.IRON_TREAD

    override fun getType() = type

    override fun activate(player: Player, stack: ItemStack, data: MorpgPlayerData, now: Long) {
        data.ironTreadHits()[player.m_20148_()] = ConcurrentHashMap.newKeySet()
    }

    override fun tickActive(player: Player, stack: ItemStack, data: MorpgPlayerData, endMs: Long, now: Long) {
        // No set means activate never ran for this player, so the tick does nothing.
        val hitSet = data.ironTreadHits()[player.m_20148_()] ?: return
        val level = player.m_9236_()
        val range = 0.5
        val mobs = level.m_6443_(
            LivingEntity::class.java,
            player.m_20191_().m_82400_(range)
        ) { it != player && it.m_6084_() && it.m_20148_() !in hitSet && MorpgClassFx.isEnemy(player, it) }
        for (mob in mobs) {
            MorpgClassCombat.applyTemporarySlow(mob, 80f, 3000L)
            hitSet.add(mob.m_20148_())
            MorpgCombat.applyStun(mob, 1000L, false)
        }
    }

    /**
     * Scales by one minus resistance: force 10 with resistance 0.25 gives 7.5.
     */
    override fun modifyIncomingKnockback(player: Player, force: Double): Double =
        force * (1.0 - MorpgClassCombat.knockbackResistance(player))
}

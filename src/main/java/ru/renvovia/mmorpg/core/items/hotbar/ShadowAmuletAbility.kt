/*
 * Gives a hotbar ability that, on activation, calls stealth with 120 and puts a 60-long effect on
 * nearby living enemies. During the ability's active window, it turns hits into a teleport-behind
 * proc. The proc reads HotbarAbilities.isActive and nothing that activate sets here, so the two
 * paths are independent.
 */
package ru.renvovia.mmorpg.core.items.hotbar

import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.classsystem.MorpgStealth
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

/**
 * Shadow Amulet. On activate: a brief stealth window and a short effect on
 * nearby enemies. While active, hits proc a teleport behind the target.
 */
class ShadowAmuletAbility : IHotbarArtifactAbility {
    override fun getType() = HotbarArtifactType.SHADOW_AMULET

    override fun activate(player: Player, stack: ItemStack, data: MorpgPlayerData, now: Long) {
        // Short stealth window + a brief effect on nearby enemies.
        MorpgStealth.apply(player, 120)
        // Searches a box grown by 5.0 around the player. It keeps only living entities other than
        // the player that pass m_6084_ and MorpgClassFx.isEnemy.
        player.m_9236_().m_6443_(LivingEntity::class.java, player.m_20191_().m_82400_(5.0)) { it != player && it.m_6084_() && MorpgClassFx.isEnemy(player, it) }
            .forEach { it.m_7292_(MobEffectInstance(MobEffects.f_19610_, 60, 0, false, false)) }
    }
    /**
     * No per-tick work while the ability is active.
     */
    override fun tickActive(player: Player, stack: ItemStack, data: MorpgPlayerData, endMs: Long, now: Long) {}
    override fun tryCombatProc(attacker: Player, target: LivingEntity): HotbarArtifactType.CombatProc =
        if (HotbarAbilities.isActive(attacker, HotbarArtifactType.SHADOW_AMULET)) HotbarArtifactType.CombatProc.TELEPORT_BEHIND
        else HotbarArtifactType.CombatProc.NONE
}

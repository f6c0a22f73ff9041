/*
 * Keeps guards tied to every wandering trader whose persistent data has the mmorpg_trader flag.
 * Both handlers check the flag and act only on the server. They use near to count living guards
 * bound to that trader's UUID within 16 blocks, and call spawnPair when too few are found. A
 * right-click tops the guards up, and damage from a player or zombie turns the found or freshly
 * spawned guards on the attacker.
 */
package ru.renvovia.mmorpg.core.entity

import net.minecraft.server.level.ServerLevel
import net.minecraft.world.InteractionHand
import net.minecraft.world.entity.monster.Zombie
import net.minecraft.world.entity.npc.WanderingTrader
import net.minecraft.world.entity.player.Player
import net.minecraft.world.entity.MobSpawnType
import net.minecraft.world.phys.AABB
import net.minecraftforge.event.entity.living.LivingHurtEvent
import net.minecraftforge.event.entity.player.PlayerInteractEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

/** Спавнит пару зарунов подле скитальца с меткой mmorpg_trader и защищает его. */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object ZharunGuard {

    /** ПКМ по скитальцу: призвать пару охранников, если рядом их меньше двух. */
    @SubscribeEvent @JvmStatic
    fun onTrader(event: PlayerInteractEvent.EntityInteract) {
        // EntityInteract fires once per hand, so only the main-hand event is kept, and the client
        // copy is skipped.
        if (event.hand != InteractionHand.MAIN_HAND || event.level.isClientSide) return
        val trader = event.target as? WanderingTrader ?: return
        if (!trader.persistentData.getBoolean("mmorpg_trader")) return
        val level = event.level as? ServerLevel ?: return
        val existing = near(level, trader)
        // spawnPair always tries for two guards, so one existing guard plus a new pair makes
        // three.
        if (existing.size < 2) spawnPair(level, trader)
    }

    /** Удар по скитальцу → охранники нападают на ударившего игрока или зомби. */
    @SubscribeEvent @JvmStatic
    fun onTraderHurt(event: LivingHurtEvent) {
        val trader = event.entity as? WanderingTrader ?: return
        if (trader.level().isClientSide) return
        if (!trader.persistentData.getBoolean("mmorpg_trader")) return
        val level = trader.level() as? ServerLevel ?: return
        // The source entity is the one responsible for the damage, so a shooter is found even when
        // a projectile dealt the hit; attackers that are neither players nor zombies are ignored.
        val attacker = event.source.entity
        if (attacker is Player) {
            val guards = near(level, trader).ifEmpty { spawnPair(level, trader) }
            guards.forEach { it.provoke(attacker) }
        } else if (attacker is Zombie) {
            val guards = near(level, trader).ifEmpty { spawnPair(level, trader) }
            guards.forEach { it.defend(attacker) }
        }
    }

    /**
     * The box is the trader's block inflated by 16 on every side, a 33-block cube, and only living
     * guards whose traderId equals this trader's UUID count.
     */
    private fun near(level: ServerLevel, trader: WanderingTrader) =
        level.getEntitiesOfClass(ZharunEntity::class.java,
            AABB(trader.blockPosition()).inflate(16.0)) {
            it.isAlive && it.traderId() == trader.uuid
        }

    private fun spawnPair(level: ServerLevel, trader: WanderingTrader): List<ZharunEntity> {
        val out = ArrayList<ZharunEntity>(2)
        // Guards go 0.4 radians either side of the trader's yaw at radius 1.6: with yRot 0 they
        // land about (+0.62, +1.47) and (-0.62, +1.47) from it.
        for (side in doubleArrayOf(0.4, -0.4)) {
            val z = MorpgEntityTypes.ZHARUN.get().create(level) ?: continue
            val dx = Math.sin(trader.yRot * Math.PI / 180.0 + side) * 1.6
            val dz = Math.cos(trader.yRot * Math.PI / 180.0 + side) * 1.6
            z.moveTo(trader.x + dx, trader.y, trader.z + dz, trader.yRot, 0f)
            z.bind(trader.uuid, trader.blockPosition())
            z.finalizeSpawn(level, level.getCurrentDifficultyAt(trader.blockPosition()), MobSpawnType.EVENT, null, null)
            // A guard that failed to be created or to enter the world is left out, so the list may
            // hold one guard or none.
            if (level.addFreshEntity(z)) out += z
        }
        return out
    }
}

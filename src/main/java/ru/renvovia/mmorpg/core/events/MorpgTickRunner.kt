/*
 * Runs the per-tick work of the game systems. runServerTick advances server-wide timers and
 * effects once per server tick, and runPlayerTick updates one player's class, ability, spawn,
 * nameplate and network state on the server. The maps lastPos and movedBlocks, keyed by player
 * UUID, carry walked distance between player ticks to award experience. Player work needs the
 * player's capability data and is skipped without it. Spawners, nameplates and network sync run
 * only for ServerPlayer instances.
 */
package ru.renvovia.mmorpg.core.events

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.player.Player
import net.minecraftforge.event.TickEvent

import ru.renvovia.mmorpg.core.ability.MageAbility
import ru.renvovia.mmorpg.core.ability.MorpgAbilityHud
import ru.renvovia.mmorpg.core.ability.MorpgAbilityLookup
import ru.renvovia.mmorpg.core.achievements.MorpgAchievements
import ru.renvovia.mmorpg.core.classsystem.MorpgClassRuntime
import ru.renvovia.mmorpg.core.classsystem.MorpgDruid
import ru.renvovia.mmorpg.core.classsystem.MorpgPause
import ru.renvovia.mmorpg.core.classsystem.MorpgPossessed
import ru.renvovia.mmorpg.core.classsystem.MorpgSoulSceptre
import ru.renvovia.mmorpg.core.classsystem.MorpgStealth
import ru.renvovia.mmorpg.core.classsystem.MorpgStun
import ru.renvovia.mmorpg.core.combat.MorpgArmor
import ru.renvovia.mmorpg.core.combat.MorpgClassCombat
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgExp
import ru.renvovia.mmorpg.core.data.MorpgNameplates
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.data.MorpgPlayerProgress
import ru.renvovia.mmorpg.core.entity.BearLairSpawner
import ru.renvovia.mmorpg.core.entity.CaveMobSpawner
import ru.renvovia.mmorpg.core.entity.DirewolfSpawner
import ru.renvovia.mmorpg.core.entity.HellfoxEntity
import ru.renvovia.mmorpg.core.entity.RestlessSpiritEntity
import ru.renvovia.mmorpg.core.items.hotbar.HotbarAbilities
import ru.renvovia.mmorpg.core.items.misc.SuspiciousSpyglassItem
import ru.renvovia.mmorpg.core.network.AbilityHudSyncPayload
import ru.renvovia.mmorpg.core.network.MorpgNetworking

object MorpgTickRunner {
    private val lastPos = ConcurrentHashMap<UUID, BlockPos>()
    private val movedBlocks = ConcurrentHashMap<UUID, Int>()

    fun runServerTick(event: TickEvent.ServerTickEvent) {
        SuspiciousSpyglassItem.tickWaves(event.server)
        MorpgPause.tick(event.server)
        // Each call reads the clock itself, so the class runtime and the damage-over-time tick can
        // get timestamps a few milliseconds apart.
        MorpgClassRuntime.tick(System.currentTimeMillis())
        MorpgClassCombat.tickDots(event.server, System.currentTimeMillis())
        MorpgPossessed.tickDeathNames()
        MorpgStun.tickMovement(event.server)
    }

    fun runPlayerTick(event: TickEvent.PlayerTickEvent) {
        val player = event.player
        // Client copies of the event are ignored, so all state here is changed on the server.
        if (player.level().isClientSide) return
        val data = MorpgCapabilities.get(player) ?: return
        // One timestamp is shared by every subsystem below, so they agree on the current time
        // within this player tick.
        val now = System.currentTimeMillis()
        MorpgStealth.restore(player)
        MorpgAbilityLookup.tick(player, data, now)
        MageAbility.tickIfNotMage(player, data)
        MorpgSoulSceptre.tickPlayer(player, data, now)
        MorpgArmor.tick(player)
        MorpgClassCombat.tickPassives(player, data, now)
        HotbarAbilities.tickExtras(player, data, now)
        // Class ids are compared ignoring case, so DRUID and druid both tick pets.
        if (data.classId.equals("druid", ignoreCase = true)) {
            MorpgDruid.tickPets(player, data, now)
        }
        tickRazorDischarge(player, data, now)
        MorpgPlayerProgress.maintainDruidBondThread(player, data)
        if (player is ServerPlayer) {
            DirewolfSpawner.tickPlayer(player)
            CaveMobSpawner.tickPlayer(player)
            BearLairSpawner.tickPlayer(player)
            HellfoxEntity.tickPlayer(player)
            RestlessSpiritEntity.tickPlayer(player)
            RestlessSpiritEntity.tickCurse(player)
            MorpgNameplates.update(player, data, false)
            // Sent every fifth player tick, which at 20 ticks per second is four HUD updates a
            // second.
            if (player.tickCount % 5 == 0) syncAbilityHud(player, data, now)
        }
        // Опыт за пройденные блоки: 1 ед. за каждые 20 блоков, скачки больше 8 блоков не считаются.
        val id = player.uuid
        val cur = player.blockPosition()
        val prev = lastPos[id]
        if (prev == null) {
            // The first tick for this player only records a baseline and counts nothing.
            lastPos[id] = cur
        } else {
            // Manhattan distance in whole blocks: from (0,64,0) to (3,64,2) it is 5.
            val dist = abs(cur.x - prev.x) + abs(cur.y - prev.y) + abs(cur.z - prev.z)
            // A jump of more than 8 blocks, such as a teleport, is not counted: the carried
            // remainder is dropped and the new position becomes the baseline.
            if (dist > 8) {
                movedBlocks[id] = 0
                lastPos[id] = cur
            } else if (dist > 0) {
                val moved = movedBlocks.getOrDefault(id, 0) + dist
                if (moved >= 20) {
                    // With 18 carried and 5 walked, moved is 23, so one point is awarded and 3 is
                    // kept for next time.
                    MorpgExp.add(player, (moved / 20).toLong())
                    movedBlocks[id] = moved % 20
                } else movedBlocks[id] = moved
                lastPos[id] = cur
            }
        }
        MorpgAchievements.onPlayerTick(player, data, now)
        // A full player sync runs every 100 ticks, about every 5 seconds.
        if (player is ServerPlayer && player.tickCount % 100 == 0) MorpgNetworking.syncPlayer(player)
    }

    private fun tickRazorDischarge(player: Player, data: MorpgPlayerData, now: Long) {
        if (!data.classId.equals("razor", ignoreCase = true)) return
        // While the razor_storm end time is still ahead of now, discharge decay is held off.
        if (data.getActiveEnd("razor_storm") > now) return
        MorpgClassRuntime.tickRazorDischargeDecay(data, now)
    }

    private fun syncAbilityHud(player: ServerPlayer, data: MorpgPlayerData, now: Long) {
        // Ability entries are built with the same now as the rest of this player tick.
        val entries = MorpgAbilityHud.build(player, data, now)
        MorpgNetworking.toPlayer(
            player,
            AbilityHudSyncPayload(
                classLabel = MorpgAbilityHud.classLabel(data.classId),
                classId = data.classId,
                druidPetsAggroed = MorpgDruid.petsAggroed(player),
                druidFollowExpanded = data.druidFollowExpanded,
                entries = entries
            )
        )
    }
}

/*
 * Forge event handlers attach the player-data capability to players and keep it consistent across
 * respawn, dimension change and logout. On clone, the old player's capabilities are revived, its
 * data is copied into the new player, transient runtime is cleared after a death, and attributes
 * and passives are reapplied. The old capabilities are then invalidated again. On the server,
 * nameplates and Titan and Druid hitboxes are resynced. Respawn and dimension change push a
 * network sync, and logout clears transient data.
 */
package ru.renvovia.mmorpg.core.data

import kotlin.jvm.JvmStatic

import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.player.Player
import net.minecraftforge.event.AttachCapabilitiesEvent
import net.minecraftforge.event.entity.player.PlayerEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

import ru.renvovia.mmorpg.Morpg
import ru.renvovia.mmorpg.core.attribute.MorpgAttributeSystem
import ru.renvovia.mmorpg.core.classsystem.MorpgDruid
import ru.renvovia.mmorpg.core.classsystem.MorpgTitan
import ru.renvovia.mmorpg.core.combat.MorpgClassCombat
import ru.renvovia.mmorpg.core.network.MorpgNetworking

/**
 * Global player-data attachment for MMORPG.
 */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object MorpgPlayerDataAttachment {

    @JvmStatic
    @SubscribeEvent
    fun onAttach(event: AttachCapabilitiesEvent<Entity>) {
        val entity = event.`object`
        // Non-player entities receive no data capability.
        if (entity is Player) {
            event.addCapability(
                Morpg.mod("player_data"),
                MorpgCapabilities.attachTo(entity)
            )
        }
    }

    @JvmStatic
    @SubscribeEvent
    fun onClone(event: PlayerEvent.Clone) {
        val original = event.original
        val newEntity = event.entity
        // Forge has already invalidated the original player's capabilities when Clone fires.
        // Without reviving them, get(original) would find no data to copy.
        original.reviveCaps()
        try {
            val old = MorpgCapabilities.get(original)
            if (old != null) {
                val new = MorpgCapabilities.get(newEntity)
                if (new != null) {
                    // Everything is copied as a serialized tag, not shared by reference.
                    new.loadNbt(old.saveNbt())
                    // При смерти очищаем временные эффекты
                    if (event.isWasDeath) {
                        new.clearTransientRuntime()
                    }
                    // Переприменяем атрибуты по загруженным данным.
                    MorpgAttributeSystem.apply(newEntity, new)
                    // Passives are ticked once right away so class effects are present on the new
                    // entity at once.
                    MorpgClassCombat.tickPassives(newEntity, new, System.currentTimeMillis())
                }
            }
        } finally {
            // The finally block re-invalidates the original's capabilities even if copying or
            // reapplying throws.
            original.invalidateCaps()
        }
        MorpgNameplates.clear(original)
        MorpgNameplates.clear(newEntity)
        // Nameplate updates and hitbox resyncs run only on the logical server.
        if (!newEntity.level().isClientSide) {
            MorpgCapabilities.get(newEntity)?.let { MorpgNameplates.update(newEntity, it, true) }
            MorpgTitan.resyncHitbox(newEntity)
            MorpgDruid.resyncHitbox(newEntity)
        }
    }

    @JvmStatic
    @SubscribeEvent
    fun onRespawn(event: PlayerEvent.PlayerRespawnEvent) {
        val player = event.entity as? ServerPlayer ?: return
        MorpgNetworking.syncPlayer(player)
    }

    @JvmStatic
    @SubscribeEvent
    fun onChangedDimension(event: PlayerEvent.PlayerChangedDimensionEvent) {
        val player = event.entity as? ServerPlayer ?: return
        MorpgNetworking.syncPlayer(player)
    }

    @JvmStatic
    @SubscribeEvent
    fun onLogout(event: PlayerEvent.PlayerLoggedOutEvent) {
        // If the player has no capability, logout does nothing.
        MorpgCapabilities.get(event.entity)?.clearTransient()
    }
}

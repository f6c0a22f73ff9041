/*
 * Provides the Forge capability handle for per-player data, builds the serializable provider
 * attached to a player, and looks that data up again.
 */
package ru.renvovia.mmorpg.core.data

import kotlin.jvm.JvmStatic

import net.minecraft.nbt.CompoundTag
import net.minecraft.world.entity.player.Player
import net.minecraftforge.common.capabilities.Capability
import net.minecraftforge.common.capabilities.CapabilityManager
import net.minecraftforge.common.capabilities.CapabilityToken
import net.minecraftforge.common.capabilities.ICapabilitySerializable

object MorpgCapabilities {
    /**
     * Forge resolves the handle from the anonymous token's generic type.
     */
    val PLAYER_DATA: Capability<MorpgPlayerData> =
        CapabilityManager.get(object : CapabilityToken<MorpgPlayerData>() {})

    /**
     * Each call creates a fresh data object bound to the given player.
     */
    fun attachTo(player: Player): ICapabilitySerializable<CompoundTag> {
        val impl = MorpgPlayerDataImpl(player)
        return DefaultProvider(impl)
    }

    /**
     * Both lookups give null when the player has no data attached.
     */
    @JvmStatic
    fun get(player: Player): MorpgPlayerData? = player.getCapability(PLAYER_DATA).orElse(null)

    @JvmStatic
    fun getOrNull(player: Player): MorpgPlayerData? = player.getCapability(PLAYER_DATA).resolve().orElse(null)
}

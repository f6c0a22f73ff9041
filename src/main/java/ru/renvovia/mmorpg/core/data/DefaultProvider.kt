/*
 * Attaches one MorpgPlayerDataImpl to Forge: NBT save and load pass straight to the impl, and
 * capability queries hand it out only for MorpgCapabilities.PLAYER_DATA.
 */
package ru.renvovia.mmorpg.core.data

import net.minecraft.core.Direction
import net.minecraft.nbt.CompoundTag
import net.minecraftforge.common.capabilities.Capability
import net.minecraftforge.common.capabilities.ICapabilitySerializable
import net.minecraftforge.common.util.LazyOptional

/**
 * Forwards capability cast/serialize to the impl; this class only adapts
 * Forge's capability contract.
 */
class DefaultProvider(private val impl: MorpgPlayerDataImpl) : ICapabilitySerializable<CompoundTag> {
    override fun serializeNBT(): CompoundTag = impl.saveNbt()
    override fun deserializeNBT(nbt: CompoundTag) = impl.loadNbt(nbt)

    /**
     * Every other capability gets an empty optional, and the side argument never affects the
     * answer.
     */
    override fun <T : Any?> getCapability(cap: Capability<T>, side: Direction?): LazyOptional<T> =
        if (cap == MorpgCapabilities.PLAYER_DATA) LazyOptional.of { impl as MorpgPlayerData }.cast()
        else LazyOptional.empty()
}

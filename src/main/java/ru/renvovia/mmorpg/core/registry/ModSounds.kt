/*
 * Declares the direwolf sound events. Each one goes through a helper that queues a supplier on
 * SOUNDS, and the sound id comes from Morpg.mod applied to the same name.
 */
package ru.renvovia.mmorpg.core.registry

import net.minecraft.core.registries.Registries
import net.minecraft.sounds.SoundEvent
import net.minecraftforge.registries.DeferredRegister
import net.minecraftforge.registries.RegistryObject

import ru.renvovia.mmorpg.Morpg

object ModSounds {
    val SOUNDS: DeferredRegister<SoundEvent> = DeferredRegister.create(
        Registries.f_256840_, "dispersion",
    )

    val DIREWOLF_AMBIENT: RegistryObject<SoundEvent> = register("entity.direwolf.ambient")
    val DIREWOLF_HURT: RegistryObject<SoundEvent> = register("entity.direwolf.hurt")
    val DIREWOLF_DEATH: RegistryObject<SoundEvent> = register("entity.direwolf.death")
    val DIREWOLF_HOWL: RegistryObject<SoundEvent> = register("entity.direwolf.howl")
    val DIREWOLF_HOWL2: RegistryObject<SoundEvent> = register("entity.direwolf.howl2")

    private fun register(name: String): RegistryObject<SoundEvent> =
        SOUNDS.register(name) { SoundEvent.m_262824_(Morpg.mod(name)) }

    /**
     * Touching any property loads the object, so all five sounds are queued, not only the two read
     * here.
     */
    fun touch() {
        DIREWOLF_HOWL
        DIREWOLF_HOWL2
    }
}

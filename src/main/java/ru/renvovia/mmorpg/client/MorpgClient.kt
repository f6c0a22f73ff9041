/*
 * Fetches the mod event bus from the current loading context and passes it to ClientSetup for
 * registration.
 */
package ru.renvovia.mmorpg.client

import net.minecraftforge.eventbus.api.IEventBus
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext

import ru.renvovia.mmorpg.client.setup.ClientSetup

object MorpgClient {
    fun onClientSetup() {
        val bus: IEventBus = FMLJavaModLoadingContext.get().modEventBus
        ClientSetup.register(bus)
    }
}

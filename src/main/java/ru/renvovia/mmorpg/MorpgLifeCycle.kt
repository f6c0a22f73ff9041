/*
 * Forwards Forge common and client setup events to MorpgCore.
 */
package ru.renvovia.mmorpg

import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent
import ru.renvovia.mmorpg.core.MorpgCore

object MorpgLifeCycle {
    @JvmStatic
    fun onCommonSetup(event: FMLCommonSetupEvent) {
        // enqueueWork defers the call to Forge's main-thread work queue instead of running it on
        // the parallel event thread.
        event.enqueueWork { MorpgCore.onCommonSetup() }
    }

    @JvmStatic
    fun onClientSetup(event: FMLClientSetupEvent) {
        event.enqueueWork { MorpgCore.onClientSetup() }
    }
}

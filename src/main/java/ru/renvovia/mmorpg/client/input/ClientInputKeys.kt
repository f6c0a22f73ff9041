/*
 * Registers ClientInput's four key mappings when the mod bus fires RegisterKeyMappingsEvent. Until
 * this runs they are not known to the game, so ClientInput's tick handler has nothing to poll.
 */
package ru.renvovia.mmorpg.client.input

import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.client.event.RegisterKeyMappingsEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

@Mod.EventBusSubscriber(value = [Dist.CLIENT], modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.MOD)
object ClientInputKeys {
    @SubscribeEvent
    @JvmStatic
    fun onRegisterKeys(event: RegisterKeyMappingsEvent) {
        event.register(ClientInput.ABILITY_KEY)
        event.register(ClientInput.TOGGLE_HUD_KEY)
        event.register(ClientInput.MENU_KEY)
        event.register(ClientInput.CLASS_KEY)
    }
}

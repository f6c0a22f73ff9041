/*
 * Client-side setup for the dispersion mod: when the mod bus fires FMLClientSetupEvent,
 * onClientSetup registers key bindings, loads saved HUD settings, then queues render-layer
 * assignments for the darkwood sapling and leaves.
 */
package ru.renvovia.mmorpg.client.setup

import kotlin.jvm.JvmStatic

import net.minecraft.client.renderer.ItemBlockRenderTypes
import net.minecraft.client.renderer.RenderType
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.eventbus.api.IEventBus
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent

import ru.renvovia.mmorpg.client.data.ClientHudSettings
import ru.renvovia.mmorpg.client.input.ClientInput
import ru.renvovia.mmorpg.core.registry.ModBlocks

@Mod.EventBusSubscriber(value = [Dist.CLIENT], modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.MOD)
object ClientSetup {
    /** onClientSetup is on the mod bus through @SubscribeEvent, before setup starts. */
    fun register(bus: IEventBus) {
    }

    @SubscribeEvent
    @JvmStatic
    fun onClientSetup(event: FMLClientSetupEvent) {
        ClientInput.registerKeyBindings()
        ClientHudSettings.load()
        // enqueueWork defers the render-layer calls to the main thread until the parallel setup
        // handlers finish, instead of running them inside this handler.
        event.enqueueWork {
            ItemBlockRenderTypes.setRenderLayer(
                ModBlocks.DARKWOOD_SAPLING.get(),
                RenderType.m_110463_()
            )
            ItemBlockRenderTypes.setRenderLayer(
                ModBlocks.DARKWOOD_LEAVES.get(),
                RenderType.m_110457_()
            )
        }
    }
}

/*
 * Draws a ClientTheme tray at every slot of an open container screen during its background stage.
 * It skips this when trays are turned off or when the screen is the creative inventory.
 */
package ru.renvovia.mmorpg.client.overlay

import kotlin.jvm.JvmStatic
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.client.event.ContainerScreenEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import ru.renvovia.mmorpg.client.ui.ClientTheme

/** Рисует за слотами инвентаря подложку через [ClientTheme]. */
@Mod.EventBusSubscriber(value = [Dist.CLIENT], modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object InventoryTrayOverlay {

    @SubscribeEvent
    @JvmStatic
    fun onContainerBackground(event: ContainerScreenEvent.Render.Background) {
        if (!ClientTheme.traysEnabled) return
        val screen = event.containerScreen
        if (screen is CreativeModeInventoryScreen) return
        val gg = event.guiGraphics
        val left = screen.guiLeft
        val top = screen.guiTop
        for (slot in screen.m_6262_().f_38839_) {
            // Slot coordinates are relative to the screen's top-left corner, so guiLeft and guiTop
            // are added; 16 is passed as the size.
            ClientTheme.drawItemTray(gg, left + slot.f_40220_, top + slot.f_40221_, 16)
        }
    }
}

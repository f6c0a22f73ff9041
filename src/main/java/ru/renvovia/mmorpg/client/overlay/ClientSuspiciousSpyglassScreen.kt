/*
 * While the local player is using the suspicious spyglass item, fills the whole window with one
 * flat colour after the GUI has finished rendering, so the colour covers the HUD too.
 */
package ru.renvovia.mmorpg.client.overlay

import com.mojang.blaze3d.platform.Window
import kotlin.jvm.JvmStatic
import net.minecraft.client.Minecraft
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.client.event.RenderGuiEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import ru.renvovia.mmorpg.core.registry.ModItems

@Mod.EventBusSubscriber(value = [Dist.CLIENT], modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object ClientSuspiciousSpyglassScreen {

    @SubscribeEvent
    @JvmStatic
    fun onRenderGuiPost(event: RenderGuiEvent.Post) {
        val player = Minecraft.m_91087_().f_91074_ ?: return
        if (!player.m_6117_()) return
        val using = player.m_21211_()
        if (using.m_41619_()) return
        // Compares the item itself rather than a stack, so any stack of the spyglass item sets off
        // the fill.
        if (using.m_41720_() != ModItems.SUSPICIOUS_SPYGLASS.get()) return
        val window: Window = event.window
        event.guiGraphics.m_280509_(0, 0, window.m_85445_(), window.m_85446_(), PURPLE_SCREEN)
    }

    private const val PURPLE_SCREEN = -9826899
}

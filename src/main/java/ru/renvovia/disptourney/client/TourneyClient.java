/*
 * Holds the client-side tournament state. One static frozen flag, changed only through setFrozen,
 * drives two event handlers: one cancels movement input and one draws the freeze banner after the
 * hotbar overlay. openBoard replaces the current screen with a LeaderboardScreen built from a
 * received packet.
 */
package ru.renvovia.disptourney.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import ru.renvovia.disptourney.network.OpenBoardPacket;

/** Клиентская часть турнира: заморозка движения, баннер и экран таблицы. */
@Mod.EventBusSubscriber(modid = "disptourney", value = Dist.CLIENT)
public final class TourneyClient {
    /**
     * Read on every movement-input update and every hotbar render, so a change takes effect on the
     * next tick or frame.
     */
    private static boolean frozen;

    private TourneyClient() {
    }

    public static void init() {
        // Обработчики подключаются через @Mod.EventBusSubscriber.
    }

    public static void setFrozen(boolean value) {
        frozen = value;
    }

    public static boolean isFrozen() {
        return frozen;
    }

    /**
     * A null packet or a null row list is ignored, and whatever screen is open stays open.
     */
    public static void openBoard(OpenBoardPacket packet) {
        if (packet == null || packet.rows == null) {
            return;
        }
        Minecraft.m_91087_().m_91152_(new LeaderboardScreen(packet.rows));
    }

    @SubscribeEvent
    public static void onMovement(MovementInputUpdateEvent event) {
        if (!frozen) {
            return;
        }
        // Both float input values are zeroed and all five boolean input flags are cleared, so no
        // held key affects the player while frozen.
        event.getInput().f_108567_ = 0.0F;
        event.getInput().f_108566_ = 0.0F;
        event.getInput().f_108572_ = false;
        event.getInput().f_108568_ = false;
        event.getInput().f_108569_ = false;
        event.getInput().f_108570_ = false;
        event.getInput().f_108571_ = false;
    }

    @SubscribeEvent
    public static void onHud(RenderGuiOverlayEvent.Post event) {
        // The banner is drawn only after the hotbar overlay, once per frame. It is skipped while
        // the leaderboard is open so it never covers that screen.
        if (!frozen || event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) {
            return;
        }
        if (Minecraft.m_91087_().f_91080_ instanceof LeaderboardScreen) {
            return;
        }
        GuiGraphics gg = event.getGuiGraphics();
        int w = event.getWindow().m_85445_();
        TourneyTheme.drawFreezeBanner(gg, Minecraft.m_91087_().f_91062_, w);
    }
}

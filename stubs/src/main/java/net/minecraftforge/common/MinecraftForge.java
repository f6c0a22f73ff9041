// Stand-in for the host (Forge 47): holds the game event bus.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The one game (FORGE) event bus. */
    public static final IEventBus EVENT_BUS = new EventBus("forge");

    public static void initialize() {
    }
}

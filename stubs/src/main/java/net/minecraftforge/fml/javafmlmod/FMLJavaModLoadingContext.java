// Stand-in for the host (Forge 47): the Java-mod view of the loading context (the active mod's event bus).
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModLoadingContext;

public class FMLJavaModLoadingContext {
    private final ModContainer container;

    private FMLJavaModLoadingContext(ModContainer container) {
        this.container = container;
    }

    /** The context of the mod being constructed or handling a lifecycle event now. */
    public static FMLJavaModLoadingContext get() {
        return new FMLJavaModLoadingContext(ModLoadingContext.get().getActiveContainer());
    }

    /** The MOD event bus of the active mod. */
    public IEventBus getModEventBus() {
        return container.getEventBus();
    }

    public ModContainer getContainer() {
        return container;
    }
}

// Stand-in for the host (Forge 47): the mod being loaded now (the active container) and its config registration.
package net.minecraftforge.fml;

import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private volatile ModContainer activeContainer;

    private ModLoadingContext() {
    }

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** The mod whose constructor or lifecycle event runs now; the "minecraft" container otherwise. */
    public ModContainer getActiveContainer() {
        ModContainer c = activeContainer;
        return c != null ? c : StandInLoader.minecraftContainer();
    }

    public String getActiveNamespace() {
        return getActiveContainer().getNamespace();
    }

    public void setActiveContainer(ModContainer container) {
        activeContainer = container;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) {
        getActiveContainer().addConfig(new ModConfig(type, spec, getActiveContainer()));
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec, String fileName) {
        getActiveContainer().addConfig(new ModConfig(type, spec, getActiveContainer(), fileName));
    }
}

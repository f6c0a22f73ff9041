// Stand-in for the host (Forge 47): one loaded mod: its info, its instance, its mod event bus and configs.
package net.minecraftforge.fml;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModContainer {
    private final IModInfo modInfo;
    private final IEventBus eventBus;
    private final Map<ModConfig.Type, ModConfig> configs = new EnumMap<>(ModConfig.Type.class);
    private Object mod;

    public ModContainer(IModInfo modInfo) {
        this.modInfo = modInfo;
        this.eventBus = new EventBus(modInfo.getModId());
    }

    public String getModId() {
        return modInfo.getModId();
    }

    public String getNamespace() {
        return modInfo.getNamespace();
    }

    public IModInfo getModInfo() {
        return modInfo;
    }

    /** The mod's own event bus (the MOD bus). */
    public IEventBus getEventBus() {
        return eventBus;
    }

    /** The constructed @Mod instance, null before construction or for a mod without one. */
    public Object getMod() {
        return mod;
    }

    public void setMod(Object mod) {
        this.mod = mod;
    }

    public void addConfig(ModConfig config) {
        configs.put(config.getType(), config);
    }

    public Optional<ModConfig> getConfig(ModConfig.Type type) {
        return Optional.ofNullable(configs.get(type));
    }

    @Override
    public String toString() {
        return "ModContainer[" + getModId() + "]";
    }
}

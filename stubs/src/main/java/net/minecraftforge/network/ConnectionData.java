// Stand-in for the host (Forge 47): what the FML handshake learned about the other side (its mods and channels).
package net.minecraftforge.network;

import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class ConnectionData {
    private final List<String> modList;
    private final Map<ResourceLocation, String> channels;

    public ConnectionData(List<String> modList, Map<ResourceLocation, String> channels) {
        this.modList = List.copyOf(modList);
        this.channels = Map.copyOf(channels);
    }

    /** The mod ids of the other side. */
    public List<String> getModList() {
        return modList;
    }

    public Map<ResourceLocation, String> getChannels() {
        return channels;
    }
}

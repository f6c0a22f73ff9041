// Stand-in for the host (Minecraft 1.20.1): net.minecraft.server.packs.repository.PackRepository, the known and selected resource packs.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Starts with the built-in "vanilla" pack selected; the host may add and select more. */
public class PackRepository {
    private final List<Pack> available = new ArrayList<>();
    private final List<Pack> selected = new ArrayList<>();

    public PackRepository() {
        Pack vanilla = new Pack("vanilla", Component.literal("Default"));
        available.add(vanilla);
        selected.add(vanilla);
    }

    public synchronized Collection<Pack> getSelectedPacks() {
        return List.copyOf(selected);
    }

}

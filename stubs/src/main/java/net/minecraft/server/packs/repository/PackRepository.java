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

    public synchronized void addPack(Pack pack, boolean select) {
        available.add(pack);
        if (select) selected.add(pack);
    }

    public synchronized Collection<Pack> getAvailablePacks() {
        return List.copyOf(available);
    }

    public synchronized Collection<Pack> getSelectedPacks() {
        return List.copyOf(selected);
    }

    public Collection<Pack> m_10524_() {
        return getSelectedPacks();
    }

    public synchronized Collection<String> getSelectedIds() {
        List<String> out = new ArrayList<>();
        for (Pack p : selected) out.add(p.getId());
        return out;
    }
}

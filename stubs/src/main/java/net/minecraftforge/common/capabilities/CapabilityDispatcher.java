// Stand-in for the host (Forge 47): the providers attached to one object, asked in order.
package net.minecraftforge.common.capabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;

/**
 * getCapability returns the first non-empty answer among the providers in the map's iteration
 * order; the providers that are also INBTSerializable are saved and loaded under their key's
 * string form; invalidate only runs the listeners passed in.
 */
public final class CapabilityDispatcher implements ICapabilitySerializable<CompoundTag> {
    private final List<ICapabilityProvider> caps = new ArrayList<>();
    private final List<INBTSerializable<Tag>> writers = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private final List<Runnable> listeners;

    @SuppressWarnings("unchecked")
    public CapabilityDispatcher(Map<ResourceLocation, ICapabilityProvider> list, List<Runnable> listeners) {
        this.listeners = listeners;
        for (Map.Entry<ResourceLocation, ICapabilityProvider> e : list.entrySet()) {
            ICapabilityProvider prov = e.getValue();
            caps.add(prov);
            if (prov instanceof INBTSerializable<?> ser) {
                writers.add((INBTSerializable<Tag>) ser);
                names.add(e.getKey().toString());
            }
        }
    }

    /** The first attached provider's non-empty answer, empty when none answers. */
    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        for (ICapabilityProvider c : caps) {
            LazyOptional<T> ret = Objects.requireNonNull(c.getCapability(cap, side),
                    () -> "Provider " + c.getClass() + " returned null from getCapability");
            if (ret.isPresent()) return ret;
        }
        return LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag nbt = new CompoundTag();
        for (int i = 0; i < writers.size(); i++) {
            Tag tag = writers.get(i).serializeNBT();
            if (tag != null) nbt.put(names.get(i), tag);
        }
        return nbt;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        for (int i = 0; i < writers.size(); i++) {
            if (nbt.contains(names.get(i))) writers.get(i).deserializeNBT(nbt.get(names.get(i)));
        }
    }

    public boolean areCompatible(CapabilityDispatcher other) {
        if (other == null) return writers.isEmpty();
        return serializeNBT().equals(other.serializeNBT());
    }

    public void invalidate() {
        listeners.forEach(Runnable::run);
    }
}

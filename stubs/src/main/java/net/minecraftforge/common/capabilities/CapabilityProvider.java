// Stand-in for the host (Forge 47): the base of objects with attached capabilities (Entity extends it).
package net.minecraftforge.common.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.ForgeEventFactory;

public abstract class CapabilityProvider<B extends ICapabilityProviderImpl<B>> implements ICapabilityProviderImpl<B> {
    private final Class<B> baseClass;
    private CapabilityDispatcher capabilities;
    private boolean valid = true;

    /** The base class is the direct subclass of CapabilityProvider (e.g. Entity). */
    @SuppressWarnings("unchecked")
    protected CapabilityProvider() {
        Class<?> c = getClass();
        while (c.getSuperclass() != null && c.getSuperclass() != CapabilityProvider.class) c = c.getSuperclass();
        this.baseClass = (Class<B>) c;
    }

    protected CapabilityProvider(Class<B> baseClass) {
        this.baseClass = baseClass;
    }

    protected CapabilityProvider(Class<B> baseClass, boolean isLazy) {
        this.baseClass = baseClass;
    }

    /**
     * Posts AttachCapabilitiesEvent (generic type: the base class) on MinecraftForge.EVENT_BUS and
     * keeps what the listeners attached.
     */
    protected final void gatherCapabilities() {
        gatherCapabilities((ICapabilityProvider) null);
    }

    protected final void gatherCapabilities(ICapabilityProvider parent) {
        capabilities = ForgeEventFactory.gatherCapabilities(baseClass, this, parent);
    }

    protected final CapabilityDispatcher getCapabilities() {
        return capabilities;
    }

    /** The attached capabilities' saved data (Forge writes it under "ForgeCaps"), or null when none is attached. */
    protected final CompoundTag serializeCaps() {
        CapabilityDispatcher disp = getCapabilities();
        return disp == null ? null : disp.serializeNBT();
    }

    protected final void deserializeCaps(CompoundTag tag) {
        CapabilityDispatcher disp = getCapabilities();
        if (disp != null) disp.deserializeNBT(tag);
    }

    public final Class<B> getBaseClass() {
        return baseClass;
    }

    @Override
    public final boolean areCapsCompatible(CapabilityProvider<B> other) {
        return areCapsCompatible(other.getCapabilities());
    }

    @Override
    public final boolean areCapsCompatible(CapabilityDispatcher other) {
        CapabilityDispatcher disp = getCapabilities();
        if (disp == null) return other == null || other.areCompatible(null);
        return disp.areCompatible(other);
    }

    /** Capabilities answer nothing until reviveCaps (Forge does this for a removed or dead entity). */
    @Override
    public void invalidateCaps() {
        valid = false;
        CapabilityDispatcher disp = getCapabilities();
        if (disp != null) disp.invalidate();
    }

    @Override
    public void reviveCaps() {
        valid = true;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        CapabilityDispatcher disp = getCapabilities();
        return !valid || disp == null ? LazyOptional.empty() : disp.getCapability(cap, side);
    }
}

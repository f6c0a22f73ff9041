// Stand-in for the host (Forge 47): an object carrying attached capabilities (entities and so on).
package net.minecraftforge.common.capabilities;

public interface ICapabilityProviderImpl<B extends ICapabilityProviderImpl<B>> extends ICapabilityProvider {
    boolean areCapsCompatible(CapabilityProvider<B> other);

    boolean areCapsCompatible(CapabilityDispatcher other);

    void invalidateCaps();

    void reviveCaps();
}

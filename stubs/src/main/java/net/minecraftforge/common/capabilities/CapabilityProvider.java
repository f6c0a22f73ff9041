// Stand-in for the host (Forge 47): placeholder, members come from the mod's callers.
package net.minecraftforge.common.capabilities;

public abstract class CapabilityProvider<B> {
}

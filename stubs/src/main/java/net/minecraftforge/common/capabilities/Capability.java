// Stand-in for the host (Forge 47): a capability handle, one per capability type name.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.common.util.LazyOptional;

public final class Capability<T> {
    private final String name;
    private boolean registered;

    Capability(String name) {
        this.name = name;
    }

    /** The internal name of the capability's type. */
    public String getName() {
        return name;
    }

    /** True once RegisterCapabilitiesEvent.register was called for the type. */
    public boolean isRegistered() {
        return registered;
    }

    void markRegistered() {
        registered = true;
    }

    public <R> LazyOptional<R> orEmpty(Capability<R> toCheck, LazyOptional<T> inst) {
        return this == toCheck ? inst.cast() : LazyOptional.empty();
    }

    @Override
    public String toString() {
        return "Capability[" + name + "]";
    }
}

// Stand-in for the host (Forge 47): hands out one Capability per type name.
package net.minecraftforge.common.capabilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum CapabilityManager {
    INSTANCE;

    private final Map<String, Capability<?>> providers = new ConcurrentHashMap<>();

    public static <T> Capability<T> get(CapabilityToken<T> type) {
        return INSTANCE.get(type.getType(), false);
    }

    @SuppressWarnings("unchecked")
    <T> Capability<T> get(String realName, boolean registering) {
        String name = realName.replace('.', '/');
        Capability<T> cap = (Capability<T>) providers.computeIfAbsent(name, Capability::new);
        if (registering) cap.markRegistered();
        return cap;
    }
}

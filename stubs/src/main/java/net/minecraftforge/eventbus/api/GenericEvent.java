// Stand-in for the host (Forge 47): an event dispatched by its generic type (e.g. AttachCapabilitiesEvent<Entity>).
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Type;

public class GenericEvent<T> extends Event implements IGenericEvent<T> {
    private final Class<T> type;

    public GenericEvent() {
        this.type = null;
    }

    public GenericEvent(Class<T> type) {
        this.type = type;
    }

    @Override
    public Type getGenericType() {
        return type;
    }
}

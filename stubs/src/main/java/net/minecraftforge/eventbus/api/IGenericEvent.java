// Stand-in for the host (Forge 47): an event whose listeners are filtered by a generic type.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Type;

public interface IGenericEvent<T> {
    Type getGenericType();
}

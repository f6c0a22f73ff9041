// Stand-in for the host (Forge 47): names a capability type through an anonymous subclass's generic argument.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class CapabilityToken<T> {
    protected CapabilityToken() {
    }

    /** The internal name of T, read from the generic superclass of the anonymous subclass. */
    protected final String getType() {
        Type superType = getClass().getGenericSuperclass();
        if (!(superType instanceof ParameterizedType pt)) {
            throw new IllegalStateException("CapabilityToken must be created as an anonymous subclass with a type argument: " + getClass());
        }
        Type arg = pt.getActualTypeArguments()[0];
        if (arg instanceof ParameterizedType p) arg = p.getRawType();
        if (!(arg instanceof Class<?> c)) throw new IllegalStateException("Cannot resolve the type of " + getClass() + ": " + arg);
        return c.getName().replace('.', '/');
    }

    @Override
    public String toString() {
        return "CapabilityToken[" + getType() + "]";
    }
}

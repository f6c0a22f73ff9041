// Stand-in for the host (Forge 47): the base of every event (cancel flag, result, phase).
package net.minecraftforge.eventbus.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Event {
    /** Marks an event class (and its subclasses) as carrying a result. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface HasResult {
    }

    public enum Result {
        DENY,
        DEFAULT,
        ALLOW
    }

    private static final Map<Class<?>, Boolean> CANCELABLE = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Boolean> HAS_RESULT = new ConcurrentHashMap<>();

    private boolean isCanceled;
    private Result result = Result.DEFAULT;
    private EventPriority phase;

    public Event() {
    }

    /** True when this class or one of its superclasses carries {@link Cancelable}. */
    public boolean isCancelable() {
        return CANCELABLE.computeIfAbsent(getClass(), c -> annotated(c, Cancelable.class));
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException(
                    "Attempted to call Event#setCanceled() on a non-cancelable event of type: " + getClass().getCanonicalName());
        }
        isCanceled = cancel;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result value) {
        result = value;
    }

    /** The priority of the listeners being called now; null outside a post. */
    public EventPriority getPhase() {
        return phase;
    }

    public void setPhase(EventPriority value) {
        phase = value;
    }

    private static boolean annotated(Class<?> c, Class<? extends java.lang.annotation.Annotation> annotation) {
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            if (k.isAnnotationPresent(annotation)) return true;
        }
        return false;
    }
}

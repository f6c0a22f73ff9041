// Stand-in for the host (Forge 47): the event bus implementation behind MinecraftForge.EVENT_BUS and each mod bus.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.IGenericEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private static final AtomicLong SEQUENCE = new AtomicLong();

    /** One registered listener: what it listens to, how, and who added it (for unregister). */
    private record Listener(Class<?> eventType, Type filter, EventPriority priority, boolean receiveCanceled,
            Consumer<Event> handler, Object owner, long seq, String name) {
    }

    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, List<Listener>> byEventClass = new ConcurrentHashMap<>();
    private volatile boolean shutdown;

    public EventBus() {
        this("bus");
    }

    public EventBus(String name) {
        this.name = name;
    }

    @Override
    public void register(Object target) {
        // In this stub, registering the same target twice adds its handlers twice, whereas Forge's
        // EventBus returns early for a target it already holds.
        if (target instanceof Class<?> clazz) {
            for (Method m : clazz.getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) && m.isAnnotationPresent(SubscribeEvent.class)) {
                    registerMethod(target, null, m, m.getAnnotation(SubscribeEvent.class));
                }
            }
        } else {
            Set<Class<?>> types = new HashSet<>();
            typesFor(target.getClass(), types);
            for (Method m : target.getClass().getMethods()) {
                if (Modifier.isStatic(m.getModifiers())) continue;
                for (Class<?> c : types) {
                    Method declared = declaredMethod(c, m);
                    if (declared != null && declared.isAnnotationPresent(SubscribeEvent.class)) {
                        registerMethod(target, target, m, declared.getAnnotation(SubscribeEvent.class));
                        break;
                    }
                }
            }
        }
    }

    private static void typesFor(Class<?> c, Set<Class<?>> out) {
        if (c == null || !out.add(c)) return;
        typesFor(c.getSuperclass(), out);
        for (Class<?> i : c.getInterfaces()) typesFor(i, out);
    }

    private static Method declaredMethod(Class<?> c, Method m) {
        try {
            return c.getDeclaredMethod(m.getName(), m.getParameterTypes());
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private void registerMethod(Object owner, Object instance, Method method, SubscribeEvent info) {
        Class<?>[] params = method.getParameterTypes();
        if (params.length != 1) {
            throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent annotation. It has "
                    + params.length + " arguments, but event handler methods require a single argument only.");
        }
        Class<?> eventType = params[0];
        if (!Event.class.isAssignableFrom(eventType)) {
            throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent annotation, but takes an argument that is not an Event subtype : " + eventType);
        }
        Type filter = null;
        if (IGenericEvent.class.isAssignableFrom(eventType)) {
            Type type = method.getGenericParameterTypes()[0];
            if (type instanceof ParameterizedType pt) filter = genericFilter(pt.getActualTypeArguments()[0]);
        }
        method.setAccessible(true);
        Consumer<Event> handler = event -> {
            try {
                method.invoke(instance, event);
            } catch (InvocationTargetException e) {
                throw rethrow(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        };
        add(new Listener(eventType, filter, info.priority(), info.receiveCanceled(), handler, owner,
                SEQUENCE.incrementAndGet(), method.getDeclaringClass().getName() + "." + method.getName()));
    }

    private static Type genericFilter(Type arg) {
        if (arg instanceof ParameterizedType pt) return pt.getRawType();
        if (arg instanceof WildcardType wt) {
            Type[] upper = wt.getUpperBounds();
            if (wt.getLowerBounds().length == 0 && (upper.length == 0 || upper[0] == Object.class)) return null;
            return upper.length > 0 ? genericFilter(upper[0]) : null;
        }
        return arg;
    }

    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException r) throw r;
        if (t instanceof Error e) throw e;
        throw new RuntimeException(t);
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        addListener(priority, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer) {
        Class<T> type = LambdaEventType.resolve(consumer);
        addListener(priority, receiveCancelled, type, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        if (GenericEvent.class.isAssignableFrom(eventType)) {
            throw new IllegalArgumentException("Cannot register a generic event listener with addListener, use addGenericListener");
        }
        add(new Listener(eventType, null, priority, receiveCancelled, (Consumer<Event>) (Consumer<?>) consumer, consumer,
                SEQUENCE.incrementAndGet(), consumer.toString()));
    }

    @Override
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClassFilter, Consumer<T> consumer) {
        addGenericListener(genericClassFilter, EventPriority.NORMAL, false, consumer);
    }

    @Override
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClassFilter, EventPriority priority, Consumer<T> consumer) {
        addGenericListener(genericClassFilter, priority, false, consumer);
    }

    @Override
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClassFilter, EventPriority priority,
            boolean receiveCancelled, Consumer<T> consumer) {
        Class<T> type = LambdaEventType.resolve(consumer);
        addGenericListener(genericClassFilter, priority, receiveCancelled, type, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClassFilter, EventPriority priority,
            boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(eventType, genericClassFilter, priority, receiveCancelled, (Consumer<Event>) (Consumer<?>) consumer, consumer,
                SEQUENCE.incrementAndGet(), consumer.toString()));
    }

    private void add(Listener listener) {
        listeners.add(listener);
        byEventClass.clear();
    }

    @Override
    public void unregister(Object object) {
        if (listeners.removeIf(l -> l.owner == object)) byEventClass.clear();
    }

    /** The number of listeners that would receive an event of this class (for hosts and tests). */
    public int listenerCount(Class<? extends Event> eventClass) {
        return listenersFor(eventClass).size();
    }

    /** Removes every listener. */
    public void clear() {
        listeners.clear();
        byEventClass.clear();
    }

    private List<Listener> listenersFor(Class<?> eventClass) {
        List<Listener> cached = byEventClass.get(eventClass);
        if (cached != null) return cached;
        List<Listener> list = new ArrayList<>();
        for (Listener l : listeners) {
            if (l.eventType.isAssignableFrom(eventClass)) list.add(l);
        }
        list.sort(Comparator.<Listener>comparingInt(l -> l.priority.ordinal())
                .thenComparingInt(l -> depth(eventClass, l.eventType))
                .thenComparingLong(l -> l.seq));
        List<Listener> result = List.copyOf(list);
        byEventClass.put(eventClass, result);
        return result;
    }

    private static int depth(Class<?> eventClass, Class<?> listened) {
        int d = 0;
        for (Class<?> c = eventClass; c != null; c = c.getSuperclass(), d++) {
            if (c == listened) return d;
        }
        return d;
    }

    @Override
    public boolean post(Event event) {
        if (shutdown) return false;
        Type generic = event instanceof IGenericEvent<?> g ? g.getGenericType() : null;
        for (Listener l : listenersFor(event.getClass())) {
            if (l.filter != null && !sameType(l.filter, generic)) continue;
            if (event.getPhase() != l.priority) event.setPhase(l.priority);
            if (event.isCancelable() && event.isCanceled() && !l.receiveCanceled) continue;
            // An exception from a handler goes straight to the poster in this stub, whereas
            // Forge's EventBus first passes it to the bus's exception handler and then rethrows
            // it.
            l.handler.accept(event);
        }
        return event.isCancelable() && event.isCanceled();
    }

    private static boolean sameType(Type filter, Type generic) {
        if (generic == null) return false;
        if (filter.equals(generic)) return true;
        Type raw = generic instanceof ParameterizedType pt ? pt.getRawType() : generic;
        return filter.equals(raw);
    }

    @Override
    public void shutdown() {
        shutdown = true;
    }

    @Override
    public void start() {
        shutdown = false;
    }

    @Override
    public String toString() {
        return "EventBus[" + name + ", " + listeners.size() + " listeners]";
    }
}

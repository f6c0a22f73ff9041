// Stand-in for the host (Forge 47): a lazily resolved, invalidatable optional value (capability answers).
package net.minecraftforge.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final NonNullSupplier<T> supplier;
    private final Object lock = new Object();
    private T resolved;
    private boolean isValid = true;
    private final List<NonNullConsumer<LazyOptional<T>>> listeners = new ArrayList<>();

    private LazyOptional(NonNullSupplier<T> instanceSupplier) {
        this.supplier = instanceSupplier;
    }

    public static <T> LazyOptional<T> of(NonNullSupplier<T> instanceSupplier) {
        return instanceSupplier == null ? empty() : new LazyOptional<>(instanceSupplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    private T getValue() {
        if (!isValid || supplier == null) return null;
        synchronized (lock) {
            if (resolved == null) {
                // A supplier that returns null throws a NullPointerException here, where Forge
                // throws an IllegalStateException.
                resolved = Objects.requireNonNull(supplier.get(), "Supplier of LazyOptional returned null");
            }
            return resolved;
        }
    }

    private T getValueUnsafe() {
        T ret = getValue();
        if (ret == null) throw new IllegalStateException("LazyOptional is empty or otherwise returned null from getValue() unexpectedly");
        return ret;
    }

    public boolean isPresent() {
        return supplier != null && isValid;
    }

    public void ifPresent(NonNullConsumer<? super T> consumer) {
        Objects.requireNonNull(consumer);
        T val = getValue();
        if (isValid && val != null) consumer.accept(val);
    }

    public <U> Optional<U> map(NonNullFunction<? super T, ? extends U> mapper) {
        Objects.requireNonNull(mapper);
        return isPresent() ? Optional.of(mapper.apply(getValueUnsafe())) : Optional.empty();
    }

    public Optional<T> filter(NonNullPredicate<? super T> predicate) {
        Objects.requireNonNull(predicate);
        T value = getValue();
        return value != null && predicate.test(value) ? Optional.of(value) : Optional.empty();
    }

    public Optional<T> resolve() {
        return isPresent() ? Optional.of(getValueUnsafe()) : Optional.empty();
    }

    public T orElse(T other) {
        T val = getValue();
        return val != null ? val : other;
    }

    public T orElseGet(NonNullSupplier<? extends T> other) {
        T val = getValue();
        return val != null ? val : other.get();
    }

    public T orElseThrow() {
        T val = getValue();
        if (val != null) return val;
        throw new NoSuchElementException("No value present");
    }

    public <X extends Throwable> T orElseThrow(NonNullSupplier<? extends X> exceptionSupplier) throws X {
        T val = getValue();
        if (val != null) return val;
        throw exceptionSupplier.get();
    }

    public void addListener(NonNullConsumer<LazyOptional<T>> listener) {
        if (isPresent()) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        } else {
            listener.accept(this);
        }
    }

    /** Makes this optional empty for good and tells its listeners. */
    public void invalidate() {
        if (this.isValid && this != EMPTY) {
            this.isValid = false;
            List<NonNullConsumer<LazyOptional<T>>> copy;
            synchronized (listeners) {
                copy = new ArrayList<>(listeners);
            }
            copy.forEach(l -> l.accept(this));
        }
    }

    @Override
    public String toString() {
        return isPresent() ? "LazyOptional[" + supplier + "]" : "LazyOptional.empty";
    }
}

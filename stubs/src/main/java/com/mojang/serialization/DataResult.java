// Stand-in for DataFixerUpper: the result of decoding/encoding, a value or an error (with an optional partial value).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public final class DataResult<R> {
    private final R result;
    private final PartialResult<R> error;
    private final Lifecycle lifecycle;

    private DataResult(R result, PartialResult<R> error, Lifecycle lifecycle) {
        this.result = result;
        this.error = error;
        this.lifecycle = lifecycle;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result, null, Lifecycle.experimental());
    }

    public static <R> DataResult<R> success(R result, Lifecycle lifecycle) {
        return new DataResult<>(result, null, lifecycle);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, new PartialResult<>(message, Optional.empty()), Lifecycle.experimental());
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new DataResult<>(null, new PartialResult<>(message, Optional.ofNullable(partial)), Lifecycle.experimental());
    }

    public static <R> DataResult<R> error(Supplier<String> message, Lifecycle lifecycle) {
        return new DataResult<>(null, new PartialResult<>(message, Optional.empty()), lifecycle);
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partial, Lifecycle lifecycle) {
        return new DataResult<>(null, new PartialResult<>(message, Optional.ofNullable(partial)), lifecycle);
    }

    public static <K, V> Function<K, DataResult<V>> partialGet(Function<K, V> partialGet, Supplier<String> errorPrefix) {
        return key -> {
            V value = partialGet.apply(key);
            return value != null ? success(value) : error(() -> errorPrefix.get() + key);
        };
    }

    /** The value, present only on success. */
    public Optional<R> result() {
        return error == null ? Optional.of(result) : Optional.empty();
    }

    public Optional<PartialResult<R>> error() {
        return Optional.ofNullable(error);
    }

    public Lifecycle lifecycle() {
        return lifecycle;
    }

    /** The value, or on error the partial value after reporting the message. */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error == null) return Optional.of(result);
        onError.accept(error.message());
        return error.partialResult();
    }

    public R getOrThrow(boolean allowPartial, Consumer<String> onError) {
        if (error == null) return result;
        String message = error.message();
        onError.accept(message);
        if (allowPartial && error.partialResult().isPresent()) return error.partialResult().get();
        throw new RuntimeException(message);
    }

    public Optional<R> get(Consumer<String> onError) {
        return resultOrPartial(onError);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public boolean isError() {
        return error != null;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        if (error == null) return new DataResult<>(function.apply(result), null, lifecycle);
        return new DataResult<>(null, error.map(function), lifecycle);
    }

    public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function) {
        if (error == null) {
            DataResult<R2> second = function.apply(result);
            return new DataResult<>(second.result, second.error, lifecycle.add(second.lifecycle));
        }
        if (error.partialResult().isPresent()) {
            DataResult<R2> second = function.apply(error.partialResult().get());
            // Unlike DataFixerUpper, which waits to read the first error message until the
            // combined message is asked for, this stub calls that message supplier here, once,
            // when flatMap runs on a partial result.
            String first = error.message();
            Optional<R2> partial = second.error == null ? Optional.ofNullable(second.result) : second.error.partialResult();
            Supplier<String> message = second.error == null ? () -> first : () -> first + "; " + second.error.message();
            return new DataResult<>(null, new PartialResult<>(message, partial), lifecycle.add(second.lifecycle));
        }
        return new DataResult<>(null, new PartialResult<>(error.messageSupplier, Optional.empty()), lifecycle);
    }

    public DataResult<R> setPartial(Supplier<R> partial) {
        if (error == null) return this;
        return new DataResult<>(null, new PartialResult<>(error.messageSupplier, Optional.ofNullable(partial.get())), lifecycle);
    }

    public DataResult<R> setPartial(R partial) {
        return setPartial(() -> partial);
    }

    public DataResult<R> mapError(UnaryOperator<String> function) {
        if (error == null) return this;
        return new DataResult<>(null, new PartialResult<>(() -> function.apply(error.message()), error.partialResult()), lifecycle);
    }

    public DataResult<R> setLifecycle(Lifecycle newLifecycle) {
        return new DataResult<>(result, error, newLifecycle);
    }

    @Override
    public String toString() {
        return "DataResult[" + (error == null ? result : error) + "]";
    }

    /** An error message with the partial value decoded so far, if any. */
    public static final class PartialResult<R> {
        private final Supplier<String> messageSupplier;
        private final Optional<R> partialResult;

        public PartialResult(Supplier<String> messageSupplier, Optional<R> partialResult) {
            this.messageSupplier = messageSupplier;
            this.partialResult = partialResult;
        }

        public String message() {
            return messageSupplier.get();
        }

        public Optional<R> partialResult() {
            return partialResult;
        }

        public <R2> PartialResult<R2> map(Function<? super R, ? extends R2> function) {
            return new PartialResult<>(messageSupplier, partialResult.map(function));
        }

        @Override
        public String toString() {
            return "DynamicException[" + message() + " " + partialResult + "]";
        }
    }
}

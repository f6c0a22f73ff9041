// Stand-in for DataFixerUpper: collects the fields of a record being encoded.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

public interface RecordBuilder<T> {
    DynamicOps<T> ops();

    RecordBuilder<T> add(T key, T value);

    RecordBuilder<T> add(T key, DataResult<T> value);

    RecordBuilder<T> add(DataResult<T> key, DataResult<T> value);

    RecordBuilder<T> withErrorsFrom(DataResult<?> result);

    RecordBuilder<T> setLifecycle(Lifecycle lifecycle);

    RecordBuilder<T> mapError(UnaryOperator<String> onError);

    DataResult<T> build(T prefix);

    default DataResult<T> build(DataResult<T> prefix) {
        return prefix.flatMap(this::build);
    }

    default RecordBuilder<T> add(String key, T value) {
        return add(ops().createString(key), value);
    }

    default RecordBuilder<T> add(String key, DataResult<T> value) {
        return add(ops().createString(key), value);
    }

    default <E> RecordBuilder<T> add(String key, E value, Encoder<E> encoder) {
        return add(key, encoder.encodeStart(ops(), value));
    }

    /** Builder over an ordered map, merged into the prefix with DynamicOps.mergeToMap. */
    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        private final Map<T, T> fields = new LinkedHashMap<>();
        private DataResult<?> errors = DataResult.success(Boolean.TRUE);

        public MapBuilder(DynamicOps<T> ops) {
            this.ops = ops;
        }

        @Override
        public DynamicOps<T> ops() {
            return ops;
        }

        @Override
        public RecordBuilder<T> add(T key, T value) {
            fields.put(key, value);
            return this;
        }

        @Override
        public RecordBuilder<T> add(T key, DataResult<T> value) {
            value.resultOrPartial(m -> { }).ifPresent(v -> fields.put(key, v));
            return withErrorsFrom(value);
        }

        @Override
        public RecordBuilder<T> add(DataResult<T> key, DataResult<T> value) {
            key.result().ifPresent(k -> value.result().ifPresent(v -> fields.put(k, v)));
            return withErrorsFrom(key).withErrorsFrom(value);
        }

        @Override
        public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
            if (result.isError()) {
                DataResult<?> before = errors;
                errors = before.isError()
                        ? DataResult.error(() -> before.error().get().message() + "; " + result.error().get().message())
                        : DataResult.error(() -> result.error().get().message());
            }
            return this;
        }

        @Override
        public RecordBuilder<T> setLifecycle(Lifecycle lifecycle) {
            // The lifecycle is dropped here. DataFixerUpper keeps it on the result that build
            // returns.
            return this;
        }

        @Override
        public RecordBuilder<T> mapError(UnaryOperator<String> onError) {
            errors = errors.mapError(onError);
            return this;
        }

        @Override
        public DataResult<T> build(T prefix) {
            // Fields and errors stay in place after build here. DataFixerUpper resets its builder,
            // so a second build starts empty.
            DataResult<T> merged = DataResult.success(prefix);
            for (Map.Entry<T, T> e : fields.entrySet()) {
                merged = merged.flatMap(p -> ops.mergeToMap(p, e.getKey(), e.getValue()));
            }
            if (errors.isError()) {
                DataResult<?> err = errors;
                return DataResult.error(() -> err.error().get().message(), merged.result().orElse(null));
            }
            return merged;
        }
    }
}

// Stand-in for DataFixerUpper: a codec of maps with arbitrary keys.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.RecordBuilder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UnboundedMapCodec<K, V> implements Codec<Map<K, V>> {
    private final Codec<K> keyCodec;
    private final Codec<V> elementCodec;

    public UnboundedMapCodec(Codec<K> keyCodec, Codec<V> elementCodec) {
        this.keyCodec = keyCodec;
        this.elementCodec = elementCodec;
    }

    @Override
    public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
        return ops.getMap(input).flatMap(map -> {
            Map<K, V> read = new LinkedHashMap<>();
            List<String> errors = new ArrayList<>();
            map.entries().forEach(entry -> {
                DataResult<K> k = keyCodec.parse(ops, entry.getFirst());
                DataResult<V> v = elementCodec.parse(ops, entry.getSecond());
                // An entry whose key or value fails is dropped here, even if it has a partial
                // value. DataFixerUpper still puts such partial entries.
                if (k.result().isPresent() && v.result().isPresent()) {
                    read.put(k.result().get(), v.result().get());
                } else {
                    k.error().ifPresent(e -> errors.add(e.message()));
                    v.error().ifPresent(e -> errors.add(e.message()));
                }
            });
            // Map.copyOf gives no defined iteration order. DataFixerUpper's ImmutableMap keeps the
            // order of the entries.
            Pair<Map<K, V>, T> pair = Pair.of(Map.copyOf(read), input);
            if (!errors.isEmpty()) return DataResult.error(() -> String.join("; ", errors), pair);
            return DataResult.success(pair);
        });
    }

    @Override
    public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
        RecordBuilder<T> builder = ops.mapBuilder();
        for (Map.Entry<K, V> e : input.entrySet()) {
            builder.add(keyCodec.encodeStart(ops, e.getKey()), elementCodec.encodeStart(ops, e.getValue()));
        }
        return builder.build(prefix);
    }

    @Override
    public String toString() {
        return "UnboundedMapCodec[" + keyCodec + " -> " + elementCodec + "]";
    }
}

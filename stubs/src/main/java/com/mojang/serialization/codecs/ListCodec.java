// Stand-in for DataFixerUpper: a codec of lists, element by element.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ListCodec<A> implements Codec<List<A>> {
    private final Codec<A> elementCodec;

    public ListCodec(Codec<A> elementCodec) {
        this.elementCodec = elementCodec;
    }

    @Override
    public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
        List<T> encoded = new ArrayList<>(input.size());
        List<String> errors = new ArrayList<>();
        for (A element : input) {
            DataResult<T> r = elementCodec.encodeStart(ops, element);
            r.result().ifPresent(encoded::add);
            r.error().ifPresent(e -> errors.add(e.message()));
        }
        T list = ops.createList(encoded.stream());
        // This merges through mergeToPrimitive. DataFixerUpper adds each element to
        // ops.listBuilder() and merges with mergeToList, which appends to a list prefix.
        DataResult<T> merged = ops.mergeToPrimitive(prefix, list);
        if (!errors.isEmpty()) {
            DataResult<T> partial = merged;
            return DataResult.error(() -> String.join("; ", errors), partial.result().orElse(null));
        }
        return merged;
    }

    @Override
    public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
        return ops.getStream(input).flatMap(stream -> {
            List<A> read = new ArrayList<>();
            List<T> failed = new ArrayList<>();
            List<String> errors = new ArrayList<>();
            Iterator<T> it = stream.iterator();
            while (it.hasNext()) {
                T element = it.next();
                DataResult<Pair<A, T>> r = elementCodec.decode(ops, element);
                r.result().ifPresent(p -> read.add(p.getFirst()));
                if (r.error().isPresent()) {
                    errors.add(r.error().get().message());
                    r.error().get().partialResult().ifPresent(p -> read.add(p.getFirst()));
                    failed.add(element);
                }
            }
            List<A> elements = List.copyOf(read);
            T rest = ops.createList(failed.stream());
            Pair<List<A>, T> pair = Pair.of(elements, rest);
            if (!errors.isEmpty()) return DataResult.error(() -> String.join("; ", errors), pair);
            return DataResult.success(pair);
        });
    }

    @Override
    public String toString() {
        return "ListCodec[" + elementCodec + "]";
    }
}

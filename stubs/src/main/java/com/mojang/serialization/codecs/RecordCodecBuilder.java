// Stand-in for DataFixerUpper: builds record codecs from fields bound to getters (group(...).apply(instance, constructor)).
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) {
        return (RecordCodecBuilder<O, F>) box;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, String name, Codec<F> fieldCodec) {
        return of(getter, fieldCodec.fieldOf(name));
    }

    public static <O> Instance<O> instance() {
        return new Instance<>();
    }

    public static <O, F> RecordCodecBuilder<O, F> point(F value) {
        return new RecordCodecBuilder<>(o -> value, MapCodec.unit(value));
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        return build(builder.apply(instance())).codec();
    }

    public static <O> MapCodec<O> build(App<Mu<O>, O> builderBox) {
        return unbox(builderBox).codec;
    }

    public Function<O, F> getter() {
        return getter;
    }

    public MapCodec<F> codec() {
        return codec;
    }

    /** Type witness of RecordCodecBuilder&lt;O, ?&gt;. */
    public static final class Mu<O> implements K1 {
    }

    /** The applicative that group(...) products are applied with. */
    public static final class Instance<O> implements Applicative<Mu<O>, Instance.Mu<O>>, Products.Combiner<Mu<O>> {
        public <A> App<RecordCodecBuilder.Mu<O>, A> stable(A value) {
            return point(value);
        }

        @Override
        public <A> App<RecordCodecBuilder.Mu<O>, A> point(A value) {
            return RecordCodecBuilder.point(value);
        }

        /**
         * Only four- and ten-field groups exist here. DataFixerUpper has group overloads for one
         * to sixteen fields.
         */
        public <T1, T2, T3, T4> Products.P4<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4> group(App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4) {
            return new Products.P4<>(t1, t2, t3, t4);
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> Products.P10<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> group(App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4, App<RecordCodecBuilder.Mu<O>, T5> t5, App<RecordCodecBuilder.Mu<O>, T6> t6, App<RecordCodecBuilder.Mu<O>, T7> t7, App<RecordCodecBuilder.Mu<O>, T8> t8, App<RecordCodecBuilder.Mu<O>, T9> t9, App<RecordCodecBuilder.Mu<O>, T10> t10) {
            return new Products.P10<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <R> App<RecordCodecBuilder.Mu<O>, R> combine(List<App<RecordCodecBuilder.Mu<O>, ?>> parts, Function<Object[], R> function) {
            List<RecordCodecBuilder<O, Object>> fields = new ArrayList<>();
            for (App<RecordCodecBuilder.Mu<O>, ?> part : parts) fields.add((RecordCodecBuilder<O, Object>) part);
            MapCodec<R> combined = new MapCodec<>() {
                @Override
                public <T> DataResult<R> decode(DynamicOps<T> ops, MapLike<T> input) {
                    Object[] values = new Object[fields.size()];
                    List<String> errors = new ArrayList<>();
                    for (int i = 0; i < values.length; i++) {
                        DataResult<Object> r = fields.get(i).codec.decode(ops, input);
                        if (r.result().isPresent()) {
                            values[i] = r.result().get();
                        } else {
                            errors.add(r.error().get().message());
                        }
                    }
                    // Any failed field gives an error with no partial value here. DataFixerUpper
                    // keeps a partial record when each failed field still has a partial value.
                    if (!errors.isEmpty()) return DataResult.error(() -> String.join("; ", errors));
                    return DataResult.success(function.apply(values));
                }

                @Override
                public <T> RecordBuilder<T> encode(R input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                    RecordBuilder<T> builder = prefix;
                    for (RecordCodecBuilder<O, Object> field : fields) {
                        builder = field.codec.encode(field.getter.apply((O) input), ops, builder);
                    }
                    return builder;
                }

                @Override
                public <T> Stream<T> keys(DynamicOps<T> ops) {
                    return fields.stream().flatMap(f -> f.codec.keys(ops));
                }

                @Override
                public String toString() {
                    return "RecordCodec" + fields.stream().map(f -> f.codec.toString()).toList();
                }
            };
            return new RecordCodecBuilder<>(o -> (R) o, combined);
        }

        /** Type witness of Instance&lt;O&gt;. */
        public static final class Mu<O> implements Applicative.Mu {
        }
    }
}

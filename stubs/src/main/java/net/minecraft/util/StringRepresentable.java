// Stand-in for the host (Minecraft 1.20.1): a value with a stable lower-case name (enums in data files).
package net.minecraft.util;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public interface StringRepresentable {
    String getSerializedName();

    default String m_7912_() {
        return getSerializedName();
    }

    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(Supplier<E[]> values) {
        return new EnumCodec<>(values.get());
    }

    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> m_216439_(Supplier<E[]> values) {
        return fromEnum(values);
    }

    /** Looks enum constants up by their serialized name. */
    class EnumCodec<E extends Enum<E> & StringRepresentable> {
        private final Map<String, E> byName = new HashMap<>();

        /**
         * This EnumCodec only maps serialized names to constants, while Minecraft's EnumCodec is
         * also a Codec that encodes and decodes them.
         */
        public EnumCodec(E[] values) {
            for (E value : values) byName.put(value.getSerializedName(), value);
        }

        public E byName(String name) {
            return name == null ? null : byName.get(name);
        }

        public E byName(String name, E fallback) {
            E value = byName(name);
            return value != null ? value : fallback;
        }

        public E m_262792_(String name, E fallback) {
            return byName(name, fallback);
        }
    }
}

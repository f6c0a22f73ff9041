/*
 * Converts block states to and from palette strings made of a registry name plus bracketed
 * property pairs. format writes every property of a state. applyProps takes only the
 * comma-separated pairs without brackets and sets each parsable one on a given base state. Callers
 * must strip the name and brackets and resolve the block themselves.
 */
package ru.renvovia.mmorpg.schem;

import java.util.Map;
import java.util.Optional;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Кодек состояния блока для палитр. Формат: registryName + {@code [k=v,...]} со свойствами
 * состояния, напр. {@code minecraft:stone_slab[type=bottom]}.
 */
public final class SchemStateCodec {
    private SchemStateCodec() {}

    /**
     * Сериализовать состояние в строку палитры: registryName блока + property=value
     * всех свойств состояния.
     */
    public static String format(BlockState st, String registryName) {
        Map<Property<?>, Comparable<?>> props = st.m_61148_();
        // A state without properties yields just the name, with no empty brackets.
        if (props.isEmpty()) return registryName;
        StringBuilder sb = new StringBuilder(registryName).append('[');
        boolean first = true;
        for (var e : props.entrySet()) {
            Property<?> p = e.getKey();
            if (!first) sb.append(',');
            @SuppressWarnings("unchecked")
            Property<Comparable<?>> pc = (Property<Comparable<?>>) p;
            sb.append(p.m_61708_()).append('=').append(pc.m_6940_(e.getValue()));
            first = false;
        }
        return sb.append(']').toString();
    }

    /** Применить property-пары к состоянию блока. Неизвестные ключи и значения пропускаются. */
    public static BlockState applyProps(BlockState base, String props) {
        BlockState st = base;
        if (props.isEmpty()) return st;
        for (String kv : props.split(",")) {
            int eq = kv.indexOf('=');
            // eq <= 0 skips pieces with no '=' or an empty key, such as the empty piece before a
            // leading comma.
            if (eq <= 0) continue;
            String key = kv.substring(0, eq).trim();
            String raw = kv.substring(eq + 1).trim();
            if (raw.isEmpty()) continue;
            // Keys are looked up on the block's own state definition, so a key from another block
            // is skipped.
            Property<?> p = st.m_60734_().m_49965_().m_61081_(key);
            if (p == null) continue;
            Optional<?> parsed = p.m_6215_(raw);
            // Unparsable values are ignored. Repeated keys apply in order, so type=top,type=bottom
            // ends at bottom.
            if (parsed.isPresent()) st = withGeneric(st, p, parsed.get());
        }
        return st;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState withGeneric(BlockState st, Property p, Object v) {
        return st.m_61124_(p, (Comparable) v);
    }
}

// Stand-in for the host (Minecraft 1.20.1): how one type of synced entity data is written, read and copied.
package net.minecraft.network.syncher;

import net.minecraft.network.FriendlyByteBuf;

public interface EntityDataSerializer<T> {
    void write(FriendlyByteBuf buf, T value);

    T read(FriendlyByteBuf buf);

    default EntityDataAccessor<T> createAccessor(int id) {
        return new EntityDataAccessor<>(id, this);
    }

    T copy(T value);

    static <T> EntityDataSerializer<T> simple(FriendlyByteBuf.Writer<T> writer, FriendlyByteBuf.Reader<T> reader) {
        return new ForValueType<>() {
            @Override
            public void write(FriendlyByteBuf buf, T value) {
                writer.accept(buf, value);
            }

            @Override
            public T read(FriendlyByteBuf buf) {
                return reader.apply(buf);
            }
        };
    }

    /** A serializer of immutable values: copy returns the value itself. */
    interface ForValueType<T> extends EntityDataSerializer<T> {
        @Override
        default T copy(T value) {
            return value;
        }
    }
}

// Stand-in for the host (Minecraft 1.20.1): an entity's synced data values, keyed by accessor.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.minecraft.world.entity.Entity;

/**
 * Unlike Minecraft 1.20.1, no read-write lock guards the items, so reads and writes from several
 * threads are not serialized against each other.
 */
public class SynchedEntityData {
    private static final Map<Class<? extends Entity>, Integer> ENTITY_ID_POOL = new HashMap<>();
    private static final int MAX_ID_VALUE = 254;

    private final Entity entity;
    private final Map<Integer, DataItem<?>> itemsById = new LinkedHashMap<>();
    private boolean isDirty;

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /** A new accessor for clazz, numbered after every accessor of its superclasses. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (ENTITY_ID_POOL.containsKey(clazz)) {
            id = ENTITY_ID_POOL.get(clazz) + 1;
        } else {
            int parentMax = -1;
            Class<?> c = clazz;
            while (c != Entity.class && c != null) {
                c = c.getSuperclass();
                if (ENTITY_ID_POOL.containsKey(c)) {
                    parentMax = ENTITY_ID_POOL.get(c);
                    break;
                }
            }
            id = parentMax + 1;
        }
        if (id > MAX_ID_VALUE) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + MAX_ID_VALUE + ")");
        ENTITY_ID_POOL.put(clazz, id);
        return serializer.createAccessor(id);
    }

    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        return defineId(clazz, serializer);
    }

    /**
     * Unlike Minecraft, this does not check that the accessor's serializer is registered, so an
     * accessor with an unregistered serializer is accepted.
     */
    public <T> void define(EntityDataAccessor<T> key, T value) {
        int id = key.getId();
        if (id > MAX_ID_VALUE) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + MAX_ID_VALUE + ")");
        if (itemsById.containsKey(id)) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
        itemsById.put(id, new DataItem<>(key, value));
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        define(key, value);
    }

    public <T> boolean hasItem(EntityDataAccessor<T> key) {
        return itemsById.containsKey(key.getId());
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> getItem(EntityDataAccessor<T> key) {
        DataItem<?> item = itemsById.get(key.getId());
        if (item == null) throw new IllegalArgumentException("Unknown data value " + key.getId() + " for " + entity);
        return (DataItem<T>) item;
    }

    public <T> T get(EntityDataAccessor<T> key) {
        return getItem(key).getValue();
    }

    public <T> T m_135370_(EntityDataAccessor<T> key) {
        return get(key);
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        set(key, value, false);
    }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        set(key, value);
    }

    /** Stores the value; when it changed (or force), marks it dirty and tells the entity. */
    public <T> void set(EntityDataAccessor<T> key, T value, boolean force) {
        DataItem<T> item = getItem(key);
        if (force || !Objects.equals(value, item.getValue())) {
            item.setValue(value);
            entity.onSyncedDataUpdated(key);
            item.setDirty(true);
            isDirty = true;
        }
    }

    public boolean isDirty() {
        return isDirty;
    }

    public boolean isEmpty() {
        return itemsById.isEmpty();
    }

    /** Applies packed values (as received from the other side). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void assignValues(List<DataValue<?>> values) {
        // Unlike Minecraft, which throws when a received value's serializer differs from the
        // stored item's accessor, this stub stores the value without that type check.
        for (DataValue<?> value : values) {
            DataItem item = itemsById.get(value.id());
            if (item != null) {
                item.setValue(value.value());
                entity.onSyncedDataUpdated(item.getAccessor());
            }
        }
    }

    /** One stored value with its accessor. */
    public static class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        private final T initialValue;
        private boolean dirty;

        public DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.initialValue = value;
            this.value = value;
        }

        public EntityDataAccessor<T> getAccessor() {
            return accessor;
        }

        public void setValue(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }

        public boolean isDirty() {
            return dirty;
        }

        public void setDirty(boolean dirty) {
            this.dirty = dirty;
        }

        public DataValue<T> value() {
            return DataValue.create(accessor, value);
        }
    }

    /** A packed value: id, serializer and value. */
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
        public static <T> DataValue<T> create(EntityDataAccessor<T> accessor, T value) {
            EntityDataSerializer<T> serializer = accessor.getSerializer();
            return new DataValue<>(accessor.getId(), serializer, serializer.copy(value));
        }
    }
}

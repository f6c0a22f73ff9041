// Stand-in for the host (Minecraft 1.20.1): an NBT compound, a map from names to tags.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class CompoundTag implements Tag {
    private static final Pattern SIMPLE_VALUE = Pattern.compile("[A-Za-z0-9._+-]+");

    private final Map<String, Tag> tags;

    protected CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    public CompoundTag() {
        this(new HashMap<>());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            Tag tag = e.getValue();
            out.writeByte(tag.getId());
            if (tag.getId() != TAG_END) {
                out.writeUTF(e.getKey());
                tag.write(out);
            }
        }
        out.writeByte(TAG_END);
    }

    @Override
    public int sizeInBytes() {
        int size = 48;
        for (Map.Entry<String, Tag> e : tags.entrySet()) size += 28 + 2 * e.getKey().length() + 36 + e.getValue().sizeInBytes();
        return size;
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public Set<String> m_128431_() {
        return getAllKeys();
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public int size() {
        return tags.size();
    }

    public Tag put(String key, Tag value) {
        if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }

    public Tag m_128365_(String key, Tag value) {
        return put(key, value);
    }

    public void putByte(String key, byte value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    public void putShort(String key, short value) {
        tags.put(key, ShortTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        tags.put(key, IntTag.valueOf(value));
    }

    public void m_128405_(String key, int value) {
        putInt(key, value);
    }

    public void putLong(String key, long value) {
        tags.put(key, LongTag.valueOf(value));
    }

    public void m_128356_(String key, long value) {
        putLong(key, value);
    }

    /** Stores the UUID as an int array of four ints, as vanilla does. */
    public void putUUID(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public void m_128362_(String key, UUID value) {
        putUUID(key, value);
    }

    /**
     * Every failure here throws one IllegalArgumentException with one message. In the game an
     * absent key gives a NullPointerException instead, and a wrong tag type and a wrong array
     * length each throw with their own message.
     */
    public UUID getUUID(String key) {
        Tag tag = tags.get(key);
        if (tag instanceof IntArrayTag a && a.getAsIntArray().length == 4) {
            int[] v = a.getAsIntArray();
            return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
        }
        throw new IllegalArgumentException("Expected UUID-Tag to be of type INT_ARRAY with length 4, but found " + tag);
    }

    public UUID m_128342_(String key) {
        return getUUID(key);
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof IntArrayTag a && a.getAsIntArray().length == 4;
    }

    public boolean m_128403_(String key) {
        return hasUUID(key);
    }

    public void putFloat(String key, float value) {
        tags.put(key, FloatTag.valueOf(value));
    }

    public void m_128350_(String key, float value) {
        putFloat(key, value);
    }

    public void putDouble(String key, double value) {
        tags.put(key, DoubleTag.valueOf(value));
    }

    public void m_128347_(String key, double value) {
        putDouble(key, value);
    }

    public void putString(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    public void m_128359_(String key, String value) {
        putString(key, value);
    }

    public void putByteArray(String key, byte[] value) {
        tags.put(key, new ByteArrayTag(value));
    }

    public void putByteArray(String key, List<Byte> value) {
        tags.put(key, new ByteArrayTag(value));
    }

    public void putIntArray(String key, int[] value) {
        tags.put(key, new IntArrayTag(value));
    }

    public void m_128385_(String key, int[] value) {
        putIntArray(key, value);
    }

    public void putIntArray(String key, List<Integer> value) {
        tags.put(key, new IntArrayTag(value));
    }

    public void putLongArray(String key, long[] value) {
        tags.put(key, new LongArrayTag(value));
    }

    public void m_128388_(String key, long[] value) {
        putLongArray(key, value);
    }

    public void putLongArray(String key, List<Long> value) {
        tags.put(key, new LongArrayTag(value));
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    public void m_128379_(String key, boolean value) {
        putBoolean(key, value);
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    /** The type id of the tag under key, 0 when absent. */
    public byte getTagType(String key) {
        Tag tag = tags.get(key);
        return tag == null ? TAG_END : tag.getId();
    }

    public byte m_128435_(String key) {
        return getTagType(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean m_128441_(String key) {
        return contains(key);
    }

    /** True when key holds a tag of the given type (99 accepts any numeric type). */
    public boolean contains(String key, int type) {
        int actual = getTagType(key);
        if (actual == type) return true;
        if (type != TAG_ANY_NUMERIC) return false;
        return actual == TAG_BYTE || actual == TAG_SHORT || actual == TAG_INT || actual == TAG_LONG
                || actual == TAG_FLOAT || actual == TAG_DOUBLE;
    }

    public boolean m_128425_(String key, int type) {
        return contains(key, type);
    }

    private NumericTag numeric(String key) {
        return tags.get(key) instanceof NumericTag n ? n : null;
    }

    public byte getByte(String key) {
        NumericTag n = numeric(key);
        return n == null ? 0 : n.getAsByte();
    }

    public short getShort(String key) {
        NumericTag n = numeric(key);
        return n == null ? 0 : n.getAsShort();
    }

    public int getInt(String key) {
        NumericTag n = numeric(key);
        return n == null ? 0 : n.getAsInt();
    }

    public int m_128451_(String key) {
        return getInt(key);
    }

    public long getLong(String key) {
        NumericTag n = numeric(key);
        return n == null ? 0L : n.getAsLong();
    }

    public long m_128454_(String key) {
        return getLong(key);
    }

    public float getFloat(String key) {
        NumericTag n = numeric(key);
        return n == null ? 0.0f : n.getAsFloat();
    }

    public float m_128457_(String key) {
        return getFloat(key);
    }

    public double getDouble(String key) {
        NumericTag n = numeric(key);
        return n == null ? 0.0 : n.getAsDouble();
    }

    public double m_128459_(String key) {
        return getDouble(key);
    }

    public String getString(String key) {
        Tag tag = tags.get(key);
        return tag != null && tag.getId() == TAG_STRING ? tag.getAsString() : "";
    }

    public String m_128461_(String key) {
        return getString(key);
    }

    public byte[] getByteArray(String key) {
        return tags.get(key) instanceof ByteArrayTag t ? t.getAsByteArray() : new byte[0];
    }

    public int[] getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag t ? t.getAsIntArray() : new int[0];
    }

    public int[] m_128465_(String key) {
        return getIntArray(key);
    }

    public long[] getLongArray(String key) {
        return tags.get(key) instanceof LongArrayTag t ? t.getAsLongArray() : new long[0];
    }

    public long[] m_128467_(String key) {
        return getLongArray(key);
    }

    /** The compound under key, or a new empty (detached) compound. */
    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public CompoundTag m_128469_(String key) {
        return getCompound(key);
    }

    /** The list under key when its elements have the given type (or it is empty), else a new empty list. */
    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == type)) return list;
        return new ListTag();
    }

    public ListTag m_128437_(String key, int type) {
        return getList(key, type);
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    public boolean m_128471_(String key) {
        return getBoolean(key);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public void m_128473_(String key) {
        remove(key);
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    @Override
    public CompoundTag copy() {
        Map<String, Tag> copy = new HashMap<>();
        for (Map.Entry<String, Tag> e : tags.entrySet()) copy.put(e.getKey(), e.getValue().copy());
        return new CompoundTag(copy);
    }

    @Override
    public CompoundTag m_6426_() {
        return copy();
    }

    /** Copies every entry of other into this compound, merging nested compounds recursively. */
    public CompoundTag merge(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            Tag value = e.getValue();
            if (value instanceof CompoundTag src && tags.get(e.getKey()) instanceof CompoundTag dst) {
                dst.merge(src);
            } else {
                tags.put(e.getKey(), value.copy());
            }
        }
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        List<String> keys = new ArrayList<>(tags.keySet());
        Collections.sort(keys);
        for (String key : keys) {
            if (sb.length() != 1) sb.append(',');
            sb.append(SIMPLE_VALUE.matcher(key).matches() ? key : StringTag.quoteAndEscape(key)).append(':').append(tags.get(key));
        }
        return sb.append('}').toString();
    }
}

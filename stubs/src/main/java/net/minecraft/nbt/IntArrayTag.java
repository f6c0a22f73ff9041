// Stand-in for the host (Minecraft 1.20.1): an NBT array of ints.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class IntArrayTag extends CollectionTag<IntTag> {
    private int[] data;

    public IntArrayTag(int[] data) {
        this.data = data;
    }

    public IntArrayTag(List<Integer> data) {
        this.data = new int[data.size()];
        for (int i = 0; i < this.data.length; i++) this.data[i] = data.get(i);
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (int v : data) out.writeInt(v);
    }

    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public int sizeInBytes() {
        return 24 + 4 * data.length;
    }

    public int[] getAsIntArray() {
        return data;
    }

    public int[] m_128648_() {
        return data;
    }

    @Override
    public IntArrayTag copy() {
        return new IntArrayTag(data.clone());
    }

    @Override
    public int size() {
        return data.length;
    }

    @Override
    public IntTag get(int index) {
        return IntTag.valueOf(data[index]);
    }

    @Override
    public IntTag set(int index, IntTag tag) {
        int old = data[index];
        data[index] = tag.getAsInt();
        return IntTag.valueOf(old);
    }

    @Override
    public void add(int index, IntTag tag) {
        int[] grown = new int[data.length + 1];
        System.arraycopy(data, 0, grown, 0, index);
        grown[index] = tag.getAsInt();
        System.arraycopy(data, index, grown, index + 1, data.length - index);
        data = grown;
    }

    @Override
    public boolean setTag(int index, Tag tag) {
        if (!(tag instanceof NumericTag n)) return false;
        data[index] = n.getAsInt();
        return true;
    }

    @Override
    public boolean addTag(int index, Tag tag) {
        if (!(tag instanceof NumericTag n)) return false;
        add(index, IntTag.valueOf(n.getAsInt()));
        return true;
    }

    @Override
    public IntTag remove(int index) {
        int old = data[index];
        int[] shrunk = new int[data.length - 1];
        System.arraycopy(data, 0, shrunk, 0, index);
        System.arraycopy(data, index + 1, shrunk, index, data.length - index - 1);
        data = shrunk;
        return IntTag.valueOf(old);
    }

    @Override
    public byte getElementType() {
        return TAG_INT;
    }

    @Override
    public void clear() {
        data = new int[0];
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof IntArrayTag other && Arrays.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(data[i]).append("");
        }
        return sb.append(']').toString();
    }
}

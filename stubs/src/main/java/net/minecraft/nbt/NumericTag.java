// Stand-in for the host (Minecraft 1.20.1): the base of the numeric NBT tags.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    protected NumericTag() {
    }

    /** The whole-number kinds narrow as Java casts do; the float and double tags floor instead. */
    public long getAsLong() {
        return getAsNumber().longValue();
    }

    public int getAsInt() {
        return getAsNumber().intValue();
    }

    public short getAsShort() {
        return getAsNumber().shortValue();
    }

    public byte getAsByte() {
        return getAsNumber().byteValue();
    }

    public double getAsDouble() {
        return getAsNumber().doubleValue();
    }

    public float getAsFloat() {
        return getAsNumber().floatValue();
    }

    public abstract Number getAsNumber();

    @Override
    public int sizeInBytes() {
        return 16;
    }
}

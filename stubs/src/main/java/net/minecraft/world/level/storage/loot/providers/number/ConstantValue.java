// Stand-in for the host (Minecraft 1.20.1): a fixed loot number.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.RandomSource;

public final class ConstantValue implements NumberProvider {
    final float value;

    public ConstantValue(float value) {
        this.value = value;
    }

    public static ConstantValue exactly(float value) {
        return new ConstantValue(value);
    }

    /**
     * A second forwarding method. The game has one name per method.
     */
    public static ConstantValue m_165692_(float value) {
        return exactly(value);
    }

    public float getValue() {
        return value;
    }

    @Override
    public float getFloat(RandomSource random) {
        return value;
    }

    @Override
    public String toString() {
        return "ConstantValue{" + value + "}";
    }
}

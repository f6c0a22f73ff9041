// Stand-in for the host (Minecraft 1.20.1): a height provider with one fixed anchor.
package net.minecraft.world.level.levelgen.heightproviders;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.VerticalAnchor;

public class ConstantHeight extends HeightProvider {
    public static final ConstantHeight ZERO = new ConstantHeight(VerticalAnchor.absolute(0));
    public static final ConstantHeight f_161945_ = ZERO;

    private final VerticalAnchor value;

    private ConstantHeight(VerticalAnchor value) {
        this.value = value;
    }

    public static ConstantHeight of(VerticalAnchor value) {
        return new ConstantHeight(value);
    }

    public VerticalAnchor getValue() {
        return value;
    }

    /**
     * Takes min and max y directly, where the game's sample takes a WorldGenerationContext.
     */
    @Override
    public int sample(RandomSource random, int minY, int maxY) {
        return value.resolveY(minY, maxY);
    }

    @Override
    public String toString() {
        return value.toString();
    }
}

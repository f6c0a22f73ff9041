// Stand-in for the host (Minecraft 1.20.1): the fluid in a block space (empty, water or lava; nothing flows).
package net.minecraft.world.level.material;

public class FluidState {
    public static final FluidState EMPTY = new FluidState("empty", 0);
    public static final FluidState WATER = new FluidState("water", 8);
    public static final FluidState LAVA = new FluidState("lava", 8);

    private final String name;
    private final int amount;

    public FluidState(String name, int amount) {
        this.name = name;
        this.amount = amount;
    }

    public boolean isEmpty() {
        return amount == 0;
    }

    public boolean m_76178_() {
        return isEmpty();
    }

    public int getAmount() {
        return amount;
    }

    public boolean isSource() {
        return amount == 8;
    }

    /** "empty", "water" or "lava". */
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "FluidState{" + name + "}";
    }
}

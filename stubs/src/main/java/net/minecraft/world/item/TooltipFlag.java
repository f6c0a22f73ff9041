// Stand-in for the host (Minecraft 1.20.1): whether tooltips are shown in advanced (F3+H) form.
package net.minecraft.world.item;

public interface TooltipFlag {
    Default NORMAL = new Default(false, false);
    Default ADVANCED = new Default(true, false);
    Default f_256752_ = NORMAL;
    Default f_256730_ = ADVANCED;

    boolean isAdvanced();

    default boolean m_7050_() {
        return isAdvanced();
    }

    boolean isCreative();

    record Default(boolean advanced, boolean creative) implements TooltipFlag {
        @Override
        public boolean isAdvanced() {
            return advanced;
        }

        @Override
        public boolean isCreative() {
            return creative;
        }

    }
}

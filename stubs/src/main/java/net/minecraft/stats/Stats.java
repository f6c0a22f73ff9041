// Stand-in for the host (Minecraft 1.20.1): the custom statistics the mod awards (ids only).
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;

public final class Stats {
    public static final ResourceLocation TALKED_TO_VILLAGER = new ResourceLocation("talked_to_villager");
    public static final ResourceLocation f_12940_ = TALKED_TO_VILLAGER;

    private Stats() {
    }
}

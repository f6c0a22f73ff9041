// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.resources.DefaultPlayerSkin, the default skin chosen from a player's UUID.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
    private static final ResourceLocation[] TEXTURES = new ResourceLocation[NAMES.length * 2];
    private static final boolean[] SLIM = new boolean[NAMES.length * 2];

    static {
        for (int i = 0; i < NAMES.length; i++) {
            TEXTURES[i] = new ResourceLocation("minecraft", "textures/entity/player/slim/" + NAMES[i] + ".png");
            SLIM[i] = true;
            TEXTURES[NAMES.length + i] = new ResourceLocation("minecraft", "textures/entity/player/wide/" + NAMES[i] + ".png");
        }
    }

    private DefaultPlayerSkin() {
    }

    private static int index(UUID uuid) {
        return Math.floorMod(uuid.hashCode(), TEXTURES.length);
    }

    public static ResourceLocation getDefaultSkin() {
        return TEXTURES[NAMES.length + 6];
    }

    public static ResourceLocation getDefaultSkin(UUID uuid) {
        return TEXTURES[index(uuid)];
    }

    public static ResourceLocation m_118627_(UUID uuid) {
        return getDefaultSkin(uuid);
    }

    /** "slim" or "default". */
    public static String getSkinModelName(UUID uuid) {
        return SLIM[index(uuid)] ? "slim" : "default";
    }

    public static String m_118629_(UUID uuid) {
        return getSkinModelName(uuid);
    }
}

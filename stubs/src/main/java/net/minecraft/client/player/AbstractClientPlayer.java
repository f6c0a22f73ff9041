// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.player.AbstractClientPlayer, a player as the client sees it (skin and model from the UUID).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    public final ClientLevel clientLevel;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.clientLevel = level;
    }

    /** The default skin for the player's UUID (no skins are downloaded). */
    public ResourceLocation getSkinTextureLocation() {
        return DefaultPlayerSkin.getDefaultSkin(getUUID());
    }

    public ResourceLocation m_108560_() {
        return getSkinTextureLocation();
    }

    /** "slim" or "default". */
    public String getModelName() {
        return DefaultPlayerSkin.getSkinModelName(getUUID());
    }

    public String m_108564_() {
        return getModelName();
    }

    public float getFieldOfViewModifier() {
        return 1.0F;
    }

    public float m_108565_() {
        return getFieldOfViewModifier();
    }
}

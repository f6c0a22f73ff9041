// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.multiplayer.ClientLevel, the client's copy of a level.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    public ClientLevel() {
        this(Level.OVERWORLD);
    }

    /** The client players among the level's entities. */
    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Player p : super.players()) {
            if (p instanceof AbstractClientPlayer c) out.add(c);
        }
        return out;
    }

    public List<AbstractClientPlayer> m_6907_() {
        return players();
    }
}

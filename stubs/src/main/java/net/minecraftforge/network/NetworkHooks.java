// Stand-in for the host (Forge 47): network helpers (entity spawn packets, handshake data).
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

public class NetworkHooks {
    private NetworkHooks() {
    }

    /** The spawn packet of a modded entity (it carries the entity id; nothing is sent in the stand-in). */
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        int id = entity.getId();
        return new Packet<>() {
            @Override
            public void write(FriendlyByteBuf buf) {
                buf.writeVarInt(id);
            }
        };
    }

    /**
     * What the handshake learned about the other side of a connection. Every connection of the
     * stand-in is in-process, so the other side has this process's mods; null for a null connection.
     */
    public static ConnectionData getConnectionData(Connection connection) {
        if (connection == null) return null;
        List<String> mods = new ArrayList<>();
        for (IModInfo info : ModList.get().getMods()) mods.add(info.getModId());
        return new ConnectionData(mods, java.util.Map.of());
    }
}

/*
 * Carries one flag from server to client that freezes or unfreezes the local player. The flag
 * travels as a single boolean, and the handler passes it to TourneyClient.setFrozen on the
 * client's main thread.
 */
package ru.renvovia.disptourney.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

import ru.renvovia.disptourney.client.TourneyClient;

/** Пакет сервер → клиент: включает или снимает заморозку игрока. */
public final class FreezePacket {

    public final boolean frozen;

    public FreezePacket(boolean frozen) {
        this.frozen = frozen;
    }

    public static void encode(FreezePacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.frozen);
    }

    public static FreezePacket decode(FriendlyByteBuf buf) {
        return new FreezePacket(buf.readBoolean());
    }

    public static void handle(FreezePacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // A copy arriving in any other direction is marked handled and ignored without reaching
        // client code.
        if (c.getDirection() != NetworkDirection.PLAY_TO_CLIENT) {
            c.setPacketHandled(true);
            return;
        }
        // Work is queued because network handlers run off the main thread, and DistExecutor keeps
        // the client class from loading on a dedicated server.
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> TourneyClient.setFrozen(packet.frozen)));
        c.setPacketHandled(true);
    }
}

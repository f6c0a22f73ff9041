/*
 * Sets up the mod's single network channel and registers both packet types on it; register needs
 * to run before either packet is sent.
 */
package ru.renvovia.disptourney.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class TourneyNetwork {

    /**
     * Both sides accept only an exact match of this string, so a client and server with different
     * values refuse the channel.
     */
    private static final String PROTOCOL = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(new ResourceLocation("disptourney", "main"))
            .networkProtocolVersion(() -> PROTOCOL)
            .clientAcceptedVersions(v -> PROTOCOL.equals(v))
            .serverAcceptedVersions(v -> PROTOCOL.equals(v))
            .simpleChannel();

    private TourneyNetwork() {
    }

    public static void register() {
        // Ids follow call order, OpenBoardPacket 0 and FreezePacket 1, and both sides must agree
        // on them.
        int id = 0;
        CHANNEL.registerMessage(id++, OpenBoardPacket.class,
                OpenBoardPacket::encode, OpenBoardPacket::decode, OpenBoardPacket::handle);
        CHANNEL.registerMessage(id, FreezePacket.class,
                FreezePacket::encode, FreezePacket::decode, FreezePacket::handle);
    }
}

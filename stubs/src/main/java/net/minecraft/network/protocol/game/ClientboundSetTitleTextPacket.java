// Stand-in for the host (Minecraft 1.20.1): sets the title text shown on the client's screen.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitleTextPacket(Component text) implements Packet<ClientGamePacketListener> {
    public ClientboundSetTitleTextPacket(FriendlyByteBuf buf) {
        this(buf.readComponent());
    }

    @Override
    public void write(FriendlyByteBuf buf) {
        buf.writeComponent(text);
    }

    public Component getText() {
        return text;
    }
}

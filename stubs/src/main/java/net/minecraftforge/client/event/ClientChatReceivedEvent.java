// Stand-in for the host (Forge 47): net.minecraftforge.client.event.ClientChatReceivedEvent, a chat message arriving at the client.
package net.minecraftforge.client.event;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Cancelling hides the message; setMessage replaces it. */
@Cancelable
public class ClientChatReceivedEvent extends Event {
    private static final UUID SYSTEM = new UUID(0L, 0L);

    private Component message;
    private final UUID sender;

    /**
     * Forge's constructor also takes the bound chat type first; this stub has neither that
     * argument nor its getter.
     */
    public ClientChatReceivedEvent(Component message, UUID sender) {
        this.message = message;
        this.sender = sender == null ? SYSTEM : sender;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public UUID getSender() {
        return sender;
    }

    public boolean isSystem() {
        return SYSTEM.equals(sender);
    }

    /** A system (server) message. */
    public static class System extends ClientChatReceivedEvent {
        private final boolean overlay;

        public System(Component message, boolean overlay) {
            super(message, null);
            this.overlay = overlay;
        }

        public boolean isOverlay() {
            return overlay;
        }
    }
}

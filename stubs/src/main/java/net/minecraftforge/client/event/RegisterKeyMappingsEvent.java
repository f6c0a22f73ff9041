// Stand-in for the host (Forge 47): net.minecraftforge.client.event.RegisterKeyMappingsEvent, where mods add their key mappings.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final Options options;
    private final List<KeyMapping> registered = new ArrayList<>();

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    /** Over the client's options (Minecraft.getInstance().options). */
    public RegisterKeyMappingsEvent() {
        this(Minecraft.getInstance().getOptions());
    }

    /** Appends the mapping to the options' key list. */
    public void register(KeyMapping key) {
        options.addKeyMapping(key);
        registered.add(key);
    }

    /** The mappings registered through this event. */
    public List<KeyMapping> getRegistered() {
        return List.copyOf(registered);
    }
}

// Stand-in for the host (Forge 47): fired on the mod buses during data generation runs only (never in play).
package net.minecraftforge.data.event;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.event.IModBusEvent;

public class GatherDataEvent extends Event implements IModBusEvent {
    /**
     * These values have no getters here; Forge's event offers getModContainer, includeServer and
     * includeClient.
     */
    private final ModContainer modContainer;
    private final Path output;
    private final Collection<Path> inputs;
    private final boolean server;
    private final boolean client;

    public GatherDataEvent(ModContainer mc, Path output, Collection<Path> inputs, boolean server, boolean client) {
        this.modContainer = mc;
        this.output = output;
        this.inputs = List.copyOf(inputs);
        this.server = server;
        this.client = client;
    }

    public Collection<Path> getInputs() {
        return inputs;
    }

    public boolean validate() {
        return false;
    }
}

// Stand-in for the host (Minecraft 1.20.1): net.minecraft.server.packs.resources.Resource, one resource that can be opened as a stream.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
    /** Opens the resource's bytes. */
    @FunctionalInterface
    public interface IoSupplier {
        InputStream get() throws IOException;
    }

    private final String packId;
    private final IoSupplier streamSupplier;

    public Resource(String packId, IoSupplier streamSupplier) {
        this.packId = packId;
        this.streamSupplier = streamSupplier;
    }

    public InputStream open() throws IOException {
        return streamSupplier.get();
    }

    public InputStream m_215507_() throws IOException {
        return open();
    }

}

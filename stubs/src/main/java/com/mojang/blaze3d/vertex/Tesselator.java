// Stand-in for the host (Minecraft 1.20.1): com.mojang.blaze3d.vertex.Tesselator, the shared immediate-mode buffer (draws nothing).
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();

    private final BufferBuilder builder;

    public Tesselator() {
        this(0x200000);
    }

    public Tesselator(int capacity) {
        this.builder = new BufferBuilder(capacity);
    }

    public static Tesselator getInstance() {
        return INSTANCE;
    }

    public static Tesselator m_85913_() {
        return getInstance();
    }

    public BufferBuilder getBuilder() {
        return builder;
    }

    public BufferBuilder m_85915_() {
        return getBuilder();
    }

    /**
     * Draws nothing and skips a builder that is not building, while Minecraft's uploads and draws
     * the batch.
     */
    public void end() {
        if (builder.building()) builder.end();
    }

    public void m_85914_() {
        end();
    }
}

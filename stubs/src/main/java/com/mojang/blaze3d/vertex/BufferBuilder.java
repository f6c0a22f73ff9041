// Stand-in for the host (Minecraft 1.20.1): com.mojang.blaze3d.vertex.BufferBuilder, a vertex buffer that keeps nothing.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private boolean building;
    private VertexFormat.Mode mode;
    private VertexFormat format;

    public BufferBuilder() {
    }

    public BufferBuilder(int capacity) {
    }

    public void begin(VertexFormat.Mode mode, VertexFormat format) {
        this.building = true;
        this.mode = mode;
        this.format = format;
    }

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        begin(mode, format);
    }

    /**
     * Works even when begin was not called, where Minecraft's throws IllegalStateException, and
     * the batch it returns is always empty.
     */
    public RenderedBuffer end() {
        RenderedBuffer out = new RenderedBuffer(mode, format);
        building = false;
        return out;
    }

    public boolean building() {
        return building;
    }

    public void clear() {
        building = false;
    }

    /** What end() hands back: the mode and format of an (empty) batch. */
    public static class RenderedBuffer {
        private final VertexFormat.Mode mode;
        private final VertexFormat format;

        RenderedBuffer(VertexFormat.Mode mode, VertexFormat format) {
            this.mode = mode;
            this.format = format;
        }

        public VertexFormat.Mode mode() {
            return mode;
        }

        public VertexFormat format() {
            return format;
        }

        public boolean isEmpty() {
            return true;
        }

        public void release() {
        }
    }
}

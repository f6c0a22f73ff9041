// Stand-in for the host (Minecraft 1.20.1): com.mojang.blaze3d.vertex.VertexFormat, a named vertex layout.
package com.mojang.blaze3d.vertex;

/**
 * Only a name, while Minecraft's VertexFormat lists elements, offsets and vertex size.
 */
public class VertexFormat {
    private final String name;

    public VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "VertexFormat[" + name + "]";
    }

    /** Primitive assembly modes. */
    public enum Mode {
        LINES(2),
        LINE_STRIP(2),
        DEBUG_LINES(2),
        DEBUG_LINE_STRIP(2),
        TRIANGLES(3),
        TRIANGLE_STRIP(3),
        TRIANGLE_FAN(3),
        QUADS(4);

        public final int primitiveLength;

        Mode(int primitiveLength) {
            this.primitiveLength = primitiveLength;
        }
    }
}

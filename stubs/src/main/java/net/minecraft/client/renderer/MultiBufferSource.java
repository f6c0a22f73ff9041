// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.renderer.MultiBufferSource, hands out a vertex sink per render type.
package net.minecraft.client.renderer;

import java.util.LinkedHashSet;
import java.util.Set;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

@FunctionalInterface
public interface MultiBufferSource {
    /** A sink that keeps nothing. */
    VertexConsumer NO_OP = new VertexConsumer() {
    };

    VertexConsumer m_6299_(RenderType type);

    default VertexConsumer getBuffer(RenderType type) {
        return m_6299_(type);
    }

    static BufferSource immediate(BufferBuilder builder) {
        return new BufferSource(builder);
    }

    static BufferSource m_109898_(BufferBuilder builder) {
        return immediate(builder);
    }

    /** A buffer source that remembers which render types were asked for until they are ended. */
    class BufferSource implements MultiBufferSource {
        protected final BufferBuilder builder;
        private final Set<RenderType> pending = new LinkedHashSet<>();

        public BufferSource(BufferBuilder builder) {
            this.builder = builder;
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            synchronized (pending) {
                pending.add(type);
            }
            return builder;
        }

        public void endBatch(RenderType type) {
            synchronized (pending) {
                pending.remove(type);
            }
        }

        public void m_109912_(RenderType type) {
            endBatch(type);
        }

        public void endBatch() {
            synchronized (pending) {
                pending.clear();
            }
        }

    }
}

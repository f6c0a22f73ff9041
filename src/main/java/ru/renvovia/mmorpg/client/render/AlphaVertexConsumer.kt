/*
 * Decorates a VertexConsumer and forwards every call unchanged, except the two r, g, b, a methods,
 * whose alpha is multiplied by alphaMul. The chaining methods return this wrapper rather than the
 * inner consumer, so chained calls keep passing through the alpha scaling.
 */
package ru.renvovia.mmorpg.client.render

import com.mojang.blaze3d.vertex.VertexConsumer

internal class AlphaVertexConsumer(private val inner: VertexConsumer, private val alphaMul: Float) : VertexConsumer {
    override fun m_5483_(x: Double, y: Double, z: Double): VertexConsumer { inner.m_5483_(x, y, z); return this }
    /**
     * The product is truncated and clamped: a=200 with alphaMul 0.5 gives 100, and with 1.5 it
     * gives 300, which is clamped to 255.
     */
    override fun m_6122_(r: Int, g: Int, b: Int, a: Int): VertexConsumer { inner.m_6122_(r, g, b, (a * alphaMul).toInt().coerceIn(0, 255)); return this }
    override fun m_7421_(u: Float, v: Float): VertexConsumer { inner.m_7421_(u, v); return this }
    override fun m_7122_(u: Int, v: Int): VertexConsumer { inner.m_7122_(u, v); return this }
    override fun m_7120_(u: Int, v: Int): VertexConsumer { inner.m_7120_(u, v); return this }
    override fun m_5601_(x: Float, y: Float, z: Float): VertexConsumer { inner.m_5601_(x, y, z); return this }
    override fun m_5752_() { inner.m_5752_() }
    override fun m_7404_(r: Int, g: Int, b: Int, a: Int) { inner.m_7404_(r, g, b, (a * alphaMul).toInt().coerceIn(0, 255)) }
    override fun m_141991_() { inner.m_141991_() }
}

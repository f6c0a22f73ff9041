/*
 * Wraps another MultiBufferSource so that every VertexConsumer it hands out is an
 * AlphaVertexConsumer, which scales alpha by the fixed factor given at construction.
 */
package ru.renvovia.mmorpg.client.render

import com.mojang.blaze3d.vertex.VertexConsumer

import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType

internal class AlphaBufferSource(private val inner: MultiBufferSource, private val alpha: Float) : MultiBufferSource {
    override fun m_6299_(type: RenderType): VertexConsumer = AlphaVertexConsumer(inner.m_6299_(type), alpha)
}

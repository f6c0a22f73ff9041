// Stand-in for the host (Minecraft 1.20.1): com.mojang.blaze3d.vertex.VertexConsumer, a vertex sink (draws nothing).
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * The basic elements are the SRG-named methods (overridable, neutral by default); the readable
 * names and the convenience overloads route to them.
 */
public interface VertexConsumer {
    /**
     * These defaults keep nothing and return this. In Minecraft, vertex, color, uv, overlayCoords,
     * uv2, normal, endVertex, defaultColor and unsetDefaultColor are abstract, so every consumer
     * must implement them.
     */
    default VertexConsumer m_5483_(double x, double y, double z) {
        return this;
    }

    default VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        return this;
    }

    default VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    default VertexConsumer m_7122_(int u, int v) {
        return this;
    }

    default VertexConsumer m_7120_(int u, int v) {
        return this;
    }

    default VertexConsumer m_5601_(float x, float y, float z) {
        return this;
    }

    default void m_5752_() {
    }

    default void m_7404_(int red, int green, int blue, int alpha) {
    }

    default void m_141991_() {
    }

    // ---- readable spellings ----

    default VertexConsumer vertex(double x, double y, double z) {
        return m_5483_(x, y, z);
    }

    default VertexConsumer color(int red, int green, int blue, int alpha) {
        return m_6122_(red, green, blue, alpha);
    }

    default VertexConsumer uv(float u, float v) {
        return m_7421_(u, v);
    }

    default VertexConsumer overlayCoords(int u, int v) {
        return m_7122_(u, v);
    }

    default VertexConsumer uv2(int u, int v) {
        return m_7120_(u, v);
    }

    default VertexConsumer normal(float x, float y, float z) {
        return m_5601_(x, y, z);
    }

    default void endVertex() {
        m_5752_();
    }

    default void defaultColor(int red, int green, int blue, int alpha) {
        m_7404_(red, green, blue, alpha);
    }

    default void unsetDefaultColor() {
        m_141991_();
    }

    // ---- convenience overloads ----

    default VertexConsumer color(float red, float green, float blue, float alpha) {
        return color((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    default VertexConsumer m_85950_(float red, float green, float blue, float alpha) {
        return color(red, green, blue, alpha);
    }

    default VertexConsumer color(int argb) {
        return color(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24);
    }

    default VertexConsumer m_193479_(int argb) {
        return color(argb);
    }

    default VertexConsumer uv2(int packedLight) {
        return uv2(packedLight & 0xFFFF, packedLight >> 16 & 0xFFFF);
    }

    default VertexConsumer m_85969_(int packedLight) {
        return uv2(packedLight);
    }

    default VertexConsumer overlayCoords(int packedOverlay) {
        return overlayCoords(packedOverlay & 0xFFFF, packedOverlay >> 16 & 0xFFFF);
    }

    default VertexConsumer m_86008_(int packedOverlay) {
        return overlayCoords(packedOverlay);
    }

    default VertexConsumer vertex(Matrix4f pose, float x, float y, float z) {
        Vector4f v = pose.transform(new Vector4f(x, y, z, 1.0F));
        return vertex(v.x(), v.y(), v.z());
    }

    default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        return vertex(pose, x, y, z);
    }

    default VertexConsumer normal(Matrix3f normal, float x, float y, float z) {
        Vector3f v = normal.transform(new Vector3f(x, y, z));
        return normal(v.x(), v.y(), v.z());
    }

    default VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) {
        return normal(normal, x, y, z);
    }

    default void vertex(float x, float y, float z, float red, float green, float blue, float alpha, float u, float v,
            int packedOverlay, int packedLight, float normalX, float normalY, float normalZ) {
        vertex(x, y, z);
        color(red, green, blue, alpha);
        uv(u, v);
        overlayCoords(packedOverlay);
        uv2(packedLight);
        normal(normalX, normalY, normalZ);
        endVertex();
    }

    default void m_5954_(float x, float y, float z, float red, float green, float blue, float alpha, float u, float v,
            int packedOverlay, int packedLight, float normalX, float normalY, float normalZ) {
        vertex(x, y, z, red, green, blue, alpha, u, v, packedOverlay, packedLight, normalX, normalY, normalZ);
    }
}

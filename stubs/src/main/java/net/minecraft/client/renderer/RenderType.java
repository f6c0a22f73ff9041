// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.renderer.RenderType, a named render state (one shared object per name and texture).
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;

/**
 * Interns render types by name plus texture, so the same call gives back the same object; unlike
 * the game, a type here carries no render state to set up or clear.
 */
public class RenderType {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();

    private final String name;
    private final ResourceLocation texture;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    protected RenderType(String name, ResourceLocation texture, VertexFormat format, VertexFormat.Mode mode) {
        this.name = name;
        this.texture = texture;
        this.format = format;
        this.mode = mode;
    }

    private static RenderType of(String name, ResourceLocation texture, VertexFormat format, VertexFormat.Mode mode) {
        String key = texture == null ? name : name + "|" + texture;
        return CACHE.computeIfAbsent(key, k -> new RenderType(name, texture, format, mode));
    }

    private static RenderType entity(String name, ResourceLocation texture) {
        return of(name, texture, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
    }

    public String name() {
        return name;
    }

    /** The texture this render type draws with, or null for untextured types. */
    public ResourceLocation texture() {
        return texture;
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    // ---- chunk layers ----

    public static RenderType solid() {
        return of("solid", null, DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    }

    public static RenderType cutoutMipped() {
        return of("cutout_mipped", null, DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    }

    public static RenderType m_110457_() {
        return cutoutMipped();
    }

    public static RenderType cutout() {
        return of("cutout", null, DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    }

    public static RenderType m_110463_() {
        return cutout();
    }

    public static RenderType translucent() {
        return of("translucent", null, DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    }

    // ---- entity types ----

    public static RenderType entitySolid(ResourceLocation texture) {
        return entity("entity_solid", texture);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return entity("entity_cutout_no_cull", texture);
    }

    public static RenderType m_110458_(ResourceLocation texture) {
        return entityCutoutNoCull(texture);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return entity("entity_translucent", texture);
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return entityTranslucent(texture);
    }

    public static RenderType entityTranslucentCull(ResourceLocation texture) {
        return entity("entity_translucent_cull", texture);
    }

    public static RenderType eyes(ResourceLocation texture) {
        return entity("eyes", texture);
    }

    public static RenderType m_110488_(ResourceLocation texture) {
        return eyes(texture);
    }

    public static RenderType energySwirl(ResourceLocation texture, float u, float v) {
        // The u and v offsets are ignored and one type is shared per texture, unlike the game,
        // which builds a fresh type each call that offsets the texture by u and v.
        return entity("energy_swirl", texture);
    }

    public static RenderType m_110436_(ResourceLocation texture, float u, float v) {
        return energySwirl(texture, u, v);
    }

    public static RenderType glint() {
        return of("glint", null, DefaultVertexFormat.POSITION_TEX, VertexFormat.Mode.QUADS);
    }

    public static RenderType lines() {
        return of("lines", null, DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES);
    }

    public static RenderType gui() {
        return of("gui", null, DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS);
    }

    @Override
    public String toString() {
        return "RenderType[" + name + (texture == null ? "" : ":" + texture) + "]";
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, texture);
    }
}

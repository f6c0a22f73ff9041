// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.renderer.texture.TextureAtlas, the texture atlases' locations.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/**
 * Keeps only its location, unlike Minecraft's TextureAtlas, which also holds the atlas sprites and
 * is a bindable texture.
 */
public class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = new ResourceLocation("textures/atlas/blocks.png");
    public static final ResourceLocation f_118259_ = LOCATION_BLOCKS;
    public static final ResourceLocation LOCATION_PARTICLES = new ResourceLocation("textures/atlas/particles.png");
    public static final ResourceLocation f_118260_ = LOCATION_PARTICLES;

    private final ResourceLocation location;

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation location() {
        return location;
    }

}

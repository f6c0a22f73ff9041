// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.renderer.GameRenderer, owns the main camera and the core shaders.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

/**
 * Shaders here are named placeholders made at class load and never compiled; the game loads them
 * from resources.
 */
public class GameRenderer {
    private static final ShaderInstance POSITION_SHADER = new ShaderInstance("position");
    private static final ShaderInstance POSITION_COLOR_SHADER = new ShaderInstance("position_color");
    private static final ShaderInstance POSITION_TEX_SHADER = new ShaderInstance("position_tex");
    private static final ShaderInstance POSITION_TEX_COLOR_SHADER = new ShaderInstance("position_tex_color");
    private static final ShaderInstance RENDERTYPE_LINES_SHADER = new ShaderInstance("rendertype_lines");

    private final Camera mainCamera = new Camera();
    private float renderDistance = 192.0F;

    public Camera getMainCamera() {
        return mainCamera;
    }

    public Camera m_109153_() {
        return getMainCamera();
    }

    public static ShaderInstance getPositionColorShader() {
        return POSITION_COLOR_SHADER;
    }

    public static ShaderInstance m_172811_() {
        return getPositionColorShader();
    }

}

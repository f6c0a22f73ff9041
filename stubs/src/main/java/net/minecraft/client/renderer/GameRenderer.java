// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.renderer.GameRenderer, owns the main camera and the core shaders.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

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

    public float getRenderDistance() {
        return renderDistance;
    }

    public float m_109152_() {
        return getRenderDistance();
    }

    public static ShaderInstance getPositionShader() {
        return POSITION_SHADER;
    }

    public static ShaderInstance m_172808_() {
        return getPositionShader();
    }

    public static ShaderInstance getPositionColorShader() {
        return POSITION_COLOR_SHADER;
    }

    public static ShaderInstance m_172811_() {
        return getPositionColorShader();
    }

    public static ShaderInstance getPositionTexShader() {
        return POSITION_TEX_SHADER;
    }

    public static ShaderInstance m_172817_() {
        return getPositionTexShader();
    }

    public static ShaderInstance getPositionTexColorShader() {
        return POSITION_TEX_COLOR_SHADER;
    }

    public static ShaderInstance m_172820_() {
        return getPositionTexColorShader();
    }

    public static ShaderInstance getRendertypeLinesShader() {
        return RENDERTYPE_LINES_SHADER;
    }

    public static ShaderInstance m_172757_() {
        return getRendertypeLinesShader();
    }
}

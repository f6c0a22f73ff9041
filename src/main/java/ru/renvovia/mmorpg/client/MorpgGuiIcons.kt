/*
 * Draws 16-pixel interface icons from one 128×16 atlas strip and per-class 32×32 textures, scaling
 * either to the requested size through the pose stack. Both drawing paths enable blending, reset
 * the shader colour, push a translated and scaled pose, blit, then pop and restore, so nothing
 * leaks into later GUI rendering.
 */
package ru.renvovia.mmorpg.client

import com.mojang.blaze3d.systems.RenderSystem

import java.util.concurrent.ConcurrentHashMap

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.resources.ResourceLocation

import ru.renvovia.mmorpg.Morpg
import ru.renvovia.mmorpg.core.classes.MorpgClassRegistry

/**
 * Иконки интерфейса из ОДНОГО атласа `textures/gui/icons.png` (16 px, horizontal strip 128×16).
 * Классы — отдельные PNG 32×32 в `textures/gui/classes/<id>.png`.
 */
object MorpgGuiIcons {
    private val ATLAS: ResourceLocation = Morpg.mod("textures/gui/icons.png")
    private val CLASS_ICONS = ConcurrentHashMap<String, ResourceLocation>()
    private const val CLASS_TEX = 32

    /**
     * u is the horizontal pixel offset of the icon's cell in the atlas; cells are 16 apart.
     */
    enum class Id(val u: Int) {
        STR(0), AGI(16), INT(32), END(48),
        CLASS(64), TALENTS(80), RECIPES(96), BOOK(112),
        ;

        companion object {
            /**
             * Any id other than str, agi and int, including unknown ones, maps to END.
             */
            fun stat(id: String): Id = when (id) {
                "str" -> STR
                "agi" -> AGI
                "int" -> INT
                else -> END
            }
        }
    }

    fun blit(gg: GuiGraphics, icon: Id, x: Int, y: Int, size: Int = 16) {
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        val pose = gg.pose()
        pose.pushPose()
        pose.translate(x.toDouble(), y.toDouble(), 0.0)
        // Scale is relative to the 16 px cell, so size 32 draws at 2×.
        val scale = size / 16f
        pose.scale(scale, scale, 1f)
        gg.blit(
            ATLAS,
            0, 0,
            icon.u.toFloat(), 0f,
            16, 16,
            128, 16,
        )
        pose.popPose()
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        RenderSystem.disableBlend()
    }

    /** Файл `classes/<id>.png`, иначе значок класса из основного атласа. */
    fun blitClass(gg: GuiGraphics, classId: String?, x: Int, y: Int, size: Int = 16) {
        val id = MorpgClassRegistry.normalizeId(classId)
        // A blank normalized id falls back to the generic class icon from the atlas.
        if (id.isBlank()) {
            blit(gg, Id.CLASS, x, y, size)
            return
        }
        // Locations are cached per normalized id; the map is concurrent, so callers on any thread
        // can share it.
        val loc = CLASS_ICONS.getOrPut(id) {
            Morpg.mod("textures/gui/classes/$id.png")
        }
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        val pose = gg.pose()
        pose.pushPose()
        pose.translate(x.toDouble(), y.toDouble(), 0.0)
        // Size 16 gives 0.5, shrinking the 32 px texture to 16.
        val scale = size / CLASS_TEX.toFloat()
        pose.scale(scale, scale, 1f)
        gg.blit(loc, 0, 0, 0f, 0f, CLASS_TEX, CLASS_TEX, CLASS_TEX, CLASS_TEX)
        pose.popPose()
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        RenderSystem.disableBlend()
    }

    /**
     * Returns 22 when an icon is given and 10 otherwise.
     */
    fun titleOffset(icon: Id?): Int = if (icon == null) 10 else 22
}

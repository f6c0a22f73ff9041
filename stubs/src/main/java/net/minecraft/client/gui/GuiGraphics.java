// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.gui.GuiGraphics, the 2D drawing context (draws nothing, answers widths).
package net.minecraft.client.gui;

import java.util.List;
import java.util.Optional;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

/**
 * Every draw call does nothing; the string-drawing calls return the x where drawing ends (x plus
 * the text's width), as the game does. The pose stack is real.
 */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    /** A context over the client's shared buffers. */
    public GuiGraphics(Minecraft minecraft) {
        this(minecraft, minecraft == null ? MultiBufferSource.immediate(new BufferBuilder())
                : minecraft.renderBuffers().bufferSource());
    }

    /**
     * Lets the string calls take a null font, using the client's font or a new one, where the game
     * dereferences the font.
     */
    private Font fontOr(Font font) {
        return font != null ? font : (minecraft != null ? minecraft.f_91062_ : new Font());
    }

    public PoseStack pose() {
        return pose;
    }

    public PoseStack m_280168_() {
        return pose();
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    public void flush() {
        bufferSource.endBatch();
    }

    // ---- shapes ----

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
    }

    public void m_280588_(int minX, int minY, int maxX, int maxY) {
        enableScissor(minX, minY, maxX, maxY);
    }

    /**
     * Pops nothing, unlike the game, where a disableScissor with no matching enableScissor throws
     * on scissor stack underflow.
     */
    public void disableScissor() {
    }

    public void m_280618_() {
        disableScissor();
    }

    public void setColor(float red, float green, float blue, float alpha) {
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {
        fill(minX, minY, maxX, maxY, color);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int z, int color) {
    }

    public void fill(RenderType type, int minX, int minY, int maxX, int maxY, int color) {
    }

    public void fillGradient(int minX, int minY, int maxX, int maxY, int colorFrom, int colorTo) {
    }

    // ---- text ----

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
    }

    public void m_280137_(Font font, String text, int x, int y, int color) {
        drawCenteredString(font, text, x, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text, x, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color);
    }

    /**
     * Ignores dropShadow; the game's Font adds one pixel to the returned x when the shadow is
     * drawn.
     */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return text == null ? 0 : x + fontOr(font).width(text);
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text, x, y, color, dropShadow);
    }

    public int drawString(Font font, String text, float x, float y, int color, boolean dropShadow) {
        return text == null ? 0 : (int) x + fontOr(font).width(text);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color);
    }

    /**
     * Also ignores dropShadow, as do the Component and float-position forms.
     */
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return x + fontOr(font).width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return x + fontOr(font).width(text);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text, x, y, color, dropShadow);
    }

    public void drawWordWrap(Font font, FormattedText text, int x, int y, int lineWidth, int color) {
    }

    // ---- textures ----

    public void blit(ResourceLocation texture, int x, int y, int uOffset, int vOffset, int width, int height) {
    }

    public void blit(ResourceLocation texture, int x, int y, float uOffset, float vOffset, int width, int height,
            int textureWidth, int textureHeight) {
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float uOffset, float vOffset, int width, int height,
            int textureWidth, int textureHeight) {
        blit(texture, x, y, uOffset, vOffset, width, height, textureWidth, textureHeight);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float uOffset, float vOffset,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
    }

    // ---- items ----

    public void renderItem(ItemStack stack, int x, int y) {
    }

    public void renderItem(ItemStack stack, int x, int y, int seed) {
    }

    // ---- tooltips ----

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
    }

    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {
        renderTooltip(font, stack, mouseX, mouseY);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
    }

    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, int mouseX, int mouseY) {
    }

    public void m_280677_(Font font, List<Component> lines, Optional<TooltipComponent> image, int mouseX, int mouseY) {
        renderTooltip(font, lines, image, mouseX, mouseY);
    }

    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
    }

    public void m_280245_(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
        renderTooltip(font, lines, mouseX, mouseY);
    }

}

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

    private Font fontOr(Font font) {
        return font != null ? font : (minecraft != null ? minecraft.f_91062_ : new Font());
    }

    public int guiWidth() {
        return minecraft == null ? 0 : minecraft.getWindow().getGuiScaledWidth();
    }

    public int m_280182_() {
        return guiWidth();
    }

    public int guiHeight() {
        return minecraft == null ? 0 : minecraft.getWindow().getGuiScaledHeight();
    }

    public int m_280206_() {
        return guiHeight();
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

    public MultiBufferSource.BufferSource m_280091_() {
        return bufferSource();
    }

    public void flush() {
        bufferSource.endBatch();
    }

    public void m_280262_() {
        flush();
    }

    // ---- shapes ----

    public void hLine(int minX, int maxX, int y, int color) {
    }

    public void m_280656_(int minX, int maxX, int y, int color) {
        hLine(minX, maxX, y, color);
    }

    public void vLine(int x, int minY, int maxY, int color) {
    }

    public void m_280315_(int x, int minY, int maxY, int color) {
        vLine(x, minY, maxY, color);
    }

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
    }

    public void m_280588_(int minX, int minY, int maxX, int maxY) {
        enableScissor(minX, minY, maxX, maxY);
    }

    public void disableScissor() {
    }

    public void m_280618_() {
        disableScissor();
    }

    public void setColor(float red, float green, float blue, float alpha) {
    }

    public void m_280246_(float red, float green, float blue, float alpha) {
        setColor(red, green, blue, alpha);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {
        fill(minX, minY, maxX, maxY, color);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int z, int color) {
    }

    public void m_280046_(int minX, int minY, int maxX, int maxY, int z, int color) {
        fill(minX, minY, maxX, maxY, z, color);
    }

    public void fill(RenderType type, int minX, int minY, int maxX, int maxY, int color) {
    }

    public void fillGradient(int minX, int minY, int maxX, int maxY, int colorFrom, int colorTo) {
    }

    public void m_280024_(int minX, int minY, int maxX, int maxY, int colorFrom, int colorTo) {
        fillGradient(minX, minY, maxX, maxY, colorFrom, colorTo);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
    }

    public void m_280637_(int x, int y, int width, int height, int color) {
        renderOutline(x, y, width, height, color);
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

    public void m_280364_(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawCenteredString(font, text, x, y, color);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color);
    }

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

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return x + fontOr(font).width(text);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text, x, y, color, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return x + fontOr(font).width(text);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text, x, y, color, dropShadow);
    }

    public void drawWordWrap(Font font, FormattedText text, int x, int y, int lineWidth, int color) {
    }

    public void m_280554_(Font font, FormattedText text, int x, int y, int lineWidth, int color) {
        drawWordWrap(font, text, x, y, lineWidth, color);
    }

    // ---- textures ----

    public void blit(ResourceLocation texture, int x, int y, int uOffset, int vOffset, int width, int height) {
    }

    public void m_280218_(ResourceLocation texture, int x, int y, int uOffset, int vOffset, int width, int height) {
        blit(texture, x, y, uOffset, vOffset, width, height);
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

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float uOffset, float vOffset,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
        blit(texture, x, y, width, height, uOffset, vOffset, uWidth, vHeight, textureWidth, textureHeight);
    }

    // ---- items ----

    public void renderItem(ItemStack stack, int x, int y) {
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        renderItem(stack, x, y);
    }

    public void renderItem(ItemStack stack, int x, int y, int seed) {
    }

    public void m_280256_(ItemStack stack, int x, int y, int seed) {
        renderItem(stack, x, y, seed);
    }

    public void renderFakeItem(ItemStack stack, int x, int y) {
    }

    public void m_280203_(ItemStack stack, int x, int y) {
        renderFakeItem(stack, x, y);
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
    }

    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        renderItemDecorations(font, stack, x, y);
    }

    // ---- tooltips ----

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
    }

    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {
        renderTooltip(font, stack, mouseX, mouseY);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
    }

    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
        renderTooltip(font, text, mouseX, mouseY);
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

    public void renderComponentTooltip(Font font, List<? extends FormattedText> lines, int mouseX, int mouseY) {
    }

    public void m_280666_(Font font, List<? extends FormattedText> lines, int mouseX, int mouseY) {
        renderComponentTooltip(font, lines, mouseX, mouseY);
    }
}

// Stand-in for the host (Minecraft 1.20.1): a component whose style and siblings can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings;
    private Style style;

    MutableComponent(ComponentContents contents, List<Component> siblings, Style style) {
        this.contents = contents;
        this.siblings = siblings;
        this.style = style;
    }

    public static MutableComponent create(ComponentContents contents) {
        return new MutableComponent(contents, new ArrayList<>(), Style.EMPTY);
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent m_130946_(String text) {
        return append(text);
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        return append(sibling);
    }

    public MutableComponent withStyle(UnaryOperator<Style> modifier) {
        return setStyle(modifier.apply(style));
    }

    public MutableComponent m_130938_(UnaryOperator<Style> modifier) {
        return withStyle(modifier);
    }

    public MutableComponent withStyle(Style newStyle) {
        return setStyle(newStyle.applyTo(style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    public MutableComponent m_130944_(ChatFormatting... formats) {
        return withStyle(formats);
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        return withStyle(format);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof MutableComponent other && contents.equals(other.contents) && style.equals(other.style)
                && siblings.equals(other.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(contents, style, siblings);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(contents.toString());
        boolean hasStyle = !style.isEmpty();
        boolean hasSiblings = !siblings.isEmpty();
        if (hasStyle || hasSiblings) {
            sb.append('[');
            if (hasStyle) sb.append("style=").append(style);
            if (hasStyle && hasSiblings) sb.append(", ");
            if (hasSiblings) sb.append("siblings=").append(siblings);
            sb.append(']');
        }
        return sb.toString();
    }
}

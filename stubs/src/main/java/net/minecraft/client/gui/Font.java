// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.gui.Font, a fixed-width text measurer (6 px a character, 9 px a line).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Every character is CHAR_WIDTH wide except the two characters of a formatting code ("§x"), which
 * take none. Text is measured and wrapped, never drawn.
 */
public class Font {
    public static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;
    public final int f_92710_ = 9;

    public Font() {
    }

    /** The plain width of a string. */
    public int width(String text) {
        if (text == null || text.isEmpty()) return 0;
        int width = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            int n = Character.charCount(cp);
            if (cp == '\u00a7' && i + n < text.length()) {
                i += n + Character.charCount(text.codePointAt(i + n));
                continue;
            }
            width += CHAR_WIDTH;
            i += n;
        }
        return width;
    }

    public int m_92895_(String text) {
        return width(text);
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(FormattedCharSequence.toPlainString(text));
    }

    public int m_92724_(FormattedCharSequence text) {
        return width(text);
    }

    /** The longest head of the text (or tail, when tail is true) that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth, boolean tail) {
        if (text == null) return "";
        if (width(text) <= maxWidth) return text;
        if (!tail) {
            int end = 0;
            while (end < text.length()) {
                int next = end + Character.charCount(text.codePointAt(end));
                if (width(text.substring(0, next)) > maxWidth) break;
                end = next;
            }
            return text.substring(0, end);
        }
        int start = text.length();
        while (start > 0) {
            int prev = text.offsetByCodePoints(start, -1);
            if (width(text.substring(prev)) > maxWidth) break;
            start = prev;
        }
        return text.substring(start);
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return plainSubstrByWidth(text, maxWidth, false);
    }

    public String m_92834_(String text, int maxWidth) {
        return plainSubstrByWidth(text, maxWidth);
    }

    /**
     * Word-wraps the text to maxWidth: lines break at newlines and between words; a word wider
     * than a whole line is cut. Styles are dropped.
     */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String line : wrap(text.getString(), maxWidth)) {
            out.add(FormattedCharSequence.forward(line, Style.EMPTY));
        }
        return out;
    }

    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        return split(text, maxWidth);
    }

    /** The wrapped lines of a plain string, as split() makes them. */
    public List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        int max = Math.max(maxWidth, CHAR_WIDTH);
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (width(candidate) <= max) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (line.length() > 0) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                String rest = word;
                while (width(rest) > max) {
                    String head = plainSubstrByWidth(rest, max);
                    if (head.isEmpty()) head = rest.substring(0, rest.offsetByCodePoints(0, 1));
                    lines.add(head);
                    rest = rest.substring(head.length());
                }
                line.append(rest);
            }
            lines.add(line.toString());
        }
        return lines;
    }

}

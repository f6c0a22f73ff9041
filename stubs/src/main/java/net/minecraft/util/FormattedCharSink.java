// Stand-in for the host (Minecraft 1.20.1): FormattedCharSink, receives styled code points from a FormattedCharSequence.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int index, Style style, int codePoint);
}

// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.gui.components.Tooltip, a widget's hover text.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Only holds the two components; Minecraft's Tooltip also wraps the message into lines for
 * drawing.
 */
public class Tooltip {
    private final Component message;
    private final Component narration;

    private Tooltip(Component message, Component narration) {
        this.message = message;
        this.narration = narration;
    }

    public static Tooltip create(Component message, Component narration) {
        return new Tooltip(message, narration);
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message, message);
    }

    public static Tooltip m_257550_(Component message) {
        return create(message);
    }

    /** The text shown. */
    public Component getMessage() {
        return message;
    }

}

// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.resources.language.I18n, client-side translation through Language.
package net.minecraft.client.resources.language;

import java.util.IllegalFormatException;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

public class I18n {
    private I18n() {
    }

    /**
     * The translation of key (the key itself when unknown) formatted with args by String.format;
     * component arguments give their text. When the pattern does not fit the arguments, the
     * result is formatted the way Component.translatable does it.
     */
    public static String get(String key, Object... args) {
        String pattern = Language.getInstance().getOrDefault(key);
        if (args == null || args.length == 0) return pattern;
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            plain[i] = args[i] instanceof Component c ? c.getString() : args[i];
        }
        try {
            return String.format(pattern, plain);
        } catch (IllegalFormatException e) {
            return Component.translatable(key, args).getString();
        }
    }

    public static String m_118938_(String key, Object... args) {
        return get(key, args);
    }

    public static boolean exists(String key) {
        return Language.getInstance().has(key);
    }

}

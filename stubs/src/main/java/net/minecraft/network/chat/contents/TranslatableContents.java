// Stand-in for the host (Minecraft 1.20.1): a translation key with arguments, resolved through Language.
package net.minecraft.network.chat.contents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class TranslatableContents implements ComponentContents {
    public static final Object[] NO_ARGS = new Object[0];
    /**
     * Accepts flags, widths, precision and any letter conversion, formatted with String.format;
     * Minecraft's pattern allows only %s, %n$s and %%, and any other conversion makes it show the
     * raw pattern.
     */
    private static final Pattern FORMAT_PATTERN = Pattern.compile("%(?:(\\d+)\\$)?([-#+ 0,(]*\\d*(?:\\.\\d+)?)([A-Za-z%]|$)");

    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public String getFallback() {
        return fallback;
    }

    public Object[] getArgs() {
        return args;
    }

    /** The translated pattern with the arguments put in, split into pieces. */
    private List<FormattedText> decompose() {
        // Looks up and splits the pattern again on every visit; Minecraft keeps the split parts
        // and redoes them only when the Language instance changes.
        Language language = Language.getInstance();
        String format = fallback != null ? language.getOrDefault(key, fallback) : language.getOrDefault(key);
        List<FormattedText> parts = new ArrayList<>();
        try {
            Matcher m = FORMAT_PATTERN.matcher(format);
            int implicit = 0;
            int pos = 0;
            while (m.find(pos)) {
                if (m.start() > pos) parts.add(FormattedText.of(format.substring(pos, m.start())));
                String conversion = m.group(3);
                String flags = m.group(2);
                if ("%".equals(conversion) && flags.isEmpty() && m.group(1) == null) {
                    parts.add(FormattedText.of("%"));
                } else if (conversion.isEmpty()) {
                    throw new IllegalArgumentException("Unsupported format: '" + format + "'");
                } else {
                    int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : implicit++;
                    parts.add(argument(index, flags, conversion));
                }
                pos = m.end();
            }
            if (pos < format.length()) parts.add(FormattedText.of(format.substring(pos)));
        } catch (IllegalArgumentException e) {
            parts.clear();
            parts.add(FormattedText.of(format));
        }
        return parts;
    }

    private FormattedText argument(int index, String flags, String conversion) {
        if (index < 0 || index >= args.length) throw new IllegalArgumentException("Argument index out of range: " + index);
        Object arg = args[index];
        if (arg instanceof Component c && flags.isEmpty() && (conversion.equals("s") || conversion.equals("d"))) return c;
        if (flags.isEmpty() && (conversion.equals("s") || conversion.equals("d"))) return FormattedText.of(String.valueOf(arg));
        Object value = arg instanceof Component c ? c.getString() : arg;
        return FormattedText.of(String.format(Locale.ROOT, "%" + flags + conversion, value));
    }

    @Override
    public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        for (FormattedText part : decompose()) {
            Optional<T> r = part.visit(consumer, style);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override
    public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        for (FormattedText part : decompose()) {
            Optional<T> r = part.visit(consumer);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof TranslatableContents other && key.equals(other.key)
                && java.util.Objects.equals(fallback, other.fallback) && Arrays.equals(args, other.args);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * key.hashCode() + java.util.Objects.hashCode(fallback)) + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "'" + (fallback != null ? ", fallback='" + fallback + "'" : "") + ", args=" + Arrays.toString(args) + "}";
    }
}

// Stand-in for the host (Minecraft 1.20.1): the current language's translations (key -> text).
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;

public abstract class Language {
    public static final String DEFAULT = "en_us";
    private static final Pattern UNSUPPORTED_FORMAT_PATTERN = Pattern.compile("%(\\d+\\$)?[\\d.]*[df]");

    private static volatile Language instance = new MapLanguage(new ConcurrentHashMap<>());

    /** Reads a flat JSON object of translations; "%d"/"%f"-style patterns are turned into "%s" as vanilla does. */
    public static void loadFromJson(InputStream in, BiConsumer<String, String> output) {
        JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            output.accept(e.getKey(), UNSUPPORTED_FORMAT_PATTERN.matcher(e.getValue().getAsString()).replaceAll("%$1s"));
        }
    }

    public static Language getInstance() {
        return instance;
    }

    public static Language m_128107_() {
        return getInstance();
    }

    /** The translation of key, or key itself when there is none. */
    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String m_6834_(String key) {
        return getOrDefault(key);
    }

    public abstract String getOrDefault(String key, String fallback);

    public abstract boolean has(String key);

    /** Stand-in: a language over a mutable map; the default instance, which the host may fill. */
    public static class MapLanguage extends Language {
        private final Map<String, String> storage;

        public MapLanguage(Map<String, String> storage) {
            this.storage = storage;
        }

        public Map<String, String> storage() {
            return storage;
        }

        public void put(String key, String value) {
            storage.put(key, value);
        }

        @Override
        public String getOrDefault(String key, String fallback) {
            return storage.getOrDefault(key, fallback);
        }

        @Override
        public boolean has(String key) {
            return storage.containsKey(key);
        }
    }
}

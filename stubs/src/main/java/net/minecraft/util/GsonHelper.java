// Stand-in for the host (Minecraft 1.20.1): GsonHelper, typed JSON member accessors that fail with JsonSyntaxException.
package net.minecraft.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import java.io.Reader;

public final class GsonHelper {
    private GsonHelper() {
    }

    public static boolean isStringValue(JsonObject json, String name) {
        return isValidPrimitive(json, name) && json.getAsJsonPrimitive(name).isString();
    }

    public static boolean isStringValue(JsonElement e) {
        return e.isJsonPrimitive() && e.getAsJsonPrimitive().isString();
    }

    public static boolean isNumberValue(JsonObject json, String name) {
        return isValidPrimitive(json, name) && json.getAsJsonPrimitive(name).isNumber();
    }

    public static boolean isNumberValue(JsonElement e) {
        return e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber();
    }

    public static boolean isBooleanValue(JsonObject json, String name) {
        return isValidPrimitive(json, name) && json.getAsJsonPrimitive(name).isBoolean();
    }

    public static boolean isValidPrimitive(JsonObject json, String name) {
        return isValidNode(json, name) && json.get(name).isJsonPrimitive();
    }

    public static boolean isValidNode(JsonObject json, String name) {
        return json != null && json.get(name) != null;
    }

    // ---- strings ----

    public static String convertToString(JsonElement e, String name) {
        if (e.isJsonPrimitive()) return e.getAsString();
        throw new JsonSyntaxException("Expected " + name + " to be a string, was " + getType(e));
    }

    public static String getAsString(JsonObject json, String name) {
        if (json.has(name)) return convertToString(json.get(name), name);
        throw new JsonSyntaxException("Missing " + name + ", expected to find a string");
    }

    public static String m_13906_(JsonObject json, String name) { return getAsString(json, name); }

    public static String getAsString(JsonObject json, String name, String fallback) {
        return json.has(name) ? convertToString(json.get(name), name) : fallback;
    }

    public static String m_13851_(JsonObject json, String name, String fallback) { return getAsString(json, name, fallback); }

    // ---- booleans ----

    public static boolean convertToBoolean(JsonElement e, String name) {
        if (e.isJsonPrimitive()) return e.getAsBoolean();
        throw new JsonSyntaxException("Expected " + name + " to be a Boolean, was " + getType(e));
    }

    public static boolean getAsBoolean(JsonObject json, String name) {
        if (json.has(name)) return convertToBoolean(json.get(name), name);
        throw new JsonSyntaxException("Missing " + name + ", expected to find a Boolean");
    }

    public static boolean getAsBoolean(JsonObject json, String name, boolean fallback) {
        return json.has(name) ? convertToBoolean(json.get(name), name) : fallback;
    }

    // ---- numbers ----

    private static JsonPrimitive number(JsonElement e, String name, String kind) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) return e.getAsJsonPrimitive();
        throw new JsonSyntaxException("Expected " + name + " to be a " + kind + ", was " + getType(e));
    }

    public static int convertToInt(JsonElement e, String name) {
        return number(e, name, "Int").getAsInt();
    }

    public static int getAsInt(JsonObject json, String name) {
        if (json.has(name)) return convertToInt(json.get(name), name);
        throw new JsonSyntaxException("Missing " + name + ", expected to find a Int");
    }

    public static int m_13927_(JsonObject json, String name) { return getAsInt(json, name); }

    public static int getAsInt(JsonObject json, String name, int fallback) {
        return json.has(name) ? convertToInt(json.get(name), name) : fallback;
    }

    public static int m_13824_(JsonObject json, String name, int fallback) { return getAsInt(json, name, fallback); }

    public static long convertToLong(JsonElement e, String name) {
        return number(e, name, "Long").getAsLong();
    }

    public static long getAsLong(JsonObject json, String name) {
        if (json.has(name)) return convertToLong(json.get(name), name);
        throw new JsonSyntaxException("Missing " + name + ", expected to find a Long");
    }

    public static long getAsLong(JsonObject json, String name, long fallback) {
        return json.has(name) ? convertToLong(json.get(name), name) : fallback;
    }

    public static float convertToFloat(JsonElement e, String name) {
        return number(e, name, "Float").getAsFloat();
    }

    public static float getAsFloat(JsonObject json, String name) {
        if (json.has(name)) return convertToFloat(json.get(name), name);
        throw new JsonSyntaxException("Missing " + name + ", expected to find a Float");
    }

    public static float getAsFloat(JsonObject json, String name, float fallback) {
        return json.has(name) ? convertToFloat(json.get(name), name) : fallback;
    }

    public static double convertToDouble(JsonElement e, String name) {
        return number(e, name, "Double").getAsDouble();
    }

    public static double getAsDouble(JsonObject json, String name) {
        if (json.has(name)) return convertToDouble(json.get(name), name);
        throw new JsonSyntaxException("Missing " + name + ", expected to find a Double");
    }

    public static double getAsDouble(JsonObject json, String name, double fallback) {
        return json.has(name) ? convertToDouble(json.get(name), name) : fallback;
    }

    // ---- objects and arrays ----

    public static JsonObject convertToJsonObject(JsonElement e, String name) {
        if (e.isJsonObject()) return e.getAsJsonObject();
        throw new JsonSyntaxException("Expected " + name + " to be a JsonObject, was " + getType(e));
    }

    public static JsonObject getAsJsonObject(JsonObject json, String name) {
        if (json.has(name)) return convertToJsonObject(json.get(name), name);
        throw new JsonSyntaxException("Missing " + name + ", expected to find a JsonObject");
    }

    public static JsonObject m_13930_(JsonObject json, String name) { return getAsJsonObject(json, name); }

    public static JsonObject getAsJsonObject(JsonObject json, String name, JsonObject fallback) {
        return json.has(name) ? convertToJsonObject(json.get(name), name) : fallback;
    }

    public static JsonArray convertToJsonArray(JsonElement e, String name) {
        if (e.isJsonArray()) return e.getAsJsonArray();
        throw new JsonSyntaxException("Expected " + name + " to be a JsonArray, was " + getType(e));
    }

    public static JsonArray getAsJsonArray(JsonObject json, String name) {
        if (json.has(name)) return convertToJsonArray(json.get(name), name);
        throw new JsonSyntaxException("Missing " + name + ", expected to find a JsonArray");
    }

    public static JsonArray m_13933_(JsonObject json, String name) { return getAsJsonArray(json, name); }

    public static JsonArray getAsJsonArray(JsonObject json, String name, JsonArray fallback) {
        return json.has(name) ? convertToJsonArray(json.get(name), name) : fallback;
    }

    /** A short description of the element's kind, used in error messages. */
    public static String getType(JsonElement e) {
        String s = String.valueOf(e);
        // This keeps the first ten characters and appends "...", unlike the game, which
        // abbreviates in the middle to ten characters in all; so here an error message shows the
        // start of a long value but not its end.
        if (s.length() > 10) s = s.substring(0, 10) + "...";
        if (e == null) return "null (missing)";
        if (e.isJsonNull()) return "NULL";
        if (e.isJsonArray()) return "an array (" + s + ")";
        if (e.isJsonObject()) return "an object (" + s + ")";
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isNumber()) return "a number (" + s + ")";
            if (p.isBoolean()) return "a boolean (" + s + ")";
        }
        return s;
    }

    // ---- parsing ----

    public static JsonObject parse(String text) {
        // Both parse methods read leniently through JsonParser, and empty text becomes JsonNull,
        // which fails in convertToJsonObject with a JsonSyntaxException. The game reads strictly
        // and rejects empty input with a JsonParseException saying the data was null or empty.
        return convertToJsonObject(JsonParser.parseString(text), "json");
    }

    public static JsonObject parse(Reader reader) {
        return convertToJsonObject(JsonParser.parseReader(reader), "json");
    }

    public static <T> T fromJson(Gson gson, String text, Class<T> type) {
        // Both fromJson methods hand back whatever Gson returns, including null for empty input,
        // unlike the game, which throws a JsonParseException when the result is null.
        return gson.fromJson(text, type);
    }

    public static <T> T fromJson(Gson gson, Reader reader, Class<T> type) {
        return gson.fromJson(reader, type);
    }
}

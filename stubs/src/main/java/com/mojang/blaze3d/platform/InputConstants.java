// Stand-in for the host (Minecraft 1.20.1): com.mojang.blaze3d.platform.InputConstants, input keys and their GLFW names.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;

public class InputConstants {
    public static final int KEY_0 = 48;
    public static final int KEY_A = 65;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_RSHIFT = 344;
    public static final int KEY_LCONTROL = 341;
    public static final int KEY_RCONTROL = 345;
    public static final int KEY_LALT = 342;
    public static final int KEY_RALT = 346;
    public static final int MOUSE_BUTTON_LEFT = 0;
    public static final int MOUSE_BUTTON_RIGHT = 1;
    public static final int MOUSE_BUTTON_MIDDLE = 2;
    public static final int PRESS = 1;
    public static final int RELEASE = 0;
    public static final int REPEAT = 2;

    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);
    public static final Key f_84822_ = UNKNOWN;

    /** Keys the host reports as held (there is no real keyboard). */
    private static final Set<Integer> HELD = new HashSet<>();

    private InputConstants() {
    }

    /**
     * Ignores the window and reports only keys set through setKeyDown, unlike Minecraft, which
     * asks GLFW whether the key is down in that window.
     */
    public static boolean isKeyDown(long window, int key) {
        synchronized (HELD) {
            return HELD.contains(key);
        }
    }

    public static boolean m_84830_(long window, int key) {
        return isKeyDown(window, key);
    }

    /** Host hook: the key goes down or up, as GLFW's key state would follow it. */
    public static void setKeyDown(int key, boolean down) {
        synchronized (HELD) {
            if (down) HELD.add(key);
            else HELD.remove(key);
        }
    }

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    public static Key getKey(String name) {
        Key key;
        synchronized (Key.NAME_MAP) {
            key = Key.NAME_MAP.get(name);
        }
        if (key != null) return key;
        if (name.startsWith("key.keyboard.")) {
            String rest = name.substring("key.keyboard.".length());
            for (Map.Entry<Integer, String> e : Names.KEY_NAMES.entrySet()) {
                if (e.getValue().equals(rest)) return Type.KEYSYM.getOrCreate(e.getKey());
            }
            if (rest.equals("unknown")) return UNKNOWN;
        }
        if (name.equals("key.mouse.left")) return Type.MOUSE.getOrCreate(0);
        if (name.equals("key.mouse.right")) return Type.MOUSE.getOrCreate(1);
        if (name.equals("key.mouse.middle")) return Type.MOUSE.getOrCreate(2);
        for (Type type : Type.values()) {
            if (name.startsWith(type.defaultPrefix)) {
                String rest = name.substring(type.defaultPrefix.length() + 1);
                try {
                    int value = Integer.parseInt(rest);
                    if (type == Type.MOUSE) value--;
                    return type.getOrCreate(value);
                } catch (NumberFormatException ignored) {
                    // fall through
                }
            }
        }
        throw new IllegalArgumentException("Unknown key name: " + name);
    }

    /** Kinds of input. */
    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final Map<Integer, Key> map = new HashMap<>();
        private final String defaultPrefix;

        Type(String defaultPrefix) {
            this.defaultPrefix = defaultPrefix;
        }

        public Key getOrCreate(int value) {
            synchronized (map) {
                return map.computeIfAbsent(value, v -> new Key(keyName(this, v), this, v));
            }
        }

        private static String keyName(Type type, int value) {
            switch (type) {
                case MOUSE:
                    if (value == 0) return "key.mouse.left";
                    if (value == 1) return "key.mouse.right";
                    if (value == 2) return "key.mouse.middle";
                    return "key.mouse." + (value + 1);
                case SCANCODE:
                    return "scancode." + value;
                default:
                    String n = Names.KEY_NAMES.get(value);
                    return "key.keyboard." + (n == null ? "unknown" : n);
            }
        }
    }

    /** One input: a kind and a code, with its translation-key name. */
    public static final class Key {
        private static final Map<String, Key> NAME_MAP = new HashMap<>();

        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
            synchronized (NAME_MAP) {
                NAME_MAP.putIfAbsent(name, this);
            }
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /**
         * Printable names come from the fixed Names table whatever the keyboard layout, and
         * scancodes always fall back to the translation key; Minecraft asks GLFW for the layout's
         * key name, for scancodes too.
         */
        public Component getDisplayName() {
            if (type == Type.KEYSYM) {
                String printable = Names.PRINTABLE.get(value);
                if (printable != null) return Component.literal(printable.toUpperCase(Locale.ROOT));
            }
            return Component.translatable(name);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Key other)) return false;
            return value == other.value && type == other.type;
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + value;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** GLFW key codes and their names (a holder, so the names exist before any Key is made). */
    private static final class Names {
        private static final Map<Integer, String> KEY_NAMES = new HashMap<>();
        private static final Map<Integer, String> PRINTABLE = new HashMap<>();

        private static void key(int code, String name) {
            KEY_NAMES.put(code, name);
        }

        private static void printable(int code, String name, String shown) {
            KEY_NAMES.put(code, name);
            PRINTABLE.put(code, shown);
        }

        static {
            for (char c = 'a'; c <= 'z'; c++) printable(c - 'a' + 65, String.valueOf(c), String.valueOf(c));
            for (char c = '0'; c <= '9'; c++) printable(c, String.valueOf(c), String.valueOf(c));
            for (int i = 1; i <= 25; i++) key(289 + i, "f" + i);
            for (int i = 0; i <= 9; i++) key(320 + i, "keypad." + i);
            key(32, "space");
            printable(39, "apostrophe", "'");
            printable(44, "comma", ",");
            printable(45, "minus", "-");
            printable(46, "period", ".");
            printable(47, "slash", "/");
            printable(59, "semicolon", ";");
            printable(61, "equal", "=");
            printable(91, "left.bracket", "[");
            printable(92, "backslash", "\\");
            printable(93, "right.bracket", "]");
            printable(96, "grave.accent", "`");
            key(161, "world.1");
            key(162, "world.2");
            key(256, "escape");
            key(257, "enter");
            key(258, "tab");
            key(259, "backspace");
            key(260, "insert");
            key(261, "delete");
            key(262, "right");
            key(263, "left");
            key(264, "down");
            key(265, "up");
            key(266, "page.up");
            key(267, "page.down");
            key(268, "home");
            key(269, "end");
            key(280, "caps.lock");
            key(281, "scroll.lock");
            key(282, "num.lock");
            key(283, "print.screen");
            key(284, "pause");
            key(330, "keypad.decimal");
            key(331, "keypad.divide");
            key(332, "keypad.multiply");
            key(333, "keypad.subtract");
            key(334, "keypad.add");
            key(335, "keypad.enter");
            key(336, "keypad.equal");
            key(340, "left.shift");
            key(341, "left.control");
            key(342, "left.alt");
            key(343, "left.win");
            key(344, "right.shift");
            key(345, "right.control");
            key(346, "right.alt");
            key(347, "right.win");
            key(348, "menu");
        }
    }
}

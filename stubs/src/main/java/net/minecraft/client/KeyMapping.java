// Stand-in for the host (Minecraft 1.20.1 / Forge 47): net.minecraft.client.KeyMapping, a named key binding that counts its presses.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;

/**
 * Real behaviour: each press (setDown(true) while up, or click) adds one click that
 * consumeClick() takes back; isDown follows setDown.
 */
public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private final String category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        this.defaultKey = this.key;
        this.category = category;
        synchronized (ALL) {
            ALL.put(name, this);
        }
    }

    /** Every key mapping made so far, by name. */
    public static Map<String, KeyMapping> all() {
        synchronized (ALL) {
            return Map.copyOf(ALL);
        }
    }

    private static List<KeyMapping> boundTo(InputConstants.Key key) {
        List<KeyMapping> out = new ArrayList<>();
        synchronized (ALL) {
            for (KeyMapping m : ALL.values()) if (m.key.equals(key)) out.add(m);
        }
        return out;
    }

    /** A press of the key: one more click on every mapping bound to it. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping m : boundTo(key)) m.clickCount++;
    }

    /** The key went down or up: every mapping bound to it follows. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping m : boundTo(key)) m.setDown(down);
    }

    public boolean isDown() {
        return isDown;
    }

    /** Going from up to down counts as one click. */
    public void setDown(boolean down) {
        if (down && !isDown) clickCount++;
        this.isDown = down;
    }

    public void m_7249_(boolean down) {
        setDown(down);
    }

    /** One press and release (adds one click). */
    public void click() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean m_90859_() {
        return consumeClick();
    }

    private void release() {
        clickCount = 0;
        isDown = false;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean isUnbound() {
        return key.equals(InputConstants.UNKNOWN);
    }

    public boolean isDefault() {
        return key.equals(defaultKey);
    }

    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }

    public Component m_90863_() {
        return getTranslatedKeyMessage();
    }

    public boolean matches(int keyCode, int scanCode) {
        if (keyCode == -1) {
            return key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scanCode;
        }
        return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keyCode;
    }

    public boolean matchesMouse(int button) {
        return key.getType() == InputConstants.Type.MOUSE && key.getValue() == button;
    }

    @Override
    public int compareTo(KeyMapping other) {
        int c = category.compareTo(other.category);
        return c != 0 ? c : name.compareTo(other.name);
    }

    @Override
    public String toString() {
        return "KeyMapping[" + name + "=" + key.getName() + "]";
    }
}

// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.Options, the client settings and key mappings.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * The vanilla key mappings are real KeyMapping objects; registered mod mappings are appended to
 * keyMappings. hideGui uses its SRG field name (f_92062_) with a readable getter/setter.
 */
public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", 87, "key.categories.movement");
    public final KeyMapping keyLeft = new KeyMapping("key.left", 65, "key.categories.movement");
    public final KeyMapping keyDown = new KeyMapping("key.back", 83, "key.categories.movement");
    public final KeyMapping keyRight = new KeyMapping("key.right", 68, "key.categories.movement");
    public final KeyMapping keyJump = new KeyMapping("key.jump", 32, "key.categories.movement");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 340, "key.categories.movement");
    public final KeyMapping keySprint = new KeyMapping("key.sprint", 341, "key.categories.movement");
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69, "key.categories.inventory");
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    public final KeyMapping keyChat = new KeyMapping("key.chat", 84, "key.categories.multiplayer");
    public final KeyMapping f_92085_ = keyUp;
    public final KeyMapping f_92086_ = keyLeft;
    public final KeyMapping f_92087_ = keyDown;
    public final KeyMapping f_92088_ = keyRight;
    public final KeyMapping f_92089_ = keyJump;
    public final KeyMapping f_92090_ = keyShift;
    public final KeyMapping f_92091_ = keySprint;
    public final KeyMapping f_92092_ = keyInventory;

    /** Every key mapping, vanilla first, then the registered ones. */
    public KeyMapping[] keyMappings = {keyAttack, keyUse, keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift,
            keySprint, keyInventory, keyChat};

    public boolean f_92062_;

    private final OptionInstance<Integer> fov = new OptionInstance<>("options.fov", 70);

    public boolean getHideGui() {
        return f_92062_;
    }

    public void setHideGui(boolean hideGui) {
        this.f_92062_ = hideGui;
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public OptionInstance<Integer> m_231837_() {
        return fov();
    }

    /** Appends a key mapping to keyMappings (what Forge's RegisterKeyMappingsEvent does). */
    public void addKeyMapping(KeyMapping mapping) {
        List<KeyMapping> all = new ArrayList<>(Arrays.asList(keyMappings));
        if (!all.contains(mapping)) all.add(mapping);
        keyMappings = all.toArray(new KeyMapping[0]);
    }
}

/*
 * Holds the client's ability binding: an optional modifier stored in this object and a trigger
 * stored in ClientInput.ABILITY_KEY, so the trigger always follows that key mapping. setBinding
 * replaces both at once. Input code tests incoming keyboard or mouse codes against the trigger
 * with matchesKeyboard and matchesMouse, and polls live window state with isModifierDown and
 * isTriggerDown. describe builds a label such as "Ctrl + LMB" for display.
 */
package ru.renvovia.mmorpg.client.input

import com.mojang.blaze3d.platform.InputConstants
import net.minecraft.client.Minecraft
import org.lwjgl.glfw.GLFW

/**
 * Привязка способностей. Поддерживает:
 *  • одиночную кнопку;
 *  • комбинацию модификатор + кнопка.
 */
object MorpgAbilityBinding {

    /** Задержка удержания перед радиальным меню, мс. */
    const val RADIAL_DELAY = 500L

    /** Модификатор (удерживается во время нажатия). null = не задан. */
    var modifier: InputConstants.Key? = null
        /**
         * Outside code can change the modifier only through setBinding, which also sets the
         * trigger.
         */
        private set

    /** Кнопка действия. */
    val trigger: InputConstants.Key
        get() = ClientInput.ABILITY_KEY.key

    private fun setTrigger(value: InputConstants.Key) {
        ClientInput.ABILITY_KEY.setKey(value)
    }

    /** По умолчанию — без модификатора. */
    fun defaultModifier(): InputConstants.Key? = null

    fun defaultTrigger(): InputConstants.Key = ClientInput.ABILITY_KEY.defaultKey

    /**
     * A null modifier means the trigger works alone. A null trigger resets to the mapping's
     * default key instead of leaving it unbound.
     */
    fun setBinding(modifierIn: InputConstants.Key?, triggerIn: InputConstants.Key?) {
        modifier = modifierIn
        setTrigger(triggerIn ?: defaultTrigger())
    }

    // ── Сопоставление с нажатиями ────────────────────────────────────────────

    fun matchesKeyboard(keyCode: Int): Boolean =
        trigger.type == InputConstants.Type.KEYSYM && trigger.value == keyCode

    /**
     * A mouse trigger never matches a keyboard code with the same number, because the type must
     * match as well as the value.
     */
    fun matchesMouse(button: Int): Boolean =
        trigger.type == InputConstants.Type.MOUSE && trigger.value == button

    fun isModifierDown(mc: Minecraft): Boolean {
        // With no modifier set, this returns true, so callers can always AND it with the trigger
        // check.
        val mod = modifier ?: return true
        val window = mc.getWindow().getWindow()
        // Any key type other than KEYSYM is polled as a GLFW mouse button index.
        return if (mod.type == InputConstants.Type.KEYSYM)
            InputConstants.isKeyDown(window, mod.value)
        else
            GLFW.glfwGetMouseButton(window, mod.value) == GLFW.GLFW_PRESS
    }

    fun isTriggerDown(mc: Minecraft): Boolean {
        val window = mc.getWindow().getWindow()
        return if (trigger.type == InputConstants.Type.KEYSYM)
            InputConstants.isKeyDown(window, trigger.value)
        else
            GLFW.glfwGetMouseButton(window, trigger.value) == GLFW.GLFW_PRESS
    }

    fun describe(mod: InputConstants.Key?, trig: InputConstants.Key): String {
        val t = format(trig)
        return if (mod == null) t else "${format(mod)} + $t"
    }

    fun describeCurrent(): String = describe(modifier, trigger)

    /**
     * Left and right Shift, Ctrl and Alt collapse to one short name each. Keys not in the table
     * use the key's localized display name.
     */
    private fun format(input: InputConstants.Key): String {
        return when (input.name) {
            "key.mouse.left" -> "LMB"
            "key.mouse.right" -> "RMB"
            "key.mouse.middle" -> "MMB"
            "key.keyboard.left.shift", "key.keyboard.right.shift" -> "Shift"
            "key.keyboard.left.control", "key.keyboard.right.control" -> "Ctrl"
            "key.keyboard.left.alt", "key.keyboard.right.alt" -> "Alt"
            else -> input.displayName.string
        }
    }
}

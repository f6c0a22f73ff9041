/*
 * Turns the ability trigger into server ability requests and, for mage and druid, into a
 * hold-to-open radial menu, and polls the other key mappings every client tick. Raw mouse and key
 * events, filtered by MorpgAbilityBinding, call handlePress and handleRelease. handlePress starts
 * a hold, onClientTick opens the radial after 500 ms if trigger and modifier stay down, and the
 * release either sends a plain ability use or confirms the radial choice. Any open screen or a
 * missing player resets the hold. The tick also loads HUD settings once, opens the class screen,
 * toggles the HUD and stops sprinting when stamina is empty.
 */
package ru.renvovia.mmorpg.client.input

import com.mojang.blaze3d.platform.InputConstants
import net.minecraft.client.KeyMapping
import net.minecraft.client.Minecraft
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.client.event.InputEvent
import net.minecraftforge.event.TickEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import org.lwjgl.glfw.GLFW
import ru.renvovia.mmorpg.client.data.ClientHudSettings
import ru.renvovia.mmorpg.client.data.ClientState
import ru.renvovia.mmorpg.client.network.ClientPacketHandlers
import ru.renvovia.mmorpg.client.overlay.RadialAbilityOverlay
import ru.renvovia.mmorpg.client.screens.ChangeBindScreen
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.network.AbilityUsePayload
import ru.renvovia.mmorpg.core.network.MorpgNetworking

@Mod.EventBusSubscriber(value = [Dist.CLIENT], modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object ClientInput {
    /**
     * The numbers are raw GLFW key codes used as defaults. ClientInputKeys registers these
     * mappings, and onClientTick polls them.
     */
    val ABILITY_KEY = KeyMapping(
        "key.dispersion.ability",
        InputConstants.Type.KEYSYM,
        82,
        "key.categories.mmorpg"
    )
    val TOGGLE_HUD_KEY = KeyMapping(
        "key.dispersion.toggle_ability_hud",
        InputConstants.Type.KEYSYM,
        72,
        "key.categories.mmorpg"
    )
    val MENU_KEY = KeyMapping(
        "key.dispersion.open_menu",
        InputConstants.Type.KEYSYM,
        76,
        "key.categories.mmorpg"
    )
    val CLASS_KEY = KeyMapping(
        "key.dispersion.open_class",
        InputConstants.Type.KEYSYM,
        79,
        "key.categories.mmorpg"
    )

    /**
     * holdingRadial runs from a mage or druid press until resetRadial, and radialOpened marks that
     * the overlay has been shown during that hold.
     */
    private var holdingRadial = false
    private var radialOpened = false
    private var holdStartMs = 0L
    private var holdClassId: String = ""

    private var hudSettingsLoaded = false

    fun registerKeyBindings() {
    }

    @SubscribeEvent
    @JvmStatic
    fun onMouse(event: InputEvent.MouseButton.Pre) {
        val mc = Minecraft.m_91087_()
        val screen = mc.f_91080_
        val capturing = ChangeBindScreen.capturingScreen
        // A ChangeBindScreen that is capturing gets the raw button first, even though a screen is
        // open. If it consumes the click, the event is cancelled so the click never reaches the
        // game.
        if (capturing != null && screen === capturing && capturing.handleRawMouse(event.button)) {
            event.isCanceled = true
            return
        }
        if (screen != null) return

        if (!MorpgAbilityBinding.matchesMouse(event.button)) return

        if (event.action == GLFW.GLFW_PRESS) {
            handlePress()
        } else if (event.action == GLFW.GLFW_RELEASE) {
            handleRelease()
        }
    }

    @SubscribeEvent
    @JvmStatic
    fun onKey(event: InputEvent.Key) {
        val mc = Minecraft.m_91087_()
        // Keyboard events have no capture path, so any open screen stops them.
        if (mc.f_91080_ != null) return
        if (!MorpgAbilityBinding.matchesKeyboard(event.key)) return
        if (event.action == GLFW.GLFW_PRESS) {
            handlePress()
        } else if (event.action == GLFW.GLFW_RELEASE) {
            handleRelease()
        }
    }

    @SubscribeEvent
    @JvmStatic
    fun onClientTick(event: TickEvent.ClientTickEvent) {
        if (event.phase != TickEvent.Phase.END) return
        val mc = Minecraft.m_91087_()
        if (mc.f_91074_ == null) {
            // Leaving the world drops a hold in progress, so no stale hold carries into the next
            // session.
            if (holdingRadial || radialOpened) {
                resetRadial()
            }
            return
        }
        // Settings load once per process, on the first tick that has a player.
        if (!hudSettingsLoaded) {
            ClientHudSettings.load()
            hudSettingsLoaded = true
        }

        if (CLASS_KEY.m_90859_() || MENU_KEY.m_90859_()) {
            ClientPacketHandlers.openClassScreen()
        }
        if (TOGGLE_HUD_KEY.m_90859_()) {
            ClientHudSettings.toggle()
        }
        val player = mc.f_91074_
        // This runs every tick while stamina is empty, so sprinting cannot resume. maxStamina of
        // 0, as left by ClientState.clear, turns the check off.
        if (player != null && ClientState.maxStamina > 0.0 && ClientState.stamina <= 0.0) {
            player.m_6858_(false)
            mc.f_91066_.f_92091_.m_7249_(false)
        }

        if (mc.f_91080_ != null) {
            if (holdingRadial || radialOpened) {
                resetRadial()
            }
            return
        }

        // A released trigger after the radial has opened is confirmed here as well as in
        // handleRelease. Whichever runs first resets the state, so the choice is confirmed once.
        if (radialOpened && !MorpgAbilityBinding.isTriggerDown(mc)) {
            RadialAbilityOverlay.confirmSelection()
            resetRadial()
            return
        }

        if (!holdingRadial || radialOpened) return

        // Dropping the modifier cancels the hold with no ability sent. If the tick sees the
        // trigger up before handleRelease runs, nothing is sent either.
        if (!MorpgAbilityBinding.isTriggerDown(mc) || !MorpgAbilityBinding.isModifierDown(mc)) {
            resetRadial()
            return
        }

        // Press at 1000 and a tick at 1520 opens the radial; a tick at 1400 keeps waiting.
        if (System.currentTimeMillis() - holdStartMs >= 500) {
            RadialAbilityOverlay.open(holdClassId)
            radialOpened = true
        }
    }

    private fun handlePress() {
        // Repeated presses during a hold are ignored.
        if (holdingRadial) return
        val mc = Minecraft.m_91087_()
        val player = mc.f_91074_ ?: return
        if (mc.f_91080_ != null) return
        if (!MorpgAbilityBinding.isModifierDown(mc)) return

        val data = MorpgCapabilities.get(player)
        val classId = data?.classId ?: ""
        when (classId) {
            "mage" -> {
                // A press during an active mage cast sends the ability at once instead of starting
                // a radial hold.
                if (ClientState.mageCastActive) {
                    MorpgNetworking.toServer(AbilityUsePayload())
                    return
                }
            }
        }

        // Mage and druid open the radial menu when the trigger is held.
        if (classId == "mage" || classId == "druid") {
            holdingRadial = true
            radialOpened = false
            holdStartMs = System.currentTimeMillis()
            holdClassId = classId
            RadialAbilityOverlay.resetPointer()
            return
        }

        // Every other class, including no class (""), sends the ability on press and has nothing
        // to do on release.
        MorpgNetworking.toServer(AbilityUsePayload())
    }

    private fun handleRelease() {
        if (!holdingRadial) return
        if (!radialOpened) {
            // A tap released before 500 ms sends the plain ability use rather than opening the
            // radial.
            MorpgNetworking.toServer(AbilityUsePayload())
        } else {
            RadialAbilityOverlay.confirmSelection()
        }
        resetRadial()
    }

    private fun resetRadial() {
        holdingRadial = false
        radialOpened = false
        holdClassId = ""
        // The overlay is closed even if it never opened, so every reset leaves it hidden.
        RadialAbilityOverlay.close()
    }
}

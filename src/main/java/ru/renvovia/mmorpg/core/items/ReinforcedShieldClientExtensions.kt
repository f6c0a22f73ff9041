/*
 * Supplies the client-side item extension whose custom renderer is ReinforcedShieldRenderer.get(),
 * fetched on every call.
 */
package ru.renvovia.mmorpg.core.items

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer
import net.minecraftforge.client.extensions.common.IClientItemExtensions
import ru.renvovia.mmorpg.client.render.ReinforcedShieldRenderer

internal object ReinforcedShieldClientExtensions : IClientItemExtensions {
    override fun getCustomRenderer(): BlockEntityWithoutLevelRenderer = ReinforcedShieldRenderer.get()
}

/*
 * Draws the reinforced shield item with the vanilla shield model and its own texture, through one
 * lazily created shared renderer. get() builds that instance on first use from the client's
 * block-entity dispatcher and entity model set. The constructor bakes the shield model once, and
 * every later item render reuses it. Each render pushes a pose, flips it, draws both model parts
 * into one consumer, and pops the pose again.
 */
package ru.renvovia.mmorpg.client.render

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexConsumer
import net.minecraft.client.Minecraft
import net.minecraft.client.model.ShieldModel
import net.minecraft.client.model.geom.EntityModelSet
import net.minecraft.client.model.geom.ModelLayers
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher
import net.minecraft.client.renderer.entity.ItemRenderer
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemDisplayContext
import net.minecraft.world.item.ItemStack

/**
 * Рендер стального щита: ванильная {@link ShieldModel} с текстурой
 * {@code textures/entity/reinforced_shield.png}.
 */
class ReinforcedShieldRenderer private constructor(
    dispatcher: BlockEntityRenderDispatcher,
    models: EntityModelSet,
) : BlockEntityWithoutLevelRenderer(dispatcher, models) {

    /**
     * Baked once from the shield model layer; both parts drawn in the render method come from this
     * model.
     */
    private val model = ShieldModel(models.m_171103_(ModelLayers.f_171179_))

    override fun m_108829_(
        stack: ItemStack, ctx: ItemDisplayContext, pose: PoseStack,
        buffer: MultiBufferSource, light: Int, overlay: Int,
    ) {
        // The matching pop at the end keeps the flip from leaking into whatever the caller renders
        // next.
        pose.m_85836_()
        pose.m_85841_(1f, -1f, -1f) // переворот модели щита
        // The foil flag comes from the stack, so only stacks that report foil get the glint; both
        // parts below write through this one consumer.
        val vc: VertexConsumer = ItemRenderer.m_115222_(buffer, model.m_103119_(TEXTURE), true, stack.m_41790_())
        // Both parts are drawn untinted with full alpha, using the same light and overlay.
        model.m_103711_().m_104306_(pose, vc, light, overlay, 1f, 1f, 1f, 1f)
        model.m_103701_().m_104306_(pose, vc, light, overlay, 1f, 1f, 1f, 1f)
        pose.m_85849_()
    }

    companion object {
        /**
         * Fixed for every stack, so nothing in the item changes the shield's look.
         */
        private val TEXTURE = ResourceLocation("dispersion", "textures/entity/reinforced_shield.png")

        @Volatile
        private var instance: ReinforcedShieldRenderer? = null

        @JvmStatic
        fun get(): ReinforcedShieldRenderer {
            instance?.let { return it }
            synchronized(this) {
                instance?.let { return it }
                val mc = Minecraft.m_91087_()
                val created = ReinforcedShieldRenderer(mc.m_167982_(), mc.m_167973_())
                instance = created
                return created
            }
        }
    }
}

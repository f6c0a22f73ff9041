/*
 * Renders an IllusionEntity as a player. Its skin and model width come from the owning player when
 * that player is loaded in the client world; otherwise they come from a default skin tied to a
 * UUID. Each frame m_7392_ swaps the wide or slim model into f_115290_, the armor layer picks
 * matching armor in the same way, and the entity is flagged to render copied equipment while it is
 * drawn. When isAllyViewer holds, vertices go through AlphaBufferSource at ALLY_ALPHA and m_7225_
 * switches to RenderType.m_110473_. Name tags are turned off by m_6512_ and an empty m_7649_.
 */
package ru.renvovia.mmorpg.client.render

import com.mojang.blaze3d.vertex.PoseStack
import net.minecraft.client.Minecraft
import net.minecraft.client.model.HumanoidModel
import net.minecraft.client.model.PlayerModel
import net.minecraft.client.model.geom.ModelLayers
import net.minecraft.client.player.AbstractClientPlayer
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.client.renderer.entity.MobRenderer
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer
import net.minecraft.client.renderer.entity.layers.RenderLayer
import net.minecraft.client.resources.DefaultPlayerSkin
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import ru.renvovia.mmorpg.client.overlay.PartyHudData
import ru.renvovia.mmorpg.core.entity.IllusionEntity

class IllusionRenderer(ctx: EntityRendererProvider.Context) :
    MobRenderer<IllusionEntity, PlayerModel<IllusionEntity>>(
        ctx,
        PlayerModel(ctx.m_174023_(ModelLayers.f_171162_), false),
        0.35f,
    ) {
    /**
     * Keeps the model given to the super constructor. f_115290_ is overwritten every frame, so
     * without this field the wide model would be lost after the first slim owner.
     */
    private val wideModel: PlayerModel<IllusionEntity> = f_115290_
    private val slimModel: PlayerModel<IllusionEntity> = PlayerModel(ctx.m_174023_(ModelLayers.f_171166_), true)

    init {
        m_115326_(IllusionArmorLayer(this, ctx))
        m_115326_(ItemInHandLayer(this, ctx.m_234598_()))
    }

    override fun m_6512_(entity: IllusionEntity): Boolean = false

    override fun m_7649_(
        entity: IllusionEntity,
        displayName: Component,
        poseStack: PoseStack,
        buffer: MultiBufferSource,
        packedLight: Int,
    ) {
    }

    override fun m_5478_(entity: IllusionEntity): ResourceLocation {
        // This gives null when there is no owner UUID, no client level or no such player loaded,
        // and the default skin then comes from the illusion's own UUID.
        val owner = entity.ownerUuid?.let { Minecraft.m_91087_().f_91073_?.m_46003_(it) }
        return if (owner is AbstractClientPlayer) {
            owner.m_108560_()
        } else {
            DefaultPlayerSkin.m_118627_(entity.m_20148_())
        }
    }

    override fun m_7392_(
        entity: IllusionEntity,
        entityYaw: Float,
        partialTicks: Float,
        poseStack: PoseStack,
        buffer: MultiBufferSource,
        packedLight: Int,
    ) {
        // This must run before super, which poses and draws whatever f_115290_ holds at that
        // moment.
        f_115290_ = if (isSlimOwner(entity)) slimModel else wideModel

        // Свои и пати видят иллюзии полупрозрачными.
        val ally = isAllyViewer(entity)
        entity.renderingCopiedEquipment = true
        // для своих/пати альфа вершин понижается через AlphaBufferSource
        val drawn: MultiBufferSource = if (ally) AlphaBufferSource(buffer, ALLY_ALPHA) else buffer
        // The finally clears the equipment flag even if rendering throws, so the flag is set only
        // while this entity is being drawn.
        try {
            super.m_7392_(entity, entityYaw, partialTicks, poseStack, drawn, packedLight)
        } finally {
            entity.renderingCopiedEquipment = false
        }
    }

    override fun m_7225_(
        entity: IllusionEntity,
        bodyVisible: Boolean,
        translucent: Boolean,
        glowing: Boolean,
    ): RenderType? {
        // translucent-тайп для своих/пати
        if (isAllyViewer(entity)) {
            // Ally viewers get this render type for the texture whatever the visibility and glow
            // flags are.
            return RenderType.m_110473_(m_5478_(entity))
        }
        return super.m_7225_(entity, bodyVisible, translucent, glowing)
    }

    override fun m_7546_(entity: IllusionEntity, poseStack: PoseStack, partialTick: Float) {
        poseStack.m_85841_(0.96f, 0.96f, 0.96f)
    }

    private fun isSlimOwner(entity: IllusionEntity): Boolean {
        val owner = entity.ownerUuid?.let { Minecraft.m_91087_().f_91073_?.m_46003_(it) }
        if (owner is AbstractClientPlayer) return owner.m_108564_() == "slim"
        // With no loaded owner, the illusion's own UUID is checked, the same UUID m_5478_ falls
        // back to.
        val uuid = entity.m_20148_()
        return DefaultPlayerSkin.m_118629_(uuid) == "slim"
    }

    private inner class IllusionArmorLayer(
        parent: IllusionRenderer,
        ctx: EntityRendererProvider.Context,
    ) : RenderLayer<IllusionEntity, PlayerModel<IllusionEntity>>(parent) {
        /**
         * Both armor layers are built up front, so each frame's choice is only a branch; every
         * call goes unchanged to the layer that matches isSlimOwner.
         */
        private val wide = HumanoidArmorLayer(
            parent,
            HumanoidModel(ctx.m_174023_(ModelLayers.f_171164_)),
            HumanoidModel(ctx.m_174023_(ModelLayers.f_171165_)),
            ctx.m_266367_(),
        )
        private val slim = HumanoidArmorLayer(
            parent,
            HumanoidModel(ctx.m_174023_(ModelLayers.f_171167_)),
            HumanoidModel(ctx.m_174023_(ModelLayers.f_171168_)),
            ctx.m_266367_(),
        )

        override fun m_6494_(
            poseStack: PoseStack,
            buffer: MultiBufferSource,
            packedLight: Int,
            entity: IllusionEntity,
            limbSwing: Float,
            limbSwingAmount: Float,
            partialTicks: Float,
            ageInTicks: Float,
            netHeadYaw: Float,
            headPitch: Float,
        ) {
            val layer = if (isSlimOwner(entity)) slim else wide
            layer.m_6494_(
                poseStack,
                buffer,
                packedLight,
                entity,
                limbSwing,
                limbSwingAmount,
                partialTicks,
                ageInTicks,
                netHeadYaw,
                headPitch,
            )
        }
    }

    private fun isAllyViewer(entity: IllusionEntity): Boolean {
        val viewer = Minecraft.m_91087_().f_91074_ ?: return false
        val ownerId = entity.ownerUuid
        // The owner always sees their own illusions translucent, with no party needed.
        if (ownerId != null && viewer.m_20148_() == ownerId) return true
        val ownerName = entity.ownerName
        if (ownerName.isEmpty()) return false
        val members = PartyHudData.members
        if (members.isEmpty()) return false
        val viewerName = viewer.m_36316_().getName()
        // Otherwise the viewer and the owner must both appear by name in PartyHudData.members:
        // with members A and B, viewer A sees B's illusion translucent but not C's. An empty owner
        // name or an empty party list returns false before this check.
        return members.any { it.name == viewerName } && members.any { it.name == ownerName }
    }

    companion object {
        /** Прозрачность иллюзий для своих и пати. */
        private const val ALLY_ALPHA = 0.42f
    }
}

package ru.renvovia.mmorpg.client.render

import net.minecraft.client.renderer.entity.EntityRendererProvider
import ru.renvovia.mmorpg.Morpg
import ru.renvovia.mmorpg.core.entity.InfectedBearEntity

// Геометрия моба идёт из JSON-модели, текстура — из отдельного PNG.
class InfectedBearRenderer(ctx: EntityRendererProvider.Context) : StudioMobRenderer<InfectedBearEntity>(
    ctx,
    Morpg.mod("models/entity/infected_bear.json"),
    Morpg.mod("textures/entity/infected_bear.png"),
    false,
    1.3f,
    1.15f,
)

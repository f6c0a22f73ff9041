// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.model.geom.builders.MeshDefinition, a model mesh's root.
package net.minecraft.client.model.geom.builders;

import java.util.List;

import net.minecraft.client.model.geom.PartPose;

public class MeshDefinition {
    private final PartDefinition root = new PartDefinition(List.of(), PartPose.ZERO);

    public PartDefinition getRoot() {
        return root;
    }

    public PartDefinition m_171576_() {
        return getRoot();
    }
}

// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.model.geom.builders.PartDefinition, a node of a model mesh.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final List<CubeListBuilder.CubeDefinition> cubes;
    private final PartPose partPose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<CubeListBuilder.CubeDefinition> cubes, PartPose partPose) {
        this.cubes = cubes;
        this.partPose = partPose;
    }

    public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(cubes.getCubes(), pose);
        PartDefinition old = children.put(name, child);
        if (old != null) child.children.putAll(old.children);
        return child;
    }

    public PartDefinition m_171599_(String name, CubeListBuilder cubes, PartPose pose) {
        return addOrReplaceChild(name, cubes, pose);
    }

    public PartDefinition getChild(String name) {
        return children.get(name);
    }

    public PartPose getPose() {
        return partPose;
    }

    public List<CubeListBuilder.CubeDefinition> getCubes() {
        return cubes;
    }

    /**
     * texWidth and texHeight are only passed on to the children. Vanilla bakes each cube against
     * that texture size, while this stub gives ModelPart just the number of cubes.
     */
    public ModelPart bake(int texWidth, int texHeight) {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        for (Map.Entry<String, PartDefinition> e : children.entrySet()) {
            baked.put(e.getKey(), e.getValue().bake(texWidth, texHeight));
        }
        ModelPart part = new ModelPart(cubes.size(), baked);
        part.setInitialPose(partPose);
        part.loadPose(partPose);
        return part;
    }

}

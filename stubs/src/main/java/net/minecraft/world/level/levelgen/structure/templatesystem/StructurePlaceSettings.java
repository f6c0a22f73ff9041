// Stand-in for the host (Minecraft 1.20.1): how a structure template is placed (rotation, pivot, entities).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructurePlaceSettings {
    private Rotation rotation = Rotation.NONE;
    private BlockPos rotationPivot = BlockPos.ZERO;
    private boolean ignoreEntities;
    private BoundingBox boundingBox;
    private RandomSource random;
    private boolean finalizeEntities;

    public StructurePlaceSettings copy() {
        StructurePlaceSettings s = new StructurePlaceSettings();
        s.rotation = rotation;
        s.rotationPivot = rotationPivot;
        s.ignoreEntities = ignoreEntities;
        s.boundingBox = boundingBox;
        s.random = random;
        s.finalizeEntities = finalizeEntities;
        return s;
    }

    public StructurePlaceSettings setRotation(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public BlockPos getRotationPivot() {
        return rotationPivot;
    }

    public StructurePlaceSettings setBoundingBox(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
        return this;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public StructurePlaceSettings setRandom(RandomSource random) {
        this.random = random;
        return this;
    }

    public RandomSource getRandom(BlockPos pos) {
        // Ignores pos: with no random set this gives an unseeded source, where the game seeds it
        // from the position, or from the clock when pos is null.
        return random != null ? random : RandomSource.create();
    }

}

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

    public StructurePlaceSettings m_74379_(Rotation rotation) {
        return setRotation(rotation);
    }

    public Rotation getRotation() {
        return rotation;
    }

    public Rotation m_74404_() {
        return getRotation();
    }

    public StructurePlaceSettings setRotationPivot(BlockPos pivot) {
        this.rotationPivot = pivot;
        return this;
    }

    public StructurePlaceSettings m_74385_(BlockPos pivot) {
        return setRotationPivot(pivot);
    }

    public BlockPos getRotationPivot() {
        return rotationPivot;
    }

    public StructurePlaceSettings setIgnoreEntities(boolean ignoreEntities) {
        this.ignoreEntities = ignoreEntities;
        return this;
    }

    public StructurePlaceSettings m_74392_(boolean ignoreEntities) {
        return setIgnoreEntities(ignoreEntities);
    }

    public boolean isIgnoreEntities() {
        return ignoreEntities;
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
        return random != null ? random : RandomSource.create();
    }

    public StructurePlaceSettings setFinalizeEntities(boolean finalizeEntities) {
        this.finalizeEntities = finalizeEntities;
        return this;
    }

    public boolean shouldFinalizeEntities() {
        return finalizeEntities;
    }
}

// Stand-in for the host (Minecraft 1.20.1): the width and height of an entity.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class EntityDimensions {
    public final float width;
    public final float height;
    public final boolean fixed;
    public final float f_20377_;
    public final float f_20378_;

    public EntityDimensions(float width, float height, boolean fixed) {
        this.width = width;
        this.height = height;
        this.fixed = fixed;
        this.f_20377_ = width;
        this.f_20378_ = height;
    }

    public AABB makeBoundingBox(Vec3 pos) {
        return makeBoundingBox(pos.x, pos.y, pos.z);
    }

    public AABB makeBoundingBox(double x, double y, double z) {
        float half = width / 2.0F;
        return new AABB(x - half, y, z - half, x + half, y + height, z + half);
    }

    public EntityDimensions scale(float factor) {
        return scale(factor, factor);
    }

    public EntityDimensions scale(float widthFactor, float heightFactor) {
        return fixed || (widthFactor == 1.0F && heightFactor == 1.0F) ? this : scalable(width * widthFactor, height * heightFactor);
    }

    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, false);
    }

    public static EntityDimensions m_20395_(float width, float height) {
        return scalable(width, height);
    }

    public static EntityDimensions fixed(float width, float height) {
        return new EntityDimensions(width, height, true);
    }

    public static EntityDimensions m_20398_(float width, float height) {
        return fixed(width, height);
    }

    @Override
    public String toString() {
        return "EntityDimensions w=" + width + ", h=" + height + ", fixed=" + fixed;
    }
}

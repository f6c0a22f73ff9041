// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.Camera, the view position, rotation and the entity it follows.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

/** Nothing moves it by itself: the host sets entity, position and rotation. */
public class Camera {
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private boolean detached;
    private final Quaternionf rotation = new Quaternionf();

    public Entity getEntity() {
        return entity;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public Vec3 getPosition() {
        return position;
    }

    public Vec3 m_90583_() {
        return getPosition();
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    public BlockPos getBlockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    /** Sets yaw and pitch (degrees) and the matching rotation quaternion. */
    public void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        this.rotation.rotationYXZ(-yRot * ((float) Math.PI / 180F), xRot * ((float) Math.PI / 180F), 0.0F);
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public Quaternionf m_253121_() {
        return rotation();
    }

}

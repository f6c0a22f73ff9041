// Stand-in for the host (Minecraft 1.20.1): tells the client an entity appeared (id, uuid, type, position, motion).
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final UUID uuid;
    private final EntityType<?> type;
    private final double x;
    private final double y;
    private final double z;
    private final double xa;
    private final double ya;
    private final double za;
    private final float xRot;
    private final float yRot;
    private final float yHeadRot;
    private final int data;

    public ClientboundAddEntityPacket(Entity entity) {
        this(entity, 0);
    }

    public ClientboundAddEntityPacket(Entity entity, int data) {
        this(entity.getId(), entity.getUUID(), entity.getX(), entity.getY(), entity.getZ(), entity.getXRot(), entity.getYRot(),
                entity.getType(), data, entity.getDeltaMovement(), entity.getYHeadRot());
    }

    public ClientboundAddEntityPacket(int id, UUID uuid, double x, double y, double z, float xRot, float yRot,
                                      EntityType<?> type, int data, Vec3 motion, double yHeadRot) {
        this.id = id;
        this.uuid = uuid;
        this.x = x;
        this.y = y;
        this.z = z;
        this.xRot = xRot;
        this.yRot = yRot;
        // Angles stay floats here; Minecraft stores each as a byte of 1/256 turn, so 10.0 comes
        // back as about 9.84.
        this.yHeadRot = (float) yHeadRot;
        this.type = type;
        this.data = data;
        // Motion stays unclamped; Minecraft clamps each axis to ±3.9 and keeps value×8000 as an
        // int, so 5.0 returns as 3.9.
        this.xa = motion.x;
        this.ya = motion.y;
        this.za = motion.z;
    }

    public ClientboundAddEntityPacket(FriendlyByteBuf buf) {
        this.id = buf.readVarInt();
        this.uuid = buf.readUUID();
        this.type = BuiltInRegistries.ENTITY_TYPE.byId(buf.readVarInt());
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
        // Floats and doubles here; Minecraft reads bytes and shorts.
        this.xRot = buf.readFloat();
        this.yRot = buf.readFloat();
        this.yHeadRot = buf.readFloat();
        this.data = buf.readVarInt();
        this.xa = buf.readDouble();
        this.ya = buf.readDouble();
        this.za = buf.readDouble();
    }

    @Override
    public void write(FriendlyByteBuf buf) {
        buf.writeVarInt(id);
        buf.writeUUID(uuid);
        buf.writeVarInt(BuiltInRegistries.ENTITY_TYPE.getId(type));
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeFloat(xRot);
        buf.writeFloat(yRot);
        buf.writeFloat(yHeadRot);
        buf.writeVarInt(data);
        buf.writeDouble(xa);
        buf.writeDouble(ya);
        buf.writeDouble(za);
    }

    public int getId() {
        return id;
    }

    public int m_131496_() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getXa() {
        return xa;
    }

    public double getYa() {
        return ya;
    }

    public double getZa() {
        return za;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public float getYHeadRot() {
        return yHeadRot;
    }

    public int getData() {
        return data;
    }
}

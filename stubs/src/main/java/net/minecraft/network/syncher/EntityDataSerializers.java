// Stand-in for the host (Minecraft 1.20.1): the serializers of synced entity data, one per value type.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;

/**
 * Nothing here gets a numeric id; Minecraft registers each serializer in a static block and finds
 * it by that id when reading synced entity data.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = EntityDataSerializer.simple((buf, v) -> buf.writeByte(v), FriendlyByteBuf::readByte);
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.simple(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    public static final EntityDataSerializer<Integer> f_135028_ = INT;
    public static final EntityDataSerializer<Long> LONG = EntityDataSerializer.simple(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.simple(FriendlyByteBuf::writeFloat, FriendlyByteBuf::readFloat);
    public static final EntityDataSerializer<Float> f_135029_ = FLOAT;
    public static final EntityDataSerializer<String> STRING = EntityDataSerializer.simple(FriendlyByteBuf::writeUtf, FriendlyByteBuf::readUtf);
    public static final EntityDataSerializer<String> f_135030_ = STRING;
    public static final EntityDataSerializer<Component> COMPONENT = EntityDataSerializer.simple(FriendlyByteBuf::writeComponent, FriendlyByteBuf::readComponent);
    public static final EntityDataSerializer<Optional<Component>> OPTIONAL_COMPONENT = EntityDataSerializer.simple(
            (buf, v) -> buf.writeOptional(v, FriendlyByteBuf::writeComponent), buf -> buf.readOptional(FriendlyByteBuf::readComponent));
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = new EntityDataSerializer<>() {
        @Override
        public void write(FriendlyByteBuf buf, ItemStack value) {
            buf.writeItem(value);
        }

        @Override
        public ItemStack read(FriendlyByteBuf buf) {
            return buf.readItem();
        }

        @Override
        public ItemStack copy(ItemStack value) {
            return value.copy();
        }
    };
    public static final EntityDataSerializer<ItemStack> f_135033_ = ITEM_STACK;
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.simple(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);
    public static final EntityDataSerializer<Boolean> f_135035_ = BOOLEAN;
    public static final EntityDataSerializer<BlockPos> BLOCK_POS = EntityDataSerializer.simple(FriendlyByteBuf::writeBlockPos, FriendlyByteBuf::readBlockPos);
    public static final EntityDataSerializer<Optional<BlockPos>> OPTIONAL_BLOCK_POS = EntityDataSerializer.simple(
            (buf, v) -> buf.writeOptional(v, FriendlyByteBuf::writeBlockPos), buf -> buf.readOptional(FriendlyByteBuf::readBlockPos));
    public static final EntityDataSerializer<Direction> DIRECTION = EntityDataSerializer.simple(FriendlyByteBuf::writeEnum, buf -> buf.readEnum(Direction.class));
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = EntityDataSerializer.simple(
            (buf, v) -> buf.writeOptional(v, FriendlyByteBuf::writeUUID), buf -> buf.readOptional(FriendlyByteBuf::readUUID));
    public static final EntityDataSerializer<CompoundTag> COMPOUND_TAG = new EntityDataSerializer<>() {
        @Override
        public void write(FriendlyByteBuf buf, CompoundTag value) {
            buf.writeNbt(value);
        }

        @Override
        public CompoundTag read(FriendlyByteBuf buf) {
            return buf.readNbt();
        }

        @Override
        public CompoundTag copy(CompoundTag value) {
            return value.copy();
        }
    };
    public static final EntityDataSerializer<Pose> POSE = EntityDataSerializer.simple(FriendlyByteBuf::writeEnum, buf -> buf.readEnum(Pose.class));

    private EntityDataSerializers() {
    }
}

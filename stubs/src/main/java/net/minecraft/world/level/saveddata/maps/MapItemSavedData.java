// Stand-in for the host (Minecraft 1.20.1): the data of a filled map (centre, scale, dimension, decorations).
package net.minecraft.world.level.saveddata.maps;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class MapItemSavedData extends SavedData {
    public final int centerX;
    public final int centerZ;
    public final ResourceKey<Level> dimension;
    public final boolean trackingPosition;
    public final boolean unlimitedTracking;
    public final byte scale;
    public final boolean locked;
    public byte[] colors = new byte[16384];
    private final Map<String, MapDecoration> decorations = new LinkedHashMap<>();

    /**
     * This constructor is public here, while vanilla's is private and reached through factories
     * such as createFresh.
     */
    public MapItemSavedData(int centerX, int centerZ, byte scale, boolean trackingPosition, boolean unlimitedTracking, boolean locked, ResourceKey<Level> dimension) {
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.scale = scale;
        this.trackingPosition = trackingPosition;
        this.unlimitedTracking = unlimitedTracking;
        this.locked = locked;
        this.dimension = dimension;
    }

    /** Adds a target marker to the map stack's "Decorations" list (as vanilla does for explorer maps). */
    public static void addTargetDecoration(ItemStack stack, BlockPos pos, String id, MapDecoration.Type type) {
        CompoundTag tag = stack.getOrCreateTag();
        ListTag list = tag.contains("Decorations", 9) ? tag.getList("Decorations", 10) : new ListTag();
        CompoundTag entry = new CompoundTag();
        entry.putByte("type", type.getIcon());
        entry.putString("id", id);
        entry.putDouble("x", pos.getX());
        entry.putDouble("z", pos.getZ());
        entry.putDouble("rot", 180.0);
        list.add(entry);
        tag.put("Decorations", list);
        if (type.hasMapColor()) {
            CompoundTag display = tag.getCompound("display");
            display.putInt("MapColor", type.getMapColor());
            tag.put("display", display);
        }
    }

    public static void m_77925_(ItemStack stack, BlockPos pos, String id, MapDecoration.Type type) {
        addTargetDecoration(stack, pos, id, type);
    }

    @Override
    public CompoundTag save(CompoundTag tag) {
        tag.putString("dimension", dimension.location().toString());
        tag.putInt("xCenter", centerX);
        tag.putInt("zCenter", centerZ);
        tag.putByte("scale", scale);
        tag.putByteArray("colors", colors);
        tag.putBoolean("trackingPosition", trackingPosition);
        tag.putBoolean("unlimitedTracking", unlimitedTracking);
        tag.putBoolean("locked", locked);
        return tag;
    }
}

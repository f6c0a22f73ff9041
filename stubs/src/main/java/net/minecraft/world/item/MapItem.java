// Stand-in for the host (Minecraft 1.20.1): a filled map; its id is kept in the stack's "map" tag.
package net.minecraft.world.item;

import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class MapItem extends Item {
    private static final String TAG_MAP = "map";
    /** Map ids handed out so far (the stand-in keeps no map data in the level). */
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    public MapItem(Item.Properties properties) {
        super(properties);
    }

    /** A new filled map stack with a fresh map id (no map data is drawn or kept). */
    public static ItemStack create(Level level, int x, int z, byte scale, boolean trackingPosition, boolean unlimitedTracking) {
        ItemStack stack = new ItemStack(Items.FILLED_MAP);
        storeMapData(stack, NEXT_ID.getAndIncrement());
        return stack;
    }

    public static ItemStack m_42886_(Level level, int x, int z, byte scale, boolean trackingPosition, boolean unlimitedTracking) {
        return create(level, x, z, scale, trackingPosition, unlimitedTracking);
    }

    /** The map id of a stack, null when it has none. */
    public static Integer getMapId(ItemStack stack) {
        CompoundTag tag = stack.getTag();
        return tag != null && tag.contains(TAG_MAP, 99) ? tag.getInt(TAG_MAP) : null;
    }

    public static Integer m_151131_(ItemStack stack) {
        return getMapId(stack);
    }

    public static void storeMapData(ItemStack stack, int id) {
        stack.getOrCreateTag().putInt(TAG_MAP, id);
    }
}

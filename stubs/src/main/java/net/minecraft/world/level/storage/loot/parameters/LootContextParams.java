// Stand-in for the host (Minecraft 1.20.1): the vanilla loot roll parameters.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class LootContextParams {
    public static final LootContextParam<Entity> THIS_ENTITY = create("this_entity");
    /**
     * In the game each parameter is one field under a single name. Here every f_ spelling is a
     * separate static field that points at the same instance as the field above it.
     */
    public static final LootContextParam<Entity> f_81455_ = THIS_ENTITY;
    public static final LootContextParam<Player> LAST_DAMAGE_PLAYER = create("last_damage_player");
    public static final LootContextParam<Player> f_81456_ = LAST_DAMAGE_PLAYER;
    public static final LootContextParam<DamageSource> DAMAGE_SOURCE = create("damage_source");
    public static final LootContextParam<DamageSource> f_81457_ = DAMAGE_SOURCE;
    public static final LootContextParam<Entity> KILLER_ENTITY = create("killer_entity");
    public static final LootContextParam<Entity> f_81458_ = KILLER_ENTITY;
    public static final LootContextParam<Entity> DIRECT_KILLER_ENTITY = create("direct_killer_entity");
    public static final LootContextParam<Entity> f_81459_ = DIRECT_KILLER_ENTITY;
    public static final LootContextParam<Vec3> ORIGIN = create("origin");
    public static final LootContextParam<Vec3> f_81460_ = ORIGIN;
    public static final LootContextParam<BlockState> BLOCK_STATE = create("block_state");
    public static final LootContextParam<BlockState> f_81461_ = BLOCK_STATE;
    public static final LootContextParam<BlockEntity> BLOCK_ENTITY = create("block_entity");
    public static final LootContextParam<BlockEntity> f_81462_ = BLOCK_ENTITY;
    public static final LootContextParam<ItemStack> TOOL = create("tool");
    public static final LootContextParam<ItemStack> f_81463_ = TOOL;
    public static final LootContextParam<Float> EXPLOSION_RADIUS = create("explosion_radius");
    public static final LootContextParam<Float> f_81464_ = EXPLOSION_RADIUS;

    private LootContextParams() {
    }

    private static <T> LootContextParam<T> create(String id) {
        return new LootContextParam<>(new ResourceLocation(id));
    }
}

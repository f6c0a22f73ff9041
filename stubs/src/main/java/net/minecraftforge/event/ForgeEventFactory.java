// Stand-in for the host (Forge 47): helpers that build and post Forge events and read their outcome.
package net.minecraftforge.event;

import com.mojang.brigadier.CommandDispatcher;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.CapabilityDispatcher;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerSetSpawnEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

public class ForgeEventFactory {
    private ForgeEventFactory() {
    }

    /**
     * Posts AttachCapabilitiesEvent (generic type: type) for the provider on MinecraftForge.EVENT_BUS;
     * the attached providers, or null when none was attached.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends ICapabilityProvider> CapabilityDispatcher gatherCapabilities(Class<? extends T> type, T provider, ICapabilityProvider parent) {
        AttachCapabilitiesEvent<T> event = new AttachCapabilitiesEvent<>((Class) type, provider);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getCapabilities().isEmpty() && parent == null) return null;
        java.util.Map<net.minecraft.resources.ResourceLocation, ICapabilityProvider> caps = new java.util.LinkedHashMap<>(event.getCapabilities());
        if (parent != null) caps.put(new net.minecraft.resources.ResourceLocation("forge", "parent"), parent);
        return new CapabilityDispatcher(caps, event.getListeners());
    }

    /** Whether the mob may change blocks: a listener's ALLOW/DENY, otherwise true (the mobGriefing rule's default). */
    public static boolean getMobGriefingEvent(Level level, Entity entity) {
        if (entity == null) return true;
        EntityMobGriefingEvent event = new EntityMobGriefingEvent(entity);
        MinecraftForge.EVENT_BUS.post(event);
        Event.Result result = event.getResult();
        return result == Event.Result.DEFAULT ? true : result == Event.Result.ALLOW;
    }

    /** True when a listener canceled the impact. */
    public static boolean onProjectileImpact(Projectile projectile, HitResult ray) {
        return MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(projectile, ray));
    }

    /** Posts MobSpawnEvent.FinalizeSpawn; the spawn data to use, or null when canceled. */
    public static MobSpawnEvent.FinalizeSpawn onFinalizeSpawn(Mob mob, ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType spawnType, SpawnGroupData spawnData, CompoundTag spawnTag) {
        MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, level, mob.getX(), mob.getY(), mob.getZ(),
                difficulty, spawnType, spawnData, spawnTag);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    /**
     * Forge's version also takes the command selection and build context and passes them to the
     * event.
     */
    public static void onCommandRegister(CommandDispatcher<CommandSourceStack> dispatcher) {
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    // --- players

    public static void firePlayerLoggedIn(Player player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public static void firePlayerLoggedOut(Player player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    /** The dig speed after PlayerEvent.BreakSpeed listeners; -1 when canceled. */
    public static float getBreakSpeed(Player player, BlockState state, float original, BlockPos pos) {
        PlayerEvent.BreakSpeed event = new PlayerEvent.BreakSpeed(player, state, original, pos);
        return MinecraftForge.EVENT_BUS.post(event) ? -1 : event.getNewSpeed();
    }

    // --- item use

    // --- explosions

    // --- ticks (the host drives them)

    public static void onPreServerTick(BooleanSupplier haveTime, MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, haveTime, server));
    }

    public static void onPostServerTick(BooleanSupplier haveTime, MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, haveTime, server));
    }

    public static void onPreLevelTick(Level level, BooleanSupplier haveTime) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(level.isClientSide() ? LogicalSide.CLIENT : LogicalSide.SERVER,
                TickEvent.Phase.START, level, haveTime));
    }

    public static void onPostLevelTick(Level level, BooleanSupplier haveTime) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(level.isClientSide() ? LogicalSide.CLIENT : LogicalSide.SERVER,
                TickEvent.Phase.END, level, haveTime));
    }

    public static void onPlayerPreTick(Player player) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
    }

    public static void onPlayerPostTick(Player player) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
    }

}

// Stand-in for the host (Minecraft 1.20.1): the factory of damage sources of a level.
package net.minecraft.world.damagesource;

import java.util.Optional;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.phys.Vec3;

public class DamageSources {
    private final Registry<DamageType> damageTypes;
    private final DamageSource inFire;
    private final DamageSource lightningBolt;
    private final DamageSource onFire;
    private final DamageSource lava;
    private final DamageSource hotFloor;
    private final DamageSource inWall;
    private final DamageSource cramming;
    private final DamageSource drown;
    private final DamageSource starve;
    private final DamageSource cactus;
    private final DamageSource fall;
    private final DamageSource flyIntoWall;
    private final DamageSource fellOutOfWorld;
    private final DamageSource generic;
    private final DamageSource magic;
    private final DamageSource wither;
    private final DamageSource dragonBreath;
    private final DamageSource dryOut;
    private final DamageSource sweetBerryBush;
    private final DamageSource freeze;
    private final DamageSource stalagmite;
    private final DamageSource outsideBorder;
    private final DamageSource genericKill;

    /**
     * Uses the damage types of the given registries, first adding the vanilla ones when they are missing
     * (as the built-in data pack would); without such a registry the stand-in's own vanilla registry is used.
     */
    public DamageSources(RegistryAccess registryAccess) {
        this(resolve(registryAccess));
    }

    /**
     * Minecraft's DamageSources gets the registry with registryOrThrow and throws when it is
     * absent, but here a null access or a missing registry falls back to
     * DamageTypes.builtInRegistry.
     */
    private static Registry<DamageType> resolve(RegistryAccess registryAccess) {
        if (registryAccess == null) return DamageTypes.builtInRegistry();
        Optional<Registry<DamageType>> found = registryAccess.registry(Registries.DAMAGE_TYPE);
        if (found.isEmpty()) return DamageTypes.builtInRegistry();
        Registry<DamageType> registry = found.get();
        synchronized (DamageSources.class) {
            // Minecraft never writes to the registry it is given, but here the vanilla types are
            // bootstrapped into it when IN_FIRE is absent, and IN_FIRE alone is taken as the sign
            // that the full set is present.
            if (!registry.containsKey(DamageTypes.IN_FIRE)) {
                try {
                    DamageTypes.bootstrap(registry);
                } catch (RuntimeException e) {
                    // A RuntimeException from bootstrap is swallowed here and the built-in
                    // registry is used instead of the caller's registry.
                    return DamageTypes.builtInRegistry();
                }
            }
        }
        return registry;
    }

    /**
     * Minecraft has no constructor without arguments, and this one always uses the built-in
     * registry.
     */
    public DamageSources() {
        this(DamageTypes.builtInRegistry());
    }

    private DamageSources(Registry<DamageType> damageTypes) {
        this.damageTypes = damageTypes;
        this.inFire = source(DamageTypes.IN_FIRE);
        this.lightningBolt = source(DamageTypes.LIGHTNING_BOLT);
        this.onFire = source(DamageTypes.ON_FIRE);
        this.lava = source(DamageTypes.LAVA);
        this.hotFloor = source(DamageTypes.HOT_FLOOR);
        this.inWall = source(DamageTypes.IN_WALL);
        this.cramming = source(DamageTypes.CRAMMING);
        this.drown = source(DamageTypes.DROWN);
        this.starve = source(DamageTypes.STARVE);
        this.cactus = source(DamageTypes.CACTUS);
        this.fall = source(DamageTypes.FALL);
        this.flyIntoWall = source(DamageTypes.FLY_INTO_WALL);
        this.fellOutOfWorld = source(DamageTypes.FELL_OUT_OF_WORLD);
        this.generic = source(DamageTypes.GENERIC);
        this.magic = source(DamageTypes.MAGIC);
        this.wither = source(DamageTypes.WITHER);
        this.dragonBreath = source(DamageTypes.DRAGON_BREATH);
        this.dryOut = source(DamageTypes.DRY_OUT);
        this.sweetBerryBush = source(DamageTypes.SWEET_BERRY_BUSH);
        this.freeze = source(DamageTypes.FREEZE);
        this.stalagmite = source(DamageTypes.STALAGMITE);
        this.outsideBorder = source(DamageTypes.OUTSIDE_BORDER);
        this.genericKill = source(DamageTypes.GENERIC_KILL);
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(damageTypes.getHolderOrThrow(key));
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity entity) {
        return new DamageSource(damageTypes.getHolderOrThrow(key), entity);
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity directEntity, Entity causingEntity) {
        return new DamageSource(damageTypes.getHolderOrThrow(key), directEntity, causingEntity);
    }

    public DamageSource inFire() {
        return inFire;
    }

    public DamageSource lightningBolt() {
        return lightningBolt;
    }

    public DamageSource onFire() {
        return onFire;
    }

    public DamageSource lava() {
        return lava;
    }

    public DamageSource hotFloor() {
        return hotFloor;
    }

    public DamageSource inWall() {
        return inWall;
    }

    public DamageSource cramming() {
        return cramming;
    }

    public DamageSource drown() {
        return drown;
    }

    public DamageSource starve() {
        return starve;
    }

    public DamageSource cactus() {
        return cactus;
    }

    public DamageSource fall() {
        return fall;
    }

    public DamageSource flyIntoWall() {
        return flyIntoWall;
    }

    public DamageSource fellOutOfWorld() {
        return fellOutOfWorld;
    }

    public DamageSource generic() {
        return generic;
    }

    public DamageSource magic() {
        return magic;
    }

    public DamageSource m_269425_() {
        return magic();
    }

    public DamageSource wither() {
        return wither;
    }

    public DamageSource dragonBreath() {
        return dragonBreath;
    }

    public DamageSource dryOut() {
        return dryOut;
    }

    public DamageSource sweetBerryBush() {
        return sweetBerryBush;
    }

    public DamageSource freeze() {
        return freeze;
    }

    public DamageSource stalagmite() {
        return stalagmite;
    }

    public DamageSource genericKill() {
        return genericKill;
    }

    public DamageSource m_287172_() {
        return genericKill();
    }

    public DamageSource fallingBlock(Entity entity) {
        return source(DamageTypes.FALLING_BLOCK, entity);
    }

    public DamageSource anvil(Entity entity) {
        return source(DamageTypes.FALLING_ANVIL, entity);
    }

    public DamageSource fallingStalactite(Entity entity) {
        return source(DamageTypes.FALLING_STALACTITE, entity);
    }

    public DamageSource sting(LivingEntity attacker) {
        return source(DamageTypes.STING, attacker);
    }

    public DamageSource mobAttack(LivingEntity attacker) {
        return source(DamageTypes.MOB_ATTACK, attacker);
    }

    public DamageSource m_269333_(LivingEntity attacker) {
        return mobAttack(attacker);
    }

    public DamageSource playerAttack(Player attacker) {
        return source(DamageTypes.PLAYER_ATTACK, attacker);
    }

    public DamageSource m_269075_(Player attacker) {
        return playerAttack(attacker);
    }

    public DamageSource arrow(AbstractArrow arrow, Entity owner) {
        return source(DamageTypes.ARROW, arrow, owner);
    }

    public DamageSource trident(Entity trident, Entity owner) {
        return source(DamageTypes.TRIDENT, trident, owner);
    }

    public DamageSource fireworks(FireworkRocketEntity rocket, Entity owner) {
        return source(DamageTypes.FIREWORKS, rocket, owner);
    }

    public DamageSource fireball(Entity fireball, Entity owner) {
        return owner == null ? source(DamageTypes.UNATTRIBUTED_FIREBALL, fireball) : source(DamageTypes.FIREBALL, fireball, owner);
    }

    public DamageSource witherSkull(Entity skull, Entity owner) {
        return source(DamageTypes.WITHER_SKULL, skull, owner);
    }

    public DamageSource thrown(Entity projectile, Entity owner) {
        return source(DamageTypes.THROWN, projectile, owner);
    }

    public DamageSource indirectMagic(Entity directEntity, Entity causingEntity) {
        return source(DamageTypes.INDIRECT_MAGIC, directEntity, causingEntity);
    }

    public DamageSource m_269104_(Entity directEntity, Entity causingEntity) {
        return indirectMagic(directEntity, causingEntity);
    }

    public DamageSource thorns(Entity entity) {
        return source(DamageTypes.THORNS, entity);
    }

    public DamageSource explosion(Entity directEntity, Entity causingEntity) {
        return source(causingEntity != null && directEntity != null ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, directEntity, causingEntity);
    }

}

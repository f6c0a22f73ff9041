// Stand-in for the host (Minecraft 1.20.1): the creature group of a mob (undead, arthropod, ...).
package net.minecraft.world.entity;

public class MobType {
    public static final MobType UNDEFINED = new MobType();
    public static final MobType UNDEAD = new MobType();
    public static final MobType ARTHROPOD = new MobType();
    public static final MobType ILLAGER = new MobType();
    public static final MobType WATER = new MobType();
    public static final MobType f_21641_ = UNDEAD;
}

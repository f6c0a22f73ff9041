// Stand-in for the host (Minecraft 1.20.1): what a player may do (fly, build instantly, ...).
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;

public class Abilities {
    public boolean invulnerable;
    public boolean f_35935_;
    public boolean f_35936_;
    public boolean f_35937_;
    public boolean mayBuild = true;
    private float flyingSpeed = 0.05F;
    private float walkingSpeed = 0.1F;

    public void addSaveData(CompoundTag tag) {
        CompoundTag abilities = new CompoundTag();
        abilities.putBoolean("invulnerable", invulnerable);
        abilities.putBoolean("flying", f_35935_);
        abilities.putBoolean("mayfly", f_35936_);
        abilities.putBoolean("instabuild", f_35937_);
        abilities.putBoolean("mayBuild", mayBuild);
        abilities.putFloat("flySpeed", flyingSpeed);
        abilities.putFloat("walkSpeed", walkingSpeed);
        tag.put("abilities", abilities);
    }

    public void loadSaveData(CompoundTag tag) {
        // The game also requires this entry to be a compound; here a tag of any type under that
        // key is read.
        if (!tag.contains("abilities")) return;
        CompoundTag abilities = tag.getCompound("abilities");
        invulnerable = abilities.getBoolean("invulnerable");
        f_35935_ = abilities.getBoolean("flying");
        f_35936_ = abilities.getBoolean("mayfly");
        f_35937_ = abilities.getBoolean("instabuild");
        if (abilities.contains("mayBuild")) mayBuild = abilities.getBoolean("mayBuild");
        if (abilities.contains("flySpeed")) flyingSpeed = abilities.getFloat("flySpeed");
        if (abilities.contains("walkSpeed")) walkingSpeed = abilities.getFloat("walkSpeed");
    }
}

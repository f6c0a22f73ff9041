// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.model.geom.ModelLayers, the vanilla model layer names.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation PLAYER = register("player");
    public static final ModelLayerLocation f_171162_ = PLAYER;
    public static final ModelLayerLocation PLAYER_INNER_ARMOR = register("player", "inner_armor");
    public static final ModelLayerLocation f_171164_ = PLAYER_INNER_ARMOR;
    public static final ModelLayerLocation PLAYER_OUTER_ARMOR = register("player", "outer_armor");
    public static final ModelLayerLocation f_171165_ = PLAYER_OUTER_ARMOR;
    public static final ModelLayerLocation PLAYER_SLIM = register("player_slim");
    public static final ModelLayerLocation f_171166_ = PLAYER_SLIM;
    public static final ModelLayerLocation PLAYER_SLIM_INNER_ARMOR = register("player_slim", "inner_armor");
    public static final ModelLayerLocation f_171167_ = PLAYER_SLIM_INNER_ARMOR;
    public static final ModelLayerLocation PLAYER_SLIM_OUTER_ARMOR = register("player_slim", "outer_armor");
    public static final ModelLayerLocation f_171168_ = PLAYER_SLIM_OUTER_ARMOR;
    public static final ModelLayerLocation SHIELD = register("shield");
    public static final ModelLayerLocation f_171179_ = SHIELD;
    public static final ModelLayerLocation IRON_GOLEM = register("iron_golem");
    public static final ModelLayerLocation f_171192_ = IRON_GOLEM;
    public static final ModelLayerLocation ZOMBIE = register("zombie");
    public static final ModelLayerLocation SKELETON = register("skeleton");

    private static ModelLayerLocation register(String path) {
        return register(path, "main");
    }

    /**
     * Vanilla adds each location to a set of all layers and throws IllegalStateException on a
     * duplicate; this stub only builds the location, so a repeated name passes silently.
     */
    private static ModelLayerLocation register(String path, String layer) {
        return new ModelLayerLocation(new ResourceLocation("minecraft", path), layer);
    }
}

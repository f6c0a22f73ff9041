// Stand-in for the host (Minecraft 1.20.1): the set of sounds a block makes (kept by name; nothing plays).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType EMPTY = new SoundType(1.0F, 1.0F, "empty");
    public static final SoundType WOOD = new SoundType(1.0F, 1.0F, "wood");
    public static final SoundType GRAVEL = new SoundType(1.0F, 1.0F, "gravel");
    public static final SoundType GRASS = new SoundType(1.0F, 1.0F, "grass");
    public static final SoundType LILY_PAD = new SoundType(1.0F, 1.0F, "lily_pad");
    public static final SoundType STONE = new SoundType(1.0F, 1.0F, "stone");
    public static final SoundType METAL = new SoundType(1.0F, 1.5F, "metal");
    public static final SoundType GLASS = new SoundType(1.0F, 1.0F, "glass");
    public static final SoundType WOOL = new SoundType(1.0F, 1.0F, "wool");
    public static final SoundType SAND = new SoundType(1.0F, 1.0F, "sand");
    public static final SoundType SNOW = new SoundType(1.0F, 1.0F, "snow");
    public static final SoundType LADDER = new SoundType(1.0F, 1.0F, "ladder");
    public static final SoundType ANVIL = new SoundType(0.3F, 1.0F, "anvil");
    public static final SoundType SLIME_BLOCK = new SoundType(1.0F, 1.0F, "slime_block");
    public static final SoundType WET_GRASS = new SoundType(1.0F, 1.0F, "wet_grass");
    public static final SoundType CORAL_BLOCK = new SoundType(1.0F, 1.0F, "coral_block");
    public static final SoundType BAMBOO = new SoundType(1.0F, 1.0F, "bamboo");
    public static final SoundType SWEET_BERRY_BUSH = new SoundType(1.0F, 1.0F, "sweet_berry_bush");
    public static final SoundType CROP = new SoundType(1.0F, 1.0F, "crop");
    public static final SoundType HARD_CROP = new SoundType(1.0F, 1.0F, "hard_crop");
    public static final SoundType VINE = new SoundType(1.0F, 1.0F, "vine");
    public static final SoundType NETHER_WART = new SoundType(1.0F, 1.0F, "nether_wart");
    public static final SoundType LANTERN = new SoundType(1.0F, 1.0F, "lantern");
    public static final SoundType NETHER_WOOD = new SoundType(1.0F, 1.0F, "nether_wood");
    public static final SoundType NETHERRACK = new SoundType(1.0F, 1.0F, "netherrack");
    public static final SoundType NETHER_BRICKS = new SoundType(1.0F, 1.0F, "nether_bricks");
    public static final SoundType NETHERITE_BLOCK = new SoundType(1.0F, 1.0F, "netherite_block");
    public static final SoundType ANCIENT_DEBRIS = new SoundType(1.0F, 1.0F, "ancient_debris");
    public static final SoundType SOUL_SAND = new SoundType(1.0F, 1.0F, "soul_sand");
    public static final SoundType SOUL_SOIL = new SoundType(1.0F, 1.0F, "soul_soil");
    public static final SoundType BASALT = new SoundType(1.0F, 1.0F, "basalt");
    public static final SoundType CHAIN = new SoundType(1.0F, 1.0F, "chain");
    public static final SoundType AMETHYST = new SoundType(1.0F, 1.0F, "amethyst");
    public static final SoundType TUFF = new SoundType(1.0F, 1.0F, "tuff");
    public static final SoundType CALCITE = new SoundType(1.0F, 1.0F, "calcite");
    public static final SoundType MOSS = new SoundType(1.0F, 1.0F, "moss");
    public static final SoundType ROOTED_DIRT = new SoundType(1.0F, 1.0F, "rooted_dirt");
    public static final SoundType MUD = new SoundType(1.0F, 1.0F, "mud");
    public static final SoundType DEEPSLATE = new SoundType(1.0F, 1.0F, "deepslate");
    public static final SoundType POLISHED_DEEPSLATE = new SoundType(1.0F, 1.0F, "polished_deepslate");
    public static final SoundType DEEPSLATE_BRICKS = new SoundType(1.0F, 1.0F, "deepslate_bricks");
    public static final SoundType SCULK = new SoundType(1.0F, 1.0F, "sculk");

    /** SRG spellings of the sound types the mod names. */
    public static final SoundType f_56736_ = WOOD;
    public static final SoundType f_56739_ = GRAVEL;
    public static final SoundType f_56740_ = GRASS;
    public static final SoundType f_56742_ = STONE;
    public static final SoundType f_56743_ = METAL;
    public static final SoundType f_56744_ = GLASS;

    public final float volume;
    public final float pitch;
    /**
     * Minecraft's SoundType holds the break, step, place, hit and fall sound events, with a getter
     * for each; this stub keeps only a name string in their place, and getName has no Minecraft
     * counterpart.
     */
    private final String name;

    public SoundType(float volume, float pitch, String name) {
        this.volume = volume;
        this.pitch = pitch;
        this.name = name;
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    /** The sound group name, e.g. "block.wood" sounds belong to "wood". */
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "SoundType{" + name + "}";
    }
}

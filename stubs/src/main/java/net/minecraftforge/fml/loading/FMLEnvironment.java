// Stand-in for the host (Forge 47): the environment the game runs in (the host sets dist before loading).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /**
     * The physical side. The host sets it before loading the mods; it starts from the system
     * property "fml.dist" (CLIENT or DEDICATED_SERVER), DEDICATED_SERVER when absent.
     */
    public static Dist dist = Dist.valueOf(System.getProperty("fml.dist", "DEDICATED_SERVER"));
    public static boolean production = false;
    public static String naming = "srg";
    public static boolean secureJarsEnabled = false;

    private FMLEnvironment() {
    }
}

// Stand-in for the host (Minecraft 1.20.1): net.minecraft.server.packs.PackType, client assets or server data.
package net.minecraft.server.packs;

public enum PackType {
    CLIENT_RESOURCES("assets"),
    SERVER_DATA("data");

    private final String directory;

    PackType(String directory) {
        this.directory = directory;
    }

    /** The top folder of this kind of resource ("assets" or "data"). */
    public String getDirectory() {
        return directory;
    }

}

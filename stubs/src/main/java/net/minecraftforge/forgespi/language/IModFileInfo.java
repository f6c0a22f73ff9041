// Stand-in for the host (Forge 47): one mod file (jar or directory) and the mods it holds.
package net.minecraftforge.forgespi.language;

import java.util.List;
import net.minecraftforge.forgespi.locating.IModFile;

public interface IModFileInfo {
    List<IModInfo> getMods();

    IModFile getFile();

    String getLicense();

    String moduleName();

    String versionString();
}

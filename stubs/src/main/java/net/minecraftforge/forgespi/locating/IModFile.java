// Stand-in for the host (Forge 47): a located mod file.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;
import java.util.List;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;

public interface IModFile {
    /** The jar, or the directory of an unpacked build. */
    Path getFilePath();

    String getFileName();

    IModFileInfo getModFileInfo();

    List<IModInfo> getModInfos();

    Path findResource(String... pathName);
}

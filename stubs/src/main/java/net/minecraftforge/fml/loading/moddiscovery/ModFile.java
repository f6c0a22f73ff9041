// Stand-in for the host (Forge 47): a mod file found on the class path (jar or directory) with its mods.toml.
package net.minecraftforge.fml.loading.moddiscovery;

import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.locating.IModFile;

public class ModFile implements IModFile, IModFileInfo {
    private final Path filePath;
    private final List<IModInfo> mods = new ArrayList<>();
    private final String license;
    private FileSystem jarFileSystem;

    public ModFile(Path filePath, String license) {
        this.filePath = filePath;
        // A null license becomes an empty string here, while Forge rejects a mods.toml that has no
        // license.
        this.license = license == null ? "" : license;
    }

    public void addMod(IModInfo info) {
        mods.add(info);
    }

    @Override
    public Path getFilePath() {
        return filePath;
    }

    @Override
    public String getFileName() {
        return filePath.getFileName() == null ? filePath.toString() : filePath.getFileName().toString();
    }

    @Override
    public IModFileInfo getModFileInfo() {
        return this;
    }

    @Override
    public List<IModInfo> getModInfos() {
        return List.copyOf(mods);
    }

    /** A path inside the mod file (a jar is opened as a zip file system). */
    @Override
    public synchronized Path findResource(String... pathName) {
        // With no path parts this returns the root of the mod file, while Forge's ModFile throws
        // IllegalArgumentException for an empty path.
        try {
            Path base;
            if (Files.isDirectory(filePath)) {
                base = filePath;
            } else {
                if (jarFileSystem == null) jarFileSystem = FileSystems.newFileSystem(filePath, Map.of());
                base = jarFileSystem.getPath("/");
            }
            Path p = base;
            for (String s : pathName) p = p.resolve(s);
            return p;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Override
    public List<IModInfo> getMods() {
        return List.copyOf(mods);
    }

    @Override
    public IModFile getFile() {
        return this;
    }

    @Override
    public String getLicense() {
        return license;
    }

    @Override
    public String moduleName() {
        return mods.isEmpty() ? getFileName() : mods.get(0).getModId();
    }

    @Override
    public String versionString() {
        return mods.isEmpty() ? "0.0NONE" : mods.get(0).getVersion().toString();
    }

    @Override
    public String toString() {
        return "ModFile[" + filePath + "]";
    }
}

// Stand-in for the host (Forge 47): one [[mods]] entry of a mods.toml.
package net.minecraftforge.fml.loading.moddiscovery;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public class ModInfo implements IModInfo {
    private final IModFileInfo owningFile;
    private final String modId;
    private final String displayName;
    private final String description;
    private final ArtifactVersion version;

    public ModInfo(IModFileInfo owningFile, String modId, String displayName, String description, String version) {
        this.owningFile = owningFile;
        // The mod id is stored unchecked, while Forge's ModInfo rejects ids that do not match its
        // mod id pattern.
        this.modId = modId;
        this.displayName = displayName == null || displayName.isEmpty() ? modId : displayName;
        this.description = description == null ? "" : description;
        this.version = new DefaultArtifactVersion(version == null || version.isEmpty() ? "1" : version);
    }

    @Override
    public IModFileInfo getOwningFile() {
        return owningFile;
    }

    @Override
    public String getModId() {
        return modId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public ArtifactVersion getVersion() {
        return version;
    }

    @Override
    public String getNamespace() {
        return modId;
    }

    @Override
    public String toString() {
        return "ModInfo[" + modId + " " + version + "]";
    }
}

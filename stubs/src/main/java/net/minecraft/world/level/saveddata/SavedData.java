// Stand-in for the host (Minecraft 1.20.1): data saved with a level as <world>/data/<name>.dat (gzip NBT).
package net.minecraft.world.level.saveddata;

import java.io.File;
import java.io.IOException;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public abstract class SavedData {
    private boolean dirty;

    /** Writes this data into the tag (subclasses override this or m_7176_). */
    public CompoundTag save(CompoundTag tag) {
        return tag;
    }

    public CompoundTag m_7176_(CompoundTag tag) {
        return save(tag);
    }

    public void setDirty() {
        setDirty(true);
    }

    public void m_77762_() {
        setDirty();
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** Writes {"data": ..., "DataVersion": 3465} to the file when dirty, then clears the flag. */
    public void save(File file) {
        if (!isDirty()) return;
        CompoundTag root = new CompoundTag();
        root.put("data", m_7176_(new CompoundTag()));
        root.putInt("DataVersion", 3465);
        try {
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
            NbtIo.writeCompressed(root, file);
        } catch (IOException e) {
            System.err.println("Could not save data " + this + ": " + e);
        }
        setDirty(false);
    }

}

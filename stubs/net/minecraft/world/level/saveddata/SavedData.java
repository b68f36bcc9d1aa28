// Stand-in for Minecraft's SavedData: state saved with the world when marked dirty.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    /** SavedData.save: write this data into the tag. */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** SavedData.setDirty. */
    public void m_77762_() {
        dirty = true;
    }

    /** SavedData.isDirty. */
    public boolean m_77764_() {
        return dirty;
    }

    /** Saved: clean until the next change. */
    public void markSaved() {
        dirty = false;
    }
}

// Stand-in for Minecraft's NBT Tag. The stand-in writes tags to disk with Java serialization.
package net.minecraft.nbt;

import java.io.Serializable;

public interface Tag extends Serializable {
    /** The NBT type id: 8 string, 9 list, 10 compound. */
    int id();
}

// Stand-in for Minecraft's ListTag: a list of tags of one type.
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {
    @Override
    public int id() {
        return 9;
    }

    /** The type of the elements, 0 while empty. */
    public int elementType() {
        return isEmpty() ? 0 : get(0).id();
    }

    /** ListTag.getCompound: an empty compound where the element is none. */
    public CompoundTag m_128728_(int i) {
        return get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** ListTag.getString: "" where the element is no string. */
    public String m_128778_(int i) {
        return get(i) instanceof StringTag s ? s.value() : "";
    }
}

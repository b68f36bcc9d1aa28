// Stand-in for Minecraft's StringTag.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    /** StringTag.valueOf. */
    public static StringTag m_129297_(String value) {
        // Always makes a new tag, even for "", where Minecraft reuses one shared empty tag.
        return new StringTag(value);
    }

    @Override
    public int id() {
        return 8;
    }
}

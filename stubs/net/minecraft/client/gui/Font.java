// Stand-in for Minecraft's Font: six GUI pixels a character.
package net.minecraft.client.gui;

public class Font {
    /** Font.width. */
    public int m_92895_(String text) {
        return text.length() * 6;
    }
}

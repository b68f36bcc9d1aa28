// Stand-in for Minecraft's GuiGraphics: records the strings drawn; fills draw nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();

    /** GuiGraphics.fill. */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    /** GuiGraphics.drawString: returns the x after the text. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add(text);
        return x + font.m_92895_(text);
    }
}

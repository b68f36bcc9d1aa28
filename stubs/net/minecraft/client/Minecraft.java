// Stand-in for Minecraft's client: one per player, holding that player's open screen. The current
// client is the one of the player being served.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    /** The GUI size every screen is laid out in. */
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;
    private static Minecraft current;

    public final ServerPlayer player;
    public Screen screen;

    public Minecraft(ServerPlayer player) {
        this.player = player;
    }

    /** Minecraft.getInstance. */
    public static Minecraft m_91087_() {
        return current;
    }

    /** Minecraft.setScreen: opens and lays out the screen, or closes with null. */
    public void m_91152_(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.m_6575_(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /** Runs the work with this client as the current one. */
    public void runAs(Runnable work) {
        Minecraft previous = current;
        current = this;
        try {
            work.run();
        } finally {
            current = previous;
        }
    }

    /** The open screen as lines: each drawn string, then each widget's label; empty with none open. */
    public List<String> screenLines() {
        List<String> lines = new ArrayList<>();
        if (screen != null) {
            GuiGraphics graphics = new GuiGraphics();
            runAs(() -> screen.m_88315_(graphics, 0, 0, 0f));
            lines.addAll(graphics.drawn);
            for (AbstractWidget w : screen.widgets()) {
                lines.add("[" + w.label() + "]" + (w.f_93623_ ? "" : " (inactive)"));
            }
        }
        return lines;
    }

    /** Presses the first widget whose label starts with the text; false when none is there or it is inactive. */
    public boolean click(String text) {
        if (screen == null) {
            return false;
        }
        for (AbstractWidget w : screen.widgets()) {
            if (w.label().startsWith(text)) {
                if (w.f_93623_) {
                    runAs(w::m_5691_);
                }
                return w.f_93623_;
            }
        }
        return false;
    }

    /** Types into the open screen's first edit box, one character at a time. */
    public void type(String text) {
        if (screen == null) {
            return;
        }
        for (AbstractWidget w : screen.widgets()) {
            if (w instanceof EditBox box) {
                text.chars().forEach(c -> box.m_94164_(Character.toString(c)));
                return;
            }
        }
    }
}

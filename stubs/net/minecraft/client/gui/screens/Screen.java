// Stand-in for Minecraft's Screen: title, size, font and widgets.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Screen.init(Minecraft, int, int): sizes the screen and builds its widgets. */
    public void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        // Makes a new Font on each call, where Minecraft takes the client's shared font.
        this.f_96547_ = new Font();
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7856_();
    }

    /** Screen.init. */
    protected void m_7856_() {
    }

    /** Screen.addRenderableWidget. */
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** Screen.clearWidgets. */
    protected void m_169413_() {
        widgets.clear();
    }

    public List<AbstractWidget> widgets() {
        return List.copyOf(widgets);
    }

    /** Screen.onClose. */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** Screen.render: the widgets. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : widgets) {
            w.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** Screen.renderBackground. */
    public void m_280273_(GuiGraphics graphics) {
    }

    /** Screen.isPauseScreen. */
    public boolean m_7043_() {
        return true;
    }
}

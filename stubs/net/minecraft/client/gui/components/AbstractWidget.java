// Stand-in for Minecraft's AbstractWidget: a labelled widget that may be inactive.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected final Component f_93618_;
    public boolean f_93623_ = true;

    protected AbstractWidget(Component message) {
        this.f_93618_ = message;
    }

    /** The text the host prints for this widget. */
    public String label() {
        return f_93618_.getString();
    }

    /** Pressed by a click. */
    public void m_5691_() {
    }

    /** AbstractWidget.render: the host prints widgets from the screen's list. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }
}

// Stand-in for Minecraft's EditBox: typed text is kept only where the filter accepts the result.
package net.minecraft.client.gui.components;

import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private Predicate<String> filter = s -> true;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(message);
    }

    /** EditBox.setFilter. */
    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    /** EditBox.setHint. */
    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    /** EditBox.getValue. */
    public String m_94155_() {
        return value;
    }

    /** EditBox.insertText at the end. */
    public void m_94164_(String text) {
        if (filter.test(value + text)) {
            value += text;
        }
    }

    @Override
    public String label() {
        return value.isEmpty() && hint != null ? hint.getString() : value;
    }
}

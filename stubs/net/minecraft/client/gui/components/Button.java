// Stand-in for Minecraft's Button and its builder.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Each button here keeps only its label and press action, with no position, size, tooltip or
 * narration as Minecraft's built buttons have.
 */
public class Button extends AbstractWidget {
    private final OnPress onPress;

    private Button(Component message, OnPress onPress) {
        super(message);
        this.onPress = onPress;
    }

    /** Button.builder. */
    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    /** Button.onPress. */
    @Override
    public void m_5691_() {
        onPress.onPress(this);
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** Builder.bounds: the stand-in lays nothing out. */
        public Builder m_252987_(int x, int y, int width, int height) {
            return this;
        }

        /** Builder.build. */
        public Button m_253136_() {
            return new Button(message, onPress);
        }
    }
}

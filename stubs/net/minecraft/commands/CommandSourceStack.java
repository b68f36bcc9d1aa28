// Stand-in for Minecraft's CommandSourceStack: who runs a command.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;

    /** A source with a null player is the console. */
    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
    }

    /** CommandSourceStack.isPlayer. */
    public boolean m_230897_() {
        return player != null;
    }

    /** CommandSourceStack.getPlayer. */
    public ServerPlayer m_230896_() {
        return player;
    }

    /** CommandSourceStack.sendFailure: the message reaches the player. */
    public void m_81352_(Component message) {
        if (player != null) {
            player.m_213846_(message);
        }
    }
}

// Stand-in for Minecraft's PlayerList: the online players by UUID.
package net.minecraft.server.players;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    public final Map<UUID, ServerPlayer> online = new LinkedHashMap<>();

    /** PlayerList.getPlayer: null for a player who is offline. */
    public ServerPlayer m_11259_(UUID id) {
        return online.get(id);
    }
}

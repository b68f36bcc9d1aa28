// Stand-in for the Nations mod's NationManager.
package com.nationsmod.common.nation;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class NationManager {
    public static NationsSavedData getData(MinecraftServer server) {
        return NationsSavedData.get(server);
    }

    public static NationsSavedData getData(ServerPlayer player) {
        return NationsSavedData.get(player.m_20194_());
    }

    /** The player's nation, or null. */
    public static Nation getPlayerNation(ServerPlayer player) {
        return getData(player).getPlayerNation(player.m_20148_());
    }
}

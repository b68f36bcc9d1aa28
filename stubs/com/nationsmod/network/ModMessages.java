// Stand-in for the Nations mod's network: the stand-in has no nation client to sync, so sends do nothing.
package com.nationsmod.network;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ModMessages {
    public static void sendToPlayer(Object packet, ServerPlayer player) {
    }

    public static void sendToAll(Object packet, MinecraftServer server) {
    }
}

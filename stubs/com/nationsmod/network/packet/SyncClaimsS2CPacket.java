// Stand-in for the Nations mod's claim-map sync packet.
package com.nationsmod.network.packet;

import net.minecraft.server.level.ServerPlayer;

public class SyncClaimsS2CPacket {
    public static SyncClaimsS2CPacket fromServer(ServerPlayer player) {
        return new SyncClaimsS2CPacket();
    }
}

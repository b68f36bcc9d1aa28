// Stand-in for the Nations mod's nation-data sync packet.
package com.nationsmod.network.packet;

import net.minecraft.server.level.ServerPlayer;

public class SyncNationDataS2CPacket {
    public static SyncNationDataS2CPacket fromPlayer(ServerPlayer player) {
        return new SyncNationDataS2CPacket();
    }
}

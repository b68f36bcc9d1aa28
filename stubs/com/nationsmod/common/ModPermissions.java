// Stand-in for the Nations mod's server permissions. The stand-in sets no restriction of its own,
// so every player may claim for a nation; the nation's own permission still applies.
package com.nationsmod.common;

import net.minecraft.server.level.ServerPlayer;

public class ModPermissions {
    public static boolean canClaim(ServerPlayer player) {
        return player != null;
    }
}

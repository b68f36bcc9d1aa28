/*
 * Wraps the Nations mod for ClaimShop: it looks up which nation owns a chunk, reports a player's
 * nation claim capacity, explains why a player cannot claim, and claims the chunk the player
 * stands in. Each method catches any exception from the Nations calls and turns it into a neutral
 * result (null, -1, false or an error message), so callers never see a Nations failure as an
 * exception. The usual flow is to call checkCanClaim first and then claim, which re-checks
 * ownership itself before changing anything.
 */
package com.taldavex.claimshop.compat.nations;

import com.nationsmod.api.event.ClaimEvent;
import com.nationsmod.common.ModPermissions;
import com.nationsmod.common.nation.Nation;
import com.nationsmod.common.nation.NationManager;
import com.nationsmod.common.nation.NationPermission;
import com.nationsmod.common.nation.NationsSavedData;
import com.nationsmod.network.ModMessages;
import com.nationsmod.network.packet.SyncClaimsS2CPacket;
import com.nationsmod.network.packet.SyncNationDataS2CPacket;
import com.taldavex.claimshop.ClaimShopMod;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;

/**
 * Bridges ClaimShop to the Nations mod.
 */
public class NationsCompat {

    /** Owner nation name for the given chunk, or {@code null} if unclaimed. */
    public static String ownerName(MinecraftServer server, ResourceLocation dim, int chunkX, int chunkZ) {
        try {
            // The dimension id is passed as its string form, so the key must match how Nations
            // stores chunk owners.
            Nation n = NationManager.getData(server).getChunkOwner(dim.toString(), chunkX, chunkZ);
            return n == null ? null : n.getName();
        } catch (Exception e) {
            // A failed lookup also returns null, so callers cannot tell an error from an unclaimed
            // chunk; only the log records the difference.
            ClaimShopMod.LOGGER.warn("[ClaimShop] Nations lookup failed: {}", e.getMessage());
            return null;
        }
    }

    /** Remaining claim slots for the player's nation, or {@code -1} if they have no nation. */
    public static int freeSlots(ServerPlayer player) {
        try {
            Nation n = NationManager.getPlayerNation(player);
            if (n == null) return -1;
            // The difference is clamped at zero, so a nation already over its limit reports 0
            // instead of a negative count: with maxClaims 10 and totalClaims 12 the result is 0. A
            // result of -1 therefore always means no nation or an error.
            return Math.max(0, n.maxClaims() - n.totalClaims());
        } catch (Exception e) {
            return -1;
        }
    }

    /** Why the player can't claim right now, or null if they can. */
    public static String checkCanClaim(ServerPlayer player) {
        // The checks run from the broadest reason to the narrowest, so the first one that fails is
        // the message the player sees: no nation, then the server-wide permission, then the nation
        // role, then the slot count.
        try {
            Nation n = NationManager.getPlayerNation(player);
            if (n == null) return "You are not in a nation.";
            if (!ModPermissions.canClaim(player))
                return "You don't have permission to claim chunks on this server.";
            if (!n.hasPermission(player.m_20148_(), NationPermission.CLAIM))
                return "Your nation role can't claim chunks.";
            if (n.totalClaims() >= n.maxClaims())
                return "Your nation has no free claim slots (" + n.totalClaims() + "/" + n.maxClaims() + ").";
            return null;
        } catch (Exception e) {
            return "Nations error: " + e.getMessage();
        }
    }

    /**
     * Binds the player's current chunk to their nation and re-syncs nation data
     * and the chunk map to clients. Returns true on success.
     */
    public static boolean claim(ServerPlayer player) {
        try {
            NationsSavedData data = NationManager.getData(player);
            Nation n = data.getPlayerNation(player.m_20148_());
            if (n == null) return false;
            String dim = player.m_9236_().m_46472_().m_135782_().toString();
            int x = player.m_146902_().f_45578_;
            int z = player.m_146902_().f_45579_;
            // A chunk owned by any nation, the player's own included, is refused, so claiming
            // twice does nothing and returns false.
            if (data.getChunkOwner(dim, x, z) != null) return false;
            if (!n.claimChunk(dim, x, z)) return false;
            // Reached only after claimChunk reported success, so nothing is flagged, posted or
            // synced for a refused claim.
            data.m_77762_();
            MinecraftForge.EVENT_BUS.post(new ClaimEvent.Claimed(n, dim, x, z));
            // Nation data goes only to the claiming player, while the updated claim map goes to
            // every player on the server so that all clients see the new owner.
            ModMessages.sendToPlayer(SyncNationDataS2CPacket.fromPlayer(player), player);
            ModMessages.sendToAll(SyncClaimsS2CPacket.fromServer(player), player.m_20194_());
            return true;
        } catch (Exception e) {
            // Unlike the lookups, a failed claim is logged at error level with the stack trace,
            // and the caller only gets false.
            ClaimShopMod.LOGGER.error("[ClaimShop] Nation claim failed: {}", e.getMessage(), e);
            return false;
        }
    }
}

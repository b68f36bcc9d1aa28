/*
 * Wraps the Open Parties and Claims server API so ClaimShop can claim, buy, force-load and inspect
 * the chunk a player stands in, or read and overwrite any chunk's owner. Each method fetches the
 * API from the server on every call, works out the dimension and ChunkPos from the player, and
 * turns a missing API or any exception into API_ERROR, false, -1 or null. The claim methods run
 * their own checks in a fixed order and then confirm the outcome, either through the ClaimResult
 * or by reading the chunk back. The special server-claim UUID is fetched by reflection once and
 * cached in static fields that every method relying on it shares.
 */
package com.taldavex.claimshop.compat.opac;

import com.taldavex.claimshop.ClaimShopMod;
import com.taldavex.claimshop.data.ProtectedChunksData;

import java.lang.reflect.Field;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

import xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI;
import xaero.pac.common.claims.result.api.ClaimResult;
import xaero.pac.common.server.api.OpenPACServerAPI;
import xaero.pac.common.server.claims.api.IServerClaimsManagerAPI;
import xaero.pac.common.server.claims.player.api.IServerPlayerClaimInfoAPI;

public class OpenPACCompat {

    /**
     * API_ERROR covers both exceptions and claim calls that did not succeed, so it does not always
     * mean the API is missing.
     */
    public enum ClaimAttemptResult {
        SUCCESS,
        ALREADY_CLAIMED,
        NOT_SERVER_CLAIMED,
        LIMIT_REACHED,
        NOT_CLAIMABLE,
        ADMIN_PROTECTED,
        API_ERROR
    }

    /**
     * Together with the flag below this caches the reflective lookup; the flag is needed because a
     * null UUID is also the cached result when the lookup fails.
     */
    private static UUID serverClaimUuid = null;
    private static boolean serverClaimUuidResolved = false;

    /** Resolves OPAC's server claim UUID reflectively, once; null if unavailable. */
    private static UUID getServerClaimUUID() {
        if (serverClaimUuidResolved) return serverClaimUuid;
        // The flag is set before the lookup is tried, so a failed lookup is not retried;
        // server-claim buying stays disabled until the class is loaded again.
        serverClaimUuidResolved = true;
        try {
            Class<?> playerConfigClass = Class.forName("xaero.pac.common.server.player.config.PlayerConfig");
            Field field = playerConfigClass.getField("SERVER_CLAIM_UUID");
            serverClaimUuid = (UUID) field.get(null);
        } catch (Exception e) {
            ClaimShopMod.LOGGER.warn("[ClaimShop] Could not resolve PlayerConfig.SERVER_CLAIM_UUID: {}. " +
                "Buying server claims will be disabled.", e.getMessage());
            serverClaimUuid = null;
        }
        return serverClaimUuid;
    }

    private static boolean isSuccess(ClaimResult<?> result) {
        // A null result or a null result type counts as a failure, not as an error.
        return result != null && result.getResultType() != null && result.getResultType().success;
    }

    private static boolean isAdminProtected(ServerPlayer player) {
        ResourceLocation dim = player.m_9236_().m_46472_().m_135782_();
        ChunkPos pos = player.m_146902_();
        // Protection comes from ClaimShop's own saved data, not from the claims API, so a chunk
        // can be refused here even when no one has claimed it.
        return ProtectedChunksData.get(player.m_20194_()).isProtected(dim, pos);
    }

    public static ClaimAttemptResult tryClaim(ServerPlayer player) {
        try {
            OpenPACServerAPI pac = OpenPACServerAPI.get(player.m_20194_());
            if (pac == null) return ClaimAttemptResult.API_ERROR;

            IServerClaimsManagerAPI mgr = pac.getServerClaimsManager();
            ResourceLocation dim = player.m_9236_().m_46472_().m_135782_();
            ChunkPos pos = player.m_146902_();

            // The dimension is checked first, then admin protection, then occupancy, then the
            // limit, so the most basic reason wins.
            if (!mgr.isClaimable(dim)) return ClaimAttemptResult.NOT_CLAIMABLE;
            if (isAdminProtected(player)) return ClaimAttemptResult.ADMIN_PROTECTED;
            if (mgr.get(dim, pos) != null) return ClaimAttemptResult.ALREADY_CLAIMED;

            IServerPlayerClaimInfoAPI info = mgr.getPlayerInfo(player.m_20148_());
            // Only the base claim limit is compared. With 5 claims and a base limit of 5 the check
            // stops here with LIMIT_REACHED before any claim is attempted.
            int limit = mgr.getPlayerBaseClaimLimit(player);
            if (info.getClaimCount() >= limit) return ClaimAttemptResult.LIMIT_REACHED;

            // The area's minimum and maximum corners are the same chunk, so exactly one chunk is
            // requested, with sub-config index 0.
            ClaimResult<IPlayerChunkClaimAPI> result = mgr.tryToClaim(dim, player.m_20148_(), 0,
                    pos.f_45578_, pos.f_45579_, pos.f_45578_, pos.f_45579_, false);
            // Any unsuccessful result becomes API_ERROR, whatever reason the API gave.
            return isSuccess(result) ? ClaimAttemptResult.SUCCESS : ClaimAttemptResult.API_ERROR;
        } catch (Exception e) {
            ClaimShopMod.LOGGER.error("[ClaimShop] tryClaim error: {}", e.getMessage(), e);
            return ClaimAttemptResult.API_ERROR;
        }
    }

    public static ClaimAttemptResult tryBuyServerClaim(ServerPlayer player) {
        try {
            OpenPACServerAPI pac = OpenPACServerAPI.get(player.m_20194_());
            if (pac == null) return ClaimAttemptResult.API_ERROR;

            IServerClaimsManagerAPI mgr = pac.getServerClaimsManager();
            ResourceLocation dim = player.m_9236_().m_46472_().m_135782_();
            ChunkPos pos = player.m_146902_();

            // Unlike tryClaim, the only checks here are the dimension and whether the chunk
            // belongs to the server claim.
            if (!mgr.isClaimable(dim)) return ClaimAttemptResult.NOT_CLAIMABLE;

            IPlayerChunkClaimAPI existing = mgr.get(dim, pos);
            UUID serverUuid = getServerClaimUUID();
            // If the server UUID could not be resolved, every purchase fails with API_ERROR rather
            // than NOT_SERVER_CLAIMED.
            if (serverUuid == null) return ClaimAttemptResult.API_ERROR;
            // Only allowed to "buy" chunks owned by the server claim UUID.
            if (existing == null || !serverUuid.equals(existing.getPlayerId()))
                return ClaimAttemptResult.NOT_SERVER_CLAIMED;

            // The return value of claim is ignored, so success is judged by reading the chunk back
            // below.
            mgr.claim(dim, player.m_20148_(), 0, pos.f_45578_, pos.f_45579_, false);

            IPlayerChunkClaimAPI updated = mgr.get(dim, pos);
            // SUCCESS only when the chunk now reports the buyer as owner; anything else, including
            // a null claim, is API_ERROR.
            if (updated != null && player.m_20148_().equals(updated.getPlayerId()))
                return ClaimAttemptResult.SUCCESS;
            return ClaimAttemptResult.API_ERROR;
        } catch (Exception e) {
            ClaimShopMod.LOGGER.error("[ClaimShop] tryBuyServerClaim error: {}", e.getMessage(), e);
            return ClaimAttemptResult.API_ERROR;
        }
    }

    public static ClaimAttemptResult tryForceload(ServerPlayer player) {
        try {
            OpenPACServerAPI pac = OpenPACServerAPI.get(player.m_20194_());
            if (pac == null) return ClaimAttemptResult.API_ERROR;

            IServerClaimsManagerAPI mgr = pac.getServerClaimsManager();
            ResourceLocation dim = player.m_9236_().m_46472_().m_135782_();
            ChunkPos pos = player.m_146902_();

            // No checks are made before the call, so the API alone decides whether force-loading
            // is allowed, and any refusal is reported as API_ERROR.
            ClaimResult<IPlayerChunkClaimAPI> result = mgr.tryToForceload(dim, player.m_20148_(),
                    pos.f_45578_, pos.f_45579_, pos.f_45578_, pos.f_45579_, true, false);
            return isSuccess(result) ? ClaimAttemptResult.SUCCESS : ClaimAttemptResult.API_ERROR;
        } catch (Exception e) {
            ClaimShopMod.LOGGER.error("[ClaimShop] tryForceload error: {}", e.getMessage(), e);
            return ClaimAttemptResult.API_ERROR;
        }
    }

    public static boolean isChunkClaimedByPlayer(ServerPlayer player) {
        try {
            OpenPACServerAPI pac = OpenPACServerAPI.get(player.m_20194_());
            if (pac == null) return false;
            IPlayerChunkClaimAPI claim = pac.getServerClaimsManager()
                    .get(player.m_9236_().m_46472_().m_135782_(), player.m_146902_());
            // Compares owner ids only, so any claim the player holds counts, whatever its
            // sub-config.
            return claim != null && player.m_20148_().equals(claim.getPlayerId());
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isChunkServerClaimed(ServerPlayer player) {
        try {
            OpenPACServerAPI pac = OpenPACServerAPI.get(player.m_20194_());
            if (pac == null) return false;
            UUID serverUuid = getServerClaimUUID();
            // When the server UUID is unavailable no chunk counts as server-claimed.
            if (serverUuid == null) return false;
            IPlayerChunkClaimAPI claim = pac.getServerClaimsManager()
                    .get(player.m_9236_().m_46472_().m_135782_(), player.m_146902_());
            return claim != null && serverUuid.equals(claim.getPlayerId());
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isChunkUnclaimed(ServerPlayer player) {
        try {
            OpenPACServerAPI pac = OpenPACServerAPI.get(player.m_20194_());
            // A missing API or an error also yields false, so false does not prove that the chunk
            // is claimed.
            if (pac == null) return false;
            IPlayerChunkClaimAPI claim = pac.getServerClaimsManager()
                    .get(player.m_9236_().m_46472_().m_135782_(), player.m_146902_());
            return claim == null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True if the chunk under {@code player} is currently owned by someone
     * OTHER than the player and, when the server claim UUID can be resolved,
     * not by the server claim UUID.
     */
    public static boolean isChunkClaimedByOther(ServerPlayer player) {
        try {
            OpenPACServerAPI pac = OpenPACServerAPI.get(player.m_20194_());
            if (pac == null) return false;
            IPlayerChunkClaimAPI claim = pac.getServerClaimsManager()
                    .get(player.m_9236_().m_46472_().m_135782_(), player.m_146902_());
            if (claim == null) return false;
            UUID owner = claim.getPlayerId();
            // A claim without an owner id is treated as not belonging to someone else.
            if (owner == null) return false;
            if (owner.equals(player.m_20148_())) return false;             // ours
            UUID serverUuid = getServerClaimUUID();
            // If the server UUID cannot be resolved, server-owned chunks count as owned by another
            // player.
            return serverUuid == null || !owner.equals(serverUuid);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isChunkForceloadedByPlayer(ServerPlayer player) {
        try {
            OpenPACServerAPI pac = OpenPACServerAPI.get(player.m_20194_());
            if (pac == null) return false;
            IPlayerChunkClaimAPI claim = pac.getServerClaimsManager()
                    .get(player.m_9236_().m_46472_().m_135782_(), player.m_146902_());
            return claim != null && claim.isForceloadable() && player.m_20148_().equals(claim.getPlayerId());
        } catch (Exception e) {
            return false;
        }
    }

    public static int remainingClaimSlots(ServerPlayer player) {
        try {
            OpenPACServerAPI pac = OpenPACServerAPI.get(player.m_20194_());
            if (pac == null) return -1;
            IServerClaimsManagerAPI mgr = pac.getServerClaimsManager();
            IServerPlayerClaimInfoAPI info = mgr.getPlayerInfo(player.m_20148_());
            int limit = mgr.getPlayerBaseClaimLimit(player);
            // Clamped at zero like the Nations version; -1 is kept for a missing API or an error.
            // With a base limit of 8 and 10 claims the result is 0.
            return Math.max(0, limit - info.getClaimCount());
        } catch (Exception e) {
            return -1;
        }
    }

    public static ClaimState getClaimState(MinecraftServer server, ResourceLocation dim, int chunkX, int chunkZ) {
        try {
            OpenPACServerAPI pac = OpenPACServerAPI.get(server);
            if (pac == null) return null;
            IPlayerChunkClaimAPI c = pac.getServerClaimsManager().get(dim, new ChunkPos(chunkX, chunkZ));
            // Null stands both for an unclaimed chunk and for a failed lookup.
            if (c == null) return null;
            return new ClaimState(c.getPlayerId(), c.getSubConfigIndex(), c.isForceloadable());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A snapshot of a claim's owner, sub-config index and force-load flag, taken from the claim
     * when it is read; setOwner accepts the same three values.
     */
    public record ClaimState(UUID owner, int subConfig, boolean forceload) {}

    /**
     * Set/override a chunk's owner and forceload state.
     * Returns true if the chunk now reports {@code owner}.
     */
    public static boolean setOwner(MinecraftServer server, ResourceLocation dim, int chunkX, int chunkZ,
                                   UUID owner, int subConfigIndex, boolean forceload) {
        try {
            OpenPACServerAPI pac = OpenPACServerAPI.get(server);
            if (pac == null) return false;
            IServerClaimsManagerAPI mgr = pac.getServerClaimsManager();
            // Claims for the given owner whoever holds the chunk now; no occupancy, protection or
            // limit check is made here.
            mgr.claim(dim, owner, subConfigIndex, chunkX, chunkZ, forceload);
            IPlayerChunkClaimAPI c = mgr.get(dim, new ChunkPos(chunkX, chunkZ));
            // Success is confirmed by reading the chunk back and comparing the owner id; the
            // force-load flag and sub-config are not checked.
            return c != null && owner.equals(c.getPlayerId());
        } catch (Exception e) {
            ClaimShopMod.LOGGER.error("[ClaimShop] setOwner error: {}", e.getMessage(), e);
            return false;
        }
    }
}

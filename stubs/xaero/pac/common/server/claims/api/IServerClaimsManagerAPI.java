// Stand-in for Open Parties and Claims' claims manager: the claimed chunks of a server (owner,
// sub-config index, forceloadable), claim counts per player, a base claim limit and a forceload
// limit, saved with the world. Only the three vanilla dimensions are claimable.
package xaero.pac.common.server.claims.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI;
import xaero.pac.common.claims.result.api.ClaimResult;
import xaero.pac.common.server.claims.player.api.IServerPlayerClaimInfoAPI;

/**
 * Keeps claims as saved data in the overworld's storage, as a class; in Open Parties and Claims
 * this type is an interface.
 */
public class IServerClaimsManagerAPI extends SavedData {
    /**
     * This set is fixed, while the real mod takes its claimable dimensions from its config.
     */
    private static final Set<String> CLAIMABLE = Set.of("minecraft:overworld", "minecraft:the_nether", "minecraft:the_end");

    private record Claim(UUID owner, int subConfig, boolean forceload) implements IPlayerChunkClaimAPI {
        public UUID getPlayerId() {
            return owner;
        }

        public int getSubConfigIndex() {
            return subConfig;
        }

        public boolean isForceloadable() {
            return forceload;
        }
    }

    private final Map<String, Claim> claims = new LinkedHashMap<>();
    private int baseClaimLimit = 10;
    private int forceloadLimit = 10;

    public static IServerClaimsManagerAPI get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(IServerClaimsManagerAPI::load, IServerClaimsManagerAPI::new,
                "openpartiesandclaims_claims");
    }

    private static String key(ResourceLocation dim, int x, int z) {
        return dim + "|" + x + "|" + z;
    }

    public boolean isClaimable(ResourceLocation dim) {
        return CLAIMABLE.contains(dim.toString());
    }

    public IPlayerChunkClaimAPI get(ResourceLocation dim, ChunkPos pos) {
        return claims.get(key(dim, pos.f_45578_, pos.f_45579_));
    }

    public IServerPlayerClaimInfoAPI getPlayerInfo(UUID id) {
        int count = (int) claims.values().stream().filter(c -> c.owner().equals(id)).count();
        return () -> count;
    }

    public int getPlayerBaseClaimLimit(ServerPlayer player) {
        return baseClaimLimit;
    }

    public void setBaseClaimLimit(int limit) {
        baseClaimLimit = limit;
        m_77762_();
    }

    public void setForceloadLimit(int limit) {
        forceloadLimit = limit;
        m_77762_();
    }

    /** Claims chunk x z; refuses an unclaimable dimension and, unless replace, a claimed chunk. */
    public ClaimResult<IPlayerChunkClaimAPI> tryToClaim(ResourceLocation dim, UUID id, int subConfigIndex,
                                                        int fromX, int fromZ, int x, int z, boolean replace) {
        // Only the dimension and an existing claim are checked here: fromX, fromZ and the claim
        // limit are ignored, whereas the real mod also refuses a chunk too far away or over the
        // limit.
        if (!isClaimable(dim)) {
            return new ClaimResult<>(ClaimResult.Type.UNCLAIMABLE_DIMENSION);
        }
        Claim existing = claims.get(key(dim, x, z));
        if (existing != null && !replace) {
            return new ClaimResult<>(ClaimResult.Type.ALREADY_CLAIMED);
        }
        claim(dim, id, subConfigIndex, x, z, false);
        return new ClaimResult<>(ClaimResult.Type.SUCCESSFUL_CLAIM);
    }

    /** Sets the chunk's owner, whatever was there. */
    public IPlayerChunkClaimAPI claim(ResourceLocation dim, UUID id, int subConfigIndex, int x, int z, boolean forceload) {
        Claim claim = new Claim(id, subConfigIndex, forceload);
        claims.put(key(dim, x, z), claim);
        m_77762_();
        return claim;
    }

    /** Turns forceloading of chunk x z on or off; only on the player's own claim, and on within the forceload limit. */
    public ClaimResult<IPlayerChunkClaimAPI> tryToForceload(ResourceLocation dim, UUID id, int fromX, int fromZ,
                                                            int x, int z, boolean enable, boolean replace) {
        // fromX and fromZ are ignored here, so there is no distance check as in the real mod.
        Claim existing = claims.get(key(dim, x, z));
        if (existing == null || !existing.owner().equals(id)) {
            return new ClaimResult<>(ClaimResult.Type.NOT_CLAIMED_BY_USER);
        }
        if (enable && claims.values().stream().filter(c -> c.owner().equals(id) && c.forceload()).count() >= forceloadLimit) {
            return new ClaimResult<>(ClaimResult.Type.FORCELOAD_LIMIT_REACHED);
        }
        claim(dim, id, existing.subConfig(), x, z, enable);
        return new ClaimResult<>(ClaimResult.Type.SUCCESSFUL_FORCELOAD);
    }

    public static IServerClaimsManagerAPI load(CompoundTag tag) {
        IServerClaimsManagerAPI data = new IServerClaimsManagerAPI();
        data.baseClaimLimit = tag.m_128451_("BaseLimit");
        data.forceloadLimit = tag.m_128451_("ForceloadLimit");
        ListTag list = tag.m_128437_("Claims", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.m_128728_(i);
            data.claims.put(c.m_128461_("Key"), new Claim(c.m_128342_("Owner"), c.m_128451_("Sub"), c.m_128471_("FL")));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("BaseLimit", baseClaimLimit);
        tag.m_128405_("ForceloadLimit", forceloadLimit);
        ListTag list = new ListTag();
        claims.forEach((k, claim) -> {
            CompoundTag c = new CompoundTag();
            c.m_128359_("Key", k);
            c.m_128362_("Owner", claim.owner());
            c.m_128405_("Sub", claim.subConfig());
            c.m_128379_("FL", claim.forceload());
            list.add(c);
        });
        tag.m_128365_("Claims", list);
        return tag;
    }
}

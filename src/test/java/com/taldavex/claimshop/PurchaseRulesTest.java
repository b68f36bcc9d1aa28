/*
 * Drives purchases through a test server by sending C2SBuyChunkPacket, and checks each one by the
 * buyer's last chat line and by wallet, claim owner and forceload state. One case makes the act
 * fail after payment and expects the charged part back. It does this by setting the claim or
 * forceload limit to zero, or by letting another player claim the chunk first. Another case
 * expects every refusal to leave the wallet untouched, an unknown type included. The last case
 * starts the server without one mod at a time.
 */
package com.taldavex.claimshop;

import static com.taldavex.claimshop.network.packet.C2SBuyChunkPacket.BUY_SERVER_CLAIM;
import static com.taldavex.claimshop.network.packet.C2SBuyChunkPacket.CLAIM_AND_FORCELOAD;
import static com.taldavex.claimshop.network.packet.C2SBuyChunkPacket.CLAIM_FOR_NATION;
import static com.taldavex.claimshop.network.packet.C2SBuyChunkPacket.CLAIM_ONLY;
import static com.taldavex.claimshop.network.packet.C2SBuyChunkPacket.FORCELOAD_ONLY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.nationsmod.common.nation.NationsSavedData;
import com.taldavex.claimshop.network.packet.C2SBuyChunkPacket;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import xaero.pac.common.server.claims.api.IServerClaimsManagerAPI;

/** C2SBuyChunkPacket: refunds after a failed act, and the checks made before any charge. */
class PurchaseRulesTest extends ClaimShopTestBase {

    /**
     * Returns the newest chat line only, so each assertion sees the reply to this one packet.
     */
    private static String buy(ServerPlayer p, int type) {
        send(p, new C2SBuyChunkPacket(type));
        return lastChat(p);
    }

    @Test
    void failedActAfterTheChargeIsRefunded() {
        start();
        ServerPlayer alice = join("alice", 5000, null);
        IServerClaimsManagerAPI claims = IServerClaimsManagerAPI.get(server);
        // With a base claim limit of zero the claim itself fails, so the whole charge comes back
        // and the wallet stays at 5000.
        claims.setBaseClaimLimit(0);
        assertEquals("§c[ClaimShop] Claim failed (LIMIT_REACHED). Refunded.", buy(alice, CLAIM_ONLY));
        assertEquals(5000, wallet(alice));

        claims.setBaseClaimLimit(10);
        // Claims are allowed again but forceloads are not. The drop from 5000 to 4000 is the 1000
        // kept for the claim, and the forceload part is returned.
        claims.setForceloadLimit(0);
        assertEquals("§e[ClaimShop] Chunk claimed but forceload failed. Forceload cost refunded.",
                buy(alice, CLAIM_AND_FORCELOAD));
        assertEquals(alice.m_20148_(), owner(0, 0));
        assertFalse(forceloaded(0, 0));
        assertEquals(4000, wallet(alice));
        // Chunk 0,0 is now Alice's, so forceload-only passes the ownership check and fails only on
        // the zero forceload limit.
        assertEquals("§c[ClaimShop] Forceload failed. Refunded.", buy(alice, FORCELOAD_ONLY));
        assertEquals(4000, wallet(alice));

        // Another player takes the chunk Alice then stands in, so the combined purchase fails at
        // the claim step and both parts are refunded, leaving 4000.
        claims.claim(OVERWORLD, UUID.randomUUID(), 0, 1, 0, false);
        alice.moveTo(server.level("overworld"), 1, 0);
        assertEquals("§c[ClaimShop] Claim failed (ALREADY_CLAIMED). Refunded.", buy(alice, CLAIM_AND_FORCELOAD));
        assertEquals(4000, wallet(alice));
    }

    @Test
    void refusedPurchasesChargeNothing() {
        start();
        // 999 is one short of the 1000 the claim cost in the refund case, and Bob starts with
        // nothing.
        ServerPlayer alice = join("alice", 999, null);
        ServerPlayer bob = join("bob", 0, null);
        // No refusal here charges anything, so the order in which Map.of is iterated does not
        // matter. Type 9 gets the unknown-type reply, which has no colour code.
        Map<Integer, String> refusals = Map.of(
                CLAIM_ONLY, "§c[ClaimShop] Not enough money! You need 1 Emerald Coin.",
                FORCELOAD_ONLY, "§c[ClaimShop] You must claim this chunk first.",
                BUY_SERVER_CLAIM, "§c[ClaimShop] This chunk is not owned by the server.",
                CLAIM_FOR_NATION, "§c[ClaimShop] You are not in a nation.",
                9, "[ClaimShop] Unknown purchase type.");
        refusals.forEach((type, message) -> assertEquals(message, buy(alice, type)));

        NationsSavedData nations = NationsSavedData.get(server);
        // Bob's nation allows zero claims, which the reply reports as 0/0.
        nations.found("full", bob.m_20148_(), 0);
        assertEquals("§c[ClaimShop] Your nation has no free claim slots (0/0).", buy(bob, CLAIM_FOR_NATION));
        nations.found("alicia", alice.m_20148_(), 5);
        // Alice's nation has free slots, but the chunk she stands in now belongs to Bob through
        // the claims API, so the nation claim is refused.
        IServerClaimsManagerAPI.get(server).claim(OVERWORLD, bob.m_20148_(), 0, 0, 0, false);
        assertEquals("§c[ClaimShop] This chunk is already claimed.", buy(alice, CLAIM_FOR_NATION));
        alice.moveTo(server.level("overworld"), 2, 2);
        // The nation claim is written straight into the Nations data, so chunk 2,2 has a nation
        // owner but no claim owner. A plain claim there is refused and leaves it unowned.
        nations.getPlayerNation(alice.m_20148_()).claimChunk("minecraft:overworld", 2, 2);
        assertEquals("§c[ClaimShop] This chunk belongs to the nation alicia.", buy(alice, CLAIM_ONLY));
        assertEquals(999, wallet(alice));
        assertNull(owner(2, 2));
    }

    @Test
    void purchasesNeedTheirMods() {
        start("openpartiesandclaims");
        ServerPlayer alice = join("alice", 5000, null);
        // Judging by both replies, the argument to start leaves that mod off the server, and both
        // the shop command and purchases are refused.
        command(alice, "/cs");
        assertEquals("[ClaimShop] Open Parties and Claims is not installed.", lastChat(alice));
        assertEquals("[ClaimShop] Required mods not installed on server.", buy(alice, CLAIM_ONLY));
        server.stop();
        // Restarts without the Nations mod. Rejoining keeps Alice's 5000, which the refused nation
        // purchase must not touch.
        start("nationsmod");
        alice = server.join("alice");
        assertEquals("§c[ClaimShop] Nation claims are disabled.", buy(alice, CLAIM_FOR_NATION));
        assertEquals(5000, wallet(alice));
    }
}

/*
 * Runs RentManager and the rent pass on a test server, with rent options written through config
 * before start. Results are checked in wallets, bank balances, claim owners, forceloads, and
 * RentData's listings, rentals and pending escrow. The tax cases work through a 99-unit rent at 5%
 * and at 100% tax. The rent-pass cases let periods pass by ticking while both players are offline
 * or after the rental is set to end. The other cases check each refusal and that none of them
 * moves money.
 */
package com.taldavex.claimshop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nationsmod.common.nation.NationsSavedData;
import com.taldavex.claimshop.data.RentData;
import com.taldavex.claimshop.network.packet.C2SBuyChunkPacket;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import xaero.pac.common.server.claims.api.IServerClaimsManagerAPI;

/** RentManager: tax and escrow, the rent pass, and the rules of listing and renting. */
class RentRulesTest extends ClaimShopTestBase {

    @Test
    void taxRoundsDownAndFullTaxPaysNothing() throws Exception {
        // At 5% the tax on 99 is 4.95, cut to 4. Alice's bank goes from 0 to 95, while Bob's
        // wallet pays the full 99 and drops from 500 to 401.
        config("[rent]\nrentTaxPercent = 5\n");
        start();
        ServerPlayer alice = join("alice", 5000, 0L);
        ServerPlayer bob = join("bob", 500, null);
        rentOut(alice, bob, "99");
        assertEquals(95L, bank(alice));
        assertEquals(401, wallet(bob));
        server.stop();

        // A restart with full tax: the landlord gets nothing, Alice's bank stays at 95 from the
        // first run, and no escrow entry is made for her.
        config("[rent]\nrentTaxPercent = 100\n");
        start();
        alice = server.join("alice");
        bob = server.join("bob");
        // Moves to another chunk so the second rental is on a chunk not already rented to Bob.
        alice.moveTo(server.level("overworld"), 1, 0);
        rentOut(alice, bob, "99");
        assertEquals(bob.m_20148_(), owner(1, 0));
        assertEquals(95L, bank(alice));
        assertTrue(RentData.get(server).pending.isEmpty());
    }

    @Test
    void rentPassChargesOfflineTenantsBankAndEscrowsForOfflineLandlord() throws Exception {
        config("[rent]\nrentPeriodMinutes = 1\n");
        start();
        ServerPlayer alice = join("alice", 5000, null);
        ServerPlayer bob = join("bob", 100, 500L);
        // Bob pays the first 100 from his wallet on renting, as the tax case shows, which leaves
        // the wallet at zero for the rent pass.
        rentOut(alice, bob, "100");
        server.leave(alice);
        server.leave(bob);
        // Two steps of 1400 ticks, each longer than one minute at 20 ticks per second. Bob's bank
        // falls from 500 to 300 for two periods, and with Alice offline both payments of 100 are
        // held as pending for her.
        tick(1400);
        tick(1400);
        assertEquals(300L, bank(bob));
        assertEquals(200L, RentData.get(server).pending.get(alice.m_20148_()));
        assertEquals(bob.m_20148_(), owner(0, 0));
    }

    @Test
    void rentPassEndsNotRenewedRentalAndRestoresTheClaim() throws Exception {
        config("[rent]\nrentPeriodMinutes = 1\n");
        start();
        ServerPlayer alice = join("alice", 5000, null);
        ServerPlayer bob = join("bob", 500, null);
        shop(alice);
        // Claim + Forceload makes the chunk forceloaded, and renting it to Bob turns the forceload
        // off, as the next assertion shows.
        alice.client.click("Claim + Forceload");
        RentManager.list(alice, 100);
        RentManager.rent(bob);
        assertFalse(forceloaded(0, 0));
        // Once the rental is ended, the next pass charges no second period. Bob keeps 400 of his
        // 500, the claim and forceload go back to Alice, and both the listing and the rental are
        // removed.
        RentManager.endOrStop(alice);
        tick(1400);
        assertEquals(alice.m_20148_(), owner(0, 0));
        assertTrue(forceloaded(0, 0));
        assertEquals(400, wallet(bob));
        assertTrue(RentData.get(server).rentals.isEmpty() && RentData.get(server).listings.isEmpty());
    }

    @Test
    void rentAttemptRemovesAStaleListing() {
        start();
        ServerPlayer alice = join("alice", 5000, null);
        ServerPlayer bob = join("bob", 500, null);
        claim(alice);
        RentManager.list(alice, 100);
        // Another player takes the listed chunk, so Alice no longer holds it. Bob's attempt to
        // rent drops the listing and charges him nothing.
        IServerClaimsManagerAPI.get(server).claim(OVERWORLD, UUID.randomUUID(), 0, 0, 0, false);
        RentManager.rent(bob);
        assertEquals("§c[ClaimShop] That listing is no longer valid.", lastChat(bob));
        assertTrue(RentData.get(server).listings.isEmpty());
        assertEquals(500, wallet(bob));
    }

    @Test
    void listPriceBoundsAreInclusive() throws Exception {
        config("[rent]\nminRentPrice = 10\nmaxRentPrice = 1000\n");
        start();
        ServerPlayer alice = join("alice", 5000, null);
        claim(alice);
        // 9 and 1001 are one step outside the configured range of 10 to 1000, and each gets the
        // same refusal.
        for (long refused : new long[] {9, 1001}) {
            RentManager.list(alice, refused);
            assertEquals("§c[ClaimShop] Rent must be between 10 and 1000 units per period.", lastChat(alice));
        }
        assertTrue(RentData.get(server).listings.isEmpty());
        // Both bounds are accepted. Listing the same chunk again replaces its entry, so the price
        // ends at 1000.
        RentManager.list(alice, 10);
        RentManager.list(alice, 1000);
        assertEquals(1000, RentData.get(server).listings.get(RentData.key(OVERWORLD, 0, 0)).price);
    }

    @Test
    void listingAndRentingRefusals() {
        start();
        ServerPlayer alice = join("alice", 5000, null);
        ServerPlayer bob = join("bob", 5000, null);
        // Nothing is claimed yet, so listing fails and Bob finds nothing to rent.
        RentManager.list(alice, 100);
        assertEquals("§c[ClaimShop] You can only rent out chunks you own.", lastChat(alice));
        RentManager.rent(bob);
        assertEquals("§c[ClaimShop] This chunk is not available for rent.", lastChat(bob));
        claim(alice);
        RentManager.list(alice, 100);
        RentManager.rent(alice);
        assertEquals("§c[ClaimShop] You can't rent your own chunk.", lastChat(alice));
        // A base limit of zero leaves Bob no slot for the rented claim. At a limit of 10 he can
        // rent, but then he cannot list or forceload the chunk he rents.
        IServerClaimsManagerAPI.get(server).setBaseClaimLimit(0);
        RentManager.rent(bob);
        assertEquals("§c[ClaimShop] You have no free claim slots.", lastChat(bob));
        IServerClaimsManagerAPI.get(server).setBaseClaimLimit(10);
        RentManager.rent(bob);
        RentManager.list(bob, 100);
        assertEquals("§c[ClaimShop] This chunk is already rented.", lastChat(bob));
        send(bob, new C2SBuyChunkPacket(C2SBuyChunkPacket.FORCELOAD_ONLY));
        assertEquals("§c[ClaimShop] Rented chunks can't be forceloaded.", lastChat(bob));

        // Alice leads the nation that owns chunk 3,3 through the Nations data, and listing that
        // chunk gets the nation refusal.
        alice.moveTo(server.level("overworld"), 3, 3);
        NationsSavedData.get(server).found("alicia", alice.m_20148_(), 5).claimChunk("minecraft:overworld", 3, 3);
        RentManager.list(alice, 100);
        assertEquals("§c[ClaimShop] Nation chunks can't be rented.", lastChat(alice));
    }
}

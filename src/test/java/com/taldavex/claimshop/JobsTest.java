/*
 * Walks through the mod's features the way a player reaches them. A test starts a server in its
 * own temporary run folder, sometimes with mods left off, and joins players with set coins. It
 * opens the shop with /cs or the admin screen with /csa and clicks buttons by label, then checks
 * chunk owners, wallets, chat and saved data. The prices follow from the defaults: a claim costs
 * 1000, a claim with forceload 1500, forceloading alone 500, buying a server chunk 5000 and
 * claiming for a nation 1000.
 */
package com.taldavex.claimshop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nationsmod.common.nation.NationsSavedData;
import com.taldavex.claimshop.client.screen.ClaimShopAdminScreen;
import com.taldavex.claimshop.compat.nations.NationsCompat;
import com.taldavex.claimshop.config.ClaimShopConfig;
import com.taldavex.claimshop.data.ProtectedChunksData;
import com.taldavex.claimshop.data.RentData;
import com.taldavex.claimshop.network.ClaimShopNetwork;
import com.taldavex.claimshop.network.packet.C2SAdminActionPacket;
import com.taldavex.claimshop.network.packet.C2SBuyChunkPacket;
import com.taldavex.claimshop.network.packet.S2COpenAdminScreenPacket;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.permission.PermissionAPI;
import net.minecraftforge.server.permission.nodes.PermissionNode;
import net.minecraftforge.server.permission.nodes.PermissionTypes;

import org.junit.jupiter.api.Test;
import xaero.pac.common.server.claims.api.IServerClaimsManagerAPI;
import xaero.pac.common.server.player.config.PlayerConfig;

/** One test for each job of the mod, driven as a player drives it. */
class JobsTest extends ClaimShopTestBase {

    @Test
    void job01_modLoadsWithSetupAndChannel() {
        // With nationsmod left off, only its flag is false. A packet sent to alice on the channel
        // opens the admin screen on her client, showing that the channel carries packets from
        // server to client.
        start("nationsmod");
        assertTrue(ClaimShopMod.LIGHTMANS_LOADED);
        assertTrue(ClaimShopMod.OPAC_LOADED);
        assertFalse(ClaimShopMod.NATIONS_LOADED);
        assertEquals(1000L, ClaimShopConfig.COMMON.claimPrice.get());
        ServerPlayer alice = server.join("alice");
        ClaimShopNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> alice),
                new S2COpenAdminScreenPacket("minecraft:overworld", 0, 0, false, List.of()));
        assertInstanceOf(ClaimShopAdminScreen.class, alice.client.screen);
    }

    @Test
    void job02_configFileSetsValuesAndOutOfRangeFallsBack() throws Exception {
        // rentPeriodMinutes = 0 is out of range and falls back to 60, while the in-range values
        // are kept. The claim price of 250 shows as 2 Gold Coins, 5 Iron Coins, and allowForceload
        // = false removes the Claim + Forceload button.
        config("[claimshop]\nclaimPrice = 250\nallowForceload = false\n"
                + "[rent]\nrentPeriodMinutes = 0\nrentTaxPercent = 10\nmaxRentPrice = 5000\n");
        start();
        assertEquals(60, ClaimShopConfig.COMMON.rentPeriodMinutes.get());
        assertEquals(10, ClaimShopConfig.COMMON.rentTaxPercent.get());
        assertEquals(5000L, ClaimShopConfig.COMMON.maxRentPrice.get());
        List<String> lines = shop(join("alice", 5000, null));
        assertTrue(lines.contains("[Claim Chunk  -  2 Gold Coins, 5 Iron Coins]"), lines::toString);
        assertFalse(lines.stream().anyMatch(l -> l.startsWith("[Claim + Forceload")), lines::toString);
    }

    @Test
    void job03_shopShowsStateOrMissingModMessage() {
        start();
        ServerPlayer alice = join("alice", 5000, 1000L);
        NationsSavedData.get(server).found("alicia", alice.m_20148_(), 3);
        List<String> lines = shop(alice);
        // The balance row adds wallet and bank, 5000 + 1000 = 6000, and the nation price of 1000
        // shows as 1 Emerald Coin.
        for (String row : List.of("Chunk: [0, 0]", "Remaining claim slots: 10", "Balance: 6 Emerald Coins (6000 units)",
                "  (Wallet: 5000 + Bank: 1000)", "[ Unclaimed ]", "[Claim for Nation  -  1 Emerald Coin]")) {
            assertTrue(lines.contains(row), row + " in " + lines);
        }
        alice.client.m_91152_(null);
        // The long name /claimshop must give the same screen as /cs.
        command(alice, "/claimshop");
        assertEquals(lines, alice.client.screenLines());

        server.stop();
        // Without Lightman's Currency the shop opens no screen and explains itself in chat.
        start("lightmanscurrency");
        ServerPlayer bob = server.join("bob");
        command(bob, "/cs");
        assertNull(bob.client.screen);
        assertEquals("[ClaimShop] Lightman's Currency is not installed.", lastChat(bob));
    }

    @Test
    void job04_claimChunk() {
        start();
        ServerPlayer alice = join("alice", 5000, null);
        claim(alice);
        assertEquals(alice.m_20148_(), owner(0, 0));
        // 5000 minus the 1000 claim price.
        assertEquals(4000, wallet(alice));
        assertTrue(lastChat(alice).contains("Chunk claimed!"));
    }

    @Test
    void job05_claimAndForceload() {
        start();
        ServerPlayer alice = join("alice", 5000, null);
        shop(alice);
        alice.client.click("Claim + Forceload");
        assertEquals(alice.m_20148_(), owner(0, 0));
        assertTrue(forceloaded(0, 0));
        // The combined button costs 1500, which is 500 more than a plain claim; job06 confirms
        // this by charging 500 for forceloading alone.
        assertEquals(3500, wallet(alice));
    }

    @Test
    void job06_forceloadOnly() {
        start();
        ServerPlayer alice = join("alice", 5000, null);
        claim(alice);
        shop(alice);
        assertTrue(alice.client.click("Forceload Only"));
        assertTrue(forceloaded(0, 0));
        assertEquals(3500, wallet(alice));
    }

    @Test
    void job07_buyFromServer() {
        start();
        // Claims chunk 0, 0 for SERVER_CLAIM_UUID directly, so the shop shows it as the server's;
        // buying it costs 5000, leaving 1000 of 6000.
        IServerClaimsManagerAPI.get(server).claim(OVERWORLD, PlayerConfig.SERVER_CLAIM_UUID, 0, 0, 0, false);
        ServerPlayer alice = join("alice", 6000, null);
        assertTrue(shop(alice).contains("[ Owned by the server ]"));
        alice.client.click("Buy from Server");
        assertEquals(alice.m_20148_(), owner(0, 0));
        assertEquals(1000, wallet(alice));
    }

    @Test
    void job08_claimForNation() {
        start();
        ServerPlayer alice = join("alice", 500, 1000L);
        NationsSavedData.get(server).found("alicia", alice.m_20148_(), 3);
        shop(alice);
        // The 1000 charge takes the whole 500 wallet and then 500 from the bank. The chunk goes to
        // the nation alicia rather than to alice, so the lookup of its owner is null.
        alice.client.click("Claim for Nation");
        assertEquals("alicia", NationsCompat.ownerName(server, OVERWORLD, 0, 0));
        assertEquals(0, wallet(alice));
        assertEquals(500L, bank(alice));
        assertNull(owner(0, 0));
    }

    @Test
    void job09_listAndUnlistForRent() {
        start();
        ServerPlayer alice = join("alice", 5000, null);
        claim(alice);
        list(alice, "250");
        assertTrue(lastChat(alice).contains("Chunk listed for rent at §e250 units"));
        List<String> lines = shop(alice);
        assertTrue(lines.contains("[ Yours - listed for rent ]"), lines::toString);
        // The button label carries the price and the default period of 60 minutes.
        alice.client.click("Unlist (rent 250 / 60 min)");
        assertEquals("§a[ClaimShop] Listing removed.", lastChat(alice));
        assertTrue(RentData.get(server).listings.isEmpty());
    }

    @Test
    void job10_rentListedChunk() throws Exception {
        config("[rent]\nrentTaxPercent = 10\n");
        start();
        ServerPlayer alice = join("alice", 5000, null);
        claim(alice);
        list(alice, "200");
        ServerPlayer bob = join("bob", 500, null);
        assertTrue(shop(bob).contains("[Rent  -  200 units / 60 min]"));
        bob.client.click("Rent");
        assertEquals(bob.m_20148_(), owner(0, 0));
        assertEquals(300, wallet(bob));
        // With 10 percent tax, bob pays 200 (500 to 300) while alice gets 180, so she goes from
        // 4000 after her claim to 4180.
        assertEquals(4180, wallet(alice));
        assertTrue(shop(bob).contains("[ Rented from alice ]"));
    }

    @Test
    void job11_leaveRentalAndStopRenewing() {
        start();
        ServerPlayer alice = join("alice", 5000, null);
        ServerPlayer bob = join("bob", 1000, null);
        rentOut(alice, bob, "200");

        shop(alice);
        alice.client.click("Stop renewing");
        // Stop renewing only sets noRenew and tells the tenant; the rental is still there until
        // bob leaves.
        assertTrue(RentData.get(server).rentals.values().iterator().next().noRenew);
        assertTrue(lastChat(bob).contains("alice will not renew your rental of [0, 0]"));

        shop(bob);
        bob.client.click("Leave rental");
        assertEquals(alice.m_20148_(), owner(0, 0));
        assertTrue(RentData.get(server).rentals.isEmpty());
        // Leaving hands the chunk back to alice and drops the rental with no refund: bob keeps the
        // 800 left after paying 200.
        assertEquals(800, wallet(bob));
    }

    @Test
    void job12_rentTickChargesThenEndsUnpaidRental() throws Exception {
        config("[rent]\nrentPeriodMinutes = 1\n");
        start();
        ServerPlayer alice = join("alice", 5000, null);
        ServerPlayer bob = join("bob", 700, null);
        rentOut(alice, bob, "300");
        // With a one-minute period, these 1400 ticks bring one charge: bob's wallet, 400 after the
        // first payment, drops to 100, and alice's rises from 4300 to 4600. The next 1400 ticks
        // find 100, which is short of 300. The rental then ends, the chunk returns to alice and
        // bob is not partly charged.
        tick(1400);
        assertEquals(100, wallet(bob));
        assertEquals(4600, wallet(alice));
        assertEquals(bob.m_20148_(), owner(0, 0));
        tick(1400);
        assertEquals(alice.m_20148_(), owner(0, 0));
        assertTrue(lastChat(alice).contains("bob couldn't pay rent"));
        assertEquals(100, wallet(bob));
    }

    @Test
    void job13_escrowPaidOnLoginAndOnShop() {
        start();
        ServerPlayer alice = join("alice", 5000, null);
        claim(alice);
        list(alice, "200");
        // alice is offline with no bank account, the case in which MoneyRulesTest shows payUuid
        // cannot pay; here the 200 waits in pending instead.
        server.leave(alice);
        ServerPlayer bob = join("bob", 500, null);
        shop(bob);
        bob.client.click("Rent");
        assertEquals(200L, RentData.get(server).pending.get(alice.m_20148_()));

        // Rejoining pays the pending 200 into her wallet, 4000 to 4200. Opening the shop also pays
        // pending coins added later, and it empties the map.
        alice = server.join("alice");
        assertEquals(4200, wallet(alice));
        assertTrue(lastChat(alice).contains("You received §e200 units"));
        RentData.get(server).addPending(alice.m_20148_(), 50);
        shop(alice);
        assertEquals(4250, wallet(alice));
        assertTrue(RentData.get(server).pending.isEmpty());
    }

    @Test
    void job14_adminCommandForOpsOnly() {
        start();
        ServerPlayer alice = server.join("alice");
        command(alice, "/csa");
        assertNull(alice.client.screen);
        // A non-op doesn't get the command at all, so the reply is the game's unknown-command
        // message and no screen opens.
        assertTrue(lastChat(alice).startsWith("Unknown or incomplete command"));
        server.op(alice.m_20148_());
        command(alice, "/claimshopadmin");
        // After op, both /claimshopadmin and /csa open the admin screen.
        assertTrue(alice.client.screenLines().contains("[ Not protected ]"));
        alice.client.m_91152_(null);
        command(alice, "/csa");
        assertInstanceOf(ClaimShopAdminScreen.class, alice.client.screen);
    }

    @Test
    void job15_protectedChunkCannotBeBoughtOrListed() {
        start();
        ServerPlayer alice = server.join("alice");
        server.op(alice.m_20148_());
        ServerPlayer bob = join("bob", 5000, null);
        claim(bob);
        command(alice, "/csa");
        alice.client.click("Protect this chunk");
        assertTrue(lastChat(alice).contains("Chunk [0, 0] is now PROTECTED"));
        assertTrue(alice.client.screenLines().contains("[ PROTECTED - not buyable ]"));

        // The button is shown but inactive, so the packet is sent straight from bob's client to
        // check that the server refuses it too. RentManager.list is called directly for the same
        // reason. The wallet staying at 4000 after the claim shows that nothing was charged.
        assertTrue(shop(bob).contains("[This chunk is protected by an admin] (inactive)"));
        send(bob, new C2SBuyChunkPacket(C2SBuyChunkPacket.FORCELOAD_ONLY));
        assertTrue(lastChat(bob).contains("protected by an admin and cannot be purchased"));
        RentManager.list(bob, 100);
        assertEquals("§c[ClaimShop] This chunk is protected.", lastChat(bob));
        assertEquals(4000, wallet(bob));

        alice.client.click("Unprotect this chunk");
        assertFalse(ProtectedChunksData.get(server).isProtected(OVERWORLD, 0, 0));
    }

    @Test
    void job16_removeListedChunkAndScroll() {
        start();
        ServerPlayer alice = server.join("alice");
        server.op(alice.m_20148_());
        for (int x = 1; x <= 7; x++) {
            ProtectedChunksData.get(server).addProtected(OVERWORLD, x, 0);
        }
        command(alice, "/csa");
        List<String> lines = alice.client.screenLines();
        // Seven entries with five rows shown: the view starts at 1-5, with the up button inactive.
        assertTrue(lines.contains("1-5 of 7") && lines.contains("[^] (inactive)") && lines.contains("[v]"), lines::toString);
        alice.client.click("v");
        alice.client.click("v");
        lines = alice.client.screenLines();
        assertTrue(lines.contains("3-7 of 7") && lines.contains("[v] (inactive)"), lines::toString);
        // Two clicks on v move the view down one row each to 3-7, where down is inactive. Remove
        // then acts on the top row, [3, 0], as the chat line shows.
        alice.client.click("Remove");
        assertEquals("§e[ClaimShop] Removed protection from [3, 0].", lastChat(alice));
        assertEquals(6, ProtectedChunksData.get(server).count());
        assertTrue(alice.client.screenLines().contains("Protected chunks (6):"));
    }

    @Test
    void job17_permissionNodesRegisteredAndEnforced() {
        start();
        // Six nodes are registered at start. bob is not op, so his admin packet is refused and
        // nothing is protected, while the shop and rent-out nodes allow him.
        assertEquals(6, server.permissionNodes.size());
        ServerPlayer bob = server.join("bob");
        send(bob, new C2SAdminActionPacket(C2SAdminActionPacket.TOGGLE_CURRENT, "minecraft:overworld", 0, 0));
        assertEquals("§c[ClaimShop] You don't have permission to do that.", lastChat(bob));
        assertFalse(ProtectedChunksData.get(server).isProtected(OVERWORLD, 0, 0));
        assertTrue(ClaimShopPermissions.canUseShop(bob) && ClaimShopPermissions.canRentOut(bob));
        // A node that was never registered makes getPermission throw IllegalStateException.
        PermissionNode<Boolean> unknown = new PermissionNode<>(ClaimShopMod.MODID, "unknown", PermissionTypes.BOOLEAN,
                (player, id, context) -> true);
        assertThrows(IllegalStateException.class, () -> PermissionAPI.getPermission(bob, unknown));
    }

    @Test
    void job18_protectedChunksAndRentalsSurviveRestart() throws Exception {
        config("[rent]\nrentPeriodMinutes = 1\n");
        start();
        // The server runs 6000 ticks first, so the rental is made at a later game time than on a
        // fresh server.
        tick(6000);
        ServerPlayer alice = join("alice", 5000, null);
        ServerPlayer bob = join("bob", 500, null);
        rentOut(alice, bob, "200");
        long aliceWallet = wallet(alice);
        ProtectedChunksData.get(server).addProtected(OVERWORLD, 4, 4);
        server.stop();

        // start() reuses the same temporary run folder and config, so the new server loads what
        // the first one saved.
        start();
        assertTrue(ProtectedChunksData.get(server).isProtected(OVERWORLD, 4, 4));
        RentData.Rental r = RentData.get(server).rentals.get(RentData.key(OVERWORLD, 0, 0));
        assertEquals("bob", r.tenantName);
        // bob and alice still refer to the first server's players. The checks use their UUIDs, so
        // they read the new server's data.
        assertEquals(bob.m_20148_(), owner(0, 0));
        assertTrue(shop(server.join("bob")).contains("[ Rented from alice ]"));
        server.join("alice");
        // alice joins again before the 1400 ticks. The charge of 200 then takes bob from 300 to
        // 100 and adds 200 to what alice had before the restart.
        tick(1400);
        assertEquals(100, wallet(bob));
        assertEquals(aliceWallet + 200, wallet(alice));
    }
}

/*
 * Registers the "claimshop" and "cs" commands, which share one permission check and one executor.
 * On execution it confirms that both dependency mods are loaded and the currency API answers. It
 * then gathers config prices, the player's permissions and balances, and the claim, forceload,
 * protection, rent and nation state of the chunk the player stands in. All of it goes to that
 * player in a single packet, and the client's shop screen is built from it.
 */
package com.taldavex.claimshop.command;

import com.mojang.brigadier.CommandDispatcher;
import com.taldavex.claimshop.ClaimShopMod;
import com.taldavex.claimshop.ClaimShopPermissions;
import com.taldavex.claimshop.RentManager;
import com.taldavex.claimshop.compat.lc.LightmansCurrencyCompat;
import com.taldavex.claimshop.compat.nations.NationsCompat;
import com.taldavex.claimshop.compat.opac.OpenPACCompat;
import com.taldavex.claimshop.config.ClaimShopConfig;
import com.taldavex.claimshop.data.ProtectedChunksData;
import com.taldavex.claimshop.network.ClaimShopNetwork;
import com.taldavex.claimshop.network.packet.S2COpenClaimShopPacket;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.network.PacketDistributor;

/**
 * Opens the ClaimShop for the executing player by sending their current state to
 * the client.
 */
public class ClaimShopCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Both literals get the same requirement and executor, so "cs" acts as an alias; editing
        // only one registration would make them diverge.
        dispatcher.register(Commands.m_82127_("claimshop")
                .requires(ClaimShopCommand::hasPermission)
                .executes(ctx -> openShop(ctx.getSource())));

        dispatcher.register(Commands.m_82127_("cs")
                .requires(ClaimShopCommand::hasPermission)
                .executes(ctx -> openShop(ctx.getSource())));
    }

    // ---- permission ----------------------------------------------------------

    private static boolean hasPermission(CommandSourceStack src) {
        // A false result here hides the command before any player lookup happens.
        if (!src.m_230897_()) return false;
        ServerPlayer player = src.m_230896_();
        return player != null && ClaimShopPermissions.canUseShop(player);
    }

    private static int openShop(CommandSourceStack source) {
        ServerPlayer player = source.m_230896_();
        // Returning 0 reports no success to the dispatcher without sending anything to the client.
        if (player == null) return 0;

        // These checks run in order and stop at the first failure, each sending its own error to
        // the source, so the shop opens only when all three pass.
        if (!ClaimShopMod.LIGHTMANS_LOADED) {
            source.m_81352_(Component.m_237113_("[ClaimShop] Lightman's Currency is not installed."));
            return 0;
        }
        if (!ClaimShopMod.OPAC_LOADED) {
            source.m_81352_(Component.m_237113_("[ClaimShop] Open Parties and Claims is not installed."));
            return 0;
        }
        // isAvailable asks the mod list whether "lightmanscurrency" is loaded.
        if (!LightmansCurrencyCompat.isAvailable()) {
            source.m_81352_(Component.m_237113_("[ClaimShop] Could not connect to Lightman's Currency API."));
            return 0;
        }

        long claimPrice        = ClaimShopConfig.COMMON.claimPrice.get();
        long forceloadPrice    = ClaimShopConfig.COMMON.forceloadPrice.get();
        long serverClaimPrice  = ClaimShopConfig.COMMON.serverClaimPrice.get();
        boolean canClaim       = ClaimShopPermissions.canClaim(player);
        // Forceloading is offered only when the config allows it and the player may claim at all.
        boolean flEnabled      = ClaimShopConfig.COMMON.allowForceload.get() && canClaim;
        boolean serverClaimsEnabled = ClaimShopConfig.COMMON.allowBuyingServerClaims.get()
                                      && ClaimShopPermissions.canClaimServer(player);
        // Bank money is included only when takeFromBankAccount is enabled; each of these reads
        // returns -1 on error, and that value is sent to the client unchanged.
        long balance           = LightmansCurrencyCompat.getPlayerBalance(player);
        long walletBalance     = LightmansCurrencyCompat.getWalletBalance(player);
        long bankBalance       = LightmansCurrencyCompat.getBankBalance(player);
        ChunkPos chunk         = player.m_146902_();
        boolean isClaimed      = OpenPACCompat.isChunkClaimedByPlayer(player);
        // Thanks to the short-circuit, forceload state is only queried for chunks the player
        // claims, so isFL is false elsewhere.
        boolean isFL           = isClaimed && OpenPACCompat.isChunkForceloadedByPlayer(player);
        boolean isServerClaimed = OpenPACCompat.isChunkServerClaimed(player);
        boolean claimedByOther = OpenPACCompat.isChunkClaimedByOther(player);
        int remaining          = OpenPACCompat.remainingClaimSlots(player);
        ResourceLocation dim = player.m_9236_().m_46472_().m_135782_();
        boolean isProtected    = ProtectedChunksData.get(player.m_20194_())
                                    .isProtected(dim, chunk);

        // Rent state for the current chunk.
        RentManager.flushPending(player);
        RentManager.View rv = RentManager.view(player, dim, chunk.f_45578_, chunk.f_45579_);
        boolean rentEnabled    = ClaimShopConfig.COMMON.allowRent.get();

        // Nations offer: the chunk's owning nation name (empty when none), the
        // free nation slots, the nation-claim price, and whether buying a nation
        // claim is offered.
        String nationOwner     = "";
        // -1 is the slot count sent when Nations is absent or nation claims are disabled;
        // nationEnabled also requires the count to be at least 0.
        int    nationSlots     = -1;
        long   nationClaimPrice = ClaimShopConfig.COMMON.nationClaimPrice.get();
        boolean nationEnabled  = false;
        if (ClaimShopMod.NATIONS_LOADED && ClaimShopConfig.COMMON.allowNationClaims.get()) {
            String owner = NationsCompat.ownerName(player.m_20194_(), dim, chunk.f_45578_, chunk.f_45579_);
            if (owner != null) nationOwner = owner;
            nationSlots = NationsCompat.freeSlots(player);
            // A null result from checkCanClaim counts as permission; any non-null result disables
            // buying a nation claim.
            nationEnabled = nationSlots >= 0 && canClaim
                    && NationsCompat.checkCanClaim(player) == null;
        } else if (ClaimShopMod.NATIONS_LOADED) {
            // Still surface the owning nation name even when nation buying is off.
            String owner = NationsCompat.ownerName(player.m_20194_(), dim, chunk.f_45578_, chunk.f_45579_);
            // nationSlots stays -1 and nationEnabled stays false on this branch, so only the owner
            // name reaches the client.
            if (owner != null) nationOwner = owner;
        }

        // The packet is addressed only to this player. The constructor takes many adjacent longs
        // and booleans, so swapping two arguments would still compile but would show wrong values
        // in the shop.
        ClaimShopNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new S2COpenClaimShopPacket(
                        claimPrice, forceloadPrice, serverClaimPrice, balance, walletBalance,
                        bankBalance,
                        chunk.f_45578_, chunk.f_45579_,
                        isClaimed, isFL, isServerClaimed, claimedByOther, remaining,
                        flEnabled, serverClaimsEnabled,
                        isProtected, canClaim,
                        rv.state(), rv.price(),
                        ClaimShopConfig.COMMON.rentPeriodMinutes.get(), rv.minutesLeft(), rv.other(),
                        rentEnabled,
                        ClaimShopConfig.COMMON.minRentPrice.get(),
                        ClaimShopConfig.COMMON.maxRentPrice.get(),
                        nationOwner, nationSlots, nationClaimPrice, nationEnabled));
        // Returning 1 reports success once the packet has been handed to the channel.
        return 1;
    }
}

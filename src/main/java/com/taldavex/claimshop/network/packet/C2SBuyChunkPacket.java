/*
 * Handles a player's request to buy one of five chunk services for the chunk they currently stand
 * in: a claim, a claim with forceload, a forceload alone, a server-owned claim, or a nation claim.
 * The queued task runs a fixed chain of gates first: shop permission, required mods, currency API,
 * admin protection, nation ownership, rent status, then per-type permission. Only after that does
 * it dispatch on purchaseType. Each purchase handler charges through LightmansCurrencyCompat
 * before acting and refunds when the claim, forceload or nation call reports failure. formatCoins
 * renders prices for the reply texts.
 */
package com.taldavex.claimshop.network.packet;

import com.taldavex.claimshop.ClaimShopMod;
import com.taldavex.claimshop.ClaimShopPermissions;
import com.taldavex.claimshop.RentManager;
import com.taldavex.claimshop.compat.lc.LightmansCurrencyCompat;
import com.taldavex.claimshop.compat.nations.NationsCompat;
import com.taldavex.claimshop.compat.opac.OpenPACCompat;
import com.taldavex.claimshop.config.ClaimShopConfig;
import com.taldavex.claimshop.data.ProtectedChunksData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SBuyChunkPacket
{
    /**
     * These purchase codes travel as a plain int, and the switch in handle matches on them. A code
     * outside 0 to 4 passes every gate and then reaches the default text.
     */
    public static final int CLAIM_ONLY = 0;
    public static final int CLAIM_AND_FORCELOAD = 1;
    public static final int FORCELOAD_ONLY = 2;
    /** Buy a chunk currently claimed by the server. */
    public static final int BUY_SERVER_CLAIM = 3;
    /** Claim a free chunk for the player's nation. */
    public static final int CLAIM_FOR_NATION = 4;
    public final int purchaseType;

    public C2SBuyChunkPacket(int purchaseType)
    {
        this.purchaseType = purchaseType;
    }

    /**
     * Only the type is sent and never the chunk, so every handler acts on the sender's position at
     * the moment the queued task runs.
     */
    public static void encode(C2SBuyChunkPacket pkt, FriendlyByteBuf buf)
    {
        buf.writeInt(pkt.purchaseType);
    }

    public static C2SBuyChunkPacket decode(FriendlyByteBuf buf)
    {
        return new C2SBuyChunkPacket(buf.readInt());
    }

    public static void handle(C2SBuyChunkPacket pkt, Supplier<NetworkEvent.Context> ctx)
    {
        ctx.get().enqueueWork(() ->
        {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            if (!ClaimShopPermissions.canUseShop(player))
            {
                player.m_213846_(Component.m_237113_("§c[ClaimShop] You don't have permission to use the claim shop."));
                ClaimShopMod.LOGGER.warn("[ClaimShop] {} attempted a purchase without claimshop.use permission!",
                        player.m_7755_().getString());
                return;
            }

            // Every purchase type charges through LightmansCurrencyCompat and consults
            // OpenPACCompat, so both mods must be loaded before any type is considered.
            if (!ClaimShopMod.LIGHTMANS_LOADED || !ClaimShopMod.OPAC_LOADED)
            {
                player.m_213846_(Component.m_237113_("[ClaimShop] Required mods not installed on server."));
                return;
            }

            if (!LightmansCurrencyCompat.isAvailable())
            {
                player.m_213846_(Component.m_237113_("[ClaimShop] Lightman's Currency API unavailable."));
                return;
            }

            // Block if chunk is protected by an admin
            ResourceLocation dim = player.m_9236_().m_46472_().m_135782_();
            // Admin protection blocks every purchase type, including a forceload on a chunk the
            // player already holds.
            if (ProtectedChunksData.get(player.m_20194_()).isProtected(dim, player.m_146902_()))
            {
                player.m_213846_(Component.m_237113_(
                    "§c[ClaimShop] This chunk has been protected by an admin and cannot be purchased."));
                return;
            }

            // Block if chunk belongs to a nation
            if (ClaimShopMod.NATIONS_LOADED)
            {
                String nationOwner = NationsCompat.ownerName(
                    player.m_20194_(), dim,
                    player.m_146902_().f_45578_,
                    player.m_146902_().f_45579_);
                if (nationOwner != null)
                {
                    player.m_213846_(Component.m_237113_(
                        "§c[ClaimShop] This chunk belongs to the nation " + nationOwner + "."));
                    return;
                }
            }

            // Rented chunks can't be forceloaded.
            if ((pkt.purchaseType == CLAIM_AND_FORCELOAD || pkt.purchaseType == FORCELOAD_ONLY) &&
                RentManager.isRented(player.m_20194_(), dim,
                        player.m_146902_().f_45578_, player.m_146902_().f_45579_))
            {
                player.m_213846_(Component.m_237113_("§c[ClaimShop] Rented chunks can't be forceloaded."));
                return;
            }

            // Per-purchase-type permission check.
            boolean isServerClaimPurchase = pkt.purchaseType == BUY_SERVER_CLAIM;
            boolean hasTypePermission = isServerClaimPurchase
                    ? ClaimShopPermissions.canClaimServer(player)
                    : ClaimShopPermissions.canClaim(player);
            if (!hasTypePermission)
            {
                String node = isServerClaimPurchase ? "claimshop.claimserver" : "claimshop.claim";
                player.m_213846_(Component.m_237113_(
                        "§c[ClaimShop] You don't have permission to do that (" + node + ")."));
                ClaimShopMod.LOGGER.warn("[ClaimShop] {} attempted a purchase without {} permission!",
                        player.m_7755_().getString(), node);
                return;
            }

            switch (pkt.purchaseType)
            {
                case CLAIM_ONLY            -> handleClaimOnly(player);
                case CLAIM_AND_FORCELOAD   -> handleClaimAndForceload(player);
                case FORCELOAD_ONLY        -> handleForceloadOnly(player);
                case BUY_SERVER_CLAIM      -> handleBuyServerClaim(player);
                case CLAIM_FOR_NATION      -> handleNationClaim(player);
                default -> player.m_213846_(Component.m_237113_("[ClaimShop] Unknown purchase type."));
            }
        });
        ctx.get().setPacketHandled(true);
    }

    private static void handleClaimOnly(ServerPlayer player)
    {
        // The price is charged before the claim is attempted. Any result other than SUCCESS
        // refunds the full price, so the player keeps paying only for a claim that took.
        long price = ClaimShopConfig.COMMON.claimPrice.get();
        if (!LightmansCurrencyCompat.tryChargePlayer(player, price))
        {
            player.m_213846_(Component.m_237113_("§c[ClaimShop] Not enough money! You need " +
                formatCoins(price) + "."));
            return;
        }
        OpenPACCompat.ClaimAttemptResult result = OpenPACCompat.tryClaim(player);
        if (result == OpenPACCompat.ClaimAttemptResult.SUCCESS)
            player.m_213846_(Component.m_237113_("§a[ClaimShop] Chunk claimed! §7(" + formatCoins(price) + " paid)"));
        else
        {
            LightmansCurrencyCompat.refundPlayer(player, price);
            player.m_213846_(Component.m_237113_("§c[ClaimShop] Claim failed (" + result.name() + "). Refunded."));
        }
    }

    private static void handleClaimAndForceload(ServerPlayer player)
    {
        long claimPrice = ClaimShopConfig.COMMON.claimPrice.get();
        long forceloadPrice = ClaimShopConfig.COMMON.forceloadPrice.get();
        // For example, claimPrice 1000 and forceloadPrice 500 charge 1500 in one call. A failed
        // claim returns all 1500. A successful claim followed by a failed forceload returns only
        // 500, and the claim stays.
        long total = claimPrice + forceloadPrice;

        // The forceload switch is checked before any charge, so with forceload disabled the whole
        // combined purchase is refused, claim included.
        if (!ClaimShopConfig.COMMON.allowForceload.get())
        {
            player.m_213846_(Component.m_237113_("§c[ClaimShop] Forceloading is disabled."));
            return;
        }

        if (!LightmansCurrencyCompat.tryChargePlayer(player, total))
        {
            player.m_213846_(Component.m_237113_("§c[ClaimShop] Not enough money! You need " +
                formatCoins(total) + "."));
            return;
        }

        OpenPACCompat.ClaimAttemptResult claimResult = OpenPACCompat.tryClaim(player);
        if (claimResult != OpenPACCompat.ClaimAttemptResult.SUCCESS)
        {
            LightmansCurrencyCompat.refundPlayer(player, total);
            player.m_213846_(Component.m_237113_("§c[ClaimShop] Claim failed (" + claimResult.name() + "). Refunded."));
            return;
        }

        OpenPACCompat.ClaimAttemptResult flResult = OpenPACCompat.tryForceload(player);
        if (flResult == OpenPACCompat.ClaimAttemptResult.SUCCESS)
            player.m_213846_(Component.m_237113_("§a[ClaimShop] Chunk claimed & forceloaded! §7(" + formatCoins(total) + " paid)"));
        else
        {
            LightmansCurrencyCompat.refundPlayer(player, forceloadPrice);
            player.m_213846_(Component.m_237113_("§e[ClaimShop] Chunk claimed but forceload failed. Forceload cost refunded."));
        }
    }

    private static void handleBuyServerClaim(ServerPlayer player)
    {
        if (!ClaimShopConfig.COMMON.allowBuyingServerClaims.get())
        {
            player.m_213846_(Component.m_237113_("§c[ClaimShop] Buying server-owned land is disabled."));
            return;
        }
        // Server ownership is checked before charging, so choosing the wrong chunk costs nothing.
        // tryBuyServerClaim can still fail afterwards, and then the price is refunded.
        if (!OpenPACCompat.isChunkServerClaimed(player))
        {
            player.m_213846_(Component.m_237113_("§c[ClaimShop] This chunk is not owned by the server."));
            return;
        }
        long price = ClaimShopConfig.COMMON.serverClaimPrice.get();
        if (!LightmansCurrencyCompat.tryChargePlayer(player, price))
        {
            player.m_213846_(Component.m_237113_("§c[ClaimShop] Not enough money! You need " + formatCoins(price) + "."));
            return;
        }
        OpenPACCompat.ClaimAttemptResult result = OpenPACCompat.tryBuyServerClaim(player);
        if (result == OpenPACCompat.ClaimAttemptResult.SUCCESS)
            player.m_213846_(Component.m_237113_("§a[ClaimShop] You bought this chunk from the server! §7(" + formatCoins(price) + " paid)"));
        else
        {
            LightmansCurrencyCompat.refundPlayer(player, price);
            player.m_213846_(Component.m_237113_("§c[ClaimShop] Purchase failed (" + result.name() + "). Refunded."));
        }
    }

    private static void handleNationClaim(ServerPlayer player)
    {
        // Nation claims need both the Nations mod and the config switch. checkCanClaim returns
        // either null or an error text, and that text is passed to the player as is.
        if (!ClaimShopMod.NATIONS_LOADED || !ClaimShopConfig.COMMON.allowNationClaims.get())
        {
            player.m_213846_(Component.m_237113_("§c[ClaimShop] Nation claims are disabled."));
            return;
        }
        String err = NationsCompat.checkCanClaim(player);
        if (err != null)
        {
            player.m_213846_(Component.m_237113_("§c[ClaimShop] " + err));
            return;
        }
        // Only a chunk with no claim at all can go to a nation. The charge comes after every
        // check, so each refusal up to here is free.
        if (!OpenPACCompat.isChunkUnclaimed(player))
        {
            player.m_213846_(Component.m_237113_("§c[ClaimShop] This chunk is already claimed."));
            return;
        }
        long price = ClaimShopConfig.COMMON.nationClaimPrice.get();
        if (!LightmansCurrencyCompat.tryChargePlayer(player, price))
        {
            player.m_213846_(Component.m_237113_("§c[ClaimShop] Not enough money! You need " + formatCoins(price) + "."));
            return;
        }
        // NationsCompat.claim reports only a boolean, with no reason, so the failure text is
        // generic and the full price is returned.
        if (NationsCompat.claim(player))
            player.m_213846_(Component.m_237113_("§a[ClaimShop] Chunk claimed for your nation! §7(" + formatCoins(price) + " paid)"));
        else
        {
            LightmansCurrencyCompat.refundPlayer(player, price);
            player.m_213846_(Component.m_237113_("§c[ClaimShop] Nation claim failed. Refunded."));
        }
    }

    private static void handleForceloadOnly(ServerPlayer player)
    {
        if (!ClaimShopConfig.COMMON.allowForceload.get())
        {
            player.m_213846_(Component.m_237113_("§c[ClaimShop] Forceloading is disabled."));
            return;
        }

        // With requireClaimFirst on, the player must already hold the claim. With it off, any
        // chunk that passed the gates can be forceloaded, subject to tryForceload's result.
        if (ClaimShopConfig.COMMON.requireClaimFirst.get() &&
            !OpenPACCompat.isChunkClaimedByPlayer(player))
        {
            player.m_213846_(Component.m_237113_("§c[ClaimShop] You must claim this chunk first."));
            return;
        }

        long price = ClaimShopConfig.COMMON.forceloadPrice.get();
        if (!LightmansCurrencyCompat.tryChargePlayer(player, price))
        {
            player.m_213846_(Component.m_237113_("§c[ClaimShop] Not enough money! You need " +
                formatCoins(price) + "."));
            return;
        }

        OpenPACCompat.ClaimAttemptResult result = OpenPACCompat.tryForceload(player);
        if (result == OpenPACCompat.ClaimAttemptResult.SUCCESS)
            player.m_213846_(Component.m_237113_("§a[ClaimShop] Chunk forceloaded! §7(" + formatCoins(price) + " paid)"));
        else
        {
            LightmansCurrencyCompat.refundPlayer(player, price);
            player.m_213846_(Component.m_237113_("§c[ClaimShop] Forceload failed. Refunded."));
        }
    }

    /**
     * Breaks the value down greedily into six coin names from largest to smallest, adding an "s"
     * when a count exceeds one. For example, 12345 yields 1 Diamond Coin, 2 Emerald Coins, 3 Gold
     * Coins, 4 Iron Coins, 5 Copper Coins. Zero and negative values read "free".
     */
    public static String formatCoins(long value)
    {
        if (value <= 0) return "free";
        StringBuilder sb = new StringBuilder();
        long[] denominations = {100000, 10000, 1000, 100, 10, 1};
        String[] names = {"Netherite Coin", "Diamond Coin", "Emerald Coin",
                          "Gold Coin", "Iron Coin", "Copper Coin"};
        long remaining = value;
        for (int i = 0; i < denominations.length; i++)
        {
            long denom = denominations[i];
            long count = remaining / denom;
            if (count > 0)
            {
                if (sb.length() > 0) sb.append(", ");
                sb.append(count).append(" ").append(names[i]);
                if (count > 1) sb.append("s");
                remaining -= count * denom;
            }
        }
        return sb.isEmpty() ? value + " units" : sb.toString();
    }
}

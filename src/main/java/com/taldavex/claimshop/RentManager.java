/*
 * Handles renting claimed chunks: listing, taking a rental, charging each period, ending rentals,
 * and holding unpaid landlord money. Listings and rentals share one string key per chunk from
 * RentData.key. Renting moves a chunk from listings to rentals and transfers claim ownership
 * through OpenPACCompat. Ending a rental hands the claim back. Money goes through
 * LightmansCurrencyCompat. The tick handler charges due rent every 200 server ticks, and the login
 * handler pays out held money. Every change to RentData here is followed by m_77762_().
 */
package com.taldavex.claimshop;

import com.taldavex.claimshop.compat.lc.LightmansCurrencyCompat;
import com.taldavex.claimshop.compat.nations.NationsCompat;
import com.taldavex.claimshop.compat.opac.OpenPACCompat;
import com.taldavex.claimshop.config.ClaimShopConfig;
import com.taldavex.claimshop.data.ProtectedChunksData;
import com.taldavex.claimshop.data.RentData;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Rent bookkeeping. All state lives in {@link RentData}. A chunk is in one of these states:
 *
 * <ul>
 *   <li><b>Listed</b> - a {@link RentData.Listing}; the landlord still owns it; another
 *       player can rent it.</li>
 *   <li><b>Rented</b> - a {@link RentData.Rental}; the tenant owns the claim while rent
 *       is paid each period; it returns to the landlord when the rental ends.</li>
 * </ul>
 *
 * Rent that cannot be paid out to a landlord waits in {@link RentData#pending}.
 * Money goes through the {@link LightmansCurrencyCompat} uuid helpers, with the
 * configured rent tax withheld from the landlord's share.
 */
public class RentManager {

    /**
     * View.state uses these codes. view checks rentals before listings, so a chunk found in both
     * would report a rental state.
     */
    public static final int NONE = 0;
    public static final int LISTED_MINE = 1;
    public static final int LISTED_OTHER = 2;
    public static final int RENTED_BY_ME = 3;
    public static final int RENTED_OUT_BY_ME = 4;
    public static final int RENTED_OTHER = 5;

    /**
     * Due times are kept in the same units as this value. The code uses 1200 of them per minute,
     * both when building periodTicks and when turning time left into minutes.
     */
    private static long now(MinecraftServer s) {
        return s.m_129783_().m_46467_();
    }

    /**
     * The message is sent only if the lookup finds a player. Otherwise it is dropped, not stored
     * for later.
     */
    private static void tell(MinecraftServer s, UUID id, String msg) {
        ServerPlayer p = s.m_6846_().m_11259_(id);
        if (p != null) {
            p.m_213846_(Component.m_237113_(msg));
        }
    }

    /** Pay a landlord, minus the configured rent tax; escrow on failure. */
    private static void payLandlord(MinecraftServer s, RentData d, UUID landlord, long amount) {
        // Multiplying before dividing keeps small taxes from truncating to zero too early. For
        // example, 1000 units at 5% gives tax 50 and net 950, while 99 units at 5% gives 495/100 =
        // 4 and net 95.
        long tax = amount * ClaimShopConfig.COMMON.rentTaxPercent.get() / 100L;
        long net = amount - tax;
        // With a 100% tax, net is 0. In that case nothing is paid or escrowed, and the whole
        // amount is withheld.
        if (net <= 0) {
            return;
        }
        if (!LightmansCurrencyCompat.payUuid(s, landlord, net)) {
            // A failed payout is added to the landlord's pending balance, which flushPending
            // delivers at a later login.
            d.addPending(landlord, net);
        }
    }

    /** Deliver escrowed rent to the player. */
    public static void flushPending(ServerPlayer p) {
        RentData d = RentData.get(p.m_20194_());
        // The whole pending balance is paid in one payment.
        Long amt = d.pending.get(p.m_20148_());
        if (amt == null || amt <= 0) {
            return;
        }
        // The balance is removed only after payment succeeds. If the payout fails, it stays
        // pending and is tried again at the next login, with no message to the player.
        if (LightmansCurrencyCompat.payUuid(p.m_20194_(), p.m_20148_(), amt)) {
            d.pending.remove(p.m_20148_());
            d.m_77762_();
            p.m_213846_(Component.m_237113_("§a[ClaimShop] You received §e" + amt + " units §aof pending rent."));
        }
    }

    /** The rental state of one chunk, as seen by a player. */
    public record View(int state, long price, long minutesLeft, String other) {}

    public static View view(ServerPlayer p, ResourceLocation dim, int cx, int cz) {
        RentData d = RentData.get(p.m_20194_());
        String k = RentData.key(dim, cx, cz);
        RentData.Rental r = d.rentals.get(k);
        if (r != null) {
            // Floor division turns ticks into whole minutes; for example, 2500 ticks left shows as
            // 2. Charging happens only every 200 ticks, so nextDue can already be past, and max
            // clamps that to 0.
            long mins = Math.max(0, (r.nextDue - now(p.m_20194_())) / 1200L);
            if (r.tenant.equals(p.m_20148_())) {
                // "other" is the opposite party: the landlord's name for the tenant, and the
                // tenant's name for the landlord and for bystanders.
                return new View(RENTED_BY_ME, r.price, mins, r.landlordName);
            }
            if (r.landlord.equals(p.m_20148_())) {
                return new View(RENTED_OUT_BY_ME, r.price, mins, r.tenantName);
            }
            return new View(RENTED_OTHER, r.price, mins, r.tenantName);
        }
        RentData.Listing l = d.listings.get(k);
        if (l != null) {
            // A listing has no running clock, so minutesLeft is always 0 and the name is the
            // landlord's.
            return new View(l.landlord.equals(p.m_20148_()) ? LISTED_MINE : LISTED_OTHER,
                    l.price, 0, l.landlordName);
        }
        return new View(NONE, 0, 0, "");
    }

    public static boolean isRented(MinecraftServer s, ResourceLocation dim, int cx, int cz) {
        return RentData.get(s).rentals.containsKey(RentData.key(dim, cx, cz));
    }

    /** Put the claim you stand on up for rent. */
    public static void list(ServerPlayer p, long price) {
        // The checks run in a fixed order: config switch, permission, price range, protection,
        // nation ownership, claim ownership, and an existing rental. The first failure sends its
        // message and stops.
        MinecraftServer s = p.m_20194_();
        if (!ClaimShopConfig.COMMON.allowRent.get()) {
            p.m_213846_(Component.m_237113_("§c[ClaimShop] Renting is disabled."));
            return;
        }
        if (!ClaimShopPermissions.canRentOut(p)) {
            p.m_213846_(Component.m_237113_("§c[ClaimShop] You don't have permission to rent out claims (claimshop.rent.list)."));
            return;
        }
        long min = ClaimShopConfig.COMMON.minRentPrice.get();
        long max = ClaimShopConfig.COMMON.maxRentPrice.get();
        // Both bounds are inclusive. A price equal to min or max is accepted.
        if (price < min || price > max) {
            p.m_213846_(Component.m_237113_("§c[ClaimShop] Rent must be between " + min + " and " + max + " units per period."));
            return;
        }
        ResourceLocation dim = p.m_9236_().m_46472_().m_135782_();
        int cx = p.m_146902_().f_45578_;
        int cz = p.m_146902_().f_45579_;
        if (ProtectedChunksData.get(s).isProtected(dim, cx, cz)) {
            p.m_213846_(Component.m_237113_("§c[ClaimShop] This chunk is protected."));
            return;
        }
        // Nation chunks can't be rented.
        if (ClaimShopMod.NATIONS_LOADED && NationsCompat.ownerName(s, dim, cx, cz) != null) {
            p.m_213846_(Component.m_237113_("§c[ClaimShop] Nation chunks can't be rented."));
            return;
        }
        // You can only list claims you own.
        if (!OpenPACCompat.isChunkClaimedByPlayer(p)) {
            p.m_213846_(Component.m_237113_("§c[ClaimShop] You can only rent out chunks you own."));
            return;
        }
        RentData d = RentData.get(s);
        String k = RentData.key(dim, cx, cz);
        // Refusing rented chunks keeps a key out of listings while it is in rentals.
        if (d.rentals.containsKey(k)) {
            p.m_213846_(Component.m_237113_("§c[ClaimShop] This chunk is already rented."));
            return;
        }
        RentData.Listing l = new RentData.Listing();
        l.landlord = p.m_20148_();
        l.landlordName = p.m_36316_().getName();
        l.price = price;
        // put replaces any existing listing for this chunk, so listing again changes the price.
        d.listings.put(k, l);
        d.m_77762_();
        p.m_213846_(Component.m_237113_("§a[ClaimShop] Chunk listed for rent at §e" + price
                + " units §aper " + ClaimShopConfig.COMMON.rentPeriodMinutes.get() + " min."));
    }

    public static void unlist(ServerPlayer p) {
        RentData d = RentData.get(p.m_20194_());
        String k = RentData.key(p.m_9236_().m_46472_().m_135782_(), p.m_146902_().f_45578_, p.m_146902_().f_45579_);
        RentData.Listing l = d.listings.get(k);
        // Nothing happens, and no message is sent, when the chunk has no listing or the player is
        // not its landlord.
        if (l == null || !l.landlord.equals(p.m_20148_())) {
            return;
        }
        d.listings.remove(k);
        d.m_77762_();
        p.m_213846_(Component.m_237113_("§a[ClaimShop] Listing removed."));
    }

    /** Rent the listed chunk the player stands on. */
    public static void rent(ServerPlayer p) {
        // Money is taken before ownership changes and refunded if the change fails. The listing is
        // removed only after the transfer succeeds.
        MinecraftServer s = p.m_20194_();
        if (!ClaimShopConfig.COMMON.allowRent.get()) {
            p.m_213846_(Component.m_237113_("§c[ClaimShop] Renting is disabled."));
            return;
        }
        if (!ClaimShopPermissions.canRent(p)) {
            p.m_213846_(Component.m_237113_("§c[ClaimShop] You don't have permission to rent claims (claimshop.rent)."));
            return;
        }
        ResourceLocation dim = p.m_9236_().m_46472_().m_135782_();
        int cx = p.m_146902_().f_45578_;
        int cz = p.m_146902_().f_45579_;
        RentData d = RentData.get(s);
        String k = RentData.key(dim, cx, cz);
        RentData.Listing l = d.listings.get(k);
        if (l == null || d.rentals.containsKey(k)) {
            p.m_213846_(Component.m_237113_("§c[ClaimShop] This chunk is not available for rent."));
            return;
        }
        if (l.landlord.equals(p.m_20148_())) {
            p.m_213846_(Component.m_237113_("§c[ClaimShop] You can't rent your own chunk."));
            return;
        }
        OpenPACCompat.ClaimState st = OpenPACCompat.getClaimState(s, dim, cx, cz);
        // The live claim owner must still match the listing's landlord. A chunk that is unclaimed
        // or owned by someone else drops its listing instead of being rented.
        if (st == null || !l.landlord.equals(st.owner())) {
            // The listing is stale (chunk unclaimed, or owner changed out from under it).
            d.listings.remove(k);
            d.m_77762_();
            p.m_213846_(Component.m_237113_("§c[ClaimShop] That listing is no longer valid."));
            return;
        }
        if (ClaimShopConfig.COMMON.rentRequiresFreeSlot.get()) {
            // This check runs only when rentRequiresFreeSlot is enabled. Zero or a negative count
            // blocks the rental.
            int free = OpenPACCompat.remainingClaimSlots(p);
            if (free <= 0) {
                p.m_213846_(Component.m_237113_("§c[ClaimShop] You have no free claim slots."));
                return;
            }
        }
        if (!LightmansCurrencyCompat.tryChargePlayer(p, l.price)) {
            p.m_213846_(Component.m_237113_("§c[ClaimShop] Not enough money! You need " + l.price + " units."));
            return;
        }
        // Hand the chunk over: the tenant now owns it.
        if (!OpenPACCompat.setOwner(s, dim, cx, cz, p.m_20148_(), 0, false)) {
            LightmansCurrencyCompat.refundPlayer(p, l.price);
            p.m_213846_(Component.m_237113_("§c[ClaimShop] Rental failed. Refunded."));
            return;
        }
        RentData.Rental r = new RentData.Rental();
        r.dim = dim.toString();
        r.x = cx;
        r.z = cz;
        r.landlord = l.landlord;
        r.landlordName = l.landlordName;
        r.tenant = p.m_20148_();
        r.tenantName = p.m_36316_().getName();
        r.price = l.price;
        // The period is fixed when the rental starts, so later config changes leave existing
        // rentals unchanged. For example, 60 minutes becomes 72000 ticks.
        r.periodTicks = ClaimShopConfig.COMMON.rentPeriodMinutes.get() * 1200L;
        r.nextDue = now(s) + r.periodTicks;
        r.origSub = st.subConfig();
        r.origForceload = st.forceload();
        d.listings.remove(k);
        d.rentals.put(k, r);
        d.m_77762_();
        // Rent for the first period flows to the landlord immediately.
        payLandlord(s, d, r.landlord, r.price);
        p.m_213846_(Component.m_237113_("§a[ClaimShop] You rented this chunk from " + r.landlordName
                + " for §e" + r.price + " units§a per period."));
        tell(s, r.landlord, "§a[ClaimShop] " + r.tenantName + " rented your chunk ["
                + cx + ", " + cz + "] for " + r.price + " units per period.");
    }

    /** The tenant walks out / the landlord cancels at the period boundary. */
    public static void endOrStop(ServerPlayer p) {
        // A tenant ends the rental at once. A landlord only sets noRenew. Anyone else, or a chunk
        // with no rental, gets no effect and no message.
        MinecraftServer s = p.m_20194_();
        RentData d = RentData.get(s);
        String k = RentData.key(p.m_9236_().m_46472_().m_135782_(), p.m_146902_().f_45578_, p.m_146902_().f_45579_);
        RentData.Rental r = d.rentals.get(k);
        if (r == null) {
            return;
        }
        if (r.tenant.equals(p.m_20148_())) {
            // Tenant leaves mid-period: no refund; the chunk drops back to the landlord,
            // who can re-list it.
            endRental(s, d, k, r, "§e[ClaimShop] " + r.tenantName + " left your rented chunk ["
                    + r.x + ", " + r.z + "]. It is back in your hands.");
            p.m_213846_(Component.m_237113_("§a[ClaimShop] You left the rental. No refund for the current period."));
        } else if (r.landlord.equals(p.m_20148_())) {
            // The tick handler reads noRenew at the next due time and ends the rental instead of
            // charging.
            r.noRenew = true;
            d.m_77762_();
            p.m_213846_(Component.m_237113_("§a[ClaimShop] The rental will end at the end of the current period."));
            tell(s, r.tenant, "§e[ClaimShop] " + r.landlordName + " will not renew your rental of ["
                    + r.x + ", " + r.z + "].");
        }
    }

    /**
     * Ownership goes back only if the tenant still holds the claim. If someone else owns it now,
     * the claim is left as it is.
     */
    private static void endRental(MinecraftServer s, RentData d, String k, RentData.Rental r, String landlordMsg) {
        ResourceLocation dim = new ResourceLocation(r.dim);
        OpenPACCompat.ClaimState st = OpenPACCompat.getClaimState(s, dim, r.x, r.z);
        boolean stillTenanted = st != null && r.tenant.equals(st.owner());
        if (stillTenanted && !OpenPACCompat.setOwner(s, dim, r.x, r.z, r.landlord, r.origSub, r.origForceload)) {
            // A failed hand-back is only logged. The rental record is removed anyway below.
            ClaimShopMod.LOGGER.error("[ClaimShop] Failed to return chunk {} to landlord {}", k, r.landlord);
        }
        // The chunk returns to the landlord UNLISTED: no automatic re-listing.
        d.rentals.remove(k);
        d.m_77762_();
        tell(s, r.landlord, landlordMsg);
        tell(s, r.tenant, "§e[ClaimShop] Your rental of chunk [" + r.x + ", " + r.z + "] has ended.");
    }

    /**
     * Counts server ticks between rent passes. It keeps counting even when the needed mods are
     * absent.
     */
    private int tick = 0;

    /** Every 200 ticks: charge due rent, and end rentals that were not renewed
     *  or whose tenant couldn't pay. */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent e) {
        // Without this check the handler would count each tick twice, once per phase.
        if (e.phase != TickEvent.Phase.END) {
            return;
        }
        // The counter is incremented before the test, so the 200th call passes and resets it. That
        // gives one pass every 200 server ticks.
        if (++tick < 200) {
            return;
        }
        tick = 0;
        MinecraftServer s = e.getServer();
        if (s == null || !ClaimShopMod.OPAC_LOADED || !ClaimShopMod.LIGHTMANS_LOADED) {
            return;
        }
        try {
            RentData d = RentData.get(s);
            long now = now(s);
            // The keys are copied because endRental removes entries during the loop. Iterating the
            // live key set would throw ConcurrentModificationException.
            for (String k : new ArrayList<>(d.rentals.keySet())) {
                RentData.Rental r = d.rentals.get(k);
                if (r != null && now >= r.nextDue) {
                    if (r.noRenew) {
                        endRental(s, d, k, r, "§e[ClaimShop] Rental of [" + r.x + ", " + r.z
                                + "] ended; it is yours again.");
                        continue;
                    }
                    // The tenant is charged by UUID. Success pays the landlord less tax and starts
                    // the next period.
                    if (LightmansCurrencyCompat.chargeUuid(s, r.tenant, r.price)) {
                        payLandlord(s, d, r.landlord, r.price);
                        // The next period counts from this pass, not from the old due time. For
                        // example, rent due at 1000 but charged at 1150 falls due again at 1150
                        // plus periodTicks.
                        r.nextDue = now + r.periodTicks;
                        d.m_77762_();
                        tell(s, r.tenant, "§7[ClaimShop] Rent of " + r.price + " units paid for chunk ["
                                + r.x + ", " + r.z + "].");
                        tell(s, r.landlord, "§a[ClaimShop] Received " + r.price + " units rent for chunk ["
                                + r.x + ", " + r.z + "].");
                    } else {
                        // A tenant who can't pay loses the rental right away. There is no grace
                        // period.
                        endRental(s, d, k, r, "§e[ClaimShop] " + r.tenantName + " couldn't pay rent. Chunk ["
                                + r.x + ", " + r.z + "] is yours again.");
                    }
                }
            }
        } catch (Exception ex) {
            // An exception stops the rest of this pass. Any remaining due rentals are handled on
            // the next pass, 200 ticks later.
            ClaimShopMod.LOGGER.error("[ClaimShop] Rent tick error: {}", ex.getMessage(), ex);
        }
    }

    /** Escrowed rent reaches its owner when they log in. */
    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        // Payouts go through the currency mod, so pending rent is held until that mod is loaded.
        if (e.getEntity() instanceof ServerPlayer p && ClaimShopMod.LIGHTMANS_LOADED) {
            flushPending(p);
        }
    }
}

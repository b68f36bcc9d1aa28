/*
 * Persists the server's renting state as one saved record: listings offered by landlords, rentals
 * in force, and amounts owed to players. get() fetches the shared instance, and callers change the
 * three public maps directly, while addPending adds to a player's owed total. m_7176_ writes each
 * map as its own list of compound tags. load reads those lists back and rebuilds each rental's key
 * from its own Dim, X and Z.
 */
package com.taldavex.claimshop.data;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-wide persistent store for renting out claims: published listings,
 * active rentals and pending amounts owed to players, keyed by "dim|x|z"
 * for chunks and by player id for pending amounts.
 */
public class RentData extends SavedData {

    private static final String DATA_NAME = "claimshop_rent";

    /**
     * A listing carries no coordinates; its chunk is known only through its key in listings.
     */
    public static class Listing {
        public UUID landlord;
        public String landlordName;
        public long price;
    }

    /**
     * Unlike Listing, a rental stores its own dimension and coordinates, which load uses to
     * rebuild its map key.
     */
    public static class Rental {
        public String dim;
        public int x, z;
        public UUID landlord, tenant;
        public String landlordName, tenantName;
        public long price;          // price per period in coin value units
        public long periodTicks;    // payment period length in ticks
        public long nextDue;        // tick of the next charge
        // The landlord's claim state when renting started.
        public int origSub;
        public boolean origForceload;
        public boolean noRenew;     // rental is not to be renewed
    }

    /**
     * Insertion-ordered maps, so listings and rentals are saved and reloaded in the order they
     * were put in; pending is a plain HashMap with no set order.
     */
    public final Map<String, Listing> listings = new LinkedHashMap<>();
    public final Map<String, Rental> rentals = new LinkedHashMap<>();
    /** Pending amounts owed to players, keyed by player id. */
    public final Map<UUID, Long> pending = new HashMap<>();

    /**
     * String concatenation calls toString on dim, giving the same dim|x|z form as
     * ProtectedChunksData; e.g. minecraft:overworld, 3, -7 gives minecraft:overworld|3|-7.
     */
    public static String key(ResourceLocation dim, int x, int z) {
        return dim + "|" + x + "|" + z;
    }

    /**
     * Same lookup path as ProtectedChunksData.get but under its own DATA_NAME, so the two records
     * are stored apart.
     */
    public static RentData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(RentData::load, RentData::new, DATA_NAME);
    }

    /** Adds an amount to a player's pending total. */
    public void addPending(UUID id, long amount) {
        // merge adds to an existing total or starts a new one: 300 owed plus 200 gives 500, and an
        // absent id simply gets 200. m_77762_ runs on every call, even for an amount of 0, while
        // callers that write to the maps directly do not get this call.
        pending.merge(id, amount, Long::sum);
        m_77762_();
    }

    public static RentData load(CompoundTag t) {
        RentData d = new RentData();
        ListTag ls = t.m_128437_("Listings", 10);
        for (int i = 0; i < ls.size(); i++) {
            CompoundTag c = ls.m_128728_(i);
            Listing l = new Listing();
            l.landlord = c.m_128342_("Landlord");
            l.landlordName = c.m_128461_("LandlordName");
            l.price = c.m_128454_("Price");
            // Listings are keyed by the stored Key string, not rebuilt from coordinates.
            d.listings.put(c.m_128461_("Key"), l);
        }
        ListTag rs = t.m_128437_("Rentals", 10);
        for (int i = 0; i < rs.size(); i++) {
            CompoundTag c = rs.m_128728_(i);
            Rental r = new Rental();
            r.dim = c.m_128461_("Dim");
            r.x = c.m_128451_("X");
            r.z = c.m_128451_("Z");
            r.landlord = c.m_128342_("Landlord");
            r.tenant = c.m_128342_("Tenant");
            r.landlordName = c.m_128461_("LandlordName");
            r.tenantName = c.m_128461_("TenantName");
            r.price = c.m_128454_("Price");
            r.periodTicks = c.m_128454_("Period");
            r.nextDue = c.m_128454_("NextDue");
            r.origSub = c.m_128451_("OrigSub");
            r.origForceload = c.m_128471_("OrigFL");
            r.noRenew = c.m_128471_("NoRenew");
            // The key is rebuilt from Dim, X and Z instead of being read back, so it always
            // matches the rental's own position; two saved rentals at the same position leave only
            // the later one.
            d.rentals.put(key(new ResourceLocation(r.dim), r.x, r.z), r);
        }
        ListTag ps = t.m_128437_("Pending", 10);
        for (int i = 0; i < ps.size(); i++) {
            CompoundTag c = ps.m_128728_(i);
            // A repeated Id keeps the later amount rather than summing the two.
            d.pending.put(c.m_128342_("Id"), c.m_128454_("Amount"));
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag t) {
        ListTag ls = new ListTag();
        // Each listing's map key is written as Key, because Listing has no fields to rebuild it
        // from.
        listings.forEach((k, l) -> {
            CompoundTag c = new CompoundTag();
            c.m_128359_("Key", k);
            c.m_128362_("Landlord", l.landlord);
            c.m_128359_("LandlordName", l.landlordName);
            c.m_128356_("Price", l.price);
            ls.add(c);
        });
        t.m_128365_("Listings", ls);
        ListTag rs = new ListTag();
        // Rentals are written without their map key, since load recomputes it from the position
        // fields.
        for (Rental r : rentals.values()) {
            CompoundTag c = new CompoundTag();
            c.m_128359_("Dim", r.dim);
            c.m_128405_("X", r.x);
            c.m_128405_("Z", r.z);
            c.m_128362_("Landlord", r.landlord);
            c.m_128362_("Tenant", r.tenant);
            c.m_128359_("LandlordName", r.landlordName);
            c.m_128359_("TenantName", r.tenantName);
            c.m_128356_("Price", r.price);
            c.m_128356_("Period", r.periodTicks);
            c.m_128356_("NextDue", r.nextDue);
            c.m_128405_("OrigSub", r.origSub);
            c.m_128379_("OrigFL", r.origForceload);
            c.m_128379_("NoRenew", r.noRenew);
            rs.add(c);
        }
        t.m_128365_("Rentals", rs);
        ListTag ps = new ListTag();
        pending.forEach((id, amt) -> {
            CompoundTag c = new CompoundTag();
            c.m_128362_("Id", id);
            c.m_128356_("Amount", amt);
            ps.add(c);
        });
        t.m_128365_("Pending", ps);
        return t;
    }
}

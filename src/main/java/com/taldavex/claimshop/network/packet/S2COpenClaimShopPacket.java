/*
 * Carries one chunk's claim, forceload, rent and nation state, together with the player's prices,
 * balances and permissions, so the client can open the claim shop screen. The constructor stores
 * every value in a public final field. encode writes the fields to a FriendlyByteBuf, and decode
 * reads them back in the same order into a new instance. On receipt, handle queues a call to
 * ClaimShopScreen.open with the decoded packet, and that call runs only on the client dist.
 */
package com.taldavex.claimshop.network.packet;

import com.taldavex.claimshop.client.screen.ClaimShopScreen;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Each field is final and set once in the constructor, so the screen reads a fixed snapshot taken
 * when the packet was built.
 */
public class S2COpenClaimShopPacket {
    public final long claimPrice;
    public final long forceloadPrice;
    public final long serverClaimPrice;
    public final long playerBalance;
    public final long walletBalance;
    public final long bankBalance;
    /**
     * chunkX and chunkZ are two separate int fields that are written and read one after the other.
     */
    public final int  chunkX, chunkZ;
    public final boolean alreadyClaimed;
    public final boolean alreadyForceloaded;
    public final boolean isServerClaimed;
    public final boolean claimedByOther;
    public final int  remainingClaims;
    public final boolean forceloadEnabled;
    public final boolean serverClaimsEnabled;
    public final boolean isProtected;
    public final boolean canClaim;
    /**
     * rentState goes over the wire as a plain int, and the code that builds and reads this packet
     * decides what its values mean.
     */
    public final int  rentState;
    public final long rentPrice;
    public final int  rentPeriodMinutes;
    public final long rentMinutesLeft;
    public final String rentOther;
    public final boolean rentEnabled;
    public final long minRentPrice;
    public final long maxRentPrice;
    public final String nationOwner;
    public final int  nationSlots;
    public final long nationClaimPrice;
    public final boolean nationClaimEnabled;

    /**
     * Parameter order is the order decode reads values, so adding a field means changing the field
     * list, constructor, encode and decode together. Swapping two parameters of the same type,
     * such as rentPrice and rentMinutesLeft, would still compile but would silently exchange their
     * values.
     */
    public S2COpenClaimShopPacket(
            long claimPrice, long forceloadPrice, long serverClaimPrice,
            long playerBalance, long walletBalance, long bankBalance,
            int chunkX, int chunkZ, boolean alreadyClaimed, boolean alreadyForceloaded,
            boolean isServerClaimed, boolean claimedByOther,
            int remainingClaims, boolean forceloadEnabled, boolean serverClaimsEnabled,
            boolean isProtected, boolean canClaim,
            int rentState, long rentPrice, int rentPeriodMinutes, long rentMinutesLeft, String rentOther,
            boolean rentEnabled, long minRentPrice, long maxRentPrice,
            String nationOwner, int nationSlots, long nationClaimPrice, boolean nationClaimEnabled) {
        this.claimPrice = claimPrice; this.forceloadPrice = forceloadPrice; this.serverClaimPrice = serverClaimPrice;
        this.playerBalance = playerBalance; this.walletBalance = walletBalance; this.bankBalance = bankBalance;
        this.chunkX = chunkX; this.chunkZ = chunkZ; this.alreadyClaimed = alreadyClaimed; this.alreadyForceloaded = alreadyForceloaded;
        this.isServerClaimed = isServerClaimed; this.claimedByOther = claimedByOther;
        this.remainingClaims = remainingClaims; this.forceloadEnabled = forceloadEnabled;
        this.serverClaimsEnabled = serverClaimsEnabled; this.isProtected = isProtected; this.canClaim = canClaim;
        this.rentState = rentState; this.rentPrice = rentPrice; this.rentPeriodMinutes = rentPeriodMinutes;
        this.rentMinutesLeft = rentMinutesLeft; this.rentOther = rentOther; this.rentEnabled = rentEnabled;
        this.minRentPrice = minRentPrice; this.maxRentPrice = maxRentPrice;
        this.nationOwner = nationOwner; this.nationSlots = nationSlots; this.nationClaimPrice = nationClaimPrice;
        this.nationClaimEnabled = nationClaimEnabled;
    }

    /**
     * Fields go out in a fixed order with no tags, so decode must read them in exactly this order.
     * The size varies with the two strings, rentOther and nationOwner, each written with its length.
     */
    public static void encode(S2COpenClaimShopPacket pkt, FriendlyByteBuf buf) {
        // The fixed part is 11 longs (88 bytes), 6 ints (24 bytes) and 10 booleans (10 bytes), 122
        // bytes in all, with the two strings added on top.
        buf.writeLong(pkt.claimPrice); buf.writeLong(pkt.forceloadPrice); buf.writeLong(pkt.serverClaimPrice);
        buf.writeLong(pkt.playerBalance); buf.writeLong(pkt.walletBalance); buf.writeLong(pkt.bankBalance);
        buf.writeInt(pkt.chunkX); buf.writeInt(pkt.chunkZ); buf.writeBoolean(pkt.alreadyClaimed);
        buf.writeBoolean(pkt.alreadyForceloaded); buf.writeBoolean(pkt.isServerClaimed);
        buf.writeBoolean(pkt.claimedByOther); buf.writeInt(pkt.remainingClaims);
        buf.writeBoolean(pkt.forceloadEnabled); buf.writeBoolean(pkt.serverClaimsEnabled);
        buf.writeBoolean(pkt.isProtected); buf.writeBoolean(pkt.canClaim);
        buf.writeInt(pkt.rentState); buf.writeLong(pkt.rentPrice); buf.writeInt(pkt.rentPeriodMinutes);
        // rentOther is written with m_130070_ between rentMinutesLeft and rentEnabled, and decode
        // reads it with m_130277_ at that same position.
        buf.writeLong(pkt.rentMinutesLeft); buf.m_130070_(pkt.rentOther); buf.writeBoolean(pkt.rentEnabled);
        buf.writeLong(pkt.minRentPrice); buf.writeLong(pkt.maxRentPrice);
        buf.m_130070_(pkt.nationOwner); buf.writeInt(pkt.nationSlots); buf.writeLong(pkt.nationClaimPrice);
        buf.writeBoolean(pkt.nationClaimEnabled);
    }

    /**
     * Java evaluates arguments left to right, so each read lands in the parameter that encode
     * wrote at that position. For example, the sixth readLong becomes bankBalance and the next
     * readInt becomes chunkX.
     */
    public static S2COpenClaimShopPacket decode(FriendlyByteBuf buf) {
        return new S2COpenClaimShopPacket(
                buf.readLong(), buf.readLong(), buf.readLong(),
                buf.readLong(), buf.readLong(), buf.readLong(),
                buf.readInt(), buf.readInt(), buf.readBoolean(),
                buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readInt(),
                buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                buf.readInt(), buf.readLong(), buf.readInt(),
                buf.readLong(), buf.m_130277_(), buf.readBoolean(),
                buf.readLong(), buf.readLong(),
                buf.m_130277_(), buf.readInt(), buf.readLong(),
                buf.readBoolean());
    }

    public static void handle(S2COpenClaimShopPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork moves the screen opening onto the game thread instead of the network thread.
        // unsafeRunWhenOn with Dist.CLIENT runs the supplied action only on the client, so
        // ClaimShopScreen is never invoked on a dedicated server.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClaimShopScreen.open(pkt)));
        // The packet is marked handled right away, before the queued work runs, so Forge counts it
        // as processed.
        ctx.get().setPacketHandled(true);
    }
}

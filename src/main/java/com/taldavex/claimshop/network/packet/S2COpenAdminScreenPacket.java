/*
 * Carries the player's current dimension, chunk coordinates and protected flag, plus a list of
 * protected chunk entries, from server to client, where it opens the admin screen. encode and
 * decode read and write the same fields in the same order, so any change to one must be mirrored
 * in the other. handle defers the screen opening to the game thread and runs it only on the client
 * side.
 */
package com.taldavex.claimshop.network.packet;

import com.taldavex.claimshop.client.screen.ClaimShopAdminScreen;
import com.taldavex.claimshop.data.ProtectedChunksData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent from server → client to open the {@link ClaimShopAdminScreen}.
 *
 * Carries:
 *  - The player's current dimension + chunk + whether it is currently protected.
 *  - The full list of currently protected chunks.
 */
public class S2COpenAdminScreenPacket {

    public final String currentDimension;
    public final int    currentX;
    public final int    currentZ;
    public final boolean currentChunkProtected;

    public final List<ProtectedChunksData.Entry> allEntries;

    public S2COpenAdminScreenPacket(String currentDimension, int currentX, int currentZ,
                                    boolean currentChunkProtected,
                                    List<ProtectedChunksData.Entry> allEntries) {
        this.currentDimension      = currentDimension;
        this.currentX              = currentX;
        this.currentZ              = currentZ;
        this.currentChunkProtected = currentChunkProtected;
        // The list is kept as passed in, so encode later walks whatever this reference holds at
        // that time.
        this.allEntries            = allEntries;
    }

    // ── Codec ─────────────────────────────────────────────────────────────────

    public static void encode(S2COpenAdminScreenPacket pkt, FriendlyByteBuf buf) {
        buf.m_130070_(pkt.currentDimension);
        buf.writeInt(pkt.currentX);
        buf.writeInt(pkt.currentZ);
        buf.writeBoolean(pkt.currentChunkProtected);
        // The count prefix tells decode how many entries follow; two entries, for example, give 2
        // and then two groups of dimension, x and z.
        buf.writeInt(pkt.allEntries.size());
        for (ProtectedChunksData.Entry e : pkt.allEntries) {
            buf.m_130070_(e.dimension());
            buf.writeInt(e.x());
            buf.writeInt(e.z());
        }
    }

    public static S2COpenAdminScreenPacket decode(FriendlyByteBuf buf) {
        String dim       = buf.m_130277_();
        int x            = buf.readInt();
        int z            = buf.readInt();
        boolean protectedNow = buf.readBoolean();
        int count        = buf.readInt();
        // count sets only the starting capacity. A count of 0 yields an empty list and skips the
        // loop.
        List<ProtectedChunksData.Entry> entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            String eDim = buf.m_130277_();
            int    eX   = buf.readInt();
            int    eZ   = buf.readInt();
            entries.add(new ProtectedChunksData.Entry(eDim, eX, eZ));
        }
        return new S2COpenAdminScreenPacket(dim, x, z, protectedNow, entries);
    }

    // ── Handler (client side) ─────────────────────────────────────────────────

    public static void handle(S2COpenAdminScreenPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork moves the work off the network thread, and unsafeRunWhenOn limits the screen
        // call to the client dist.
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                        () -> ClaimShopAdminScreen.open(pkt)
                )
        );
        // The packet is flagged as handled right away, before the queued work runs.
        ctx.get().setPacketHandled(true);
    }
}

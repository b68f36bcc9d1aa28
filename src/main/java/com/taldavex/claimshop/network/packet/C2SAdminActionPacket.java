/*
 * Carries an admin's request to toggle or lift chunk protection from client to server. There the
 * handler checks the sender's admin permission, applies the change to ProtectedChunksData and
 * answers with a fresh S2COpenAdminScreenPacket. The checks and changes run inside the task queued
 * by enqueueWork. Both actions end in sendRefreshedList, which keeps the client's admin screen in
 * step with the stored set.
 */
package com.taldavex.claimshop.network.packet;

import com.taldavex.claimshop.ClaimShopMod;
import com.taldavex.claimshop.ClaimShopPermissions;
import com.taldavex.claimshop.data.ProtectedChunksData;
import com.taldavex.claimshop.network.ClaimShopNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class C2SAdminActionPacket
{
    /** Toggle protected status for the player's current chunk. */
    public static final int TOGGLE_CURRENT = 0;

    /** Remove protection from a specific entry. */
    public static final int REMOVE_ENTRY = 1;

    /**
     * actionType selects TOGGLE_CURRENT or REMOVE_ENTRY, and any other value reaches the default
     * branch and changes nothing. The target fields are read only by REMOVE_ENTRY; TOGGLE_CURRENT
     * uses the sender's own chunk.
     */
    public final int actionType;
    public final String targetDimension;
    public final int targetX;
    public final int targetZ;

    public C2SAdminActionPacket(int actionType, String targetDimension, int targetX, int targetZ)
    {
        this.actionType = actionType;
        this.targetDimension = targetDimension;
        this.targetX = targetX;
        this.targetZ = targetZ;
    }

    /**
     * The write order here (int, string, int, int) must match the argument order that decode reads
     * back.
     */
    public static void encode(C2SAdminActionPacket pkt, FriendlyByteBuf buf)
    {
        buf.writeInt(pkt.actionType);
        buf.m_130070_(pkt.targetDimension);
        buf.writeInt(pkt.targetX);
        buf.writeInt(pkt.targetZ);
    }

    public static C2SAdminActionPacket decode(FriendlyByteBuf buf)
    {
        return new C2SAdminActionPacket(buf.readInt(), buf.m_130277_(), buf.readInt(), buf.readInt());
    }

    public static void handle(C2SAdminActionPacket pkt, Supplier<NetworkEvent.Context> ctx)
    {
        ctx.get().enqueueWork(() ->
        {
            ServerPlayer player = ctx.get().getSender();
            // With no sender the request is dropped silently.
            if (player == null) return;

            // Permission is checked again on receipt, so sending this packet directly still needs
            // admin rights. Each denial is also logged as a warning.
            if (!ClaimShopPermissions.canUseAdmin(player))
            {
                player.m_213846_(Component.m_237113_("§c[ClaimShop] You don't have permission to do that."));
                ClaimShopMod.LOGGER.warn("[ClaimShop] {} attempted an admin action without permission!",
                        player.m_7755_().getString());
                return;
            }

            ProtectedChunksData data = ProtectedChunksData.get(player.m_20194_());

            switch (pkt.actionType)
            {
                case TOGGLE_CURRENT -> handleToggleCurrent(player, data);
                case REMOVE_ENTRY   -> handleRemoveEntry(player, data, pkt);
                default             -> player.m_213846_(Component.m_237113_("[ClaimShop] Unknown admin action."));
            }
        });
        // This marks the packet handled immediately, while the queued task runs afterwards.
        ctx.get().setPacketHandled(true);
    }

    private static void handleToggleCurrent(ServerPlayer player, ProtectedChunksData data)
    {
        ResourceLocation dim = player.m_9236_().m_46472_().m_135782_();
        ChunkPos pos = player.m_146902_();
        // toggleProtected returns the state after the call, where true means the chunk is now
        // protected. That value picks which of the two texts below is used.
        boolean nowProtected = data.toggleProtected(dim, pos);

        if (nowProtected)
            player.m_213846_(Component.m_237113_(
                    "§a[ClaimShop] Chunk [" + pos.f_45578_ + ", " + pos.f_45579_ + "] is now PROTECTED (not buyable)."));
        else
            player.m_213846_(Component.m_237113_(
                    "§e[ClaimShop] Chunk [" + pos.f_45578_ + ", " + pos.f_45579_ + "] is no longer protected."));

        sendRefreshedList(player, data);
    }

    private static void handleRemoveEntry(ServerPlayer player, ProtectedChunksData data, C2SAdminActionPacket pkt)
    {
        // The dimension comes from client-supplied text, so a null parse result stops the request
        // before the data is touched.
        ResourceLocation dim = ResourceLocation.m_135820_(pkt.targetDimension);
        if (dim == null)
        {
            player.m_213846_(Component.m_237113_("§c[ClaimShop] Invalid dimension in request."));
            return;
        }

        // No text is sent when nothing matched, but the list is still resent, so the screen
        // reflects the stored state either way.
        boolean removed = data.removeProtected(dim, pkt.targetX, pkt.targetZ);
        if (removed)
            player.m_213846_(Component.m_237113_(
                    "§e[ClaimShop] Removed protection from [" + pkt.targetX + ", " + pkt.targetZ + "]."));

        sendRefreshedList(player, data);
    }

    /** Re-send the admin screen with the current state. */
    private static void sendRefreshedList(ServerPlayer player, ProtectedChunksData data)
    {
        // The reply always describes the admin's current chunk and its protection state, together
        // with every stored entry from listAll, whichever entry was just removed.
        ResourceLocation dim = player.m_9236_().m_46472_().m_135782_();
        ChunkPos pos = player.m_146902_();
        boolean currentChunkProtected = data.isProtected(dim, pos);

        ClaimShopNetwork.CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> player),
            new S2COpenAdminScreenPacket(
                dim.toString(), pos.f_45578_, pos.f_45579_,
                currentChunkProtected, data.listAll())
        );
    }
}

/*
 * Carries one of four rental actions from client to server. After a shop-permission check on the
 * queued server task, it forwards the action to the matching RentManager method. The price travels
 * with every action, but only LIST passes it on.
 */
package com.taldavex.claimshop.network.packet;

import com.taldavex.claimshop.ClaimShopMod;
import com.taldavex.claimshop.ClaimShopPermissions;
import com.taldavex.claimshop.RentManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * One packet for all rental actions.
 */
public class C2SRentActionPacket
{
    /**
     * These are the action codes. A value outside 0 to 3 matches no case in the switch, and the
     * packet then does nothing.
     */
    public static final int LIST      = 0;
    public static final int UNLIST    = 1;
    public static final int RENT      = 2;
    public static final int END_OR_STOP = 3;

    public final int action;
    /** Used only when {@link #action} == LIST. */
    public final long price;

    public C2SRentActionPacket(int action, long price)
    {
        this.action = action;
        this.price = price;
    }

    /**
     * An int and a long are written for every action, even those without a price, so decode always
     * reads the same fixed layout.
     */
    public static void encode(C2SRentActionPacket p, FriendlyByteBuf buf)
    {
        buf.writeInt(p.action);
        buf.writeLong(p.price);
    }

    public static C2SRentActionPacket decode(FriendlyByteBuf buf)
    {
        return new C2SRentActionPacket(buf.readInt(), buf.readLong());
    }

    public static void handle(C2SRentActionPacket pkt, Supplier<NetworkEvent.Context> ctx)
    {
        ctx.get().enqueueWork(() ->
        {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            if (!ClaimShopPermissions.canUseShop(player))
            {
                player.m_213846_(Component.m_237113_("§c[ClaimShop] You don't have permission to use the claim shop."));
                return;
            }
            // When either mod is missing the request ends with no reply, unlike the permission
            // denial above.
            if (!ClaimShopMod.LIGHTMANS_LOADED || !ClaimShopMod.OPAC_LOADED) return;

            switch (pkt.action)
            {
                case LIST        -> RentManager.list(player, pkt.price);
                case UNLIST      -> RentManager.unlist(player);
                case RENT        -> RentManager.rent(player);
                case END_OR_STOP -> RentManager.endOrStop(player);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

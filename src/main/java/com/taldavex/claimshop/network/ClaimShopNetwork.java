/*
 * Sets up the one Forge SimpleChannel that every ClaimShop packet travels on, and binds five
 * packet classes to it. Each binding gives the class's encoder, decoder and handler, plus the
 * single direction the packet may flow. init must run before any packet is sent or received,
 * because the channel knows none of these types until then.
 */
package com.taldavex.claimshop.network;

import com.taldavex.claimshop.network.packet.C2SAdminActionPacket;
import com.taldavex.claimshop.network.packet.C2SBuyChunkPacket;
import com.taldavex.claimshop.network.packet.C2SRentActionPacket;
import com.taldavex.claimshop.network.packet.S2COpenAdminScreenPacket;
import com.taldavex.claimshop.network.packet.S2COpenClaimShopPacket;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class ClaimShopNetwork
{
    /**
     * Both predicates below accept a peer only when its version text equals this exactly, so
     * changing it makes client and server builds with different values refuse each other.
     */
    private static final String PROTOCOL = "5";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("claimshop", "main"),
        () -> PROTOCOL,
        version -> PROTOCOL.equals(version),
        version -> PROTOCOL.equals(version)
    );

    public static void init()
    {
        // Discriminators are assigned 0 to 4 in call order. Reordering or inserting a registration
        // shifts every later id, so both sides must register in the same order.
        int id = 0;
        CHANNEL.registerMessage(id++, S2COpenClaimShopPacket.class,
            S2COpenClaimShopPacket::encode, S2COpenClaimShopPacket::decode,
            S2COpenClaimShopPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(id++, C2SBuyChunkPacket.class,
            C2SBuyChunkPacket::encode, C2SBuyChunkPacket::decode,
            C2SBuyChunkPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(id++, S2COpenAdminScreenPacket.class,
            S2COpenAdminScreenPacket::encode, S2COpenAdminScreenPacket::decode,
            S2COpenAdminScreenPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(id++, C2SAdminActionPacket.class,
            C2SAdminActionPacket::encode, C2SAdminActionPacket::decode,
            C2SAdminActionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(id++, C2SRentActionPacket.class,
            C2SRentActionPacket::encode, C2SRentActionPacket::decode,
            C2SRentActionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }
}

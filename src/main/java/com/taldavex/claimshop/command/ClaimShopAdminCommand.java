/*
 * Registers two command roots, claimshopadmin and csa, that share one permission check and one
 * handler. The handler reads the calling player's dimension and chunk, asks ProtectedChunksData
 * whether that chunk is protected and for every stored entry, and sends all of it in one
 * S2COpenAdminScreenPacket to that player.
 */
package com.taldavex.claimshop.command;

import com.mojang.brigadier.CommandDispatcher;
import com.taldavex.claimshop.ClaimShopPermissions;
import com.taldavex.claimshop.data.ProtectedChunksData;
import com.taldavex.claimshop.network.ClaimShopNetwork;
import com.taldavex.claimshop.network.packet.S2COpenAdminScreenPacket;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.network.PacketDistributor;

/**
 * Admin GUI shortcuts:
 * <ul>
 *   <li>{@code /claimshopadmin}</li>
 *   <li>{@code /csa}</li>
 * </ul>
 */
public class ClaimShopAdminCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {

        // Both roots are built the same way, so a change to the check or handler has to be made in
        // both.
        dispatcher.register(
                Commands.m_82127_("claimshopadmin")
                        .requires(ClaimShopAdminCommand::hasPermission)
                        .executes(ctx -> openAdminScreen(ctx.getSource()))
        );

        dispatcher.register(
                Commands.m_82127_("csa")
                        .requires(ClaimShopAdminCommand::hasPermission)
                        .executes(ctx -> openAdminScreen(ctx.getSource()))
        );
    }

    /**
     * A source is let through only if it passes the m_230897_ check and yields a non-null player
     * that canUseAdmin accepts.
     */
    private static boolean hasPermission(CommandSourceStack src) {
        if (!src.m_230897_()) return false;
        ServerPlayer player = src.m_230896_();
        return player != null && ClaimShopPermissions.canUseAdmin(player);
    }

    /**
     * Returns 1 once the packet is sent, or 0 when the source has no player.
     */
    private static int openAdminScreen(CommandSourceStack source) {
        ServerPlayer player = source.m_230896_();
        if (player == null) return 0;

        ResourceLocation dim   = player.m_9236_().m_46472_().m_135782_();
        ChunkPos         chunk = player.m_146902_();

        ProtectedChunksData data = ProtectedChunksData.get(player.m_20194_());
        boolean currentChunkProtected = data.isProtected(dim, chunk);
        List<ProtectedChunksData.Entry> allEntries = data.listAll();

        // The PLAYER target sends the packet only to the caller.
        ClaimShopNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new S2COpenAdminScreenPacket(
                        dim.toString(),
                        chunk.f_45578_, chunk.f_45579_,
                        currentChunkProtected,
                        allEntries
                )
        );

        return 1;
    }
}

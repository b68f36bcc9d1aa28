// Stand-in for Minecraft's ServerPlayer: where the player stands, the chat it receives, its op level
// and its own client.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private ServerLevel level;
    private ChunkPos chunk = new ChunkPos(0, 0);
    /** Every chat line this player received, oldest first. */
    public final List<String> chat = new ArrayList<>();
    /** This player's client, holding its open screen. */
    public final Minecraft client = new Minecraft(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(profile);
        this.server = server;
        this.level = level;
    }

    /** Entity.getServer. */
    public MinecraftServer m_20194_() {
        return server;
    }

    /** Entity.level. */
    public Level m_9236_() {
        return level;
    }

    /** Entity.chunkPosition. */
    public ChunkPos m_146902_() {
        return chunk;
    }

    public void moveTo(ServerLevel level, int chunkX, int chunkZ) {
        this.level = level;
        this.chunk = new ChunkPos(chunkX, chunkZ);
    }

    /** Entity.hasPermissions: the op level reaches the given one. */
    public boolean m_20310_(int opLevel) {
        return server.opLevel(m_20148_()) >= opLevel;
    }

    /** ServerPlayer.sendSystemMessage. */
    public void m_213846_(Component message) {
        chat.add(message.getString());
        server.chatListener.accept("[to " + m_36316_().getName() + "] " + message.getString());
    }

    /** Entity.createCommandSourceStack. */
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this);
    }
}

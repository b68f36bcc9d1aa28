// Stand-in for Minecraft's MinecraftServer: three levels, the game clock, players, commands,
// permission nodes and saved data kept under <run>/world, each level's game time in
// <run>/world/gametime.properties. Not a game server: nothing else runs.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.minecraftforge.server.permission.nodes.PermissionNode;

public class MinecraftServer {
    private final DimensionDataStorage dataStorage;
    private final Path gameTimeFile;
    private final Map<String, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final Map<UUID, Integer> ops = new HashMap<>();
    /** The permission nodes gathered at start. */
    public final Set<PermissionNode<?>> permissionNodes = new HashSet<>();
    /** Sees each chat line as it reaches a player, as "[to NAME] text". */
    public Consumer<String> chatListener = line -> { };

    public MinecraftServer(Path runFolder) {
        dataStorage = new DimensionDataStorage(runFolder.resolve("world").resolve("data"));
        gameTimeFile = runFolder.resolve("world").resolve("gametime.properties");
        Properties gameTimes = new Properties();
        if (Files.exists(gameTimeFile)) {
            try (Reader in = Files.newBufferedReader(gameTimeFile)) {
                gameTimes.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        for (String dim : new String[] {"overworld", "the_nether", "the_end"}) {
            levels.put(dim, new ServerLevel(new ResourceKey<>(new ResourceLocation("minecraft", dim)), dataStorage,
                    Long.parseLong(gameTimes.getProperty(dim, "0"))));
        }
        ServerLifecycleHooks.setCurrentServer(this);
    }

    /** The offline-mode UUID of a name, the same on every run. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** MinecraftServer.overworld. */
    public ServerLevel m_129783_() {
        return levels.get("overworld");
    }

    /** The level of a vanilla dimension: overworld, the_nether or the_end; null for another. */
    public ServerLevel level(String dimension) {
        return levels.get(dimension);
    }

    /** MinecraftServer.getPlayerList. */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** MinecraftServer.getCommands. */
    public Commands m_129892_() {
        return commands;
    }

    public int opLevel(UUID id) {
        return ops.getOrDefault(id, 0);
    }

    public void op(UUID id) {
        ops.put(id, 4);
    }

    /** Logs a player in at chunk 0 0 of the overworld. */
    public ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(this, m_129783_(), new GameProfile(offlineUuid(name), name));
        playerList.online.put(player.m_20148_(), player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void leave(ServerPlayer player) {
        playerList.online.remove(player.m_20148_());
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        levels.values().forEach(ServerLevel::tickTime);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Saves the world's data and each level's game time, and stops. */
    public void stop() {
        dataStorage.m_78151_();
        Properties gameTimes = new Properties();
        levels.forEach((dim, level) -> gameTimes.setProperty(dim, Long.toString(level.m_46467_())));
        try {
            Files.createDirectories(gameTimeFile.getParent());
            try (Writer out = Files.newBufferedWriter(gameTimeFile)) {
                gameTimes.store(out, "Game time of each level, in ticks");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ServerLifecycleHooks.setCurrentServer(null);
    }
}

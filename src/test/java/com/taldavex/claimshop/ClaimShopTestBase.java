package com.taldavex.claimshop;

import com.taldavex.claimshop.compat.opac.OpenPACCompat;
import com.taldavex.claimshop.network.ClaimShopNetwork;

import io.github.lightman314.lightmanscurrency.api.money.MoneyData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** A fresh stand-in server per test, loaded with the mod as the example loads it. */
abstract class ClaimShopTestBase {
    static final ResourceLocation OVERWORLD = new ResourceLocation("minecraft", "overworld");

    @TempDir
    Path run;
    MinecraftServer server;

    MinecraftServer start(String... leftOff) {
        Set<String> mods = new HashSet<>(Set.of("claimshop", "lightmanscurrency", "openpartiesandclaims", "nationsmod"));
        mods.removeAll(List.of(leftOff));
        server = ModLoader.start(run, mods, ClaimShopMod.class);
        return server;
    }

    void config(String toml) throws IOException {
        Files.createDirectories(run.resolve("config"));
        Files.writeString(run.resolve("config/claimshop-common.toml"), toml);
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Joins and sets the coins; a null bank leaves the player without an account. */
    ServerPlayer join(String name, long wallet, Long bank) {
        ServerPlayer p = server.join(name);
        MoneyData.get(server).set(p.m_20148_(), wallet, bank);
        return p;
    }

    static void command(ServerPlayer p, String command) {
        p.m_20194_().m_129892_().m_230957_(p.m_20203_(), command);
    }

    /** Runs /cs and returns the screen's lines. */
    static List<String> shop(ServerPlayer p) {
        command(p, "/cs");
        return p.client.screenLines();
    }

    /** Sends a packet from the player's client, as a (possibly modified) client could. */
    static void send(ServerPlayer p, Object packet) {
        p.client.runAs(() -> ClaimShopNetwork.CHANNEL.sendToServer(packet));
    }

    static String lastChat(ServerPlayer p) {
        return p.chat.isEmpty() ? "" : p.chat.get(p.chat.size() - 1);
    }

    long wallet(ServerPlayer p) {
        return MoneyData.get(server).wallet(p.m_20148_());
    }

    Long bank(ServerPlayer p) {
        return MoneyData.get(server).bank(p.m_20148_());
    }

    UUID owner(int x, int z) {
        OpenPACCompat.ClaimState st = OpenPACCompat.getClaimState(server, OVERWORLD, x, z);
        return st == null ? null : st.owner();
    }

    boolean forceloaded(int x, int z) {
        OpenPACCompat.ClaimState st = OpenPACCompat.getClaimState(server, OVERWORLD, x, z);
        return st != null && st.forceload();
    }

    void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
        }
    }

    /** The player claims their chunk through the shop. */
    static void claim(ServerPlayer p) {
        shop(p);
        p.client.click("Claim Chunk");
    }

    /** The player lists their chunk for rent through the shop. */
    static void list(ServerPlayer p, String price) {
        shop(p);
        p.client.type(price);
        p.client.click("List for Rent");
    }

    /** The landlord claims and lists its chunk; the tenant goes there and rents it, all through the shop. */
    void rentOut(ServerPlayer landlord, ServerPlayer tenant, String price) {
        claim(landlord);
        list(landlord, price);
        tenant.moveTo(server.level("overworld"), landlord.m_146902_().f_45578_, landlord.m_146902_().f_45579_);
        shop(tenant);
        tenant.client.click("Rent");
    }
}

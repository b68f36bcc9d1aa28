// The start: plays the host's part for the mod through the stand-in host in stubs/. It starts the
// stand-in server in a run folder, loads the mod as Forge would, then takes one line at a time from
// standard input and acts as the current player (see README.md).
// Arguments: [RUN_FOLDER] [MOD_ID ...]: the run folder (default "run") and which of
// lightmanscurrency, openpartiesandclaims and nationsmod to leave off the mod list.

import com.nationsmod.common.nation.NationsSavedData;
import com.taldavex.claimshop.ClaimShopMod;

import io.github.lightman314.lightmanscurrency.api.money.MoneyData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModLoader;
import xaero.pac.common.server.claims.api.IServerClaimsManagerAPI;
import xaero.pac.common.server.player.config.PlayerConfig;

/**
 * Keeps the running server and the player that each input line acts for; one instance serves the
 * whole session.
 */
public class Example {
    private final MinecraftServer server;
    /**
     * Null until a join or as line sets it, and reset to null when that player leaves; actor()
     * turns null into a readable error instead of a NullPointerException.
     */
    private ServerPlayer actor;

    private Example(MinecraftServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        Set<String> mods = new LinkedHashSet<>(List.of("claimshop", "lightmanscurrency", "openpartiesandclaims", "nationsmod"));
        Path run = Path.of("run");
        // An argument that names a mod still in the set takes that mod off the list, and any other
        // argument becomes the run folder, the last one winning. So "lightmanscurrency myrun"
        // starts claimshop, openpartiesandclaims and nationsmod in myrun, while a mod name given
        // twice is no longer in the set the second time and is taken as the folder.
        for (String arg : args) {
            if (!mods.remove(arg)) {
                run = Path.of(arg);
            }
        }
        MinecraftServer server = ModLoader.start(run, mods, ClaimShopMod.class);
        server.chatListener = line -> System.out.println(plain(line));
        Example example = new Example(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // System.console() is null when input is piped or redirected, so each command is echoed to
        // keep a file-driven transcript readable; typed input is already on screen.
        boolean echo = System.console() == null;
        // Reading ends at end of input or at a line that trims to stop, and the server is stopped
        // after the loop either way.
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            if (echo) {
                System.out.println("> " + line.trim());
            }
            // A bad line only prints its message after "? " and the session goes on. Missing words
            // give ArrayIndexOutOfBoundsException, bad numbers give NumberFormatException and the
            // helpers throw IllegalArgumentException, and all of these are RuntimeExceptions.
            try {
                example.run(line.trim());
            } catch (RuntimeException e) {
                System.out.println("? " + e.getMessage());
            }
        }
        server.stop();
        System.out.println("Stopped; saved under " + run.resolve("world"));
    }

    /** The text without Minecraft's formatting codes. */
    private static String plain(String text) {
        // Drops § and the single character after it, so "§aDone" becomes "Done".
        return text.replaceAll("§.", "");
    }

    private ServerPlayer online(String name) {
        // Players are found by the UUID that offlineUuid derives from the name, so a name nobody
        // joined under yields null.
        ServerPlayer p = server.m_6846_().m_11259_(MinecraftServer.offlineUuid(name));
        if (p == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return p;
    }

    private ServerPlayer actor() {
        if (actor == null) {
            throw new IllegalArgumentException("no current player: join one first");
        }
        return actor;
    }

    private void run(String line) {
        if (line.startsWith("/")) {
            // Slash lines are passed whole, slash included, for the current player, so they fail
            // with the actor() message when nobody has joined.
            server.m_129892_().m_230957_(actor().m_20203_(), line);
            return;
        }
        String[] w = line.split("\\s+");
        // rest keeps the words after the first with their inner spaces, so "click Claim Chunk"
        // clicks the label Claim Chunk.
        String rest = line.substring(w[0].length()).trim();
        switch (w[0]) {
            case "join" -> actor = server.join(w[1]);
            case "leave" -> {
                ServerPlayer p = online(w[1]);
                server.leave(p);
                // Only the departure of the current player clears actor; another player leaving
                // keeps it.
                actor = p == actor ? null : actor;
            }
            case "as" -> actor = online(w[1]);
            // op needs only the name, so a player can be made op before joining.
            case "op" -> server.op(MinecraftServer.offlineUuid(w[1]));
            case "goto" -> {
                ServerLevel level = server.level(w[1]);
                if (level == null) {
                    throw new IllegalArgumentException("no dimension " + w[1] + ": overworld, the_nether or the_end");
                }
                actor().moveTo(level, Integer.parseInt(w[2]), Integer.parseInt(w[3]));
            }
            case "screen" -> {
                List<String> lines = actor().client.screenLines();
                System.out.println(lines.isEmpty() ? "(no screen open)" : "  " + plain(String.join("\n  ", lines)));
            }
            case "click" -> {
                if (!actor().client.click(rest)) {
                    System.out.println("(nothing active to click: " + rest + ")");
                }
            }
            case "type" -> actor().client.type(rest);
            case "close" -> actor().client.m_91152_(null);
            case "tick" -> {
                // A zero or negative count runs no ticks.
                for (int i = Integer.parseInt(w[1]); i > 0; i--) {
                    server.tick();
                }
            }
            case "money" -> money(w);
            case "claimlimit" -> IServerClaimsManagerAPI.get(server).setBaseClaimLimit(Integer.parseInt(w[1]));
            // actor() checks for a current player first, so the later plain actor reads in the
            // same call cannot be null.
            case "serverclaim" -> IServerClaimsManagerAPI.get(server).claim(actor().m_9236_().m_46472_().m_135782_(),
                    PlayerConfig.SERVER_CLAIM_UUID, 0, actor.m_146902_().f_45578_, actor.m_146902_().f_45579_, false);
            case "nation" -> NationsSavedData.get(server).found(w[1], actor().m_20148_(), Integer.parseInt(w[2]));
            default -> throw new IllegalArgumentException("unknown line: " + line);
        }
    }

    /**
     * "money NAME" prints the balances. "money NAME W" sets the wallet to W and the bank to null,
     * which leaves no account, and "money NAME W B" sets both. The UUID comes from the name, so
     * offline players work too.
     */
    private void money(String[] w) {
        UUID id = MinecraftServer.offlineUuid(w[1]);
        MoneyData money = MoneyData.get(server);
        if (w.length > 2) {
            money.set(id, Long.parseLong(w[2]), w.length > 3 ? Long.valueOf(w[3]) : null);
        }
        Long bank = money.bank(id);
        System.out.println(w[1] + ": wallet " + money.wallet(id) + ", bank " + (bank == null ? "none" : bank));
    }
}

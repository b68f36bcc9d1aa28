// Stand-in for Open Parties and Claims' server API: one claims manager per server.
package xaero.pac.common.server.api;

import net.minecraft.server.MinecraftServer;
import xaero.pac.common.server.claims.api.IServerClaimsManagerAPI;

public class OpenPACServerAPI {
    private final MinecraftServer server;

    private OpenPACServerAPI(MinecraftServer server) {
        this.server = server;
    }

    public static OpenPACServerAPI get(MinecraftServer server) {
        return new OpenPACServerAPI(server);
    }

    public IServerClaimsManagerAPI getServerClaimsManager() {
        return IServerClaimsManagerAPI.get(server);
    }
}

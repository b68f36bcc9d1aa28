// Stand-in for Open Parties and Claims' PlayerConfig: the owner id of server claims.
package xaero.pac.common.server.player.config;

import java.util.UUID;

public class PlayerConfig {
    public static final UUID SERVER_CLAIM_UUID = new UUID(0L, 0L);
}

// Stand-in for Open Parties and Claims' IServerPlayerClaimInfoAPI: a player's claims.
package xaero.pac.common.server.claims.player.api;

public interface IServerPlayerClaimInfoAPI {
    int getClaimCount();
}

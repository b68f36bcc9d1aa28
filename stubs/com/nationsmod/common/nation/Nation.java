// Stand-in for the Nations mod's Nation: name, leader, members, claim limit and claimed chunks.
// The leader holds every nation permission, members none.
package com.nationsmod.common.nation;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class Nation {
    private final String name;
    private final UUID leader;
    final Set<UUID> members = new LinkedHashSet<>();
    private final int maxClaims;
    final Set<String> claims = new LinkedHashSet<>();

    public Nation(String name, UUID leader, int maxClaims) {
        this.name = name;
        this.leader = leader;
        this.maxClaims = maxClaims;
        members.add(leader);
    }

    static String key(String dim, int x, int z) {
        return dim + "|" + x + "|" + z;
    }

    public String getName() {
        return name;
    }

    public UUID getLeader() {
        return leader;
    }

    public int maxClaims() {
        return maxClaims;
    }

    public int totalClaims() {
        return claims.size();
    }

    public boolean hasPermission(UUID player, NationPermission permission) {
        return leader.equals(player);
    }

    /** Claims the chunk while a slot is free; false when full or already this nation's. */
    public boolean claimChunk(String dim, int x, int z) {
        return totalClaims() < maxClaims && claims.add(key(dim, x, z));
    }
}

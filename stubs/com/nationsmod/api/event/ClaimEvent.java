// Stand-in for the Nations mod's ClaimEvent: Claimed is posted when a nation claims a chunk.
package com.nationsmod.api.event;

import com.nationsmod.common.nation.Nation;

import net.minecraftforge.eventbus.api.Event;

public class ClaimEvent extends Event {
    public static class Claimed extends ClaimEvent {
        public final Nation nation;
        public final String dimension;
        public final int x;
        public final int z;

        public Claimed(Nation nation, String dimension, int x, int z) {
            this.nation = nation;
            this.dimension = dimension;
            this.x = x;
            this.z = z;
        }
    }
}

// Stand-in for the Nations mod's NationsSavedData: the nations of a server, saved with the world.
package com.nationsmod.common.nation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class NationsSavedData extends SavedData {
    private final List<Nation> nations = new ArrayList<>();

    public static NationsSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(NationsSavedData::load, NationsSavedData::new, "nationsmod_nations");
    }

    /** A player founds a nation and leads it. */
    public Nation found(String name, UUID leader, int maxClaims) {
        Nation nation = new Nation(name, leader, maxClaims);
        nations.add(nation);
        m_77762_();
        return nation;
    }

    public Nation getChunkOwner(String dim, int x, int z) {
        return nations.stream().filter(n -> n.claims.contains(Nation.key(dim, x, z))).findFirst().orElse(null);
    }

    public Nation getPlayerNation(UUID player) {
        return nations.stream().filter(n -> n.members.contains(player)).findFirst().orElse(null);
    }

    public static NationsSavedData load(CompoundTag tag) {
        NationsSavedData data = new NationsSavedData();
        ListTag list = tag.m_128437_("Nations", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.m_128728_(i);
            Nation n = new Nation(c.m_128461_("Name"), c.m_128342_("Leader"), c.m_128451_("Max"));
            ListTag members = c.m_128437_("Members", 8);
            for (int j = 0; j < members.size(); j++) {
                n.members.add(UUID.fromString(members.m_128778_(j)));
            }
            ListTag claims = c.m_128437_("Claims", 8);
            for (int j = 0; j < claims.size(); j++) {
                n.claims.add(claims.m_128778_(j));
            }
            data.nations.add(n);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Nation n : nations) {
            CompoundTag c = new CompoundTag();
            c.m_128359_("Name", n.getName());
            c.m_128362_("Leader", n.getLeader());
            c.m_128405_("Max", n.maxClaims());
            ListTag members = new ListTag();
            n.members.forEach(id -> members.add(StringTag.m_129297_(id.toString())));
            c.m_128365_("Members", members);
            ListTag claims = new ListTag();
            n.claims.forEach(k -> claims.add(StringTag.m_129297_(k)));
            c.m_128365_("Claims", claims);
            list.add(c);
        }
        tag.m_128365_("Nations", list);
        return tag;
    }
}

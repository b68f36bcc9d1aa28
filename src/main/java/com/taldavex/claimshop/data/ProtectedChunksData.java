/*
 * Keeps a server-wide, saved set of protected chunks, each stored as the string dimension|x|z
 * built by key(). Callers get the shared instance through get(), query it with isProtected, change
 * it with addProtected, removeProtected or toggleProtected, and read it back as parsed Entry
 * records through listAll. Each changing method calls m_77762_ only when the set really changed.
 * m_7176_ and load turn the set into and out of a list of strings under ProtectedChunks.
 */
package com.taldavex.claimshop.data;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Server-wide store of "protected" chunks. Each entry is a
 * (dimension, chunkX, chunkZ) triple stored as a single string
 * "dim|x|z".
 * <p>
 * We use a {@link Set} so duplicates aren't possible, but nothing
 * enforces a max count.
 */
public class ProtectedChunksData extends SavedData {

    private static final String DATA_NAME = "claimshop_protected_chunks";

    /**
     * LinkedHashSet keeps insertion order, so listAll and saving list chunks in the order they
     * were first added, and load restores that order.
     */
    private final Set<String> protectedChunks = new LinkedHashSet<>();

    private static final String NBT_LIST_KEY = "ProtectedChunks";

    /**
     * Example: dimension minecraft:overworld, x 3, z -7 gives minecraft:overworld|3|-7;
     * RentData.key builds the same form.
     */
    private static String key(ResourceLocation dimension, int x, int z) {
        return dimension.toString() + "|" + x + "|" + z;
    }

    /**
     * The record is always fetched from the storage of the level held as overworld, whatever
     * dimension a chunk is in, so one set covers all dimensions; the dimension lives in each key.
     */
    public static ProtectedChunksData get(MinecraftServer server) {
        ServerLevel overworld = server.m_129783_();
        DimensionDataStorage storage = overworld.m_8895_();
        return storage.m_164861_(
                ProtectedChunksData::load,
                ProtectedChunksData::new,
                DATA_NAME
        );
    }

    /**
     * Both overloads build the same key, so a ChunkPos and its raw f_45578_ and f_45579_ values
     * match the same entry.
     */
    public boolean isProtected(ResourceLocation dimension, ChunkPos pos) {
        return protectedChunks.contains(key(dimension, pos.f_45578_, pos.f_45579_));
    }

    public boolean isProtected(ResourceLocation dimension, int x, int z) {
        return protectedChunks.contains(key(dimension, x, z));
    }

    /**
     * Returns false for a chunk already protected and then skips m_77762_; removeProtected mirrors
     * this for a chunk that was not protected.
     */
    public boolean addProtected(ResourceLocation dimension, int x, int z) {
        boolean added = protectedChunks.add(key(dimension, x, z));
        if (added) {
            m_77762_();
        }
        return added;
    }

    public boolean removeProtected(ResourceLocation dimension, int x, int z) {
        boolean removed = protectedChunks.remove(key(dimension, x, z));
        if (removed) {
            m_77762_();
        }
        return removed;
    }

    /**
     * Toggles protection for a chunk. Returns the new state (true = protected).
     */
    public boolean toggleProtected(ResourceLocation dimension, ChunkPos pos) {
        // The state always flips here, so m_77762_ runs on both branches.
        String k = key(dimension, pos.f_45578_, pos.f_45579_);
        if (protectedChunks.contains(k)) {
            protectedChunks.remove(k);
            m_77762_();
            return false;
        }
        protectedChunks.add(k);
        m_77762_();
        return true;
    }

    /**
     * Returns a snapshot list of every protected chunk parsed back into
     * dimension + coordinates. Malformed entries are skipped.
     */
    public List<Entry> listAll() {
        List<Entry> result = new ArrayList<>();
        for (String k : protectedChunks) {
            // The key form splits into exactly three parts, e.g. minecraft:overworld|3|-7 into
            // minecraft:overworld, 3 and -7; parseInt accepts the minus sign.
            String[] parts = k.split("\\|");
            // Loaded entries without three parts, or whose coordinates are not ints, are left out
            // of the result but stay in the set.
            if (parts.length != 3) continue;
            try {
                result.add(new Entry(parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
            } catch (NumberFormatException ignored) {
            }
        }
        return result;
    }

    public int count() {
        return protectedChunks.size();
    }

    public static ProtectedChunksData load(CompoundTag tag) {
        ProtectedChunksData data = new ProtectedChunksData();
        // Each string element is added as it is, with no check of its form; any that do not parse
        // are left for listAll to skip.
        ListTag list = tag.m_128437_(NBT_LIST_KEY, 8);
        for (int i = 0; i < list.size(); i++) {
            data.protectedChunks.add(list.m_128778_(i));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (String k : protectedChunks) {
            list.add(StringTag.m_129297_(k));
        }
        tag.m_128365_(NBT_LIST_KEY, list);
        return tag;
    }

    /**
     * Convenience record for callers who want a structured snapshot.
     */
    public record Entry(String dimension, int x, int z) {
        /**
         * Strips the namespace: minecraft:the_nether becomes the_nether, and a name without a
         * colon comes back unchanged.
         */
        public String shortDimensionName() {
            int colon = dimension.indexOf(':');
            return colon >= 0 ? dimension.substring(colon + 1) : dimension;
        }
    }
}

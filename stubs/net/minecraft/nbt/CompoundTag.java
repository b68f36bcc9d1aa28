// Stand-in for Minecraft's CompoundTag: named values; a missing or mistyped one reads as 0, "" or false.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public int id() {
        return 10;
    }

    /** CompoundTag.put. */
    public void m_128365_(String key, Tag tag) {
        values.put(key, tag);
    }

    /** CompoundTag.putString. */
    public void m_128359_(String key, String value) {
        values.put(key, value);
    }

    /** CompoundTag.putUUID. */
    public void m_128362_(String key, UUID value) {
        values.put(key, value);
    }

    /** CompoundTag.putLong. */
    public void m_128356_(String key, long value) {
        values.put(key, value);
    }

    /** CompoundTag.putInt. */
    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    /** CompoundTag.putBoolean. */
    public void m_128379_(String key, boolean value) {
        values.put(key, value);
    }

    /** CompoundTag.getList: the list under key when its elements have this type, else an empty one. */
    public ListTag m_128437_(String key, int type) {
        if (values.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type)) {
            return l;
        }
        return new ListTag();
    }

    /** CompoundTag.getUUID. */
    public UUID m_128342_(String key) {
        if (values.get(key) instanceof UUID id) {
            return id;
        }
        throw new IllegalArgumentException("No UUID under " + key);
    }

    /** CompoundTag.getString. */
    public String m_128461_(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    /** CompoundTag.getLong. */
    public long m_128454_(String key) {
        return values.get(key) instanceof Number n ? n.longValue() : 0L;
    }

    /** CompoundTag.getInt. */
    public int m_128451_(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    /** CompoundTag.getBoolean. */
    public boolean m_128471_(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }
}

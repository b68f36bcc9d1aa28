// Stand-in for Minecraft's ResourceKey: a registry entry's location.
package net.minecraft.resources;

public class ResourceKey<T> {
    private final ResourceLocation location;

    public ResourceKey(ResourceLocation location) {
        this.location = location;
    }

    /** ResourceKey.location. */
    public ResourceLocation m_135782_() {
        return location;
    }
}

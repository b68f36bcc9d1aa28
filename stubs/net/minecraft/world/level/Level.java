// Stand-in for Minecraft's Level: its dimension and the game-time clock.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;

public class Level {
    private final ResourceKey<Level> dimension;
    protected long gameTime;

    public Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    /** Level.dimension. */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** Level.getGameTime. */
    public long m_46467_() {
        return gameTime;
    }
}

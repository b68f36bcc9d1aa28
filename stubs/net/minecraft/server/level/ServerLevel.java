// Stand-in for Minecraft's ServerLevel: one dimension of the stand-in server. All levels share the
// server's data storage (the mod keeps its data in the overworld's).
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage;

    public ServerLevel(ResourceKey<Level> dimension, DimensionDataStorage dataStorage, long gameTime) {
        super(dimension);
        this.dataStorage = dataStorage;
        this.gameTime = gameTime;
    }

    /** ServerLevel.getDataStorage. */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** One tick of this level's clock. */
    public void tickTime() {
        gameTime++;
    }
}

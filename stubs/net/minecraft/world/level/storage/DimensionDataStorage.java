// Stand-in for Minecraft's DimensionDataStorage: saved data by name, read from and written to
// <world>/data/<name>.dat (a Java-serialized tag).
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dataFolder;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** DimensionDataStorage.computeIfAbsent: the loaded data, the saved file read back, or a new one. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return (T) cache.computeIfAbsent(name, n -> {
            Path file = dataFolder.resolve(n + ".dat");
            if (!Files.exists(file)) {
                return create.get();
            }
            try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
                return load.apply((CompoundTag) in.readObject());
            } catch (IOException | ClassNotFoundException e) {
                // A file that cannot be read throws here, where Minecraft logs the error and
                // creates new data.
                throw new IllegalStateException("Could not read " + file, e);
            }
        });
    }

    /** DimensionDataStorage.save: write each dirty data to its file. */
    public void m_78151_() {
        cache.forEach((name, data) -> {
            if (!data.m_77764_()) {
                return;
            }
            try {
                Files.createDirectories(dataFolder);
                try (ObjectOutputStream out = new ObjectOutputStream(
                        Files.newOutputStream(dataFolder.resolve(name + ".dat")))) {
                    // Writes the bare tag, where Minecraft wraps it under "data" with a data
                    // version in a compressed NBT file.
                    out.writeObject(data.m_7176_(new CompoundTag()));
                }
                data.markSaved();
            } catch (IOException e) {
                // A failed write stops the loop and leaves the data after it unsaved, where
                // Minecraft logs the error and goes on.
                throw new UncheckedIOException(e);
            }
        });
    }
}

// Stand-in for Forge's ForgeConfigSpec: each value's section path, default and range, read from a
// TOML file with night-config. A value missing, of the wrong type or out of range keeps its default.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.Pair;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /** Sets every value from the file, or to its default where the file lacks a valid one. */
    public void load(Path file) {
        Config config = null;
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                config = new TomlParser().parse(reader);
            } catch (IOException | RuntimeException e) {
                System.err.println("Config " + file + " could not be read, defaults used: " + e.getMessage());
            }
        }
        for (ConfigValue<?> v : values) {
            v.load(config == null ? null : config.get(v.path));
        }
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder comment(String... lines) {
            // The lines are dropped, where Forge writes them above the value in the file.
            return this;
        }

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            return path;
        }

        /** A whole number from the file within min and max. */
        private static boolean whole(Object raw, long min, long max) {
            return (raw instanceof Integer || raw instanceof Long)
                    && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max;
        }

        public LongValue defineInRange(String name, long def, long min, long max) {
            return add(new LongValue(path(name), def, raw -> whole(raw, min, max) ? ((Number) raw).longValue() : null));
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(new IntValue(path(name), def, raw -> whole(raw, min, max) ? ((Number) raw).intValue() : null));
        }

        public BooleanValue define(String name, boolean def) {
            return add(new BooleanValue(path(name), def, raw -> raw instanceof Boolean b ? b : null));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
            T holder = consumer.apply(this);
            return Pair.of(holder, new ForgeConfigSpec(values));
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T def;
        private final Function<Object, T> valid;
        private T value;

        ConfigValue(List<String> path, T def, Function<Object, T> valid) {
            this.path = path;
            this.def = def;
            this.valid = valid;
        }

        private void load(Object raw) {
            T read = raw == null ? null : valid.apply(raw);
            value = read != null ? read : def;
        }

        public T get() {
            if (value == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return value;
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(List<String> path, Long def, Function<Object, Long> valid) {
            super(path, def, valid);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, Integer def, Function<Object, Integer> valid) {
            super(path, def, valid);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Boolean def, Function<Object, Boolean> valid) {
            super(path, def, valid);
        }
    }
}

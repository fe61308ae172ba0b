// Stand-in for NeoForge's config spec, read from and written to a TOML file with night-config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public List<ConfigValue<?>> values() {
        return values;
    }

    /** Entries that are missing, of the wrong type or out of range are written back with their default. */
    public void load(Path file) {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try (CommentedFileConfig config = CommentedFileConfig.builder(file).preserveInsertionOrder().sync().build()) {
            config.load();
            boolean changed = false;
            for (ConfigValue<?> value : values) {
                changed |= value.read(config);
            }
            if (changed) {
                config.save();
            }
        }
    }

    public static class ConfigValue<T> {
        final String name;
        final String comment;
        private final T defaultValue;
        private final Function<Object, T> check;
        private T value;

        ConfigValue(String name, String[] comment, T defaultValue, Function<Object, T> check) {
            this.name = name;
            this.comment = String.join("\n", comment);
            this.defaultValue = defaultValue;
            this.check = check;
            this.value = defaultValue;
        }

        private boolean read(CommentedFileConfig config) {
            value = check.apply(config.get(name));
            if (value != null) {
                return false;
            }
            value = defaultValue;
            config.set(name, defaultValue);
            config.setComment(name, comment);
            return true;
        }

        public T get() {
            // Gives the default before any load, whereas NeoForge throws while the config is not
            // loaded.
            return value;
        }

        public void set(T value) {
            // Changes only this field, whereas NeoForge's set writes into the loaded config, which
            // then needs saving.
            this.value = value;
        }

        @Override
        public String toString() {
            return name + " = " + value + "  # " + comment.replace("\n", " ");
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String name, String[] comment, boolean defaultValue) {
            super(name, comment, defaultValue, o -> o instanceof Boolean b ? b : null);
        }

        public boolean getAsBoolean() {
            return get();
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(String name, String[] comment, int defaultValue, int min, int max) {
            super(name, comment, defaultValue, o -> o instanceof Integer i && i >= min && i <= max ? i : null);
        }

        public int getAsInt() {
            return get();
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String name, String[] comment, double defaultValue, double min, double max) {
            super(name, comment, defaultValue,
                    o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null);
        }

        public double getAsDouble() {
            return get();
        }
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = {};

        public Builder comment(String... comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(name, comment, defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(name, comment, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(name, comment, defaultValue, min, max));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = new String[0];
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }
}

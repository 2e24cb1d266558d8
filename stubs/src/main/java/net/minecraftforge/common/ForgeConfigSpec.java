// Stand-in for Forge 47 (the loader, not served here): a config of typed values kept in a plain TOML file.
package net.minecraftforge.common;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        for (ConfigValue<?> v : values) v.spec = this;
    }

    public boolean isLoaded() {
        return file != null;
    }

    /** Reads the file (missing or unparsable keys keep their defaults), then writes it back complete. */
    public void load(Path path) {
        Map<String, String> raw = new HashMap<>();
        if (Files.exists(path)) {
            try {
                String section = "";
                for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
                    line = line.strip();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    if (line.startsWith("[") && line.endsWith("]")) {
                        section = unquote(line.substring(1, line.length() - 1).strip()) + ".";
                        continue;
                    }
                    int eq = line.indexOf('=');
                    // Lines are read one by one as a [section] or key = value, keeping everything
                    // after the equals sign, so a trailing # comment or a multi-line value leaves
                    // the key at its default, where Forge parses full TOML.
                    if (eq > 0) raw.put(section + unquote(line.substring(0, eq).strip()), line.substring(eq + 1).strip());
                }
            } catch (IOException e) {
                throw new RuntimeException("Cannot read config " + path, e);
            }
        }
        file = path;
        for (ConfigValue<?> v : values) v.read(raw.get(v.pathString()));
        // Forge writes the file back only when values needed correcting; this stub rewrites it on
        // every load.
        save();
    }

    public void save() {
        if (file == null) throw new IllegalStateException("Config not loaded yet");
        StringBuilder sb = new StringBuilder();
        String section = "";
        List<ConfigValue<?>> ordered = new ArrayList<>(values);
        ordered.sort(Comparator.comparing(v -> v.path.size() > 1)); // top-level keys must come before any [section]
        for (ConfigValue<?> v : ordered) {
            String sec = String.join(".", v.path.subList(0, v.path.size() - 1).stream().map(ForgeConfigSpec::quote).toList());
            if (!sec.equals(section)) {
                sb.append(sb.length() > 0 ? "\n" : "").append('[').append(sec).append("]\n");
                section = sec;
            }
            for (String c : v.comments) sb.append("#").append(c).append('\n');
            if (v instanceof IntValue iv) sb.append("#Range: ").append(iv.min).append(" ~ ").append(iv.max).append('\n');
            sb.append(quote(v.path.get(v.path.size() - 1))).append(" = ").append(v.write()).append('\n');
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, sb.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("Cannot write config " + file, e);
        }
    }

    private static String quote(String key) {
        return key.matches("[A-Za-z0-9_-]+") ? key : "\"" + key + "\"";
    }

    private static String unquote(String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<String> comments = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder comment(String... lines) {
            comments.addAll(Arrays.asList(lines));
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(defaultValue, min, max), name);
        }

        private <V extends ConfigValue<?>> V add(V v, String name) {
            v.path = new ArrayList<>(path);
            v.path.add(name);
            v.comments = new ArrayList<>(comments);
            comments.clear();
            values.add(v);
            return v;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values));
        }
    }

    public static class ConfigValue<T> {
        final T defaultValue;
        List<String> path;
        List<String> comments;
        ForgeConfigSpec spec;
        private T value;

        ConfigValue(T defaultValue) {
            this.defaultValue = defaultValue;
        }

        String pathString() {
            return String.join(".", path);
        }

        public T get() {
            if (spec == null || !spec.isLoaded()) throw new IllegalStateException("Cannot get config value before config is loaded: " + pathString());
            return value;
        }

        public void set(T v) {
            value = v;
        }

        public void save() {
            spec.save();
        }

        void read(String raw) {
            T v = raw == null ? null : parse(raw);
            value = v != null ? v : defaultValue;
        }

        /** The value written in the file, or null when it can't be read. */
        T parse(String raw) {
            return null;
        }

        String write() {
            return String.valueOf(value);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        final int min, max;

        IntValue(int defaultValue, int min, int max) {
            super(defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer parse(String raw) {
            try {
                int v = Integer.parseInt(raw);
                return v >= min && v <= max ? v : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }
}

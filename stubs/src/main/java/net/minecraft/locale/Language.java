// Stand-in for Minecraft 1.20.1 (the game, not served here): the en_us translations of every namespace on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class Language {
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    private Language() {
    }

    /** Loads assets/&lt;ns&gt;/lang/en_us.json of every namespace once, on first use. */
    public static synchronized Language getInstance() {
        // Only en_us files are read, whatever language is chosen, while Minecraft's client
        // language follows the game's language setting and resource packs.
        if (instance == null) {
            instance = new Language();
            instance.load();
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }

    private void load() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = Language.class.getClassLoader();
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    try (Stream<Path> dirs = Files.list(Path.of(root.toURI()))) {
                        for (Path ns : (Iterable<Path>) dirs::iterator) {
                            Path file = ns.resolve("lang/en_us.json");
                            if (Files.isRegularFile(file)) {
                                try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                                    read(r);
                                }
                            }
                        }
                    }
                } else if (root.openConnection() instanceof JarURLConnection jar) {
                    JarFile file = jar.getJarFile();
                    for (var e : (Iterable<java.util.jar.JarEntry>) file.stream()::iterator) {
                        if (e.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                            try (Reader r = new InputStreamReader(file.getInputStream(e), StandardCharsets.UTF_8)) {
                                read(r);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            org.slf4j.LoggerFactory.getLogger(Language.class).warn("Could not read translations: {}", e.toString());
        }
    }

    private void read(Reader r) {
        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
            entries.put(e.getKey(), e.getValue().getAsString());
        }
    }
}

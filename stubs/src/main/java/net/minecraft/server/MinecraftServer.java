// Stand-in for Minecraft 1.20.1 (the game, not served here): the integrated server.
//
// Host-facing calls:
//   new MinecraftServer(File serverDir, Path worldDir, Map<ResourceKey<? extends Registry<?>>, Codec<?>> datapackRegistries)
//       the map holds the (key, codec) pairs recorded from DataPackRegistryEvent.NewRegistry; every
//       data/<ns>/<registry ns>/<registry path>/**.json on the classpath (directories and jars) is decoded
//       with JsonOps into the registry under id <ns>:<file name without .json>.
//   server.m_129783_()                      the overworld ServerLevel; level.load() / level.save() read and
//                                           write <world>/entities.dat (server.loadLevel()/saveLevel() do it too)
//   server.login(name, uuid, inventory, local)   a ServerPlayer added to the level and player list, the
//                                           profile remembered in usercache.json; inventory null for a new one
//   server.logout(player)                    removed from the player list and level
//   server.m_6846_().setOpLevel(uuid, level)  op level (0 when unset) used by ServerPlayer.m_20310_
//   ResourceManager.classpath("data"|"assets")  the resource managers over the classpath
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.storage.LevelResource;
import org.slf4j.Logger;

public class MinecraftServer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final File serverDir;
    private final Path worldDir;
    private final PlayerList playerList = new PlayerList();
    private final GameProfileCache profileCache;
    private final RegistryAccess.Frozen registryAccess;
    private final ResourceManager resourceManager = ResourceManager.classpath("data");
    private final ServerLevel overworld;

    public MinecraftServer(File serverDir, Path worldDir, Map<ResourceKey<? extends Registry<?>>, Codec<?>> datapackRegistries) {
        this.serverDir = serverDir;
        this.worldDir = worldDir;
        this.profileCache = new GameProfileCache(serverDir.toPath().resolve("usercache.json"));
        Map<String, byte[]> data = dataFiles();
        List<Registry<?>> registries = new ArrayList<>();
        datapackRegistries.forEach((key, codec) -> registries.add(loadRegistry(cast(key), codec, data)));
        this.registryAccess = new RegistryAccess.Frozen(registries);
        this.overworld = new ServerLevel(this);
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<? extends Registry<T>> cast(ResourceKey<? extends Registry<?>> key) {
        return (ResourceKey<? extends Registry<T>>) key;
    }

    @SuppressWarnings("unchecked")
    private static <T> Registry<T> loadRegistry(ResourceKey<? extends Registry<T>> key, Codec<?> anyCodec, Map<String, byte[]> data) {
        Codec<T> codec = (Codec<T>) anyCodec;
        ResourceLocation reg = key.m_135782_();
        String mid = "/" + reg.m_135827_() + "/" + reg.m_135815_() + "/";
        Map<ResourceLocation, T> entries = new LinkedHashMap<>();
        data.forEach((path, bytes) -> {
            // path: data/<ns>/<registry ns>/<registry path>/<name>.json
            int slash = path.indexOf('/', 5);
            if (slash < 0 || !path.endsWith(".json") || !path.startsWith(mid, slash)) return;
            String ns = path.substring(5, slash);
            String name = path.substring(slash + mid.length(), path.length() - 5);
            JsonElement json = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
            DataResult<T> r = codec.parse(JsonOps.INSTANCE, json);
            if (r.result().isPresent()) entries.put(new ResourceLocation(ns, name), r.result().get());
            else LOGGER.error("Cannot decode {} entry {}:{}: {}", reg, ns, name, r);
        });
        LOGGER.info("Loaded {} entries into datapack registry {}", entries.size(), reg);
        return new Registry<>(key, entries);
    }

    /** Every file under data/ on the classpath (directories and jars), by path; the first root wins. */
    private static Map<String, byte[]> dataFiles() {
        Map<String, byte[]> out = new TreeMap<>();
        try {
            Enumeration<URL> roots = MinecraftServer.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    Path dir = Paths.get(url.toURI());
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                            out.putIfAbsent("data/" + dir.relativize(f).toString().replace(File.separatorChar, '/'), Files.readAllBytes(f));
                        }
                    }
                } else if (url.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (JarEntry e : (Iterable<JarEntry>) jar.stream()::iterator) {
                        if (e.isDirectory() || !e.getName().startsWith("data/")) continue;
                        try (InputStream in = jar.getInputStream(e)) {
                            out.putIfAbsent(e.getName(), in.readAllBytes());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** getServerDirectory */
    public File m_6237_() {
        return serverDir;
    }

    /** getWorldPath */
    public Path m_129843_(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getProfileCache */
    public GameProfileCache m_129927_() {
        return profileCache;
    }

    /** registryAccess */
    public RegistryAccess.Frozen m_206579_() {
        return registryAccess;
    }

    /** getResourceManager */
    public ResourceManager m_177941_() {
        return resourceManager;
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return overworld;
    }

    public int loadLevel() {
        try {
            return overworld.load();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveLevel() {
        try {
            overworld.save();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A player joins: a ServerPlayer in the overworld and the player list, remembered in the profile cache. */
    public ServerPlayer login(String name, UUID id, @Nullable Inventory inventory, boolean local) {
        GameProfile profile = new GameProfile(id, name);
        profileCache.add(profile);
        ServerPlayer player = new ServerPlayer(this, overworld, profile, inventory, local);
        overworld.m_7967_(player);
        playerList.add(player);
        return player;
    }

    public void logout(ServerPlayer player) {
        playerList.remove(player);
        overworld.removeEntity(player);
    }

    /** The UUID a name had before (profile cache), else a new one derived from the name. */
    public UUID uuidFor(String name) {
        return profileCache.get(name).map(GameProfile::getId)
                .orElseGet(() -> UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }
}

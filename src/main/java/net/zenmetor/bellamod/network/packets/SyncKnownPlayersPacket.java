package net.zenmetor.bellamod.network.packets;

import com.mojang.authlib.GameProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.network.NetworkEvent;
import net.zenmetor.bellamod.client.ClientKnownPlayersCache;
import net.zenmetor.bellamod.network.NetworkHandler;

/**
 * Packet to sync known players from server to client.
 * Includes online players and players with saved character data.
 */
public class SyncKnownPlayersPacket {

    /**
     * Decoded entries carry an empty string, not null, where the server had no name.
     */
    private final List<KnownPlayer> players;

    public SyncKnownPlayersPacket(List<KnownPlayer> players) {
        this.players = players;
    }

    // --- Encoding / Decoding ---

    public static void encode(SyncKnownPlayersPacket packet, FriendlyByteBuf buf) {
        // The count goes first. Decode reads it and then exactly that many entries, so the
        // per-entry field order here must match decode.
        buf.writeInt(packet.players.size());
        for (KnownPlayer p : packet.players) {
            buf.m_130077_(p.uuid());
            buf.m_130070_(p.name() == null ? "" : p.name());
            buf.writeBoolean(p.online());
        }
    }

    /**
     * Reads fields in the same order encode writes them. A change to one side must be made on the
     * other.
     */
    public static SyncKnownPlayersPacket decode(FriendlyByteBuf buf) {
        int size = buf.readInt();
        List<KnownPlayer> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            UUID id = buf.m_130259_();
            String name = buf.m_130277_();
            boolean online = buf.readBoolean();
            list.add(new KnownPlayer(id, name, online));
        }
        return new SyncKnownPlayersPacket(list);
    }

    // --- Client-side handling ---

    public static void handle(SyncKnownPlayersPacket packet, Supplier<NetworkEvent.Context> ctx) {
        // The cache is replaced inside enqueued work, not directly in the network callback.
        ctx.get().enqueueWork(() -> {
            // This runs on the client
            ClientKnownPlayersCache.set(
                    packet.players.stream()
                            .map(p -> new ClientKnownPlayersCache.KnownPlayer(
                                    p.uuid(), p.name(), p.online()))
                            .toList()
            );
        });
        // The packet is marked handled at once. The enqueued work runs later.
        ctx.get().setPacketHandled(true);
    }

    // --- Server-side: gather and send to a specific player ---

    /**
     * Sends the known players list to a specific player.
     *
     * @param target The player to send to
     * @param server The server instance
     */
    public static void sendTo(ServerPlayer target, MinecraftServer server) {
        NetworkHandler.sendToClient(target, new SyncKnownPlayersPacket(gatherPlayers(server)));
    }

    /**
     * Gathers all known players from online players and saved character data.
     */
    private static List<KnownPlayer> gatherPlayers(MinecraftServer server) {
        // Keyed by UUID, so an online player and a saved file with the same UUID give one entry,
        // and the online one is kept.
        Map<UUID, KnownPlayer> map = new HashMap<>();
        Set<String> onlineNames = new HashSet<>();

        // Add online players
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            // Names are lowercased so the check against saved files below ignores case.
            String name = p.m_36316_().getName();
            map.put(p.m_20148_(), new KnownPlayer(p.m_20148_(), name, true));
            onlineNames.add(name.toLowerCase());
        }

        // Add players with saved character data
        File dataDir = new File(
                server.m_129843_(LevelResource.f_78182_).toFile(),
                "bellamod_characters"
        );

        // With no character folder, only online players are returned.
        if (dataDir.isDirectory()) {
            File[] files = dataDir.listFiles((dir, name) ->
                    name.endsWith(".json") || name.endsWith(".dat"));

            if (files != null) {
                GameProfileCache profileCache = server.m_129927_();
                for (File f : files) {
                    String fileName = f.getName();
                    // The filter guarantees a dot, so dotIndex is never -1. "abc.json" gives
                    // "abc", which fails UUID parsing and is skipped.
                    int dotIndex = fileName.lastIndexOf('.');
                    String uuidStr = fileName.substring(0, dotIndex);

                    try {
                        UUID uuid = UUID.fromString(uuidStr);
                        // UUIDs already added as online players are not looked up in the profile
                        // cache.
                        if (!map.containsKey(uuid)) {
                            String resolvedName = "";
                            if (profileCache != null) {
                                Optional<GameProfile> profile = profileCache.m_11002_(uuid);
                                if (profile.isPresent()) {
                                    resolvedName = profile.get().getName();
                                }
                            }

                            // Don't duplicate entries for online players by name
                            if (resolvedName.isEmpty() || !onlineNames.contains(resolvedName.toLowerCase())) {
                                // An offline UUID whose cached name matches an online player's
                                // name is dropped. An unresolved (empty) name is still kept.
                                map.put(uuid, new KnownPlayer(uuid, resolvedName, false));
                            }
                        }
                    } catch (IllegalArgumentException ignored) {
                        // Ignore invalid filenames
                    }
                }
            }
        }

        // Order follows HashMap iteration, so the client gets no particular order.
        return new ArrayList<>(map.values());
    }

    /**
     * One known player as sent over the wire; the client copies it into
     * ClientKnownPlayersCache.KnownPlayer.
     */
    public record KnownPlayer(UUID uuid, String name, boolean online) {}
}

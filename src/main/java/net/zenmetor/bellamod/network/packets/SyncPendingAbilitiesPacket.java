/*
 * Gathers every ability whose status is PENDING, both from character data already in memory and
 * from character files saved in the world's bellamod_characters folder, and sends the list to one
 * client, where it replaces the contents of ClientPendingAbilitiesCache. sendTo resolves the
 * server and calls gatherPendingAbilities, which first fills one map of player UUID to
 * PlayerCharacterData, then looks up names of online players, then filters each player's
 * abilities. encode and decode must handle each entry's five fields in the same order: player
 * UUID, player name, ability id, template id, level.
 */
package net.zenmetor.bellamod.network.packets;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.network.NetworkEvent;
import net.zenmetor.bellamod.client.ClientPendingAbilitiesCache;
import net.zenmetor.bellamod.data.AbilityStatus;
import net.zenmetor.bellamod.data.CharacterAbility;
import net.zenmetor.bellamod.data.CharacterDataManager;
import net.zenmetor.bellamod.data.PlayerCharacterData;
import net.zenmetor.bellamod.network.NetworkHandler;

/**
 * Packet for synchronizing pending abilities from server to clients.
 * Contains all abilities with PENDING status across all players.
 */
public class SyncPendingAbilitiesPacket {

    /**
     * Entries in the order gatherPendingAbilities added them; the constructor stores the list as
     * given.
     */
    private final List<PendingAbility> pendingAbilities;

    /**
     * Record representing a pending ability with owner information.
     */
    public record PendingAbility(
            UUID playerUUID,
            String playerName,
            UUID abilityId,
            String templateId,
            int level
    ) {}

    public SyncPendingAbilitiesPacket(List<PendingAbility> pendingAbilities) {
        this.pendingAbilities = pendingAbilities;
    }

    // --- Encoding / Decoding ---

    public static void encode(SyncPendingAbilitiesPacket packet, FriendlyByteBuf buf) {
        // Count prefix that decode uses as its loop bound, so an empty list goes over the wire as
        // this single int.
        buf.writeInt(packet.pendingAbilities.size());
        for (PendingAbility p : packet.pendingAbilities) {
            buf.m_130077_(p.playerUUID());
            // A null player name or template id is written as an empty string, so the client
            // receives "" rather than null.
            buf.m_130070_(p.playerName() == null ? "" : p.playerName());
            buf.m_130077_(p.abilityId());
            buf.m_130070_(p.templateId() == null ? "" : p.templateId());
            buf.writeInt(p.level());
        }
    }

    public static SyncPendingAbilitiesPacket decode(FriendlyByteBuf buf) {
        int size = buf.readInt();
        List<PendingAbility> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            UUID playerUUID = buf.m_130259_();
            String playerName = buf.m_130277_();
            UUID abilityId = buf.m_130259_();
            String templateId = buf.m_130277_();
            int level = buf.readInt();
            list.add(new PendingAbility(playerUUID, playerName, abilityId, templateId, level));
        }
        return new SyncPendingAbilitiesPacket(list);
    }

    // --- Client-side handling ---

    public static void handle(SyncPendingAbilitiesPacket packet, Supplier<NetworkEvent.Context> ctx) {
        // The cache update is queued to run on the main thread instead of the network thread; set
        // replaces the whole cached list, so abilities that are no longer pending drop out on the
        // client.
        ctx.get().enqueueWork(() -> {
            // This runs on the client
            ClientPendingAbilitiesCache.set(
                    packet.pendingAbilities.stream()
                            .map(p -> new ClientPendingAbilitiesCache.PendingAbility(
                                    p.playerUUID(), p.playerName(), p.abilityId(),
                                    p.templateId(), p.level()))
                            .toList()
            );
        });
        // Marked handled at once; the queued work runs later.
        ctx.get().setPacketHandled(true);
    }

    // --- Server-side factory method ---

    /**
     * Gathers all pending abilities from character data and sends them to a player.
     *
     * @param target The player to send the packet to
     */
    public static void sendTo(ServerPlayer target) {
        MinecraftServer server = target.m_20194_();
        // If the target player's server is null, no packet is sent.
        if (server == null) return;

        List<PendingAbility> pending = gatherPendingAbilities(server);
        NetworkHandler.sendToClient(target, new SyncPendingAbilitiesPacket(pending));
    }

    /**
     * Gathers pending abilities from all saved character data.
     * Fetches character data for saved files that are not already in memory.
     */
    private static List<PendingAbility> gatherPendingAbilities(MinecraftServer server) {
        List<PendingAbility> result = new ArrayList<>();

        CharacterDataManager dataManager = CharacterDataManager.getInstance();
        // Records read from disk below are put into this same map, so one loop later covers both
        // in-memory and saved players.
        Map<UUID, PlayerCharacterData> loadedData = dataManager.getAllLoadedData();

        // Also include any offline character data saved on disk
        File dataDir = new File(
                server.m_129843_(LevelResource.f_78182_).toFile(),
                "bellamod_characters"
        );

        if (dataDir.isDirectory()) {
            // Only names ending in .json or .dat pass the filter, so lastIndexOf('.') always finds
            // a dot; a file such as "notes.json" yields "notes", which UUID.fromString rejects
            // with IllegalArgumentException, so that file is skipped.
            File[] files = dataDir.listFiles((dir, name) -> name.endsWith(".json") || name.endsWith(".dat"));
            if (files != null) {
                for (File f : files) {
                    String name = f.getName();
                    int dotIndex = name.lastIndexOf('.');
                    String uuidStr = name.substring(0, dotIndex);

                    try {
                        UUID uuid = UUID.fromString(uuidStr);
                        // Only fetch if not already in memory
                        if (!loadedData.containsKey(uuid)) {
                            // A player already in memory keeps that data; others are fetched once
                            // through getOrCreateData and put into loadedData, so a player with
                            // both a .json and a .dat file is not fetched twice.
                            PlayerCharacterData data = dataManager.getOrCreateData(uuid);
                            loadedData.put(uuid, data);
                        }
                    } catch (IllegalArgumentException ignored) {
                        // Invalid filename, skip
                    }
                }
            }
        }

        // Build player name lookup map
        Map<UUID, String> playerNames = new HashMap<>();
        // Names come only from online players; owners who are offline get "" through getOrDefault
        // below.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            playerNames.put(player.m_20148_(), player.m_36316_().getName());
        }

        // Collect pending abilities from all character data
        for (Map.Entry<UUID, PlayerCharacterData> entry : loadedData.entrySet()) {
            UUID playerUUID = entry.getKey();
            PlayerCharacterData data = entry.getValue();
            String playerName = playerNames.getOrDefault(playerUUID, "");

            List<CharacterAbility> abilities = data.getAbilities();
            // Character data with a null ability list is skipped rather than failing the whole
            // gather.
            if (abilities == null) continue;

            for (CharacterAbility ability : abilities) {
                // Only PENDING abilities are sent; every other status is left out.
                if (ability.getStatus() == AbilityStatus.PENDING) {
                    result.add(new PendingAbility(
                            playerUUID,
                            playerName,
                            ability.getId(),
                            ability.getTemplateId(),
                            ability.getLevel()
                    ));
                }
            }
        }

        return result;
    }
}

/*
 * Creates a custom ability template on the server from values an admin enters on the client.
 * encode and decode move the fields in one fixed order, with the whitelist sent as a count
 * followed by that many strings. The handler runs on the server work queue and checks the sender's
 * permission. It builds a template whose id is a slug made unique against both the template
 * manager and the template files on disk, and turns whitelist entries into UUIDs. It then
 * registers and saves the template and broadcasts the full template list to every client.
 */
package net.zenmetor.bellamod.network.packets;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.zenmetor.bellamod.BellaMod;
import net.zenmetor.bellamod.data.AbilityTemplate;
import net.zenmetor.bellamod.data.AbilityTemplateManager;
import net.zenmetor.bellamod.data.AbilityType;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.util.AbilityTemplateFileManager;
import net.zenmetor.bellamod.util.PermissionHandler;
import net.zenmetor.bellamod.util.TextSanitizer;

/**
 * C2S packet for creating custom abilities
 */
public class CreateCustomAbilityPacket {
    
    private final UUID targetPlayerUUID;
    private final String id;
    private final String name;
    private final String description;
    private final AbilityType type;
    private final int strengthPerLevel;
    private final int agilityPerLevel;
    private final int intelligencePerLevel;
    private final int baseCost;
    private final int costPerLevel;
    private final int maxLevel;
    private final int abilityCost;
    private final List<String> whitelist;
    private final boolean whitelistMode;
    
    public CreateCustomAbilityPacket(UUID targetPlayerUUID, String id, String name, String description,
            AbilityType type, int strengthPerLevel, int agilityPerLevel, int intelligencePerLevel,
            int baseCost, int costPerLevel, int maxLevel, int abilityCost,
            List<String> whitelist, boolean whitelistMode) {
        this.targetPlayerUUID = targetPlayerUUID;
        this.id = id;
        this.name = name;
        this.description = description;
        this.type = type;
        this.strengthPerLevel = strengthPerLevel;
        this.agilityPerLevel = agilityPerLevel;
        this.intelligencePerLevel = intelligencePerLevel;
        this.baseCost = baseCost;
        this.costPerLevel = costPerLevel;
        this.maxLevel = maxLevel;
        this.abilityCost = abilityCost;
        // Copied so later changes to the caller's list do not reach the packet; null becomes an
        // empty list, so encode can always write its size.
        this.whitelist = whitelist != null ? new ArrayList<>(whitelist) : new ArrayList<>();
        this.whitelistMode = whitelistMode;
    }
    
    /**
     * The write order here must match the read order in decode exactly, including whitelistMode
     * coming before the whitelist count.
     */
    public static void encode(CreateCustomAbilityPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.targetPlayerUUID);
        buf.m_130070_(msg.id);
        buf.m_130070_(msg.name);
        buf.m_130070_(msg.description);
        // The type goes over as its enum name; decode rebuilds it with valueOf, which throws
        // IllegalArgumentException on a name the receiving AbilityType does not have.
        buf.m_130070_(msg.type.name());
        buf.writeInt(msg.strengthPerLevel);
        buf.writeInt(msg.agilityPerLevel);
        buf.writeInt(msg.intelligencePerLevel);
        buf.writeInt(msg.baseCost);
        buf.writeInt(msg.costPerLevel);
        buf.writeInt(msg.maxLevel);
        buf.writeInt(msg.abilityCost);
        buf.writeBoolean(msg.whitelistMode);
        // The count is written before the entries so decode knows how many strings to read.
        buf.writeInt(msg.whitelist.size());
        for (String uuid : msg.whitelist) {
            buf.m_130070_(uuid);
        }
    }
    
    public static CreateCustomAbilityPacket decode(FriendlyByteBuf buf) {
        UUID targetUUID = buf.m_130259_();
        String id = buf.m_130277_();
        String name = buf.m_130277_();
        String description = buf.m_130277_();
        AbilityType type = AbilityType.valueOf(buf.m_130277_());
        int strengthPerLevel = buf.readInt();
        int agilityPerLevel = buf.readInt();
        int intelligencePerLevel = buf.readInt();
        int baseCost = buf.readInt();
        int costPerLevel = buf.readInt();
        int maxLevel = buf.readInt();
        int abilityCost = buf.readInt();
        boolean whitelistMode = buf.readBoolean();
        int whitelistSize = buf.readInt();
        List<String> whitelist = new ArrayList<>();
        // Reads exactly the count sent; a count of zero or below yields an empty list.
        for (int i = 0; i < whitelistSize; i++) {
            whitelist.add(buf.m_130277_());
        }
        return new CreateCustomAbilityPacket(targetUUID, id, name, description, type,
            strengthPerLevel, agilityPerLevel, intelligencePerLevel,
            baseCost, costPerLevel, maxLevel, abilityCost, whitelist, whitelistMode);
    }
    
    public static void handle(CreateCustomAbilityPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer admin = ctx.get().getSender();
            if (admin == null) return;
            
            if (!PermissionHandler.canEditAllProfiles(admin)) {
                admin.m_213846_(Component.m_237115_("bellamod.admin.no_permission"));
                return;
            }
            
            MinecraftServer server = admin.m_20194_();
            // Without a server instance nothing is created, since the slug check, file save and
            // broadcast all use it.
            if (server == null) {
                return;
            }

            AbilityTemplateManager manager = AbilityTemplateManager.getInstance();
            // Name and description are colorized for display, while the slug below is built from
            // the raw name, not the colorized one.
            String colorizedName = TextSanitizer.colorizeLegacy(msg.name);
            String colorizedDescription = TextSanitizer.colorizeLegacy(msg.description);
            String baseSlug = TextSanitizer.slugify(msg.name);
            // A name that slugifies to blank text gets the fixed base custom-ability.
            if (baseSlug.isBlank()) {
                baseSlug = "custom-ability";
            }
            Path abilitiesDir = AbilityTemplateFileManager.getServerAbilitiesDir(server);
            // Checked against both registered templates and existing files, so the id is taken by
            // neither a loaded template nor a file named after it.
            String uniqueSlug = ensureUniqueSlug(baseSlug, manager, abilitiesDir);
            
            // Create new custom ability template
            AbilityTemplate template = new AbilityTemplate();
            template.setId(uniqueSlug);
            template.setName(colorizedName);
            template.setDescription(colorizedDescription);
            template.setType(msg.type);
            template.setStrengthPerLevel(msg.strengthPerLevel);
            template.setAgilityPerLevel(msg.agilityPerLevel);
            template.setIntelligencePerLevel(msg.intelligencePerLevel);
            template.setBaseCost(msg.baseCost);
            template.setCostPerLevel(msg.costPerLevel);
            // The type, stat and cost values are copied as sent, with no range check here.
            template.setCustom(true);
            template.setWhitelistMode(msg.whitelistMode);
            
            // Convert whitelist usernames to UUIDs
            List<UUID> whitelistUUIDs = new ArrayList<>();
            // Each entry is tried as a UUID first, otherwise looked up as a player by that text.
            // An unresolved entry gets the admin a warning naming it and is skipped, but creation
            // still goes ahead. Duplicates are not removed, so the same UUID can appear twice.
            if (!msg.whitelist.isEmpty()) {
                for (String entry : msg.whitelist) {
                    try {
                        // Try to parse as UUID first
                        UUID uuid = UUID.fromString(entry);
                        whitelistUUIDs.add(uuid);
                    } catch (IllegalArgumentException e) {
                        // Not a UUID, try to resolve as username
                        if (server != null) {
                            ServerPlayer player = server.m_6846_().m_11255_(entry);
                            if (player != null) {
                                whitelistUUIDs.add(player.m_20148_());
                            } else {
                                admin.m_213846_(Component.m_237110_(
                                    "bellamod.admin.ability.create_custom.warning.player_not_found", entry));
                            }
                        }
                    }
                }
            }
            template.setWhitelist(whitelistUUIDs);
            
            // Add template to manager
            manager.add(template);

            // Besides the in-memory registration, the template is handed to the file manager for
            // saving under this server.
            AbilityTemplateFileManager.saveTemplate(server, template);
            
            // Sync to all clients
            Collection<AbilityTemplate> allTemplates = AbilityTemplateManager.getInstance().getAll();
            // Every client gets the whole template list, copied into a new list, not just the new
            // template.
            NetworkHandler.broadcastToAll(server, new SyncAbilityTemplatesPacket(new ArrayList<>(allTemplates)));
            
            BellaMod.LOGGER.info("Admin {} created custom ability: {} (ID: {})",
                admin.m_7755_().getString(), colorizedName, uniqueSlug);
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Tries the base slug, then base-2, base-3 and so on, until the manager has no such id and the
     * directory holds no file named id plus .json. For example, with fireball registered and
     * fireball-2.json on disk, the result is fireball-3.
     */
    private static String ensureUniqueSlug(String baseSlug, AbilityTemplateManager manager, Path abilitiesDir) {
        String candidate = baseSlug.isBlank() ? "custom-ability" : baseSlug;
        int suffix = 2;
        while (manager.has(candidate) || Files.exists(abilitiesDir.resolve(candidate + ".json"))) {
            candidate = baseSlug + "-" + suffix;
            suffix++;
        }
        return candidate;
    }
}

/*
 * Lets a sender allowed to edit all profiles overwrite an existing ability template and spread the
 * change. handle updates the named template and saves it. It then walks every character JSON file
 * in the world folder and rewrites each ability built from that template with the new name, type,
 * stat modifiers and cumulative cost, lowering levels above maxLevel. Changed characters are saved
 * and resynced to their owners when online, and the full template list is broadcast to every
 * player.
 */
package net.zenmetor.bellamod.network.packets;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.network.NetworkEvent;
import net.zenmetor.bellamod.BellaMod;
import net.zenmetor.bellamod.data.AbilityTemplate;
import net.zenmetor.bellamod.data.AbilityTemplateManager;
import net.zenmetor.bellamod.data.AbilityType;
import net.zenmetor.bellamod.data.CharacterAbility;
import net.zenmetor.bellamod.data.CharacterDataManager;
import net.zenmetor.bellamod.data.PlayerCharacterData;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.util.AbilityTemplateFileManager;
import net.zenmetor.bellamod.util.PermissionHandler;
import net.zenmetor.bellamod.util.TextSanitizer;

/** Client -> Server: update an existing custom ability. */
public class UpdateCustomAbilityPacket {

    private final String         templateId;
    private final String         name;
    private final String         description;
    private final AbilityType    type;
    private final int            strengthPerLevel;
    private final int            agilityPerLevel;
    private final int            intelligencePerLevel;
    private final int            baseCost;
    private final int            costPerLevel;
    /**
     * The cap used in handle: stored ability levels above it are lowered to it.
     */
    private final int            maxLevel;
    private final int            abilityCost;
    /**
     * Raw strings from the client; handle turns them into UUIDs with TextSanitizer.parseUuidList.
     */
    private final List<String>   whitelist;
    private final boolean        whitelistMode;

    public UpdateCustomAbilityPacket(String templateId, String name, String description, AbilityType type,
                                      int strengthPerLevel, int agilityPerLevel, int intelligencePerLevel,
                                      int baseCost, int costPerLevel, int maxLevel, int abilityCost,
                                      List<String> whitelist, boolean whitelistMode) {
        this.templateId           = templateId;
        this.name                 = name;
        this.description          = description;
        this.type                 = type;
        this.strengthPerLevel     = strengthPerLevel;
        this.agilityPerLevel      = agilityPerLevel;
        this.intelligencePerLevel = intelligencePerLevel;
        this.baseCost             = baseCost;
        this.costPerLevel         = costPerLevel;
        this.maxLevel             = maxLevel;
        this.abilityCost          = abilityCost;
        // Copied so later changes to the caller's list do not reach the packet. A null list
        // becomes empty, which encode needs for writing its size.
        this.whitelist            = whitelist != null ? new ArrayList<>(whitelist) : new ArrayList<>();
        this.whitelistMode        = whitelistMode;
    }

    /**
     * The write order must match decode field for field. The type is sent as its enum constant
     * name, and the whitelist as a count followed by that many strings.
     */
    public static void encode(UpdateCustomAbilityPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.templateId);
        buf.m_130070_(msg.name);
        buf.m_130070_(msg.description);
        buf.m_130070_(msg.type.name());
        buf.writeInt(msg.strengthPerLevel);
        buf.writeInt(msg.agilityPerLevel);
        buf.writeInt(msg.intelligencePerLevel);
        buf.writeInt(msg.baseCost);
        buf.writeInt(msg.costPerLevel);
        buf.writeInt(msg.maxLevel);
        buf.writeInt(msg.abilityCost);
        buf.writeBoolean(msg.whitelistMode);
        buf.writeInt(msg.whitelist.size());
        for (String name : msg.whitelist) {
            buf.m_130070_(name);
        }
    }

    public static UpdateCustomAbilityPacket decode(FriendlyByteBuf buf) {
        String id = buf.m_130277_();
        String name = buf.m_130277_();
        String description = buf.m_130277_();
        // AbilityType.valueOf throws IllegalArgumentException for a name with no matching
        // constant.
        AbilityType type = AbilityType.valueOf(buf.m_130277_());
        int strengthPerLevel = buf.readInt();
        int agilityPerLevel = buf.readInt();
        int intelligencePerLevel = buf.readInt();
        int baseCost = buf.readInt();
        int costPerLevel = buf.readInt();
        int maxLevel = buf.readInt();
        int abilityCost = buf.readInt();
        boolean whitelistMode = buf.readBoolean();
        int size = buf.readInt();
        List<String> whitelist = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            whitelist.add(buf.m_130277_());
        }
        return new UpdateCustomAbilityPacket(id, name, description, type,
                strengthPerLevel, agilityPerLevel, intelligencePerLevel,
                baseCost, costPerLevel, maxLevel, abilityCost,
                whitelist, whitelistMode);
    }

    /**
     * Runs on the queued task. It rejects a sender without canEditAllProfiles, and it reports and
     * stops when no template has templateId, so this packet never creates a template.
     */
    public static void handle(UpdateCustomAbilityPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer admin = ctx.get().getSender();
            if (admin == null) return;
            if (!PermissionHandler.canEditAllProfiles(admin)) {
                admin.m_213846_(Component.m_237115_("bellamod.admin.no_permission"));
                return;
            }

            MinecraftServer server = admin.m_20194_();
            if (server == null) return;

            AbilityTemplateManager tmgr = AbilityTemplateManager.getInstance();
            AbilityTemplate tpl = tmgr.get(msg.templateId);
            if (tpl == null) {
                admin.m_213846_(Component.m_237110_(
                        "bellamod.admin.ability.create_custom.warning.player_not_found", msg.templateId));
                return;
            }

            // Name and description pass through colorizeLegacy before they are stored. The
            // characters refreshed below copy these converted values from tpl, not the raw message
            // text.
            tpl.setName(TextSanitizer.colorizeLegacy(msg.name));
            tpl.setDescription(TextSanitizer.colorizeLegacy(msg.description));
            tpl.setType(msg.type);
            tpl.setStrengthPerLevel(msg.strengthPerLevel);
            tpl.setAgilityPerLevel(msg.agilityPerLevel);
            tpl.setIntelligencePerLevel(msg.intelligencePerLevel);
            tpl.setBaseCost(msg.baseCost);
            tpl.setCostPerLevel(msg.costPerLevel);
            tpl.setWhitelist(TextSanitizer.parseUuidList(msg.whitelist));
            tpl.setWhitelistMode(msg.whitelistMode);
            // The edited template is added back to the manager and written to disk before any
            // character is refreshed.
            tmgr.add(tpl);
            AbilityTemplateFileManager.saveTemplate(server, tpl);

            // Refresh every stored character that owns this ability, clamping levels to the new max
            CharacterDataManager cdm = CharacterDataManager.getInstance();
            // File.listFiles returns null when the folder is missing or cannot be listed, and the
            // refresh loop is then skipped.
            File dir = new File(server.m_129843_(LevelResource.f_78182_).toFile(), "bellamod_characters");
            File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
            if (files != null) {
                for (File f : files) {
                    try {
                        // Cuts off the five characters of ".json". A name that is not a UUID
                        // throws, the catch below logs it, and the loop moves on to the next file.
                        UUID uuid = UUID.fromString(f.getName().substring(0, f.getName().length() - 5));
                        // Every saved character file is visited, whether or not its player is
                        // online.
                        PlayerCharacterData data = cdm.getOrCreateData(uuid);
                        boolean touched = false;
                        for (CharacterAbility ca : data.getAbilities()) {
                            if (msg.templateId.equals(ca.getTemplateId())) {
                                int lvl = ca.getLevel();
                                // Example: a stored level 7 with maxLevel 5 is set to 5, and the
                                // modifiers and cost below use 5.
                                if (lvl > msg.maxLevel) {
                                    ca.setLevel(msg.maxLevel);
                                    lvl = msg.maxLevel;
                                }
                                ca.setCustomName(tpl.getName());
                                ca.setCustomDescription(tpl.getDescription());
                                ca.setType(tpl.getType());
                                ca.setStrengthModifier(tpl.calculateStrength(lvl));
                                ca.setAgilityModifier(tpl.calculateAgility(lvl));
                                ca.setIntelligenceModifier(tpl.calculateIntelligence(lvl));
                                int cumulativeCost = 0;
                                // The cost is the sum of calculateCost for levels 1 through lvl.
                                // At level 3 it is calculateCost(1) + calculateCost(2) +
                                // calculateCost(3); a level of 0 or below gives 0.
                                for (int l = 1; l <= lvl; l++) cumulativeCost += tpl.calculateCost(l);
                                ca.setCost(cumulativeCost);
                                touched = true;
                            }
                        }
                        // Only characters that hold the ability are recalculated, saved and
                        // synced, and the sync goes only to an owner whom m_11259_ finds.
                        if (touched) {
                            data.recalculateStats();
                            cdm.saveData(uuid);
                            ServerPlayer sp = server.m_6846_().m_11259_(uuid);
                            if (sp != null) NetworkHandler.sendToClient(sp, new SyncCharacterDataPacket(data, false));
                        }
                    } catch (Exception e) {
                        BellaMod.LOGGER.error("Could not refresh ability {} in {}", msg.templateId, f.getName(), e);
                    }
                }
            }

            // The full template list is broadcast, not just the edited template.
            Collection<AbilityTemplate> all = AbilityTemplateManager.getInstance().getAll();
            NetworkHandler.broadcastToAll(server, new SyncAbilityTemplatesPacket(new ArrayList<>(all)));

            BellaMod.LOGGER.info("Admin {} edited custom ability: {} (ID: {})",
                    admin.m_7755_().getString(), tpl.getName(), msg.templateId);
        });
        ctx.get().setPacketHandled(true);
    }

}

/*
 * Carries a client's character-creation form to the server, which checks it and, if it passes,
 * writes it into the sender's stored character. encode and decode move the fields in one fixed
 * order, with each list preceded by its size, so the two must change together. handle runs queued
 * work on the server: it stops for senders without permission or with an existing race, checks the
 * race and specialization, and totals the point cost of the specialization, attributes and ability
 * levels against the configured starting points. Only then does it change, save and sync the data
 * back with SyncCharacterDataPacket.
 */
package net.zenmetor.bellamod.network.packets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.NetworkEvent;
import net.zenmetor.bellamod.data.CharacterDataManager;
import net.zenmetor.bellamod.network.NetworkHandler;

public class SubmitCharacterCreationPacket {

    private final String characterName;
    private final String characterLastname;
    private final int age;
    private final int looksAge;
    private final String dateOfBirth;
    private final String forumCharacterSheetUrl;
    private final String description;
    private final String personality;
    private final String appearance;
    private final String oocNotes;
    private final String raceId;
    private final String raceSpecialization;
    /**
     * Attribute IDs; only those matching one of the chosen race's positive attributes add to the
     * cost.
     */
    private final List<String> selectedAttributeIds;
    /**
     * Each entry is either a bare ability ID or "id:level"; handle parses both forms.
     */
    private final List<String> selectedAbilityTemplateIds;

    public SubmitCharacterCreationPacket(String characterName, String characterLastname, int age, int looksAge, String dateOfBirth, String forumCharacterSheetUrl,
                                         String description, String personality, String appearance, String oocNotes,
                                         String raceId, String raceSpecialization, List<String> selectedAttributeIds,
                                         List<String> selectedAbilityTemplateIds) {
        this.characterName = characterName;
        this.characterLastname = characterLastname;
        this.age = age;
        this.looksAge = looksAge;
        this.dateOfBirth = dateOfBirth;
        // Free-text fields become "" when null, so encode always has a string to write; name,
        // lastname, date of birth, race ID and specialization are stored as given.
        this.forumCharacterSheetUrl = forumCharacterSheetUrl != null ? forumCharacterSheetUrl : "";
        this.description = description != null ? description : "";
        this.personality = personality != null ? personality : "";
        this.appearance = appearance != null ? appearance : "";
        this.oocNotes = oocNotes != null ? oocNotes : "";
        this.raceId = raceId;
        this.raceSpecialization = raceSpecialization;
        // Lists are copied into new ArrayLists, so later changes to the caller's list do not reach
        // the packet; null becomes an empty list, which encode sends as a count of 0.
        this.selectedAttributeIds = selectedAttributeIds != null ? new ArrayList<>(selectedAttributeIds) : new ArrayList<>();
        this.selectedAbilityTemplateIds = selectedAbilityTemplateIds != null ? new ArrayList<>(selectedAbilityTemplateIds) : new ArrayList<>();
    }

    /**
     * Writes fields in exactly the order decode reads them; each list goes out as an int count
     * followed by that many strings, e.g. two attribute IDs give 2, id1, id2.
     */
    public static void encode(SubmitCharacterCreationPacket packet, FriendlyByteBuf buf) {
        buf.m_130070_(packet.characterName);
        buf.m_130070_(packet.characterLastname);
        buf.writeInt(packet.age);
        buf.writeInt(packet.looksAge);
        buf.m_130070_(packet.dateOfBirth);
        buf.m_130070_(packet.forumCharacterSheetUrl);
        buf.m_130070_(packet.description);
        buf.m_130070_(packet.personality);
        buf.m_130070_(packet.appearance);
        buf.m_130070_(packet.oocNotes);
        buf.m_130070_(packet.raceId);
        // A null specialization goes out as "", so on the receiving side it arrives as an empty
        // string, never null, and handle treats it as no specialization.
        buf.m_130070_(packet.raceSpecialization != null ? packet.raceSpecialization : "");
        buf.writeInt(packet.selectedAttributeIds.size());
        for (String attrId : packet.selectedAttributeIds) {
            buf.m_130070_(attrId);
        }
        buf.writeInt(packet.selectedAbilityTemplateIds.size());
        for (String abilityId : packet.selectedAbilityTemplateIds) {
            buf.m_130070_(abilityId);
        }
    }

    /**
     * Mirrors encode step by step; any difference in order or type between the two would misread
     * every later field.
     */
    public static SubmitCharacterCreationPacket decode(FriendlyByteBuf buf) {
        String characterName = buf.m_130277_();
        String characterLastname = buf.m_130277_();
        int age = buf.readInt();
        int looksAge = buf.readInt();
        String dateOfBirth = buf.m_130277_();
        String forumCharacterSheetUrl = buf.m_130277_();
        String description = buf.m_130277_();
        String personality = buf.m_130277_();
        String appearance = buf.m_130277_();
        String oocNotes = buf.m_130277_();
        String raceId = buf.m_130277_();
        String raceSpecialization = buf.m_130277_();
        // The counts come from the sender, and each loop reads exactly that many strings.
        int attrCount = buf.readInt();
        List<String> selectedAttributeIds = new ArrayList<>();
        for (int i = 0; i < attrCount; i++) {
            selectedAttributeIds.add(buf.m_130277_());
        }
        int abilityCount = buf.readInt();
        List<String> selectedAbilityTemplateIds = new ArrayList<>();
        for (int i = 0; i < abilityCount; i++) {
            selectedAbilityTemplateIds.add(buf.m_130277_());
        }
        return new SubmitCharacterCreationPacket(characterName, characterLastname, age, looksAge, dateOfBirth, forumCharacterSheetUrl,
                description, personality, appearance, oocNotes, raceId, raceSpecialization, selectedAttributeIds, selectedAbilityTemplateIds);
    }

    /**
     * Work is queued onto the main thread; setPacketHandled runs at once, before the queued checks
     * have run.
     */
    public static void handle(SubmitCharacterCreationPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            net.minecraft.server.level.ServerPlayer player = ctx.get().getSender();
            // With no sender there is no player to create a character for.
            if (player == null) {
                return;
            }

            // Permission Check: Only players with permission to edit their own profile can create character
            if (!net.zenmetor.bellamod.util.PermissionHandler.canEditOwnProfile(player)) {
                return;
            }

            // Get or create character data
            net.zenmetor.bellamod.data.PlayerCharacterData data = CharacterDataManager.getInstance().getOrCreateData(player.m_20148_());

            // Check if character already exists
            if (data.getRaceId() != null && !data.getRaceId().isEmpty()) {
                player.m_213846_(Component.m_237115_("bellamod.character.creation.already_created"));
                return;
            }

            // Validate race
            net.zenmetor.bellamod.data.RaceTemplate raceTemplate = net.zenmetor.bellamod.data.RaceTemplateManager.getInstance().get(packet.raceId);
            if (raceTemplate == null) {
                player.m_213846_(Component.m_237115_("bellamod.character.creation.invalid_race"));
                return;
            }

            // Use server config for initial skill points
            int initialSkillPoints = net.zenmetor.bellamod.config.ServerConfig.getInitialSkillPoints();
            
            // Calculate skill point cost
            int totalCost = 0;
            
            // Cost for selected race specialization
            if (packet.raceSpecialization != null && !packet.raceSpecialization.isEmpty()) {
                if (raceTemplate.getSpecializations().stream().noneMatch(s -> s.getId().equals(packet.raceSpecialization))) {
                    player.m_213846_(Component.m_237115_("bellamod.character.creation.invalid_race"));
                    return;
                }
                for (net.zenmetor.bellamod.data.RaceSpecialization spec : raceTemplate.getSpecializations()) {
                    if (spec.getId().equals(packet.raceSpecialization)) {
                        totalCost += spec.getPuCost();
                        break;
                    }
                }
            }
            
            // Cost for selected positive attributes
            for (net.zenmetor.bellamod.data.RaceAttribute attr : raceTemplate.getPositiveAttributes()) {
                if (packet.selectedAttributeIds.contains(attr.getId())) {
                    totalCost += attr.getPuCost();
                }
            }
            
            // Cost for selected abilities with their levels
            net.zenmetor.bellamod.data.AbilityTemplateManager abilityManager = net.zenmetor.bellamod.data.AbilityTemplateManager.getInstance();
            // Each entry is charged separately, so a repeated ability entry is paid for twice;
            // entries whose ID AbilityTemplateManager does not know add nothing.
            for (String abilityEntry : packet.selectedAbilityTemplateIds) {
                String abilityId;
                int level = 1;
                
                // Parse ability ID and level from format "abilityId:level" or just "abilityId"
                if (abilityEntry.contains(":")) {
                    // The limit of 2 keeps everything after the first colon as the level text;
                    // e.g. "blade:7" gives 7, clamped to 3, while "blade:x" falls back to 1.
                    String[] parts = abilityEntry.split(":", 2);
                    abilityId = parts[0];
                    try {
                        level = Integer.parseInt(parts[1]);
                        level = Math.max(1, Math.min(3, level)); // Clamp between 1-3
                    } catch (NumberFormatException e) {
                        level = 1; // Default to level 1 if parsing fails
                    }
                } else {
                    abilityId = abilityEntry;
                }
                
                net.zenmetor.bellamod.data.AbilityTemplate ability = abilityManager.get(abilityId);
                if (ability != null) {
                    int cumulativeCost = 0;
                    // Level n costs the sum of calculateCost for levels 1 through n; e.g.
                    // per-level costs of 2, 3 and 4 make level 3 cost 9.
                    for (int i = 1; i <= level; i++) {
                        cumulativeCost += ability.calculateCost(i);
                    }
                    totalCost += cumulativeCost;
                }
            }
            
            // Validate skill points
            if (totalCost > initialSkillPoints) {
                player.m_213846_(Component.m_237110_("bellamod.character.creation.error.insufficient_points_server", totalCost, initialSkillPoints));
                return;
            }
            
            // Update character data
            data.setName(packet.characterName);
            data.setLastname(packet.characterLastname);
            data.setAge(packet.age);
            data.setLooksAge(packet.looksAge);
            data.setDateOfBirth(packet.dateOfBirth);
            data.setForumCharacterSheetUrl(packet.forumCharacterSheetUrl);
            data.setDescription(packet.description);
            data.setPersonality(packet.personality);
            data.setAppearance(packet.appearance);
            data.setOocNotes(packet.oocNotes);
            // Both the template's display name and the submitted ID are stored; the ID is what the
            // already-created check reads on any later submission.
            data.setRace(raceTemplate.getName());
            data.setRaceId(packet.raceId);
            data.setRaceSpecialization(packet.raceSpecialization);
            // Attribute IDs are stored as submitted, including any that matched none of the race's
            // positive attributes.
            data.setSelectedAttributeIds(packet.selectedAttributeIds);

            // Set remaining skill points
            data.setAvailableSkillPoints(initialSkillPoints - totalCost);
            
            // Add selected abilities with their levels
            for (String abilityEntry : packet.selectedAbilityTemplateIds) {
                String abilityId;
                int level = 1;
                
                // Parse ability ID and level from format "abilityId:level" or just "abilityId"
                if (abilityEntry.contains(":")) {
                    String[] parts = abilityEntry.split(":", 2);
                    abilityId = parts[0];
                    try {
                        level = Integer.parseInt(parts[1]);
                        level = Math.max(1, Math.min(3, level)); // Clamp between 1-3
                    } catch (NumberFormatException e) {
                        level = 1; // Default to level 1 if parsing fails
                    }
                } else {
                    abilityId = abilityEntry;
                }
                
                net.zenmetor.bellamod.data.AbilityTemplate ability = abilityManager.get(abilityId);
                if (ability != null) {
                    net.zenmetor.bellamod.data.CharacterAbility characterAbility = ability.createAbility(level);
                    // Calculate cumulative cost up to the chosen level
                    int cumulativeCost = 0;
                    for (int i = 1; i <= level; i++) {
                        cumulativeCost += ability.calculateCost(i);
                    }
                    // The same cumulative cost that was charged for this entry above.
                    characterAbility.setCost(cumulativeCost);
                    
                    // Pending if the ability has a whitelist or level 4+, otherwise approved
                    boolean needsApproval = !ability.getWhitelist().isEmpty() || level >= 4;
                    net.zenmetor.bellamod.data.AbilityStatus status = needsApproval
                            ? net.zenmetor.bellamod.data.AbilityStatus.PENDING
                            : net.zenmetor.bellamod.data.AbilityStatus.APPROVED;
                    characterAbility.setStatus(status);
                    data.addAbility(characterAbility);
                }
            }
            
            // Recalculate stats
            data.recalculateStats();

            // Save data
            net.zenmetor.bellamod.data.CharacterDataManager.getInstance().saveData(player.m_20148_());

            // Sync to client
            NetworkHandler.sendToClient(player, new SyncCharacterDataPacket(data));

            // Send success message
            player.m_213846_(Component.m_237115_("bellamod.character.creation.success"));
        });
        ctx.get().setPacketHandled(true);
    }
}

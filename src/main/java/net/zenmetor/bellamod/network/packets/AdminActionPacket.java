/*
 * Applies an admin's change to another player's character data on the server: adding or removing
 * skill points, approving, rejecting or removing a stored ability, and granting an ability from a
 * template with or without charging points. Every packet carries all six fields. encode writes
 * them in one fixed order, and decode reads them back and picks a constructor by action type. The
 * handler runs on the server work queue, checks the sender's permission, loads the target's data
 * and runs one branch. Only when that branch sets changed does it save the data and sync both the
 * character data and the pending list back to the admin.
 */
package net.zenmetor.bellamod.network.packets;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.zenmetor.bellamod.BellaMod;
import net.zenmetor.bellamod.data.AbilityStatus;
import net.zenmetor.bellamod.data.AbilityTemplate;
import net.zenmetor.bellamod.data.AbilityTemplateManager;
import net.zenmetor.bellamod.data.CharacterAbility;
import net.zenmetor.bellamod.data.CharacterDataManager;
import net.zenmetor.bellamod.data.PlayerCharacterData;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.util.PermissionHandler;

/**
 * Packet for admin actions (add/remove PU, approve/reject/remove/add abilities)
 */
public class AdminActionPacket {
    
    // Action types
    public enum ActionType {
        ADD_PU,
        REMOVE_PU,
        APPROVE_ABILITY,
        REJECT_ABILITY,
        REMOVE_ABILITY,
        ADD_ABILITY_WITH_COST,
        ADD_ABILITY_FREE
    }
    
    /**
     * Identifies whose character data is loaded, edited and saved; the acting admin is the
     * packet's sender, not this player.
     */
    private final UUID targetPlayerUUID;
    private final ActionType actionType;
    private final UUID abilityId; // For APPROVE/REJECT/REMOVE_ABILITY
    private final int amount; // For ADD_PU / REMOVE_PU
    private final String templateId; // For ADD_ABILITY_*
    private final int level; // For ADD_ABILITY_*
    
    /**
     * Used for point and status actions; the add-only fields get fixed filler values so encode
     * always has something to write for them.
     */
    public AdminActionPacket(UUID targetPlayerUUID, ActionType actionType, 
                            UUID abilityId, int amount) {
        this.targetPlayerUUID = targetPlayerUUID;
        this.actionType = actionType;
        this.abilityId = abilityId;
        this.amount = amount;
        this.templateId = "";
        this.level = 1;
    }
    
    /**
     * Constructor for ADD_ABILITY actions
     */
    public AdminActionPacket(UUID targetPlayerUUID, ActionType actionType,
                            String templateId, int level, boolean free) {
        this.targetPlayerUUID = targetPlayerUUID;
        // The passed actionType is not read here; the free flag alone picks ADD_ABILITY_FREE or
        // ADD_ABILITY_WITH_COST.
        this.actionType = free ? ActionType.ADD_ABILITY_FREE : ActionType.ADD_ABILITY_WITH_COST;
        // A fresh random id fills the slot so encode has a UUID to write; the add branch of handle
        // never reads it, since the new ability is built from the template.
        this.abilityId = UUID.randomUUID();
        this.amount = 0;
        this.templateId = templateId;
        this.level = level;
    }
    
    /**
     * Every field is written for every action type, in the order decode reads them back, so adding
     * or reordering a field means changing both methods together.
     */
    public static void encode(AdminActionPacket packet, FriendlyByteBuf buf) {
        buf.m_130077_(packet.targetPlayerUUID);
        buf.m_130068_(packet.actionType);
        buf.m_130077_(packet.abilityId);
        buf.writeInt(packet.amount);
        buf.m_130070_(packet.templateId);
        buf.writeInt(packet.level);
    }
    
    public static AdminActionPacket decode(FriendlyByteBuf buf) {
        UUID targetUUID = buf.m_130259_();
        ActionType actionType = buf.m_130066_(ActionType.class);
        UUID abilityId = buf.m_130259_();
        int amount = buf.readInt();
        String templateId = buf.m_130277_();
        int level = buf.readInt();
        
        // Determine if it's an ADD_ABILITY action based on actionType
        if (actionType == ActionType.ADD_ABILITY_FREE || actionType == ActionType.ADD_ABILITY_WITH_COST) {
            // For add actions the decoded abilityId and amount are dropped: this constructor makes
            // a new random id and sets amount to 0.
            return new AdminActionPacket(targetUUID, actionType, templateId, level, actionType == ActionType.ADD_ABILITY_FREE);
        } else {
            // For the other actions the decoded templateId and level are dropped and replaced by
            // the empty string and 1.
            return new AdminActionPacket(targetUUID, actionType, abilityId, amount);
        }
    }
    
    public static void handle(AdminActionPacket packet, Supplier<NetworkEvent.Context> ctx) {
        // The work is queued for the server thread rather than run on the network thread;
        // setPacketHandled below runs straight away, before the queued work does.
        ctx.get().enqueueWork(() -> {
            ServerPlayer admin = ctx.get().getSender();
            // A packet with no sending player does nothing.
            if (admin == null) return;
            
            // Permission check
            if (!PermissionHandler.canEditAllProfiles(admin)) {
                admin.m_213846_(Component.m_237115_("bellamod.admin.no_permission"));
                return;
            }
            
            // Get target player data
            PlayerCharacterData data = CharacterDataManager.getInstance().getData(packet.targetPlayerUUID);
            // A null result from the data manager stops the handler before any branch runs, so no
            // action is applied to an unknown UUID.
            if (data == null) {
                admin.m_213846_(Component.m_237115_("bellamod.admin.player_not_found"));
                return;
            }
            
            MinecraftServer server = admin.m_20194_();
            // The name is used only in log lines; it starts as the UUID text and becomes the
            // player's display name only when the server lookup by UUID returns a player.
            String targetName = packet.targetPlayerUUID.toString();
            if (server != null) {
                ServerPlayer targetPlayer = server.m_6846_().m_11259_(packet.targetPlayerUUID);
                if (targetPlayer != null) {
                    targetName = targetPlayer.m_7755_().getString();
                }
            }
            // Each branch sets this only after it has really edited data; unmatched ids, wrong
            // statuses and the early returns in the add branch leave it false, so nothing is saved
            // or synced.
            boolean changed = false;
            
            ActionType type = packet.actionType;
            if (type == ActionType.ADD_PU) {
                // The amount is added as sent, with no upper bound or sign check.
                data.setAvailableSkillPoints(data.getAvailableSkillPoints() + packet.amount);
                BellaMod.LOGGER.info("Admin {} added {} PU to player {}", 
                    admin.m_7755_().getString(), packet.amount, targetName);
                changed = true;
                
            } else if (type == ActionType.REMOVE_PU) {
                // Clamped at zero: with 5 available, removing 8 leaves 0, while the log line still
                // reports 8 removed.
                int newAvailable = Math.max(0, data.getAvailableSkillPoints() - packet.amount);
                data.setAvailableSkillPoints(newAvailable);
                BellaMod.LOGGER.info("Admin {} removed {} PU from player {}", 
                    admin.m_7755_().getString(), packet.amount, targetName);
                changed = true;
                
            } else if (type == ActionType.APPROVE_ABILITY) {
                // Find pending ability
                CharacterAbility ability = data.getAbilities().stream()
                    .filter(a -> a.getId().equals(packet.abilityId))
                    .findFirst()
                    .orElse(null);
                
                // Only a PENDING entry can be approved; an unknown id or an entry already approved
                // or rejected leaves changed false. This branch moves no points.
                if (ability != null && ability.getStatus() == AbilityStatus.PENDING) {
                    ability.setStatus(AbilityStatus.APPROVED);
                    
                    // Recalculate stats
                    data.recalculateStats();
                    
                    // Get ability name from template
                    AbilityTemplateManager templateManager = AbilityTemplateManager.getInstance();
                    AbilityTemplate template = templateManager.get(ability.getTemplateId());
                    // Falls back to the raw template id when no template is registered under it,
                    // so the log line still names something.
                    String abilityName = template != null ? template.getName() : ability.getTemplateId();
                    
                    BellaMod.LOGGER.info("Admin {} approved ability {} (level {}) for player {}", 
                        admin.m_7755_().getString(), abilityName, ability.getLevel(), targetName);
                    changed = true;
                }
                
            } else if (type == ActionType.REJECT_ABILITY) {
                // Find pending ability
                CharacterAbility ability = data.getAbilities().stream()
                    .filter(a -> a.getId().equals(packet.abilityId))
                    .findFirst()
                    .orElse(null);
                
                // Rejecting gives back exactly the entry's stored cost, e.g. a pending entry
                // stored at 4 returns 4 points, and the entry stays in the list marked REJECTED
                // rather than being deleted.
                if (ability != null && ability.getStatus() == AbilityStatus.PENDING) {
                    // Refund PU
                    data.setAvailableSkillPoints(data.getAvailableSkillPoints() + ability.getCost());
                    
                    // Mark as rejected
                    ability.setStatus(AbilityStatus.REJECTED);

                    String templateId = ability.getTemplateId();
                    // The application cooldown keyed by this template id is cleared, skipped when
                    // the id is null or empty.
                    if (templateId != null && !templateId.isEmpty()) {
                        data.clearApplicationCooldown(templateId);
                    }
                    
                    // Recalculate stats
                    data.recalculateStats();
                    
                    // Get ability name from template
                    AbilityTemplateManager templateManager = AbilityTemplateManager.getInstance();
                    AbilityTemplate template = templateManager.get(ability.getTemplateId());
                    String abilityName = template != null ? template.getName() : ability.getTemplateId();
                    
                    BellaMod.LOGGER.info("Admin {} rejected ability {} (level {}) for player {}", 
                        admin.m_7755_().getString(), abilityName, ability.getLevel(), targetName);
                    changed = true;
                }
                
            } else if (type == ActionType.REMOVE_ABILITY) {
                // Find and remove ability
                CharacterAbility ability = data.getAbilities().stream()
                    .filter(a -> a.getId().equals(packet.abilityId))
                    .findFirst()
                    .orElse(null);
                
                if (ability != null) {
                    // Refund PU if it was pending or approved
                    if (ability.getStatus() != AbilityStatus.REJECTED) {
                        data.setAvailableSkillPoints(data.getAvailableSkillPoints() + ability.getCost());
                    }
                    
                    // Get ability name from template before removing
                    AbilityTemplateManager templateManager = AbilityTemplateManager.getInstance();
                    // Name and level are captured for the log line ahead of the removal.
                    AbilityTemplate template = templateManager.get(ability.getTemplateId());
                    String abilityName = template != null ? template.getName() : ability.getTemplateId();
                    int abilityLevel = ability.getLevel();
                    
                    data.removeAbility(packet.abilityId);
                    data.recalculateStats();
                    
                    BellaMod.LOGGER.info("Admin {} removed ability {} (level {}) from player {}", 
                        admin.m_7755_().getString(), abilityName, abilityLevel, targetName);
                    changed = true;
                }
                
            } else if (type == ActionType.ADD_ABILITY_WITH_COST || type == ActionType.ADD_ABILITY_FREE) {
                // Get template
                AbilityTemplateManager manager = AbilityTemplateManager.getInstance();
                AbilityTemplate template = manager.get(packet.templateId);
                
                // An unknown template id ends the handler silently: no message, no save, no sync.
                if (template == null) {
                    // Template doesn't exist
                    return;
                }
                
                // Check current max level
                int currentMaxLevel = data.getAbilities().stream()
                    .filter(a -> a.getTemplateId().equals(packet.templateId) && 
                                a.getStatus() == AbilityStatus.APPROVED)
                    .mapToInt(CharacterAbility::getLevel)
                    .max()
                    .orElse(0);
                
                // Validate level increment
                // The requested level may be at most one above the highest APPROVED level: with
                // level 2 approved, 3 passes and 4 is refused. Pending entries do not count, so
                // with none approved only level 1 or below passes.
                if (packet.level > currentMaxLevel + 1) {
                    // Invalid level increment
                    return;
                }
                
                // Calculate cumulative cost from Level 1 to requested level
                int cumulativeCost = 0;
                // Sums the template's cost for every level from 1 to the requested one, e.g. level
                // 3 with per-level costs 2, 3 and 4 gives 9; a requested level of 0 or less gives
                // 0.
                for (int i = 1; i <= packet.level; i++) {
                    cumulativeCost += template.calculateCost(i);
                }
                int costToPay = cumulativeCost;
                
                // If upgrading, subtract what the approved levels already cost
                if (currentMaxLevel > 0) {
                    // Sums the stored costs of all approved entries of this template; free grants
                    // are stored at 0, so after a free level 1, a paid level 2 with per-level
                    // costs 2 and 3 is charged the full 5.
                    int paid = data.getAbilities().stream()
                        .filter(a -> a.getTemplateId().equals(packet.templateId) && 
                                    a.getStatus() == AbilityStatus.APPROVED)
                        .mapToInt(CharacterAbility::getCost)
                        .sum();
                    // An upgrade pays only the difference from the stored costs of the approved
                    // entries: a total of 9 with 2 + 3 stored costs 4.
                    costToPay = cumulativeCost - paid;
                }
                
                // Check if player has enough PU (if not free)
                if (type == ActionType.ADD_ABILITY_WITH_COST && 
                    data.getAvailableSkillPoints() < costToPay) {
                    // Only paid additions check the balance, and too few points ends silently with
                    // nothing saved; free additions skip the check.
                    return;
                }
                
                // Create ability
                CharacterAbility newAbility = template.createAbility(packet.level);
                
                // A free grant is approved at once and stored at cost 0, so it needs no approval
                // step and a later removal refunds nothing.
                if (type == ActionType.ADD_ABILITY_FREE) {
                    newAbility.setStatus(AbilityStatus.APPROVED);
                    newAbility.setCost(0);
                                BellaMod.LOGGER.info("Admin {} added ability {} (level {}) for free to player {}", 
                                    admin.m_7755_().getString(), template.getName(), packet.level, targetName);
                } else {
                    // The stored cost is what is deducted, so reject and remove refund only that.
                    newAbility.setCost(costToPay);
                    newAbility.setStatus(AbilityStatus.PENDING);
                    // Points leave the balance at once, before any approval; the entry then waits
                    // as PENDING for an APPROVE_ABILITY or REJECT_ABILITY action.
                    data.setAvailableSkillPoints(data.getAvailableSkillPoints() - costToPay);
                                BellaMod.LOGGER.info("Admin {} added ability {} (level {}) with cost {} to player {}", 
                                    admin.m_7755_().getString(), template.getName(), packet.level, costToPay, targetName);
                }
                
                // Add ability
                data.addAbility(newAbility);
                
                // Recalculate stats
                data.recalculateStats();
                // The new entry sits next to any lower-level entries of the same template; none of
                // them are removed here.
                changed = true;
            }
            
            // The save comes before the syncs, and both syncs go to the admin only, not to the
            // target player.
            if (changed) {
                // Save data
                CharacterDataManager.getInstance().saveData(packet.targetPlayerUUID);
                
                // Send sync packet to admin
                NetworkHandler.sendToClient(admin, new SyncCharacterDataPacket(data, true));
                // And the pending list, so an open pending-abilities screen shows the change
                SyncPendingAbilitiesPacket.sendTo(admin);
            }
        });
        
        // Marked handled right after queuing, whether or not the queued work later returns early.
        ctx.get().setPacketHandled(true);
    }
}

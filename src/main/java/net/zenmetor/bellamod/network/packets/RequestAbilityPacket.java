/*
 * Handles a client's request to learn an ability or raise one it already has, running on the
 * server thread. Requests are rejected for unknown templates, levels outside 1 to 5, senders not
 * on the template's whitelist, and senders who already have a pending request. The price is the
 * sum of the template's per-level costs up to the requested level. Points are deducted from the
 * sender's character data, and the ability is created or updated and marked PENDING or APPROVED.
 * Stats are then recomputed, the data is saved, and the full character data is sent back so the
 * client sees the new balance and status.
 */
package net.zenmetor.bellamod.network.packets;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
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

public class RequestAbilityPacket {
    private final String templateId;
    private final int level;
    /**
     * True asks to raise an ability the player already holds; false creates a new one at the given
     * level.
     */
    private final boolean isLevelUp;

    public RequestAbilityPacket(String templateId, int level, boolean isLevelUp) {
        this.templateId = templateId;
        this.level = level;
        this.isLevelUp = isLevelUp;
    }

    /**
     * Writes the template id, then the level, then the flag; decode reads them back in that same
     * order as constructor arguments, so both methods must change together.
     */
    public static void encode(RequestAbilityPacket packet, FriendlyByteBuf buf) {
        buf.m_130070_(packet.templateId);
        buf.writeInt(packet.level);
        buf.writeBoolean(packet.isLevelUp);
    }

    public static RequestAbilityPacket decode(FriendlyByteBuf buf) {
        return new RequestAbilityPacket(buf.m_130277_(), buf.readInt(), buf.readBoolean());
    }

    public static void handle(RequestAbilityPacket packet, Supplier<NetworkEvent.Context> ctx) {
        // Everything inside is queued for the main server thread, where the character data is read
        // and changed.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // The sender is null when the packet did not come from a player, and then nothing
            // happens.
            if (player == null) return;

            PlayerCharacterData data = CharacterDataManager.getInstance().getOrCreateData(player.m_20148_());
            AbilityTemplateManager manager = AbilityTemplateManager.getInstance();
            AbilityTemplate template = manager.get(packet.templateId);
            if (template == null) return;
            // Invalid requests are dropped without any message: an unknown template or a level
            // outside 1..5.
            if (packet.level < 1 || packet.level > 5) return;

            // Whitelist check: block non-whitelisted players entirely
            if (!template.isWhitelisted(player.m_20148_())) {
                player.m_213846_(Component.m_237115_("bellamod.ability.selection.error.not_whitelisted"));
                return;
            }

            // One-pending-at-a-time gate: any pending request (regular approval or level-up)
            // blocks further submissions. Auto-approved abilities are unaffected because their
            // status is APPROVED, not PENDING.
            if (data.hasAnyPendingAbility()) {
                player.m_213846_(Component.m_237115_("bellamod.ability.selection.error.one_pending_at_a_time"));
                return;
            }

            // Calculate total cost (cumulative from level 1 to requested level)
            int cumulativeCost = 0;
            // Example: if calculateCost gives 2, 3 and 4 for levels 1, 2 and 3, a level-3 request
            // sums to 9.
            for (int l = 1; l <= packet.level; l++) {
                cumulativeCost += template.calculateCost(l);
            }
            final int costToPay; // final cost to charge (delta for level-ups)

            if (packet.isLevelUp) {
                // Calculate cost difference (what to actually pay)
                CharacterAbility existing = data.getAbilities().stream()
                        .filter(a -> packet.templateId.equals(a.getTemplateId()))
                        .findFirst()
                        .orElse(null);
                // A level-up needs an existing ability of this template at a lower level;
                // otherwise the request ends before any points move.
                if (existing == null || existing.getLevel() >= packet.level) return;
                // Only the difference is charged: with the sum of 9 above and an existing level-2
                // ability costing 5, the player pays 4. A negative difference, which arises when
                // the stored cost exceeds the new sum, is rejected by the points check below.
                costToPay = cumulativeCost - existing.getCost();
            } else {
                costToPay = cumulativeCost;
            }

            // Check if player has enough points
            if (costToPay < 0 || data.getAvailableSkillPoints() < costToPay) return;

            // Deduct points. Whitelisted abilities always need approval, otherwise level 4 and above do
            data.setAvailableSkillPoints(data.getAvailableSkillPoints() - costToPay);

            // Points are already deducted here, and a player holding exactly costToPay ends at
            // zero. Example: with an empty whitelist, level 3 is auto-approved and level 4 or 5
            // goes to PENDING; with any whitelist entries, every level is PENDING.
            boolean needsApproval = !template.getWhitelist().isEmpty() || (packet.level >= 4);

            if (packet.isLevelUp) {
                // Level up existing ability
                CharacterAbility ability = data.getAbilities().stream()
                        .filter(a -> packet.templateId.equals(a.getTemplateId()))
                        .findFirst()
                        .orElse(null);
                if (ability == null) return;

                try {
                    int currentLevel = ability.getLevel();
                    if (currentLevel >= packet.level) return;
                    if (packet.level > 5) return;

                    ability.setLevel(packet.level);
                    ability.setCost(cumulativeCost); // Full cost at the new level
                    ability.setStrengthModifier(template.calculateStrength(packet.level));
                    ability.setAgilityModifier(template.calculateAgility(packet.level));
                    ability.setIntelligenceModifier(template.calculateIntelligence(packet.level));

                    // A pending level-up keeps the new level, cost and modifiers on the ability;
                    // only its status marks it as awaiting approval.
                    AbilityStatus newStatus = needsApproval ? AbilityStatus.PENDING : AbilityStatus.APPROVED;
                    ability.setStatus(newStatus);

                    if (newStatus == AbilityStatus.PENDING) {
                        BellaMod.LOGGER.info("Player {} applied for ability level up: {} (level {} -> {})",
                                player.m_7755_().getString(), template.getName(), currentLevel, packet.level);
                    } else {
                        BellaMod.LOGGER.info("Player {} auto-approved ability level up: {} (level {} -> {})",
                                player.m_7755_().getString(), template.getName(), currentLevel, packet.level);
                    }
                } catch (Exception e) {
                    // On an exception the handler returns, so stats are not recalculated and
                    // nothing is saved or synced.
                    BellaMod.LOGGER.error("Error leveling up ability", e);
                    return;
                }
            } else {
                // Remove any existing PENDING request for this template (re-applying replaces it)
                data.getAbilities().stream().filter(a -> {
                    // Matching needs both this template id and PENDING status, so an APPROVED
                    // ability of the same template is kept alongside the new one.
                    String id = a.getTemplateId();
                    return packet.templateId.equals(id) && a.getStatus() == AbilityStatus.PENDING;
                }).forEach(a -> data.removeAbility(a.getId()));

                // Create new ability at requested level
                CharacterAbility ability = template.createAbility(packet.level);
                try {
                    // Set cost to cumulative cost from level 1 to requested level
                    ability.setCost(cumulativeCost);

                    // Set status based on whitelist, otherwise on the requested level
                    AbilityStatus newStatus = needsApproval ? AbilityStatus.PENDING : AbilityStatus.APPROVED;
                    ability.setStatus(newStatus);

                    if (newStatus == AbilityStatus.PENDING) {
                        BellaMod.LOGGER.info("Player {} applied for ability: {} (level {})",
                                player.m_7755_().getString(), template.getName(), packet.level);
                    } else {
                        BellaMod.LOGGER.info("Player {} auto-approved ability: {} (level {})",
                                player.m_7755_().getString(), template.getName(), packet.level);
                    }
                } catch (Exception e) {
                    // A failure here is only logged; the ability is still added below with
                    // whatever cost and status were set before the exception.
                    BellaMod.LOGGER.error("Error setting ability status", e);
                }
                data.addAbility(ability);

                // Set application time only for whitelisted abilities that need approval
                if (needsApproval && !template.getWhitelist().isEmpty()) {
                    // A non-empty whitelist always makes needsApproval true, so this records the
                    // time for every new ability of a whitelisted template, and never for level 4+
                    // requests on templates with no whitelist.
                    data.setLastApplicationTime(packet.templateId, System.currentTimeMillis());
                }
            }

            try {
                // Stats are recomputed after the ability change so its modifiers count; a failure
                // is logged and the data is still saved and synced.
                data.recalculateStats();
            } catch (Exception e) {
                BellaMod.LOGGER.error("Error recalculating stats", e);
            }
            CharacterDataManager.getInstance().saveData(player.m_20148_());

            // The whole character data goes back to the sender, carrying the reduced point balance
            // and the new status.
            NetworkHandler.sendToClient(player, new SyncCharacterDataPacket(data));
        });
        // This runs right away, outside the queued work, so the packet is marked handled before
        // the handler body executes.
        ctx.get().setPacketHandled(true);
    }
}

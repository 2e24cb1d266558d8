/*
 * Replaces the client's AbilityTemplateManager contents with a list of ability templates sent
 * across the network. encode writes each template's fields in a fixed order, and decode rebuilds
 * AbilityTemplate objects through setters in that same order, so the two must change together.
 * handle acts only on the client, clearing the manager and adding every received template.
 */
package net.zenmetor.bellamod.network.packets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.zenmetor.bellamod.data.AbilityTemplate;

public class SyncAbilityTemplatesPacket {

    /**
     * Kept as the given list without copying, so encode sees whatever it holds when the packet is
     * sent.
     */
    private final List<AbilityTemplate> templates;

    public SyncAbilityTemplatesPacket(List<AbilityTemplate> templates) {
        this.templates = templates;
    }

    public static void encode(SyncAbilityTemplatesPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.templates.size());
        for (AbilityTemplate template : packet.templates) {
            // Null text fields go out as "" and a null type as "OFFENSIVE", so decode always finds
            // a string to read; a template without an ID therefore arrives with an empty ID.
            buf.m_130070_(template.getId() != null ? template.getId() : "");
            buf.m_130070_(template.getName() != null ? template.getName() : "");
            buf.m_130070_(template.getDescription() != null ? template.getDescription() : "");
            buf.m_130070_(template.getType() != null ? template.getType().name() : "OFFENSIVE");
            buf.writeInt(template.getStrengthPerLevel());
            buf.writeInt(template.getAgilityPerLevel());
            buf.writeInt(template.getIntelligencePerLevel());
            buf.writeInt(template.getBaseCost());
            buf.writeInt(template.getCostPerLevel());
            buf.writeBoolean(template.isCustom());
            // The whitelist goes out as its size followed by each entry, and decode reads the
            // entries back into a list of UUIDs.
            buf.writeInt(template.getWhitelist().size());
            template.getWhitelist().forEach(buf::m_130077_);
            buf.writeBoolean(template.isWhitelistMode());
        }
    }

    public static SyncAbilityTemplatesPacket decode(FriendlyByteBuf buf) {
        int count = buf.readInt();
        List<AbilityTemplate> templates = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String id = buf.m_130277_();
            String name = buf.m_130277_();
            String description = buf.m_130277_();
            String typeStr = buf.m_130277_();
            net.zenmetor.bellamod.data.AbilityType type = net.zenmetor.bellamod.data.AbilityType.fromJson(typeStr);
            int strengthPerLevel = buf.readInt();
            int agilityPerLevel = buf.readInt();
            int intelligencePerLevel = buf.readInt();
            int baseCost = buf.readInt();
            int costPerLevel = buf.readInt();
            boolean isCustom = buf.readBoolean();
            List<java.util.UUID> whitelist = new ArrayList<>();
            // Counts w down from the sent size; a size of 0 or less adds no entries.
            for (int w = buf.readInt(); w > 0; w--) {
                whitelist.add(buf.m_130259_());
            }
            boolean whitelistMode = buf.readBoolean();

            AbilityTemplate template = new AbilityTemplate();
            template.setId(id);
            template.setName(name);
            template.setDescription(description);
            template.setType(type);
            template.setStrengthPerLevel(strengthPerLevel);
            template.setAgilityPerLevel(agilityPerLevel);
            template.setIntelligencePerLevel(intelligencePerLevel);
            template.setBaseCost(baseCost);
            template.setCostPerLevel(costPerLevel);
            template.setCustom(isCustom);
            template.setWhitelist(whitelist);
            template.setWhitelistMode(whitelistMode);
            templates.add(template);
        }
        return new SyncAbilityTemplatesPacket(templates);
    }

    public static void handle(SyncAbilityTemplatesPacket packet, Supplier<NetworkEvent.Context> ctx) {
        // Runs only on the client; clearing before adding makes the sync a full replacement, so
        // templates missing from the packet disappear locally.
        ctx.get().enqueueWork(() -> net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT, () -> () -> {
            net.zenmetor.bellamod.data.AbilityTemplateManager manager = net.zenmetor.bellamod.data.AbilityTemplateManager.getInstance();
            manager.clear();
            for (AbilityTemplate template : packet.templates) {
                manager.add(template);
            }
            net.zenmetor.bellamod.BellaMod.LOGGER.info("Synced {} ability templates to client", packet.templates.size());
        }));
        ctx.get().setPacketHandled(true);
    }
}

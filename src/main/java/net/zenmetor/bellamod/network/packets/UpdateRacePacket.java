/*
 * Carries a full edit of an existing race template from a client to the server and applies it
 * there. encode writes the fields in a fixed order, and decode reads them back in that same order,
 * using CreateRacePacket's helpers for specializations and attributes. handle then overwrites
 * every field of the stored template found by raceId and saves it. Afterwards it sends the whole
 * template set to every player, so each client's copy matches the server's.
 */
package net.zenmetor.bellamod.network.packets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.NetworkEvent;
import net.zenmetor.bellamod.BellaMod;
import net.zenmetor.bellamod.data.RaceAttribute;
import net.zenmetor.bellamod.data.RaceSpecialization;
import net.zenmetor.bellamod.data.RaceType;
import net.zenmetor.bellamod.util.PermissionHandler;

public class UpdateRacePacket {

    private final String raceId;
    private final String name;
    private final String description;
    private final int baseStrength;
    private final int baseAgility;
    private final int baseIntelligence;
    private final int averageLifespan;
    private final String[] heightRange;
    private final String[] appearanceTraits;
    private final String[] distinguishingFeatures;
    private final List<RaceSpecialization> specializations;
    private final List<RaceAttribute> positiveAttributes;
    private final List<RaceAttribute> negativeAttributes;
    private final RaceType raceType;
    private final String parentRaceId;
    private final String parentRace1Id;
    private final String parentRace2Id;
    private final String playerModelTemplate;

    /**
     * Copies every array and list, so later changes to the caller's collections do not alter what
     * is sent or applied. Null inputs become defaults: a null heightRange becomes the two-element
     * array {"165", "180"}, other null arrays and lists become empty, a null raceType becomes
     * RaceType.BASE, and null parent and model ids become empty strings. As a result, encode never
     * walks a null array or list and always has a value for each of these fields.
     */
    public UpdateRacePacket(String raceId, String name, String description,
                           int baseStrength, int baseAgility, int baseIntelligence,
                           int averageLifespan, String[] heightRange,
                           String[] appearanceTraits,
                           String[] distinguishingFeatures,
                           List<RaceSpecialization> specializations,
                           List<RaceAttribute> positiveAttributes,
                           List<RaceAttribute> negativeAttributes,
                           RaceType raceType, String parentRaceId,
                           String parentRace1Id, String parentRace2Id, String playerModelTemplate) {
        this.raceId = raceId;
        this.name = name;
        this.description = description;
        this.baseStrength = baseStrength;
        this.baseAgility = baseAgility;
        this.baseIntelligence = baseIntelligence;
        this.averageLifespan = averageLifespan;
        this.heightRange = heightRange != null ? heightRange.clone() : new String[]{"165", "180"};
        this.appearanceTraits = appearanceTraits != null ? appearanceTraits.clone() : new String[0];
        this.distinguishingFeatures = distinguishingFeatures != null ? distinguishingFeatures.clone() : new String[0];
        this.specializations = specializations != null ? new ArrayList<>(specializations) : new ArrayList<>();
        this.positiveAttributes = positiveAttributes != null ? new ArrayList<>(positiveAttributes) : new ArrayList<>();
        this.negativeAttributes = negativeAttributes != null ? new ArrayList<>(negativeAttributes) : new ArrayList<>();
        this.raceType = raceType != null ? raceType : RaceType.BASE;
        this.parentRaceId = parentRaceId != null ? parentRaceId : "";
        this.parentRace1Id = parentRace1Id != null ? parentRace1Id : "";
        this.parentRace2Id = parentRace2Id != null ? parentRace2Id : "";
        this.playerModelTemplate = playerModelTemplate != null ? playerModelTemplate : "";
    }

    /**
     * The field order here is the wire format. decode must read the same fields in exactly this
     * order, so adding, removing or moving a field means changing both methods together; otherwise
     * every later value is read from the wrong bytes.
     */
    public static void encode(UpdateRacePacket packet, FriendlyByteBuf buf) {
        buf.m_130070_(packet.raceId);
        buf.m_130070_(packet.name);
        buf.m_130070_(packet.description);
        buf.writeInt(packet.baseStrength);
        buf.writeInt(packet.baseAgility);
        buf.writeInt(packet.baseIntelligence);
        buf.writeInt(packet.averageLifespan);

        // Each array and list goes out as an int count followed by that many entries. With the
        // default height range, the bytes are the count 2 and then the two strings "165" and
        // "180".
        buf.writeInt(packet.heightRange.length);
        for (String h : packet.heightRange) {
            buf.m_130070_(h);
        }

        buf.writeInt(packet.appearanceTraits.length);
        for (String trait : packet.appearanceTraits) {
            buf.m_130070_(trait);
        }

        buf.writeInt(packet.distinguishingFeatures.length);
        for (String feature : packet.distinguishingFeatures) {
            buf.m_130070_(feature);
        }

        // Specializations and attributes use CreateRacePacket's encoders, so their layout is
        // shared with that packet and must stay in step with CreateRacePacket's decoders used in
        // decode.
        buf.writeInt(packet.specializations.size());
        for (RaceSpecialization spec : packet.specializations) {
            CreateRacePacket.encodeSpecialization(buf, spec);
        }

        buf.writeInt(packet.positiveAttributes.size());
        for (RaceAttribute attr : packet.positiveAttributes) {
            CreateRacePacket.encodeAttribute(buf, attr);
        }

        buf.writeInt(packet.negativeAttributes.size());
        for (RaceAttribute attr : packet.negativeAttributes) {
            CreateRacePacket.encodeAttribute(buf, attr);
        }

        // The race type is sent by its enum constant name, and decode turns it back into a
        // RaceType through RaceType.fromString.
        buf.m_130070_(packet.raceType.name());
        buf.m_130070_(packet.parentRaceId);
        buf.m_130070_(packet.parentRace1Id);
        buf.m_130070_(packet.parentRace2Id);
        buf.m_130070_(packet.playerModelTemplate);
    }

    /**
     * Rebuilds the packet by reading the fields in encode's order. decode always passes non-null
     * arrays and lists, so the constructor's null defaults never apply to a decoded packet, though
     * the constructor still copies each collection once more.
     */
    public static UpdateRacePacket decode(FriendlyByteBuf buf) {
        String raceId = buf.m_130277_();
        String name = buf.m_130277_();
        String description = buf.m_130277_();
        int baseStrength = buf.readInt();
        int baseAgility = buf.readInt();
        int baseIntelligence = buf.readInt();
        int averageLifespan = buf.readInt();

        // The array counts are read through CreateRacePacket.readCount, while the three list
        // counts below use readInt directly. Each count sizes the array, or bounds the loop, that
        // reads that many entries.
        int heightCount = CreateRacePacket.readCount(buf);
        String[] heightRange = new String[heightCount];
        for (int i = 0; i < heightCount; i++) {
            heightRange[i] = buf.m_130277_();
        }

        int traitsCount = CreateRacePacket.readCount(buf);
        String[] appearanceTraits = new String[traitsCount];
        for (int i = 0; i < traitsCount; i++) {
            appearanceTraits[i] = buf.m_130277_();
        }

        int featuresCount = CreateRacePacket.readCount(buf);
        String[] distinguishingFeatures = new String[featuresCount];
        for (int i = 0; i < featuresCount; i++) {
            distinguishingFeatures[i] = buf.m_130277_();
        }

        int specCount = buf.readInt();
        List<RaceSpecialization> specializations = new ArrayList<>();
        for (int i = 0; i < specCount; i++) {
            specializations.add(CreateRacePacket.decodeSpecialization(buf));
        }

        int posAttrCount = buf.readInt();
        List<RaceAttribute> positiveAttributes = new ArrayList<>();
        for (int i = 0; i < posAttrCount; i++) {
            positiveAttributes.add(CreateRacePacket.decodeAttribute(buf));
        }

        int negAttrCount = buf.readInt();
        List<RaceAttribute> negativeAttributes = new ArrayList<>();
        for (int i = 0; i < negAttrCount; i++) {
            negativeAttributes.add(CreateRacePacket.decodeAttribute(buf));
        }

        RaceType raceType = RaceType.fromString(buf.m_130277_());
        String parentRaceId = buf.m_130277_();
        String parentRace1Id = buf.m_130277_();
        String parentRace2Id = buf.m_130277_();
        String playerModelTemplate = buf.m_130277_();

        return new UpdateRacePacket(raceId, name, description,
                baseStrength, baseAgility, baseIntelligence, averageLifespan,
                heightRange, appearanceTraits, distinguishingFeatures,
                specializations, positiveAttributes, negativeAttributes,
                raceType, parentRaceId, parentRace1Id, parentRace2Id, playerModelTemplate);
    }

    /**
     * The edit runs inside enqueueWork, which Forge runs on the server's main thread, while
     * setPacketHandled is set at once outside the queued task. Each early return leaves the stored
     * template untouched: no sender, missing permission, no server, or an unknown raceId. The
     * permission and not-found cases also send the sender a chat message.
     */
    public static void handle(UpdateRacePacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            net.minecraft.server.level.ServerPlayer admin = ctx.get().getSender();
            if (admin == null) return;

            if (!PermissionHandler.canEditAllProfiles(admin)) {
                admin.m_213846_(Component.m_237115_("bellamod.admin.no_permission"));
                return;
            }

            var server = admin.m_20194_();
            if (server == null) return;

            net.zenmetor.bellamod.data.RaceTemplateManager manager =
                    net.zenmetor.bellamod.data.RaceTemplateManager.getInstance();
            // The template is looked up by id and edited in place, so this packet can change every
            // field except the id, and a race must already exist before it can be updated.
            net.zenmetor.bellamod.data.RaceTemplate existing = manager.get(packet.raceId);

            if (existing == null) {
                admin.m_213846_(Component.m_237110_("bellamod.admin.race.not_found", packet.raceId));
                return;
            }

            // Only the name and description pass through TextSanitizer.colorizeLegacy, and the
            // colorized name is also what the confirmation message and the log line show.
            String colorizedName = net.zenmetor.bellamod.util.TextSanitizer.colorizeLegacy(packet.name);
            String colorizedDescription = net.zenmetor.bellamod.util.TextSanitizer.colorizeLegacy(packet.description);

            existing.setName(colorizedName);
            existing.setDescription(colorizedDescription);
            existing.setBaseStrength(packet.baseStrength);
            existing.setBaseAgility(packet.baseAgility);
            existing.setBaseIntelligence(packet.baseIntelligence);
            existing.setAverageLifespan(packet.averageLifespan);
            existing.setHeightRange(packet.heightRange);
            existing.setAppearanceTraits(packet.appearanceTraits);
            existing.setDistinguishingFeatures(packet.distinguishingFeatures);
            existing.setSpecializations(packet.specializations);
            existing.setPositiveAttributes(packet.positiveAttributes);
            existing.setNegativeAttributes(packet.negativeAttributes);
            existing.setRaceType(packet.raceType);
            existing.setParentRaceId(packet.parentRaceId);
            existing.setParentRace1Id(packet.parentRace1Id);
            existing.setParentRace2Id(packet.parentRace2Id);
            existing.setPlayerModelTemplate(packet.playerModelTemplate);
            // Every template edited this way is flagged custom, whatever its flag was before.
            existing.setCustom(true);

            // The template is saved through RaceTemplateFileManager before the broadcast. The
            // broadcast then carries every template from the manager, not just this one, so each
            // connected client receives the full current list.
            net.zenmetor.bellamod.util.RaceTemplateFileManager.saveTemplate(server, existing);

            java.util.Collection<net.zenmetor.bellamod.data.RaceTemplate> allTemplates =
                    net.zenmetor.bellamod.data.RaceTemplateManager.getInstance().getAll();
            net.zenmetor.bellamod.network.NetworkHandler.broadcastToAll(server, new SyncRaceTemplatesPacket(new ArrayList<>(allTemplates)));

            admin.m_213846_(Component.m_237110_("bellamod.admin.race.updated", colorizedName));
            BellaMod.LOGGER.info("Admin {} edited race: {} (ID: {})",
                    admin.m_7755_().getString(), colorizedName, packet.raceId);
        });
        ctx.get().setPacketHandled(true);
    }
}

/*
 * Moves a full race definition from client to server and, on the server, turns it into a stored
 * race template. The constructor replaces null inputs with defaults and copies arrays and lists,
 * so encode can write every field without null checks. encode and decode walk the fields in one
 * fixed order, with each array or list led by an int count that decode checks through readCount.
 * handle runs on the server work queue: it checks the sender's permission, picks an id not yet
 * used in memory or on disk, fills a RaceTemplate from the packet, registers and saves it, and
 * sends the full template list to every player.
 */
package net.zenmetor.bellamod.network.packets;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.NetworkEvent;
import net.zenmetor.bellamod.BellaMod;
import net.zenmetor.bellamod.data.RaceAttribute;
import net.zenmetor.bellamod.data.RaceSpecialization;
import net.zenmetor.bellamod.data.RaceTemplate;
import net.zenmetor.bellamod.data.RaceTemplateManager;
import net.zenmetor.bellamod.data.RaceType;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.util.PermissionHandler;
import net.zenmetor.bellamod.util.RaceTemplateFileManager;
import net.zenmetor.bellamod.util.TextSanitizer;

/**
 * Server-bound packet: Creates a new custom race with all its properties
 * and persists it to a custom JSON file using RaceTemplateFileManager
 */
public class CreateRacePacket {
    /**
     * The wire order of these fields is fixed by encode and decode together, so a new field must
     * be added at the same place in both.
     */
    private final String id;
    private final String name;
    private final String description;
    private final int baseStrength;
    private final int baseAgility;
    private final int baseIntelligence;
    private final int averageLifespan;
    private final String[] heightRange;
    private final String[] appearanceTraits;
    private final String[] distinguishingFeatures;

    // Specializations and Attributes
    private final List<RaceSpecialization> specializations;
    private final List<RaceAttribute> positiveAttributes;
    private final List<RaceAttribute> negativeAttributes;

    // Inheritance properties
    private final RaceType raceType;
    /**
     * None of the parent ids is null after construction; an absent parent is the empty string.
     */
    private final String parentRaceId;
    private final String parentRace1Id;
    private final String parentRace2Id;
    private final String playerModelTemplate;

    /**
     * Null inputs are normalised here so that every field is non-null for encode and for handle.
     */
    public CreateRacePacket(String id, String name, String description,
                            int baseStrength, int baseAgility, int baseIntelligence,
                            int averageLifespan, String[] heightRange,
                            String[] appearanceTraits, String[] distinguishingFeatures,
                            List<RaceSpecialization> specializations,
                            List<RaceAttribute> positiveAttributes,
                            List<RaceAttribute> negativeAttributes,
                            RaceType raceType, String parentRaceId,
                            String parentRace1Id, String parentRace2Id, String playerModelTemplate) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.baseStrength = baseStrength;
        this.baseAgility = baseAgility;
        this.baseIntelligence = baseIntelligence;
        this.averageLifespan = averageLifespan;
        // A null height range becomes a fixed two-entry default, so encode then writes a count of
        // 2 for it; non-null arrays are cloned, which copies the array but shares its String
        // elements.
        this.heightRange = heightRange != null ? heightRange.clone() : new String[]{"165", "180"};
        this.appearanceTraits = appearanceTraits != null ? appearanceTraits.clone() : new String[0];
        this.distinguishingFeatures = distinguishingFeatures != null ? distinguishingFeatures.clone() : new String[0];
        // Lists are copied into new ArrayLists, so later changes to the caller's list do not reach
        // the packet, though the element objects themselves are shared.
        this.specializations = specializations != null ? new ArrayList<>(specializations) : new ArrayList<>();
        this.positiveAttributes = positiveAttributes != null ? new ArrayList<>(positiveAttributes) : new ArrayList<>();
        this.negativeAttributes = negativeAttributes != null ? new ArrayList<>(negativeAttributes) : new ArrayList<>();
        // A null race type becomes RaceType.BASE, so encode can call name() on it without a check.
        this.raceType = raceType != null ? raceType : RaceType.BASE;
        this.parentRaceId = parentRaceId != null ? parentRaceId : "";
        this.parentRace1Id = parentRace1Id != null ? parentRace1Id : "";
        this.parentRace2Id = parentRace2Id != null ? parentRace2Id : "";
        this.playerModelTemplate = playerModelTemplate != null ? playerModelTemplate : "";
    }

    /**
     * Strings go through m_130070_ and numbers through writeInt, in the exact order decode reads
     * them back; each array or list is written as an int count followed by its elements, so two
     * appearance traits give the int 2 and then the two strings.
     */
    public static void encode(CreateRacePacket packet, FriendlyByteBuf buf) {
        buf.m_130070_(packet.id);
        buf.m_130070_(packet.name);
        buf.m_130070_(packet.description);
        buf.writeInt(packet.baseStrength);
        buf.writeInt(packet.baseAgility);
        buf.writeInt(packet.baseIntelligence);
        buf.writeInt(packet.averageLifespan);

        buf.writeInt(packet.heightRange.length);
        for (String h : packet.heightRange) buf.m_130070_(h);

        buf.writeInt(packet.appearanceTraits.length);
        for (String t : packet.appearanceTraits) buf.m_130070_(t);

        buf.writeInt(packet.distinguishingFeatures.length);
        for (String f : packet.distinguishingFeatures) buf.m_130070_(f);

        // Specializations
        buf.writeInt(packet.specializations.size());
        for (RaceSpecialization spec : packet.specializations) {
            encodeSpecialization(buf, spec);
        }

        // Positive Attributes
        buf.writeInt(packet.positiveAttributes.size());
        for (RaceAttribute attr : packet.positiveAttributes) {
            encodeAttribute(buf, attr);
        }

        // Negative Attributes
        buf.writeInt(packet.negativeAttributes.size());
        for (RaceAttribute attr : packet.negativeAttributes) {
            encodeAttribute(buf, attr);
        }

        // Inheritance
        buf.m_130070_(packet.raceType.name());
        buf.m_130070_(packet.parentRaceId);
        buf.m_130070_(packet.parentRace1Id);
        buf.m_130070_(packet.parentRace2Id);
        buf.m_130070_(packet.playerModelTemplate);
    }

    /**
     * Writes one specialization as three strings, four ints, then the abilities and the
     * restrictions each as a count plus strings; decodeSpecialization reads the same sequence, and
     * the length access needs both getters to return non-null arrays.
     */
    public static void encodeSpecialization(FriendlyByteBuf buf, RaceSpecialization spec) {
        buf.m_130070_(spec.getId());
        buf.m_130070_(spec.getName());
        buf.m_130070_(spec.getDescription());
        buf.writeInt(spec.getPuCost());
        buf.writeInt(spec.getStrengthBonus());
        buf.writeInt(spec.getAgilityBonus());
        buf.writeInt(spec.getIntelligenceBonus());

        String[] abilities = spec.getAbilities();
        buf.writeInt(abilities.length);
        for (String ability : abilities) {
            buf.m_130070_(ability);
        }

        String[] restrictions = spec.getRestrictions();
        buf.writeInt(restrictions.length);
        for (String restriction : restrictions) {
            buf.m_130070_(restriction);
        }
    }

    /**
     * Writes one attribute as three strings, two booleans, four ints and a counted prerequisite
     * list, matching decodeAttribute field for field; the positive and negative lists share this
     * layout, and the isPositive flag travels inside each entry.
     */
    public static void encodeAttribute(FriendlyByteBuf buf, RaceAttribute attr) {
        buf.m_130070_(attr.getId());
        buf.m_130070_(attr.getName());
        buf.m_130070_(attr.getDescription());
        buf.writeBoolean(attr.isPositive());
        buf.writeBoolean(attr.isGenetic());
        buf.writeInt(attr.getPuCost());
        buf.writeInt(attr.getStrengthBonus());
        buf.writeInt(attr.getAgilityBonus());
        buf.writeInt(attr.getIntelligenceBonus());

        String[] prerequisites = attr.getPrerequisites();
        buf.writeInt(prerequisites.length);
        for (String prereq : prerequisites) {
            buf.m_130070_(prereq);
        }
    }

    /**
     * Rebuilds the packet by reading in encode's order; a count rejected by readCount throws
     * IllegalArgumentException before the array for it is allocated, which ends the decode.
     */
    public static CreateRacePacket decode(FriendlyByteBuf buf) {
        String id = buf.m_130277_();
        String name = buf.m_130277_();
        String description = buf.m_130277_();
        int baseStrength = buf.readInt();
        int baseAgility = buf.readInt();
        int baseIntelligence = buf.readInt();
        int averageLifespan = buf.readInt();

        int heightCount = readCount(buf);
        String[] heightRange = new String[heightCount];
        for (int i = 0; i < heightCount; i++) heightRange[i] = buf.m_130277_();

        int traitsCount = readCount(buf);
        String[] appearanceTraits = new String[traitsCount];
        for (int i = 0; i < traitsCount; i++) appearanceTraits[i] = buf.m_130277_();

        int featuresCount = readCount(buf);
        String[] distinguishingFeatures = new String[featuresCount];
        for (int i = 0; i < featuresCount; i++) distinguishingFeatures[i] = buf.m_130277_();

        // Specializations
        int specCount = readCount(buf);
        List<RaceSpecialization> specializations = new ArrayList<>();
        for (int i = 0; i < specCount; i++) {
            specializations.add(decodeSpecialization(buf));
        }

        // Positive Attributes
        int posAttrCount = readCount(buf);
        List<RaceAttribute> positiveAttributes = new ArrayList<>();
        for (int i = 0; i < posAttrCount; i++) {
            positiveAttributes.add(decodeAttribute(buf));
        }

        // Negative Attributes
        int negAttrCount = readCount(buf);
        List<RaceAttribute> negativeAttributes = new ArrayList<>();
        for (int i = 0; i < negAttrCount; i++) {
            negativeAttributes.add(decodeAttribute(buf));
        }

        // Inheritance
        RaceType raceType = RaceType.fromString(buf.m_130277_());
        String parentRaceId = buf.m_130277_();
        String parentRace1Id = buf.m_130277_();
        String parentRace2Id = buf.m_130277_();
        String playerModelTemplate = buf.m_130277_();

        // Going through the constructor applies the same null defaults and copies on the receiving
        // side as on the sending side.
        return new CreateRacePacket(id, name, description, baseStrength, baseAgility, baseIntelligence,
                averageLifespan, heightRange, appearanceTraits, distinguishingFeatures,
                specializations, positiveAttributes, negativeAttributes,
                raceType, parentRaceId, parentRace1Id, parentRace2Id, playerModelTemplate);
    }

    /**
     * Fills a fresh RaceSpecialization through its setters in encodeSpecialization's order; the
     * abilities are read in full before the restrictions count, because the two lists sit back to
     * back in the buffer.
     */
    public static RaceSpecialization decodeSpecialization(FriendlyByteBuf buf) {
        RaceSpecialization spec = new RaceSpecialization();
        spec.setId(buf.m_130277_());
        spec.setName(buf.m_130277_());
        spec.setDescription(buf.m_130277_());
        spec.setPuCost(buf.readInt());
        spec.setStrengthBonus(buf.readInt());
        spec.setAgilityBonus(buf.readInt());
        spec.setIntelligenceBonus(buf.readInt());

        int abilitiesCount = readCount(buf);
        String[] abilities = new String[abilitiesCount];
        for (int i = 0; i < abilitiesCount; i++) {
            abilities[i] = buf.m_130277_();
        }
        spec.setAbilities(abilities);

        int restrictionsCount = readCount(buf);
        String[] restrictions = new String[restrictionsCount];
        for (int i = 0; i < restrictionsCount; i++) {
            restrictions[i] = buf.m_130277_();
        }
        spec.setRestrictions(restrictions);

        return spec;
    }

    /**
     * Fills a fresh RaceAttribute through its setters in encodeAttribute's order, with both
     * booleans read before the four ints.
     */
    public static RaceAttribute decodeAttribute(FriendlyByteBuf buf) {
        RaceAttribute attr = new RaceAttribute();
        attr.setId(buf.m_130277_());
        attr.setName(buf.m_130277_());
        attr.setDescription(buf.m_130277_());
        attr.setPositive(buf.readBoolean());
        attr.setGenetic(buf.readBoolean());
        attr.setPuCost(buf.readInt());
        attr.setStrengthBonus(buf.readInt());
        attr.setAgilityBonus(buf.readInt());
        attr.setIntelligenceBonus(buf.readInt());

        int prereqCount = readCount(buf);
        String[] prerequisites = new String[prereqCount];
        for (int i = 0; i < prereqCount; i++) {
            prerequisites[i] = buf.m_130277_();
        }
        attr.setPrerequisites(prerequisites);

        return attr;
    }

    /**
     * The body is queued with enqueueWork to run on the server thread, while
     * setPacketHandled(true) is called right after queuing, before that work has run.
     */
    public static void handle(CreateRacePacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            var admin = ctx.get().getSender();
            // With no sending player there is no one to check or reply to, so nothing happens.
            if (admin == null) return;

            // Check admin permission
            if (!PermissionHandler.canEditAllProfiles(admin)) {
                admin.m_213846_(Component.m_237115_("bellamod.admin.no_permission"));
                return;
            }

            var server = admin.m_20194_();
            if (server == null) return;

            RaceTemplateManager manager = RaceTemplateManager.getInstance();

            // Apply legacy color codes to user input
            String colorizedName = TextSanitizer.colorizeLegacy(packet.name);
            String colorizedDescription = TextSanitizer.colorizeLegacy(packet.description);

            // Take the id from the id box (typed, or the slug of the name) and ensure ID does not
            // collide
            String baseSlug = packet.id.matches("[a-z0-9_-]+") ? packet.id : TextSanitizer.slugify(packet.name);
            // Another id is replaced by the slug of the raw name, not the colorized one. A name that
            // slugifies to blank falls back to "custom-race".
            if (baseSlug.isBlank()) baseSlug = "custom-race";
            // Uniqueness is checked against templates loaded in memory and against <slug>.json
            // files already in the server races folder, so an existing file that is not loaded
            // still blocks its id.
            Path racesDir = RaceTemplateFileManager.getServerRacesDir(server);
            String uniqueSlug = ensureUniqueSlug(baseSlug, manager, racesDir);

            // Create new template
            RaceTemplate template = new RaceTemplate();
            // The id is the unique slug, while the name and description keep the colorized text
            // rather than the raw input.
            template.setId(uniqueSlug);
            template.setName(colorizedName);
            template.setDescription(colorizedDescription);
            template.setBaseStrength(packet.baseStrength);
            template.setBaseAgility(packet.baseAgility);
            template.setBaseIntelligence(packet.baseIntelligence);
            template.setAverageLifespan(packet.averageLifespan);
            template.setHeightRange(packet.heightRange);
            template.setAppearanceTraits(packet.appearanceTraits);
            template.setDistinguishingFeatures(packet.distinguishingFeatures);

            // Set specializations and attributes
            template.setSpecializations(packet.specializations);
            template.setPositiveAttributes(packet.positiveAttributes);
            template.setNegativeAttributes(packet.negativeAttributes);

            // Set inheritance properties
            template.setRaceType(packet.raceType);
            template.setParentRaceId(packet.parentRaceId);
            template.setParentRace1Id(packet.parentRace1Id);
            template.setParentRace2Id(packet.parentRace2Id);
            template.setPlayerModelTemplate(packet.playerModelTemplate);

            // The custom flag is set before add and saveTemplate receive the template.
            template.setCustom(true); // Mark as custom

            // Add to manager (in-memory cache)
            manager.add(template);

            // Persist to custom file using RaceTemplateFileManager
            RaceTemplateFileManager.saveTemplate(server, template);

            // Broadcast updated template list to all players
            Collection<RaceTemplate> allTemplates = RaceTemplateManager.getInstance().getAll();
            // The list is read with getAll after add, so the new race is part of what every player
            // receives; the collection is copied into an ArrayList for the packet.
            NetworkHandler.broadcastToAll(server, new SyncRaceTemplatesPacket(new ArrayList<>(allTemplates)));

            // Send success message
            admin.m_213846_(Component.m_237110_("bellamod.admin.race.created", colorizedName));

            // The logged id is the unique slug, which differs from the typed id whenever a suffix
            // was appended.
            BellaMod.LOGGER.info("Admin {} created race: {} (ID: {})", admin.m_7755_().getString(), colorizedName, uniqueSlug);
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * A count of 5 with only 3 readable bytes throws IllegalArgumentException, and so does any
     * negative count, which would otherwise make the array allocation in decode fail.
     */
    static int readCount(FriendlyByteBuf buf) {
        int count = buf.readInt();
        // Every encoded element occupies at least one byte
        if (count < 0 || count > buf.readableBytes()) {
            throw new IllegalArgumentException("Invalid element count: " + count);
        }
        return count;
    }

    /**
     * Tries the base slug, then the base with -2, -3 and so on until neither the manager nor a
     * matching .json file in racesDir has it; suffixes go on the base, not on the last candidate,
     * so with "elf" and "elf-2" taken the result is "elf-3".
     */
    private static String ensureUniqueSlug(String baseSlug, RaceTemplateManager manager, Path racesDir) {
        String candidate = baseSlug.isBlank() ? "custom-race" : baseSlug;
        int suffix = 2;
        while (manager.has(candidate) || Files.exists(racesDir.resolve(candidate + ".json"))) {
            candidate = baseSlug + "-" + suffix;
            suffix++;
        }
        return candidate;
    }
}

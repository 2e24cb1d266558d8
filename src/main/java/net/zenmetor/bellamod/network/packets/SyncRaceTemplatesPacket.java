/*
 * Carries the full set of race templates from server to client and, on the client, replaces
 * everything in RaceTemplateManager with them. encode walks each RaceTemplate, its specializations
 * and its positive and negative attributes, writing strings, ints and booleans with a count before
 * every list or array, and decode builds fresh RaceTemplate, RaceSpecialization and RaceAttribute
 * objects by reading the values back in the same order. encodeAttribute and decodeAttribute share
 * one layout used for both attribute lists. A field added on one side must be added at the same
 * position on the other, or every later value in the buffer is misread.
 */
package net.zenmetor.bellamod.network.packets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.zenmetor.bellamod.BellaMod;
import net.zenmetor.bellamod.data.RaceAttribute;
import net.zenmetor.bellamod.data.RaceSpecialization;
import net.zenmetor.bellamod.data.RaceTemplate;
import net.zenmetor.bellamod.data.RaceTemplateManager;

/**
 * Packet to sync race templates from server to client.
 */
public class SyncRaceTemplatesPacket {

    /**
     * Templates as handed in on the server, or the freshly built objects from decode on the
     * client.
     */
    private final List<RaceTemplate> templates;

    public SyncRaceTemplatesPacket(List<RaceTemplate> templates) {
        this.templates = templates;
    }

    // --- Encoding / Decoding ---

    public static void encode(SyncRaceTemplatesPacket packet, FriendlyByteBuf buf) {
        // Per template: id, name, description, four ints, then count-prefixed sections for height,
        // appearance traits, features, specializations, positive and negative attributes, then the
        // custom flag, race type, parent race ids and player model template. Decode reads in exactly this order.
        buf.writeInt(packet.templates.size());
        // Templates follow one another with no per-template length, so decode can only reach the
        // next template by reading every field of the current one.
        for (RaceTemplate template : packet.templates) {
            // Basic info
            buf.m_130070_(template.getId() != null ? template.getId() : "");
            // A null id, name or description is written as "", so decode, which does no null
            // checks, gets empty strings instead.
            buf.m_130070_(template.getName() != null ? template.getName() : "");
            buf.m_130070_(template.getDescription() != null ? template.getDescription() : "");
            // The four ints go in the order strength, agility, intelligence, lifespan, matching
            // the setter order in decode.
            buf.writeInt(template.getBaseStrength());
            buf.writeInt(template.getBaseAgility());
            buf.writeInt(template.getBaseIntelligence());
            buf.writeInt(template.getAverageLifespan());
            
            // Height range
            String[] heightRange = template.getHeightRange();
            // Height range is sent all or nothing: an array of at least two entries writes 2
            // followed by its first two elements, anything else writes 0; for example {"150",
            // "190", "210"} sends only "150" and "190".
            buf.writeInt(heightRange != null && heightRange.length >= 2 ? 2 : 0);
            if (heightRange != null && heightRange.length >= 2) {
                buf.m_130070_(heightRange[0]);
                buf.m_130070_(heightRange[1]);
            }
            
            // Appearance traits
            String[] appearanceTraits = template.getAppearanceTraits();
            // A null array is written as count 0, so on the client it arrives as an empty array
            // rather than null.
            buf.writeInt(appearanceTraits != null ? appearanceTraits.length : 0);
            if (appearanceTraits != null) {
                for (String trait : appearanceTraits) {
                    buf.m_130070_(trait);
                }
            }
            
            // Distinguishing features
            String[] distinguishingFeatures = template.getDistinguishingFeatures();
            buf.writeInt(distinguishingFeatures != null ? distinguishingFeatures.length : 0);
            if (distinguishingFeatures != null) {
                for (String feature : distinguishingFeatures) {
                    buf.m_130070_(feature);
                }
            }
            
            // Specializations
            List<RaceSpecialization> specializations = template.getSpecializations();
            // Each specialization is three strings, four ints (cost, then strength, agility and
            // intelligence bonus), then count-prefixed abilities and restrictions.
            buf.writeInt(specializations != null ? specializations.size() : 0);
            if (specializations != null) {
                for (RaceSpecialization spec : specializations) {
                    buf.m_130070_(spec.getId() != null ? spec.getId() : "");
                    buf.m_130070_(spec.getName() != null ? spec.getName() : "");
                    buf.m_130070_(spec.getDescription() != null ? spec.getDescription() : "");
                    buf.writeInt(spec.getPuCost());
                    buf.writeInt(spec.getStrengthBonus());
                    buf.writeInt(spec.getAgilityBonus());
                    buf.writeInt(spec.getIntelligenceBonus());
                    
                    // Spec abilities
                    String[] abilities = spec.getAbilities();
                    buf.writeInt(abilities != null ? abilities.length : 0);
                    if (abilities != null) {
                        for (String ability : abilities) {
                            buf.m_130070_(ability);
                        }
                    }
                    
                    // Spec restrictions
                    String[] restrictions = spec.getRestrictions();
                    buf.writeInt(restrictions != null ? restrictions.length : 0);
                    if (restrictions != null) {
                        for (String restriction : restrictions) {
                            buf.m_130070_(restriction);
                        }
                    }
                }
            }
            
            // Positive attributes
            List<RaceAttribute> positiveAttrs = template.getPositiveAttributes();
            // Both attribute lists use the same record layout; which list an attribute ends up in
            // on the client comes from its position here, while isPositive travels separately
            // inside each record.
            buf.writeInt(positiveAttrs != null ? positiveAttrs.size() : 0);
            if (positiveAttrs != null) {
                for (RaceAttribute attr : positiveAttrs) {
                    encodeAttribute(buf, attr);
                }
            }
            
            // Negative attributes
            List<RaceAttribute> negativeAttrs = template.getNegativeAttributes();
            buf.writeInt(negativeAttrs != null ? negativeAttrs.size() : 0);
            if (negativeAttrs != null) {
                for (RaceAttribute attr : negativeAttrs) {
                    encodeAttribute(buf, attr);
                }
            }
            
            // Custom flag
            buf.writeBoolean(template.isCustom());
            // Race type is written by m_130068_ and read back in decode by m_130066_ with the
            // RaceType class.
            buf.m_130068_(template.getRaceType());
            buf.m_130070_(template.getParentRaceId());
            buf.m_130070_(template.getParentRace1Id());
            buf.m_130070_(template.getParentRace2Id());
            buf.m_130070_(template.getPlayerModelTemplate());
        }
    }
    
    /**
     * Writes one attribute as three strings, the positive and genetic flags, cost and three
     * bonuses, then a count-prefixed prerequisite array, the exact order decodeAttribute reads.
     */
    private static void encodeAttribute(FriendlyByteBuf buf, RaceAttribute attr) {
        buf.m_130070_(attr.getId() != null ? attr.getId() : "");
        buf.m_130070_(attr.getName() != null ? attr.getName() : "");
        buf.m_130070_(attr.getDescription() != null ? attr.getDescription() : "");
        buf.writeBoolean(attr.isPositive());
        buf.writeBoolean(attr.isGenetic());
        buf.writeInt(attr.getPuCost());
        buf.writeInt(attr.getStrengthBonus());
        buf.writeInt(attr.getAgilityBonus());
        buf.writeInt(attr.getIntelligenceBonus());
        
        String[] prerequisites = attr.getPrerequisites();
        buf.writeInt(prerequisites != null ? prerequisites.length : 0);
        if (prerequisites != null) {
            for (String prereq : prerequisites) {
                buf.m_130070_(prereq);
            }
        }
    }

    public static SyncRaceTemplatesPacket decode(FriendlyByteBuf buf) {
        // Every count read here comes straight from the buffer and is used as a loop bound or
        // array size.
        int count = buf.readInt();
        List<RaceTemplate> templates = new ArrayList<>();
        
        for (int i = 0; i < count; i++) {
            RaceTemplate template = new RaceTemplate();
            
            // Basic info
            template.setId(buf.m_130277_());
            template.setName(buf.m_130277_());
            template.setDescription(buf.m_130277_());
            template.setBaseStrength(buf.readInt());
            template.setBaseAgility(buf.readInt());
            template.setBaseIntelligence(buf.readInt());
            template.setAverageLifespan(buf.readInt());
            
            // Height range
            int heightRangeCount = buf.readInt();
            // Only a count of exactly 2 sets the height range; with 0 the setter is never called
            // and the template keeps whatever RaceTemplate starts with. Java evaluates the two
            // reads in the array initializer left to right, so the order matches encode.
            if (heightRangeCount == 2) {
                template.setHeightRange(new String[] { buf.m_130277_(), buf.m_130277_() });
            }
            
            // Appearance traits
            int appearanceCount = buf.readInt();
            // A count of 0 produces an empty array, which is how a null array on the server shows
            // up here.
            String[] appearanceTraits = new String[appearanceCount];
            for (int j = 0; j < appearanceCount; j++) {
                appearanceTraits[j] = buf.m_130277_();
            }
            template.setAppearanceTraits(appearanceTraits);
            
            // Distinguishing features
            int featuresCount = buf.readInt();
            String[] distinguishingFeatures = new String[featuresCount];
            for (int j = 0; j < featuresCount; j++) {
                distinguishingFeatures[j] = buf.m_130277_();
            }
            template.setDistinguishingFeatures(distinguishingFeatures);
            
            // Specializations
            int specCount = buf.readInt();
            List<RaceSpecialization> specializations = new ArrayList<>();
            // Reads each specialization field in the order encode wrote it, including the two
            // inner count-prefixed arrays.
            for (int j = 0; j < specCount; j++) {
                RaceSpecialization spec = new RaceSpecialization();
                spec.setId(buf.m_130277_());
                spec.setName(buf.m_130277_());
                spec.setDescription(buf.m_130277_());
                spec.setPuCost(buf.readInt());
                spec.setStrengthBonus(buf.readInt());
                spec.setAgilityBonus(buf.readInt());
                spec.setIntelligenceBonus(buf.readInt());
                
                // Spec abilities
                int abilitiesCount = buf.readInt();
                String[] abilities = new String[abilitiesCount];
                for (int k = 0; k < abilitiesCount; k++) {
                    abilities[k] = buf.m_130277_();
                }
                spec.setAbilities(abilities);
                
                // Spec restrictions
                int restrictionsCount = buf.readInt();
                String[] restrictions = new String[restrictionsCount];
                for (int k = 0; k < restrictionsCount; k++) {
                    restrictions[k] = buf.m_130277_();
                }
                spec.setRestrictions(restrictions);
                
                specializations.add(spec);
            }
            template.setSpecializations(specializations);
            
            // Positive attributes
            int positiveCount = buf.readInt();
            // Positive attributes are read before negative ones because encode wrote them in that
            // order.
            List<RaceAttribute> positiveAttrs = new ArrayList<>();
            for (int j = 0; j < positiveCount; j++) {
                positiveAttrs.add(decodeAttribute(buf));
            }
            template.setPositiveAttributes(positiveAttrs);
            
            // Negative attributes
            int negativeCount = buf.readInt();
            List<RaceAttribute> negativeAttrs = new ArrayList<>();
            for (int j = 0; j < negativeCount; j++) {
                negativeAttrs.add(decodeAttribute(buf));
            }
            template.setNegativeAttributes(negativeAttrs);
            
            // Custom flag
            template.setCustom(buf.readBoolean());
            // These last reads (race type, three parent ids, model template) must stay in the same
            // order as the final writes in encode.
            template.setRaceType(buf.m_130066_(net.zenmetor.bellamod.data.RaceType.class));
            template.setParentRaceId(buf.m_130277_());
            template.setParentRace1Id(buf.m_130277_());
            template.setParentRace2Id(buf.m_130277_());
            template.setPlayerModelTemplate(buf.m_130277_());
            
            templates.add(template);
        }
        
        return new SyncRaceTemplatesPacket(templates);
    }
    
    /**
     * Reads one attribute in the layout encodeAttribute writes, building a new RaceAttribute
     * through its setters.
     */
    private static RaceAttribute decodeAttribute(FriendlyByteBuf buf) {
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
        
        int prereqCount = buf.readInt();
        // Prerequisite count 0 gives an empty array, the same as a null array on the server.
        String[] prerequisites = new String[prereqCount];
        for (int i = 0; i < prereqCount; i++) {
            prerequisites[i] = buf.m_130277_();
        }
        attr.setPrerequisites(prerequisites);
        
        return attr;
    }

    // --- Client-side handling ---

    public static void handle(SyncRaceTemplatesPacket packet, Supplier<NetworkEvent.Context> ctx) {
        // Work is queued to the main thread, and DistExecutor runs the inner body only on the
        // client side.
        ctx.get().enqueueWork(() -> {
            // This runs on the client
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                RaceTemplateManager manager = RaceTemplateManager.getInstance();
                // Clearing first makes the manager hold exactly the synced templates; any earlier
                // template missing from this packet is gone afterwards.
                manager.clear();
                for (RaceTemplate template : packet.templates) {
                    manager.add(template);
                }
                // Logs how many templates were applied, which is the size of the decoded list.
                BellaMod.LOGGER.info("Synced {} race templates to client", packet.templates.size());
            });
        });
        // Marked handled at once; the queued update runs later on the main thread.
        ctx.get().setPacketHandled(true);
    }
}

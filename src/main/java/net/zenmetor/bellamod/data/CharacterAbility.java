/*
 * Holds one character's instance of an ability: its own random UUID, the id of its source
 * template, a display name, a description, a type, GM approval status with a rejection reason, a
 * level, stat modifiers and an AP cost. The modifiers and cost are stored values set once by
 * AbilityTemplate.createAbility and are not recomputed from the template. serializeNBT and
 * deserializeNBT round-trip every field through a CompoundTag. On load, an older
 * ConstitutionModifier key is read in place of AgilityModifier.
 */
package net.zenmetor.bellamod.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class CharacterAbility {

    /**
     * Identifies this instance, separately from templateId; setId replaces null with a fresh
     * random UUID.
     */
    private UUID id;
    private String templateId;
    private String customName;
    private String customDescription;
    private AbilityType type;
    /**
     * New abilities start PENDING; only APPROVED counts for isApproved.
     */
    private AbilityStatus status;
    private String rejectionReason;
    private int level;

    // Modyfikatory statystyk (computed from template)
    private int strengthModifier;      // computed from template: strengthPerLevel * level
    private int agilityModifier;   // computed from template: agilityPerLevel * level
    private int intelligenceModifier;  // computed from template: intelligencePerLevel * level

    // Koszt Punktów Zdolności (AP) - computed from base + incremental
    private int cost;

    /**
     * Default state: no template, level 1, zero modifiers and cost, waiting for approval.
     */
    public CharacterAbility() {
        this.id = UUID.randomUUID();
        this.status = AbilityStatus.PENDING;
        this.templateId = "";
        this.customName = "";
        this.customDescription = "";
        this.type = AbilityType.OFFENSIVE;
        this.rejectionReason = "";
        this.level = 1;
        this.strengthModifier = 0;
        this.agilityModifier = 0;
        this.intelligenceModifier = 0;
        this.cost = 0;
    }

    /**
     * Runs the default constructor first, then stores templateId as given, null included.
     */
    public CharacterAbility(String templateId) {
        this();
        this.templateId = templateId;
    }

    // ==================== GETTERS/SETTERS ====================

    public UUID getId() { return id; }
    public void setId(UUID id) { this.id = (id != null) ? id : UUID.randomUUID(); }

    public String getTemplateId() { return templateId; }
    public void setTemplateId(String templateId) { this.templateId = templateId; }

    public String getCustomName() { return customName; }
    public void setCustomName(String customName) { this.customName = customName; }

    public String getCustomDescription() { return customDescription; }
    public void setCustomDescription(String description) { this.customDescription = description; }

    public AbilityType getType() { return type; }
    public void setType(AbilityType type) { this.type = type; }

    public int getLevel() { return level; }
    /**
     * Clamps the level to 1..5: 0 becomes 1 and 9 becomes 5.
     */
    public void setLevel(int level) { this.level = Math.max(1, Math.min(5, level)); }

    public AbilityStatus getStatus() { return status; }
    public void setStatus(AbilityStatus status) { this.status = status; }

    /**
     * A REJECTED ability is neither approved nor pending.
     */
    public boolean isApproved() { return this.status == AbilityStatus.APPROVED; }
    public boolean isPending() { return this.status == AbilityStatus.PENDING; }

    public String getRejectionReason() { return rejectionReason; }
    public void setRejectionReason(String rejectionReason) { this.rejectionReason = rejectionReason; }

    public int getStrengthModifier() { return strengthModifier; }
    public void setStrengthModifier(int modifier) { this.strengthModifier = modifier; }

    public int getAgilityModifier() { return agilityModifier; }
    public void setAgilityModifier(int modifier) { this.agilityModifier = modifier; }

    public int getIntelligenceModifier() { return intelligenceModifier; }
    public void setIntelligenceModifier(int modifier) { this.intelligenceModifier = modifier; }

    public int getCost() { return cost; }
    /**
     * Negative costs are stored as 0.
     */
    public void setCost(int cost) { this.cost = Math.max(0, cost); }

    // ==================== NBT SERIALIZATION ====================

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();

        // deserializeNBT reads these same keys, so renaming one here breaks loading of saved data.
        tag.m_128362_("Id", id);
        tag.m_128359_("TemplateId", templateId);
        tag.m_128359_("CustomName", customName);
        tag.m_128359_("CustomDescription", customDescription);
        tag.m_128359_("Type", type.name());
        tag.m_128405_("Level", level);
        tag.m_128359_("Status", status.name());
        tag.m_128359_("RejectionReason", rejectionReason);
        tag.m_128405_("StrengthModifier", strengthModifier);
        tag.m_128405_("AgilityModifier", agilityModifier);
        tag.m_128405_("IntelligenceModifier", intelligenceModifier);
        tag.m_128405_("Cost", cost);

        return tag;
    }

    public void deserializeNBT(CompoundTag tag) {
        id = tag.m_128342_("Id");
        templateId = tag.m_128461_("TemplateId");
        customName = tag.m_128461_("CustomName");
        customDescription = tag.m_128461_("CustomDescription");
        // Type falls back to OFFENSIVE only when the key is missing; valueOf needs the exact enum
        // name that serializeNBT writes, unlike AbilityType.fromJson.
        type = tag.m_128441_("Type") ? AbilityType.valueOf(tag.m_128461_("Type")) : AbilityType.OFFENSIVE;
        // Assigned directly, so setLevel's 1..5 clamp does not apply to loaded values.
        level = tag.m_128451_("Level");
        // valueOf throws IllegalArgumentException for a string that is not an AbilityStatus name.
        status = AbilityStatus.valueOf(tag.m_128461_("Status"));
        rejectionReason = tag.m_128461_("RejectionReason");
        strengthModifier = tag.m_128451_("StrengthModifier");

        // Backwards compatibility: support old "ConstitutionModifier" field
        if (tag.m_128441_("ConstitutionModifier")) {
            // If both keys exist, ConstitutionModifier wins. serializeNBT writes only
            // AgilityModifier, so a load followed by a save moves the value to the new key.
            agilityModifier = tag.m_128451_("ConstitutionModifier");
        } else {
            agilityModifier = tag.m_128441_("AgilityModifier") ? tag.m_128451_("AgilityModifier") : 0;
        }

        intelligenceModifier = tag.m_128451_("IntelligenceModifier");
        // Assigned directly, so setCost's floor at 0 does not apply here.
        cost = tag.m_128451_("Cost");
    }

    @Override
    public String toString() {
        // Uses templateId when no custom name is set. Example output: "Fireball (Level 2) [PENDING
        // | STR +4, AGI +0, INT -1 | AP 5]".
        String displayName = customName.isEmpty() ? templateId : customName;
        return String.format("%s (Level %d) [%s | STR %+d, AGI %+d, INT %+d | AP %d]",
            displayName, level, status, strengthModifier, agilityModifier, intelligenceModifier, cost);
    }
}

/*
 * Holds one player's roleplay character sheet: free-text profile fields, three monthly amounts, a
 * race with chosen attributes and a specialization, abilities with an approval status, and
 * per-template application cooldowns. Strength, agility and intelligence totals are cached in
 * fields and rebuilt by recalculateStats from the race template found through RaceTemplateManager.
 * setRaceId, setSelectedAttributeIds, the base-stat setters, removeAbility, and addAbility for
 * approved abilities all call it. The sheet round-trips through an NBT compound and a JSON object.
 * Both readers clear the collections, map a legacy race name to a template id, reset base stats
 * and recompute totals.
 */
package net.zenmetor.bellamod.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.zenmetor.bellamod.util.TextSanitizer;

public class PlayerCharacterData {
	/**
	 * Free-text profile fields; each starts as an empty string, and the JSON reader falls back to
	 * an empty string for any missing key.
	 */
	private String characterName = "";
	private String characterLastname = "";
	private int age = 0;
	private int looksAge = 0;
	private String dateOfBirth = "";
	private String race = "";
	private String description = "";
	private String forumCharacterSheetUrl = "";
	private String adminPanelUrl = "";
	private String personality = "";
	private String appearance = "";
	private String oocNotes = "";
	/**
	 * Monthly amounts that the setters keep at zero or above.
	 */
	private int monthlyZlotnik = 0;
	private int monthlySrebrnik = 0;
	private int monthlyMiedziak = 0;

	// Attribute system
	private String raceId = "";
	private String raceSpecialization = "";
	/**
	 * Ids of positive race attributes the player picked; recalculateStats adds a positive
	 * attribute's bonuses only when its id is in this list, while negative attributes apply
	 * regardless.
	 */
	private final List<String> selectedAttributeIds = new ArrayList<>();

	/**
	 * Base stats mirror the race template whenever the race id resolves; they default to 10 and
	 * are reset to 10 on load when no template matches.
	 */
	private int baseStrength = 10;
	private int baseAgility = 10;
	private int baseIntelligence = 10;

	/**
	 * Cached totals returned by getStrength, getAgility and getIntelligence; only recalculateStats
	 * writes them, so they reflect the state as of its last call.
	 */
	private int totalStrength = 10;
	private int totalAgility = 10;
	private int totalIntelligence = 10;

	private int availableSkillPoints = 0;
	private final List<CharacterAbility> abilities = new ArrayList<>();
	/**
	 * Maps an ability template id to the epoch-millisecond time of the last application for it; an
	 * absent key means no application is recorded or the cooldown was cleared.
	 */
	private final Map<String, Long> abilityApplicationCooldowns = new HashMap<>();

	/**
	 * Not final: the NBT reader always overwrites it and the JSON reader does so when the key is
	 * present, so a loaded sheet reports the stored id.
	 */
	private UUID playerUUID;

	public PlayerCharacterData(UUID playerUUID) {
		this.playerUUID = playerUUID;
	}

	public String getName() { return this.characterName; }

	public void setName(String name) {
		this.characterName = name;
	}

	public int getAge() {
		return this.age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getDateOfBirth() {
		return this.dateOfBirth;
	}

	public void setDateOfBirth(String dob) {
		this.dateOfBirth = dob;
	}

	public String getPersonality() {
		return this.personality;
	}

	public void setPersonality(String personality) {
		this.personality = personality;
	}

	public String getAppearance() {
		return this.appearance;
	}

	public void setAppearance(String appearance) {
		this.appearance = appearance;
	}

	public String getOocNotes() {
		return this.oocNotes;
	}

	public void setOocNotes(String notes) {
		this.oocNotes = notes;
	}

	public String getLastname() {
		return this.characterLastname;
	}

	public void setLastname(String lastname) {
		this.characterLastname = lastname;
	}

	public int getLooksAge() {
		return this.looksAge;
	}

	public void setLooksAge(int looksAge) {
		this.looksAge = looksAge;
	}

	public String getRace() {
		return this.race;
	}

	public void setRace(String race) {
		this.race = race;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getForumCharacterSheetUrl() {
		return this.forumCharacterSheetUrl;
	}

	public void setForumCharacterSheetUrl(String url) {
		this.forumCharacterSheetUrl = url;
	}

	public String getAdminPanelUrl() {
		return this.adminPanelUrl;
	}

	public void setAdminPanelUrl(String url) {
		this.adminPanelUrl = url;
	}

	public int getMonthlyZlotnik() {
		return this.monthlyZlotnik;
	}

	/**
	 * Clamps below zero, so setMonthlyZlotnik(-5) stores 0 while positive values pass through
	 * unchanged; the other two amount setters do the same.
	 */
	public void setMonthlyZlotnik(int value) {
		this.monthlyZlotnik = Math.max(0, value);
	}

	public int getMonthlySrebrnik() {
		return this.monthlySrebrnik;
	}

	public void setMonthlySrebrnik(int value) {
		this.monthlySrebrnik = Math.max(0, value);
	}

	public int getMonthlyMiedziak() {
		return this.monthlyMiedziak;
	}

	public void setMonthlyMiedziak(int value) {
		this.monthlyMiedziak = Math.max(0, value);
	}

	public String getRaceId() {
		return this.raceId;
	}

	/**
	 * Copies the template's base stats when the id resolves; a null, empty or unknown id keeps the
	 * previous base values. recalculateStats runs in every case, so with no template the totals
	 * fall back to 10 plus approved ability modifiers.
	 */
	public void setRaceId(String raceId) {
		this.raceId = raceId;
		if (raceId != null && !raceId.isEmpty()) {
			RaceTemplate raceTemplate = RaceTemplateManager.getInstance().get(raceId);
			if (raceTemplate != null) {
				// Set base stats from race template
				this.baseStrength = raceTemplate.getBaseStrength();
				this.baseAgility = raceTemplate.getBaseAgility();
				this.baseIntelligence = raceTemplate.getBaseIntelligence();
			}
		}
		recalculateStats();
	}

	public String getRaceSpecialization() {
		return this.raceSpecialization;
	}

	/**
	 * Stores the id only; totals pick up the specialization's bonus at the next recalculateStats
	 * call.
	 */
	public void setRaceSpecialization(String raceSpecialization) {
		this.raceSpecialization = raceSpecialization;
	}

	public List<String> getSelectedAttributeIds() {
		// Returns a copy, so edits to the returned list neither change the selection nor skip
		// recalculateStats; use setSelectedAttributeIds to change it.
		return new ArrayList<>(this.selectedAttributeIds);
	}

	/**
	 * Replaces the whole selection, and a null argument clears it. Duplicate ids are kept, but a
	 * positive attribute still counts once because recalculateStats tests membership with
	 * contains.
	 */
	public void setSelectedAttributeIds(List<String> attributeIds) {
		this.selectedAttributeIds.clear();
		if (attributeIds != null) {
			this.selectedAttributeIds.addAll(attributeIds);
		}
		recalculateStats();
	}

	/**
	 * Totals include race, selected and negative attributes, specialization and approved
	 * abilities; the base getters below give the race-only value.
	 */
	public int getStrength() {
		return this.totalStrength;
	}

	public int getAgility() {
		return this.totalAgility;
	}

	public int getIntelligence() {
		return this.totalIntelligence;
	}

	/**
	 * Prefers the live template value over the stored field, so a template change shows here
	 * before the next recalculation; the field is used only when the race id is empty or does not
	 * resolve.
	 */
	public int getBaseStrength() {
		if (raceId != null && !raceId.isEmpty()) {
			RaceTemplate raceTemplate = RaceTemplateManager.getInstance().get(raceId);
			if (raceTemplate != null) {
				return raceTemplate.getBaseStrength();
			}
		}
		return this.baseStrength;
	}

	public int getBaseAgility() {
		if (raceId != null && !raceId.isEmpty()) {
			RaceTemplate raceTemplate = RaceTemplateManager.getInstance().get(raceId);
			if (raceTemplate != null) {
				return raceTemplate.getBaseAgility();
			}
		}
		return this.baseAgility;
	}

	public int getBaseIntelligence() {
		if (raceId != null && !raceId.isEmpty()) {
			RaceTemplate raceTemplate = RaceTemplateManager.getInstance().get(raceId);
			if (raceTemplate != null) {
				return raceTemplate.getBaseIntelligence();
			}
		}
		return this.baseIntelligence;
	}

	public void setBaseStrength(int value) {
		this.baseStrength = value;
		recalculateStats();
	}

	public void setBaseAgility(int value) {
		this.baseAgility = value;
		recalculateStats();
	}

	public void setBaseIntelligence(int value) {
		this.baseIntelligence = value;
		recalculateStats();
	}

	public int getAvailableSkillPoints() {
		return this.availableSkillPoints;
	}

	public void setAvailableSkillPoints(int points) {
		this.availableSkillPoints = Math.max(0, points);
	}

	public List<CharacterAbility> getAbilities() {
		// A new list, but the CharacterAbility objects in it are shared; changing an ability's
		// status through it affects totals only after recalculateStats runs.
		return new ArrayList<>(this.abilities);
	}

	public List<CharacterAbility> getApprovedAbilities() {
		// Stream.toList returns an unmodifiable list, so callers cannot add to it.
		return this.abilities.stream()
				.filter(a -> a.getStatus() == AbilityStatus.APPROVED)
				.toList();
	}

	public void addAbility(CharacterAbility ability) {
		// Only approved abilities contribute modifiers, so adding a pending or rejected one needs
		// no recalculation.
		this.abilities.add(ability);
		if (ability.getStatus() == AbilityStatus.APPROVED) {
			recalculateStats();
		}
	}

	public void removeAbility(UUID abilityId) {
		// Removes every ability with this id, or none if nothing matches, and always recalculates
		// because a removed ability may have been approved.
		this.abilities.removeIf(a -> a.getId().equals(abilityId));
		recalculateStats();
	}

	/**
	 * Overwrites any earlier time for the template; values should be epoch milliseconds because
	 * canApplyForAbility compares them with System.currentTimeMillis.
	 */
	public void setLastApplicationTime(String templateId, long timestamp) {
		this.abilityApplicationCooldowns.put(templateId, timestamp);
	}

	public Long getLastApplicationTime(String templateId) {
		return this.abilityApplicationCooldowns.get(templateId);
	}

	public void clearApplicationCooldown(String templateId) {
		this.abilityApplicationCooldowns.remove(templateId);
	}

	public boolean canApplyForAbility(String templateId) {
		Long lastTime = this.abilityApplicationCooldowns.get(templateId);
		if (lastTime == null) return true;

		// 30L forces long arithmetic: 30*24*60*60*1000 is 2,592,000,000, above the int maximum of
		// 2,147,483,647, so int math would overflow.
		long oneMonthInMillis = 30L * 24 * 60 * 60 * 1000;
		// Inclusive check: a last application at time T allows a new one from exactly T +
		// 2,592,000,000 ms onward.
		return System.currentTimeMillis() - lastTime >= oneMonthInMillis;
	}

	public long getNextAvailableTime(String templateId) {
		Long lastTime = this.abilityApplicationCooldowns.get(templateId);
		// With no record the player may apply now, so the current time is returned, matching
		// canApplyForAbility's true result.
		if (lastTime == null) return System.currentTimeMillis();

		long oneMonthInMillis = 30L * 24 * 60 * 60 * 1000;
		// Can lie in the past once the cooldown has run out; callers comparing with now should
		// treat that as available.
		return lastTime + oneMonthInMillis;
	}

	public boolean hasAnyPendingAbility() {
		return this.abilities.stream().anyMatch(a -> a.getStatus() == AbilityStatus.PENDING);
	}

	/**
	 * Example: template bases 12/8/10, a selected positive attribute with +2 strength, a negative
	 * attribute with -1 agility, a specialization with +1 intelligence and an approved ability
	 * with +1 strength give strength 12+2+1=15, agility 8-1=7, intelligence 10+1=11.
	 */
	public void recalculateStats() {
		// Defaults for an empty or unknown race id; then attributes and specialization are skipped
		// and totals are 10 plus approved ability modifiers.
		int raceBaseStrength = 10;
		int raceBaseAgility = 10;
		int raceBaseIntelligence = 10;

		RaceTemplate raceTemplate = null;
		if (raceId != null && !raceId.isEmpty()) {
			raceTemplate = RaceTemplateManager.getInstance().get(raceId);
			if (raceTemplate != null) {
				raceBaseStrength = raceTemplate.getBaseStrength();
				raceBaseAgility = raceTemplate.getBaseAgility();
				raceBaseIntelligence = raceTemplate.getBaseIntelligence();

				// Update base stats to match race
				this.baseStrength = raceBaseStrength;
				this.baseAgility = raceBaseAgility;
				this.baseIntelligence = raceBaseIntelligence;
			}
		}

		this.totalStrength = raceBaseStrength;
		this.totalAgility = raceBaseAgility;
		this.totalIntelligence = raceBaseIntelligence;

		if (raceTemplate != null) {
			for (RaceAttribute attr : raceTemplate.getPositiveAttributes()) {
				if (this.selectedAttributeIds.contains(attr.getId())) {
					this.totalStrength += attr.getStrengthBonus();
					this.totalAgility += attr.getAgilityBonus();
					this.totalIntelligence += attr.getIntelligenceBonus();
				}
			}

			// Negative attributes do not depend on the selection; every one the template lists is
			// applied.
			for (RaceAttribute attr : raceTemplate.getNegativeAttributes()) {
				this.totalStrength += attr.getStrengthBonus();
				this.totalAgility += attr.getAgilityBonus();
				this.totalIntelligence += attr.getIntelligenceBonus();
			}
		}

		if (raceTemplate != null &&
				raceSpecialization != null &&
				!raceSpecialization.isEmpty()) {
			// Stops at the first matching id, so at most one specialization contributes; an id the
			// template does not list adds nothing.
			for (RaceSpecialization spec : raceTemplate.getSpecializations()) {
				if (spec.getId().equals(raceSpecialization)) {
					this.totalStrength += spec.getStrengthBonus();
					this.totalAgility += spec.getAgilityBonus();
					this.totalIntelligence += spec.getIntelligenceBonus();
					break;
				}
			}
		}

		// Pending and rejected abilities add nothing; approved ones stack, so two approved
		// abilities with +1 strength each add 2.
		for (CharacterAbility ability : this.abilities) {
			if (ability.getStatus() == AbilityStatus.APPROVED) {
				this.totalStrength += ability.getStrengthModifier();
				this.totalAgility += ability.getAgilityModifier();
				this.totalIntelligence += ability.getIntelligenceModifier();
			}
		}
	}

	/**
	 * Writes each persisted field under a fixed capitalized key; base and total stats are not
	 * written, since the reader rebuilds them from the race template and recalculateStats.
	 */
	public CompoundTag serializeNBT() {
		CompoundTag tag = new CompoundTag();

		tag.m_128359_("CharacterName", this.characterName);
		tag.m_128359_("CharacterLastname", this.characterLastname);
		tag.m_128405_("Age", this.age);
		tag.m_128405_("LooksAge", this.looksAge);
		tag.m_128359_("DateOfBirth", this.dateOfBirth);
		tag.m_128359_("Race", this.race);
		tag.m_128359_("Description", this.description);
		tag.m_128359_("ForumCharacterSheetUrl", this.forumCharacterSheetUrl);
		tag.m_128359_("AdminPanelUrl", this.adminPanelUrl);
		tag.m_128359_("Personality", this.personality);
		tag.m_128359_("Appearance", this.appearance);
		tag.m_128359_("OOCNotes", this.oocNotes);

		tag.m_128405_("MonthlyZlotnik", this.monthlyZlotnik);
		tag.m_128405_("MonthlySrebrnik", this.monthlySrebrnik);
		tag.m_128405_("MonthlyMiedziak", this.monthlyMiedziak);

		tag.m_128359_("RaceId", this.raceId);
		tag.m_128359_("RaceSpecialization", this.raceSpecialization);

		// Each selected id becomes a string entry, matching the string-typed list the reader asks
		// for.
		ListTag selectedAttributesList = new ListTag();
		for (String attrId : this.selectedAttributeIds) {
			selectedAttributesList.add(StringTag.m_129297_(attrId));
		}
		tag.m_128365_("SelectedAttributeIds", selectedAttributesList);

		tag.m_128405_("AvailableSkillPoints", this.availableSkillPoints);

		ListTag abilitiesList = new ListTag();
		for (CharacterAbility ability : this.abilities) {
			// Each ability writes its own compound through CharacterAbility.serializeNBT, which
			// CharacterAbility.deserializeNBT reads back on load.
			abilitiesList.add(ability.serializeNBT());
		}
		tag.m_128365_("Abilities", abilitiesList);

		CompoundTag cooldownsTag = new CompoundTag();
		// Cooldowns become a nested compound keyed by template id, with each time stored as a
		// long.
		for (Map.Entry<String, Long> entry : this.abilityApplicationCooldowns.entrySet()) {
			cooldownsTag.m_128356_(entry.getKey(), entry.getValue());
		}
		tag.m_128365_("AbilityApplicationCooldowns", cooldownsTag);

		tag.m_128362_("PlayerUUID", this.playerUUID);

		return tag;
	}

	/**
	 * Overwrites the whole sheet in a fixed order: scalar fields, attribute ids, legacy race
	 * resolution, base stats, abilities, cooldowns, then totals. recalculateStats must run last
	 * because it reads the race id, attribute ids, specialization and abilities loaded here.
	 */
	public void deserializeNBT(CompoundTag tag) {
		this.characterName = tag.m_128461_("CharacterName");
		this.characterLastname = tag.m_128461_("CharacterLastname");
		this.age = tag.m_128451_("Age");
		// Data without a LooksAge key falls back to the real age, e.g. Age 30 gives looksAge 30;
		// Age must be read first for this.
		this.looksAge = tag.m_128441_("LooksAge") ? tag.m_128451_("LooksAge") : this.age;
		this.dateOfBirth = tag.m_128461_("DateOfBirth");
		this.race = tag.m_128461_("Race");
		this.description = tag.m_128461_("Description");
		this.forumCharacterSheetUrl = tag.m_128461_("ForumCharacterSheetUrl");
		this.adminPanelUrl = tag.m_128461_("AdminPanelUrl");
		this.personality = tag.m_128461_("Personality");
		this.appearance = tag.m_128461_("Appearance");
		this.oocNotes = tag.m_128461_("OOCNotes");

		// Missing amount keys load as 0.
		this.monthlyZlotnik = tag.m_128441_("MonthlyZlotnik") ? tag.m_128451_("MonthlyZlotnik") : 0;
		this.monthlySrebrnik = tag.m_128441_("MonthlySrebrnik") ? tag.m_128451_("MonthlySrebrnik") : 0;
		this.monthlyMiedziak = tag.m_128441_("MonthlyMiedziak") ? tag.m_128451_("MonthlyMiedziak") : 0;

		this.raceId = tag.m_128461_("RaceId");
		this.raceSpecialization = tag.m_128461_("RaceSpecialization");

		// Cleared first so a reused instance keeps no ids from an earlier load; a missing or
		// non-list entry leaves the selection empty.
		this.selectedAttributeIds.clear();
		// 9 = list tag, 8 = string tag
		if (tag.m_128425_("SelectedAttributeIds", 9)) {
			ListTag selectedAttributesList = tag.m_128437_("SelectedAttributeIds", 8);
			for (int i = 0; i < selectedAttributesList.size(); i++) {
				this.selectedAttributeIds.add(selectedAttributesList.m_128778_(i));
			}
		}

		// Older data only stored the race name; resolve it to a template id
		if ((this.raceId == null || this.raceId.isEmpty()) && this.race != null && !this.race.isEmpty()) {
			// Tries the stored name as a template id first, then compares it case-insensitively
			// with each template's name after legacy formatting is stripped. The first match wins,
			// e.g. race "elf" matches a template whose stripped name is "Elf"; with no match
			// raceId stays empty and no race bonuses apply.
			RaceTemplateManager manager = RaceTemplateManager.getInstance();
			RaceTemplate found = manager.get(this.race);
			if (found == null) {
				for (RaceTemplate r : manager.getAll()) {
					if (TextSanitizer.stripLegacyFormatting(r.getName()).equalsIgnoreCase(this.race)) {
						this.raceId = r.getId();
						break;
					}
				}
			} else {
				this.raceId = this.race;
			}
		}

		// Base stats are always reset here and never read from the tag: template values when the
		// id resolves, otherwise 10.
		if (this.raceId != null && !this.raceId.isEmpty()) {
			RaceTemplate raceTemplate = RaceTemplateManager.getInstance().get(this.raceId);
			if (raceTemplate != null) {
				this.baseStrength = raceTemplate.getBaseStrength();
				this.baseAgility = raceTemplate.getBaseAgility();
				this.baseIntelligence = raceTemplate.getBaseIntelligence();
			} else {
				this.baseStrength = 10;
				this.baseAgility = 10;
				this.baseIntelligence = 10;
			}
		} else {
			this.baseStrength = 10;
			this.baseAgility = 10;
			this.baseIntelligence = 10;
		}

		this.availableSkillPoints = tag.m_128451_("AvailableSkillPoints");

		// Each element is rebuilt into a fresh CharacterAbility through its own deserializeNBT.
		this.abilities.clear();
		// 10 = compound tag
		ListTag abilitiesList = tag.m_128437_("Abilities", 10);
		for (int i = 0; i < abilitiesList.size(); i++) {
			CharacterAbility ability = new CharacterAbility();
			ability.deserializeNBT(abilitiesList.m_128728_(i));
			this.abilities.add(ability);
		}

		// Cleared first, and left empty when the key is absent or not a compound.
		this.abilityApplicationCooldowns.clear();
		if (tag.m_128425_("AbilityApplicationCooldowns", 10)) {
			CompoundTag cooldownsTag = tag.m_128469_("AbilityApplicationCooldowns");
			for (String key : cooldownsTag.m_128431_()) {
				this.abilityApplicationCooldowns.put(key, cooldownsTag.m_128454_(key));
			}
		}

		// Replaces the id passed to the constructor with the stored one.
		this.playerUUID = tag.m_128342_("PlayerUUID");

		recalculateStats();
	}

	public UUID getPlayerUUID() {
		return this.playerUUID;
	}

	/**
	 * Shared instance; pretty printing makes toJSONString output indented and multi-line.
	 */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	/**
	 * Serializes character data to JSON
	 */
	public JsonObject serializeJSON() {
		// Uses camelCase keys, unlike the capitalized NBT keys, so the two formats cannot be read
		// by each other's readers; like the NBT form it leaves out base and total stats.
		JsonObject json = new JsonObject();

		json.addProperty("characterName", this.characterName);
		json.addProperty("characterLastname", this.characterLastname);
		json.addProperty("age", this.age);
		json.addProperty("looksAge", this.looksAge);
		json.addProperty("dateOfBirth", this.dateOfBirth);
		json.addProperty("race", this.race);
		json.addProperty("description", this.description);
		json.addProperty("forumCharacterSheetUrl", this.forumCharacterSheetUrl);
		json.addProperty("adminPanelUrl", this.adminPanelUrl);
		json.addProperty("personality", this.personality);
		json.addProperty("appearance", this.appearance);
		json.addProperty("oocNotes", this.oocNotes);

		json.addProperty("monthlyZlotnik", this.monthlyZlotnik);
		json.addProperty("monthlySrebrnik", this.monthlySrebrnik);
		json.addProperty("monthlyMiedziak", this.monthlyMiedziak);

		json.addProperty("raceId", this.raceId);
		json.addProperty("raceSpecialization", this.raceSpecialization);

		JsonArray selectedAttributesArray = new JsonArray();
		for (String attrId : this.selectedAttributeIds) {
			selectedAttributesArray.add(attrId);
		}
		json.add("selectedAttributeIds", selectedAttributesArray);

		json.addProperty("availableSkillPoints", this.availableSkillPoints);

		JsonArray abilitiesArray = new JsonArray();
		for (CharacterAbility ability : this.abilities) {
			// Abilities are flattened field by field here rather than through CharacterAbility's
			// NBT methods, so a new ability field must be added both here and in deserializeJSON;
			// type and status are stored by enum name for valueOf on load.
			JsonObject abilityJson = new JsonObject();
			abilityJson.addProperty("id", ability.getId().toString());
			abilityJson.addProperty("templateId", ability.getTemplateId());
			abilityJson.addProperty("customName", ability.getCustomName());
			abilityJson.addProperty("customDescription", ability.getCustomDescription());
			abilityJson.addProperty("type", ability.getType().name());
			abilityJson.addProperty("level", ability.getLevel());
			abilityJson.addProperty("status", ability.getStatus().name());
			abilityJson.addProperty("rejectionReason", ability.getRejectionReason());
			abilityJson.addProperty("strengthModifier", ability.getStrengthModifier());
			abilityJson.addProperty("agilityModifier", ability.getAgilityModifier());
			abilityJson.addProperty("intelligenceModifier", ability.getIntelligenceModifier());
			abilityJson.addProperty("cost", ability.getCost());
			abilitiesArray.add(abilityJson);
		}
		json.add("abilities", abilitiesArray);

		JsonObject cooldownsJson = new JsonObject();
		for (Map.Entry<String, Long> entry : this.abilityApplicationCooldowns.entrySet()) {
			cooldownsJson.addProperty(entry.getKey(), entry.getValue());
		}
		json.add("abilityApplicationCooldowns", cooldownsJson);

		// playerUUID must be non-null here, since toString is called on it.
		json.addProperty("playerUUID", this.playerUUID.toString());

		return json;
	}

	/**
	 * Deserializes character data from JSON
	 */
	public void deserializeJSON(JsonObject json) {
		// Each missing key falls back to an empty string or 0, and looksAge to age, so partial
		// JSON still loads; a present key of the wrong type makes the Gson accessor throw.
		this.characterName = json.has("characterName") ? json.get("characterName").getAsString() : "";
		this.characterLastname = json.has("characterLastname") ? json.get("characterLastname").getAsString() : "";
		this.age = json.has("age") ? json.get("age").getAsInt() : 0;
		this.looksAge = json.has("looksAge") ? json.get("looksAge").getAsInt() : this.age;
		this.dateOfBirth = json.has("dateOfBirth") ? json.get("dateOfBirth").getAsString() : "";
		this.race = json.has("race") ? json.get("race").getAsString() : "";
		this.description = json.has("description") ? json.get("description").getAsString() : "";
		this.forumCharacterSheetUrl = json.has("forumCharacterSheetUrl") ? json.get("forumCharacterSheetUrl").getAsString() : "";
		this.adminPanelUrl = json.has("adminPanelUrl") ? json.get("adminPanelUrl").getAsString() : "";
		this.personality = json.has("personality") ? json.get("personality").getAsString() : "";
		this.appearance = json.has("appearance") ? json.get("appearance").getAsString() : "";
		this.oocNotes = json.has("oocNotes") ? json.get("oocNotes").getAsString() : "";

		this.monthlyZlotnik = json.has("monthlyZlotnik") ? json.get("monthlyZlotnik").getAsInt() : 0;
		this.monthlySrebrnik = json.has("monthlySrebrnik") ? json.get("monthlySrebrnik").getAsInt() : 0;
		this.monthlyMiedziak = json.has("monthlyMiedziak") ? json.get("monthlyMiedziak").getAsInt() : 0;

		this.raceId = json.has("raceId") ? json.get("raceId").getAsString() : "";
		this.raceSpecialization = json.has("raceSpecialization") ? json.get("raceSpecialization").getAsString() : "";

		// A selectedAttributeIds value that is not an array is ignored, leaving the selection
		// empty.
		this.selectedAttributeIds.clear();
		if (json.has("selectedAttributeIds") && json.get("selectedAttributeIds").isJsonArray()) {
			JsonArray selectedAttributesArray = json.getAsJsonArray("selectedAttributeIds");
			for (int i = 0; i < selectedAttributesArray.size(); i++) {
				this.selectedAttributeIds.add(selectedAttributesArray.get(i).getAsString());
			}
		}

		// Older data only stored the race name; resolve it to a template id
		if ((this.raceId == null || this.raceId.isEmpty()) && this.race != null && !this.race.isEmpty()) {
			// Same legacy race resolution as the NBT reader; the two must stay in step.
			RaceTemplateManager manager = RaceTemplateManager.getInstance();
			RaceTemplate found = manager.get(this.race);
			if (found == null) {
				for (RaceTemplate r : manager.getAll()) {
					if (TextSanitizer.stripLegacyFormatting(r.getName()).equalsIgnoreCase(this.race)) {
						this.raceId = r.getId();
						break;
					}
				}
			} else {
				this.raceId = this.race;
			}
		}

		// Same base-stat reset as the NBT reader: template values, otherwise 10.
		if (this.raceId != null && !this.raceId.isEmpty()) {
			RaceTemplate raceTemplate = RaceTemplateManager.getInstance().get(this.raceId);
			if (raceTemplate != null) {
				this.baseStrength = raceTemplate.getBaseStrength();
				this.baseAgility = raceTemplate.getBaseAgility();
				this.baseIntelligence = raceTemplate.getBaseIntelligence();
			} else {
				this.baseStrength = 10;
				this.baseAgility = 10;
				this.baseIntelligence = 10;
			}
		} else {
			this.baseStrength = 10;
			this.baseAgility = 10;
			this.baseIntelligence = 10;
		}

		this.availableSkillPoints = json.has("availableSkillPoints") ? json.get("availableSkillPoints").getAsInt() : 0;

		this.abilities.clear();
		if (json.has("abilities") && json.get("abilities").isJsonArray()) {
			JsonArray abilitiesArray = json.getAsJsonArray("abilities");
			for (int i = 0; i < abilitiesArray.size(); i++) {
				// Each element must be an object; an id that is not a valid UUID, or a type or
				// status name outside its enum, throws and stops the load with earlier fields
				// already overwritten.
				JsonObject abilityJson = abilitiesArray.get(i).getAsJsonObject();
				CharacterAbility ability = new CharacterAbility();

				// Absent keys leave whatever the CharacterAbility constructor set.
				if (abilityJson.has("id")) ability.setId(UUID.fromString(abilityJson.get("id").getAsString()));
				if (abilityJson.has("templateId")) ability.setTemplateId(abilityJson.get("templateId").getAsString());
				if (abilityJson.has("customName")) ability.setCustomName(abilityJson.get("customName").getAsString());
				if (abilityJson.has("customDescription")) ability.setCustomDescription(abilityJson.get("customDescription").getAsString());
				if (abilityJson.has("type")) ability.setType(AbilityType.valueOf(abilityJson.get("type").getAsString()));
				if (abilityJson.has("level")) ability.setLevel(abilityJson.get("level").getAsInt());
				if (abilityJson.has("status")) ability.setStatus(AbilityStatus.valueOf(abilityJson.get("status").getAsString()));
				if (abilityJson.has("rejectionReason")) ability.setRejectionReason(abilityJson.get("rejectionReason").getAsString());
				if (abilityJson.has("strengthModifier")) ability.setStrengthModifier(abilityJson.get("strengthModifier").getAsInt());
				if (abilityJson.has("agilityModifier")) ability.setAgilityModifier(abilityJson.get("agilityModifier").getAsInt());
				if (abilityJson.has("intelligenceModifier")) ability.setIntelligenceModifier(abilityJson.get("intelligenceModifier").getAsInt());
				if (abilityJson.has("cost")) ability.setCost(abilityJson.get("cost").getAsInt());

				this.abilities.add(ability);
			}
		}

		this.abilityApplicationCooldowns.clear();
		if (json.has("abilityApplicationCooldowns") && json.get("abilityApplicationCooldowns").isJsonObject()) {
			JsonObject cooldownsJson = json.getAsJsonObject("abilityApplicationCooldowns");
			for (Map.Entry<String, JsonElement> entry : cooldownsJson.entrySet()) {
				this.abilityApplicationCooldowns.put(entry.getKey(), entry.getValue().getAsLong());
			}
		}

		// Overwrites the id only when present, so fromJSONString's argument survives for JSON
		// without playerUUID.
		if (json.has("playerUUID")) this.playerUUID = UUID.fromString(json.get("playerUUID").getAsString());

		// Runs last for the same reason as in deserializeNBT: it needs the race, attributes,
		// specialization and abilities loaded above.
		recalculateStats();
	}

	/**
	 * Pretty-printed text of serializeJSON; fromJSONString reads it back.
	 */
	public static String toJSONString(PlayerCharacterData data) {
		return GSON.toJson(data.serializeJSON());
	}

	public static PlayerCharacterData fromJSONString(String jsonString, UUID playerUUID) {
		// The UUID argument seeds the constructor but is replaced by any playerUUID in the text.
		JsonObject json = GSON.fromJson(jsonString, JsonObject.class);
		PlayerCharacterData data = new PlayerCharacterData(playerUUID);
		data.deserializeJSON(json);
		return data;
	}
}

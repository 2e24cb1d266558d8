/*
 * Draws the character creator's final review page: a clipped, scrollable list of the entered text
 * fields, the chosen race with its specialization and attributes, the selected abilities and the
 * total cost, plus back and confirm buttons added in init. Input data is pulled through suppliers
 * and callbacks from the owning screen on every pass, so none of it is cached between frames.
 * render and calculateConfirmationHeight walk the same layout in the same order: render draws rows
 * at a cursor shifted by scrollOffset, while the height pass only sums row heights so
 * mouseScrolled can clamp the offset. init must run first to reset scrolling and attach the
 * buttons. Hover tooltips are picked while rows are drawn and shown once clipping has ended.
 */
package net.zenmetor.bellamod.client.gui.extensions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.zenmetor.bellamod.client.gui.screens.CharacterCreatorScreen;
import net.zenmetor.bellamod.data.AbilityTemplate;
import net.zenmetor.bellamod.data.AbilityTemplateManager;
import net.zenmetor.bellamod.data.RaceAttribute;
import net.zenmetor.bellamod.data.RaceSpecialization;
import net.zenmetor.bellamod.data.RaceTemplate;
import net.zenmetor.bellamod.util.TextSanitizer;

/**
 * Encapsulates rendering and interaction logic for the confirmation step.
 */
public class ConfirmationStepContent {
	
	// Screen data (passed from CharacterCreatorScreen)
	private final CharacterCreatorScreen screen;
	/**
	 * Panel origin and size are captured once; every button position, clip rectangle, wrap width
	 * and hover box below is derived from these four values, so a different layout needs a new
	 * instance.
	 */
	private final int leftPos;
	private final int topPos;
	private final int panelWidth;
	private final int panelHeight;
	
	// State for scrolling
	private int scrollOffset = 0;
	
	// Link areas recorded for rendered URL lines
	private final List<LinkArea> linkAreas = new ArrayList<>();
	
	// Pending tooltip for rendering at the end
	private TooltipInfo pendingTooltip = null;
	
	// References to data from parent screen (via suppliers for real-time updates)
	private final Supplier<String> nameGetter;
	/**
	 * Each supplier is called again on every render and height pass, so edits made in earlier
	 * steps appear here without rebuilding this object; the text suppliers other than the
	 * specialization id must not return null, because their results are used with isEmpty or trim
	 * directly.
	 */
	private final Supplier<String> lastnameGetter;
	private final Supplier<String> ageGetter;
	private final Supplier<String> looksAgeGetter;
	private final Supplier<String> dateOfBirthGetter;
	private final Supplier<String> forumUrlGetter;
	private final Supplier<String> descriptionGetter;
	private final Supplier<String> personalityGetter;
	private final Supplier<String> appearanceGetter;
	private final Supplier<String> oocNotesGetter;
	private final Supplier<RaceTemplate> selectedRaceGetter;
	private final Supplier<String> selectedSpecializationIdGetter;
	private final Supplier<Set<String>> selectedAttributeIdsGetter;
	private final Supplier<Map<String, Integer>> selectedAbilitiesGetter;
	
	// Callbacks and helpers
	private final Function<Integer, Integer> calculateTotalCost;
	/**
	 * The two tooltip builders take a Void second argument, and every call in this class passes
	 * null for it; the cumulative cost function receives an ability and its chosen level.
	 */
	private final BiFunction<AbilityTemplate, Integer, Integer> calculateCumulativeAbilityCost;
	private final BiFunction<RaceSpecialization, Void, List<Component>> buildSpecializationTooltip;
	private final BiFunction<RaceAttribute, Void, List<Component>> buildAttributeTooltip;
	/**
	 * These run only from the back and confirm buttons created in init.
	 */
	private final Runnable previousStepCallback;
	private final Runnable submitCallback;
	
	/**
	 * Creates a new ConfirmationStepContent.
	 */
	public ConfirmationStepContent(CharacterCreatorScreen screen, int leftPos, int topPos,
			int panelWidth, int panelHeight,
			Supplier<String> nameGetter,
			Supplier<String> lastnameGetter,
			Supplier<String> ageGetter,
			Supplier<String> looksAgeGetter,
			Supplier<String> dateOfBirthGetter,
			Supplier<String> forumUrlGetter,
			Supplier<String> descriptionGetter,
			Supplier<String> personalityGetter,
			Supplier<String> appearanceGetter,
			Supplier<String> oocNotesGetter,
			Supplier<RaceTemplate> selectedRaceGetter,
			Supplier<String> selectedSpecializationIdGetter,
			Supplier<Set<String>> selectedAttributeIdsGetter,
			Supplier<Map<String, Integer>> selectedAbilitiesGetter,
			Function<Integer, Integer> calculateTotalCost,
			BiFunction<AbilityTemplate, Integer, Integer> calculateCumulativeAbilityCost,
			BiFunction<RaceSpecialization, Void, List<Component>> buildSpecializationTooltip,
			BiFunction<RaceAttribute, Void, List<Component>> buildAttributeTooltip,
			Runnable previousStepCallback,
			Runnable submitCallback) {
		// Only the owning screen is stored; buttons reach it through addPublicWidget in init.
		this.screen = screen;
		this.leftPos = leftPos;
		this.topPos = topPos;
		this.panelWidth = panelWidth;
		this.panelHeight = panelHeight;
		this.nameGetter = nameGetter;
		this.lastnameGetter = lastnameGetter;
		this.ageGetter = ageGetter;
		this.looksAgeGetter = looksAgeGetter;
		this.dateOfBirthGetter = dateOfBirthGetter;
		this.forumUrlGetter = forumUrlGetter;
		this.descriptionGetter = descriptionGetter;
		this.personalityGetter = personalityGetter;
		this.appearanceGetter = appearanceGetter;
		this.oocNotesGetter = oocNotesGetter;
		this.selectedRaceGetter = selectedRaceGetter;
		this.selectedSpecializationIdGetter = selectedSpecializationIdGetter;
		this.selectedAttributeIdsGetter = selectedAttributeIdsGetter;
		this.selectedAbilitiesGetter = selectedAbilitiesGetter;
		this.calculateTotalCost = calculateTotalCost;
		this.calculateCumulativeAbilityCost = calculateCumulativeAbilityCost;
		this.buildSpecializationTooltip = buildSpecializationTooltip;
		this.buildAttributeTooltip = buildAttributeTooltip;
		this.previousStepCallback = previousStepCallback;
		this.submitCallback = submitCallback;
	}
	
	/**
	 * Initializes the confirmation step content, adding buttons to the screen.
	 */
	public void init() {
		// Resetting here means entering this step always starts at the top, with no link
		// rectangles left from an earlier visit.
		scrollOffset = 0;
		linkAreas.clear();
		
		// Back button
		Button backButton = Button.m_253074_(
			Component.m_237115_("bellamod.character.creation.back"),
			b -> previousStepCallback.run()
		).m_252987_(leftPos + 20, topPos + panelHeight - 30, 80, 20).m_253136_();
		// The button exists only as a local here; after being handed to the screen, this class
		// keeps no reference to it.
		screen.addPublicWidget(backButton);
		
		// Confirm button
		Button confirmButton = Button.m_253074_(
			Component.m_237115_("bellamod.character.creation.confirm"),
			b -> submitCallback.run()
		).m_252987_(leftPos + panelWidth - 100, topPos + panelHeight - 30, 80, 20).m_253136_();
		screen.addPublicWidget(confirmButton);
	}
	
	/**
	 * Renders the confirmation step content.
	 */
	public void render(@Nonnull GuiGraphics g, int mouseX, int mouseY) {
		// The font is looked up on each call, and the same font wraps text in
		// calculateConfirmationHeight, so both passes get identical line counts for the same
		// strings.
		Font font = Minecraft.m_91087_().f_91062_;
		
		// Scrollable area for confirmation information
		int scrollAreaTop = topPos + 40;
		// The 35 px kept free at the bottom leaves room for the buttons placed 30 px above the
		// panel's bottom in init; mouseScrolled recomputes these same two bounds.
		int scrollAreaBottom = topPos + panelHeight - 35;  // Leave space for buttons
		
		// Clear pending tooltip
		pendingTooltip = null;
		// Link areas are rebuilt every frame
		linkAreas.clear();
		
		// Enable scissor for clipping
		g.m_280588_(leftPos + 18, scrollAreaTop, leftPos + panelWidth - 18, scrollAreaBottom);
		
		// infoY is a running cursor in screen space: content is laid out from the area's top and
		// shifted up by scrollOffset. With topPos 100 and scrollOffset 20, scrollAreaTop is 140
		// and the first row lands at 120.
		int infoY = scrollAreaTop - scrollOffset;
		
		// Description at the top - always render but check visibility (font line height is 9)
		String descText = Component.m_237115_("bellamod.character.creation.confirmation.description").getString();
		List<net.minecraft.util.FormattedCharSequence> descLines = font.m_92923_(Component.m_237113_(descText), panelWidth - 40);
		for (net.minecraft.util.FormattedCharSequence line : descLines) {
			// A row is drawn if it starts less than one text line above the area or anywhere
			// inside it, so partly visible rows are still drawn and trimmed by the clip; with
			// scrollAreaTop 140 a row at 131 is drawn and one at 130 is skipped, but the cursor
			// advances either way.
			if (infoY >= scrollAreaTop - 9 && infoY < scrollAreaBottom) {
				g.m_280649_(font, line, leftPos + 20, infoY, 0xFFFF55, false);
			}
			infoY += 9 + 2;
		}
		// This 8 px gap after the intro text is matched by the same constant in
		// calculateConfirmationHeight.
		infoY += 8;
		
		
		// Generic Info Section (font line height 9 plus 2px spacing)
		int lineHeight = 9 + 2;
		// Section spacing is added even when the section before it produced no rows, and the
		// height pass adds it the same way, so both totals stay equal.
		int sectionSpacing = 6;
		
		// Generic Info header
		if (infoY >= scrollAreaTop - lineHeight && infoY < scrollAreaBottom) {
			g.m_280614_(font, Component.m_237115_("bellamod.character.creation.step.generic_info"), leftPos + 20, infoY, 0xFFAAAAAA, false);
		}
		// Section headers advance two pixels more than an ordinary row, 13 instead of 11.
		infoY += lineHeight + 2;
		
		// Name and Lastname
		String name = nameGetter.get();
		String lastname = lastnameGetter.get();
		// The last name and its separating space are added only when present: "Ann" with an empty
		// last name gives "Ann", while "Ann" and "Lee" give "Ann Lee".
		String fullName = name + (lastname.isEmpty() ? "" : " " + lastname);
		if (!fullName.trim().isEmpty()) {
			// Formatting codes typed by the player are applied to the name; age and date of birth
			// are shown without this step.
			String formattedName = TextSanitizer.applyFormattingCodes(fullName);
			// Rows indented by 30 px wrap at panelWidth - 40, while the deeper rows indented by 40
			// px use panelWidth - 50.
			List<net.minecraft.util.FormattedCharSequence> nameLines = font.m_92923_(
				Component.m_237113_(Component.m_237115_("bellamod.character.creation.name").getString() + ": " + formattedName), 
				panelWidth - 40
			);
			for (net.minecraft.util.FormattedCharSequence line : nameLines) {
				if (infoY >= scrollAreaTop - lineHeight && infoY < scrollAreaBottom) {
					g.m_280649_(font, line, leftPos + 30, infoY, 0xFFFFFF, false);
				}
				infoY += lineHeight;
			}
		}
		
		// Age and Looks Age
		String ageText = ageGetter.get();
		// Unlike the long text fields below, this test does not trim, so an age made only of
		// spaces still produces a row.
		if (!ageText.isEmpty()) {
			String looksAgeText = looksAgeGetter.get();
			String ageDisplay = ageText;
			// The looks age is added only when given and different: age 30 with looks age 25 shows
			// as "30 (label: 25)", while 30 and 30 show just "30".
			if (!looksAgeText.isEmpty() && !looksAgeText.equals(ageText)) {
				ageDisplay += " (" + Component.m_237115_("bellamod.character.creation.looks_age").getString() + ": " + looksAgeText + ")";
			}
			List<net.minecraft.util.FormattedCharSequence> ageLines = font.m_92923_(
				Component.m_237113_(Component.m_237115_("bellamod.character.creation.age").getString() + ": " + ageDisplay),
				panelWidth - 40
			);
			for (net.minecraft.util.FormattedCharSequence line : ageLines) {
				if (infoY >= scrollAreaTop - lineHeight && infoY < scrollAreaBottom) {
					g.m_280649_(font, line, leftPos + 30, infoY, 0xFFFFFF, false);
				}
				infoY += lineHeight;
			}
		}
		
		// Date of Birth
		String dateOfBirth = dateOfBirthGetter.get();
		if (!dateOfBirth.isEmpty()) {
			List<net.minecraft.util.FormattedCharSequence> dobLines = font.m_92923_(
				Component.m_237113_(Component.m_237115_("bellamod.character.creation.date_of_birth").getString() + ": " + dateOfBirth),
				panelWidth - 40
			);
			for (net.minecraft.util.FormattedCharSequence line : dobLines) {
				if (infoY >= scrollAreaTop - lineHeight && infoY < scrollAreaBottom) {
					g.m_280649_(font, line, leftPos + 30, infoY, 0xFFFFFF, false);
				}
				infoY += lineHeight;
			}
		}
		
		// Character Sheet URL (Forum URL)
		String forumUrl = forumUrlGetter.get();
		// A blank URL hides both the label row and the value rows; the height pass uses the same
		// test.
		if (!forumUrl.isEmpty()) {
			if (infoY >= scrollAreaTop - lineHeight && infoY < scrollAreaBottom) {
				g.m_280614_(font, Component.m_237115_("bellamod.character.creation.forum_character_sheet_url"), leftPos + 30, infoY, 0xA0A0A0, false);
			}
			infoY += lineHeight;
			
			// The URL test decides the styling, the colour, the trailing icon and whether a click
			// rectangle is recorded; a value that fails it is shown as plain text with none of
			// these.
			boolean isLink = TextSanitizer.isLikelyUrl(forumUrl);
			String formatted = TextSanitizer.applyFormattingCodes(forumUrl);
			
			Component urlComp;
			if (isLink) {
				urlComp = Component.m_237113_(formatted)
					.m_130948_(net.minecraft.network.chat.Style.f_131099_
						.m_131162_(true)
						.m_131140_(net.minecraft.ChatFormatting.BLUE));
			} else {
				urlComp = Component.m_237113_(formatted);
			}
			
			// The wrap uses the styled component, and the height pass rebuilds the same component,
			// so both see the same line count.
			List<net.minecraft.util.FormattedCharSequence> urlLines = font.m_92923_(urlComp, panelWidth - 50);
			for (net.minecraft.util.FormattedCharSequence line : urlLines) {
				if (infoY >= scrollAreaTop - lineHeight && infoY < scrollAreaBottom) {
					int lineWidth = font.m_92724_(line);
					// Link rows and plain rows pass different colour arguments to the draw call.
					int textColor = isLink ? 0xFF0088FF : 0xFFFFFF;
					g.m_280649_(font, line, leftPos + 40, infoY, textColor, false);
					
					// Add external link icon for URLs
					if (isLink) {
						int iconSize = 16;
						int iconX = leftPos + 40 + lineWidth + 4;
						// Centring the 16 px icon on an 11 px row uses integer division: (11 - 16)
						// / 2 truncates to -2, so the icon starts 2 px above the row and overhangs
						// it.
						int iconY = infoY + (lineHeight - iconSize) / 2;
						ItemStack linkIcon = new ItemStack(Items.f_42516_);
						g.m_280480_(linkIcon, iconX, iconY);
						g.m_280370_(font, linkIcon, iconX, iconY);
						
						// Register link area covering the URL line and its icon
						linkAreas.add(new LinkArea(leftPos + 40, infoY, iconX + iconSize + 4, infoY + lineHeight, forumUrl.trim()));
					}
				}
				infoY += lineHeight;
			}
		}
		
		// Description
		String description = descriptionGetter.get();
		// The long text sections are skipped when blank after trimming, so input made only of
		// whitespace shows neither header nor body.
		if (!description.trim().isEmpty()) {
			if (infoY >= scrollAreaTop - lineHeight && infoY < scrollAreaBottom) {
				g.m_280614_(font, Component.m_237115_("bellamod.character.profile.label.description"), leftPos + 30, infoY, 0xA0A0A0, false);
			}
			infoY += lineHeight;
			
			// Each string returned here is wrapped on its own and starts on a new row.
			String[] paragraphs = TextSanitizer.processMultilineText(description);
			for (String para : paragraphs) {
				List<net.minecraft.util.FormattedCharSequence> paraLines = font.m_92923_(Component.m_237113_(para), panelWidth - 50);
				// A paragraph that wraps to no lines is replaced by one empty line so it still
				// takes a row; calculateConfirmationHeight counts one row in that case too.
				if (paraLines.isEmpty()) {
					paraLines = List.of(net.minecraft.util.FormattedCharSequence.m_13714_("", net.minecraft.network.chat.Style.f_131099_));
				}
				for (net.minecraft.util.FormattedCharSequence line : paraLines) {
					if (infoY >= scrollAreaTop - lineHeight && infoY < scrollAreaBottom) {
						g.m_280649_(font, line, leftPos + 40, infoY, 0xFFFFFF, false);
					}
					infoY += lineHeight;
				}
			}
		}
		
		// Personality
		String personality = personalityGetter.get();
		if (!personality.trim().isEmpty()) {
			if (infoY >= scrollAreaTop - lineHeight && infoY < scrollAreaBottom) {
				g.m_280614_(font, Component.m_237115_("bellamod.character.profile.label.personality"), leftPos + 30, infoY, 0xA0A0A0, false);
			}
			infoY += lineHeight;
			
			// Same paragraph handling as the description, including the empty-paragraph row.
			String[] paragraphs = TextSanitizer.processMultilineText(personality);
			for (String para : paragraphs) {
				List<net.minecraft.util.FormattedCharSequence> paraLines = font.m_92923_(Component.m_237113_(para), panelWidth - 50);
				if (paraLines.isEmpty()) {
					paraLines = List.of(net.minecraft.util.FormattedCharSequence.m_13714_("", net.minecraft.network.chat.Style.f_131099_));
				}
				for (net.minecraft.util.FormattedCharSequence line : paraLines) {
					if (infoY >= scrollAreaTop - lineHeight && infoY < scrollAreaBottom) {
						g.m_280649_(font, line, leftPos + 40, infoY, 0xFFFFFF, false);
					}
					infoY += lineHeight;
				}
			}
		}
		
		// Appearance
		String appearance = appearanceGetter.get();
		if (!appearance.trim().isEmpty()) {
			if (infoY >= scrollAreaTop - lineHeight && infoY < scrollAreaBottom) {
				g.m_280614_(font, Component.m_237115_("bellamod.character.profile.label.appearance"), leftPos + 30, infoY, 0xA0A0A0, false);
			}
			infoY += lineHeight;
			
			// Same paragraph handling as the description, including the empty-paragraph row.
			String[] paragraphs = TextSanitizer.processMultilineText(appearance);
			for (String para : paragraphs) {
				List<net.minecraft.util.FormattedCharSequence> paraLines = font.m_92923_(Component.m_237113_(para), panelWidth - 50);
				if (paraLines.isEmpty()) {
					paraLines = List.of(net.minecraft.util.FormattedCharSequence.m_13714_("", net.minecraft.network.chat.Style.f_131099_));
				}
				for (net.minecraft.util.FormattedCharSequence line : paraLines) {
					if (infoY >= scrollAreaTop - lineHeight && infoY < scrollAreaBottom) {
						g.m_280649_(font, line, leftPos + 40, infoY, 0xFFFFFF, false);
					}
					infoY += lineHeight;
				}
			}
		}
		
		// OOC Notes
		String oocNotes = oocNotesGetter.get();
		if (!oocNotes.trim().isEmpty()) {
			if (infoY >= scrollAreaTop - lineHeight && infoY < scrollAreaBottom) {
				g.m_280614_(font, Component.m_237115_("bellamod.character.profile.label.ooc_notes"), leftPos + 30, infoY, 0xA0A0A0, false);
			}
			infoY += lineHeight;
			
			// Same paragraph handling as the description, including the empty-paragraph row.
			String[] paragraphs = TextSanitizer.processMultilineText(oocNotes);
			for (String para : paragraphs) {
				List<net.minecraft.util.FormattedCharSequence> paraLines = font.m_92923_(Component.m_237113_(para), panelWidth - 50);
				if (paraLines.isEmpty()) {
					paraLines = List.of(net.minecraft.util.FormattedCharSequence.m_13714_("", net.minecraft.network.chat.Style.f_131099_));
				}
				for (net.minecraft.util.FormattedCharSequence line : paraLines) {
					if (infoY >= scrollAreaTop - lineHeight && infoY < scrollAreaBottom) {
						g.m_280649_(font, line, leftPos + 40, infoY, 0xFFFFFF, false);
					}
					infoY += lineHeight;
				}
			}
		}
		
		infoY += sectionSpacing;
		
		// Race Selection Section
		RaceTemplate selectedRace = selectedRaceGetter.get();
		// With no race chosen, the whole block, including specialization and attributes, is
		// skipped, and the selected attribute ids are never read.
		if (selectedRace != null) {
			if (infoY >= scrollAreaTop - lineHeight && infoY < scrollAreaBottom) {
				g.m_280614_(font, Component.m_237115_("bellamod.character.creation.step.race_selection"), leftPos + 20, infoY, 0xFFAAAAAA, false);
			}
			infoY += lineHeight + 2;
			
			// Race name with description shown as hover tooltip
			String raceName = TextSanitizer.stripLegacyFormatting(selectedRace.getName());
			List<net.minecraft.util.FormattedCharSequence> raceLines = font.m_92923_(
				Component.m_237113_(Component.m_237115_("bellamod.character.creation.race").getString() + ": " + raceName),
				panelWidth - 50
			);
			for (net.minecraft.util.FormattedCharSequence line : raceLines) {
				if (infoY >= scrollAreaTop - lineHeight && infoY < scrollAreaBottom) {
					// The hover box covers the whole row width, from indent 30 to 20 px before the
					// right edge, not just the text, and exactly the row's vertical span.
					boolean isHovered = mouseX >= leftPos + 30 && mouseX < leftPos + panelWidth - 20 && 
						mouseY >= infoY && mouseY < infoY + lineHeight;
					// The null check makes the first hovered row in layout order win, and only
					// rows that pass the visibility test can set a tooltip.
					if (isHovered && pendingTooltip == null) {
						List<Component> tooltip = new ArrayList<>();
						String desc = TextSanitizer.colorizeLegacy(selectedRace.getDescription());
						// An empty description leaves the list empty, but a TooltipInfo is still
						// recorded and handed on to be drawn.
						if (!desc.isEmpty()) {
							tooltip.add(Component.m_237113_(desc));
						}
						pendingTooltip = new TooltipInfo(tooltip, mouseX, mouseY);
					}
					g.m_280649_(font, line, leftPos + 30, infoY, 0xFFFFFF, false);
				}
				infoY += lineHeight;
			}
			
			// Specialization
			String specId = selectedSpecializationIdGetter.get();
			// The header is drawn whenever an id is set, even if no specialization of this race
			// has that id; then only the header appears.
			if (specId != null && !specId.isEmpty()) {
				if (infoY >= scrollAreaTop - lineHeight && infoY < scrollAreaBottom) {
					g.m_280614_(font, Component.m_237115_("bellamod.character.creation.specializations"), leftPos + 30, infoY, 0xAAAAAA, false);
				}
				infoY += lineHeight;
				
				// The search stops at the first specialization whose id matches, so at most one is
				// shown.
				for (RaceSpecialization spec : selectedRace.getSpecializations()) {
					if (spec.getId().equals(specId)) {
						String specText = "- " + TextSanitizer.stripLegacyFormatting(spec.getName()) + " " + 
							Component.m_237110_("bellamod.character.creation.cost_format", spec.getPuCost()).getString();
						List<net.minecraft.util.FormattedCharSequence> specLines = font.m_92923_(Component.m_237113_(specText), panelWidth - 50);
						for (net.minecraft.util.FormattedCharSequence line : specLines) {
							if (infoY >= scrollAreaTop - lineHeight && infoY < scrollAreaBottom) {
								boolean isHovered = mouseX >= leftPos + 30 && mouseX < leftPos + panelWidth - 20 && 
									mouseY >= infoY && mouseY < infoY + lineHeight;
								if (isHovered && pendingTooltip == null) {
									List<Component> tooltip = buildSpecializationTooltip.apply(spec, null);
									pendingTooltip = new TooltipInfo(tooltip, mouseX, mouseY);
								}
								g.m_280649_(font, line, leftPos + 40, infoY, 0xFFFFFF, false);
							}
							infoY += lineHeight;
						}
						break;
					}
				}
			}
			
			// Positive Attributes
			List<RaceAttribute> posAttrs = selectedRace.getPositiveAttributes();
			// Selected positive attributes keep the race's own order; selected ids that do not
			// belong to this race are ignored.
			List<RaceAttribute> selectedPosAttrs = new ArrayList<>();
			Set<String> selectedAttributeIds = selectedAttributeIdsGetter.get();
			for (RaceAttribute attr : posAttrs) {
				if (selectedAttributeIds.contains(attr.getId())) {
					selectedPosAttrs.add(attr);
				}
			}
			// The header appears only if at least one of the race's positive attributes is
			// selected.
			if (!selectedPosAttrs.isEmpty()) {
				if (infoY >= scrollAreaTop - lineHeight && infoY < scrollAreaBottom) {
					g.m_280614_(font, Component.m_237115_("bellamod.character.creation.positive_attributes"), leftPos + 30, infoY, 0x55FF55, false);
				}
				infoY += lineHeight;
				for (RaceAttribute attr : selectedPosAttrs) {
					String attrText = "- " + TextSanitizer.stripLegacyFormatting(attr.getName()) + " " + 
						Component.m_237110_("bellamod.character.creation.cost_format", attr.getPuCost()).getString();
					List<net.minecraft.util.FormattedCharSequence> attrLines = font.m_92923_(Component.m_237113_(attrText), panelWidth - 50);
					for (net.minecraft.util.FormattedCharSequence line : attrLines) {
						if (infoY >= scrollAreaTop - lineHeight && infoY < scrollAreaBottom) {
							boolean isHovered = mouseX >= leftPos + 30 && mouseX < leftPos + panelWidth - 20 && 
								mouseY >= infoY && mouseY < infoY + lineHeight;
							if (isHovered && pendingTooltip == null) {
								List<Component> tooltip = buildAttributeTooltip.apply(attr, null);
								pendingTooltip = new TooltipInfo(tooltip, mouseX, mouseY);
							}
							g.m_280649_(font, line, leftPos + 40, infoY, 0x55FF55, false);
						}
						infoY += lineHeight;
					}
				}
			}
			
			// Negative Attributes (always applied)
			List<RaceAttribute> negAttrs = selectedRace.getNegativeAttributes();
			// Every negative attribute of the race is listed whatever the selection, each tagged
			// with the mandatory label instead of a cost.
			if (!negAttrs.isEmpty()) {
				if (infoY >= scrollAreaTop - lineHeight && infoY < scrollAreaBottom) {
					g.m_280614_(font, Component.m_237115_("bellamod.character.creation.negative_attributes"), leftPos + 30, infoY, 0xFF5555, false);
				}
				infoY += lineHeight;
				for (RaceAttribute attr : negAttrs) {
					String attrText = "- " + TextSanitizer.stripLegacyFormatting(attr.getName()) + " " + 
						Component.m_237115_("bellamod.character.creation.mandatory_label").getString();
					List<net.minecraft.util.FormattedCharSequence> attrLines = font.m_92923_(Component.m_237113_(attrText), panelWidth - 50);
					for (net.minecraft.util.FormattedCharSequence line : attrLines) {
						if (infoY >= scrollAreaTop - lineHeight && infoY < scrollAreaBottom) {
							boolean isHovered = mouseX >= leftPos + 30 && mouseX < leftPos + panelWidth - 20 && 
								mouseY >= infoY && mouseY < infoY + lineHeight;
							if (isHovered && pendingTooltip == null) {
								List<Component> tooltip = buildAttributeTooltip.apply(attr, null);
								pendingTooltip = new TooltipInfo(tooltip, mouseX, mouseY);
							}
							g.m_280649_(font, line, leftPos + 40, infoY, 0xFF5555, false);
						}
						infoY += lineHeight;
					}
				}
			}
		}
		
		infoY += sectionSpacing;
		
		// Abilities Section
		Map<String, Integer> selectedAbilities = selectedAbilitiesGetter.get();
		if (!selectedAbilities.isEmpty()) {
			if (infoY >= scrollAreaTop - lineHeight && infoY < scrollAreaBottom) {
				g.m_280614_(font, Component.m_237115_("bellamod.character.creation.step.abilities"), leftPos + 20, infoY, 0xFFAAAAAA, false);
			}
			infoY += lineHeight + 2;
			
			AbilityTemplateManager manager = AbilityTemplateManager.getInstance();
			// Rows follow the map's iteration order, so their order depends on the map the
			// supplier returns.
			for (Map.Entry<String, Integer> entry : selectedAbilities.entrySet()) {
				AbilityTemplate ability = manager.get(entry.getKey());
				// Ids the manager cannot resolve produce no row and no placeholder; the height
				// pass skips them the same way.
				if (ability != null) {
					String abilityName = TextSanitizer.stripLegacyFormatting(ability.getName());
					int level = entry.getValue();
					// The cost shown is the cumulative cost of reaching this level, worked out by
					// the owning screen.
					int cost = calculateCumulativeAbilityCost.apply(ability, level);
					String abilityText = "- " + abilityName + " " + 
						Component.m_237110_("bellamod.ability.level", level).getString() + " " +
						Component.m_237110_("bellamod.character.creation.cost_format", cost).getString();
					List<net.minecraft.util.FormattedCharSequence> abilityLines = font.m_92923_(Component.m_237113_(abilityText), panelWidth - 50);
					for (net.minecraft.util.FormattedCharSequence line : abilityLines) {
						if (infoY >= scrollAreaTop - lineHeight && infoY < scrollAreaBottom) {
							boolean isHovered = mouseX >= leftPos + 30 && mouseX < leftPos + panelWidth - 20 && 
								mouseY >= infoY && mouseY < infoY + lineHeight;
							if (isHovered && pendingTooltip == null) {
								List<Component> tooltip = new ArrayList<>();
								String desc = TextSanitizer.colorizeLegacy(ability.getDescription());
								if (!desc.isEmpty()) {
									tooltip.add(Component.m_237113_(desc));
								}
								// Add stat modifiers with a "+" prefix for positive values
								int strength = ability.calculateStrength(level);
								int agility = ability.calculateAgility(level);
								int intelligence = ability.calculateIntelligence(level);
								// The stat heading appears only when at least one stat is nonzero,
								// and each zero stat is left out.
								if (strength != 0 || agility != 0 || intelligence != 0) {
									tooltip.add(Component.m_237115_("bellamod.character.creation.tooltip.stat_bonuses"));
									// The sign prefix is passed separately: strength 3 gives "+"
									// and 3, while -2 gives an empty prefix and -2, since the
									// number carries its own minus sign.
									if (strength != 0) {
										tooltip.add(Component.m_237110_("bellamod.character.creation.tooltip.stat_value", 
											Component.m_237115_("bellamod.character.creation.strength").getString(), strength > 0 ? "+" : "", strength));
									}
									if (agility != 0) {
										tooltip.add(Component.m_237110_("bellamod.character.creation.tooltip.stat_value", 
											Component.m_237115_("bellamod.character.creation.agility").getString(), agility > 0 ? "+" : "", agility));
									}
									if (intelligence != 0) {
										tooltip.add(Component.m_237110_("bellamod.character.creation.tooltip.stat_value", 
											Component.m_237115_("bellamod.character.creation.intelligence").getString(), intelligence > 0 ? "+" : "", intelligence));
									}
								}
								pendingTooltip = new TooltipInfo(tooltip, mouseX, mouseY);
							}
							g.m_280649_(font, line, leftPos + 40, infoY, 0xFFFFFF, false);
						}
						infoY += lineHeight;
					}
				}
			}
		}
		
		infoY += sectionSpacing;
		
		// Total PU cost
		int totalCost = calculateTotalCost.apply(0);
		String costText = Component.m_237110_("bellamod.character.creation.total_cost", totalCost).getString();
		if (infoY >= scrollAreaTop - lineHeight && infoY < scrollAreaBottom) {
			g.m_280056_(font, costText, leftPos + 20, infoY, 0x55FF55, false);
		}
		// This final advance draws nothing more but keeps the cursor in step with the last row
		// counted by the height pass.
		infoY += lineHeight;
		
		g.m_280618_();
		
		// Render pending tooltip after scissor is disabled
		if (pendingTooltip != null) {
			// Drawn last and outside the clip, so the tooltip lies over all rows and may extend
			// past the scroll area.
			g.m_280677_(font, pendingTooltip.tooltip, Optional.empty(), pendingTooltip.mouseX, pendingTooltip.mouseY);
		}
	}
	
	/**
	 * Handles mouse scrolling for the confirmation step.
	 */
	public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
		// These bounds must match render's, and the horizontal test uses the same 18 px inset as
		// the clip rectangle.
		int scrollAreaTop = topPos + 40;
		int scrollAreaBottom = topPos + panelHeight - 35;
		
		if (mouseX >= leftPos + 18 && mouseX < leftPos + panelWidth - 18 && 
			mouseY >= scrollAreaTop && mouseY < scrollAreaBottom) {
			// The height is recomputed on each scroll event because the fields may have changed
			// since the last one.
			int totalHeight = calculateConfirmationHeight();
			// With panelHeight 200 the view is 200 - 35 - 40 = 125 px; 300 px of content gives
			// maxScroll 175, and content shorter than the view gives 0.
			int maxScroll = Math.max(0, totalHeight - (scrollAreaBottom - scrollAreaTop));
			// Each wheel unit moves 10 px, and a positive delta scrolls toward the top; from
			// offset 170, delta -1 gives 180, clamped to 175, and the cast then drops any
			// fraction.
			scrollOffset = (int) Math.max(0, Math.min(maxScroll, scrollOffset - delta * 10));
			// The event counts as handled whenever the pointer is over the area, even if the
			// content fits and the offset cannot change.
			return true;
		}
		return false;
	}
	
	/**
	 * Calculates the total height of the confirmation step content.
	 */
	private int calculateConfirmationHeight() {
		Font font = Minecraft.m_91087_().f_91062_;
		// Starts at 0: render lays the content out from scrollAreaTop itself.
		int height = 0; // Start Y
		// Font line height (9) plus 2px spacing
		int lineHeight = 9 + 2;
		// Row height and spacing mirror render; any row added, removed or resized there must be
		// changed here as well, or scrolling will stop short or run past the end.
		int sectionSpacing = 6;
		
		// Description
		String descText = Component.m_237115_("bellamod.character.creation.confirmation.description").getString();
		List<net.minecraft.util.FormattedCharSequence> descLines = font.m_92923_(Component.m_237113_(descText), panelWidth - 40);
		// Each intro line counts 11 px, matching render, which tests these rows with a 9 px margin
		// but still advances 9 + 2.
		height += descLines.size() * lineHeight;
		height += 8;
		
		// Generic Info header
		height += lineHeight + 2;
		
		// Name and Lastname
		String name = nameGetter.get();
		String lastname = lastnameGetter.get();
		String fullName = name + (lastname.isEmpty() ? "" : " " + lastname);
		// The conditions and wrap widths in the sections below copy render's exactly, since they
		// decide which rows exist.
		if (!fullName.trim().isEmpty()) {
			String formattedName = TextSanitizer.applyFormattingCodes(fullName);
			List<net.minecraft.util.FormattedCharSequence> nameLines = font.m_92923_(
				Component.m_237113_(Component.m_237115_("bellamod.character.creation.name").getString() + ": " + formattedName), 
				panelWidth - 40
			);
			height += nameLines.size() * lineHeight;
		}
		
		// Age and Looks Age
		String ageText = ageGetter.get();
		if (!ageText.isEmpty()) {
			String looksAgeText = looksAgeGetter.get();
			String ageDisplay = ageText;
			if (!looksAgeText.isEmpty() && !looksAgeText.equals(ageText)) {
				ageDisplay += " (" + Component.m_237115_("bellamod.character.creation.looks_age").getString() + ": " + looksAgeText + ")";
			}
			List<net.minecraft.util.FormattedCharSequence> ageLines = font.m_92923_(
				Component.m_237113_(Component.m_237115_("bellamod.character.creation.age").getString() + ": " + ageDisplay),
				panelWidth - 40
			);
			height += ageLines.size() * lineHeight;
		}
		
		// Date of Birth
		String dateOfBirth = dateOfBirthGetter.get();
		if (!dateOfBirth.isEmpty()) {
			List<net.minecraft.util.FormattedCharSequence> dobLines = font.m_92923_(
				Component.m_237113_(Component.m_237115_("bellamod.character.creation.date_of_birth").getString() + ": " + dateOfBirth),
				panelWidth - 40
			);
			height += dobLines.size() * lineHeight;
		}
		
		// Forum URL (Character Sheet URL)
		String forumUrl = forumUrlGetter.get();
		if (!forumUrl.isEmpty()) {
			height += lineHeight; // Header "Character Sheet URL:"
			
			boolean isLink = TextSanitizer.isLikelyUrl(forumUrl);
			// Formatting is applied here as in render, so the wrapped text and its line count are
			// the same.
			String formatted = TextSanitizer.applyFormattingCodes(forumUrl);
			
			Component urlComp;
			if (isLink) {
				urlComp = Component.m_237113_(formatted)
					.m_130948_(net.minecraft.network.chat.Style.f_131099_
						.m_131162_(true)
						.m_131140_(net.minecraft.ChatFormatting.BLUE));
			} else {
				urlComp = Component.m_237113_(formatted);
			}
			
			List<net.minecraft.util.FormattedCharSequence> urlLines = font.m_92923_(urlComp, panelWidth - 50);
			height += urlLines.size() * lineHeight;
		}
		
		// Description
		String description = descriptionGetter.get();
		if (!description.trim().isEmpty()) {
			height += lineHeight; // Header
			String[] paragraphs = TextSanitizer.processMultilineText(description);
			for (String para : paragraphs) {
				List<net.minecraft.util.FormattedCharSequence> paraLines = font.m_92923_(Component.m_237113_(para), panelWidth - 50);
				// A paragraph that wraps to nothing still counts one row, matching the empty line
				// render substitutes.
				if (paraLines.isEmpty()) {
					height += lineHeight;
				} else {
					height += paraLines.size() * lineHeight;
				}
			}
		}
		
		// Personality
		String personality = personalityGetter.get();
		if (!personality.trim().isEmpty()) {
			height += lineHeight; // Header
			String[] paragraphs = TextSanitizer.processMultilineText(personality);
			for (String para : paragraphs) {
				List<net.minecraft.util.FormattedCharSequence> paraLines = font.m_92923_(Component.m_237113_(para), panelWidth - 50);
				if (paraLines.isEmpty()) {
					height += lineHeight;
				} else {
					height += paraLines.size() * lineHeight;
				}
			}
		}
		
		// Appearance
		String appearance = appearanceGetter.get();
		if (!appearance.trim().isEmpty()) {
			height += lineHeight; // Header
			String[] paragraphs = TextSanitizer.processMultilineText(appearance);
			for (String para : paragraphs) {
				List<net.minecraft.util.FormattedCharSequence> paraLines = font.m_92923_(Component.m_237113_(para), panelWidth - 50);
				if (paraLines.isEmpty()) {
					height += lineHeight;
				} else {
					height += paraLines.size() * lineHeight;
				}
			}
		}
		
		// OOC Notes
		String oocNotes = oocNotesGetter.get();
		if (!oocNotes.trim().isEmpty()) {
			height += lineHeight; // Header
			String[] paragraphs = TextSanitizer.processMultilineText(oocNotes);
			for (String para : paragraphs) {
				List<net.minecraft.util.FormattedCharSequence> paraLines = font.m_92923_(Component.m_237113_(para), panelWidth - 50);
				if (paraLines.isEmpty()) {
					height += lineHeight;
				} else {
					height += paraLines.size() * lineHeight;
				}
			}
		}
		
		height += sectionSpacing;
		
		// Race Selection header
		RaceTemplate selectedRace = selectedRaceGetter.get();
		if (selectedRace != null) {
			// The race header counts 13 px, as in render.
			height += lineHeight + 2;
			
			// Race name
			String raceName = TextSanitizer.stripLegacyFormatting(selectedRace.getName());
			List<net.minecraft.util.FormattedCharSequence> raceLines = font.m_92923_(
				Component.m_237113_(Component.m_237115_("bellamod.character.creation.race").getString() + ": " + raceName),
				panelWidth - 50
			);
			height += raceLines.size() * lineHeight;
			
			// Specialization
			String specId = selectedSpecializationIdGetter.get();
			if (specId != null && !specId.isEmpty()) {
				// This is counted whenever an id is set, matching render even when no
				// specialization has that id.
				height += lineHeight; // Header
				for (RaceSpecialization spec : selectedRace.getSpecializations()) {
					if (spec.getId().equals(specId)) {
						String specText = "- " + TextSanitizer.stripLegacyFormatting(spec.getName()) + " " + 
							Component.m_237110_("bellamod.character.creation.cost_format", spec.getPuCost()).getString();
						List<net.minecraft.util.FormattedCharSequence> specLines = font.m_92923_(Component.m_237113_(specText), panelWidth - 50);
						height += specLines.size() * lineHeight;
						break;
					}
				}
			}
			
			// Positive Attributes
			List<RaceAttribute> posAttrs = selectedRace.getPositiveAttributes();
			Set<String> selectedAttributeIds = selectedAttributeIdsGetter.get();
			List<RaceAttribute> selectedPosAttrs = new ArrayList<>();
			for (RaceAttribute attr : posAttrs) {
				if (selectedAttributeIds.contains(attr.getId())) {
					selectedPosAttrs.add(attr);
				}
			}
			if (!selectedPosAttrs.isEmpty()) {
				height += lineHeight; // Header
				for (RaceAttribute attr : selectedPosAttrs) {
					String attrText = "- " + TextSanitizer.stripLegacyFormatting(attr.getName()) + " " + 
						Component.m_237110_("bellamod.character.creation.cost_format", attr.getPuCost()).getString();
					List<net.minecraft.util.FormattedCharSequence> attrLines = font.m_92923_(Component.m_237113_(attrText), panelWidth - 50);
					height += attrLines.size() * lineHeight;
				}
			}
			
			// Negative Attributes (always applied)
			List<RaceAttribute> negAttrs = selectedRace.getNegativeAttributes();
			if (!negAttrs.isEmpty()) {
				height += lineHeight; // Header
				for (RaceAttribute attr : negAttrs) {
					String attrText = "- " + TextSanitizer.stripLegacyFormatting(attr.getName()) + " " + 
						Component.m_237115_("bellamod.character.creation.mandatory_label").getString();
					List<net.minecraft.util.FormattedCharSequence> attrLines = font.m_92923_(Component.m_237113_(attrText), panelWidth - 50);
					height += attrLines.size() * lineHeight;
				}
			}
		}
		
		height += sectionSpacing;
		
		// Abilities Section header
		Map<String, Integer> selectedAbilities = selectedAbilitiesGetter.get();
		if (!selectedAbilities.isEmpty()) {
			height += lineHeight + 2;
			
			AbilityTemplateManager manager = AbilityTemplateManager.getInstance();
			for (Map.Entry<String, Integer> entry : selectedAbilities.entrySet()) {
				AbilityTemplate ability = manager.get(entry.getKey());
				// Unresolved ability ids add no height, matching render, which skips them.
				if (ability != null) {
					String abilityName = TextSanitizer.stripLegacyFormatting(ability.getName());
					int level = entry.getValue();
					// The cost is computed here too because its text is part of the wrapped string
					// and can change the line count.
					int cost = calculateCumulativeAbilityCost.apply(ability, level);
					String abilityText = "- " + abilityName + " " + 
						Component.m_237110_("bellamod.ability.level", level).getString() + " " +
						Component.m_237110_("bellamod.character.creation.cost_format", cost).getString();
					List<net.minecraft.util.FormattedCharSequence> abilityLines = font.m_92923_(Component.m_237113_(abilityText), panelWidth - 50);
					height += abilityLines.size() * lineHeight;
				}
			}
		}
		
		height += sectionSpacing;
		
		// Total PU cost
		height += lineHeight;
		
		// The result includes the trailing total row; when both passes read the same data, it
		// equals render's final cursor minus its starting cursor.
		return height;
	}
	
	// Helper classes
	private static class LinkArea {
		/**
		 * Edges of the clickable rectangle for one drawn URL row in screen coordinates, plus the
		 * trimmed URL it stands for.
		 */
		final int x1, y1, x2, y2;
		final String url;
		
		LinkArea(int x1, int y1, int x2, int y2, String url) {
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
			this.url = url;
		}
	}
	
	/**
	 * Holds the tooltip lines picked during a frame together with the pointer position at that
	 * moment, so drawing can wait until clipping has ended.
	 */
	private static class TooltipInfo {
		final List<Component> tooltip;
		final int mouseX;
		final int mouseY;
		
		TooltipInfo(List<Component> tooltip, int mouseX, int mouseY) {
			this.tooltip = tooltip;
			this.mouseX = mouseX;
			this.mouseY = mouseY;
		}
	}
}

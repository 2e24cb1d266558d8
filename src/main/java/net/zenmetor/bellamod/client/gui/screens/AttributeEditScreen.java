/*
 * Edits one RaceAttribute in a centred 400×500 popup over its parent race creation screen. The
 * layout method builds text fields, two Boolean cycle buttons and stat fields from the attribute's
 * current values, and toggling the positive/negative button re-lays out the stat row through
 * updatePuCostVisibility. Nothing is written to the attribute until saveAttribute checks the id
 * and name, parses the numbers, stores every field and, if the type flipped, moves the attribute
 * between the parent's positive and negative lists. Save and cancel both end in m_7379_, which
 * returns to the parent and refreshes its page list; a failed save instead leaves an error message
 * that rendering draws.
 */
package net.zenmetor.bellamod.client.gui.screens;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.zenmetor.bellamod.client.gui.components.IconButton;
import net.zenmetor.bellamod.client.gui.components.MultilineEditBox;
import net.zenmetor.bellamod.data.RaceAttribute;
import net.zenmetor.bellamod.util.TextSanitizer;

public class AttributeEditScreen extends Screen {
	private static final int POPUP_WIDTH = 400;
	private static final int POPUP_HEIGHT = 500;
	private static final int LABEL_COLOR = 0xA0A0A0;
	private static final int FIELD_HEIGHT = 18;
	private static final int LABEL_HEIGHT = 10;
	private static final int LABEL_GAP = 2;
	/**
	 * Vertical step between single-line rows: an 18 px field plus 18 px that holds the next row's
	 * label band (10 px label plus 2 px gap, drawn 12 px above each field), leaving 6 px between a
	 * field's bottom and the next label.
	 */
	private static final int ROW_SPACING = FIELD_HEIGHT + 18;

	private final RaceCreationScreen parent;
	private final RaceAttribute attr;
	/**
	 * The list the attribute sat in when the screen opened; saveAttribute compares it with the
	 * final button value to decide whether to move the attribute. It comes from the constructor,
	 * separately from attr.isPositive(), which seeds the button.
	 */
	private final boolean initialIsPositive;
	/**
	 * Top-left corner of the popup, computed in the layout method and reused by
	 * updatePuCostVisibility, initActionButtons and rendering.
	 */
	private int leftPos, topPos;

	private EditBox idField;
	private EditBox nameField;
	private MultilineEditBox descriptionField;
	private CycleButton<Boolean> isPositiveButton;
	private CycleButton<Boolean> isGeneticButton;
	private EditBox puCostField;
	private EditBox strengthBonusField;
	private EditBox agilityBonusField;
	private EditBox intelligenceBonusField;
	private MultilineEditBox prerequisitesField;

	private IconButton saveButton;
	private IconButton cancelButton;

	/**
	 * Null means no error; saveAttribute clears it at the start of each attempt and sets a
	 * translated message when a check fails, and rendering draws it only while it is non-null.
	 */
	private String errorMessage = null;

	public AttributeEditScreen(RaceCreationScreen parent, RaceAttribute attr, boolean isPositive) {
		super(Component.m_237115_("bellamod.admin.race.create.edit_attribute"));
		this.parent = parent;
		this.attr = attr;
		this.initialIsPositive = isPositive;
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();

		Minecraft mc = Minecraft.m_91087_();
		// Centres the popup on the size reported by m_91268_(); e.g. a reported width of 854 gives
		// leftPos (854 - 400) / 2 = 227.
		leftPos = (mc.m_91268_().m_85445_() - POPUP_WIDTH) / 2;
		topPos = (mc.m_91268_().m_85446_() - POPUP_HEIGHT) / 2;

		int contentX = leftPos + 12;
		// Content starts 44 px down to clear the title at topPos + 10 and the id label 12 px above
		// the first field; 12 px side margins leave contentWidth = 376.
		int contentY = topPos + 44;
		int contentWidth = POPUP_WIDTH - 24;

		idField = new EditBox(this.f_96547_, contentX, contentY, contentWidth, FIELD_HEIGHT,
		                      Component.m_237115_("bellamod.admin.race.create.attribute.id"));
		idField.m_94199_(64);
		// A null id or name on the attribute is shown as an empty field.
		idField.m_94144_(attr.getId() != null ? attr.getId() : "");
		idField.m_257544_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.race.create.attribute.id.tooltip")));
		this.m_142416_(idField);
		contentY += ROW_SPACING;

		nameField = new EditBox(this.f_96547_, contentX, contentY, contentWidth, FIELD_HEIGHT,
		                        Component.m_237115_("bellamod.admin.race.create.attribute.name"));
		nameField.m_94199_(64);
		nameField.m_94144_(attr.getName() != null ? attr.getName() : "");
		nameField.m_257544_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.race.create.attribute.name.tooltip")));
		this.m_142416_(nameField);
		contentY += ROW_SPACING;

		int descHeight = 54;
		descriptionField = new MultilineEditBox(this.f_96547_, contentX, contentY, contentWidth, descHeight,
		                                        Component.m_237115_("bellamod.admin.race.create.common.description"));
		descriptionField.setMaxLength(512);
		descriptionField.setValue(attr.getDescription() != null ? attr.getDescription() : "");
		descriptionField.m_257544_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.race.create.attribute.description.tooltip")));
		this.m_142416_(descriptionField);
		// The description box is 54 px tall, so the step is 54 plus the 12 px label band plus 6
		// px: starting at topPos + 116, the type buttons land at topPos + 188.
		contentY += descHeight + LABEL_GAP + LABEL_HEIGHT + 6;

		// Starts at attr.isPositive(); each toggle calls updatePuCostVisibility with the new
		// value, so the PU cost field hides or shows and the stat fields shift without rebuilding
		// the screen.
		isPositiveButton = CycleButton.<Boolean>m_168894_(
			positive -> Component.m_237115_(positive ? "bellamod.admin.race.create.attributes.positive" : "bellamod.admin.race.create.attributes.negative")
		)
		                              .m_168961_(true, false)
		                              .m_168948_(attr.isPositive())
		                              .m_168936_(
			                              contentX, contentY, contentWidth / 2 - 4, FIELD_HEIGHT,
			                              Component.m_237115_("bellamod.admin.race.create.attribute.is_positive"),
			                              (button, positive) -> {
				                              updatePuCostVisibility(positive);
			                              }
		                              );
		isPositiveButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.race.create.attribute.is_positive.tooltip")));
		this.m_142416_(isPositiveButton);

		// Toggling this button changes nothing else on screen; its value is read only in
		// saveAttribute.
		isGeneticButton = CycleButton.<Boolean>m_168894_(
			genetic -> Component.m_237115_(genetic ? "bellamod.admin.race.create.attribute.genetic" : "bellamod.admin.race.create.attribute.learnable")
		)
		                             .m_168961_(true, false)
		                             .m_168948_(attr.isGenetic())
		                             .m_168936_(
			                             contentX + contentWidth / 2 + 4, contentY, contentWidth / 2 - 4, FIELD_HEIGHT,
			                             Component.m_237115_("bellamod.admin.race.create.attribute.is_genetic"),
			                             (button, genetic) -> {
			                             }
		                             );
		isGeneticButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.race.create.attribute.is_genetic.tooltip")));
		this.m_142416_(isGeneticButton);
		contentY += ROW_SPACING;

		// Half the content width minus a 4 px gutter: 376 / 2 - 4 = 184, the same width each type
		// button uses.
		int statFieldWidth = (contentWidth / 2 - 4);

		puCostField = new EditBox(this.f_96547_, contentX, contentY, statFieldWidth, FIELD_HEIGHT,
		                          Component.m_237115_("bellamod.admin.race.create.common.pu_cost"));
		puCostField.m_94199_(5);
		// Digits only, so the PU cost may be empty but never negative; at 5 characters the largest
		// value, 99999, fits in an int.
		puCostField.m_94153_(s -> s.matches("[0-9]*"));
		puCostField.m_94144_(String.valueOf(attr.getPuCost()));
		puCostField.m_257544_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.race.create.attribute.pu_cost.tooltip")));
		// Hidden from the start for a negative attribute, matching what updatePuCostVisibility
		// does on toggle; rendering reads this same flag to decide whether to draw the PU cost
		// label.
		puCostField.f_93624_ = isPositiveButton.m_168883_();
		this.m_142416_(puCostField);

		// Each stat box gets a third of the 184 px half: 184 / 3 = 61 px, so the three boxes span
		// 183 px.
		int statFieldThird = statFieldWidth / 3;

		// Stat fields take the PU cost slot when the attribute is negative
		int statStartX = isPositiveButton.m_168883_() ? contentX + contentWidth / 2 + 4 : contentX;

		strengthBonusField = new EditBox(this.f_96547_, statStartX, contentY, statFieldThird, FIELD_HEIGHT,
		                                 Component.m_237115_("bellamod.admin.race.create.common.strength_bonus"));
		strengthBonusField.m_94199_(5);
		// An optional leading minus then digits; the box may hold only "-" or nothing, which
		// parseInt turns into 0 on save. Five characters allow -9999 to 99999.
		strengthBonusField.m_94153_(s -> s.matches("-?[0-9]*"));
		strengthBonusField.m_94144_(String.valueOf(attr.getStrengthBonus()));
		strengthBonusField.m_257544_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.race.create.attribute.strength_bonus.tooltip")));
		this.m_142416_(strengthBonusField);

		agilityBonusField = new EditBox(this.f_96547_, statStartX + statFieldThird, contentY, statFieldThird, FIELD_HEIGHT,
		                                Component.m_237115_("bellamod.admin.race.create.common.agility_bonus"));
		agilityBonusField.m_94199_(5);
		agilityBonusField.m_94153_(s -> s.matches("-?[0-9]*"));
		agilityBonusField.m_94144_(String.valueOf(attr.getAgilityBonus()));
		agilityBonusField.m_257544_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.race.create.attribute.agility_bonus.tooltip")));
		this.m_142416_(agilityBonusField);

		intelligenceBonusField = new EditBox(this.f_96547_, statStartX + statFieldThird * 2, contentY, statFieldThird, FIELD_HEIGHT,
		                                     Component.m_237115_("bellamod.admin.race.create.common.intelligence_bonus"));
		intelligenceBonusField.m_94199_(5);
		intelligenceBonusField.m_94153_(s -> s.matches("-?[0-9]*"));
		intelligenceBonusField.m_94144_(String.valueOf(attr.getIntelligenceBonus()));
		intelligenceBonusField.m_257544_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.race.create.attribute.intelligence_bonus.tooltip")));
		this.m_142416_(intelligenceBonusField);
		contentY += ROW_SPACING;

		// Reuses the 54 px description height; starting at topPos + 260 it ends at topPos + 314,
		// well above the error line at topPos + 450.
		prerequisitesField = new MultilineEditBox(this.f_96547_, contentX, contentY, contentWidth, descHeight,
		                                          Component.m_237115_("bellamod.admin.race.create.attribute.prerequisites"));
		prerequisitesField.setMaxLength(512);
		String[] prerequisites = attr.getPrerequisites();
		// Each stored prerequisite becomes one line of the box, the inverse of the newline split
		// in saveAttribute.
		prerequisitesField.setValue(prerequisites != null ? String.join("\n", prerequisites) : "");
		prerequisitesField.m_257544_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.race.create.attribute.prerequisites.tooltip")));
		this.m_142416_(prerequisitesField);

		initActionButtons();
	}

	/**
	 * Moves the stat row for the chosen type: stats on the right half beside a visible PU cost
	 * when positive, or at the left edge with PU cost hidden when negative. Only x positions
	 * change. Widths are recomputed from the constants with the same formulas as the layout method
	 * (61 px per box), so a layout change must be made in both places. The fields are assigned
	 * after the cycle button that calls this, so each is null-checked.
	 */
	private void updatePuCostVisibility(boolean isPositive) {
		if (puCostField != null) {
			puCostField.f_93624_ = isPositive;
		}

		int statFieldThird = (POPUP_WIDTH - 24) / 2 - 4;
		statFieldThird = statFieldThird / 3;

		int contentX = leftPos + 12;
		// With leftPos 227, contentX is 239 and the stats start at 239 + 188 + 4 = 431 when
		// positive, or 239 when negative.
		int statStartX = isPositive ? contentX + (POPUP_WIDTH - 24) / 2 + 4 : contentX;

		if (strengthBonusField != null) {
			strengthBonusField.m_252865_(statStartX);
		}
		if (agilityBonusField != null) {
			agilityBonusField.m_252865_(statStartX + statFieldThird);
		}
		if (intelligenceBonusField != null) {
			intelligenceBonusField.m_252865_(statStartX + statFieldThird * 2);
		}
	}

	/**
	 * Places two 20 px icon buttons in the bottom-right corner: cancel at leftPos + 342 and save
	 * at leftPos + 368, both at topPos + 470, leaving 12 px to the right edge and 10 px to the
	 * bottom.
	 */
	private void initActionButtons() {
		int buttonSize = 20;
		int buttonSpacing = 6;

		int buttonsX = leftPos + POPUP_WIDTH - buttonSize * 2 - buttonSpacing - 12;
		int buttonY = topPos + POPUP_HEIGHT - buttonSize - 10;

		// Cancel only leaves the screen, so the attribute keeps its old values; edits reach it
		// only through saveAttribute.
		cancelButton = new IconButton(
			buttonsX, buttonY, buttonSize, buttonSize,
			Component.m_237115_("bellamod.gui.cancel"),
			() -> this.m_7379_(),
			new ItemStack(Items.f_42127_)
		);
		this.m_142416_(cancelButton);

		saveButton = new IconButton(
			buttonsX + buttonSize + buttonSpacing, buttonY, buttonSize, buttonSize,
			Component.m_237115_("bellamod.gui.save"),
			() -> saveAttribute(),
			new ItemStack(Items.f_42616_)
		);
		this.m_142416_(saveButton);
	}

	/**
	 * Checks the input, then copies every field into the attr object in place rather than building
	 * a new one. An id or name that is empty after trimming sets errorMessage and returns early,
	 * with the screen still open and the attribute untouched.
	 */
	private void saveAttribute() {
		errorMessage = null;

		String id = idField.m_94155_().trim();
		String name = nameField.m_94155_().trim();
		String description = descriptionField.getValue().trim();

		if (id.isEmpty()) {
			errorMessage = Component.m_237115_("bellamod.admin.race.create.attribute.error.no_id").getString();
			return;
		}
		if (name.isEmpty()) {
			errorMessage = Component.m_237115_("bellamod.admin.race.create.attribute.error.no_name").getString();
			return;
		}

		boolean isPositive = isPositiveButton.m_168883_();
		// A negative attribute always stores a PU cost of 0, whatever the hidden field holds;
		// empty or unparsable text also becomes 0 through parseInt.
		int puCost = isPositive ? parseInt(puCostField.m_94155_(), 0) : 0;
		int strengthBonus = parseInt(strengthBonusField.m_94155_(), 0);
		int agilityBonus = parseInt(agilityBonusField.m_94155_(), 0);
		int intelligenceBonus = parseInt(intelligenceBonusField.m_94155_(), 0);

		// The whole text is trimmed before splitting on newlines, so blank text yields an empty
		// array and e.g. "a\nb\n" yields ["a", "b"]; single lines are not trimmed.
		String[] prerequisites = prerequisitesField.getValue().trim().isEmpty() ?
		                         new String[0] : prerequisitesField.getValue().trim().split("\n");

		attr.setId(id);
		// Name and description go through TextSanitizer.colorizeLegacy before being stored, while
		// the id is stored just trimmed.
		attr.setName(TextSanitizer.colorizeLegacy(name));
		attr.setDescription(TextSanitizer.colorizeLegacy(description));
		attr.setPositive(isPositive);
		attr.setGenetic(isGeneticButton.m_168883_());
		attr.setPuCost(puCost);
		attr.setStrengthBonus(strengthBonus);
		attr.setAgilityBonus(agilityBonus);
		attr.setIntelligenceBonus(intelligenceBonus);
		attr.setPrerequisites(prerequisites);

		// Move the attribute to the other list when its type changed
		if (initialIsPositive != isPositive) {
			// Runs only when the type changed: e.g. opened from the positive list and saved as
			// negative, the attribute is removed from the positive list and appended to the
			// negative one, so it ends up last in its new list.
			if (initialIsPositive) {
				parent.getData().getPositiveAttributes().remove(attr);
				parent.getData().getNegativeAttributes().add(attr);
			} else {
				parent.getData().getNegativeAttributes().remove(attr);
				parent.getData().getPositiveAttributes().add(attr);
			}
		}

		// Leaving returns to the parent and refreshes its current page, so the edited or moved
		// attribute is shown again.
		this.m_7379_();
	}

	/**
	 * Returns defaultValue for null, blank or unparsable text such as "-" or a number beyond int
	 * range; otherwise parses the trimmed text as a decimal int.
	 */
	private int parseInt(String value, int defaultValue) {
		if (value == null || value.trim().isEmpty()) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Draws a 1 px black frame with a dark fill, the title, each label 12 px above its field, then
	 * any error, and the widgets last through super so they sit on top of the panel.
	 */
	@Override
	public void m_88315_(@Nonnull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		this.m_280273_(g);

		int bgColor = 0xFF2B2B2B;
		int borderColor = 0xFF000000;

		g.m_280509_(leftPos, topPos, leftPos + POPUP_WIDTH, topPos + POPUP_HEIGHT, borderColor);
		g.m_280509_(leftPos + 1, topPos + 1, leftPos + POPUP_WIDTH - 1, topPos + POPUP_HEIGHT - 1, bgColor);

		g.m_280614_(this.f_96547_, this.f_96539_, leftPos + 10, topPos + 10, 0xFFFFFF, false);

		drawLabel(g, Component.m_237115_("bellamod.admin.race.create.attribute.id"),
		          idField.m_252754_(), idField.m_252907_() - LABEL_HEIGHT - LABEL_GAP);
		drawLabel(g, Component.m_237115_("bellamod.admin.race.create.attribute.name"),
		          nameField.m_252754_(), nameField.m_252907_() - LABEL_HEIGHT - LABEL_GAP);
		drawLabel(g, Component.m_237115_("bellamod.admin.race.create.common.description"),
		          descriptionField.m_252754_(), descriptionField.m_252907_() - LABEL_HEIGHT - LABEL_GAP);

		if (isPositiveButton != null) {
			drawLabel(g, Component.m_237115_("bellamod.admin.race.create.attribute.type"),
			          isPositiveButton.m_252754_(), isPositiveButton.m_252907_() - LABEL_HEIGHT - LABEL_GAP);
		}

		// The PU cost label follows the field's visibility flag, so it vanishes together with the
		// field for negative attributes.
		if (puCostField.f_93624_) {
			drawLabel(g, Component.m_237115_("bellamod.admin.race.create.common.pu_cost"),
			          puCostField.m_252754_(), puCostField.m_252907_() - LABEL_HEIGHT - LABEL_GAP);
		}

		// Anchored to the strength box, so this single label moves with the stat row when the type
		// is toggled.
		drawLabel(g, Component.m_237115_("bellamod.admin.race.create.common.stat_bonuses"),
		          strengthBonusField.m_252754_(), strengthBonusField.m_252907_() - LABEL_HEIGHT - LABEL_GAP);

		drawLabel(g, Component.m_237115_("bellamod.admin.race.create.attribute.prerequisites"),
		          prerequisitesField.m_252754_(), prerequisitesField.m_252907_() - LABEL_HEIGHT - LABEL_GAP);

		if (errorMessage != null) {
			// The error sits 50 px above the popup's bottom, over the action buttons at topPos +
			// 470, and is centred on its own width; its backing box pads it 2 px on each side and
			// runs from 1 px above to 9 px below the text's y.
			int errorY = topPos + POPUP_HEIGHT - 50;
			int errorWidth = this.f_96547_.m_92895_(errorMessage);
			int errorX = leftPos + (POPUP_WIDTH - errorWidth) / 2;
			g.m_280509_(errorX - 2, errorY - 1, errorX + errorWidth + 2, errorY + 9, 0xCC000000);
			g.m_280056_(this.f_96547_, errorMessage, errorX, errorY, 0xFFFF5555, false);
		}

		super.m_88315_(g, mouseX, mouseY, partialTick);
	}

	private void drawLabel(GuiGraphics g, Component text, int x, int y) {
		g.m_280614_(this.f_96547_, text, x, y, LABEL_COLOR, false);
	}

	/**
	 * Returns to the parent race screen and asks it to refresh its list; both cancel and a
	 * successful save end here.
	 */
	@Override
	public void m_7379_() {
		Minecraft.m_91087_().m_91152_(parent);
		parent.refreshCurrentPageList();
	}

	@Override
	public boolean m_7043_() {
		return false;
	}
}

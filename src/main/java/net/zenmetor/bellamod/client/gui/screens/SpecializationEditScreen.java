/*
 * Modal popup that edits one RaceSpecialization in place and then returns to the
 * RaceCreationScreen it was opened from. The widget-building method centres a fixed 400 by 500
 * panel, creates text fields prefilled from the specialization, and adds cancel and save icon
 * buttons. The render method paints the panel, then labels placed from each field's current
 * position, then any validation error. Saving rejects a blank id or name by setting errorMessage
 * and staying open; otherwise it writes every value into the spec and closes, which switches back
 * to the parent and asks it to refresh its current page list.
 */
package net.zenmetor.bellamod.client.gui.screens;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.zenmetor.bellamod.client.gui.components.IconButton;
import net.zenmetor.bellamod.client.gui.components.MultilineEditBox;
import net.zenmetor.bellamod.data.RaceSpecialization;
import net.zenmetor.bellamod.util.TextSanitizer;

/**
 * GUI Screen for editing/creating a specialization within a race.
 */
public class SpecializationEditScreen extends Screen {

    /**
     * Panel size in pixels; the button row and the error line are positioned from its bottom edge,
     * so changing the height moves them too.
     */
    private static final int POPUP_WIDTH = 400;
    private static final int POPUP_HEIGHT = 500;

    private static final int LABEL_COLOR = 0xA0A0A0;
    private static final int FIELD_HEIGHT = 18;
    private static final int LABEL_HEIGHT = 10;
    private static final int LABEL_GAP = 2;
    /**
     * Vertical step between single-line rows: 18 for the field plus 18 spare, which leaves room
     * for the label drawn LABEL_HEIGHT + LABEL_GAP = 12 pixels above the next field.
     */
    private static final int ROW_SPACING = 36;

    private final RaceCreationScreen parent;
    /**
     * The specialization being edited; saving writes straight into this object rather than
     * building a new one.
     */
    private final RaceSpecialization spec;

    private int leftPos;
    private int topPos;

    private EditBox idField;
    private EditBox nameField;
    private MultilineEditBox descriptionField;
    private EditBox puCostField;

    private EditBox strengthBonusField;
    private EditBox agilityBonusField;
    private EditBox intelligenceBonusField;

    private MultilineEditBox abilitiesField;
    private MultilineEditBox restrictionsField;

    private IconButton saveButton;
    private IconButton cancelButton;

    /**
     * Localized validation message; null means no error strip is drawn.
     */
    private String errorMessage = null;

    public SpecializationEditScreen(RaceCreationScreen parent, RaceSpecialization spec) {
        super(Component.m_237115_("bellamod.admin.race.create.edit_specialization"));
        this.parent = parent;
        this.spec = spec;
    }

    /**
     * Builds every widget top to bottom, advancing contentY after each row, and prefills each one
     * from spec, turning null strings and arrays into an empty box.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();

        Minecraft mc = Minecraft.m_91087_();
        // Centres the panel: with a window value of 640 against the 400 width, leftPos = (640 -
        // 400) / 2 = 120; a window smaller than the panel gives a negative offset.
        this.leftPos = (mc.m_91268_().m_85445_() - POPUP_WIDTH) / 2;
        this.topPos = (mc.m_91268_().m_85446_() - POPUP_HEIGHT) / 2;

        int contentX = leftPos + 12;
        // Traced rows relative to topPos: id 44, name 80, description 116, cost and stats 188,
        // abilities 224, restrictions 296, whose box ends at 350, well above the buttons at 470.
        int contentY = topPos + 44;
        int contentWidth = POPUP_WIDTH - 24;

        // ID
        idField = new EditBox(this.f_96547_, contentX, contentY, contentWidth, FIELD_HEIGHT,
                Component.m_237115_("bellamod.admin.race.create.specialization.id"));
        idField.m_94199_(64);
        idField.m_94144_(spec.getId() != null ? spec.getId() : "");
        idField.m_257544_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.race.create.specialization.id.tooltip")));
        this.m_142416_(idField);
        contentY += ROW_SPACING;

        // Name
        nameField = new EditBox(this.f_96547_, contentX, contentY, contentWidth, FIELD_HEIGHT,
                Component.m_237115_("bellamod.admin.race.create.specialization.name"));
        nameField.m_94199_(64);
        nameField.m_94144_(spec.getName() != null ? spec.getName() : "");
        nameField.m_257544_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.race.create.specialization.name.tooltip")));
        this.m_142416_(nameField);
        contentY += ROW_SPACING;

        // Description
        int descHeight = 54;
        descriptionField = new MultilineEditBox(this.f_96547_, contentX, contentY, contentWidth, descHeight,
                Component.m_237115_("bellamod.admin.race.create.common.description"));
        descriptionField.setMaxLength(512);
        descriptionField.setValue(spec.getDescription() != null ? spec.getDescription() : "");
        descriptionField.m_257544_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.race.create.specialization.description.tooltip")));
        this.m_142416_(descriptionField);
        // Multi-line rows advance by the box height plus label room: 54 + 2 + 10 + 6 = 72, instead
        // of ROW_SPACING.
        contentY += descHeight + LABEL_GAP + LABEL_HEIGHT + 6;

        // PU Cost
        puCostField = new EditBox(this.f_96547_, contentX, contentY, contentWidth / 2 - 4, FIELD_HEIGHT,
                Component.m_237115_("bellamod.admin.race.create.common.pu_cost"));
        puCostField.m_94199_(5);
        // The filter accepts empty text, a lone minus, or an optional minus followed by digits;
        // with the length cap of 5 the reachable range is -9999 to 99999, and a lone "-" or empty
        // box is saved as 0.
        puCostField.m_94153_(s -> s.matches("-?[0-9]*"));
        puCostField.m_94144_(String.valueOf(spec.getPuCost()));
        puCostField.m_257544_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.race.create.specialization.pu_cost.tooltip")));
        this.m_142416_(puCostField);

        // Stat bonuses on same row
        int statWidth = (contentWidth / 2 - 4) / 3;
        int statStartX = contentX + contentWidth / 2 + 4;

        strengthBonusField = new EditBox(this.f_96547_, statStartX, contentY, statWidth, FIELD_HEIGHT,
                Component.m_237115_("bellamod.admin.race.create.common.strength_bonus"));
        strengthBonusField.m_94199_(5);
        strengthBonusField.m_94153_(s -> s.matches("-?[0-9]*"));
        strengthBonusField.m_94144_(String.valueOf(spec.getStrengthBonus()));
        strengthBonusField.m_257544_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.race.create.specialization.strength_bonus.tooltip")));
        this.m_142416_(strengthBonusField);

        agilityBonusField = new EditBox(this.f_96547_, statStartX + statWidth, contentY, statWidth, FIELD_HEIGHT,
                Component.m_237115_("bellamod.admin.race.create.common.agility_bonus"));
        agilityBonusField.m_94199_(5);
        agilityBonusField.m_94153_(s -> s.matches("-?[0-9]*"));
        agilityBonusField.m_94144_(String.valueOf(spec.getAgilityBonus()));
        agilityBonusField.m_257544_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.race.create.specialization.agility_bonus.tooltip")));
        this.m_142416_(agilityBonusField);

        intelligenceBonusField = new EditBox(this.f_96547_, statStartX + statWidth * 2, contentY, statWidth, FIELD_HEIGHT,
                Component.m_237115_("bellamod.admin.race.create.common.intelligence_bonus"));
        intelligenceBonusField.m_94199_(5);
        intelligenceBonusField.m_94153_(s -> s.matches("-?[0-9]*"));
        intelligenceBonusField.m_94144_(String.valueOf(spec.getIntelligenceBonus()));
        intelligenceBonusField.m_257544_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.race.create.specialization.intelligence_bonus.tooltip")));
        this.m_142416_(intelligenceBonusField);
        contentY += ROW_SPACING;

        // Abilities
        abilitiesField = new MultilineEditBox(this.f_96547_, contentX, contentY, contentWidth, descHeight,
                Component.m_237115_("bellamod.admin.race.create.specialization.abilities"));
        abilitiesField.setMaxLength(512);
        String[] abilities = spec.getAbilities();
        // Entries are joined one per line; saving splits on the same newline, so an unchanged list
        // comes back as the same entries.
        abilitiesField.setValue(abilities != null ? String.join("\n", abilities) : "");
        abilitiesField.m_257544_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.race.create.specialization.abilities.tooltip")));
        this.m_142416_(abilitiesField);
        contentY += descHeight + LABEL_GAP + LABEL_HEIGHT + 6;

        // Restrictions
        restrictionsField = new MultilineEditBox(this.f_96547_, contentX, contentY, contentWidth, descHeight,
                Component.m_237115_("bellamod.admin.race.create.specialization.restrictions"));
        restrictionsField.setMaxLength(512);
        String[] restrictions = spec.getRestrictions();
        restrictionsField.setValue(restrictions != null ? String.join("\n", restrictions) : "");
        restrictionsField.m_257544_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.race.create.specialization.restrictions.tooltip")));
        this.m_142416_(restrictionsField);

        initActionButtons();
    }

    private void initActionButtons() {
        int buttonSize = 20;
        int buttonSpacing = 6;
        // Right-aligns both buttons with a 12-pixel margin: buttonsX = leftPos + 342, so cancel
        // spans 342 to 362 and save 368 to 388.
        int buttonsX = leftPos + POPUP_WIDTH - buttonSize * 2 - buttonSpacing - 12;
        int buttonY = topPos + POPUP_HEIGHT - buttonSize - 10;

        cancelButton = new IconButton(buttonsX, buttonY, buttonSize, buttonSize,
                Component.m_237115_("bellamod.gui.cancel"),
                () -> m_7379_(), new ItemStack(Items.f_42127_));
        this.m_142416_(cancelButton);

        saveButton = new IconButton(buttonsX + buttonSize + buttonSpacing, buttonY, buttonSize, buttonSize,
                Component.m_237115_("bellamod.gui.save"),
                () -> saveSpecialization(), new ItemStack(Items.f_42616_));
        this.m_142416_(saveButton);
    }

    /**
     * Both checks run before any setter, so a rejected save leaves spec unchanged and keeps the
     * screen open with the message shown.
     */
    private void saveSpecialization() {
        errorMessage = null;

        String id = idField.m_94155_().trim();
        String name = nameField.m_94155_().trim();
        String description = descriptionField.getValue().trim();

        if (id.isEmpty()) {
            errorMessage = Component.m_237115_("bellamod.admin.race.create.specialization.error.no_id").getString();
            return;
        }

        if (name.isEmpty()) {
            errorMessage = Component.m_237115_("bellamod.admin.race.create.specialization.error.no_name").getString();
            return;
        }

        // Any number that fails to parse is stored as 0 rather than reported as an error.
        int puCost = parseInt(puCostField.m_94155_(), 0);
        int strengthBonus = parseInt(strengthBonusField.m_94155_(), 0);
        int agilityBonus = parseInt(agilityBonusField.m_94155_(), 0);
        int intelligenceBonus = parseInt(intelligenceBonusField.m_94155_(), 0);
        // The emptiness check is needed because splitting an empty string yields one empty entry;
        // blank lines in the middle still become empty entries, and each line keeps its own spaces
        // since only the whole text is trimmed.
        String[] abilities = abilitiesField.getValue().trim().isEmpty() ? new String[0] : abilitiesField.getValue().trim().split("\n");
        String[] restrictions = restrictionsField.getValue().trim().isEmpty() ? new String[0] : restrictionsField.getValue().trim().split("\n");

        spec.setId(id);
        // The id is stored trimmed as typed, while name and description pass through
        // TextSanitizer.colorizeLegacy first.
        spec.setName(TextSanitizer.colorizeLegacy(name));
        spec.setDescription(TextSanitizer.colorizeLegacy(description));
        spec.setPuCost(puCost);
        spec.setStrengthBonus(strengthBonus);
        spec.setAgilityBonus(agilityBonus);
        spec.setIntelligenceBonus(intelligenceBonus);
        spec.setAbilities(abilities);
        spec.setRestrictions(restrictions);

        // Closing comes after every setter so the parent's refresh sees the finished values.
        m_7379_();
    }

    /**
     * Returns defaultValue for null, blank or unparsable text such as "-" or a value outside int
     * range; surrounding spaces are trimmed before parsing.
     */
    private int parseInt(String value, int defaultValue) {
        if (value == null || value.trim().isEmpty()) return defaultValue;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public void m_88315_(@Nonnull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Paint order matters: each later call draws over the earlier ones.
        this.m_280273_(g);

        int bgColor = 0xFF2B2B2B;
        int borderColor = 0xFF000000;
        // A full black rectangle with the background rectangle inset by one pixel leaves a 1-pixel
        // border.
        g.m_280509_(leftPos, topPos, leftPos + POPUP_WIDTH, topPos + POPUP_HEIGHT, borderColor);
        g.m_280509_(leftPos + 1, topPos + 1, leftPos + POPUP_WIDTH - 1, topPos + POPUP_HEIGHT - 1, bgColor);

        g.m_280614_(this.f_96547_, this.f_96539_, leftPos + 10, topPos + 10, 0xFFFFFF, false);

        // Labels read each field's current position, so moving a field in the builder moves its
        // label with it.
        drawLabel(g, Component.m_237115_("bellamod.admin.race.create.specialization.id"), idField.m_252754_(), idField.m_252907_() - LABEL_HEIGHT - LABEL_GAP);
        drawLabel(g, Component.m_237115_("bellamod.admin.race.create.specialization.name"), nameField.m_252754_(), nameField.m_252907_() - LABEL_HEIGHT - LABEL_GAP);
        drawLabel(g, Component.m_237115_("bellamod.admin.race.create.common.description"), descriptionField.m_252754_(), descriptionField.m_252907_() - LABEL_HEIGHT - LABEL_GAP);
        drawLabel(g, Component.m_237115_("bellamod.admin.race.create.common.pu_cost"), puCostField.m_252754_(), puCostField.m_252907_() - LABEL_HEIGHT - LABEL_GAP);
        // One shared label covers all three stat boxes, drawn above the strength box.
        drawLabel(g, Component.m_237115_("bellamod.admin.race.create.common.stat_bonuses"), strengthBonusField.m_252754_(), strengthBonusField.m_252907_() - LABEL_HEIGHT - LABEL_GAP);
        drawLabel(g, Component.m_237115_("bellamod.admin.race.create.specialization.abilities"), abilitiesField.m_252754_(), abilitiesField.m_252907_() - LABEL_HEIGHT - LABEL_GAP);
        drawLabel(g, Component.m_237115_("bellamod.admin.race.create.specialization.restrictions"), restrictionsField.m_252754_(), restrictionsField.m_252907_() - LABEL_HEIGHT - LABEL_GAP);

        if (errorMessage != null) {
            int errorY = topPos + POPUP_HEIGHT - 50;
            int errorWidth = this.f_96547_.m_92895_(errorMessage);
            // Centres the message: a 120-pixel message gives errorX = leftPos + (400 - 120) / 2 =
            // leftPos + 140.
            int errorX = leftPos + (POPUP_WIDTH - errorWidth) / 2;
            // Backing strip padded 2 pixels on each side, from 1 pixel above the text top to 9
            // below it.
            g.m_280509_(errorX - 2, errorY - 1, errorX + errorWidth + 2, errorY + 9, 0xCC000000);
            g.m_280056_(this.f_96547_, errorMessage, errorX, errorY, 0xFFFF5555, false);
        }

        // Called last so whatever the superclass draws lands on top of the panel and labels.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private void drawLabel(GuiGraphics g, Component text, int x, int y) {
        g.m_280614_(this.f_96547_, text, x, y, LABEL_COLOR, false);
    }

    @Override
    public void m_7379_() {
        // Both the cancel button and a successful save end here; refreshing after the switch lets
        // the parent's list reflect edits already written into spec.
        Minecraft.m_91087_().m_91152_(parent);
        parent.refreshCurrentPageList();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}

/*
 * Builds and drives one scrolling form of character details inside a panel of the creator screen.
 * The constructor only stores the panel bounds, a getter and a cache consumer for each field, and
 * the next-step action. init must run before render, mouseScrolled or the value getters do
 * anything useful, because it creates the widgets, seeds them from the getters and wires each edit
 * back to its cache. render and mouseScrolled recompute the same layout from topPos, the wrapped
 * intro text and a 36-pixel row pitch, then shift every widget by the shared scrollOffset.
 * validate and the three getters read the live widgets.
 */
package net.zenmetor.bellamod.client.gui.extensions;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.zenmetor.bellamod.client.gui.components.MultilineEditBox;
import net.zenmetor.bellamod.client.gui.screens.CharacterCreatorScreen;

/**
 * Generic information step for the creator screen. Hosts name/lastname, age, dates,
 * notes and long-form descriptions.
 */
public class GenericInfoStepContent {

    /**
     * Receives every widget built by init through addPublicWidget.
     */
    private final CharacterCreatorScreen screen;
    /**
     * Top-left corner of the panel; every x and y in the layout is an offset from these two
     * values.
     */
    private final int leftPos;
    private final int topPos;
    /**
     * The field width, the wrap width of the intro text, the bottom of the scroll band and the
     * place of the next button all derive from these.
     */
    private final int panelWidth;
    private final int panelHeight;

    /**
     * The widgets exist only after init. Before that they are null, which render skips and
     * validate treats as failure.
     */
    private EditBox nameField;
    private EditBox lastnameField;
    private EditBox ageField;
    private EditBox looksAgeField;
    private EditBox dateOfBirthField;
    private EditBox forumCharacterSheetUrlField;
    private MultilineEditBox descriptionField;
    private EditBox personalityField;
    private MultilineEditBox appearanceField;
    private MultilineEditBox oocNotesField;

    /**
     * Tooltip hover areas, one per field in the order init adds them. They are stored at
     * unscrolled y positions, and render subtracts scrollOffset when it tests the mouse.
     */
    private final List<FieldArea> fieldAreas = new ArrayList<>();
    /**
     * Pixels the form is scrolled up. It stays between 0 and the maxScroll computed in
     * mouseScrolled, and init resets it.
     */
    private int scrollOffset = 0;

    /**
     * Per-field sinks. Each widget's change lambda forwards the value it receives to the matching
     * consumer.
     */
    private final Consumer<String> nameCache;
    private final Consumer<String> lastnameCache;
    private final Consumer<String> ageCache;
    private final Consumer<String> looksAgeCache;
    private final Consumer<String> dateOfBirthCache;
    private final Consumer<String> forumUrlCache;
    private final Consumer<String> descriptionCache;
    private final Consumer<String> personalityCache;
    private final Consumer<String> appearanceCache;
    private final Consumer<String> oocNotesCache;
    /**
     * Per-field sources, read once in init to seed each widget's text.
     */
    private final Supplier<String> nameGetter;
    private final Supplier<String> lastnameGetter;
    private final Supplier<String> ageGetter;
    private final Supplier<String> looksAgeGetter;
    private final Supplier<String> dateOfBirthGetter;
    private final Supplier<String> forumUrlGetter;
    private final Supplier<String> descriptionGetter;
    private final Supplier<String> personalityGetter;
    private final Supplier<String> appearanceGetter;
    private final Supplier<String> oocNotesGetter;
    /**
     * Run by the click handler of the next button.
     */
    private final Runnable nextStepCallback;

    /**
     * Only stores the arguments; no widget is created until init.
     */
    public GenericInfoStepContent(CharacterCreatorScreen screen, int leftPos, int topPos, int panelWidth, int panelHeight,
                                   Consumer<String> nameCache, Consumer<String> lastnameCache,
                                   Consumer<String> ageCache, Consumer<String> looksAgeCache,
                                   Consumer<String> dateOfBirthCache, Consumer<String> forumUrlCache,
                                   Consumer<String> descriptionCache, Consumer<String> personalityCache,
                                   Consumer<String> appearanceCache, Consumer<String> oocNotesCache,
                                   Supplier<String> nameGetter, Supplier<String> lastnameGetter,
                                   Supplier<String> ageGetter, Supplier<String> looksAgeGetter,
                                   Supplier<String> dateOfBirthGetter, Supplier<String> forumUrlGetter,
                                   Supplier<String> descriptionGetter, Supplier<String> personalityGetter,
                                   Supplier<String> appearanceGetter, Supplier<String> oocNotesGetter,
                                   Runnable nextStepCallback) {
        this.screen = screen;
        this.leftPos = leftPos;
        this.topPos = topPos;
        this.panelWidth = panelWidth;
        this.panelHeight = panelHeight;
        this.nameCache = nameCache;
        this.lastnameCache = lastnameCache;
        this.ageCache = ageCache;
        this.looksAgeCache = looksAgeCache;
        this.dateOfBirthCache = dateOfBirthCache;
        this.forumUrlCache = forumUrlCache;
        this.descriptionCache = descriptionCache;
        this.personalityCache = personalityCache;
        this.appearanceCache = appearanceCache;
        this.oocNotesCache = oocNotesCache;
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
        this.nextStepCallback = nextStepCallback;
    }

    /**
     * Rebuilds the form from top to bottom. Clearing fieldAreas and zeroing scrollOffset first
     * keeps a second call from piling up stale hover areas or starting mid-scroll. Rows are placed
     * from scrollAreaTop at unscrolled positions, and render later moves them by scrollOffset.
     */
    public void init() {
        fieldAreas.clear();
        scrollOffset = 0;

        int leftMargin = 20;
        int rightMargin = 20;
        int topSpacing = 35;
        int FIELD_HEIGHT = 18;
        int LABEL_HEIGHT = 10;
        int LABEL_GAP = 2;
        // Row pitch of 36 pixels: 18 for the field, 10 for the label, 2 for the gap and 6 for
        // spacing. render and calculateHeight use the same formula, so all three must change
        // together.
        int ROW_SPACING = FIELD_HEIGHT + LABEL_HEIGHT + LABEL_GAP + 6;

        Font font = Minecraft.m_91087_().f_91062_;
        int x = leftPos + leftMargin;
        int y = topPos + topSpacing;

        // Only the height of the wrapped intro text matters here. Its lines are counted to find
        // where the fields start, the same walk that render and mouseScrolled repeat.
        String descText = Component.m_237115_("bellamod.character.creation.generic_info.description").getString();
        List<FormattedCharSequence> descLines = font.m_92923_(Component.m_237113_(descText), panelWidth - 40);
        for (FormattedCharSequence line : descLines) {
            y += font.f_92710_ + 2;
        }
        // A 20-pixel gap under the intro. For example, 3 lines with a step of 11 pixels give
        // scrollAreaTop = topPos + 35 + 33 + 20 = topPos + 88.
        y += 20;
        int scrollAreaTop = y;

        int currentY = scrollAreaTop;
        int fieldWidth = panelWidth - leftMargin - rightMargin;

        // Two columns share the width with a 10-pixel gutter. For example, panelWidth 300 gives
        // fieldWidth 260, halfFieldWidth 125 and col2X = x + 135. An odd remainder loses one pixel
        // to the integer division.
        int halfFieldWidth = (fieldWidth - 10) / 2;
        int col1X = x;
        int col2X = x + halfFieldWidth + 10;

        nameField = new EditBox(font, col1X, currentY, halfFieldWidth, FIELD_HEIGHT,
                Component.m_237115_("bellamod.character.creation.name"));
        nameField.m_94199_(64);
        nameField.m_94144_(nameGetter.get());
        nameField.m_94151_(v -> nameCache.accept(v));
        screen.addPublicWidget(nameField);
        // The hover area copies the widget's bounds at its unscrolled y.
        fieldAreas.add(new FieldArea(col1X, currentY, halfFieldWidth, FIELD_HEIGHT, Component.m_237115_("bellamod.character.creation.name.tooltip")));

        lastnameField = new EditBox(font, col2X, currentY, halfFieldWidth, FIELD_HEIGHT,
                Component.m_237115_("bellamod.character.creation.lastname"));
        lastnameField.m_94199_(64);
        lastnameField.m_94144_(lastnameGetter.get());
        lastnameField.m_94151_(v -> lastnameCache.accept(v));
        screen.addPublicWidget(lastnameField);
        fieldAreas.add(new FieldArea(col2X, currentY, halfFieldWidth, FIELD_HEIGHT, Component.m_237115_("bellamod.character.creation.lastname.tooltip")));
        // Both columns share one y, so the row advances once, after the pair.
        currentY += ROW_SPACING;

        ageField = new EditBox(font, col1X, currentY, halfFieldWidth, FIELD_HEIGHT,
                Component.m_237115_("bellamod.character.creation.age"));
        ageField.m_94199_(5);
        // The predicate accepts only all-digit strings, including the empty string, so no sign or
        // decimal point gets through.
        ageField.m_94153_(s -> s.matches("[0-9]*"));
        ageField.m_94144_(ageGetter.get());
        ageField.m_94151_(v -> ageCache.accept(v));
        screen.addPublicWidget(ageField);
        fieldAreas.add(new FieldArea(col1X, currentY, halfFieldWidth, FIELD_HEIGHT, Component.m_237115_("bellamod.character.creation.age.tooltip")));

        looksAgeField = new EditBox(font, col2X, currentY, halfFieldWidth, FIELD_HEIGHT,
                Component.m_237115_("bellamod.character.creation.looks_age"));
        looksAgeField.m_94199_(5);
        looksAgeField.m_94153_(s -> s.matches("[0-9]*"));
        looksAgeField.m_94144_(looksAgeGetter.get());
        looksAgeField.m_94151_(v -> looksAgeCache.accept(v));
        screen.addPublicWidget(looksAgeField);
        fieldAreas.add(new FieldArea(col2X, currentY, halfFieldWidth, FIELD_HEIGHT, Component.m_237115_("bellamod.character.creation.looks_age.tooltip")));
        currentY += ROW_SPACING;

        // Single-column rows span the full fieldWidth, starting at x.
        dateOfBirthField = new EditBox(font, x, currentY, fieldWidth, FIELD_HEIGHT,
                Component.m_237115_("bellamod.character.creation.date_of_birth"));
        dateOfBirthField.m_94199_(64);
        dateOfBirthField.m_94144_(dateOfBirthGetter.get());
        dateOfBirthField.m_94151_(v -> dateOfBirthCache.accept(v));
        screen.addPublicWidget(dateOfBirthField);
        fieldAreas.add(new FieldArea(x, currentY, fieldWidth, FIELD_HEIGHT, Component.m_237115_("bellamod.character.creation.date_of_birth.tooltip")));
        currentY += ROW_SPACING;

        forumCharacterSheetUrlField = new EditBox(font, x, currentY, fieldWidth, FIELD_HEIGHT,
                Component.m_237115_("bellamod.character.creation.forum_character_sheet_url"));
        forumCharacterSheetUrlField.m_94199_(256);
        forumCharacterSheetUrlField.m_94144_(forumUrlGetter.get());
        forumCharacterSheetUrlField.m_94151_(v -> forumUrlCache.accept(v));
        screen.addPublicWidget(forumCharacterSheetUrlField);
        fieldAreas.add(new FieldArea(x, currentY, fieldWidth, FIELD_HEIGHT, Component.m_237115_("bellamod.character.creation.forum_character_sheet_url.tooltip")));
        currentY += ROW_SPACING;

        // Multiline boxes are three fields tall (54 pixels). The advance of ROW_SPACING * 2 = 72
        // covers that height plus the 12-pixel label and the 6-pixel spacing before the next row.
        int descHeight = FIELD_HEIGHT * 3;
        descriptionField = new MultilineEditBox(font, x, currentY, fieldWidth, descHeight,
                Component.m_237115_("bellamod.character.profile.label.description"));
        // The limit is 512 here, while appearance and OOC notes use 256.
        descriptionField.setMaxLength(512);
        descriptionField.setValue(descriptionGetter.get());
        descriptionField.setResponder(v -> descriptionCache.accept(v));
        screen.addPublicWidget(descriptionField);
        fieldAreas.add(new FieldArea(x, currentY, fieldWidth, descHeight, Component.m_237115_("bellamod.character.creation.description.tooltip")));
        currentY += ROW_SPACING * 2;

        // A single-line box between two multiline rows, so it takes only one row unit.
        personalityField = new EditBox(font, x, currentY, fieldWidth, FIELD_HEIGHT,
                Component.m_237115_("bellamod.character.profile.label.personality"));
        personalityField.m_94199_(256);
        personalityField.m_94144_(personalityGetter.get());
        personalityField.m_94151_(v -> personalityCache.accept(v));
        screen.addPublicWidget(personalityField);
        fieldAreas.add(new FieldArea(x, currentY, fieldWidth, FIELD_HEIGHT, Component.m_237115_("bellamod.character.creation.personality.tooltip")));
        currentY += ROW_SPACING;

        int appearanceHeight = FIELD_HEIGHT * 3;
        appearanceField = new MultilineEditBox(font, x, currentY, fieldWidth, appearanceHeight,
                Component.m_237115_("bellamod.character.profile.label.appearance"));
        appearanceField.setMaxLength(256);
        appearanceField.setValue(appearanceGetter.get());
        appearanceField.setResponder(v -> appearanceCache.accept(v));
        screen.addPublicWidget(appearanceField);
        fieldAreas.add(new FieldArea(x, currentY, fieldWidth, appearanceHeight, Component.m_237115_("bellamod.character.creation.appearance.tooltip")));
        currentY += ROW_SPACING * 2;

        int oocHeight = FIELD_HEIGHT * 3;
        oocNotesField = new MultilineEditBox(font, x, currentY, fieldWidth, oocHeight,
                Component.m_237115_("bellamod.character.profile.label.ooc_notes"));
        oocNotesField.setMaxLength(256);
        oocNotesField.setValue(oocNotesGetter.get());
        oocNotesField.setResponder(v -> oocNotesCache.accept(v));
        screen.addPublicWidget(oocNotesField);
        fieldAreas.add(new FieldArea(x, currentY, fieldWidth, oocHeight, Component.m_237115_("bellamod.character.creation.ooc_notes.tooltip")));
        // Nothing reads this last advance. calculateHeight counts the same eleven row units on its
        // own.
        currentY += ROW_SPACING * 2;

        // Sits at the bottom-right of the panel at 80 by 20. Its top is 25 pixels above the panel
        // bottom, which is below scrollAreaBottom (35 above), so it is outside the scrolled rows
        // and never moves.
        Button nextButton = Button.m_253074_(Component.m_237115_("bellamod.character.creation.next"), b -> nextStepCallback.run())
                .m_252987_(leftPos + panelWidth - 100, topPos + panelHeight - 25, 80, 20)
                .m_253136_();
        screen.addPublicWidget(nextButton);
    }

    /**
     * Draws the intro text, then walks the rows in init's order and spacing. The walk starts at
     * scrollAreaTop - scrollOffset and, for each row, passes the scrolled y to the widget, decides
     * its visibility and draws its label. Rows and labels are handled between the bounds call at
     * the top and m_280618_; tooltips come after that.
     */
    public void render(@Nonnull GuiGraphics g, int mouseX, int mouseY) {
        // These constants must equal the ones in init and calculateHeight, or widgets and hover
        // areas drift apart as the user scrolls.
        int LABEL_HEIGHT = 10, LABEL_GAP = 2, FIELD_HEIGHT = 18, ROW_SPACING = FIELD_HEIGHT + LABEL_HEIGHT + LABEL_GAP + 6;
        Font font = Minecraft.m_91087_().f_91062_;

        int infoY = topPos + 35;
        String descText = Component.m_237115_("bellamod.character.creation.generic_info.description").getString();
        List<FormattedCharSequence> descLines = font.m_92923_(Component.m_237113_(descText), panelWidth - 40);
        for (FormattedCharSequence line : descLines) {
            g.m_280649_(font, line, leftPos + 20, infoY, 0xAAAAAA, false);
            infoY += font.f_92710_ + 2;
        }

        // Equals init's scrollAreaTop as long as the font and intro text are the same.
        int scrollAreaTop = infoY + 20;
        // The band ends 35 pixels above the panel bottom, which keeps the next button outside it.
        int scrollAreaBottom = topPos + panelHeight - 35;

        // The bounds start one label height plus gap above the first row, so the top row's label
        // can be drawn at scrollOffset 0.
        int scissorTop = scrollAreaTop - LABEL_HEIGHT - LABEL_GAP;
        int scissorBottom = scrollAreaBottom;
        g.m_280588_(leftPos + 18, scissorTop, leftPos + panelWidth - 18, scissorBottom);

        // For example, scrollOffset 40 places the name row 40 pixels above scrollAreaTop.
        int currentFieldY = scrollAreaTop - scrollOffset;

        if (nameField != null) {
            nameField.m_253211_(currentFieldY);
            int widgetBottom = currentFieldY + FIELD_HEIGHT;
            // Visibility is judged by the bottom edge only: it must be greater than scrollAreaTop
            // and no greater than scrollAreaBottom. With a top of 100, a field at y 90 (bottom
            // 108) stays visible although part of it is above the band, while one at y 82 (bottom
            // 100) is hidden.
            boolean isVisible = widgetBottom > scrollAreaTop && widgetBottom <= scrollAreaBottom;
            nameField.m_94194_(isVisible);
            int labelY = currentFieldY - LABEL_HEIGHT - LABEL_GAP;
            // A label is drawn only when all 10 of its pixels fit between scissorTop and
            // scissorBottom, separately from the widget's own visibility.
            if (labelY >= scissorTop && (labelY + LABEL_HEIGHT) <= scissorBottom) {
                // The label x is read back from the widget, so it lines up with that widget's
                // column.
                drawLabel(g, Component.m_237115_("bellamod.character.creation.name"), nameField.m_252754_(), labelY);
            }
        }
        if (lastnameField != null) {
            lastnameField.m_253211_(currentFieldY);
            int widgetBottom = currentFieldY + FIELD_HEIGHT;
            boolean isVisible = widgetBottom > scrollAreaTop && widgetBottom <= scrollAreaBottom;
            lastnameField.m_94194_(isVisible);
            int labelY = currentFieldY - LABEL_HEIGHT - LABEL_GAP;
            if (labelY >= scissorTop && (labelY + LABEL_HEIGHT) <= scissorBottom) {
                drawLabel(g, Component.m_237115_("bellamod.character.creation.lastname"), lastnameField.m_252754_(), labelY);
            }
        }
        // Both columns shared one y, so the walk advances once after the pair, as in init.
        currentFieldY += ROW_SPACING;

        if (ageField != null) {
            ageField.m_253211_(currentFieldY);
            int widgetBottom = currentFieldY + FIELD_HEIGHT;
            boolean isVisible = widgetBottom > scrollAreaTop && widgetBottom <= scrollAreaBottom;
            ageField.m_94194_(isVisible);
            int labelY = currentFieldY - LABEL_HEIGHT - LABEL_GAP;
            if (labelY >= scissorTop && (labelY + LABEL_HEIGHT) <= scissorBottom) {
                drawLabel(g, Component.m_237115_("bellamod.character.creation.age"), ageField.m_252754_(), labelY);
            }
        }
        if (looksAgeField != null) {
            looksAgeField.m_253211_(currentFieldY);
            int widgetBottom = currentFieldY + FIELD_HEIGHT;
            boolean isVisible = widgetBottom > scrollAreaTop && widgetBottom <= scrollAreaBottom;
            looksAgeField.m_94194_(isVisible);
            int labelY = currentFieldY - LABEL_HEIGHT - LABEL_GAP;
            if (labelY >= scissorTop && (labelY + LABEL_HEIGHT) <= scissorBottom) {
                drawLabel(g, Component.m_237115_("bellamod.character.creation.looks_age"), looksAgeField.m_252754_(), labelY);
            }
        }
        currentFieldY += ROW_SPACING;

        if (dateOfBirthField != null) {
            dateOfBirthField.m_253211_(currentFieldY);
            int widgetBottom = currentFieldY + FIELD_HEIGHT;
            boolean isVisible = widgetBottom > scrollAreaTop && widgetBottom <= scrollAreaBottom;
            dateOfBirthField.m_94194_(isVisible);
            int labelY = currentFieldY - LABEL_HEIGHT - LABEL_GAP;
            if (labelY >= scissorTop && (labelY + LABEL_HEIGHT) <= scissorBottom) {
                drawLabel(g, Component.m_237115_("bellamod.character.creation.date_of_birth"), dateOfBirthField.m_252754_(), labelY);
            }
        }
        currentFieldY += ROW_SPACING;

        if (forumCharacterSheetUrlField != null) {
            forumCharacterSheetUrlField.m_253211_(currentFieldY);
            int widgetBottom = currentFieldY + FIELD_HEIGHT;
            boolean isVisible = widgetBottom > scrollAreaTop && widgetBottom <= scrollAreaBottom;
            forumCharacterSheetUrlField.m_94194_(isVisible);
            int labelY = currentFieldY - LABEL_HEIGHT - LABEL_GAP;
            if (labelY >= scissorTop && (labelY + LABEL_HEIGHT) <= scissorBottom) {
                drawLabel(g, Component.m_237115_("bellamod.character.creation.forum_character_sheet_url"), forumCharacterSheetUrlField.m_252754_(), labelY);
            }
        }
        currentFieldY += ROW_SPACING;

        if (descriptionField != null) {
            descriptionField.m_253211_(currentFieldY);
            // Uses the 54-pixel multiline height for the bottom test, matching init.
            int fieldHeight = FIELD_HEIGHT * 3;
            int widgetBottom = currentFieldY + fieldHeight;
            boolean isVisible = widgetBottom > scrollAreaTop && widgetBottom <= scrollAreaBottom;
            // For the multiline box, isVisible is assigned to both f_93624_ and f_93623_ rather
            // than passed through one call as with the EditBox rows.
            descriptionField.f_93624_ = isVisible;
            descriptionField.f_93623_ = isVisible;
            int labelY = currentFieldY - LABEL_HEIGHT - LABEL_GAP;
            if (labelY >= scissorTop && (labelY + LABEL_HEIGHT) <= scissorBottom) {
                drawLabel(g, Component.m_237115_("bellamod.character.profile.label.description"), descriptionField.m_252754_(), labelY);
            }
        }
        // Two row units for the three-line box, as in init.
        currentFieldY += ROW_SPACING * 2;

        if (personalityField != null) {
            personalityField.m_253211_(currentFieldY);
            int widgetBottom = currentFieldY + FIELD_HEIGHT;
            boolean isVisible = widgetBottom > scrollAreaTop && widgetBottom <= scrollAreaBottom;
            personalityField.m_94194_(isVisible);
            int labelY = currentFieldY - LABEL_HEIGHT - LABEL_GAP;
            if (labelY >= scissorTop && (labelY + LABEL_HEIGHT) <= scissorBottom) {
                drawLabel(g, Component.m_237115_("bellamod.character.profile.label.personality"), personalityField.m_252754_(), labelY);
            }
        }
        currentFieldY += ROW_SPACING;

        if (appearanceField != null) {
            appearanceField.m_253211_(currentFieldY);
            int fieldHeight = FIELD_HEIGHT * 3;
            int widgetBottom = currentFieldY + fieldHeight;
            boolean isVisible = widgetBottom > scrollAreaTop && widgetBottom <= scrollAreaBottom;
            appearanceField.f_93624_ = isVisible;
            appearanceField.f_93623_ = isVisible;
            int labelY = currentFieldY - LABEL_HEIGHT - LABEL_GAP;
            if (labelY >= scissorTop && (labelY + LABEL_HEIGHT) <= scissorBottom) {
                drawLabel(g, Component.m_237115_("bellamod.character.profile.label.appearance"), appearanceField.m_252754_(), labelY);
            }
        }
        currentFieldY += ROW_SPACING * 2;

        if (oocNotesField != null) {
            oocNotesField.m_253211_(currentFieldY);
            int fieldHeight = FIELD_HEIGHT * 3;
            int widgetBottom = currentFieldY + fieldHeight;
            boolean isVisible = widgetBottom > scrollAreaTop && widgetBottom <= scrollAreaBottom;
            oocNotesField.f_93624_ = isVisible;
            oocNotesField.f_93623_ = isVisible;
            int labelY = currentFieldY - LABEL_HEIGHT - LABEL_GAP;
            if (labelY >= scissorTop && (labelY + LABEL_HEIGHT) <= scissorBottom) {
                drawLabel(g, Component.m_237115_("bellamod.character.profile.label.ooc_notes"), oocNotesField.m_252754_(), labelY);
            }
        }

        g.m_280618_();

        // Each hover area is shifted by scrollOffset and tested against the mouse. The first match
        // that lies fully inside the band shows its tooltip, and break stops the search.
        for (FieldArea area : fieldAreas) {
            int areaY = area.y - scrollOffset;
            if (mouseX >= area.x && mouseX <= area.x + area.w && mouseY >= areaY && mouseY <= areaY + area.h) {
                // The area's whole height must fit in the band. A field scrolled partly out shows
                // no tooltip, even when the mouse is over its visible part.
                if (areaY >= scrollAreaTop && areaY + area.h < scrollAreaBottom) {
                    List<Component> tooltip = new ArrayList<>();
                    tooltip.add(area.tooltip);
                    g.m_280677_(Minecraft.m_91087_().f_91062_, tooltip, Optional.empty(), mouseX, mouseY);
                    break;
                }
            }
        }
    }

    /**
     * Draws text in gray 0xA0A0A0 at the given position; render uses it for all ten labels.
     */
    private void drawLabel(GuiGraphics g, Component text, int labelX, int labelY) {
        g.m_280614_(Minecraft.m_91087_().f_91062_, text, labelX, labelY, 0xA0A0A0, false);
    }

    /**
     * Scrolls only when the pointer is inside the band: horizontally from leftPos+18 up to
     * leftPos+panelWidth-18, and vertically from scrollAreaTop up to scrollAreaBottom. Returns
     * true when it handled the event and false otherwise.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        Font font = Minecraft.m_91087_().f_91062_;
        // Recomputes scrollAreaTop exactly as init and render do.
        int infoY = topPos + 35;
        String descText = Component.m_237115_("bellamod.character.creation.generic_info.description").getString();
        List<FormattedCharSequence> descLines = font.m_92923_(Component.m_237113_(descText), panelWidth - 40);
        for (FormattedCharSequence line : descLines) {
            infoY += font.f_92710_ + 2;
        }
        int scrollAreaTop = infoY + 20;

        int scrollAreaBottom = topPos + panelHeight - 35;

        if (mouseX >= leftPos + 18 && mouseX < leftPos + panelWidth - 18 &&
                mouseY >= scrollAreaTop && mouseY < scrollAreaBottom) {
            int totalHeight = calculateHeight();
            // The scroll range is the content height beyond the band's height. For example,
            // content of 396 in a 200-pixel band gives maxScroll 196, and any band taller than 396
            // gives 0.
            int maxScroll = Math.max(0, totalHeight - (scrollAreaBottom - scrollAreaTop));
            // Each unit of delta moves 10 pixels, and a positive delta lowers the offset toward
            // the top. For example, offset 5 with delta 1 gives -5, which is clamped to 0. The
            // double result is then truncated to int.
            scrollOffset = (int) Math.max(0, Math.min(maxScroll, scrollOffset - (delta * 10)));
            return true;
        }
        return false;
    }

    /**
     * Total content height as a sum of row units: eleven units of 36, or 396 pixels. It ignores
     * the actual widget heights, so any row added in init and render must be added here as well.
     */
    private int calculateHeight() {
        int FIELD_HEIGHT = 18, LABEL_HEIGHT = 10, LABEL_GAP = 2;
        int ROW_SPACING = FIELD_HEIGHT + LABEL_HEIGHT + LABEL_GAP + 6;
        int height = 0;
        height += ROW_SPACING; // name/lastname
        height += ROW_SPACING; // age/looksAge
        height += ROW_SPACING; // dateOfBirth
        height += ROW_SPACING; // forum url
        height += ROW_SPACING * 2; // description
        height += ROW_SPACING; // personality
        height += ROW_SPACING * 2; // appearance
        height += ROW_SPACING * 2; // ooc notes
        return height;
    }

    /**
     * Passes only when name and age each hold text that is not blank after trim; the other fields
     * are optional. Before init both fields are null, so this returns false.
     */
    public boolean validate() {
        if (nameField == null || nameField.m_94155_().trim().isEmpty()) return false;
        if (ageField == null || ageField.m_94155_().trim().isEmpty()) return false;
        return true;
    }

    /**
     * Reads the live widget and returns the empty string before init, as do the two getters below.
     */
    public String getDescription() {
        return descriptionField != null ? descriptionField.getValue() : "";
    }

    public String getAppearance() {
        return appearanceField != null ? appearanceField.getValue() : "";
    }

    public String getOocNotes() {
        return oocNotesField != null ? oocNotesField.getValue() : "";
    }

    /**
     * A fixed rectangle with its tooltip text; y is the unscrolled position set by init.
     */
    private static class FieldArea {
        final int x, y, w, h;
        final Component tooltip;
        FieldArea(int x, int y, int w, int h, Component tooltip) {
            this.x = x; this.y = y; this.w = w; this.h = h; this.tooltip = tooltip;
        }
    }
}

/*
 * Shows a popup listing every ability template, sorted and filtered by the text in a search box,
 * with an edit button beside each row that opens the template in the creation screen. The setup
 * method builds the filter box and close button, loads the templates once, then builds the edit
 * buttons. Rows are drawn each frame inside a clipped list area, while the edit buttons are real
 * widgets that must be rebuilt whenever the filter text or the scroll offset changes, so they line
 * up with the drawn rows. The same case-insensitive name-or-description filter is computed in
 * three places, and all three must match, or buttons, rows and scroll limits drift apart.
 */
package net.zenmetor.bellamod.client.gui.screens;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.zenmetor.bellamod.data.AbilityTemplate;
import net.zenmetor.bellamod.data.AbilityTemplateManager;
import net.zenmetor.bellamod.util.TextSanitizer;

/**
 * Admin popup for browsing all ability templates with edit buttons
 */
public class AdminAbilityListScreen extends Screen
{
    /**
     * Popup size in pixels; every position below is an offset from leftPos/topPos, which centre
     * this box on the screen.
     */
    private static final int POPUP_WIDTH = 400;
    private static final int POPUP_HEIGHT = 300;
    
    private final Screen parent;
    private EditBox filterBox;
    /**
     * Master list of all templates, sorted once per setup; the filtered views are derived from it
     * and never stored.
     */
    private List<AbilityTemplate> availableAbilities = new ArrayList<>();
    /**
     * Edit buttons currently on the screen, kept so the next rebuild can remove exactly these and
     * nothing else.
     */
    private final List<Button> abilityButtons = new ArrayList<>();
    /**
     * Pixels the list is scrolled down, 0 at the top; kept between 0 and the max computed in the
     * scroll handler.
     */
    private int scrollOffset = 0;
    
    private int leftPos;
    private int topPos;
    
    private static final int ITEM_HEIGHT = 20;
    /**
     * List area runs from 50 to 270 pixels below topPos, 220 pixels or exactly 11 rows of
     * ITEM_HEIGHT 20.
     */
    private static final int LIST_TOP = 50;
    private static final int LIST_BOTTOM = POPUP_HEIGHT - 30;
    
    public AdminAbilityListScreen(Screen parent)
    {
        super(Component.m_237115_("bellamod.admin.ability.list.title"));
        this.parent = parent;
    }
    
    @Override
    protected void m_7856_()
    {
        super.m_7856_();
        // Centered from the screen size on every init, so a resize moves the popup too.
        this.leftPos = (this.f_96543_ - POPUP_WIDTH) / 2;
        this.topPos = (this.f_96544_ - POPUP_HEIGHT) / 2;
        
        // Filter box
        this.filterBox = new EditBox(
            Minecraft.m_91087_().f_91062_,
            this.leftPos + 10,
            this.topPos + 30,
            POPUP_WIDTH - 20,
            18,
            Component.m_237115_("bellamod.ability.selection.filter")
        );
        // Caps the filter text at 256 characters.
        this.filterBox.m_94199_(256);
        this.filterBox.m_94190_(true);
        // Scroll returns to 0 on every edit, so a shorter filtered list never starts scrolled past
        // its own end.
        this.filterBox.m_94151_(text -> {
            // Reset scroll when filter changes
            this.scrollOffset = 0;
            updateAbilityButtons();
        });
        this.m_142416_(this.filterBox);
        this.m_264313_(this.filterBox);
        
        // Close button
        Button closeButton = Button.m_253074_(
            Component.m_237115_("bellamod.gui.close"),
            (btn) -> this.m_7379_()
        )
            .m_252987_(this.leftPos + POPUP_WIDTH - 70, this.topPos + POPUP_HEIGHT - 25, 60, 18)
            .m_257505_(Tooltip.m_257550_(Component.m_237115_("bellamod.gui.close")))
            .m_253136_();
        this.m_142416_(closeButton);
        
        // Templates are read from the manager only here, so the list shows what the manager held
        // when the screen was last set up.
        updateAvailableAbilities();
        updateAbilityButtons();
    }
    
    private void updateAvailableAbilities()
    {
        availableAbilities.clear();
        AbilityTemplateManager manager = AbilityTemplateManager.getInstance();
        Collection<AbilityTemplate> allTemplates = manager.getAll();
        availableAbilities.addAll(allTemplates);
        // Sorts by the name with legacy formatting codes removed and lowercased, so colour codes
        // and capitals don't change the order.
        availableAbilities.sort(Comparator.comparing(e -> TextSanitizer.stripLegacyFormatting(e.getName()).toLowerCase()));
    }
    
    private void updateAbilityButtons()
    {
        // Old buttons are removed before new ones are added; without this every scroll or
        // keystroke would stack another set of buttons.
        for (Button btn : abilityButtons)
        {
            m_169411_(btn);
        }
        abilityButtons.clear();
        
        String filterText = filterBox.m_94155_().toLowerCase();
        List<AbilityTemplate> filtered = availableAbilities.stream()
            .filter(e -> {
                // An empty filter keeps every template; otherwise a template stays if the
                // lowercased text is a substring of its stripped name or description.
                if (filterText.isEmpty()) return true;
                String name = TextSanitizer.stripLegacyFormatting(e.getName()).toLowerCase();
                String desc = TextSanitizer.stripLegacyFormatting(e.getDescription()).toLowerCase();
                return name.contains(filterText) || desc.contains(filterText);
            })
            .collect(Collectors.toList());
        
        int buttonWidth = 50;
        int buttonHeight = 14;
        // buttonX is leftPos + 340: 10 pixels in from the right edge minus the 50-pixel button
        // width.
        int buttonX = this.leftPos + POPUP_WIDTH - 10 - buttonWidth;
        
        int y = this.topPos + LIST_TOP - scrollOffset;
        
        // Buttons are rendered separately from the scissor box, so only create
        // them for entries whose button lies wholly within the list bounds.
        for (AbilityTemplate template : filtered)
        {
            // Example with scrollOffset 10: row 0 has y + 3 = topPos + 43, above topPos + 50, so
            // it gets no button; row 10 ends at topPos + 257, inside 270, so rows 1 to 10 get
            // buttons.
            if (y + 3 >= this.topPos + LIST_TOP && y + 3 + buttonHeight <= this.topPos + LIST_BOTTOM)
            {
                int buttonY = y + 3;
                Button editBtn = Button.m_253074_(Component.m_237115_("bellamod.gui.edit"), (b) -> openEdit(template))
                    .m_252987_(buttonX, buttonY, buttonWidth, buttonHeight)
                    .m_257505_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.ability.edit_custom")))
                    .m_253136_();
                // Sets the edit button text to a light blue.
                editBtn.setFGColor(0xFF55AAFF);
                this.m_142416_(editBtn);
                abilityButtons.add(editBtn);
            }
            y += ITEM_HEIGHT;
        }
    }

    private void openEdit(AbilityTemplate template)
    {
        // This screen is passed as the parent, so closing the edit screen can come back to this
        // list.
        Minecraft.m_91087_().m_91152_(new CustomAbilityCreationScreen(this, template));
    }
    
    @Override
    public void m_88315_(@Nonnull GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
        // Drawing order matters: background, gold frame, popup fill, title, clipped rows, then
        // widgets and finally the tooltip, so each layer paints over the one before.
        this.m_280273_(graphics);
        
        int borderThickness = 3;
        int goldColor = 0xFFFFD700;
        int darkGoldColor = 0xFFB8860B;
        
        // Top border
        graphics.m_280509_(
            leftPos - borderThickness,
            topPos - borderThickness,
            leftPos + POPUP_WIDTH + borderThickness,
            topPos,
            darkGoldColor
        );
        
        // Bottom border
        graphics.m_280509_(
            leftPos - borderThickness,
            topPos + POPUP_HEIGHT,
            leftPos + POPUP_WIDTH + borderThickness,
            topPos + POPUP_HEIGHT + borderThickness,
            darkGoldColor
        );
        
        // Left border
        graphics.m_280509_(
            leftPos - borderThickness,
            topPos,
            leftPos,
            topPos + POPUP_HEIGHT,
            darkGoldColor
        );
        
        // Right border
        graphics.m_280509_(
            leftPos + POPUP_WIDTH,
            topPos,
            leftPos + POPUP_WIDTH + borderThickness,
            topPos + POPUP_HEIGHT,
            darkGoldColor
        );

        // Inner gold border
        graphics.m_280509_(
            leftPos - borderThickness + 1,
            topPos - borderThickness + 1,
            leftPos + POPUP_WIDTH + borderThickness - 1,
            topPos + 1,
            goldColor
        );
        // Inner gold strips reach one pixel into the popup; the black fill drawn next paints over
        // that pixel, leaving a two-pixel gold line outside the black outline.
        graphics.m_280509_(
            leftPos - borderThickness + 1,
            topPos + POPUP_HEIGHT - 1,
            leftPos + POPUP_WIDTH + borderThickness - 1,
            topPos + POPUP_HEIGHT + borderThickness - 1,
            goldColor
        );
        graphics.m_280509_(
            leftPos - borderThickness + 1,
            topPos + 1,
            leftPos + 1,
            topPos + POPUP_HEIGHT - 1,
            goldColor
        );
        graphics.m_280509_(
            leftPos + POPUP_WIDTH - 1,
            topPos + 1,
            leftPos + POPUP_WIDTH + borderThickness - 1,
            topPos + POPUP_HEIGHT - 1,
            goldColor
        );
        
        // Popup background with black outline
        int bgColor = 0xFF2B2B2B;
        // The black rectangle fills the whole popup and the grey one is inset by 1, so only a
        // 1-pixel black outline stays visible.
        int borderColor = 0xFF000000;
        graphics.m_280509_(
            leftPos,
            topPos,
            leftPos + POPUP_WIDTH,
            topPos + POPUP_HEIGHT,
            borderColor
        );
        graphics.m_280509_(
            leftPos + 1,
            topPos + 1,
            leftPos + POPUP_WIDTH - 1,
            topPos + POPUP_HEIGHT - 1,
            bgColor
        );

        // Title
        graphics.m_280614_(this.f_96547_, this.f_96539_, leftPos + 10, topPos + 10, 0xFFFFFF, false);
        
        // Filter the list and clip entries to the list area with scissor
        String filterText = filterBox.m_94155_().toLowerCase();
        // Same filter as in updateAbilityButtons; rows drawn here must match the buttons built
        // there one for one.
        List<AbilityTemplate> filtered = availableAbilities.stream()
            .filter(e -> {
                if (filterText.isEmpty()) return true;
                String name = TextSanitizer.stripLegacyFormatting(e.getName()).toLowerCase();
                String desc = TextSanitizer.stripLegacyFormatting(e.getDescription()).toLowerCase();
                return name.contains(filterText) || desc.contains(filterText);
            })
            .collect(Collectors.toList());
        
        // Clipping starts here so rows that straddle the list edges are cut off at the list
        // bounds.
        graphics.m_280588_(
            leftPos + 8,
            topPos + LIST_TOP,
            leftPos + POPUP_WIDTH - 8,
            topPos + LIST_BOTTOM
        );
        
        // nameMaxWidth is (leftPos + 340) - leftPos - 20 = 320 pixels; names start at leftPos +
        // 10, so they stop 10 pixels before the edit buttons.
        int y = topPos + LIST_TOP - scrollOffset;
        int buttonX = this.leftPos + POPUP_WIDTH - 10 - 50;
        int nameMaxWidth = buttonX - leftPos - 20;
        
        // Track hovered item for tooltip
        AbilityTemplate hoveredTemplate = null;
        
        // With no rows, the message tells apart no templates at all from templates that just don't
        // match the filter.
        if (filtered.isEmpty())
        {
            String message = availableAbilities.isEmpty()
                ? Component.m_237115_("bellamod.ability.selection.no_abilities").getString()
                : Component.m_237115_("bellamod.ability.selection.no_matches").getString();
            graphics.m_280056_(f_96547_, message, leftPos + 10, topPos + LIST_TOP + 10, 0xAAAAAA, false);
        }
        else
        {
            for (AbilityTemplate template : filtered)
            {
                // Only render if it's visible in the scissor area
                if (y + ITEM_HEIGHT >= topPos + LIST_TOP && y < topPos + LIST_BOTTOM)
                {
                    boolean hovered = renderAbilityEntry(graphics, template, leftPos + 10, y, mouseX, mouseY, nameMaxWidth);
                    if (hovered)
                    {
                        hoveredTemplate = template;
                    }
                }
                y += ITEM_HEIGHT;
            }
        }

        // Clipping is switched off before the widgets render, so the close button and edit buttons
        // are never cut.
        graphics.m_280618_();
        // Render widgets (edit buttons included)
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        
        // Render tooltip for hovered item after everything else
        if (hoveredTemplate != null)
        {
            // Drawn last so the tooltip sits above the edit buttons and other widgets.
            renderAbilityTooltip(graphics, hoveredTemplate, mouseX, mouseY);
        }
    }
    
    private void renderAbilityTooltip(GuiGraphics graphics, AbilityTemplate template, int mouseX, int mouseY)
    {
        List<Component> tooltip = new ArrayList<>();
        
        // Ability name with legacy color codes applied
        String name = TextSanitizer.colorizeLegacy(template.getName());
        // colorizeLegacy applies the name's legacy colour codes, unlike the stripped text used for
        // sorting and filtering.
        tooltip.add(Component.m_237113_(name));
        
        // Description - one line per entry, with color codes applied
        if (template.getDescription() != null && !template.getDescription().isEmpty())
        {
            tooltip.add(Component.m_237113_(" "));
            // Each newline in the description becomes its own tooltip line, each colourized
            // separately.
            for (String line : template.getDescription().split("\n"))
            {
                tooltip.add(Component.m_237113_(TextSanitizer.colorizeLegacy(line)));
            }
        }
        
        // Type
        tooltip.add(Component.m_237113_(" "));
        // The translation key comes from the lowercased enum constant name, e.g. a constant FOO
        // gives bellamod.ability.type.foo.
        tooltip.add(Component.m_237115_("bellamod.ability.type." + template.getType().name().toLowerCase()));
        
        // Cost info
        tooltip.add(Component.m_237113_("Base Cost: " + template.getBaseCost()));
        tooltip.add(Component.m_237113_("Cost/Level: " + template.getCostPerLevel()));
        
        // The shown max level is fixed text, not read from the template.
        tooltip.add(Component.m_237113_("Max Level: 5"));
        
        graphics.m_280677_(f_96547_, tooltip, Optional.empty(), mouseX, mouseY);
    }
    
    private boolean renderAbilityEntry(GuiGraphics graphics, AbilityTemplate template, int x, int y, int mouseX, int mouseY, int nameMaxWidth)
    {
        String name = TextSanitizer.colorizeLegacy(template.getName());
        
        // Hover covers only the 320-pixel name area and the row's 20-pixel height, so pointing at
        // the edit button shows no tooltip.
        boolean hovered = mouseX >= x && mouseX < x + nameMaxWidth &&
                         mouseY >= y && mouseY < y + ITEM_HEIGHT;
        
        if (hovered)
        {
            // The highlight starts 2 pixels left of the text, and its colour is mostly transparent
            // white.
            graphics.m_280509_(x - 2, y, x + nameMaxWidth, y + ITEM_HEIGHT, 0x33FFFFFF);
        }
        
        // Ability name - with ellipsis overflow
        String displayName = name;
        int nameWidth = f_96547_.m_92895_(name);
        if (nameWidth > nameMaxWidth)
        {
            // Example: a 350-pixel name with nameMaxWidth 320 is cut to fit 310 pixels, and the
            // dots are added in the 10 pixels left.
            displayName = f_96547_.m_92834_(name, nameMaxWidth - 10) + "...";
        }
        
        graphics.m_280056_(f_96547_, displayName, x, y + 4, 0xFFFFFF, false);
        
        return hovered; // Return whether hovered for tooltip rendering
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta)
    {
        // Scrolling over the filter box is reported as not handled and is not passed on, so the
        // list doesn't move.
        if (filterBox != null && filterBox.m_5953_(mouseX, mouseY))
        {
            return false;
        }
        if (mouseX >= leftPos + 8 && mouseX < leftPos + POPUP_WIDTH - 8 &&
            mouseY >= topPos + LIST_TOP && mouseY < topPos + LIST_BOTTOM)
        {
            String filterText = filterBox.m_94155_().toLowerCase();
            List<AbilityTemplate> filtered = availableAbilities.stream()
                .filter(e -> {
                    if (filterText.isEmpty()) return true;
                    String name = TextSanitizer.stripLegacyFormatting(e.getName()).toLowerCase();
                    String desc = TextSanitizer.stripLegacyFormatting(e.getDescription()).toLowerCase();
                    return name.contains(filterText) || desc.contains(filterText);
                })
                .collect(Collectors.toList());
            
            // Example: 15 matches make 300 pixels of rows; minus the 220-pixel area gives
            // maxScroll 80, and 11 or fewer matches give 0.
            int maxScroll = Math.max(0, filtered.size() * ITEM_HEIGHT - (LIST_BOTTOM - LIST_TOP));
            // Each unit of wheel delta moves 10 pixels, with positive delta scrolling up, then the
            // result is clamped to 0..maxScroll.
            scrollOffset = (int) Math.max(0, Math.min(maxScroll, scrollOffset - delta * 10));
            
            // Buttons have fixed positions, so they must be rebuilt after every scroll to follow
            // the rows.
            updateAbilityButtons();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button)
    {
        // The filter box gets the click first and, if it takes it, is also made the focused
        // element.
        if (filterBox != null && filterBox.m_6375_(mouseX, mouseY, button))
        {
            this.m_7522_(filterBox);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers)
    {
        // Keys go to the filter box first, so typing there is not taken by the screen's own key
        // handling.
        if (filterBox != null && filterBox.m_7933_(keyCode, scanCode, modifiers))
        {
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers)
    {
        if (filterBox != null && filterBox.m_5534_(codePoint, modifiers))
        {
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public void m_7379_()
    {
        // Closing always returns to the screen given to the constructor; the close button goes
        // through this same path.
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public boolean m_7043_()
    {
        // Always returns false, regardless of the screen's state.
        return false;
    }
}

/*
 * Hosts a centred 500 by 500 popup for creating or editing a race, showing one of three pages at a
 * time over a single RaceCreationData shared by all of them. m_7856_ computes the popup position,
 * adds the arrow buttons and the cancel and create/save buttons, and builds a fresh page object
 * for the current page. Switching pages or calling refreshPage runs m_169413_ and then m_7856_
 * again, so page objects are recreated each time while the data and the two scroll offsets stored
 * here survive. createRace validates the data, sends an update or create packet to the server and
 * returns to the parent screen, which is refreshed if it is an AdminRaceListScreen.
 */
package net.zenmetor.bellamod.client.gui.screens;

import java.util.Locale;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.zenmetor.bellamod.client.RaceCreationData;
import net.zenmetor.bellamod.client.gui.components.IconButton;
import net.zenmetor.bellamod.data.RaceTemplate;
import net.zenmetor.bellamod.data.RaceTemplateManager;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.network.packets.CreateRacePacket;
import net.zenmetor.bellamod.network.packets.UpdateRacePacket;

/**
 * Paginated popup screen for creating/editing races.
 * Contains navigation buttons and handles page switching.
 * 
 * Pages:
 * - Main
 * - Specializations
 * - Attributes: Positive and negative attributes
 */
public class RaceCreationScreen extends Screen {

    private static final int POPUP_WIDTH = 500;
    private static final int POPUP_HEIGHT = 500;
    
    private final Screen parent;
    private final boolean isEdit;
    /**
     * Id of the race being edited; null in create mode.
     */
    private final String editRaceId;
    /**
     * Built once per screen instance from the template, or from null in create mode; it outlives
     * page rebuilds, so edits made on one page persist while navigating.
     */
    private final RaceCreationData data;

    // Popup position
    private int leftPos;
    private int topPos;
    
    // Navigation buttons
    private Button prevPageButton;
    private Button nextPageButton;
    
    // Current page
    private Page currentPage = Page.MAIN;
    
    // Page components
    private RaceMainPage mainPage;
    private RaceSpecializationsPage specializationsPage;
    private RaceAttributesPage attributesPage;
    
    // Bottom action buttons
    private IconButton createButton;
    private IconButton cancelButton;
    
    /**
     * Shown centred near the bottom of the popup until the next createRace attempt clears it.
     */
    private String errorMessage = null;

    // Scroll state for lists
    private int specializationsScrollOffset = 0;
    private int attributesScrollOffset = 0;


    public enum Page {
        MAIN,
        SPECIALIZATIONS,
        ATTRIBUTES
    }

    /**
     * A null template means create mode: it chooses the create title key, leaves editRaceId null
     * and sets isEdit to false.
     */
    public RaceCreationScreen(Screen parent, RaceTemplate editTemplate) {
        super(Component.m_237115_(editTemplate == null ? 
                "bellamod.admin.race.create.title" : "bellamod.admin.race.edit.title"));
        this.parent = parent;
        this.isEdit = editTemplate != null;
        this.editRaceId = editTemplate != null ? editTemplate.getId() : null;
        this.data = new RaceCreationData(editTemplate);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        
        // Calculate popup position (centered)
        Minecraft mc = Minecraft.m_91087_();
        int screenWidth = mc.m_91268_().m_85445_();
        int screenHeight = mc.m_91268_().m_85446_();
        // Centred placement; with a screen width of 400 the popup's left edge goes negative (-50).
        leftPos = (screenWidth - POPUP_WIDTH) / 2;
        topPos = (screenHeight - POPUP_HEIGHT) / 2;

        // Navigation buttons at top
        initNavigationButtons();
        
        // Action buttons at bottom
        initActionButtons();
        
        // Initialize current page
        initCurrentPage();
    }

    /**
     * Places next at the top right inside a 4-pixel margin and previous 2 pixels to its left: next
     * at leftPos+456 and previous at leftPos+414, both 40 by 20 at topPos+10. Each button's
     * f_93624_ is set from currentPage, false for next on the last page and false for previous on
     * the first.
     */
    private void initNavigationButtons() {
        int buttonWidth = 40;
        int buttonHeight = 20;
        int margin = 4;
        int navY = topPos + 10;

        // Next button (right)
        int nextButtonX = leftPos + POPUP_WIDTH - buttonWidth - margin;
        nextPageButton = Button.m_253074_(Component.m_237113_("->"), button -> nextPage())
                .m_252987_(nextButtonX, navY, buttonWidth, buttonHeight)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("bellamod.gui.next_page")))
                .m_253136_();
        nextPageButton.f_93624_ = currentPage != Page.ATTRIBUTES;
        m_142416_(nextPageButton);

        // Previous button (left of next)
        int prevButtonX = nextButtonX - buttonWidth - 2;
        prevPageButton = Button.m_253074_(Component.m_237113_("<-"), button -> previousPage())
                .m_252987_(prevButtonX, navY, buttonWidth, buttonHeight)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("bellamod.gui.previous_page")))
                .m_253136_();
        prevPageButton.f_93624_ = currentPage != Page.MAIN;
        m_142416_(prevPageButton);
    }

    /**
     * Two 20-pixel buttons 6 pixels apart form a 46-pixel bar ending 4 pixels from the right edge
     * and 10 pixels above the bottom: cancel at leftPos+450 and create/save at leftPos+476, both
     * at topPos+470.
     */
    private void initActionButtons() {
        int buttonSize = 20;
        int buttonSpacing = 6;
        int bottomY = topPos + POPUP_HEIGHT - buttonSize - 10;
        int actionBarWidth = buttonSize * 2 + buttonSpacing;
        int startX = leftPos + POPUP_WIDTH - actionBarWidth - 4;

        // Cancel button - left position
        cancelButton = new IconButton(startX, bottomY, buttonSize, buttonSize,
                Component.m_237115_("bellamod.gui.cancel"),
                () -> m_7379_(),
                new ItemStack(Items.f_42127_));
        m_142416_(cancelButton);

        // Create/Save button - right position
        Component createText = isEdit ? 
                Component.m_237115_("bellamod.gui.save") : 
                Component.m_237115_("bellamod.admin.race.create.create");
        createButton = new IconButton(startX + buttonSize + buttonSpacing, bottomY, 
                buttonSize, buttonSize,
                createText,
                this::createRace,
                new ItemStack(Items.f_42616_));
        m_142416_(createButton);
    }

    /**
     * The content area starts 12 pixels in and 44 down and is 476 wide. The consumer casts each
     * Renderable to the GuiEventListener, Renderable and NarratableEntry intersection for
     * m_142416_, so every widget a page adds must implement all three or the cast throws at
     * runtime.
     */
    private void initCurrentPage() {
        int contentX = leftPos + 12;
        int contentY = topPos + 44; // Below nav buttons
        int contentWidth = POPUP_WIDTH - 24;

        switch (currentPage) {
            case MAIN -> {
                mainPage = new RaceMainPage(this, data, f_96547_, contentX, contentY, contentWidth, isEdit, editRaceId);
                mainPage.init(widget -> m_142416_((GuiEventListener & Renderable & NarratableEntry) widget));
            }
            case SPECIALIZATIONS -> {
                specializationsPage = new RaceSpecializationsPage(this, data, f_96547_, contentX, contentY, contentWidth);
                specializationsPage.init(widget -> m_142416_((GuiEventListener & Renderable & NarratableEntry) widget));
            }
            case ATTRIBUTES -> {
                attributesPage = new RaceAttributesPage(this, data, f_96547_, contentX, contentY, contentWidth);
                attributesPage.init(widget -> m_142416_((GuiEventListener & Renderable & NarratableEntry) widget));
            }
        }
    }

    /**
     * Steps back one page, staying on MAIN at the start, then calls m_169413_ and m_7856_ to
     * rebuild with the new page's widgets.
     */
    private void previousPage() {
        currentPage = switch (currentPage) {
            case SPECIALIZATIONS -> Page.MAIN;
            case ATTRIBUTES -> Page.SPECIALIZATIONS;
            default -> currentPage;
        };
        m_169413_();
        m_7856_();
    }

    /**
     * Mirror of previousPage; ATTRIBUTES is the last page, so next stays there.
     */
    private void nextPage() {
        currentPage = switch (currentPage) {
            case MAIN -> Page.SPECIALIZATIONS;
            case SPECIALIZATIONS -> Page.ATTRIBUTES;
            default -> currentPage;
        };
        m_169413_();
        m_7856_();
    }

    /**
     * Clears the old error, then stops with the validator's message if there is one. In edit mode
     * the packet is keyed by editRaceId. In create mode the id from the data is first checked
     * against the local RaceTemplateManager, and a duplicate sets an error instead of sending. The
     * screen closes only after a packet is sent, so any error keeps the popup open to show it.
     */
    private void createRace() {
        errorMessage = null;
        
        // Validate
        String error = data.validate(isEdit);
        if (error != null) {
            errorMessage = error;
            return;
        }

        if (isEdit) {
            // Update existing race
            UpdateRacePacket packet = data.createUpdatePacket(editRaceId);
            NetworkHandler.sendToServer(packet);
        } else {
            // Create new race - ID from the id box, which typing a name fills with its slug
            String raceId = data.getId();
            
            // Check if race with this ID already exists
            if (RaceTemplateManager.getInstance().has(raceId)) {
                errorMessage = Component.m_237110_("bellamod.admin.race.create.error.id_already_exists", 
                        raceId).getString();
                return;
            }
            
            CreateRacePacket packet = data.createCreatePacket(raceId);
            NetworkHandler.sendToServer(packet);
        }
        
        m_7379_();
    }

    @Override
    public void m_88315_(@Nonnull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Drawn first, before the popup fills; the superclass call comes last so that what it
        // draws lands above the background rather than being covered by it.
        m_280273_(g);
        
        // Draw popup background
        int bgColor = 0xFF2B2B2B;
        int borderColor = 0xFF000000;
        
        // Border
        g.m_280509_(leftPos, topPos, leftPos + POPUP_WIDTH, topPos + POPUP_HEIGHT, borderColor);
        // Background
        g.m_280509_(leftPos + 1, topPos + 1, leftPos + POPUP_WIDTH - 1, topPos + POPUP_HEIGHT - 1, bgColor);
        
        // Page name and title
        String pageTitle = Component.m_237115_("bellamod.admin.race.create.page." + 
                currentPage.name().toLowerCase(Locale.ROOT)).getString();
        // Right-aligned so the page title ends 100 pixels before the popup's right edge, clear of
        // the arrow buttons that start 86 pixels from it.
        g.m_280056_(f_96547_, pageTitle, leftPos + POPUP_WIDTH - f_96547_.m_92895_(pageTitle) - 100, topPos + 15, 0xAAAAAA, false);
        g.m_280614_(f_96547_, this.f_96539_, leftPos + 10, topPos + 10, 0xFFFFFF, false);
        
        // Render current page content
        switch (currentPage) {
            case MAIN -> {
                if (mainPage != null) mainPage.render(g, mouseX, mouseY, partialTick);
            }
            case SPECIALIZATIONS -> {
                if (specializationsPage != null) specializationsPage.render(g, mouseX, mouseY, partialTick);
            }
            case ATTRIBUTES -> {
                if (attributesPage != null) attributesPage.render(g, mouseX, mouseY, partialTick);
            }
        }
        
        // Error message
        if (errorMessage != null) {
            // Centred horizontally 50 pixels above the popup bottom, over a translucent dark strip
            // 2 pixels wider than the text on each side.
            int errorY = topPos + POPUP_HEIGHT - 50;
            int errorWidth = f_96547_.m_92895_(errorMessage);
            int errorX = leftPos + (POPUP_WIDTH - errorWidth) / 2;
            g.m_280509_(errorX - 2, errorY - 1, errorX + errorWidth + 2, errorY + 9, 0xCC000000);
            g.m_280056_(f_96547_, errorMessage, errorX, errorY, 0xFFFF5555, false);
        }
        
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * Refreshes the parent first when it is an AdminRaceListScreen, then switches back to it; the
     * create, save and cancel paths all end here.
     */
    @Override
    public void m_7379_() {
        // Refresh parent screen data
        if (parent instanceof net.zenmetor.bellamod.client.gui.screens.AdminRaceListScreen) {
            ((net.zenmetor.bellamod.client.gui.screens.AdminRaceListScreen) parent).refreshRaces();
        }
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Lets the active list page consume the wheel first; MAIN has no list, and if the page
     * declines the event, it goes to the superclass.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        boolean scrolled = switch (currentPage) {
            case SPECIALIZATIONS -> specializationsPage != null && specializationsPage.mouseScrolled(mouseX, mouseY, delta);
            case ATTRIBUTES -> attributesPage != null && attributesPage.mouseScrolled(mouseX, mouseY, delta);
            default -> false;
        };
        return scrolled || super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Refresh the current page after data changes.
     */
    public void refreshPage() {
        // Full rebuild, as on a page switch: the current page object is recreated while the data
        // and stored scroll offsets survive.
        m_169413_();
        m_7856_();
    }

    /**
     * Refresh only the list of the current page (without navigation buttons).
     */
    public void refreshCurrentPageList() {
        // Rebuilds only the list rows through the page's refreshListOnly; does nothing on MAIN or
        // when the page object has not been built.
        switch (currentPage) {
            case SPECIALIZATIONS -> {
                if (specializationsPage != null) {
                    specializationsPage.refreshListOnly();
                }
            }
            case ATTRIBUTES -> {
                if (attributesPage != null) {
                    attributesPage.refreshListOnly();
                }
            }
        }
    }

    public RaceCreationData getData() {
        return data;
    }

    // Scroll state accessors
    public int getSpecializationsScrollOffset() {
        return specializationsScrollOffset;
    }

    public void setSpecializationsScrollOffset(int offset) {
        // No clamping here; the pages clamp the offset when they rebuild or scroll their lists.
        this.specializationsScrollOffset = offset;
    }

    public int getAttributesScrollOffset() {
        return attributesScrollOffset;
    }

    public void setAttributesScrollOffset(int offset) {
        // No clamping here either; RaceAttributesPage clamps and writes the value back on each
        // rebuild.
        this.attributesScrollOffset = offset;
    }

    /**
     * Remove a widget from the screen (delegates to the protected removal method).
     * Used by page classes to drop their list widgets.
     */
    public void removeListWidget(GuiEventListener widget) {
        // The pages call this for each widget they added to their list, so the navigation and
        // action buttons stay on screen.
        m_169411_(widget);
    }
}

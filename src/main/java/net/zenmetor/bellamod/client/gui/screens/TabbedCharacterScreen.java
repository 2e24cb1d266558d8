/*
 * Shows a fixed-size character panel with three top tabs and, on the profile tab, two sub-tabs. It
 * builds the active tab's content object on each rebuild and passes render and scroll handling to
 * it, plus clicks for the profile content. Each tab or sub-tab switch changes activeTab or
 * activeCharacterSubTab and then reruns the rebuild method. That method drops the previous content
 * objects and tab buttons before recreating them, and initContent sets at most one of profile,
 * curiosSubTab or stats. When viewing the local player, the rebuild refreshes the shared client
 * cache, asks the server for data if the cache lacks this player's record, and may switch to the
 * character creator screen instead. Content objects act on the screen through addPublicWidget,
 * removePublicWidget and queueTooltip, and the queued tooltip is drawn last in each frame.
 */
package net.zenmetor.bellamod.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.zenmetor.bellamod.client.ClientCharacterDataCache;
import net.zenmetor.bellamod.client.gui.components.IconButton;
import net.zenmetor.bellamod.client.gui.components.MultilineEditBox;
import net.zenmetor.bellamod.client.gui.extensions.AdminStatsTabContent;
import net.zenmetor.bellamod.client.gui.extensions.CuriosSubTabContent;
import net.zenmetor.bellamod.client.gui.extensions.InventoryTopTab;
import net.zenmetor.bellamod.client.gui.extensions.InventoryTopTabButton;
import net.zenmetor.bellamod.client.gui.extensions.ProfileTabContent;
import net.zenmetor.bellamod.client.gui.extensions.StatsTabContent;
import net.zenmetor.bellamod.data.PlayerCharacterData;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.network.packets.RequestCharacterDataPacket;

public class TabbedCharacterScreen extends Screen {

    /**
     * Panel size in GUI units; leftPos and topPos center this box, and every layout and render
     * offset below is measured from it.
     */
    public static final int PANEL_W = 320;
    public static final int PANEL_H = 250;

    /**
     * Top-left corner of the panel, recomputed on every rebuild before anything is placed.
     */
    protected int leftPos;
    protected int topPos;

    /**
     * Top tab whose content is built and drawn; INVENTORY builds no content here because its
     * button opens another screen.
     */
    protected InventoryTopTab activeTab;

    /**
     * Kept separately so render can draw the three top tab buttons in their own pass after the
     * clipped content; cleared on each rebuild.
     */
    private final List<InventoryTopTabButton> topTabButtons = new ArrayList<>();

    /**
     * The rebuild resets all four to null, and initContent creates only the one matching activeTab
     * and activeCharacterSubTab; adminStats is only reset here, never created, but render and
     * scroll prefer it over stats when it is set.
     */
    protected ProfileTabContent profile;
    protected CuriosSubTabContent curiosSubTab;
    protected StatsTabContent stats;
    protected AdminStatsTabContent adminStats;
    /**
     * Not reset by the rebuild, so returning to the profile tab reopens the last chosen sub-tab.
     */
    protected CharacterSubTab activeCharacterSubTab = CharacterSubTab.PROFILE;

    /**
     * Tooltip queued by content during a frame; render clears it at the start and draws it at the
     * end, so it lasts only one frame.
     */
    private List<Component> queuedTooltip;
    private int queuedTooltipX;
    private int queuedTooltipY;

    /**
     * When this returns true, the rebuild skips the cache refresh, the data request and the
     * creator redirect; here it is always false.
     */
    protected boolean isViewingOtherPlayer() {
        return false;
    }

    /**
     * The starting tab is only stored; no widgets or content exist until the rebuild method runs.
     */
    public TabbedCharacterScreen(@Nonnull InventoryTopTab initialTab) {
        super(Component.m_237115_("bellamod.character.title"));
        this.activeTab = initialTab;
    }

    @Override
    protected void m_7856_() {
        // Centers the panel, e.g. 400 in f_96543_ gives leftPos (400 - 320) / 2 = 40, and 300 in
        // f_96544_ gives topPos 25.
        leftPos = (this.f_96543_ - PANEL_W) / 2;
        topPos = (this.f_96544_ - PANEL_H) / 2;
        this.m_169413_();
        // Everything from a previous rebuild is dropped so repeated rebuilds from tab clicks do
        // not stack duplicate buttons or keep stale content.
        this.topTabButtons.clear();
        this.profile = null;
        this.curiosSubTab = null;
        this.stats = null;
        this.adminStats = null;

        if (!isViewingOtherPlayer()) {
            ClientCharacterDataCache.refreshCuriosFromLocalPlayer();

            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null) {
                // Cached data for another player id is dropped first, then fresh data is requested
                // when the cache is empty or still holds a different id.
                ClientCharacterDataCache.clearDataIfNot(mc.f_91074_.m_20148_());
                PlayerCharacterData current = ClientCharacterDataCache.getData();
                if (current == null || !mc.f_91074_.m_20148_().equals(current.getPlayerUUID())) {
                    NetworkHandler.INSTANCE.sendToServer(new RequestCharacterDataPacket());
                }
            }

            // Switching to the creator returns before any tabs or content are built, so this
            // screen adds no tab buttons or content in that case.
            if (CharacterCreatorScreen.shouldShowCreator()) {
                Minecraft.m_91087_().m_91152_(new CharacterCreatorScreen());
                return;
            }
        }

        initTopTabs();
        initContent();
    }

    private void initTopTabs() {
        // Right-aligns the three tab buttons: totalButtonWidth is 72 + 3 * 2 = 78, so x starts at
        // leftPos + 320 - 78 - 4 = leftPos + 238, and baseY puts the buttons directly above the
        // panel's top edge.
        int buttonGap = 3;
        int totalButtonWidth = 72 + buttonGap * 2;
        int x = leftPos + PANEL_W - totalButtonWidth - 4;
        int baseY = topPos - InventoryTopTabButton.SIZE;

        // Inventory — switches to the vanilla inventory screen
        boolean invSelected = activeTab == InventoryTopTab.INVENTORY;
        // Unlike the other two tabs, this button does not call switchTab; it replaces this screen
        // with an inventory screen, and only when a player exists.
        InventoryTopTabButton inv = new InventoryTopTabButton(
                x,
                baseY,
                InventoryTopTab.INVENTORY,
                Component.m_237115_("bellamod.character.tab.inventory"),
                () -> {
                    Minecraft mc = Minecraft.m_91087_();
                    if (mc.f_91074_ != null) mc.m_91152_(new InventoryScreen(mc.f_91074_));
                },
                new ItemStack(Items.f_42009_)
        );
        inv.setSelected(invSelected);
        inv.setHeight(InventoryTopTabButton.SIZE);
        inv.setShowBottomBorder(true);
        this.m_142416_(inv);
        topTabButtons.add(inv);
        // Each following button moves right by one button size plus the 3-unit gap.
        x += InventoryTopTabButton.SIZE + buttonGap;

        // Profile
        boolean profileSelected = activeTab == InventoryTopTab.PROFILE;
        InventoryTopTabButton profileBtn = new InventoryTopTabButton(
                x,
                baseY,
                InventoryTopTab.PROFILE,
                Component.m_237115_("bellamod.character.tab.profile"),
                () -> switchTab(InventoryTopTab.PROFILE),
                new ItemStack(Items.f_42517_)
        );
        profileBtn.setSelected(profileSelected);
        profileBtn.setHeight(InventoryTopTabButton.SIZE);
        profileBtn.setShowBottomBorder(true);
        this.m_142416_(profileBtn);
        topTabButtons.add(profileBtn);
        x += InventoryTopTabButton.SIZE + buttonGap;

        // Stats
        boolean statsSelected = activeTab == InventoryTopTab.STATS;
        InventoryTopTabButton statsBtn = new InventoryTopTabButton(
                x,
                baseY,
                InventoryTopTab.STATS,
                Component.m_237115_("bellamod.character.tab.stats"),
                () -> switchTab(InventoryTopTab.STATS),
                new ItemStack(Items.f_42686_)
        );
        statsBtn.setSelected(statsSelected);
        statsBtn.setHeight(InventoryTopTabButton.SIZE);
        statsBtn.setShowBottomBorder(true);
        this.m_142416_(statsBtn);
        topTabButtons.add(statsBtn);

        // Sub-tab buttons exist only while the profile tab is active.
        if (activeTab == InventoryTopTab.PROFILE) {
            initCharacterSubTabs();
        }
    }

    private void initCharacterSubTabs() {
        // Sub-tabs sit 22 units above the panel top; the first starts at leftPos + 6 and the
        // second 76 + 4 = 80 units further right, at leftPos + 86.
        int subtabY = topPos - 22;
        int subtabX = leftPos + 6;
        int subtabW = 76;
        int subtabH = 18;

        Button profileSubtabButton = Button.m_253074_(Component.m_237115_("bellamod.character.subtab.profile"), button -> {
                    // Clicking the already active sub-tab does nothing; otherwise the whole screen
                    // is rebuilt so the other content replaces the current one.
                    if (activeCharacterSubTab != CharacterSubTab.PROFILE) {
                        activeCharacterSubTab = CharacterSubTab.PROFILE;
                        this.m_7856_();
                    }
                }).m_252987_(subtabX, subtabY, subtabW, subtabH)
                .m_253136_();
        // The active sub-tab gets the highlight label color and the other the grey one.
        profileSubtabButton.setFGColor(activeCharacterSubTab == CharacterSubTab.PROFILE ? 0xFFFFFF55 : 0xFFAAAAAA);
        this.m_142416_(profileSubtabButton);

        Button curiosSubtabButton = Button.m_253074_(Component.m_237115_("bellamod.character.subtab.curios"), button -> {
                    if (activeCharacterSubTab != CharacterSubTab.CURIOS) {
                        activeCharacterSubTab = CharacterSubTab.CURIOS;
                        this.m_7856_();
                    }
                }).m_252987_(subtabX + subtabW + 4, subtabY, subtabW, subtabH)
                .m_253136_();
        curiosSubtabButton.setFGColor(activeCharacterSubTab == CharacterSubTab.CURIOS ? 0xFFFFFF55 : 0xFFAAAAAA);
        this.m_142416_(curiosSubtabButton);
    }

    /**
     * Builds content only for the active tab and sub-tab; the inventory tab gets none.
     */
    protected void initContent() {
        if (activeTab == InventoryTopTab.PROFILE) {
            if (activeCharacterSubTab == CharacterSubTab.PROFILE) {
                profile = new ProfileTabContent(this, leftPos, topPos, PANEL_W, PANEL_H);
                profile.init();
            } else {
                curiosSubTab = new CuriosSubTabContent(this, leftPos, topPos, PANEL_W, PANEL_H);
                curiosSubTab.init();
            }
        } else if (activeTab == InventoryTopTab.STATS) {
            stats = new StatsTabContent(this, leftPos, topPos, PANEL_W, PANEL_H);
            stats.init();
        }
    }

    private void switchTab(InventoryTopTab tab) {
        // Reselecting the current tab skips the rebuild, so its content keeps its state.
        if (activeTab == tab) return;
        activeTab = tab;
        this.m_7856_();
    }

    /**
     * Pass-throughs that content objects use to add widgets to this screen's widget list and
     * remove them from it.
     */
    public <T extends AbstractWidget> T addPublicWidget(@Nonnull T widget) {
        return this.m_142416_(widget);
    }

    public void removePublicWidget(GuiEventListener widget) {
        this.m_169411_(widget);
    }

    public void clearQueuedTooltip() {
        this.queuedTooltip = null;
    }

    /**
     * The last call in a frame wins; the list is stored by reference, not copied.
     */
    public void queueTooltip(List<Component> lines, int mouseX, int mouseY) {
        this.queuedTooltip = lines;
        this.queuedTooltipX = mouseX;
        this.queuedTooltipY = mouseY;
    }

    @Override
    public void m_88315_(@Nonnull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Drawing order: background, panel, icon buttons, widgets above the content area, widgets
        // inside the clipped content area, top tabs, the active content's own render, and finally
        // the tooltip so it sits on top.
        clearQueuedTooltip();
        this.m_280273_(g);
        renderPanel(g);
        // Content area runs from 24 below the panel top to 26 above its bottom, e.g. topPos 25
        // gives 49 to 249.
        int contentAreaTop = topPos + 24;
        int contentAreaBottom = topPos + PANEL_H - 26;
        for (GuiEventListener widget : this.m_6702_()) {
            if (widget instanceof IconButton iconButton) {
                iconButton.m_88315_(g, mouseX, mouseY, partialTick);
            }
        }
        for (GuiEventListener widget : this.m_6702_()) {
            // Tab buttons, icon buttons and both edit box types are skipped here; tab and icon
            // buttons have their own passes, and edit boxes are not drawn by these loops.
            if (!(widget instanceof AbstractWidget aw)) continue;
            if (widget instanceof InventoryTopTabButton
                    || widget instanceof IconButton
                    || widget instanceof EditBox
                    || widget instanceof MultilineEditBox) continue;
            // Widgets starting above the content area, such as the sub-tab buttons, are drawn
            // without clipping.
            if (aw.m_252907_() < contentAreaTop) {
                aw.m_88315_(g, mouseX, mouseY, partialTick);
            }
        }
        // Limits drawing to the content area inset 8 units on each side until the call after the
        // loop; widgets starting at or below contentAreaBottom are skipped entirely.
        g.m_280588_(leftPos + 8, contentAreaTop, leftPos + PANEL_W - 8, contentAreaBottom);
        for (GuiEventListener widget : this.m_6702_()) {
            if (!(widget instanceof AbstractWidget aw)) continue;
            if (widget instanceof InventoryTopTabButton
                    || widget instanceof IconButton
                    || widget instanceof EditBox
                    || widget instanceof MultilineEditBox) continue;
            if (aw.m_252907_() >= contentAreaTop && aw.m_252907_() < contentAreaBottom) {
                aw.m_88315_(g, mouseX, mouseY, partialTick);
            }
        }
        g.m_280618_();
        for (InventoryTopTabButton button : topTabButtons) {
            button.m_88315_(g, mouseX, mouseY, partialTick);
        }
        // Only one content object renders; on the stats tab adminStats, when set, takes the place
        // of stats.
        if (activeTab == InventoryTopTab.PROFILE && profile != null) {
            profile.render(g, mouseX, mouseY, partialTick);
        } else if (activeTab == InventoryTopTab.PROFILE && curiosSubTab != null) {
            curiosSubTab.render(g, mouseX, mouseY, partialTick);
        } else if (activeTab == InventoryTopTab.STATS) {
            if (adminStats != null) adminStats.render(g, mouseX, mouseY, partialTick);
            else if (stats != null) stats.render(g, mouseX, mouseY, partialTick);
        }
        // An empty tooltip list is ignored.
        if (queuedTooltip != null && !queuedTooltip.isEmpty()) {
            g.m_280677_(this.f_96547_, queuedTooltip, Optional.empty(), queuedTooltipX, queuedTooltipY);
        }
    }

    private void renderPanel(GuiGraphics g) {
        // An outer rectangle and an inner one inset by 1 unit, leaving a 1-unit frame in the outer
        // color.
        g.m_280509_(leftPos, topPos, leftPos + PANEL_W, topPos + PANEL_H, 0xFF2B2B2B);
        g.m_280509_(leftPos + 1, topPos + 1, leftPos + PANEL_W - 1, topPos + PANEL_H - 1, 0xFF3A3A3A);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scrolling goes to the active content objects first; the first that reports handling it
        // ends the chain, otherwise the default handling runs.
        if (activeTab == InventoryTopTab.PROFILE && profile != null && profile.mouseScrolled(mouseX, mouseY, delta)) {
            return true;
        }
        if (activeTab == InventoryTopTab.PROFILE && curiosSubTab != null && curiosSubTab.mouseScrolled(mouseX, mouseY, delta)) {
            return true;
        }
        if (activeTab == InventoryTopTab.STATS) {
            if (adminStats != null && adminStats.mouseScrolled(mouseX, mouseY, delta)) return true;
            if (stats != null && stats.mouseScrolled(mouseX, mouseY, delta)) return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the profile content sees clicks before the default handling.
        if (activeTab == InventoryTopTab.PROFILE && profile != null && profile.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Reads the shared cache directly, so this can be null until the server's reply has filled it.
     */
    public PlayerCharacterData getData() {
        return ClientCharacterDataCache.getData();
    }

    /**
     * Sub-tabs of the profile top tab, chosen by the two buttons built in initCharacterSubTabs.
     */
    protected enum CharacterSubTab {
        PROFILE,
        CURIOS
    }
}

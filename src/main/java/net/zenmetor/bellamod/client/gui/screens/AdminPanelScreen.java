/*
 * Reuses the tabbed character screen to show another player's data to an admin, with a red title
 * naming that player above the panel and a gold frame around it. On init, if the client cache
 * holds no data or another player's data, it asks the server once for the target's data. It builds
 * tab content from the active tab, and passes the target UUID only to the stats content. Data is
 * read from the shared client cache, so the panel shows the target only once the cache holds that
 * player's data.
 */
package net.zenmetor.bellamod.client.gui.screens;

import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.zenmetor.bellamod.client.ClientCharacterDataCache;
import net.zenmetor.bellamod.client.gui.extensions.AdminStatsTabContent;
import net.zenmetor.bellamod.client.gui.extensions.CuriosSubTabContent;
import net.zenmetor.bellamod.client.gui.extensions.InventoryTopTab;
import net.zenmetor.bellamod.client.gui.extensions.ProfileTabContent;
import net.zenmetor.bellamod.data.PlayerCharacterData;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.network.packets.RequestAdminPanelPacket;

public class AdminPanelScreen extends TabbedCharacterScreen {
    
    private final UUID targetPlayerUUID;
    private final String targetPlayerName;
    /**
     * Set on the first request and never cleared, so running init again on this instance sends no
     * second request.
     */
    private boolean dataRequested = false;
    
    public AdminPanelScreen(UUID targetPlayerUUID, String targetPlayerName) {
        super(InventoryTopTab.STATS);
        this.targetPlayerUUID = targetPlayerUUID;
        this.targetPlayerName = targetPlayerName;
    }
    
    @Override
    protected void m_7856_() {
        super.m_7856_();
        PlayerCharacterData currentData = ClientCharacterDataCache.getData();
        // Requests the data when the cache is empty or holds a different player's UUID; the send
        // is handed to Minecraft.execute rather than made inline.
        if (currentData == null || !targetPlayerUUID.equals(currentData.getPlayerUUID())) {
            if (!dataRequested) {
                dataRequested = true;
                Minecraft.m_91087_().execute(() -> {
                    RequestAdminPanelPacket packet = new RequestAdminPanelPacket(targetPlayerUUID);
                    NetworkHandler.INSTANCE.sendToServer(packet);
                });
            }
        }
    }
    
    @Override
    public void m_88315_(@Nonnull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        String adminTitle = Component.m_237110_("bellamod.admin.panel.title", targetPlayerName).getString();
        // Drawn in red, 30 px above the panel and before super.
        g.m_280056_(f_96547_, adminTitle, leftPos + 10, topPos - 30, 0xFFFF5555, false);
        
        super.m_88315_(g, mouseX, mouseY, partialTick);
        
        // The frame is drawn after the tab content so that nothing covers it.
        renderAdminBorder(g);
    }
    
    /**
     * Uses the same two rings as the ability popup: a dark ring 3 px outside PANEL_W by PANEL_H
     * and a gold ring inset 1 px. Because it is drawn last here, the gold also covers the panel's
     * outermost pixel.
     */
    private void renderAdminBorder(GuiGraphics g) {
        int borderThickness = 3;
        int goldColor = 0xFFFFD700;
        int darkGoldColor = 0xFFB8860B;
        
        g.m_280509_(leftPos - borderThickness, topPos - borderThickness, 
               leftPos + PANEL_W + borderThickness, topPos, darkGoldColor);
        g.m_280509_(leftPos - borderThickness, topPos + PANEL_H, 
               leftPos + PANEL_W + borderThickness, topPos + PANEL_H + borderThickness, darkGoldColor);
        g.m_280509_(leftPos - borderThickness, topPos, leftPos, topPos + PANEL_H, darkGoldColor);
        g.m_280509_(leftPos + PANEL_W, topPos, 
               leftPos + PANEL_W + borderThickness, topPos + PANEL_H, darkGoldColor);
        
        g.m_280509_(leftPos - borderThickness + 1, topPos - borderThickness + 1, 
               leftPos + PANEL_W + borderThickness - 1, topPos + 1, goldColor);
        g.m_280509_(leftPos - borderThickness + 1, topPos + PANEL_H - 1, 
               leftPos + PANEL_W + borderThickness - 1, topPos + PANEL_H + borderThickness - 1, goldColor);
        g.m_280509_(leftPos - borderThickness + 1, topPos + 1, leftPos + 1, topPos + PANEL_H - 1, goldColor);
        g.m_280509_(leftPos + PANEL_W - 1, topPos + 1, 
               leftPos + PANEL_W + borderThickness - 1, topPos + PANEL_H - 1, goldColor);
    }
    
    @Override
    protected boolean isViewingOtherPlayer() {
        return true;
    }
    
    @Override
    protected void initContent() {
        
        // Only the profile and stats tabs build content here; under the profile tab, any sub-tab
        // other than PROFILE gets the curios content.
        if (activeTab == InventoryTopTab.PROFILE) {
            if (activeCharacterSubTab == CharacterSubTab.PROFILE) {
                profile = new ProfileTabContent(this, leftPos, topPos, PANEL_W, PANEL_H);
                profile.init();
            } else {
                curiosSubTab = new CuriosSubTabContent(this, leftPos, topPos, PANEL_W, PANEL_H);
                curiosSubTab.init();
            }
        } else if (activeTab == InventoryTopTab.STATS) {
            // The admin stats content is the only content given the target UUID.
            adminStats = new AdminStatsTabContent(this, leftPos, topPos, PANEL_W, PANEL_H, targetPlayerUUID);
            adminStats.init();
        }
    }
    
    @Override
    public PlayerCharacterData getData() {
        // Returns the cache as it is, without the UUID check that init makes.
        return ClientCharacterDataCache.getData();
    }
    
    public UUID getTargetPlayerUUID() {
        return targetPlayerUUID;
    }
}

/*
 * Shows another player's character data in the tabbed character layout, opening on the profile
 * tab. It reports that it views another player, draws a title naming the target above the panel,
 * and builds content only for the profile tab, with its profile or curios sub-tab, and for the
 * stats tab. Its data comes from ClientCharacterDataCache, which it asks without passing the
 * target's UUID.
 */
package net.zenmetor.bellamod.client.gui.screens;

import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.zenmetor.bellamod.client.ClientCharacterDataCache;
import net.zenmetor.bellamod.client.gui.extensions.CuriosSubTabContent;
import net.zenmetor.bellamod.client.gui.extensions.InventoryTopTab;
import net.zenmetor.bellamod.client.gui.extensions.ProfileTabContent;
import net.zenmetor.bellamod.client.gui.extensions.StatsTabContent;
import net.zenmetor.bellamod.data.PlayerCharacterData;

/**
 * Screen for viewing another player's character data.
 */
public class PlayerViewScreen extends TabbedCharacterScreen {

    private final UUID targetPlayerUUID;
    private final String targetPlayerName;

    public PlayerViewScreen(UUID targetPlayerUUID, String targetPlayerName) {
        super(InventoryTopTab.PROFILE);
        // The UUID is only handed out by getTargetPlayerUUID; the name feeds the title.
        this.targetPlayerUUID = targetPlayerUUID;
        this.targetPlayerName = targetPlayerName;
    }

    @Override
    protected boolean isViewingOtherPlayer() {
        // True for every instance of this screen.
        return true;
    }

    @Override
    public void m_88315_(@Nonnull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Draw title above panel
        String title = Component.m_237110_("bellamod.character.view.title", targetPlayerName).getString();
        // Placed 14 pixels above the panel's top edge, 10 in from its left, with the target's name
        // filled into the translated text.
        g.m_280056_(f_96547_, title, leftPos + 10, topPos - 14, 0xFFAAAAAA, false);

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    protected void initContent() {
        // Each call builds a fresh content object for the active tab and sub-tab; any other top
        // tab gets no content from this override.
        if (activeTab == InventoryTopTab.PROFILE) {
            if (activeCharacterSubTab == CharacterSubTab.PROFILE) {
                profile = new ProfileTabContent(this, leftPos, topPos, PANEL_W, PANEL_H);
                profile.init();
            } else {
                curiosSubTab = new CuriosSubTabContent(this, leftPos, topPos, PANEL_W, PANEL_H);
                curiosSubTab.init();
            }
        } else if (activeTab == InventoryTopTab.STATS) {
            stats = new StatsTabContent(this, leftPos, topPos, PANEL_W, PANEL_H, false);
            stats.init();
        }
    }

    @Override
    public PlayerCharacterData getData() {
        // Takes no UUID, so it returns whatever data the client cache currently holds.
        return ClientCharacterDataCache.getData();
    }

    /**
     * Get the UUID of the player being viewed.
     */
    public UUID getTargetPlayerUUID() {
        return targetPlayerUUID;
    }
}

/*
 * Shows a centred 400x200 popup for editing one server setting, the initial skill points. On first
 * setup it sends a single RequestServerConfigPacket. The field starts from
 * currentInitialSkillPoints (35 until updateConfigValues supplies another value). Save validates
 * the text and sends an UpdateServerConfigPacket, then leaves for the parent screen. Cancel leaves
 * without sending anything.
 */
package net.zenmetor.bellamod.client.gui.screens;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.network.packets.RequestServerConfigPacket;
import net.zenmetor.bellamod.network.packets.UpdateServerConfigPacket;

public class ServerConfigScreen extends Screen {
    private static final int POPUP_WIDTH = 400;
    private static final int POPUP_HEIGHT = 200;

    private final Screen parent;
    private int leftPos;
    private int topPos;

    private EditBox initialSkillPointsField;
    private int currentInitialSkillPoints = 35;
    /**
     * Kept on the instance, so setting the screen up again does not repeat the request packet.
     */
    private boolean dataRequested = false;

    public ServerConfigScreen(Screen parent) {
        super(Component.m_237115_("bellamod.admin.config.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        Minecraft mc = Minecraft.m_91087_();
        // Centres the popup using the two values from m_91268_. For a width of 854, leftPos = (854
        // - 400) / 2 = 227.
        this.leftPos = (mc.m_91268_().m_85445_() - POPUP_WIDTH) / 2;
        this.topPos = (mc.m_91268_().m_85446_() - POPUP_HEIGHT) / 2;

        // Request initial config data from server
        if (!dataRequested) {
            dataRequested = true;
            NetworkHandler.INSTANCE.sendToServer(new RequestServerConfigPacket());
        }

        int fieldY = topPos + 50;
        int fieldWidth = 100;
        int fieldHeight = 18;
        // The field's right edge sits 20 pixels inside the popup, at leftPos + 280.
        int fieldX = leftPos + POPUP_WIDTH - fieldWidth - 20;

        // Initial skill points field
        initialSkillPointsField = new EditBox(f_96547_, fieldX, fieldY, fieldWidth, fieldHeight,
                Component.m_237115_("bellamod.admin.config.initial_skill_points"));
        initialSkillPointsField.m_94144_(String.valueOf(currentInitialSkillPoints));
        // Allows an empty field so the user can clear it while typing. Otherwise only text that
        // parses as a non-negative int is accepted, so a leading "-" or a number beyond int range
        // is rejected.
        initialSkillPointsField.m_94153_(s -> {
            if (s.isEmpty()) return true;
            try {
                int value = Integer.parseInt(s);
                return value >= 0;
            } catch (NumberFormatException e) {
                return false;
            }
        });
        initialSkillPointsField.m_257544_(Tooltip.m_257550_(
                Component.m_237115_("bellamod.admin.config.initial_skill_points.tooltip")
        ));
        this.m_142416_(initialSkillPointsField);

        // Save button
        Button saveButton = Button.m_253074_(Component.m_237115_("bellamod.gui.save"), b -> saveConfig())
                .m_252987_(leftPos + POPUP_WIDTH - 150, topPos + POPUP_HEIGHT - 40, 60, 20)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.config.save.tooltip")))
                .m_253136_();
        this.m_142416_(saveButton);

        // Cancel button
        Button cancelButton = Button.m_253074_(Component.m_237115_("bellamod.gui.cancel"), b -> this.m_7379_())
                .m_252987_(leftPos + POPUP_WIDTH - 80, topPos + POPUP_HEIGHT - 40, 60, 20)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("bellamod.gui.cancel")))
                .m_253136_();
        this.m_142416_(cancelButton);
    }

    /**
     * If the field is empty or invalid, the text is reset to the last stored value and the screen
     * stays open. The packet is only sent, and the screen only left, after a successful parse.
     */
    private void saveConfig() {
        try {
            int initialSkillPoints = Integer.parseInt(initialSkillPointsField.m_94155_());
            if (initialSkillPoints < 0) {
                // Invalid value, restore from stored value
                initialSkillPointsField.m_94144_(String.valueOf(currentInitialSkillPoints));
                return;
            }

            // Send update packet to server
            NetworkHandler.INSTANCE.sendToServer(new UpdateServerConfigPacket(initialSkillPoints));
            // Close screen after sending
            this.m_7379_();
        } catch (NumberFormatException e) {
            // Invalid value, restore from stored value
            initialSkillPointsField.m_94144_(String.valueOf(currentInitialSkillPoints));
        }
    }

    /**
     * Records the value even if the field has not been created yet, so a later setup shows it. If
     * the field already exists, its text is replaced as well.
     */
    public void updateConfigValues(int initialSkillPoints) {
        this.currentInitialSkillPoints = initialSkillPoints;
        if (initialSkillPointsField != null) {
            initialSkillPointsField.m_94144_(String.valueOf(initialSkillPoints));
        }
    }

    @Override
    public void m_88315_(@Nonnull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Render modal background
        m_280273_(g);

        // Render modal border with gold outline
        int borderThickness = 3;
        int goldColor = 0xFFFFD700;
        int darkGoldColor = 0xFFB8860B;

        // Fills are drawn in order and later ones overwrite earlier ones. The result, from outside
        // in, is a 1-pixel dark band, a 2-pixel gold band, a 1-pixel black edge, and then the grey
        // background.
        g.m_280509_(leftPos - borderThickness, topPos - borderThickness,
                leftPos + POPUP_WIDTH + borderThickness, topPos, darkGoldColor);
        g.m_280509_(leftPos - borderThickness, topPos + POPUP_HEIGHT,
                leftPos + POPUP_WIDTH + borderThickness, topPos + POPUP_HEIGHT + borderThickness, darkGoldColor);
        g.m_280509_(leftPos - borderThickness, topPos,
                leftPos, topPos + POPUP_HEIGHT, darkGoldColor);
        g.m_280509_(leftPos + POPUP_WIDTH, topPos,
                leftPos + POPUP_WIDTH + borderThickness, topPos + POPUP_HEIGHT, darkGoldColor);

        g.m_280509_(leftPos - borderThickness + 1, topPos - borderThickness + 1,
                leftPos + POPUP_WIDTH + borderThickness - 1, topPos + 1, goldColor);
        g.m_280509_(leftPos - borderThickness + 1, topPos + POPUP_HEIGHT - 1,
                leftPos + POPUP_WIDTH + borderThickness - 1, topPos + POPUP_HEIGHT + borderThickness - 1, goldColor);
        g.m_280509_(leftPos - borderThickness + 1, topPos + 1,
                leftPos + 1, topPos + POPUP_HEIGHT - 1, goldColor);
        g.m_280509_(leftPos + POPUP_WIDTH - 1, topPos + 1,
                leftPos + POPUP_WIDTH + borderThickness - 1, topPos + POPUP_HEIGHT - 1, goldColor);

        int bgColor = 0xFF2B2B2B;
        int borderColor = 0xFF000000;
        g.m_280509_(leftPos, topPos, leftPos + POPUP_WIDTH, topPos + POPUP_HEIGHT, borderColor);
        g.m_280509_(leftPos + 1, topPos + 1, leftPos + POPUP_WIDTH - 1, topPos + POPUP_HEIGHT - 1, bgColor);

        // Render title
        g.m_280614_(f_96547_, this.f_96539_, leftPos + 10, topPos + 10, 0xFFFFFF, false);

        // Render labels
        int labelY = topPos + 54;
        g.m_280614_(f_96547_, Component.m_237115_("bellamod.admin.config.initial_skill_points"),
                leftPos + 20, labelY, 0xFFFFFF, false);

        // Called last, so whatever the superclass draws appears on top of the panel.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // Both the Cancel button and a successful save route through here, passing the stored
        // parent screen to m_91152_.
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}

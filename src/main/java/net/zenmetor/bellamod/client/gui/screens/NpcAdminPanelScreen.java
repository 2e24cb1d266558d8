/*
 * Shows a centred 260 by 150 panel where an admin renames a trader NPC and can jump to its
 * inventory editor. Each init builds a name box, seeded with the name passed in, plus three
 * buttons. Each frame redraws the labels and parses the box's current text through ColorCodeUtils
 * for a live preview. The OK button sends the box text in an UpdateTraderNamePacket keyed by the
 * trader id. The inventory button sends that same rename first, then a RequestTraderEditPacket,
 * and then closes, so both requests leave in that order.
 */
package net.zenmetor.bellamod.client.gui.screens;

import javax.annotation.Nonnull;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.zenmetor.bellamod.client.gui.GuiTheme;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.network.packets.RequestTraderEditPacket;
import net.zenmetor.bellamod.network.packets.UpdateTraderNamePacket;
import net.zenmetor.bellamod.util.ColorCodeUtils;

/**
 * Admin panel for a trader NPC. Lets the admin edit the trader's display name
 * (with a color-code preview) or open the inventory editor.
 */
@OnlyIn(Dist.CLIENT)
public class NpcAdminPanelScreen extends Screen {

    private static final int PANEL_W = 260;
    private static final int PANEL_H = 150;

    private final String traderId;
    private final int entityId;
    private final String displayName;

    private int leftPos;
    private int topPos;
    private EditBox nameEdit;

    public NpcAdminPanelScreen(String traderId, int entityId, String displayName) {
        super(Component.m_237115_("bellamod.npc.admin.title"));
        this.traderId = traderId;
        this.entityId = entityId;
        // A null name becomes empty, so setting the box value and the preview never see null.
        this.displayName = displayName != null ? displayName : "";
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Recomputed on each init so a resize re-centres the panel; a 427-wide screen gives (427 -
        // 260) / 2 = 83.
        leftPos = (this.f_96543_ - PANEL_W) / 2;
        topPos = (this.f_96544_ - PANEL_H) / 2;

        nameEdit = new EditBox(this.f_96547_, leftPos + 50, topPos + 54, 150, 16,
                Component.m_237115_("bellamod.npc.admin.name"));
        // Names longer than 64 characters cannot be typed into the box. The limit is set before
        // the value, so a stored name is not cut to the box's default 32.
        nameEdit.m_94199_(64);
        nameEdit.m_94144_(displayName);
        nameEdit.m_257771_(Component.m_237115_("bellamod.trader.edit.name_hint"));
        this.m_142416_(nameEdit);

        // OK sits at x + 204, just right of the box, which ends at x + 200; it only sends the
        // rename and leaves the screen open.
        this.m_142416_(Button.m_253074_(Component.m_237113_("OK"),
                b -> NetworkHandler.sendToServer(
                        new UpdateTraderNamePacket(traderId, nameEdit.m_94155_())))
                .m_252987_(leftPos + PANEL_W - 56, topPos + 54, 32, 16)
                .m_253136_());

        this.m_142416_(Button.m_253074_(
                Component.m_237115_("bellamod.npc.admin.edit_inventory"), b -> {
                    NetworkHandler.sendToServer(new UpdateTraderNamePacket(traderId, nameEdit.m_94155_()));
                    NetworkHandler.sendToServer(new RequestTraderEditPacket(traderId));
                    m_7379_();
                })
                .m_252987_(leftPos + 70, topPos + PANEL_H - 32, 120, 20)
                .m_253136_());

        // The close button sits at the title bar's top right and sends nothing, so a name typed
        // but not confirmed is dropped.
        this.m_142416_(Button.m_253074_(Component.m_237115_("bellamod.gui.close"), b -> m_7379_())
                .m_252987_(leftPos + PANEL_W - 40, topPos + 2, 36, 20)
                .m_253136_());
    }

    @Override
    public void m_88315_(@Nonnull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);

        int x = leftPos, y = topPos;
        GuiTheme.drawPanelBackground(g, x, y, PANEL_W, PANEL_H);
        GuiTheme.drawTitleBar(g, x, y, PANEL_W);
        g.m_280653_(f_96547_, Component.m_237115_("bellamod.npc.admin.title"),
                x + PANEL_W / 2, y + 7, 0xFFD4AF37);

        // Role label
        int ry = y + 30;
        g.m_280056_(f_96547_, Component.m_237115_("bellamod.npc.admin.role").getString() + ":",
                x + 12, ry, 0xFFAAAAAA, false);
        g.m_280614_(f_96547_, Component.m_237115_("bellamod.npc.type.trader"),
                x + 50, ry, 0xFFFFFFFF, false);

        ry += 22;
        // Drawn 4 pixels below the row, at y + 56, so the label lines up with the edit box that
        // starts at topPos + 54.
        g.m_280056_(f_96547_, Component.m_237115_("bellamod.npc.admin.name").getString() + ":", x + 12, ry + 4, 0xFFAAAAAA, false);

        ry += 26;
        // Parsed from the box every frame, so the preview follows typing without any change
        // listener.
        Component preview = ColorCodeUtils.parse(nameEdit.m_94155_());
        g.m_280056_(f_96547_, "Preview:", x + 12, ry, 0xFF666666, false);
        g.m_280614_(f_96547_, preview, x + 60, ry, 0xFFFFFFFF, false);

        ry += 18;
        g.m_280056_(f_96547_, "ID:", x + 12, ry, 0xFF666666, false);
        g.m_280056_(f_96547_, traderId, x + 50, ry, 0xFF888888, false);

        // The base render comes last so the edit box and buttons draw over the panel background.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        // Returning false keeps a singleplayer game running while the panel is open.
        return false;
    }
}

/*
 * Shows a small centred dialog for picking an NPC type and confirming a spawn at the block
 * position given to the constructor. The arrow buttons step selectedType through NpcType.values()
 * with wrap-around and then rebuild the widgets. The draw method shows the chosen type's label and
 * the coordinates. Confirming sends a SpawnTraderPacket for spawnPos and calls m_7379_, whatever
 * type is selected.
 */
package net.zenmetor.bellamod.client.gui.screens;

import javax.annotation.Nonnull;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.network.packets.SpawnTraderPacket;

@OnlyIn(Dist.CLIENT)
public class CreateNpcScreen extends Screen {

    private static final int PANEL_W = 240;
    private static final int PANEL_H = 140;

    /**
     * Each constant carries the language key that labels it in the dialog; TRADER is the only
     * constant.
     */
    public enum NpcType {
        TRADER("bellamod.npc.type.trader");

        public final String langKey;

        NpcType(String langKey) {
            this.langKey = langKey;
        }
    }

    private static final NpcType[] TYPES = NpcType.values();

    private final BlockPos spawnPos;

    /**
     * Index into TYPES, kept in range by the arrow buttons' modulo arithmetic.
     */
    private int selectedType = 0;
    private int leftPos;
    private int topPos;

    public CreateNpcScreen(BlockPos spawnPos) {
        super(Component.m_237115_("bellamod.npc.create.title"));
        this.spawnPos = spawnPos;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        leftPos = (this.f_96543_ - PANEL_W) / 2;
        topPos = (this.f_96544_ - PANEL_H) / 2;

        this.m_142416_(Button.m_253074_(Component.m_237113_("<"), button -> {
            // Adding TYPES.length before the modulo keeps the index non-negative: with 3 types, 0
            // becomes (0-1+3)%3 = 2; with the single TRADER type both arrows leave it at 0.
            selectedType = (selectedType - 1 + TYPES.length) % TYPES.length;

            this.refreshButtons();
        }).m_252987_(leftPos + 20, topPos + 60, 20, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_(">"), button -> {
            selectedType = (selectedType + 1) % TYPES.length;

            this.refreshButtons();
        }).m_252987_(leftPos + PANEL_W - 40, topPos + 60, 20, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237115_("bellamod.npc.create.confirm"), button -> {
            // The request carries only spawnPos; selectedType is not sent.
            NetworkHandler.sendToServer(new SpawnTraderPacket(this.spawnPos));
            this.m_7379_();
        }).m_252987_(leftPos + (PANEL_W - 100) / 2, topPos + PANEL_H - 40, 100, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237115_("bellamod.gui.close"), button -> m_7379_()).m_252987_(leftPos + PANEL_W - 32, topPos + 3, 28, 18).m_253136_());
    }

    /**
     * Runs m_169413_ and then m_7856_, which works out the panel position again and adds all four
     * buttons anew.
     */
    private void refreshButtons() {
        this.m_169413_();
        this.m_7856_();
    }

    @Override
    public void m_88315_(@Nonnull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        int x = leftPos, y = topPos;
        // The panel is a dark fill with four 1-pixel grey edges, a 22-pixel header strip holding
        // the centred title, and a separator line inset 4 pixels below it.
        g.m_280509_(x, y, x + PANEL_W, y + PANEL_H, 0xFF1A1A1A);
        g.m_280509_(x, y, x + PANEL_W, y + 1, 0xFF555555);
        g.m_280509_(x, y + PANEL_H - 1, x + PANEL_W, y + PANEL_H, 0xFF555555);
        g.m_280509_(x, y, x + 1, y + PANEL_H, 0xFF555555);
        g.m_280509_(x + PANEL_W - 1, y, x + PANEL_W, y + PANEL_H, 0xFF555555);
        g.m_280509_(x, y, x + PANEL_W, y + 22, 0xFF2A2A2A);
        g.m_280653_(this.f_96547_, Component.m_237115_("bellamod.npc.create.title"), x + PANEL_W / 2, y + 7, 0xFFD4AF37);
        g.m_280509_(x + 4, y + 22, x + PANEL_W - 4, y + 23, 0xFF444444);

        g.m_280653_(this.f_96547_, Component.m_237115_("bellamod.npc.create.select_type"), x + PANEL_W / 2, y + 36, 0xFFAAAAAA);
        NpcType type = TYPES[selectedType];
        g.m_280653_(this.f_96547_, Component.m_237115_(type.langKey), x + PANEL_W / 2, y + 65, 0xFFFFFFFF);
        // The coordinates are shown as plain text, for example "10, 64, -5".
        String coords = spawnPos.m_123341_() + ", " + spawnPos.m_123342_() + ", " + spawnPos.m_123343_();
        g.m_280653_(this.f_96547_, Component.m_237113_(coords), x + PANEL_W / 2, y + 84, 0xFF666666);

        // super is called after the panel is drawn, so anything it draws appears on top of it.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}

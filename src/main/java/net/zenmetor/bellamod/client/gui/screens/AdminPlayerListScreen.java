/*
 * Shows a scrollable, filterable list of known players from ClientKnownPlayersCache, and a click
 * on a row asks the server for that player's admin panel. m_7856_ places the filter field, sends
 * RequestKnownPlayersPacket when needed and copies the cache. m_86600_ copies the cache again
 * whenever its contents differ, so a late server reply still shows up. Each copy and each filter
 * edit runs rebuildList, which filters, sorts and clamps the scroll offset. The drawing, click and
 * wheel handlers then share filteredPlayers, scroll and an 18-pixel row height.
 */
package net.zenmetor.bellamod.client.gui.screens;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.zenmetor.bellamod.client.ClientKnownPlayersCache;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.network.packets.RequestAdminPanelPacket;
import net.zenmetor.bellamod.network.packets.RequestKnownPlayersPacket;

public class AdminPlayerListScreen extends Screen {

    /**
     * Fixed panel size in pixels. The panel is centred by subtracting this from the screen size
     * and halving, so a 480-wide screen gives leftPos (480 - 360) / 2 = 60.
     */
    private static final int WIDTH = 360;
    private static final int HEIGHT = 260;

    private final Screen parent;
    private EditBox filterField;
    /**
     * A snapshot of the cache, compared against it to spot updates. filteredPlayers is the sorted,
     * filtered view that drawing and click handling index into.
     */
    private List<ClientKnownPlayersCache.KnownPlayer> knownPlayers = new ArrayList<>();
    private List<ClientKnownPlayersCache.KnownPlayer> filteredPlayers = new ArrayList<>();
    /**
     * Pixel offset into the list, kept between 0 and the content height minus the visible list
     * height.
     */
    private int scroll;
    /**
     * Set once the first request is sent. Later runs of m_7856_ on this instance then request
     * again only while the cache is empty.
     */
    private boolean dataRequested = false;

    public AdminPlayerListScreen(Screen parent) {
        super(Component.m_237115_("bellamod.admin.player_list.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int leftPos = (this.f_96543_ - WIDTH) / 2;
        int topPos = (this.f_96544_ - HEIGHT) / 2;

        int filterY = topPos + 28;
        this.filterField = new EditBox(Minecraft.m_91087_().f_91062_,
                leftPos + 10, filterY, WIDTH - 20, 18,
                Component.m_237115_("bellamod.admin.player_list.filter"));
        // Every text change filters again and clamps scroll again.
        this.filterField.m_94151_(value -> rebuildList());
        this.m_142416_(this.filterField);

        // Request player data from server only if we don't have it or cache is empty
        if (ClientKnownPlayersCache.isEmpty() || !dataRequested) {
            dataRequested = true;
            NetworkHandler.sendToServer(new RequestKnownPlayersPacket());
        }

        // Copied into a new list, so later cache contents can be compared against this snapshot in
        // m_86600_.
        this.knownPlayers = new ArrayList<>(ClientKnownPlayersCache.get());
        rebuildList();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Check if cache data was updated (when server responds), online states included
        if (!ClientKnownPlayersCache.get().equals(knownPlayers)) {
            // Use cached data when server responds
            this.knownPlayers = new ArrayList<>(ClientKnownPlayersCache.get());
            rebuildList();
        }
    }

    /**
     * Matches case-insensitively on the name, skipped when it is null, or on the UUID string; an
     * empty filter keeps everyone. Sorting uses the lowercased name, or the UUID string when the
     * name is null or empty. Before the filter field exists, the filter counts as empty.
     */
    private void rebuildList() {
        String filter = filterField != null ? filterField.m_94155_().toLowerCase() : "";
        this.filteredPlayers = knownPlayers.stream()
                .filter(p -> filter.isEmpty() ||
                        (p.name() != null && p.name().toLowerCase().contains(filter)) ||
                        p.uuid().toString().toLowerCase().contains(filter))
                .sorted(Comparator.comparing(p -> ((p.name() != null && !p.name().isEmpty()) ? p.name() : p.uuid().toString()).toLowerCase()))
                .toList();

        // Clamped here because a shorter list can leave the old offset past its end. For example,
        // 10 matches give 180 pixels of content, so against a 150-pixel list maxScroll is 30.
        int listHeight = getListHeight();
        int contentHeight = filteredPlayers.size() * 18;
        int maxScroll = Math.max(0, contentHeight - listHeight);
        scroll = Math.max(0, Math.min(maxScroll, scroll));
    }

    /**
     * Before the filter field exists this gives HEIGHT - 60 = 200. Otherwise the list starts 10
     * pixels below the position taken from the filter field, ends 40 pixels above the panel
     * bottom, and is never less than 40 tall.
     */
    private int getListHeight() {
        if (filterField == null) return Math.max(40, HEIGHT - 60);
        int topPos = (this.f_96544_ - HEIGHT) / 2;
        int listTop = filterField.m_252907_() + filterField.m_93694_() + 10;
        return Math.max(40, HEIGHT - (listTop - topPos) - 40);
    }

    @Override
    public void m_88315_(@Nonnull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        int leftPos = (this.f_96543_ - WIDTH) / 2;
        int topPos = (this.f_96544_ - HEIGHT) / 2;

        int bgColor = 0xFF2B2B2B;
        int borderColor = 0xFF000000;
        // The second call is inset by one pixel on every side from the first.
        graphics.m_280509_(leftPos, topPos, leftPos + WIDTH, topPos + HEIGHT, borderColor);
        graphics.m_280509_(leftPos + 1, topPos + 1, leftPos + WIDTH - 1, topPos + HEIGHT - 1, bgColor);

        graphics.m_280614_(this.f_96547_, this.f_96539_, leftPos + 10, topPos + 6, 0xFFFFFF, false);

        // The same list geometry is recomputed in m_6375_ and m_6050_, so a layout change must be
        // made in all three.
        int listTop = filterField.m_252907_() + filterField.m_93694_() + 10;
        int listHeight = getListHeight();
        int listX = leftPos + 10;
        int listWidth = WIDTH - 20;

        renderList(graphics, listX, listTop, listWidth, listHeight, mouseX, mouseY);

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Rows are laid out from y - scroll at 18 pixels each. Only rows that overlap the visible band
     * are drawn, but startY advances for every row so later rows keep their places.
     */
    private void renderList(GuiGraphics graphics, int x, int y, int width, int height, int mouseX, int mouseY) {
        graphics.m_280588_(x, y, x + width, y + height);
        int startY = y - scroll;
        int itemHeight = 18;
        for (ClientKnownPlayersCache.KnownPlayer kp : filteredPlayers) {
            if (startY + itemHeight >= y && startY <= y + height) {
                boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= startY && mouseY <= startY + itemHeight;
                if (hovered) {
                    graphics.m_280509_(x, startY, x + width, startY + itemHeight, 0x33FFFFFF);
                }

                ItemStack head = new ItemStack(Items.f_42680_);
                graphics.m_280480_(head, x + 2, startY + 1);

                // Text starts 22 pixels in, leaving room for the head item drawn 2 pixels from the
                // left.
                int textX = x + 22;
                String name = (kp.name() == null || kp.name().isEmpty()) ? kp.uuid().toString() : kp.name();
                // A filled circle marks online players and a hollow one offline players, with
                // green text versus grey.
                String line = (kp.online() ? "\u25cf " : "\u25cb ") + name;
                int color = kp.online() ? 0xFF55FF55 : 0xFFCCCCCC;
                graphics.m_280056_(this.f_96547_, line, textX, startY + 5, color, false);
            }
            startY += itemHeight;
        }
        graphics.m_280618_();

        int contentHeight = filteredPlayers.size() * itemHeight;
        int maxScroll = Math.max(0, contentHeight - height);
        if (maxScroll > 0) {
            // The thumb length is the visible fraction of the track, at least 10. With height 150
            // and content 300 it is 75, and its top moves from y to y + height - barHeight as
            // scroll goes from 0 to maxScroll.
            int barHeight = Math.max(10, (int) (height * ((double) height / contentHeight)));
            int barY = y + (int) ((height - barHeight) * ((double) scroll / maxScroll));
            graphics.m_280509_(x + width - 3, y, x + width - 1, y + height, 0xFF2A2A2A);
            graphics.m_280509_(x + width - 3, barY, x + width - 1, barY + barHeight, 0xFFB0B0B0);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A click that the superclass handles is not treated as a row click.
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        int leftPos = (this.f_96543_ - WIDTH) / 2;
        int listTop = filterField.m_252907_() + filterField.m_93694_() + 10;
        int listHeight = getListHeight();
        int listX = leftPos + 10;
        int listWidth = WIDTH - 20;

        if (mouseY >= listTop && mouseY <= listTop + listHeight && mouseX >= listX && mouseX <= listX + listWidth) {
            // The row index comes from the click's offset into the scrolled content. A click 40
            // pixels below listTop with scroll 20 gives (40 + 20) / 18 = 3.
            int index = (int) ((mouseY - listTop + scroll) / 18); // itemHeight = 18
            if (index >= 0 && index < filteredPlayers.size()) {
                ClientKnownPlayersCache.KnownPlayer kp = filteredPlayers.get(index);
                // Sends the chosen UUID, then runs m_7379_, which returns to the parent screen.
                NetworkHandler.sendToServer(new RequestAdminPanelPacket(kp.uuid()));
                this.m_7379_();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int leftPos = (this.f_96543_ - WIDTH) / 2;
        int listTop = filterField.m_252907_() + filterField.m_93694_() + 10;
        int listHeight = getListHeight();
        int listX = leftPos + 10;
        int listWidth = WIDTH - 20;
        if (mouseY >= listTop && mouseY <= listTop + listHeight && mouseX >= listX && mouseX <= listX + listWidth) {
            int contentHeight = filteredPlayers.size() * 18;
            int maxScroll = Math.max(0, contentHeight - listHeight);
            // Each wheel unit moves 10 pixels, and a positive delta moves toward the top. The
            // result is clamped to 0..maxScroll.
            scroll = (int) Math.max(0, Math.min(maxScroll, scroll - delta * 10));
            return true;
        }
        // Outside the list, the event goes to the superclass.
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_7379_() {
        // Returns to the screen given to the constructor.
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}

/*
 * Lets a user pick a set of player UUIDs from a client-side cache of known players and choose
 * whether that set acts as a whitelist or a blacklist. Two scrollable columns show unselected
 * players on the left and selected ones on the right, and clicking a row moves its UUID to the
 * other column. The filter box narrows both columns by name or UUID substring. Every change to the
 * selection, the filter or the cache runs rebuildLists, which recomputes both columns and clamps
 * their scroll offsets. Save hands a copy of the selection and the mode to the callback and
 * returns to the parent screen, while cancel returns without calling it.
 */
package net.zenmetor.bellamod.client.gui.screens;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.zenmetor.bellamod.client.ClientKnownPlayersCache;
import net.zenmetor.bellamod.client.gui.components.IconButton;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.network.packets.RequestKnownPlayersPacket;

public class WhitelistSelectionScreen extends Screen {
  private static final int WIDTH = 360;
  private static final int HEIGHT = 260;
  private static final int MODE_BUTTON_WIDTH = 140;
  private static final int LABEL_BOTTOM_MARGIN = 8;
  private final Screen parent;
  /**
   * Receives the chosen UUIDs and the mode (true for whitelist), and is called only when save is
   * pressed.
   */
  private final BiConsumer<List<UUID>, Boolean> onDone;
  private final List<UUID> selectedInitial;
  private EditBox filterField;
  private CycleButton<Boolean> modeButton;
  private List<ClientKnownPlayersCache.KnownPlayer> knownPlayers = new ArrayList<>();
  private List<ClientKnownPlayersCache.KnownPlayer> filteredAvailable = new ArrayList<>();
  private List<ClientKnownPlayersCache.KnownPlayer> filteredSelected = new ArrayList<>();
  private IconButton closeButton;
  private IconButton saveButton;
  /**
   * Working selection. UUIDs here that are absent from the cache are never shown, but they are
   * kept and still passed to onDone on save.
   */
  private final List<UUID> selectedPlayers = new ArrayList<>();
  /**
   * Pixel offset of the left column's content, kept between 0 and its row count times 18 minus the
   * visible height.
   */
  private int leftScroll;
  private int rightScroll;
  private boolean whitelistMode;
  private boolean whitelistModeInitial;

  public WhitelistSelectionScreen(Screen parent, List<UUID> selected, boolean whitelistMode,
                                   BiConsumer<List<UUID>, Boolean> onDone) {
    super(Component.m_237115_("bellamod.admin.ability.create_custom.open_whitelist"));
    this.parent = parent;
    this.onDone = onDone;
    // Copied so that later edits to the caller's list do not change what the first build starts
    // from. A null list is treated as an empty selection.
    this.selectedInitial = selected != null ? new ArrayList<>(selected) : new ArrayList<>();
    this.whitelistModeInitial = whitelistMode;
  }

  @Override
  protected void m_7856_() {
    super.m_7856_();
    // Working state starts from the constructor copies on the first build only (filter not yet
    // made); a later init, as on a resize, keeps the picks not yet passed to onDone.
    if (filterField == null) {
      selectedPlayers.clear();
      selectedPlayers.addAll(selectedInitial);
      whitelistMode = whitelistModeInitial;
    }

    // Centres the fixed 360x260 panel, so a 480-wide screen gives leftPos 60. The render, click
    // and scroll handlers repeat this arithmetic, so the layout constants must change together.
    int leftPos = (f_96543_ - WIDTH) / 2;
    int topPos = (f_96544_ - HEIGHT) / 2;

    // Top row: filter (left) and mode (right)
    int filterY = topPos + 28;
    int filterWidth = 194; // fits within 10px margins and leaves gap to mode
    filterField = new EditBox(Minecraft.m_91087_().f_91062_, leftPos + 10, filterY, filterWidth, 18,
        Component.m_237115_("bellamod.admin.ability.create_custom.filter_available"));
    // Every keystroke in the filter refilters both columns.
    filterField.m_94151_(v -> rebuildLists());
    m_142416_(filterField);

    // Cycles between true (whitelist) and false (blacklist), starting from the working mode, and
    // writes each press straight to whitelistMode. It sits at leftPos+210, leaving 6px after the
    // filter, which ends at leftPos+204.
    modeButton = CycleButton.<Boolean>m_168894_(val -> val
        ? Component.m_237115_("bellamod.admin.ability.create_custom.whitelist_mode.whitelist")
        : Component.m_237115_("bellamod.admin.ability.create_custom.whitelist_mode.blacklist"))
        .m_168961_(new Boolean[] { true, false })
        .m_168948_(whitelistMode)
        .m_168936_(leftPos + WIDTH - MODE_BUTTON_WIDTH - 10, filterY, MODE_BUTTON_WIDTH, 18,
            Component.m_237115_("bellamod.admin.ability.create_custom.whitelist_mode"),
            (btn, val) -> whitelistMode = val);
    m_142416_(modeButton);

    int buttonSize = 20;
    int buttonSpacing = 6;
    // Two 20px buttons with 6px between them end 6px inside the right edge. Close sits at
    // leftPos+308 and save at leftPos+334, both 8px above the bottom.
    int buttonsX = leftPos + WIDTH - (buttonSize * 2 + buttonSpacing) - 6;
    int buttonsY = topPos + HEIGHT - buttonSize - 8;

    closeButton = new IconButton(buttonsX, buttonsY, buttonSize, buttonSize,
        Component.m_237115_("bellamod.gui.cancel"), this::m_7379_,
        new ItemStack(Items.f_42127_));
    m_142416_(closeButton);

    saveButton = new IconButton(buttonsX + buttonSize + buttonSpacing, buttonsY, buttonSize, buttonSize,
        Component.m_237115_("bellamod.gui.save"), () -> {
          // Passes a copy so that later edits on this screen cannot alter the list the callback
          // received.
          onDone.accept(new ArrayList<>(selectedPlayers), whitelistMode);
          m_7379_();
        }, new ItemStack(Items.f_42616_));
    m_142416_(saveButton);

    // An empty cache triggers a server request. The reply arrives later and is picked up by the
    // per-tick check, so the columns may start out empty.
    if (ClientKnownPlayersCache.isEmpty()) {
      NetworkHandler.sendToServer(new RequestKnownPlayersPacket());
    }
    knownPlayers = new ArrayList<>(ClientKnownPlayersCache.get());

    rebuildLists();
  }

  @Override
  public void m_86600_() {
    super.m_86600_();
    // Update list if cache changed
    if (!ClientKnownPlayersCache.get().equals(knownPlayers)) {
      knownPlayers = new ArrayList<>(ClientKnownPlayersCache.get());
      rebuildLists();
    }
  }

  @Override
  public void m_88315_(@Nonnull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    // Draws the background first, then the panel, text and lists, and the widgets last so they
    // appear on top.
    this.m_280273_(g);

    int leftPos = (f_96543_ - WIDTH) / 2;
    int topPos = (f_96544_ - HEIGHT) / 2;

    // Background panel with border
    final int bgColor = 0xFF2B2B2B;      // Panel fill
    final int borderColor = 0xFF000000;   // Outer stroke
    g.m_280509_(leftPos, topPos, leftPos + WIDTH, topPos + HEIGHT, borderColor);
    g.m_280509_(leftPos + 1, topPos + 1, leftPos + WIDTH - 1, topPos + HEIGHT - 1, bgColor);

    // Title
    g.m_280614_(this.f_96547_, this.f_96539_, leftPos + 10, topPos + 6, 0xFFFFFF, false);

    // Section labels
    int labelsY = getLabelsY();
    g.m_280614_(this.f_96547_, Component.m_237115_("bellamod.admin.ability.create_custom.available_players"), leftPos + 10, labelsY, 0xA0A0A0, false);
    g.m_280614_(this.f_96547_, Component.m_237115_("bellamod.admin.ability.create_custom.selected_players"), leftPos + 180 + 5, labelsY, 0xA0A0A0, false);

    // Render lists
    renderLists(g, mouseX, mouseY, leftPos, topPos);

    // Render widgets
    super.m_88315_(g, mouseX, mouseY, partialTick);
  }

  private void renderLists(GuiGraphics g, int mouseX, int mouseY, int leftPos, int topPos) {
    int listTop = getListTop();
    // With the filter at topPos+28 and 18px tall, the labels sit at topPos+56 and the lists start
    // at topPos+64. That leaves 260-64-40 = 156px of list height, matching getListHeight.
    int listHeight = HEIGHT - (listTop - topPos) - 40;
    int itemHeight = 18;
    int halfWidth = 165;

    int leftX = leftPos + 10;
    // The right column starts at leftPos+185, 10px after the left one ends, lining up with the
    // selected-players label.
    int rightX = leftX + halfWidth + 10;

    // Left list (available)
    renderColumn(g, leftX, listTop, halfWidth, listHeight, itemHeight,
        filteredAvailable, leftScroll, mouseX, mouseY, true);

    // Right list (selected)
    renderColumn(g, rightX, listTop, halfWidth, listHeight, itemHeight,
        filteredSelected, rightScroll, mouseX, mouseY, false);
  }

  private void renderColumn(GuiGraphics g, int x, int y, int width, int height, int itemHeight,
                             List<ClientKnownPlayersCache.KnownPlayer> entries, int scroll,
                             int mouseX, int mouseY, boolean addOnClick) {
    // Rows are laid out from the scrolled origin. Scissor clipping between y and y+height cuts off
    // rows that straddle the edges.
    int startY = y - scroll;
    int clipY1 = y;
    int clipY2 = y + height;

    g.m_280588_(x, clipY1, x + width, clipY2);

    for (ClientKnownPlayersCache.KnownPlayer entry : entries) {
      // Skips drawing rows that lie wholly outside the box but still advances startY for them.
      if (startY + itemHeight >= clipY1 && startY <= clipY2) {
        boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= startY && mouseY <= startY + itemHeight;
        if (hovered) {
          g.m_280509_(x, startY, x + width, startY + itemHeight, 0x33FFFFFF);
        }
        g.m_280480_(new ItemStack(Items.f_42680_), x + 2, startY + 1); // player head
        int textX = x + 22;
        // A blank name falls back to the UUID text.
        String name = entry.name().isEmpty() ? entry.uuid().toString() : entry.name();
        // A filled circle marks online players and a hollow circle offline ones.
        String line = (entry.online() ? "\u25cf " : "\u25cb ") + name + " (" + entry.uuid() + ")";
        int color = entry.online() ? 0xFF55FF55 : 0xFFCCCCCC;
        g.m_280056_(f_96547_, line, textX, startY + 5, color, false);
      }
      startY += itemHeight;
    }

    g.m_280618_();
    // scrollbar
    int contentHeight = entries.size() * itemHeight;
    // Example: 10 rows give 180px of content in a 156px box, so maxScroll is 24. The thumb is
    // max(10, 156*156/180) = 135px, and at scroll 12 it sits (156-135)*0.5 = 10px below the top.
    int maxScroll = Math.max(0, contentHeight - height);
    if (maxScroll > 0) {
      int barHeight = Math.max(10, (int) (height * ((double) height / contentHeight)));
      int barY = y + (int) ((height - barHeight) * ((double) scroll / maxScroll));
      g.m_280509_(x + width - 3, y, x + width - 1, y + height, 0xFF2A2A2A);
      g.m_280509_(x + width - 3, barY, x + width - 1, barY + barHeight, 0xFFB0B0B0);
    }
  }

  private int getLabelsY() {
    // Labels sit 10px under the filter box. Before the filter exists this returns 0, which only
    // affects calls made before the first build.
    return filterField == null ? 0 : (filterField.m_252907_() + filterField.m_93694_() + 10);
  }

  private int getListTop() {
    return getLabelsY() + LABEL_BOTTOM_MARGIN;
  }

  /**
   * Splits the cached players into selected and unselected, keeps those matching the filter, and
   * sorts each column by lowercased name, with null names sorting as empty strings. Scroll offsets
   * are re-clamped because a column may have shrunk. For example, dropping from 20 rows to 5
   * (90px, less than 156) forces that column's offset to 0.
   */
  private void rebuildLists() {
    // The filter is matched case-insensitively against the name or the UUID string, so a partial
    // UUID also finds a player.
    String filter = filterField != null ? filterField.m_94155_().toLowerCase() : "";
    // Selected (right) first
    filteredSelected = knownPlayers.stream()
        .filter(p -> selectedPlayers.contains(p.uuid()))
        .filter(p -> filter.isEmpty() || (p.name() != null && p.name().toLowerCase().contains(filter)) || p.uuid().toString().toLowerCase().contains(filter))
        .sorted(Comparator.comparing(p -> (p.name() == null ? "" : p.name()).toLowerCase()))
        .toList();
    // Available (left)
    filteredAvailable = knownPlayers.stream()
        .filter(p -> !selectedPlayers.contains(p.uuid()))
        .filter(p -> filter.isEmpty() || (p.name() != null && p.name().toLowerCase().contains(filter)) || p.uuid().toString().toLowerCase().contains(filter))
        .sorted(Comparator.comparing(p -> (p.name() == null ? "" : p.name()).toLowerCase()))
        .toList();
    leftScroll = clampScroll(leftScroll, filteredAvailable.size(), getListHeight());
    rightScroll = clampScroll(rightScroll, filteredSelected.size(), getListHeight());
  }

  private int getListHeight() {
    // Before the filter exists this falls back to 200px. Afterwards it gives the same 156px figure
    // as renderLists for the fixed panel, and never less than 40.
    if (filterField == null) return Math.max(40, HEIGHT - 60);
    int topPos = (f_96544_ - HEIGHT) / 2;
    int listTop = getListTop();
    return Math.max(40, HEIGHT - (listTop - topPos) - 40);
  }

  /**
   * Clamps to the range 0 to items*18 - height, or to 0 when all rows fit. The row height of 18 is
   * hard-coded here as in the other methods.
   */
  private int clampScroll(int scroll, int items, int height) {
    int content = items * 18;
    int max = Math.max(0, content - height);
    return Math.max(0, Math.min(max, scroll));
  }

  @Override
  public boolean m_6375_(double mouseX, double mouseY, int button) {
    // Widgets get the click first, so clicks on the filter or the buttons never reach the lists.
    if (super.m_6375_(mouseX, mouseY, button)) return true;

    int leftPos = (f_96543_ - WIDTH) / 2;
    int listTop = getListTop();
    int listHeight = getListHeight();
    int itemHeight = 18;
    int halfWidth = 165;

    int leftX1 = leftPos + 10;
    int leftX2 = leftX1 + halfWidth;
    int rightX1 = leftX2 + 10;
    int rightX2 = rightX1 + halfWidth;

    // Clicks above or below the list band, or in the 10px gap between the columns, fall through as
    // unhandled.
    if (mouseY < listTop || mouseY > listTop + listHeight) return false;

    if (mouseX >= leftX1 && mouseX <= leftX2) {
      // The row index adds the scroll offset back: a click 40px below listTop with leftScroll 10
      // gives (40+10)/18 = row 2. The bound check ignores clicks below the last row.
      int index = (int) ((mouseY - listTop + leftScroll) / itemHeight);
      if (index >= 0 && index < filteredAvailable.size()) {
        // Move to selected
        UUID id = filteredAvailable.get(index).uuid();
        // This cannot add a duplicate, since the left column only holds UUIDs that are not already
        // selected.
        selectedPlayers.add(id);
        rebuildLists();
        return true;
      }
    } else if (mouseX >= rightX1 && mouseX <= rightX2) {
      int index = (int) ((mouseY - listTop + rightScroll) / itemHeight);
      if (index >= 0 && index < filteredSelected.size()) {
        // Remove from selected
        UUID id = filteredSelected.get(index).uuid();
        selectedPlayers.remove(id);
        rebuildLists();
        return true;
      }
    }

    return false;
  }

  @Override
  public boolean m_6050_(double mouseX, double mouseY, double delta) {
    int leftPos = (f_96543_ - WIDTH) / 2;
    int listTop = getListTop();
    int listHeight = getListHeight();
    int halfWidth = 165;

    int leftX1 = leftPos + 10;
    int leftX2 = leftX1 + halfWidth;
    int rightX1 = leftX2 + 10;
    int rightX2 = rightX1 + halfWidth;

    if (mouseY >= listTop && mouseY <= listTop + listHeight) {
      if (mouseX >= leftX1 && mouseX <= leftX2) {
        // Each wheel unit moves the list 10px. A positive delta (wheel up) lowers the offset and
        // shows earlier rows.
        leftScroll = clampScroll(leftScroll - (int) (delta * 10), filteredAvailable.size(), listHeight);
        return true;
      } else if (mouseX >= rightX1 && mouseX <= rightX2) {
        rightScroll = clampScroll(rightScroll - (int) (delta * 10), filteredSelected.size(), listHeight);
        return true;
      }
    }
    // Outside both columns the event goes to the default handling.
    return super.m_6050_(mouseX, mouseY, delta);
  }

  @Override
  public void m_7379_() {
    // Only switches back to the parent screen. The cancel button calls this directly, so leaving
    // without saving discards the picks.
    Minecraft.m_91087_().m_91152_(parent);
  }

  @Override
  public boolean m_7043_() {
    return false;
  }
}

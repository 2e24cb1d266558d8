/*
 * Maps curio slot ids to a screen zone and an order value, and gives left and right column counts
 * for the client. A layout pushed from the server in an NBT tag takes precedence while it is set.
 * Otherwise a layout is read lazily from the bundled JSON resource and cached for later calls.
 * Both sources start from the built-in default table and override entries by id, and column counts
 * are clamped to the range 2 to 4.
 */
package net.zenmetor.bellamod.client.gui.extensions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.GsonHelper;
import net.zenmetor.bellamod.BellaMod;

public final class CuriosLayout {
    /**
     * Any zone string that names none of these constants resolves to OVERFLOW in parseZone.
     */
    public enum Zone {
        LEFT, RIGHT, BOTTOM, OVERFLOW
    }

    public record Entry(Zone zone, int order) {}

    /**
     * Resource-backed layout, null until the first getter call runs load, then reused for the rest
     * of the session.
     */
    private static Map<String, Entry> cachedLayout;
    private static int cachedLeftColumns = 2;
    private static int cachedRightColumns = 2;

    /**
     * While non-null, this map wins over the resource layout. The two column fields stay 0
     * whenever it is cleared.
     */
    private static Map<String, Entry> serverLayout;
    private static int serverLeftColumns = 0;
    private static int serverRightColumns = 0;

    private static final int MIN_COLUMNS = 2;
    private static final int MAX_COLUMNS = 4;

    private CuriosLayout() {
    }

    public static void setServerLayout(CompoundTag tag) {
        // A null or empty tag means no server override, so the getters fall back to the resource
        // layout.
        if (tag == null || tag.m_128456_()) {
            clearServerLayout();
            return;
        }
        // Missing keys read as 0 and clamp up to 2, and a sent value of 7 becomes 4.
        serverLeftColumns = clampColumns(tag.m_128451_("LeftColumns"));
        serverRightColumns = clampColumns(tag.m_128451_("RightColumns"));
        Map<String, Entry> map = new HashMap<String, Entry>(defaultLayout());
        // Type 10 is the NBT compound type, so only compound elements of the Slots list are read.
        ListTag slots = tag.m_128437_("Slots", 10);
        for (int i = 0; i < slots.size(); ++i) {
            CompoundTag slot = slots.m_128728_(i);
            String id = slot.m_128461_("Id");
            // A missing Zone reads as an empty string, which matches no constant and becomes
            // OVERFLOW.
            Zone zone = CuriosLayout.parseZone(slot.m_128461_("Zone"));
            int order = slot.m_128451_("Order");
            // Entries override defaults with the same id, and new ids are added alongside the
            // defaults.
            map.put(id, new Entry(zone, order));
        }
        serverLayout = Collections.unmodifiableMap(map);
    }

    public static void clearServerLayout() {
        serverLayout = null;
        serverLeftColumns = 0;
        serverRightColumns = 0;
    }

    public static Map<String, Entry> getLayout() {
        if (serverLayout != null) {
            return serverLayout;
        }
        if (cachedLayout == null) {
            CuriosLayout.load();
        }
        return cachedLayout;
    }

    public static int getLeftColumns() {
        // The resource layout is loaded here too, because cachedLeftColumns is only meaningful
        // after load.
        if (serverLayout != null && serverLeftColumns >= MIN_COLUMNS) {
            return serverLeftColumns;
        }
        if (cachedLayout == null) {
            CuriosLayout.load();
        }
        return cachedLeftColumns;
    }

    public static int getRightColumns() {
        if (serverLayout != null && serverRightColumns >= MIN_COLUMNS) {
            return serverRightColumns;
        }
        if (cachedLayout == null) {
            CuriosLayout.load();
        }
        return cachedRightColumns;
    }

    private static void load() {
        // Resetting to defaults first means that a missing resource or an IOException still leaves
        // the default table with 2 columns on each side.
        cachedLayout = new HashMap<String, Entry>(CuriosLayout.defaultLayout());
        cachedLeftColumns = 2;
        cachedRightColumns = 2;
        ResourceLocation location = new ResourceLocation("bellamod", "curios_layout.json");
        try {
            Optional<Resource> resourceOpt = Minecraft.m_91087_().m_91098_().m_213713_(location);
            if (resourceOpt.isPresent()) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(resourceOpt.get().m_215507_(), StandardCharsets.UTF_8))) {
                    JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                    cachedLeftColumns = CuriosLayout.clampColumns(GsonHelper.m_13824_(root, "leftColumns", 2));
                    cachedRightColumns = CuriosLayout.clampColumns(GsonHelper.m_13824_(root, "rightColumns", 2));
                    // A missing or non-object slots field is treated as an empty object, so only
                    // the defaults remain.
                    JsonObject slots = root.has("slots") && root.get("slots").isJsonObject() ? root.getAsJsonObject("slots") : new JsonObject();
                    for (Map.Entry<String, JsonElement> entry : slots.entrySet()) {
                        // Values that are not JSON objects are skipped and keep their default
                        // entry, if any.
                        if (!entry.getValue().isJsonObject()) continue;
                        JsonObject value = entry.getValue().getAsJsonObject();
                        // Absent fields default to overflow and order 0.
                        String zoneRaw = GsonHelper.m_13851_(value, "zone", "overflow");
                        int order = GsonHelper.m_13824_(value, "order", 0);
                        Zone zone = CuriosLayout.parseZone(zoneRaw);
                        cachedLayout.put(entry.getKey(), new Entry(zone, order));
                    }
                }
            }
        } catch (IOException e) {
            BellaMod.LOGGER.warn("Failed to load curios layout resource: {}", e.getMessage());
        }
        // The map is wrapped even after a failed read, and it is never modified after this point.
        cachedLayout = Collections.unmodifiableMap(cachedLayout);
    }

    private static int clampColumns(int value) {
        // For example, 1 becomes 2, 3 stays 3 and 9 becomes 4.
        return Math.max(MIN_COLUMNS, Math.min(MAX_COLUMNS, value));
    }

    private static Zone parseZone(String zone) {
        try {
            // Matching ignores case, so "left" gives LEFT, while "top" throws and falls to
            // OVERFLOW.
            return Zone.valueOf(zone.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return Zone.OVERFLOW;
        }
    }

    private static Map<String, Entry> defaultLayout() {
        // A fresh mutable map is built on each call, so callers can copy and change it freely. The
        // table puts three slots on the left, two on the right and nine at the bottom with orders
        // 0 to 8.
        HashMap<String, Entry> defaults = new HashMap<String, Entry>();
        defaults.put("helm", new Entry(Zone.LEFT, 0));
        defaults.put("gorget", new Entry(Zone.RIGHT, 0));
        defaults.put("pauldron", new Entry(Zone.LEFT, 1));
        defaults.put("bracer", new Entry(Zone.RIGHT, 1));
        defaults.put("tassets", new Entry(Zone.LEFT, 2));
        defaults.put("belt", new Entry(Zone.BOTTOM, 0));
        defaults.put("ring", new Entry(Zone.BOTTOM, 1));
        defaults.put("amulet", new Entry(Zone.BOTTOM, 2));
        defaults.put("dagger", new Entry(Zone.BOTTOM, 3));
        defaults.put("cuirass", new Entry(Zone.BOTTOM, 4));
        defaults.put("backpack", new Entry(Zone.BOTTOM, 5));
        defaults.put("back", new Entry(Zone.BOTTOM, 6));
        defaults.put("boots_extra", new Entry(Zone.BOTTOM, 7));
        defaults.put("gloves", new Entry(Zone.BOTTOM, 8));
        return defaults;
    }
}

/*
 * Reads the bellamod:curios_layout.json resource from a resource manager and turns it into an NBT
 * compound holding LeftColumns, RightColumns and a Slots list of Id/Zone/Order entries. Column
 * counts are clamped to 2..4. A missing resource or an IOException while reading yields
 * Optional.empty().
 */
package net.zenmetor.bellamod.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.GsonHelper;
import net.zenmetor.bellamod.BellaMod;

public final class CuriosLayoutLoader {
    /**
     * These are the bounds for both column counts. MIN_COLUMNS is also passed as the fallback when
     * a count key is absent.
     */
    private static final int MIN_COLUMNS = 2;
    private static final int MAX_COLUMNS = 4;

    private CuriosLayoutLoader() {
    }

    public static Optional<CompoundTag> loadFromServer(ResourceManager resourceManager) {
        ResourceLocation location = new ResourceLocation("bellamod", "curios_layout.json");
        try {
            Optional<Resource> resource = resourceManager.m_213713_(location);
            // If no such resource is found in the loaded packs, there is simply no layout; this is
            // not treated as an error.
            if (resource.isEmpty()) return Optional.empty();

            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(resource.get().m_215507_(), StandardCharsets.UTF_8))) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();

                // Out-of-range values are clamped rather than rejected: 7 becomes min(4,7)=4, and
                // 0 becomes max(2,0)=2.
                int leftColumns = clampColumns(GsonHelper.m_13824_(root, "leftColumns", MIN_COLUMNS));
                int rightColumns = clampColumns(GsonHelper.m_13824_(root, "rightColumns", MIN_COLUMNS));

                CompoundTag out = new CompoundTag();
                out.m_128405_("LeftColumns", leftColumns);
                out.m_128405_("RightColumns", rightColumns);

                ListTag slots = new ListTag();
                // Without a slots object, an empty Slots list is still written.
                if (root.has("slots") && root.get("slots").isJsonObject()) {
                    JsonObject slotsObj = root.getAsJsonObject("slots");
                    for (Map.Entry<String, JsonElement> entry : slotsObj.entrySet()) {
                        // Entries whose value is not a JSON object are skipped silently.
                        if (!entry.getValue().isJsonObject()) continue;
                        JsonObject value = entry.getValue().getAsJsonObject();
                        // Zone falls back to overflow and is upper-cased with Locale.ROOT, so
                        // "left" is stored as LEFT and a missing zone as OVERFLOW. Order falls
                        // back to 0.
                        String zoneRaw = GsonHelper.m_13851_(value, "zone", "overflow");
                        int order = GsonHelper.m_13824_(value, "order", 0);
                        CompoundTag slotTag = new CompoundTag();
                        // The JSON key becomes the slot Id, and entries follow the key order of
                        // the parsed object.
                        slotTag.m_128359_("Id", entry.getKey());
                        slotTag.m_128359_("Zone", zoneRaw.toUpperCase(Locale.ROOT));
                        slotTag.m_128405_("Order", order);
                        slots.add(slotTag);
                    }
                }
                out.m_128365_("Slots", slots);
                return Optional.of(out);
            }
        } catch (IOException e) {
            BellaMod.LOGGER.warn("Failed to load curios layout from server: {}", e.getMessage());
            return Optional.empty();
        }
    }

    private static int clampColumns(int value) {
        return Math.max(MIN_COLUMNS, Math.min(MAX_COLUMNS, value));
    }
}

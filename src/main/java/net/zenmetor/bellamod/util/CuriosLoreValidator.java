/*
 * Decides which Curios slots accept an item by reading markers in its display lore, and registers
 * that check with Curios as the predicate bellamod:lore_slot. The predicate accepts empty stacks
 * and stacks already sitting in the queried slot. Otherwise canItemFitInSlot looks for a lore line
 * holding a "[slot" marker together with the slot id or one of its keywords as a whole word.
 * Keywords start from built-in defaults, can be replaced per slot by curios_keywords.json, and are
 * loaded once and cached. hasAnySlotLore exposes only the marker test.
 */
package net.zenmetor.bellamod.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.zenmetor.bellamod.BellaMod;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public class CuriosLoreValidator {

    /**
     * The marker is matched as a prefix, so "[slot]", "[slot(head)]" and "[slot ring]" all carry
     * it after normalization.
     */
    private static final String SLOT_MARKER = "[slot";

    /**
     * Filled on the first call to keywords(). Nothing in this class resets it, so later edits to
     * the keywords file are not picked up by a running game.
     */
    private static Map<String, List<String>> cachedKeywords;

    /**
     * Rejestracja predykatu. Akceptujemy slot, gdy item już w nim siedzi
     * albo gdy jego lore ma marker [slot] pasujący do identyfikatora slota lub jego słów kluczowych.
     */
    public static void register() {
        BellaMod.LOGGER.info("Registering Curios lore-based slot validator 'bellamod:lore_slot'");
        CuriosApi.registerCurioPredicate(new ResourceLocation("bellamod", "lore_slot"), slotResult -> {
            ItemStack stack = slotResult.stack();
            if (stack.m_41619_()) return true; // puste sloty zawsze akceptujemy

            String slotId = slotResult.slotContext().identifier();
            int index = slotResult.slotContext().index();

            // 1) Jeśli ten sam item (referencja lub item+NBT) już siedzi w tym slocie - zaakceptuj
            boolean isAlreadyInSlot = false;
            try {
                LazyOptional<ICuriosItemHandler> inventoryOpt = CuriosApi.getCuriosInventory(slotResult.slotContext().entity());
                isAlreadyInSlot = inventoryOpt.map(handler -> {
                    Optional<ICurioStacksHandler> handlerOpt = handler.getStacksHandler(slotId);
                    return handlerOpt.map(stacksHandler -> {
                        ItemStack inSlot = stacksHandler.getStacks().getStackInSlot(index);
                        // Identity is checked alongside item-and-tag equality because the stack
                        // being validated may be the very instance already stored in the slot, or
                        // a copy of it.
                        boolean refMatch = (inSlot == stack);
                        boolean nbtMatch = !inSlot.m_41619_() && isSameItemAndNbt(inSlot, stack);
                        return !inSlot.m_41619_() && (refMatch || nbtMatch);
                    }).orElse(false);
                }).orElse(false);
            } catch (Exception e) {
                // A failure while inspecting the inventory is logged and counts as not already in
                // the slot, so the lore check still decides.
                BellaMod.LOGGER.warn("[CURIO-DIAG] Exception during slot check: {}", e.getMessage());
            }

            // Accepting an item that is already in place keeps an equipped item valid even if its
            // lore no longer names this slot.
            if (isAlreadyInSlot) return true;

            return canItemFitInSlot(stack, slotId);
        });
    }

    /**
     * Requires display.Lore to be a list of strings; with no display tag or no Lore the item is
     * refused. A line holding the marker passes if it contains the slot id or one of that slot's
     * keywords as a whole word. Example: slot "ring" with lore "[slot] Pierścień" passes through its
     * keyword, while slot "back" refuses "[slot backpack]".
     */
    private static boolean canItemFitInSlot(ItemStack stack, String slotId) {
        CompoundTag display = stack.m_41737_("display");
        // 9 = lista, 8 = string
        if (display == null || !display.m_128425_("Lore", 9)) {
            return false;
        }
        // Each entry may be JSON text or plain text; extractText handles both.
        ListTag loreList = display.m_128437_("Lore", 8);
        // A slot with no keyword entry gets an empty list, so only its own id can match.
        List<String> keywords = keywords().getOrDefault(slotId, List.of());

        for (int i = 0; i < loreList.size(); i++) {
            String raw = extractText(loreList.m_128778_(i));
            // After normalization the line is lowercase with formatting codes, braces and quotes
            // removed; for example "§6[Slot] Ring" becomes "[slot] ring".
            String line = normalize(raw);
            // Dopuszczalne formy: [slot], [slot]() lub [slot(head)]
            if (line.contains(SLOT_MARKER) || line.contains("[slot]")) {
                // dokładny identifier zawsze OK
                if (containsWord(line, slotId)) return true;
                // albo któreś ze słów kluczowych slota
                for (String kw : keywords) {
                    // The id or a keyword may appear anywhere on the marker line, not only inside
                    // the brackets. For example, "[slot] Plecy" fits slot back through its
                    // keyword.
                    if (containsWord(line, kw)) return true;
                }
            }
        }
        // Refusal also covers the case where a line names the slot without carrying the marker.
        return false;
    }

    private static boolean containsWord(String line, String word) {
        // (?U) makes \w Unicode-aware, so letters such as ę or ś count as word characters, and the
        // lookarounds require no word character on either side. Because underscore is a word
        // character, "back" does not match inside "backpack" or "back_slot". The word is
        // lowercased to meet the already-lowercased line, and a new Pattern is compiled on every
        // call.
        return Pattern.compile("(?U)(?<!\\w)" + Pattern.quote(word.toLowerCase()) + "(?!\\w)").matcher(line).find();
    }

    private static Map<String, List<String>> keywords() {
        if (cachedKeywords == null) {
            cachedKeywords = loadKeywords();
        }
        return cachedKeywords;
    }

    /** Domyślne słowa kluczowe, nadpisywane wpisami z curios_keywords.json. */
    private static Map<String, List<String>> loadKeywords() {
        Map<String, List<String>> result = new HashMap<>(defaultKeywords());
        Optional<JsonObject> fromResources = readKeywordsResource();
        if (fromResources.isEmpty()) {
            return result;
        }
        JsonObject root = fromResources.get();
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            JsonElement value = entry.getValue();
            // Only array values count; a key mapped to anything else keeps its default list.
            if (!value.isJsonArray()) continue;
            JsonArray array = value.getAsJsonArray();
            List<String> keywords = new ArrayList<>();
            for (JsonElement element : array) {
                if (element.isJsonNull()) continue;
                keywords.add(element.getAsString());
            }
            // A non-empty file list replaces the default list for that slot entirely. For example,
            // {"ring":["Band"]} leaves ring with only Band, though the id ring itself still
            // matches. An empty array keeps the defaults.
            if (!keywords.isEmpty()) {
                result.put(entry.getKey(), keywords);
            }
        }
        return result;
    }

    /** Najpierw zasoby serwera, potem plik z classpath. */
    private static Optional<JsonObject> readKeywordsResource() {
        ResourceLocation location = new ResourceLocation("bellamod", "curios_keywords.json");
        try {
            // Server resources are consulted only while a server is running. When there is no
            // server, the server lacks the resource, or reading it throws IOException, the
            // classpath copy is tried instead.
            if (ServerLifecycleHooks.getCurrentServer() != null) {
                Optional<Resource> serverResource = ServerLifecycleHooks.getCurrentServer().m_177941_()
                        .m_213713_(location);
                if (serverResource.isPresent()) {
                    try (BufferedReader reader = new BufferedReader(
                            new InputStreamReader(serverResource.get().m_215507_(), StandardCharsets.UTF_8))) {
                        return Optional.of(JsonParser.parseReader(reader).getAsJsonObject());
                    }
                }
            }
        } catch (IOException e) {
            BellaMod.LOGGER.warn("Failed to load curios keywords from server resources: {}", e.getMessage());
        }
        try (InputStream stream = CuriosLoreValidator.class
                .getResourceAsStream("/data/" + location.m_135827_() + "/" + location.m_135815_())) {
            // A missing classpath file is not an error; the defaults alone are then used.
            if (stream == null) return Optional.empty();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                return Optional.of(JsonParser.parseReader(reader).getAsJsonObject());
            }
        } catch (IOException e) {
            BellaMod.LOGGER.warn("Failed to load curios keywords from classpath: {}", e.getMessage());
            return Optional.empty();
        }
    }

    private static Map<String, List<String>> defaultKeywords() {
        // Keys match the slot ids in CuriosSnapshotUtil's default layout. Words are given in mixed
        // case because containsWord lowercases them.
        Map<String, List<String>> defaults = new HashMap<>();
        defaults.put("helm", List.of("Helm", "He\u0142m", "Head"));
        defaults.put("gorget", List.of("Gorget", "Obojczyk", "Neck"));
        defaults.put("pauldron", List.of("Pauldron", "Naramiennik", "Shoulder"));
        defaults.put("bracer", List.of("Bracer", "Karwasz", "Bracelet"));
        defaults.put("gloves", List.of("Gloves", "R\u0119kawice", "Hands"));
        defaults.put("cuirass", List.of("Cuirass", "Kirys", "Chest", "Body"));
        defaults.put("tassets", List.of("Tassets", "Bigwanty", "Legs"));
        defaults.put("boots_extra", List.of("Boots", "Buty", "Feet"));
        defaults.put("back", List.of("Back", "Plecy", "Cloak"));
        defaults.put("belt", List.of("Belt", "Pas", "Waist"));
        defaults.put("ring", List.of("Ring", "Pier\u015bcie\u0144"));
        defaults.put("amulet", List.of("Amulet", "Charm", "Necklace", "Talisman"));
        defaults.put("dagger", List.of("Dagger", "Sztylet", "Knife"));
        defaults.put("backpack", List.of("Backpack", "Plecak", "Bag"));
        return defaults;
    }

    private static boolean isSameItemAndNbt(ItemStack first, ItemStack second) {
        // Two empty stacks count as equal. Otherwise both must be non-empty, pass the item
        // comparison, and either both lack a tag or have equal tags, so a tagged stack and an
        // untagged one differ.
        if (first.m_41619_() && second.m_41619_()) return true;
        if (first.m_41619_() || second.m_41619_()) return false;
        if (!first.m_150930_(second.m_41720_())) return false;
        CompoundTag tagFirst = first.m_41783_();
        CompoundTag tagSecond = second.m_41783_();
        if (tagFirst == null && tagSecond == null) return true;
        if (tagFirst != null && tagSecond != null) return tagFirst.equals(tagSecond);
        return false;
    }

    /** Lekki helper: czy item ma *jakikolwiek* marker [slot] (niezależnie od konkretnej nazwy). */
    public static boolean hasAnySlotLore(ItemStack stack) {
        // Uses the same display.Lore gate as canItemFitInSlot, but only asks whether any line
        // carries the marker; no slot id or keyword is checked.
        CompoundTag display = stack.m_41737_("display");
        if (display == null || !display.m_128425_("Lore", 9)) return false;
        ListTag lore = display.m_128437_("Lore", 8);
        for (int i = 0; i < lore.size(); i++) {
            String raw = lore.m_128778_(i);
            String extracted = extractText(raw);
            String normalized = normalize(extracted);
            if (normalized.contains(SLOT_MARKER) || normalized.contains("[slot]")) return true;
        }
        return false;
    }

    private static String extractText(String jsonOrPlain) {
        if (jsonOrPlain == null) return "";
        try {
            // Lore entries are usually JSON text components, and getString flattens one to its
            // visible text, e.g. {"text":"[slot] Ring"} to "[slot] Ring". A null result or an
            // exception returns the raw string unchanged.
            Component comp = Component.Serializer.m_130701_(jsonOrPlain);
            if (comp == null) return jsonOrPlain; // legacy plain, jak coś
            return comp.getString();
        } catch (Exception e) {
            return jsonOrPlain; // legacy plain fallback (nie JSON)
        }
    }

    private static String normalize(String text) {
        if (text == null) return "";
        // Strips each § with the character after it, then braces, double quotes and apostrophes,
        // and finally lowercases with the default locale. Removing braces and quotes lets a raw
        // JSON fallback still expose "[slot" to the marker test.
        return text.replaceAll("(?i)§.", "").replaceAll("[\\{\\}\"']", "").toLowerCase();
    }
}

/*
 * Keeps every trader's offers in memory keyed by trader id and mirrors each trader to its own
 * pretty-printed JSON file, named after the id, in a traders folder under the server config
 * directory. initialize must run first, because loading and saving both return early while
 * configDir is null. setOffers and clearOffers replace the cached list and rewrite the whole file,
 * and reload empties the cache and rereads every file. Reading accepts both the inputs/outputs
 * array form and a single input/output object form, while writing always emits the array form, so
 * a trader in the single-object form is converted the next time it is saved.
 */
package net.zenmetor.bellamod.trader;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.zenmetor.bellamod.BellaMod;

public class TraderOfferManager {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static TraderOfferManager instance;
    /**
     * Keys are trader ids, which are also the base names of the JSON files.
     */
    private final Map<String, List<TraderOffer>> offers = new ConcurrentHashMap<>();
    private Path configDir;

    private TraderOfferManager() {}

    public static TraderOfferManager getInstance() {
        if (instance == null) instance = new TraderOfferManager();
        return instance;
    }

    public void initialize(Path serverConfigDir) {
        this.configDir = serverConfigDir.resolve("bellamod").resolve("traders");
        // A failure to create the folder is swallowed here; loadAll then logs that it cannot list
        // the directory.
        try { Files.createDirectories(configDir); } catch (IOException ignored) {}
        loadAll();
    }

    public List<TraderOffer> getOffers(String traderId) {
        // Returns the cached list itself, or an immutable empty list for an unknown id; changes
        // made to the returned list are not written to disk until setOffers is called.
        return offers.getOrDefault(traderId, Collections.emptyList());
    }

    /**
     * Drops disabled offers and offers whose outputs are all empty, and the result from toList
     * cannot be modified.
     */
    public List<TraderOffer> getEnabledOffers(String traderId) {
        return getOffers(traderId).stream()
                .filter(o -> o.isEnabled() && o.hasOutput())
                .toList();
    }

    public void setOffers(String traderId, List<TraderOffer> offerList) {
        // Stores the caller's list without copying, so later changes to that list show up in the
        // cache but not in the file.
        offers.put(traderId, offerList);
        save(traderId, offerList);
    }

    public void addOffer(String traderId, TraderOffer offer) {
        // Copies first because the stored value may be the immutable empty list or a list owned by
        // a caller.
        List<TraderOffer> list = new ArrayList<>(offers.getOrDefault(traderId, Collections.emptyList()));
        list.add(offer);
        setOffers(traderId, list);
    }

    public void clearOffers(String traderId) {
        // The cache keeps a mutable empty list while the file is rewritten as an empty JSON array.
        offers.put(traderId, new ArrayList<>());
        save(traderId, Collections.emptyList());
    }

    /**
     * Returns the live key view of the map, so it changes as traders are added or the cache is
     * cleared.
     */
    public Set<String> getAllTraderIds() { return offers.keySet(); }

    public void reload() {
        // Clearing first makes traders whose files were removed disappear instead of keeping their
        // old offers.
        offers.clear();
        loadAll();
    }

    private void loadAll() {
        if (configDir == null) return;
        try (Stream<Path> stream = Files.list(configDir)) {
            // Each JSON file is loaded on its own, so one bad file does not stop the others.
            stream.filter(p -> p.toString().endsWith(".json")).forEach(this::loadFile);
        } catch (IOException e) {
            BellaMod.LOGGER.warn("Could not list trader config directory: {}", e.getMessage());
        }
    }

    private void loadFile(Path path) {
        // replace removes every ".json" in the name, so "miner.json" gives "miner" and
        // "a.json.json" gives "a".
        String traderId = path.getFileName().toString().replace(".json", "");
        try {
            String json = Files.readString(path);
            JsonArray arr = JsonParser.parseString(json).getAsJsonArray();
            List<TraderOffer> list = new ArrayList<>();
            // Any malformed entry throws before the put below, so the trader is left absent or
            // keeps whatever list it already had.
            for (JsonElement el : arr) list.add(deserialize(el.getAsJsonObject()));
            offers.put(traderId, list);
            BellaMod.LOGGER.info("Loaded {} offers for trader '{}'", list.size(), traderId);
        } catch (Exception e) {
            BellaMod.LOGGER.warn("Could not load offers for trader '{}': {}", traderId, e.getMessage());
        }
    }

    private void save(String traderId, List<TraderOffer> offerList) {
        if (configDir == null) return;
        Path path = configDir.resolve(traderId + ".json");
        JsonArray arr = new JsonArray();
        for (TraderOffer offer : offerList) arr.add(serialize(offer));
        try {
            // Overwrites the whole file with the full list each time.
            Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(arr));
        } catch (IOException e) {
            BellaMod.LOGGER.warn("Could not save offers for trader '{}': {}", traderId, e.getMessage());
        }
    }

    private TraderOffer deserialize(JsonObject obj) {
        // A missing enabled key counts as enabled.
        boolean enabled = !obj.has("enabled") || obj.get("enabled").getAsBoolean();

        // New format: inputs/outputs arrays
        if (obj.has("inputs")) {
            List<OfferSlot> inputs = deserializeSlots(obj.getAsJsonArray("inputs"));
            // When "inputs" is present, "outputs" must be too; otherwise the whole file fails to
            // load.
            List<OfferSlot> outputs = deserializeSlots(obj.getAsJsonArray("outputs"));
            return new TraderOffer(inputs, outputs, enabled);
        }

        // Legacy format migration: input/output single objects
        List<OfferSlot> inputs = new ArrayList<>();
        List<OfferSlot> outputs = new ArrayList<>();

        JsonObject inputObj = obj.getAsJsonObject("input");
        String inputType = inputObj.get("type").getAsString();
        if ("money".equals(inputType)) {
            inputs.add(OfferSlot.money(inputObj.get("currency").getAsString(), inputObj.get("amount").getAsLong()));
        } else {
            OfferSlot s = OfferSlot.item(inputObj.get("item").getAsString(), inputObj.get("count").getAsInt());
            // NBT is optional and stays null when the key is absent.
            if (inputObj.has("nbt")) s.setItemNbt(inputObj.get("nbt").getAsString());
            inputs.add(s);
        }

        JsonObject outputObj = obj.getAsJsonObject("output");
        // The output object is always read as an item; it has no type check.
        OfferSlot outSlot = OfferSlot.item(outputObj.get("item").getAsString(),
                outputObj.get("count").getAsInt(),
                outputObj.has("nbt") ? outputObj.get("nbt").getAsString() : null);
        outputs.add(outSlot);

        return new TraderOffer(inputs, outputs, enabled);
    }

    private List<OfferSlot> deserializeSlots(JsonArray arr) {
        List<OfferSlot> slots = new ArrayList<>();
        for (JsonElement el : arr) {
            JsonObject obj = el.getAsJsonObject();
            String type = obj.get("type").getAsString();
            // Any type other than "money" is treated as an item.
            if ("money".equals(type)) {
                slots.add(OfferSlot.money(obj.get("currency").getAsString(), obj.get("amount").getAsLong()));
            } else {
                OfferSlot s = OfferSlot.item(obj.get("item").getAsString(), obj.get("count").getAsInt());
                if (obj.has("nbt")) s.setItemNbt(obj.get("nbt").getAsString());
                slots.add(s);
            }
        }
        return slots;
    }

    private JsonObject serialize(TraderOffer offer) {
        JsonObject obj = new JsonObject();
        // Always writes the array form, including enabled, whatever form the offer was loaded
        // from.
        obj.addProperty("enabled", offer.isEnabled());
        obj.add("inputs", serializeSlots(offer.getInputSlots()));
        obj.add("outputs", serializeSlots(offer.getOutputSlots()));
        return obj;
    }

    private JsonArray serializeSlots(List<OfferSlot> slots) {
        JsonArray arr = new JsonArray();
        for (OfferSlot slot : slots) {
            JsonObject obj = new JsonObject();
            if (slot.getType() == OfferSlot.Type.MONEY) {
                obj.addProperty("type", "money");
                obj.addProperty("currency", slot.getCurrencyType());
                obj.addProperty("amount", slot.getAmount());
            } else {
                obj.addProperty("type", "item");
                obj.addProperty("item", slot.getItemId());
                obj.addProperty("count", slot.getItemCount());
                // The nbt key is left out when null, which matches the has("nbt") check when
                // reading.
                if (slot.getItemNbt() != null) obj.addProperty("nbt", slot.getItemNbt());
            }
            arr.add(obj);
        }
        return arr;
    }
}

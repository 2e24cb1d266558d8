// Stand-in for the bridge addon (the mod's comments call it BellaAddon; not served here): an in-memory economy
// (koga, loren, auren per player) and permission set (nodes and groups per player) registered with BridgeRegistry.
package examplehost.addon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.elvedor.bridge.BridgeRegistry;
import net.elvedor.bridge.api.IEconomyBridge;
import net.elvedor.bridge.api.IPermissionBridge;

public final class BridgeAddon {
    /** Worth of one coin in koga: 1 loren = 100 koga, 1 auren = 100 loren. */
    private static final Map<String, Double> VALUE_IN_KOGA = Map.of("koga", 1.0, "loren", 100.0, "auren", 10_000.0);
    private static final Map<String, String> NAMES = Map.of("koga", "Koga", "loren", "Loren", "auren", "Auren");
    public static final String DEFAULT_GROUP = "default";

    private static final Map<UUID, Map<String, Double>> BALANCES = new HashMap<>();
    private static final Map<UUID, Set<String>> NODES = new HashMap<>();
    private static final Map<UUID, List<String>> GROUPS = new HashMap<>();

    public static final IEconomyBridge ECONOMY = new IEconomyBridge() {
        @Override
        public double getBalance(UUID player, String currency) {
            return BALANCES.getOrDefault(player, Map.of()).getOrDefault(currency, 0.0);
        }

        @Override
        public boolean withdraw(UUID player, String currency, double amount) {
            if (!VALUE_IN_KOGA.containsKey(currency) || amount < 0 || !has(player, currency, amount)) return false;
            purse(player).merge(currency, -amount, Double::sum);
            return true;
        }

        @Override
        public boolean deposit(UUID player, String currency, double amount) {
            if (!VALUE_IN_KOGA.containsKey(currency) || amount < 0) return false;
            purse(player).merge(currency, amount, Double::sum);
            return true;
        }

        @Override
        public boolean has(UUID player, String currency, double amount) {
            return getBalance(player, currency) >= amount;
        }

        /** How many of the first currency one of the second is worth (koga→loren: 100); 0 for an unknown one. */
        @Override
        public double getConversion(String from, String to) {
            Double f = VALUE_IN_KOGA.get(from), t = VALUE_IN_KOGA.get(to);
            return f == null || t == null ? 0 : t / f;
        }

        @Override
        public String getCurrencyName(String currency) {
            return NAMES.getOrDefault(currency, currency);
        }
    };

    public static final IPermissionBridge PERMISSIONS = new IPermissionBridge() {
        @Override
        public boolean hasPermission(UUID player, String node) {
            return NODES.getOrDefault(player, Set.of()).contains(node);
        }

        @Override
        public String getPrimaryGroup(UUID player) {
            return getGroups(player).get(0);
        }

        @Override
        public List<String> getGroups(UUID player) {
            List<String> groups = GROUPS.get(player);
            return groups == null || groups.isEmpty() ? List.of(DEFAULT_GROUP) : List.copyOf(groups);
        }
    };

    private BridgeAddon() {
    }

    /** Registers the economy and the permissions with the bridge. */
    public static void enable() {
        BridgeRegistry.registerEconomy(ECONOMY);
        BridgeRegistry.registerPermissions(PERMISSIONS);
    }

    /** Unregisters both, as a start without the addon has neither. */
    public static void disable() {
        BridgeRegistry.registerEconomy(null);
        BridgeRegistry.registerPermissions(null);
    }

    public static void give(UUID player, String currency, double amount) {
        if (!ECONOMY.deposit(player, currency, amount)) throw new IllegalArgumentException("cannot give " + amount + " " + currency);
    }

    public static void grant(UUID player, String node) {
        NODES.computeIfAbsent(player, id -> new HashSet<>()).add(node);
    }

    /** Makes the group the player's primary one, keeping the others behind it. */
    public static void setGroup(UUID player, String group) {
        List<String> groups = GROUPS.computeIfAbsent(player, id -> new ArrayList<>());
        groups.remove(group);
        groups.add(0, group);
    }

    private static Map<String, Double> purse(UUID player) {
        return BALANCES.computeIfAbsent(player, id -> new HashMap<>());
    }
}

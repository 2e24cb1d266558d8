// Stand-in for the LuckPerms mod (its API jar is real, the mod is not served here): the members PermissionHandler
// calls, answered from permission nodes per player kept in memory; anything else throws UnsupportedOperationException.
package examplehost.luckperms;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.context.ContextManager;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.query.QueryOptions;
import net.luckperms.api.util.Tristate;
import net.minecraftforge.fml.ModList;

public final class LuckPermsStandIn {
    private static final Map<UUID, Map<String, Boolean>> NODES = new HashMap<>();
    private static final QueryOptions STATIC_OPTIONS = proxy(QueryOptions.class, Map.of());
    private static final LuckPerms API = proxy(LuckPerms.class, Map.of(
            "getUserManager()", a -> proxy(UserManager.class, Map.of("getUser(UUID)", b -> user((UUID) b[0]))),
            "getContextManager()", a -> proxy(ContextManager.class, Map.of(
                    "getQueryOptions(User)", b -> Optional.of(STATIC_OPTIONS),
                    "getStaticQueryOptions()", b -> STATIC_OPTIONS))));

    private LuckPermsStandIn() {
    }

    /** Registers the API with LuckPermsProvider and makes ModList report "luckperms" as loaded. */
    public static void enable() {
        try {
            Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
            register.setAccessible(true);
            register.invoke(null, API);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot register the LuckPerms stand-in", e);
        }
        ModList.setLoaded("luckperms", true);
    }

    /** Sets a node for the player: true grants it, false denies it explicitly. */
    public static void grant(UUID player, String node, boolean value) {
        NODES.computeIfAbsent(player, id -> new HashMap<>()).put(node, value);
    }

    /** Every player is a loaded user; an unset node is UNDEFINED. */
    private static User user(UUID id) {
        CachedPermissionData data = proxy(CachedPermissionData.class, Map.of("checkPermission(String)", a -> {
            Boolean value = NODES.getOrDefault(id, Map.of()).get((String) a[0]);
            return value == null ? Tristate.UNDEFINED : Tristate.of(value);
        }));
        CachedDataManager cached = proxy(CachedDataManager.class, Map.of(
                "getPermissionData(QueryOptions)", a -> data, "getPermissionData()", a -> data));
        return proxy(User.class, Map.of("getUniqueId()", a -> id, "getCachedData()", a -> cached));
    }

    /** An implementation answering the methods named "name(ParamType,...)" in the map. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Map<String, Function<Object[], Object>> answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, m, args) -> {
            switch (m.getName()) {
                case "equals": if (m.getParameterCount() == 1) return self == args[0]; break;
                case "hashCode": if (m.getParameterCount() == 0) return System.identityHashCode(self); break;
                case "toString": if (m.getParameterCount() == 0) return "LuckPermsStandIn " + type.getSimpleName(); break;
                default: break;
            }
            String key = m.getName() + Arrays.stream(m.getParameterTypes()).map(Class::getSimpleName)
                    .collect(Collectors.joining(",", "(", ")"));
            Function<Object[], Object> answer = answers.get(key);
            if (answer == null) throw new UnsupportedOperationException("LuckPerms stand-in: " + type.getSimpleName() + "." + key);
            return answer.apply(args == null ? new Object[0] : args);
        });
    }
}

// Part of the example host that stands in for Forge and Minecraft: boots the mod as the loader would, runs an
// integrated server on a world folder with the local player logged in, and takes a player's actions as lines.
//
//   java examplehost.Host <world dir> [--bridge] [--luckperms] [--name <player>] [--op <level>] [--server-dir <dir>]
//                         [--money <currency> <amount>]... [--node <permission node>]... [--group <bridge group>]
// The server directory (trader offers in <server dir>/config/bellamod/traders/, template copies, usercache.json)
// is the world folder's parent unless --server-dir names one. --op defaults to 0 (not an operator). --money, --group
// need --bridge; --node grants the node through the bridge and/or LuckPerms, whichever is on.
// In-process: Host h = Host.start(world, options...); String out = h.run("/bridgetest"); h.stopServer(); the mod is
// booted once per JVM, and a later start() (same or another world) is a fresh server with the same mod singletons.
// The bridge addon and LuckPerms stand-ins are switched on or off at every start. Input lines: see USAGE.
package examplehost;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.DataPackRegistryEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import top.theillusivec4.curios.api.CuriosStandIn;

public final class Host {
    private static final Logger LOG = LoggerFactory.getLogger("examplehost");
    private static final String MOD_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private static final String USAGE = "lines: /<command> | key <code> | screen [<x> <y>] | click <x> <y> [button] | scroll <x> <y> <delta>"
            + " | type <text> | esc | shift on|off | inventory | hold <item> [count] [snbt] | toss | equip <slot> <index>"
            + " | unequip <slot> <index> | entities | interact <entity id|player> | useblock <x> <y> <z>"
            + " | login <name> | logout <name> | op <name> <level> | console <command> | tabs | stop";
    /** Where the mod and the stand-ins are (exec:java runs the host in a class loader of its own). */
    private static final ClassLoader LOADER = Thread.currentThread().getContextClassLoader() != null
            ? Thread.currentThread().getContextClassLoader() : Host.class.getClassLoader();
    /** Words a line needs, its own included. */
    private static final Map<String, Integer> ARGS = Map.ofEntries(Map.entry("key", 2), Map.entry("click", 3),
            Map.entry("scroll", 4), Map.entry("hold", 2), Map.entry("equip", 3), Map.entry("unequip", 3),
            Map.entry("interact", 2), Map.entry("useblock", 4), Map.entry("login", 2), Map.entry("logout", 2), Map.entry("op", 3), Map.entry("console", 2));
    private static final String BRIDGE = "examplehost.addon.BridgeAddon";
    private static final String LUCKPERMS = "examplehost.luckperms.LuckPermsStandIn";
    private static boolean booted, bridgeOn, luckPermsOn;
    /** The item tints the mods registered at boot. */
    private static final RegisterColorHandlersEvent.Item COLORS = new RegisterColorHandlersEvent.Item();
    private static Host running;

    private final Path world;
    private final MinecraftServer server;
    private final Commands commands = new Commands();
    private final ServerPlayer player;
    private final LocalPlayer localPlayer;
    private boolean stopped;

    private Host(Path world, Options o) {
        Path serverDir = o.serverDir != null ? o.serverDir : world.toAbsolutePath().normalize().getParent();
        this.world = world.toAbsolutePath().normalize();
        try {
            Files.createDirectories(this.world);
            Files.createDirectories(serverDir);
            // The stand-ins of other mods are switched per server start (a test JVM starts several).
            if (o.bridge || bridgeOn) call(BRIDGE, o.bridge ? "enable" : "disable");
            if (o.luckPerms || luckPermsOn) call(LUCKPERMS, o.luckPerms ? "enable" : "disable");
            bridgeOn = o.bridge;
            luckPermsOn = o.luckPerms;
            Map<ResourceKey<? extends Registry<?>>, Codec<?>> datapack = new LinkedHashMap<>();
            for (DataPackRegistryEvent.DataPackRegistryData<?> d : DataPackRegistryEvent.NewRegistry.getRegistered()) {
                datapack.put(d.key(), d.codec());
            }
            // Forge's part of "about to start": the world's SERVER configs, the data reload, the level's entities.
            server = new MinecraftServer(serverDir.toFile(), this.world, datapack);
            ModLoadingContext.loadServerConfigs(this.world);
            ServerLifecycleHooks.setCurrentServer(server);
            // Forge posts ServerAboutToStartEvent before the levels load, but this host never
            // posts it, so the server's events start with the reload listeners.
            serverPost(new AddReloadListenerEvent());
            LOG.info("Loaded {} entities from {}", server.loadLevel(), this.world);
            serverPost(new ServerStartingEvent(server));
            // Here RegisterCommandsEvent comes after ServerStartingEvent, while Forge posts it
            // earlier, when the data load builds the command tree.
            serverPost(new RegisterCommandsEvent(commands.m_82094_()));
            serverPost(new ServerStartedEvent(server));
            Sides.pump();

            UUID id = server.uuidFor(o.name);
            server.m_6846_().setOpLevel(id, o.op);
            for (String[] m : o.money) call(BRIDGE, "give", id, m[0], Double.parseDouble(m[1]));
            if (o.group != null) call(BRIDGE, "setGroup", id, o.group);
            for (String node : o.nodes) {
                if (o.bridge) call(BRIDGE, "grant", id, node);
                if (o.luckPerms) call(LUCKPERMS, "grant", id, node, true);
            }
            player = server.login(o.name, id, null, true);
            Minecraft mc = Minecraft.m_91087_();
            Level clientLevel = new Level(true, server.m_129783_().entityMap());
            localPlayer = new LocalPlayer(clientLevel, player.m_36316_(), player.m_150109_());
            mc.f_91073_ = clientLevel;
            mc.f_91074_ = localPlayer;
            mc.f_91069_ = serverDir.toFile();
            NetworkRegistry.setLocalPlayer(player);
            // Closing a container screen closes the server's menu, as the client's close packet would.
            AbstractContainerScreen.onMenuClosed = menu -> Sides.toServer(player::m_6915_);
            serverPost(new PlayerEvent.PlayerLoggedInEvent(player));
            Sides.pump();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the server on " + world, e);
        }
    }

    /** Boots the mod (once per JVM) and starts a server on the world folder with the local player in. */
    public static synchronized Host start(Path world, String... options) {
        if (running != null) running.stopServer();
        boot();
        running = new Host(world, new Options(options));
        return running;
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player() {
        return player;
    }

    public Path world() {
        return world;
    }

    /** Runs one input line as the player; returns everything printed meanwhile (it still reaches System.out). */
    public String run(String line) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream old = tee(buf);
        try {
            if (stopped) System.out.println("the server has stopped");
            else {
                guarded(line, () -> handle(line.strip()));
                guarded(line, this::afterLine);
            }
        } finally {
            System.out.flush();
            System.setOut(old);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    /** A failure is printed as "error: ..." (stack trace in the log) and the host goes on. */
    private static void guarded(String line, Runnable work) {
        try {
            work.run();
        } catch (RuntimeException | Error e) {
            LOG.error("Line '{}' failed", line, e);
            System.out.println("error: " + e);
        }
    }

    private void afterLine() {
        if (stopped) return;
        Sides.pump();
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen != null) screen.m_86600_();
        Sides.pump();
    }

    /**
     * Quits as the integrated game does: the screen closes (its packets still reach the server), then
     * ServerStoppingEvent, then the level and the SERVER configs are saved. Players get no logout event.
     */
    public synchronized void stopServer() {
        if (stopped) return;
        Minecraft mc = Minecraft.m_91087_();
        Sides.pump();
        mc.m_91152_(null);
        Sides.pump();
        serverPost(new ServerStoppingEvent(server));
        Sides.pump();
        // Forge also posts ServerStoppedEvent once the server has stopped, but no such event comes
        // here, so handlers of it never run in this host.
        server.saveLevel();
        ModLoadingContext.saveServerConfigs();
        mc.f_91074_ = null;
        mc.f_91073_ = null;
        NetworkRegistry.setLocalPlayer(null);
        AbstractContainerScreen.onMenuClosed = null;
        ServerLifecycleHooks.setCurrentServer(null);
        stopped = true;
        if (running == this) running = null;
    }

    public boolean isStopped() {
        return stopped;
    }

    private void handle(String line) {
        if (line.isEmpty()) return;
        if (line.startsWith("/")) {
            Sides.runAsServer(() -> commands.m_230957_(
                    new CommandSourceStack(server, player, server.m_6846_().getOpLevel(player.m_36316_())), line));
            return;
        }
        String[] a = line.split("\\s+");
        if (a.length < ARGS.getOrDefault(a[0], 1)) {
            System.out.println(USAGE);
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        Screen screen = mc.f_91080_;
        switch (a[0]) {
            case "key" -> {
                int code = Integer.parseInt(a[1]);
                if (screen != null) ScreenDump.key(screen, code);
                else {
                    KeyMapping.press(code);
                    // Only the press, with action 1, is posted, while a real key also posts a
                    // release with action 0 when it comes up.
                    MinecraftForge.EVENT_BUS.post(new InputEvent.Key(code, 0, 1, 0));
                }
            }
            case "screen" -> {
                if (screen == null) System.out.println("no screen");
                else ScreenDump.dump(screen, a.length > 2 ? Integer.parseInt(a[1]) : 0, a.length > 2 ? Integer.parseInt(a[2]) : 0).forEach(System.out::println);
            }
            case "click" -> {
                if (needScreen(screen)) ScreenDump.click(screen, Integer.parseInt(a[1]), Integer.parseInt(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 0);
            }
            case "scroll" -> {
                if (needScreen(screen)) ScreenDump.scroll(screen, Integer.parseInt(a[1]), Integer.parseInt(a[2]), Double.parseDouble(a[3]));
            }
            case "type" -> {
                if (needScreen(screen)) ScreenDump.type(screen, line.length() > 5 ? line.substring(5) : "");
            }
            case "esc" -> {
                if (needScreen(screen)) ScreenDump.esc(screen);
            }
            case "shift" -> Screen.shiftDown = a.length > 1 && a[1].equals("on");
            case "inventory" -> mc.m_91152_(new InventoryScreen(localPlayer));
            case "hold" -> hold(line);
            case "toss" -> {
                ItemStack held = player.m_21205_();
                // The whole held stack is thrown, as Ctrl+Q does in Minecraft, while a plain Q
                // drops one item.
                player.m_150109_().m_6836_(player.m_150109_().f_35977_, ItemStack.f_41583_);
                Entity[] dropped = new Entity[1];
                Sides.runAsServer(() -> dropped[0] = player.m_36176_(held, true));
                System.out.println(dropped[0] != null ? "tossed " + held + " as entity " + dropped[0].m_19879_() : "toss cancelled");
            }
            case "equip" -> {
                // A Curios slot click: the client checks it (its events fire there too), then the server decides.
                ItemStack held = player.m_21205_();
                CuriosStandIn.equip(localPlayer, a[1], Integer.parseInt(a[2]), held);
                String[] r = new String[1];
                Sides.runAsServer(() -> r[0] = CuriosStandIn.equip(player, a[1], Integer.parseInt(a[2]), held));
                String refusal = r[0];
                if (refusal != null) System.out.println("cannot equip: " + refusal);
                else {
                    player.m_150109_().m_6836_(player.m_150109_().f_35977_, ItemStack.f_41583_);
                    System.out.println("equipped " + held + " in " + a[1] + " #" + a[2]);
                }
            }
            case "unequip" -> {
                ItemStack stack = CuriosStandIn.get(player, a[1], Integer.parseInt(a[2]));
                CuriosStandIn.unequip(localPlayer, a[1], Integer.parseInt(a[2]));
                String[] r = new String[1];
                Sides.runAsServer(() -> r[0] = CuriosStandIn.unequip(player, a[1], Integer.parseInt(a[2])));
                String refusal = r[0];
                if (refusal != null) System.out.println("cannot unequip: " + refusal);
                else {
                    System.out.println("unequipped " + stack + " from " + a[1] + " #" + a[2]);
                    player.m_150109_().m_36054_(stack);
                }
            }
            case "entities" -> {
                for (Entity e : new ArrayList<>(server.m_129783_().getAllEntities())) {
                    ResourceLocation type = e.getType() == null ? null : ForgeRegistries.ENTITY_TYPES.getKey(e.getType());
                    String kind = type != null ? type.toString() : e instanceof Player ? "player" : e.getClass().getSimpleName();
                    System.out.println(e.m_19879_() + " " + kind + " " + e.m_7755_().getString());
                }
            }
            case "interact" -> interact(a[1]);
            case "useblock" -> useBlock(new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])));
            case "login" -> {
                if (server.m_6846_().m_11255_(a[1]) != null) System.out.println(a[1] + " is already online");
                else {
                    ServerPlayer p = server.login(a[1], server.uuidFor(a[1]), null, false);
                    serverPost(new PlayerEvent.PlayerLoggedInEvent(p));
                    System.out.println(a[1] + " joined the game");
                }
            }
            case "logout" -> {
                ServerPlayer p = server.m_6846_().m_11255_(a[1]);
                if (p == null) System.out.println(a[1] + " is not online");
                else if (p == player) System.out.println("the local player leaves with stop");
                else {
                    serverPost(new PlayerEvent.PlayerLoggedOutEvent(p));
                    server.logout(p);
                    System.out.println(a[1] + " left the game");
                }
            }
            case "op" -> {
                ServerPlayer p = server.m_6846_().m_11255_(a[1]);
                server.m_6846_().setOpLevel(p != null ? p.m_20148_() : server.uuidFor(a[1]), Integer.parseInt(a[2]));
                System.out.println(a[1] + " has op level " + a[2]);
            }
            // The server console: no entity, op level 4; its replies print as plain lines.
            case "console" -> Sides.runAsServer(() -> commands.m_230957_(new CommandSourceStack(server, null, 4), line.substring(8)));
            case "tabs" -> tabs();
            case "stop" -> stopServer();
            default -> System.out.println(USAGE);
        }
    }

    private static boolean needScreen(Screen screen) {
        if (screen == null) System.out.println("no screen");
        return screen != null;
    }

    /** hold <item id> [count] [snbt]: the stack replaces whatever is in the main hand. */
    private void hold(String line) {
        String[] a = line.split("\\s+", 4);
        ResourceLocation id = new ResourceLocation(a[1]);
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null || !id.equals(ForgeRegistries.ITEMS.getKey(item))) {
            System.out.println("unknown item " + id);
            return;
        }
        int count = 1;
        String snbt = null;
        if (a.length > 2) {
            if (a[2].startsWith("{")) snbt = line.split("\\s+", 3)[2];
            else {
                count = Integer.parseInt(a[2]);
                if (a.length > 3) snbt = a[3];
            }
        }
        ItemStack stack = new ItemStack(item, count);
        if (snbt != null) {
            try {
                stack.m_41751_(TagParser.m_129359_(snbt));
            } catch (Exception e) {
                System.out.println("bad snbt: " + e.getMessage());
                return;
            }
        }
        Inventory inv = player.m_150109_();
        inv.m_6836_(inv.f_35977_, stack);
        System.out.println("holding " + stack);
    }

    /**
     * What the creative inventory shows of each tab the mods registered: its title and items, each item's tooltip lines
     * and, for a tinted item, the colour the mod's handler gives each layer of its item model.
     */
    private static void tabs() {
        DeferredRegister.registered(Registries.f_279569_).forEach((id, value) -> {
            CreativeModeTab tab = (CreativeModeTab) value;
            System.out.println("tab " + id + " \"" + tab.getDisplayName().getString() + "\"");
            for (ItemStack stack : tab.getDisplayItems()) {
                List<String> lines = stack.m_41651_(null, TooltipFlag.Default.f_256752_).stream().map(Component::getString).toList();
                System.out.println("  item " + stack.m_41720_() + " \"" + String.join("\" | \"", lines) + "\"");
                ItemColor tint = COLORS.getColors().get(stack.m_41720_());
                if (tint == null) continue;
                ResourceLocation item = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
                String model = "assets/" + item.m_135827_() + "/models/item/" + item.m_135815_() + ".json";
                try (InputStream in = LOADER.getResourceAsStream(model)) {
                    if (in == null) throw new IllegalStateException("no item model " + model);
                    JsonObject textures = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                            .getAsJsonObject().getAsJsonObject("textures");
                    for (int layer = 0; textures.has("layer" + layer); layer++) {
                        int color = tint.m_92671_(stack, layer);
                        System.out.println("    layer" + layer + " tint " + (color == -1 ? "none" : String.format("#%06X", color & 0xFFFFFF)));
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(model, e);
                }
            }
        });
    }

    /** Right-click on an entity: the event on the client, then on the server, then the entity's own interact. */
    private void interact(String target) {
        Entity entity = target.matches("\\d+") ? server.m_129783_().m_6815_(Integer.parseInt(target)) : server.m_6846_().m_11255_(target);
        if (entity == null) {
            System.out.println("no entity " + target);
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(localPlayer, InteractionHand.MAIN_HAND, entity))) {
            System.out.println("interact cancelled on the client");
            return;
        }
        InteractionResult[] result = new InteractionResult[1];
        Sides.runAsServer(() -> {
            PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, entity);
            if (MinecraftForge.EVENT_BUS.post(event)) result[0] = event.getCancellationResult();
            else result[0] = entity.m_6096_(player, InteractionHand.MAIN_HAND);
        });
        System.out.println("interact " + result[0]);
    }

    /** Right-click on a block: the event on the client, then on the server (no item of the mod overrides useOn). */
    private void useBlock(BlockPos pos) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(localPlayer, InteractionHand.MAIN_HAND, pos))) {
            System.out.println("useblock cancelled on the client");
            return;
        }
        boolean[] cancelled = new boolean[1];
        Sides.runAsServer(() -> cancelled[0] = MinecraftForge.EVENT_BUS.post(
                new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos)));
        // After an uncancelled event no block use action runs, as it would in Minecraft, so every
        // uncancelled click prints PASS whatever the block is.
        System.out.println(cancelled[0] ? "useblock cancelled on the server" : "useblock PASS");
    }

    private static void serverPost(Event event) {
        Sides.runAsServer(() -> MinecraftForge.EVENT_BUS.post(event));
    }

    /**
     * A static method of another mod's stand-in, called by name: the bridge addon implements the mod's own bridge
     * interfaces, so the stubs cannot name it. A missing "disable" only warns.
     */
    private static void call(String standIn, String method, Object... args) {
        Class<?> c;
        try {
            c = Class.forName(standIn, true, LOADER);
        } catch (ClassNotFoundException e) {
            if (method.equals("disable")) return;
            throw new IllegalStateException(standIn + " is not on the class path", e);
        }
        try {
            for (java.lang.reflect.Method m : c.getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    m.invoke(null, args);
                    return;
                }
            }
            if (!method.equals("disable")) throw new IllegalStateException(standIn + " has no " + method);
            LOG.warn("{} cannot be switched off", standIn);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(standIn + "." + method, e);
        }
    }

    /** Redirects System.out to print both to the old stream and into the buffer; returns the old stream. */
    private static PrintStream tee(ByteArrayOutputStream buf) {
        PrintStream old = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                old.write(b);
                buf.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                old.write(b, off, len);
                buf.write(b, off, len);
            }

            @Override
            public void flush() {
                old.flush();
            }
        }, true, StandardCharsets.UTF_8));
        return old;
    }

    // ---- Forge's part at game start: construct the mods, subscribe their classes, fire the setup events ----

    private static synchronized void boot() {
        if (booted) return;
        booted = true;
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        List<String> mods = new ArrayList<>(), subscribers = new ArrayList<>();
        for (Path root : classRoots()) scan(root, mods, subscribers);
                Set<String> modIds = new LinkedHashSet<>();
        for (String name : mods) {
            try {
                Class<?> c = Class.forName(name, false, LOADER);
                Mod mod = c.getAnnotation(Mod.class);
                if (mod == null) continue;
                // Any @Mod class found on the class path counts as a loaded mod here, while Forge
                // loads only mods whose ids a META-INF/mods.toml declares.
                modIds.add(mod.value());
                ModList.setLoaded(mod.value(), true);
                c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct mod " + name, e);
            }
        }
        if (modIds.isEmpty()) throw new IllegalStateException("No @Mod class on the classpath");
        for (String name : subscribers) {
            Class<?> c;
            try {
                c = Class.forName(name, false, LOADER);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (s == null || !List.of(s.value()).contains(Dist.CLIENT)) continue;
            if (!s.modid().isEmpty() && !modIds.contains(s.modid())) continue;
            s.bus().bus().register(c);
        }
        RegisterEvent.postAll(modBus);
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new DataPackRegistryEvent.NewRegistry());
        setup(modBus, new FMLCommonSetupEvent());
        setup(modBus, new FMLClientSetupEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(COLORS);
        Sides.pump();
    }

    private static void setup(IEventBus modBus, ParallelDispatchEvent event) {
        modBus.post(event);
        event.runEnqueuedWork();
        Sides.pump();
    }

    /**
     * Directories and jars to scan: the class path (with a manifest-only jar's Class-Path), the URLs of the context
     * class loader and its parents, and the roots holding a META-INF/mods.toml; not the JDK's.
     */
    private static List<Path> classRoots() {
        List<String> todo = new ArrayList<>(List.of(System.getProperty("java.class.path").split(File.pathSeparator)));
        for (ClassLoader l = LOADER; l != null; l = l.getParent()) {
            if (l instanceof URLClassLoader u) for (URL url : u.getURLs()) addFile(todo, url);
        }
        try {
            for (URL url : java.util.Collections.list(LOADER.getResources("META-INF/mods.toml"))) {
                String u = url.toString();
                if (u.startsWith("jar:")) addFile(todo, new URL(u.substring(4, u.indexOf("!/"))));
                else addFile(todo, new URL(u.substring(0, u.length() - "META-INF/mods.toml".length())));
            }
        } catch (IOException e) {
            LOG.warn("Cannot list mods.toml: {}", e.toString());
        }
        Set<Path> roots = new LinkedHashSet<>();
        while (!todo.isEmpty()) {
            String entry = todo.remove(0);
            if (entry.isEmpty()) continue;
            Path p = Paths.get(entry).toAbsolutePath().normalize();
            if (!Files.exists(p) || !roots.add(p) || Files.isDirectory(p)) continue;
            try (JarFile jar = new JarFile(p.toFile())) {
                Manifest mf = jar.getManifest();
                String cp = mf == null ? null : mf.getMainAttributes().getValue("Class-Path");
                if (cp == null) continue;
                for (String ref : cp.trim().split("\\s+")) addFile(todo, new URL(p.toUri().toURL(), ref));
            } catch (IOException ignored) {
                // not a jar
            }
        }
        return new ArrayList<>(roots);
    }

    private static void addFile(List<String> todo, URL url) {
        try {
            if (url.getProtocol().equals("file")) todo.add(Paths.get(url.toURI()).toString());
        } catch (URISyntaxException | IllegalArgumentException ignored) {
            // not a local file
        }
    }

    /** Adds the classes under the root carrying @Mod or @Mod.EventBusSubscriber (found in their bytes). */
    private static void scan(Path root, List<String> mods, List<String> subscribers) {
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path f : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                        check(root.relativize(f).toString().replace(File.separatorChar, '/'), Files.readAllBytes(f), mods, subscribers);
                    }
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (JarEntry e : (Iterable<JarEntry>) jar.stream()::iterator) {
                        if (!e.getName().endsWith(".class") || e.getName().startsWith("META-INF/")) continue;
                        try (InputStream in = jar.getInputStream(e)) {
                            check(e.getName(), in.readAllBytes(), mods, subscribers);
                        }
                    }
                }
            }
        } catch (IOException e) {
            LOG.warn("Cannot scan {}: {}", root, e.toString());
        }
    }

    private static void check(String path, byte[] bytes, List<String> mods, List<String> subscribers) {
        if (path.startsWith("examplehost/") || path.equals("module-info.class")) return;
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        String name = path.substring(0, path.length() - ".class".length()).replace('/', '.');
        if (text.contains(MOD_ANNOTATION) && !mods.contains(name)) mods.add(name);
        if (text.contains(SUBSCRIBER_ANNOTATION) && !subscribers.contains(name)) subscribers.add(name);
    }

    // ---- the command line ----

    private static final class Options {
        boolean bridge, luckPerms;
        String name = "Dev", group;
        int op;
        Path serverDir;
        final List<String[]> money = new ArrayList<>();
        final List<String> nodes = new ArrayList<>();

        Options(String[] args) {
            for (int i = 0; i < args.length; i++) {
                switch (args[i]) {
                    case "--bridge" -> bridge = true;
                    case "--luckperms" -> luckPerms = true;
                    case "--name" -> name = args[++i];
                    case "--op" -> op = Integer.parseInt(args[++i]);
                    case "--server-dir" -> serverDir = Paths.get(args[++i]);
                    case "--money" -> money.add(new String[] {args[++i], args[++i]});
                    case "--node" -> nodes.add(args[++i]);
                    case "--group" -> group = args[++i];
                    default -> throw new IllegalArgumentException("unknown option " + args[i]);
                }
            }
            if (!bridge && (!money.isEmpty() || group != null)) throw new IllegalArgumentException("--money and --group need --bridge");
        }
    }

    /** Runs until "stop" or the end of input, then returns (no System.exit: exec:java runs it inside Maven). */
    public static void main(String[] args) throws IOException {
        if (args.length == 0 || args[0].startsWith("--")) {
            throw new IllegalArgumentException("usage: examplehost.Host <world dir> [--bridge] [--luckperms] [--name <player>]"
                    + " [--op <level>] [--server-dir <dir>] [--money <currency> <amount>] [--node <node>] [--group <group>]");
        }
        Host host = start(Paths.get(args[0]), java.util.Arrays.copyOfRange(args, 1, args.length));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !host.isStopped() && (line = in.readLine()) != null; ) {
            host.run(line);
        }
        host.stopServer();
    }
}

/*
 * Sets up the mod's registries, config, networking, data managers and event handlers, in the order
 * the mod loader fires its events. The constructor wires the deferred registers and listeners, and
 * common setup registers packets. At server start, the trader, permission, character and template
 * managers are filled in a fixed sequence, and every Curios slot's validators are replaced.
 * Per-player listeners load character data and push the ability and race templates at login, then
 * save and unload the data at logout. Client-only nested classes register screens, key bindings,
 * renderers and tints, and refresh the local character cache when curios change.
 */
package net.zenmetor.bellamod;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DataPackRegistryEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;
import net.zenmetor.bellamod.client.ClientCharacterDataCache;
import net.zenmetor.bellamod.client.ModKeyBindings;
import net.zenmetor.bellamod.client.gui.screens.TraderEditScreen;
import net.zenmetor.bellamod.client.gui.screens.TraderScreen;
import net.zenmetor.bellamod.commands.AdminPanelCommand;
import net.zenmetor.bellamod.commands.BridgeTestCommand;
import net.zenmetor.bellamod.commands.CurioNbtCommand;
import net.zenmetor.bellamod.commands.ResetCharacterCommand;
import net.zenmetor.bellamod.commands.TraderCommand;
import net.zenmetor.bellamod.config.ServerConfig;
import net.zenmetor.bellamod.data.AbilityTemplate;
import net.zenmetor.bellamod.data.AbilityTemplateManager;
import net.zenmetor.bellamod.data.CharacterDataManager;
import net.zenmetor.bellamod.data.ModRegistries;
import net.zenmetor.bellamod.data.PlayerCharacterData;
import net.zenmetor.bellamod.data.RaceTemplate;
import net.zenmetor.bellamod.data.RaceTemplateManager;
import net.zenmetor.bellamod.entity.ModEntities;
import net.zenmetor.bellamod.entity.TraderEntity;
import net.zenmetor.bellamod.entity.client.TraderRenderer;
import net.zenmetor.bellamod.item.ModItems;
import net.zenmetor.bellamod.menu.ModMenuTypes;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.network.packets.OpenNpcAdminPanelPacket;
import net.zenmetor.bellamod.network.packets.SyncAbilityTemplatesPacket;
import net.zenmetor.bellamod.network.packets.SyncCharacterDataPacket;
import net.zenmetor.bellamod.network.packets.SyncRaceTemplatesPacket;
import net.zenmetor.bellamod.trader.TraderOfferManager;
import net.zenmetor.bellamod.util.AbilityTemplateFileManager;
import net.zenmetor.bellamod.util.CuriosLoreValidator;
import net.zenmetor.bellamod.util.CuriosSnapshotUtil;
import net.zenmetor.bellamod.util.DynamicCurioProvider;
import net.zenmetor.bellamod.util.PermissionHandler;
import net.zenmetor.bellamod.util.RaceTemplateFileManager;

import org.slf4j.Logger;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.CuriosCapability;
import top.theillusivec4.curios.api.event.CurioEquipEvent;
import top.theillusivec4.curios.api.event.CurioUnequipEvent;
import top.theillusivec4.curios.api.type.ISlotType;

@Mod("bellamod")
public class BellaMod {
    public static final String MOD_ID = "bellamod";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Deferred register for creative tabs. It only takes effect once it is attached to the mod
     * event bus in the constructor.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.f_279569_, MOD_ID);

    /**
     * The builder lambdas run when the registry entry is resolved, not at class load, so the
     * ModItems objects they read must already be registered by then. The display callback passes
     * KOGA, LOREN, AUREN and ADMIN_TOOL to the output in that order, and a new item shows in this
     * tab only if another output call is added there.
     */
    public static final RegistryObject<CreativeModeTab> BELLA_TAB = CREATIVE_TABS.register("bella_tab",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.bellamod.bella_tab"))
                    .m_257737_(() -> new ItemStack(ModItems.AUREN.get()))
                    .m_257501_((parameters, output) -> {
                        output.m_246326_(ModItems.KOGA.get());
                        output.m_246326_(ModItems.LOREN.get());
                        output.m_246326_(ModItems.AUREN.get());
                        output.m_246326_(ModItems.ADMIN_TOOL.get());
                    })
                    .m_257652_());

    /**
     * Runs once while the mod is constructed, before any registry or setup event fires. That is
     * why every deferred register and mod-bus listener must be attached here and not later.
     */
    public BellaMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Registers the server config under the SERVER type with the file name
        // bellamod-server.toml, so its values belong to each world's server side.
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.SERVER,
                ServerConfig.SPEC,
                "bellamod-server.toml");

        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(BellaMod::onNewDataPackRegistry);
        modEventBus.addListener(BellaMod::onEntityAttributeCreation);

        // Registering the instance subscribes its non-static @SubscribeEvent methods
        // (onServerStarting, onServerStarted, onAddReloadListeners) to the Forge game bus.
        MinecraftForge.EVENT_BUS.register(this);

        // ServerEventHandler is registered on both client and server despite its name. Passing
        // DynamicCurioProvider as a class subscribes only its static handlers.
        MinecraftForge.EVENT_BUS.register(new ServerEventHandler());
        MinecraftForge.EVENT_BUS.register(DynamicCurioProvider.class);

        ModItems.register(modEventBus);
        CREATIVE_TABS.register(modEventBus);

        ModEntities.register(modEventBus);

        ModMenuTypes.register(modEventBus);

        LOGGER.info("BellaMod initializing...");
    }

    /**
     * The network channel and the lore validator are registered inside enqueueWork, so they run on
     * the main thread after parallel setup. PermissionHandler.initialize runs directly on the
     * setup thread and is called again at each server start.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("BellaMod common setup");

        event.enqueueWork(() -> {
            NetworkHandler.register();

            CuriosLoreValidator.register();
        });

        PermissionHandler.initialize();
    }

    /**
     * Declares the ability and race template registries for datapacks, each decoded with its
     * type's CODEC. The two-argument form gives no network codec, so clients get the templates
     * through the sync packets sent in onPlayerLogin. The logged paths follow the registry keys'
     * namespace and path.
     */
    public static void onNewDataPackRegistry(DataPackRegistryEvent.NewRegistry event) {
        LOGGER.info("Registering ability templates data pack registry...");
        LOGGER.info("Registry key: {}", ModRegistries.ABILITY_TEMPLATES.m_135782_());
        event.dataPackRegistry(
                ModRegistries.ABILITY_TEMPLATES,
                AbilityTemplate.CODEC
        );
        LOGGER.info("Ability templates data pack registry registered. Files should be in: data/bellamod/bellamod/ability_templates/");
        
        LOGGER.info("Registering race templates data pack registry...");
        LOGGER.info("Registry key: {}", ModRegistries.RACE_TEMPLATES.m_135782_());
        event.dataPackRegistry(
                ModRegistries.RACE_TEMPLATES,
                RaceTemplate.CODEC
        );
        LOGGER.info("Race templates data pack registry registered. Files should be in: data/bellamod/bellamod/race_templates/");
    }

    /**
     * Supplies the trader entity type's default attributes by building the map from
     * TraderEntity.createAttributes. Forge expects this for each living entity type the mod adds.
     */
    public static void onEntityAttributeCreation(EntityAttributeCreationEvent event) {
        event.put(ModEntities.TRADER.get(), TraderEntity.createAttributes().m_22265_());
    }

    /**
     * The order is fixed here. Trader offers load from the server directory's config folder.
     * Permissions and character data are set up next. Then the template files are copied and
     * deleted abilities are handled, both before the ability manager reads the registry. Race
     * files are copied before the race manager reads its registry.
     */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("BellaMod server starting - initializing data managers");
        
        TraderOfferManager.getInstance().initialize(
                event.getServer().m_6237_().toPath().resolve("config")
        );
        PermissionHandler.initialize();
        CharacterDataManager.getInstance().initialize(event.getServer());
        
        // Copy default ability templates to the file system
        AbilityTemplateFileManager.copyDefaultTemplates(event.getServer());
        
        // Handle deleted ability templates
        AbilityTemplateFileManager.handleDeletedAbilities(event.getServer());
        
        AbilityTemplateManager manager = AbilityTemplateManager.getInstance();
        manager.populateFromRegistry(event.getServer());
        
        LOGGER.info("Ability templates loaded on server: {}", manager.size());
        // An empty manager is only logged as a warning, and startup goes on with zero templates,
        // so players would then receive empty sync lists at login.
        if (manager.size() == 0) {
            LOGGER.warn("No ability templates found! Check if files exist in data/bellamod/bellamod/ability_templates/");
            LOGGER.warn("Registry key: {}", ModRegistries.ABILITY_TEMPLATES.m_135782_());
        }
        
        // Copy default race templates to the file system
        RaceTemplateFileManager.copyDefaultTemplates(event.getServer());
        
        RaceTemplateManager raceManager = RaceTemplateManager.getInstance();
        raceManager.populateFromRegistry(event.getServer());
        
        LOGGER.info("Race templates loaded on server: {}", raceManager.size());
        if (raceManager.size() == 0) {
            LOGGER.warn("No race templates found! Check if files exist in data/bellamod/bellamod/race_templates/");
            LOGGER.warn("Registry key: {}", ModRegistries.RACE_TEMPLATES.m_135782_());
        }
        
        LOGGER.info("BellaMod server startup complete");
    }
    
    /**
     * Runs after the server has fully started, because CuriosApi.getSlots needs the overworld. If
     * that level is null or no slots exist, the method logs and returns without changing any
     * validators.
     */
    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        LOGGER.info("BellaMod: Updating Curios slot validators...");

        ResourceLocation loreValidator = new ResourceLocation(MOD_ID, "lore_slot");
        // Set.of is immutable, so each slot below gets its own new HashSet copy. No two slots
        // share one mutable set.
        Set<ResourceLocation> onlyLoreValidator = Set.of(loreValidator);

        MinecraftServer server = event.getServer();

        if (server.m_129783_() == null) {
            LOGGER.error("BellaMod: overworld is NULL after server start!");
            return;
        }

        Map<String, ISlotType> slots = CuriosApi.getSlots(server.m_129783_());

        if (slots.isEmpty()) {
            LOGGER.warn("BellaMod: No Curios slots found.");
            return;
        }

        // Replace every slot's validators with the lore validator via reflection
        slots.forEach((id, slotType) -> {
            try {
                // getDeclaredField searches only the slot type's concrete class, not its
                // superclasses. If that class does not itself declare "validators", the
                // NoSuchFieldException branch logs and that slot keeps its validators. Each slot
                // is handled on its own, so a failure on one slot does not stop the others. For
                // example, with three slots where the second fails, the first and third still end
                // up with exactly {bellamod:lore_slot}.
                Field field = slotType.getClass().getDeclaredField("validators");
                field.setAccessible(true);
                field.set(slotType, new HashSet<>(onlyLoreValidator));

                LOGGER.info("BellaMod: Slot '{}' validators set to: {}", id, onlyLoreValidator);

            } catch (NoSuchFieldException e) {
                LOGGER.error("BellaMod: Field 'validators' not found in {}. Contact the author.",
                        slotType.getClass().getName());
            } catch (Exception e) {
                LOGGER.error("BellaMod: Unexpected error updating slot " + id, e);
            }
        });

        LOGGER.info("BellaMod: Slot validator update complete.");
    }

    /**
     * Only logs. No reload listener is added, and templates are read from the registry at server
     * start.
     */
    @SubscribeEvent
    public void onAddReloadListeners(AddReloadListenerEvent event) {
        LOGGER.info("Datapack reload listener added - ability templates will be loaded from registry");
    }

    /**
     * Registered as an instance in the constructor, so its handlers are non-static and share no
     * state of their own. All persistent data goes through the singleton managers.
     */
    public static class ServerEventHandler {

        @SubscribeEvent
        public void onCurioUnequip(CurioUnequipEvent event) {
            event.setResult(Event.Result.ALLOW);
        }
        
        @SubscribeEvent
        public void onItemToss(ItemTossEvent event) {
            // Invalidates the Curios item capability's LazyOptional obtained through the tossed
            // entity, so anything still holding that optional sees it as no longer present.
            event.getEntity()
                    .m_32055_()
                    .getCapability(CuriosCapability.ITEM)
                    .invalidate();
        }

        @SubscribeEvent
        public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
            // Only server-side players are handled. The character data is loaded or created first,
            // then the ability templates are sent, then the race templates. Each list is copied
            // into a new ArrayList, so the packet holds its own snapshot of the manager's contents
            // at login time.
            if (event.getEntity() instanceof ServerPlayer player) {
                // Load player character data when they log in
                CharacterDataManager.getInstance().getOrCreateData(player.m_20148_());
                LOGGER.info("Loaded character data for player: {}", player.m_7755_().getString());
                
                // Send ability templates to the player
                AbilityTemplateManager manager = AbilityTemplateManager.getInstance();
                List<AbilityTemplate> templates = new ArrayList<>(manager.getAll());
                NetworkHandler.sendToClient(player, new SyncAbilityTemplatesPacket(templates));
                LOGGER.info("Sent {} ability templates to player: {}", templates.size(), player.m_7755_().getString());
                
                // Send race templates to the player
                RaceTemplateManager raceManager = RaceTemplateManager.getInstance();
                List<RaceTemplate> raceTemplates = new ArrayList<>(raceManager.getAll());
                NetworkHandler.sendToClient(player, new SyncRaceTemplatesPacket(raceTemplates));
                LOGGER.info("Sent {} race templates to player: {}", raceTemplates.size(), player.m_7755_().getString());
            }
        }

        @SubscribeEvent
        public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
            // Both calls are keyed by the player's UUID, and saving runs before unloading within
            // the same handler.
            if (event.getEntity() instanceof ServerPlayer player) {
                // Save and unload player character data when they log out
                CharacterDataManager.getInstance().saveData(player.m_20148_());
                CharacterDataManager.getInstance().unloadData(player.m_20148_());
                LOGGER.info("Saved and unloaded character data for player: {}", player.m_7755_().getString());
            }
        }

        @SubscribeEvent
        public void onServerStopping(ServerStoppingEvent event) {
            // Save all character data when server stops
            LOGGER.info("Server stopping - saving all character data");
            // Saves every character entry the manager holds, including players still online when
            // the server stops, since their logout save has not run.
            CharacterDataManager.getInstance().saveAll();
        }
        
        /**
         * Handle entity interactions:
         * - Right-clicking trader entities with admin tool opens the NPC admin panel
         * - Right-clicking players with an empty hand shows their character data
         */
        @SubscribeEvent
        public void onPlayerInteractEntity(PlayerInteractEvent.EntityInteract event) {
            // Runs only on the server, because a client player is not a ServerPlayer.
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            
            // Only process main hand interactions
            if (event.getHand() != InteractionHand.MAIN_HAND) {
                return;
            }
            
            Entity target = event.getTarget();
            
            // Check if target is a trader entity
            if (target instanceof TraderEntity trader) {
                // Check if player holds the admin tool and is admin
                if (player.m_21205_().m_150930_(ModItems.ADMIN_TOOL.get()) && 
                    PermissionHandler.isAdmin(player)) {
                    
                    // Get trader name; an unnamed trader sends "" (the panel shows its ID apart),
                    // since the panel saves whatever its name box holds.
                    String nameRaw = trader.getCustomNameRaw();
                    
                    // Tell the client to open the NPC admin panel for this trader
                    NetworkHandler.sendToClient(player,
                            new OpenNpcAdminPanelPacket(trader.getTraderId(), trader.m_19879_(), nameRaw));
                    
                    // Cancel the event to prevent normal interaction
                    event.setCanceled(true);
                    // Cancelling alone would not give an interaction result. SUCCESS is set so the
                    // click counts as handled.
                    event.setCancellationResult(InteractionResult.SUCCESS);
                }
            }
            // Check if target is a player
            else if (target instanceof Player targetPlayer) {
                // Only handle if player has empty hand (to allow normal interactions with items)
                if (player.m_21205_().m_41619_()) {
                    // Get target player's character data
                    PlayerCharacterData targetData = CharacterDataManager.getInstance().getOrCreateData(targetPlayer.m_20148_());
                    
                    // Check if player is admin
                    boolean isAdmin = PermissionHandler.canOpenAdminPanel(player);
                    
                    // Send character data to player with snapshot of target's Curios
                    NetworkHandler.sendToClient(player, new SyncCharacterDataPacket(targetData, isAdmin, CuriosSnapshotUtil.createSnapshot(targetPlayer)));
                    
                    // Cancel the event to prevent normal interaction
                    event.setCanceled(true);
                }
            }
        }

        /**
         * Registers five command trees on the dispatcher passed with each RegisterCommandsEvent. A
         * new command has to be added here to exist.
         */
        @SubscribeEvent
        public void onRegisterCommands(RegisterCommandsEvent event) {
            AdminPanelCommand.register(event.getDispatcher());
            ResetCharacterCommand.register(event.getDispatcher());
            CurioNbtCommand.register(event.getDispatcher());
            TraderCommand.register(event.getDispatcher());

            BridgeTestCommand.register(event.getDispatcher());
        }
    }

    /**
     * Loaded only on the physical client and subscribed to the mod bus, so these static handlers
     * never run on a dedicated server.
     */
    @Mod.EventBusSubscriber(modid = MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {

        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            LOGGER.info("BellaMod client setup");
            // MenuScreens registration is deferred to the main thread through enqueueWork. It
            // binds the TRADER and TRADER_EDIT menu types to their screen constructors, and
            // opening either menu needs its binding here.
            event.enqueueWork(() -> {
                MenuScreens.m_96206_(
                        ModMenuTypes.TRADER.get(),
                        (menu, inventory, title) -> new TraderScreen(menu, inventory, title)
                );
                MenuScreens.m_96206_(
                        ModMenuTypes.TRADER_EDIT.get(),
                        (menu, inventory, title) -> new TraderEditScreen(menu, inventory, title)
                );
            });
        }
        
        @SubscribeEvent
        public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
            // The character-screen key mapping must be registered here to show up in the controls
            // list.
            event.register(ModKeyBindings.OPEN_CHARACTER_SCREEN);
        }

        @SubscribeEvent
        public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
            // Without this renderer the trader entity type would have nothing to draw it on the
            // client.
            event.registerEntityRenderer(ModEntities.TRADER.get(), TraderRenderer::new);
        }
        
        @SubscribeEvent
        public static void onRegisterItemColors(RegisterColorHandlersEvent.Item event) {
            // The tint applies only to ADMIN_TOOL, and only its layer 0 is coloured.
            event.register((stack, tintIndex) -> {
                if (tintIndex == 0) {
                    return 0x9933FF; // Purple color for admin tool
                }
                return -1; // No tint for other layers
            }, ModItems.ADMIN_TOOL.get());
        }
    }

    /**
     * Subscribed to the game bus on the client only. In single player the server side's curio
     * events can reach these handlers too, which is why both checks below are needed.
     */
    @Mod.EventBusSubscriber(modid = MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static class ClientCuriosEvents {

        @SubscribeEvent
        public static void onCurioEquip(CurioEquipEvent event) {
            if (!(event.getEntity() instanceof Player player)) return;
            // The refresh happens only when the level check passes and the entity is the very same
            // object as Minecraft's local player field. Curio changes on other players or on the
            // integrated server's copy of this player leave the cache untouched.
            if (player.m_9236_().m_5776_() && player == Minecraft.m_91087_().f_91074_) {
                ClientCharacterDataCache.refreshCuriosFromLocalPlayer();
            }
        }

        @SubscribeEvent
        public static void onCurioUnequip(CurioUnequipEvent event) {
            if (!(event.getEntity() instanceof Player player)) return;
            // Same filter as onCurioUnequip's equip counterpart, so both equipping and unequipping
            // keep the local character cache in step with the player's curios.
            if (player.m_9236_().m_5776_() && player == Minecraft.m_91087_().f_91074_) {
                ClientCharacterDataCache.refreshCuriosFromLocalPlayer();
            }
        }
    }
}

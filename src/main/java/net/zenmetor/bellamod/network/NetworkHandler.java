/*
 * Sets up the mod's one Forge network channel and registers each packet type on it with a numeric
 * id, a direction, encode/decode methods and a handler. It also gives small helpers for sending
 * packets. Each id comes from a shared counter that goes up in call order. So register() must run
 * on both client and server, in the same order, before any packet is sent. A sent packet is
 * written by its class's encode method, read on the other side by decode, and then passed to
 * handle on that side's main thread.
 */
package net.zenmetor.bellamod.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.zenmetor.bellamod.BellaMod;
import net.zenmetor.bellamod.network.packets.AdminActionPacket;
import net.zenmetor.bellamod.network.packets.CreateCustomAbilityPacket;
import net.zenmetor.bellamod.network.packets.CreateRacePacket;
import net.zenmetor.bellamod.network.packets.ImportAbilitiesPacket;
import net.zenmetor.bellamod.network.packets.OpenBaseAdminPanelPacket;
import net.zenmetor.bellamod.network.packets.OpenNpcAdminPanelPacket;
import net.zenmetor.bellamod.network.packets.OpenTraderEditPacket;
import net.zenmetor.bellamod.network.packets.RequestAbilityPacket;
import net.zenmetor.bellamod.network.packets.RequestAdminPanelPacket;
import net.zenmetor.bellamod.network.packets.RequestCharacterDataPacket;
import net.zenmetor.bellamod.network.packets.RequestInitialSkillPointsPacket;
import net.zenmetor.bellamod.network.packets.RequestKnownPlayersPacket;
import net.zenmetor.bellamod.network.packets.RequestPendingAbilitiesPacket;
import net.zenmetor.bellamod.network.packets.RequestServerConfigPacket;
import net.zenmetor.bellamod.network.packets.RequestTraderEditPacket;
import net.zenmetor.bellamod.network.packets.ResetCharacterDataPacket;
import net.zenmetor.bellamod.network.packets.SaveTraderOffersPacket;
import net.zenmetor.bellamod.network.packets.SpawnTraderPacket;
import net.zenmetor.bellamod.network.packets.SubmitCharacterCreationPacket;
import net.zenmetor.bellamod.network.packets.SyncAbilityTemplatesPacket;
import net.zenmetor.bellamod.network.packets.SyncCharacterDataPacket;
import net.zenmetor.bellamod.network.packets.SyncInitialSkillPointsPacket;
import net.zenmetor.bellamod.network.packets.SyncKnownPlayersPacket;
import net.zenmetor.bellamod.network.packets.SyncPendingAbilitiesPacket;
import net.zenmetor.bellamod.network.packets.SyncRaceTemplatesPacket;
import net.zenmetor.bellamod.network.packets.SyncServerConfigPacket;
import net.zenmetor.bellamod.network.packets.TraderActionPacket;
import net.zenmetor.bellamod.network.packets.TraderActionResultPacket;
import net.zenmetor.bellamod.network.packets.UpdateCustomAbilityPacket;
import net.zenmetor.bellamod.network.packets.UpdateProfilePacket;
import net.zenmetor.bellamod.network.packets.UpdateRacePacket;
import net.zenmetor.bellamod.network.packets.UpdateServerConfigPacket;
import net.zenmetor.bellamod.network.packets.UpdateTraderNamePacket;

/**
 * Holds only static state: the channel, the id counter, the registration routine and the send
 * helpers.
 */
public class NetworkHandler {

    /**
     * Version string exchanged during the connection handshake. Changing it means peers still
     * reporting "1" are refused.
     */
    private static final String PROTOCOL_VERSION = "1";
    
    /**
     * Channel is named bellamod:main. The supplier reports the local version, and the two
     * predicates test the version reported by the remote side. With equals, only an exact "1" is
     * accepted: a server on "2" refuses a client on "1". A peer without the channel reports a
     * marker string other than "1", so it is refused too.
     */
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("bellamod", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * Next free packet id, shared by every registration below. It is only advanced through id().
     */
    private static int packetId = 0;

    /**
     * Hands out ids in the order registrations call it. Inserting or moving a registration shifts
     * the id of every packet after it.
     */
    private static int id() {
        // Post-increment returns the current value and then adds one, so the first call yields 0,
        // the second 1, and so on.
        return packetId++;
    }

    /**
     * Must be called once on each side before packets flow. Client-bound and server-bound types
     * share one id sequence, so both sides need the same full list in the same order, even for
     * packets they only send. Each builder call ties a class to its id, direction, decoder,
     * encoder and handler, and add() commits the mapping.
     */
    public static void register() {
        // Logged before registration so a failure in a builder call shows up after this line in
        // the log.
        BellaMod.LOGGER.info("Registering network packets...");

        // Client -> Server
        INSTANCE.messageBuilder(RequestCharacterDataPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(RequestCharacterDataPacket::decode)
                .encoder(RequestCharacterDataPacket::encode)
                .consumerMainThread(RequestCharacterDataPacket::handle)
                .add();

        // Second registration, so this gets id 1 after RequestCharacterDataPacket took 0.
        INSTANCE.messageBuilder(UpdateProfilePacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(UpdateProfilePacket::decode)
                .encoder(UpdateProfilePacket::encode)
                .consumerMainThread(UpdateProfilePacket::handle)
                .add();

        // Server -> Client
        INSTANCE.messageBuilder(SyncCharacterDataPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(SyncCharacterDataPacket::decode)
                .encoder(SyncCharacterDataPacket::encode)
                .consumerMainThread(SyncCharacterDataPacket::handle)
                .add();

        // Ability System Packets
        // Client -> Server
        INSTANCE.messageBuilder(RequestAbilityPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(RequestAbilityPacket::decode)
                .encoder(RequestAbilityPacket::encode)
                .consumerMainThread(RequestAbilityPacket::handle)
                .add();

        // Server -> Client
        INSTANCE.messageBuilder(SyncAbilityTemplatesPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(SyncAbilityTemplatesPacket::decode)
                .encoder(SyncAbilityTemplatesPacket::encode)
                .consumerMainThread(SyncAbilityTemplatesPacket::handle)
                .add();

        // Admin Panel Packets
        // Client -> Server
        INSTANCE.messageBuilder(RequestAdminPanelPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(RequestAdminPanelPacket::decode)
                .encoder(RequestAdminPanelPacket::encode)
                .consumerMainThread(RequestAdminPanelPacket::handle)
                .add();

        // Seventh registration, id 6. PLAY_TO_SERVER means Forge handles this type only when it
        // arrives on the server.
        INSTANCE.messageBuilder(AdminActionPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(AdminActionPacket::decode)
                .encoder(AdminActionPacket::encode)
                .consumerMainThread(AdminActionPacket::handle)
                .add();

        // consumerMainThread queues handle onto the game's main thread instead of the network
        // thread. This lets the handler touch world and player state directly.
        INSTANCE.messageBuilder(CreateCustomAbilityPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(CreateCustomAbilityPacket::decode)
                .encoder(CreateCustomAbilityPacket::encode)
                .consumerMainThread(CreateCustomAbilityPacket::handle)
                .add();

        // Id 8. Paired by name with SyncKnownPlayersPacket, registered next as PLAY_TO_CLIENT with
        // id 9.
        INSTANCE.messageBuilder(RequestKnownPlayersPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(RequestKnownPlayersPacket::decode)
                .encoder(RequestKnownPlayersPacket::encode)
                .consumerMainThread(RequestKnownPlayersPacket::handle)
                .add();

        // Server -> Client
        INSTANCE.messageBuilder(SyncKnownPlayersPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(SyncKnownPlayersPacket::decode)
                .encoder(SyncKnownPlayersPacket::encode)
                .consumerMainThread(SyncKnownPlayersPacket::handle)
                .add();

        // Client -> Server
        INSTANCE.messageBuilder(UpdateCustomAbilityPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(UpdateCustomAbilityPacket::decode)
                .encoder(UpdateCustomAbilityPacket::encode)
                .consumerMainThread(UpdateCustomAbilityPacket::handle)
                .add();

        // Id 11. Placing any new packet above this line would renumber this one and all later ones
        // on whichever side was updated.
        INSTANCE.messageBuilder(ImportAbilitiesPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(ImportAbilitiesPacket::decode)
                .encoder(ImportAbilitiesPacket::encode)
                .consumerMainThread(ImportAbilitiesPacket::handle)
                .add();

        // Id 12. The matching client-bound SyncPendingAbilitiesPacket follows with id 13.
        INSTANCE.messageBuilder(RequestPendingAbilitiesPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(RequestPendingAbilitiesPacket::decode)
                .encoder(RequestPendingAbilitiesPacket::encode)
                .consumerMainThread(RequestPendingAbilitiesPacket::handle)
                .add();

        // Server -> Client
        INSTANCE.messageBuilder(SyncPendingAbilitiesPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(SyncPendingAbilitiesPacket::decode)
                .encoder(SyncPendingAbilitiesPacket::encode)
                .consumerMainThread(SyncPendingAbilitiesPacket::handle)
                .add();

        // Base Admin Panel Packets
        // Server -> Client
        INSTANCE.messageBuilder(OpenBaseAdminPanelPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(OpenBaseAdminPanelPacket::decode)
                .encoder(OpenBaseAdminPanelPacket::encode)
                .consumerMainThread(OpenBaseAdminPanelPacket::handle)
                .add();

        // Race Management Packets
        // Server -> Client
        INSTANCE.messageBuilder(SyncRaceTemplatesPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(SyncRaceTemplatesPacket::decode)
                .encoder(SyncRaceTemplatesPacket::encode)
                .consumerMainThread(SyncRaceTemplatesPacket::handle)
                .add();

        // Client -> Server
        INSTANCE.messageBuilder(CreateRacePacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(CreateRacePacket::decode)
                .encoder(CreateRacePacket::encode)
                .consumerMainThread(CreateRacePacket::handle)
                .add();

        // Id 17. Race create and update go to the server, while race templates travel the other
        // way as SyncRaceTemplatesPacket, id 15.
        INSTANCE.messageBuilder(UpdateRacePacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(UpdateRacePacket::decode)
                .encoder(UpdateRacePacket::encode)
                .consumerMainThread(UpdateRacePacket::handle)
                .add();

        // Character Creation Packets
        // Client -> Server
        INSTANCE.messageBuilder(SubmitCharacterCreationPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(SubmitCharacterCreationPacket::decode)
                .encoder(SubmitCharacterCreationPacket::encode)
                .consumerMainThread(SubmitCharacterCreationPacket::handle)
                .add();

        // Id 19, directly after character submission. Both are server-bound.
        INSTANCE.messageBuilder(ResetCharacterDataPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(ResetCharacterDataPacket::decode)
                .encoder(ResetCharacterDataPacket::encode)
                .consumerMainThread(ResetCharacterDataPacket::handle)
                .add();

        // Server Config Packets
        // Client -> Server
        INSTANCE.messageBuilder(RequestServerConfigPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(RequestServerConfigPacket::decode)
                .encoder(RequestServerConfigPacket::encode)
                .consumerMainThread(RequestServerConfigPacket::handle)
                .add();

        // Server -> Client
        INSTANCE.messageBuilder(SyncServerConfigPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(SyncServerConfigPacket::decode)
                .encoder(SyncServerConfigPacket::encode)
                .consumerMainThread(SyncServerConfigPacket::handle)
                .add();

        // Client -> Server
        INSTANCE.messageBuilder(UpdateServerConfigPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(UpdateServerConfigPacket::decode)
                .encoder(UpdateServerConfigPacket::encode)
                .consumerMainThread(UpdateServerConfigPacket::handle)
                .add();

        // Initial Skill Points Packets
        // Client -> Server
        INSTANCE.messageBuilder(RequestInitialSkillPointsPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(RequestInitialSkillPointsPacket::decode)
                .encoder(RequestInitialSkillPointsPacket::encode)
                .consumerMainThread(RequestInitialSkillPointsPacket::handle)
                .add();

        // Server -> Client
        INSTANCE.messageBuilder(SyncInitialSkillPointsPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(SyncInitialSkillPointsPacket::decode)
                .encoder(SyncInitialSkillPointsPacket::encode)
                .consumerMainThread(SyncInitialSkillPointsPacket::handle)
                .add();

        // Trader Packets
        // Client -> Server
        INSTANCE.messageBuilder(TraderActionPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(TraderActionPacket::decode)
                .encoder(TraderActionPacket::encode)
                .consumerMainThread(TraderActionPacket::handle)
                .add();

        // Server -> Client
        INSTANCE.messageBuilder(TraderActionResultPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(TraderActionResultPacket::decode)
                .encoder(TraderActionResultPacket::encode)
                .consumerMainThread(TraderActionResultPacket::handle)
                .add();

        // Trader Admin Packets
        // Server -> Client
        INSTANCE.messageBuilder(OpenNpcAdminPanelPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(OpenNpcAdminPanelPacket::decode)
                .encoder(OpenNpcAdminPanelPacket::encode)
                .consumerMainThread(OpenNpcAdminPanelPacket::handle)
                .add();

        // Client -> Server
        INSTANCE.messageBuilder(SpawnTraderPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(SpawnTraderPacket::decode)
                .encoder(SpawnTraderPacket::encode)
                .consumerMainThread(SpawnTraderPacket::handle)
                .add();

        // Id 29. The edit screen is opened on the client by OpenTraderEditPacket, registered below
        // with id 31.
        INSTANCE.messageBuilder(RequestTraderEditPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(RequestTraderEditPacket::decode)
                .encoder(RequestTraderEditPacket::encode)
                .consumerMainThread(RequestTraderEditPacket::handle)
                .add();

        // Id 30. Server-bound, like the other trader edits.
        INSTANCE.messageBuilder(SaveTraderOffersPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(SaveTraderOffersPacket::decode)
                .encoder(SaveTraderOffersPacket::encode)
                .consumerMainThread(SaveTraderOffersPacket::handle)
                .add();

        // Server -> Client
        INSTANCE.messageBuilder(OpenTraderEditPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(OpenTraderEditPacket::decode)
                .encoder(OpenTraderEditPacket::encode)
                .consumerMainThread(OpenTraderEditPacket::handle)
                .add();

        // Client -> Server
        INSTANCE.messageBuilder(UpdateTraderNamePacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(UpdateTraderNamePacket::decode)
                .encoder(UpdateTraderNamePacket::encode)
                .consumerMainThread(UpdateTraderNamePacket::handle)
                .add();

        // After a single run through the list above, packetId has counted every add: 33
        // registrations, ids 0 to 32, so the logged number is 33.
        BellaMod.LOGGER.info("Registered {} network packets", packetId);
    }

    // Helper methods for sending packets
    public static <T> void sendToClient(ServerPlayer player, T packet) {
        // PacketDistributor.PLAYER targets the connection of the one player returned by the
        // supplier. The packet's class must be registered as PLAY_TO_CLIENT for the client to
        // handle it.
        INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    /**
     * Called on the client. There is no target to choose because a client has a single server
     * connection.
     */
    public static <T> void sendToServer(T packet) {
        // Delegates to the channel, which encodes with the registered encoder and sends over the
        // client's connection.
        INSTANCE.sendToServer(packet);
    }

    /**
     * Sends the same packet to every connected player.
     */
    public static <T> void broadcastToAll(MinecraftServer server, T packet) {
        // PacketDistributor.ALL needs no target argument, so noArg() is used. The packet is
        // encoded and delivered to each player connection on the server.
        INSTANCE.send(PacketDistributor.ALL.noArg(), packet);
    }
}

/*
 * Carries a player's character data to the client as a CompoundTag, optionally with tags for
 * curios contents and layout, and with a flag marking an admin-panel update. Every constructor
 * funnels into the four-argument CompoundTag one, and the PlayerCharacterData forms call
 * serializeNBT when the packet is built. On the client, handle chooses a method in
 * ClientPacketHandlers by reflection from the flag and the tag's contents, and falls back to
 * ClientCharacterDataCache when no method applies or the call fails.
 */
package net.zenmetor.bellamod.network.packets;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.zenmetor.bellamod.BellaMod;
import net.zenmetor.bellamod.client.ClientCharacterDataCache;
import net.zenmetor.bellamod.data.PlayerCharacterData;

public class SyncCharacterDataPacket {

    private final CompoundTag data;
    /**
     * Optional; null, or a tag that fails the m_128456_ check, is not written to the buffer.
     */
    private final CompoundTag curiosData;
    private final CompoundTag curiosLayout;
    private final boolean isAdminPanel; // true = admin panel update

    public SyncCharacterDataPacket(PlayerCharacterData characterData) {
        this(characterData.serializeNBT(), false, null, null);
    }

    public SyncCharacterDataPacket(PlayerCharacterData characterData, boolean isAdminPanel) {
        this(characterData.serializeNBT(), isAdminPanel, null, null);
    }

    public SyncCharacterDataPacket(PlayerCharacterData characterData, boolean isAdminPanel, CompoundTag curiosData) {
        this(characterData.serializeNBT(), isAdminPanel, curiosData, null);
    }

    public SyncCharacterDataPacket(PlayerCharacterData characterData, boolean isAdminPanel, CompoundTag curiosData, CompoundTag curiosLayout) {
        this(characterData.serializeNBT(), isAdminPanel, curiosData, curiosLayout);
    }

    public SyncCharacterDataPacket(CompoundTag data) {
        this(data, false, null, null);
    }

    public SyncCharacterDataPacket(CompoundTag data, boolean isAdminPanel) {
        this(data, isAdminPanel, null, null);
    }

    public SyncCharacterDataPacket(CompoundTag data, boolean isAdminPanel, CompoundTag curiosData) {
        this(data, isAdminPanel, curiosData, null);
    }

    public SyncCharacterDataPacket(CompoundTag data, boolean isAdminPanel, CompoundTag curiosData, CompoundTag curiosLayout) {
        this.data = data;
        this.curiosData = curiosData;
        this.curiosLayout = curiosLayout;
        this.isAdminPanel = isAdminPanel;
    }

    /**
     * Layout: data tag, admin flag, then for each optional tag a presence boolean followed by the
     * tag only when that boolean is true.
     */
    public static void encode(SyncCharacterDataPacket packet, FriendlyByteBuf buf) {
        buf.m_130079_(packet.data);
        buf.writeBoolean(packet.isAdminPanel);
        boolean hasCuriosData = packet.curiosData != null && !packet.curiosData.m_128456_();
        buf.writeBoolean(hasCuriosData);
        if (hasCuriosData) {
            buf.m_130079_(packet.curiosData);
        }
        boolean hasLayout = packet.curiosLayout != null && !packet.curiosLayout.m_128456_();
        buf.writeBoolean(hasLayout);
        if (hasLayout) {
            buf.m_130079_(packet.curiosLayout);
        }
    }

    public static SyncCharacterDataPacket decode(FriendlyByteBuf buf) {
        CompoundTag data = buf.m_130260_();
        boolean isAdminPanel = buf.readBoolean();
        CompoundTag curiosData = null;
        // The readableBytes guards let a payload that ends after the admin flag decode with both
        // optional tags null instead of failing.
        if (buf.readableBytes() > 0 && buf.readBoolean()) {
            curiosData = buf.m_130260_();
        }
        CompoundTag curiosLayout = null;
        if (buf.readableBytes() > 0 && buf.readBoolean()) {
            curiosLayout = buf.m_130260_();
        }
        return new SyncCharacterDataPacket(data, isAdminPanel, curiosData, curiosLayout);
    }

    /**
     * Queued onto the main thread and executed only on the client side.
     */
    public static void handle(SyncCharacterDataPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT, () -> () -> {
            if (packet.data == null) return;

            // Determine which handler to use
            String handlerMethod = null;
            // The admin flag wins; otherwise a PlayerUUID entry selects the view-only handler, and
            // a tag without one goes straight to the cache.
            if (packet.isAdminPanel) {
                handlerMethod = "handleSyncCharacterData"; // Admin panel
            } else if (packet.data.m_128441_("PlayerUUID")) {
                handlerMethod = "handleSyncCharacterDataViewOnly"; // View-only
            }
            // Otherwise, no handler

            // Only try to call ClientPacketHandlers if handlerMethod is explicitly set
            if (handlerMethod != null) {
                try {
                    // Looked up by name at run time, so this class holds no direct reference to
                    // the client handler class.
                    Class<?> handlerClass = Class.forName("net.zenmetor.bellamod.client.ClientPacketHandlers");
                    // Try the signature with layout first, fall back to the one without
                    try {
                        handlerClass.getMethod(handlerMethod, CompoundTag.class, CompoundTag.class, CompoundTag.class)
                                .invoke(null, packet.data, packet.curiosData, packet.curiosLayout);
                    } catch (NoSuchMethodException e) {
                        // Fallback to signature without layout
                        handlerClass.getMethod(handlerMethod, CompoundTag.class, CompoundTag.class)
                                .invoke(null, packet.data, packet.curiosData);
                    }
                } catch (ClassNotFoundException e) {
                    // Client classes not loaded, fallback to cache
                    ClientCharacterDataCache.setData(packet.data);
                } catch (Exception e) {
                    BellaMod.LOGGER.error("Error handling character data packet", e);
                    // On error, fallback to cache
                    ClientCharacterDataCache.setData(packet.data);
                }
            } else {
                ClientCharacterDataCache.setData(packet.data);
            }
        }));
        ctx.get().setPacketHandled(true);
    }
}

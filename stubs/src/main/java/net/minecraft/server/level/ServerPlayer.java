// Stand-in for Minecraft 1.20.1 (the game, not served here): a player on the integrated server; its op
// level comes from the server's PlayerList.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    private final boolean local;
    /** id of the last menu opened (1..100) */
    public int containerCounter;

    /** local: the player at this machine's keyboard (chat prints "[chat] ..."). */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, @Nullable Inventory inventory, boolean local) {
        super(level, profile, inventory);
        this.f_8924_ = server;
        this.local = local;
    }

    @Override
    public MinecraftServer m_20194_() {
        return f_8924_;
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public boolean m_7578_() {
        return local;
    }

    @Override
    public boolean m_20310_(int level) {
        return f_8924_.m_6846_().getOpLevel(m_36316_()) >= level;
    }

    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }
}

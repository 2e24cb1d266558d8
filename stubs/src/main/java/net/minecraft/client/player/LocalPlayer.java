// Stand-in for Minecraft 1.20.1 (the game, not served here): the client's own player; shares UUID, name and Inventory with its ServerPlayer.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public LocalPlayer(Level level, GameProfile profile, Inventory inventory) {
        super(level, profile, inventory);
    }

    @Override
    public boolean m_7578_() {
        return true;
    }
}

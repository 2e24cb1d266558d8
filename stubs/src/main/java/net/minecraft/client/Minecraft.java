// Stand-in for Minecraft 1.20.1 (the game, not served here): the client singleton; the host sets the player, level and resources.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import examplehost.Sides;
import java.io.File;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public LocalPlayer f_91074_;
    public Level f_91073_;
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public File f_91069_ = new File(".");
    public Screen f_91080_;
    /** Where the client reads resources from (assets on the classpath). */
    public ResourceManager resourceManager = ResourceManager.classpath("assets");
    private final Window window = new Window(960, 540);

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public Window m_91268_() {
        return window;
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public void execute(Runnable work) {
        Sides.toClient(work);
    }

    /** setScreen: the old screen is removed, the new one is initialised at the window size; null closes. */
    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        f_91080_ = screen;
        if (old != null && old != screen) {
            old.m_7861_();
        }
        if (screen != null) {
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
    }
}

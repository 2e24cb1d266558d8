// Stand-in for Minecraft 1.20.1 (the game, not served here): an AI goal (nothing ticks goals here).
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
}

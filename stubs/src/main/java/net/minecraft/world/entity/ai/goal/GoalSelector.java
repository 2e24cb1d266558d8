// Stand-in for Minecraft 1.20.1 (the game, not served here): a mob's goals by priority (no AI runs here).
package net.minecraft.world.entity.ai.goal;

public class GoalSelector {
    /** addGoal */
    public void m_25352_(int priority, Goal goal) {
    }
}

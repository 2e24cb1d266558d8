// Stand-in for Minecraft 1.20.1 (the game, not served here): whether tooltips are advanced (nothing here reads which).
package net.minecraft.world.item;

public interface TooltipFlag {
    final class Default implements TooltipFlag {
        /** advanced tooltips */
        public static final Default f_256730_ = new Default();
        /** normal tooltips */
        public static final Default f_256752_ = new Default();

        private Default() {
        }
    }
}

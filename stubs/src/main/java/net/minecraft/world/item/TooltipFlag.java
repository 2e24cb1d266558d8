// Stand-in for Minecraft 1.20.1 (the game, not served here): whether tooltips are advanced.
package net.minecraft.world.item;

public interface TooltipFlag {
    boolean isAdvanced();

    final class Default implements TooltipFlag {
        /** advanced tooltips */
        public static final Default f_256730_ = new Default(true);
        /** normal tooltips */
        public static final Default f_256752_ = new Default(false);
        private final boolean advanced;

        private Default(boolean advanced) {
            this.advanced = advanced;
        }

        @Override
        public boolean isAdvanced() {
            return advanced;
        }
    }
}

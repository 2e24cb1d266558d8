// Stand-in for Minecraft 1.20.1 (the game, not served here): the base attribute values of an entity type (nothing reads them here).
package net.minecraft.world.entity.ai.attributes;

public class AttributeSupplier {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /** add */
        public Builder m_22268_(Attribute attribute, double value) {
            return this;
        }

        /** build */
        public AttributeSupplier m_22265_() {
            return new AttributeSupplier();
        }
    }
}

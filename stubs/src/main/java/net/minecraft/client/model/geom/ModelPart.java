// Stand-in for Minecraft 1.20.1 (the game, not served here): a baked model part (nothing renders here).
package net.minecraft.client.model.geom;

public record ModelPart(ModelLayerLocation layer) {
}

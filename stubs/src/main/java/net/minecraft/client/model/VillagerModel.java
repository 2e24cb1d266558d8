// Stand-in for Minecraft 1.20.1 (the game, not served here): the villager model (a plain holder; nothing renders here).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class VillagerModel<T extends Entity> {
    private final ModelPart root;

    public VillagerModel(ModelPart root) {
        this.root = root;
    }

    public ModelPart root() {
        return root;
    }
}

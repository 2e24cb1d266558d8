/*
 * Draws every trader with the vanilla villager model and villager texture and a 0.5 shadow radius.
 * Nothing reads the individual entity, so all traders look alike whatever their id or name.
 */
package net.zenmetor.bellamod.entity.client;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.zenmetor.bellamod.entity.TraderEntity;

/**
 * Client-side renderer for trader entities.
 * Uses the vanilla villager model and texture.
 */
@OnlyIn(Dist.CLIENT)
public class TraderRenderer
  extends MobRenderer<TraderEntity, VillagerModel<TraderEntity>> {

  private static final ResourceLocation TEXTURE =
    new ResourceLocation("minecraft",
      "textures/entity/villager/villager.png");

  public TraderRenderer(EntityRendererProvider.Context context) {
    super(context,
      new VillagerModel<>(context.m_174023_(ModelLayers.f_171210_)),
      0.5f);
  }

  @Override
  public ResourceLocation m_5478_(TraderEntity entity) {
    // The same shared texture is returned for every trader; the entity argument is not read.
    return TEXTURE;
  }
}

package net.zenmetor.bellamod.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.settings.KeyConflictContext;

/**
 * Key bindings for the Bella RP mod.
 */
public class ModKeyBindings {
   
   /**
    * A translation key shown as the category in the controls screen.
    */
   public static final String KEY_CATEGORY = "key.categories.bellamod";
   
   /** Key to open the character screen (default: C) */
   public static final KeyMapping OPEN_CHARACTER_SCREEN = new KeyMapping(
         "key.bellamod.open_character_screen",
         KeyConflictContext.IN_GAME,
         InputConstants.Type.KEYSYM,
         67,
         KEY_CATEGORY
   );
}

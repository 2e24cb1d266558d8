/*
 * Shows a centred 400×380 admin hub whose seven stacked buttons each replace the current screen
 * with a sub-screen, passing this panel as that screen's parent. A close button and m_7379_ go
 * back to the screen this panel was opened from. Rendering draws a two-tone gold frame just
 * outside the panel, then the dark panel, the title and the widgets.
 */
package net.zenmetor.bellamod.client.gui.screens;

import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class BaseAdminPanelScreen extends Screen {
	private static final int POPUP_WIDTH = 400;
	private static final int POPUP_HEIGHT = 380;

	/**
	 * The screen shown again when this panel closes.
	 */
	private final Screen parent;
	private int leftPos, topPos;

	public BaseAdminPanelScreen(Screen parent) {
		super(Component.m_237115_("bellamod.admin.base_panel.title"));
		this.parent = parent;
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();

		Minecraft mc = Minecraft.m_91087_();
		// Centres the popup on the reported size; e.g. a width of 854 gives leftPos (854 - 400) /
		// 2 = 227.
		leftPos = (mc.m_91268_().m_85445_() - POPUP_WIDTH) / 2;
		topPos = (mc.m_91268_().m_85446_() - POPUP_HEIGHT) / 2;

		int buttonWidth = 180;
		int buttonHeight = 20;
		int buttonSpacing = 10;
		int startY = topPos + 50;
		// Left edge that centres a 180 px button in the 400 px panel: leftPos + 110.
		int centerX = leftPos + (POPUP_WIDTH - buttonWidth) / 2;

		// Buttons stack from topPos + 50 in 30 px steps (20 px height plus 10 px spacing), so the
		// seventh, at index 6, starts at topPos + 230 and ends at topPos + 250.
		Button listAbilitiesBtn = Button.m_253074_(
			                               Component.m_237115_("bellamod.admin.base_panel.list_abilities"),
			                               b -> Minecraft.m_91087_().m_91152_(new AdminAbilityListScreen(this))
		                               )
		                               .m_252987_(centerX, startY, buttonWidth, buttonHeight)
		                               .m_257505_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.base_panel.list_abilities.tooltip")))
		                               .m_253136_();
		this.m_142416_(listAbilitiesBtn);

		Button createAbilityBtn = Button.m_253074_(
			                                Component.m_237115_("bellamod.admin.base_panel.create_ability"),
			                                b -> {
				                                // A new random UUID is made on every click and
				                                // handed to the creation screen.
				                                UUID dummyUUID = UUID.randomUUID();
				                                Minecraft.m_91087_().m_91152_(new CustomAbilityCreationScreen(this, dummyUUID));
			                                }
		                                )
		                                .m_252987_(centerX, startY + buttonHeight + buttonSpacing, buttonWidth, buttonHeight)
		                                .m_257505_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.base_panel.create_ability.tooltip")))
		                                .m_253136_();
		this.m_142416_(createAbilityBtn);

		Button showPlayersBtn = Button.m_253074_(
			                              Component.m_237115_("bellamod.admin.base_panel.show_players"),
			                              b -> Minecraft.m_91087_().m_91152_(new AdminPlayerListScreen(this))
		                              )
		                              .m_252987_(centerX, startY + (buttonHeight + buttonSpacing) * 2, buttonWidth, buttonHeight)
		                              .m_257505_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.base_panel.show_players.tooltip")))
		                              .m_253136_();
		this.m_142416_(showPlayersBtn);

		Button pendingAbilitiesBtn = Button.m_253074_(
			                                   Component.m_237115_("bellamod.admin.base_panel.pending_abilities"),
			                                   b -> Minecraft.m_91087_().m_91152_(new PendingAbilitiesScreen(this))
		                                   )
		                                   .m_252987_(centerX, startY + (buttonHeight + buttonSpacing) * 3, buttonWidth, buttonHeight)
		                                   .m_257505_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.base_panel.pending_abilities.tooltip")))
		                                   .m_253136_();
		this.m_142416_(pendingAbilitiesBtn);

		Button listRacesBtn = Button.m_253074_(
			                            Component.m_237115_("bellamod.admin.base_panel.list_races"),
			                            b -> Minecraft.m_91087_().m_91152_(new AdminRaceListScreen(this))
		                            )
		                            .m_252987_(centerX, startY + (buttonHeight + buttonSpacing) * 4, buttonWidth, buttonHeight)
		                            .m_257505_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.base_panel.list_races.tooltip")))
		                            .m_253136_();
		this.m_142416_(listRacesBtn);

		Button createRaceBtn = Button.m_253074_(
			                             Component.m_237115_("bellamod.admin.base_panel.create_race"),
			                             b -> Minecraft.m_91087_().m_91152_(new RaceCreationScreen(this, null))
		                             )
		                             .m_252987_(centerX, startY + (buttonHeight + buttonSpacing) * 5, buttonWidth, buttonHeight)
		                             .m_257505_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.base_panel.create_race.tooltip")))
		                             .m_253136_();
		this.m_142416_(createRaceBtn);

		Button serverConfigBtn = Button.m_253074_(
			                               Component.m_237115_("bellamod.admin.base_panel.server_config"),
			                               b -> Minecraft.m_91087_().m_91152_(new ServerConfigScreen(this))
		                               )
		                               .m_252987_(centerX, startY + (buttonHeight + buttonSpacing) * 6, buttonWidth, buttonHeight)
		                               .m_257505_(Tooltip.m_257550_(Component.m_237115_("bellamod.admin.base_panel.server_config.tooltip")))
		                               .m_253136_();
		this.m_142416_(serverConfigBtn);

		// Sits 10 px from the right edge (leftPos + 330, 60 px wide) and 7 px from the bottom
		// (topPos + 355, 18 px tall).
		Button closeButton = Button.m_253074_(
			                           Component.m_237115_("bellamod.gui.close"),
			                           b -> this.m_7379_()
		                           )
		                           .m_252987_(leftPos + POPUP_WIDTH - 70, topPos + POPUP_HEIGHT - 25, 60, 18)
		                           .m_257505_(Tooltip.m_257550_(Component.m_237115_("bellamod.gui.close")))
		                           .m_253136_();
		this.m_142416_(closeButton);
	}

	/**
	 * Order matters because later rectangles paint over earlier ones: dark gold outer band, bright
	 * gold inner band, then the panel fill, and widgets last through super.
	 */
	@Override
	public void m_88315_(@Nonnull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		this.m_280273_(g);

		// Golden border (multi-line with distinct colors)
		int borderThickness = 3;
		// Colours are ARGB with full alpha; the bright band is drawn after the dark 3 px band so
		// it covers all of it but the outermost pixel.
		int goldColor = 0xFFFFD700;
		int darkGoldColor = 0xFFB8860B;

		// Top border (darkest gold)
		g.m_280509_(leftPos - borderThickness, topPos - borderThickness, leftPos + POPUP_WIDTH + borderThickness, topPos, darkGoldColor);

		// Bottom border (darkest gold)
		g.m_280509_(leftPos - borderThickness, topPos + POPUP_HEIGHT, leftPos + POPUP_WIDTH + borderThickness, topPos + POPUP_HEIGHT + borderThickness, darkGoldColor);

		// Left border (darkest gold)
		g.m_280509_(leftPos - borderThickness, topPos, leftPos, topPos + POPUP_HEIGHT, darkGoldColor);

		// Right border (darkest gold)
		g.m_280509_(leftPos + POPUP_WIDTH, topPos, leftPos + POPUP_WIDTH + borderThickness, topPos + POPUP_HEIGHT, darkGoldColor);

		// Inner border (brighter gold)
		// Top
		g.m_280509_(leftPos - borderThickness + 1, topPos - borderThickness + 1,
		            leftPos + POPUP_WIDTH + borderThickness - 1, topPos + 1, goldColor);
		// Bottom
		g.m_280509_(leftPos - borderThickness + 1, topPos + POPUP_HEIGHT - 1,
		            leftPos + POPUP_WIDTH + borderThickness - 1, topPos + POPUP_HEIGHT + borderThickness - 1, goldColor);
		// Left
		g.m_280509_(leftPos - borderThickness + 1, topPos + 1,
		            leftPos + 1, topPos + POPUP_HEIGHT - 1, goldColor);
		// Right
		g.m_280509_(leftPos + POPUP_WIDTH - 1, topPos + 1,
		            leftPos + POPUP_WIDTH + borderThickness - 1, topPos + POPUP_HEIGHT - 1, goldColor);

		// Background
		int bgColor = 0xFF2B2B2B;
		int borderColor = 0xFF000000;

		// Drawn after the gold bands, the black panel covers the 1 px of bright gold that reached
		// inside the panel; along the top this leaves row topPos - 3 dark gold, rows topPos - 2
		// and topPos - 1 bright gold, row topPos black, then the fill.
		g.m_280509_(leftPos, topPos, leftPos + POPUP_WIDTH, topPos + POPUP_HEIGHT, borderColor);
		g.m_280509_(leftPos + 1, topPos + 1, leftPos + POPUP_WIDTH - 1, topPos + POPUP_HEIGHT - 1, bgColor);

		g.m_280614_(this.f_96547_, this.f_96539_, leftPos + 10, topPos + 10, 0xFFFFFF, false);

		super.m_88315_(g, mouseX, mouseY, partialTick);
	}

	/**
	 * Returns to the stored parent screen; the close button goes through here as well.
	 */
	@Override
	public void m_7379_() {
		Minecraft.m_91087_().m_91152_(parent);
	}

	@Override
	public boolean m_7043_() {
		return false;
	}
}

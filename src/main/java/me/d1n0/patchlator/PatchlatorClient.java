/*
 * Client entry point for the mod. Initialization loads the saved settings and the override table,
 * sets up the dialogue log file in the game directory, registers three key bindings under one
 * category, and logs the active settings. After that, each end-of-tick callback drains queued
 * presses of the settings and toggle keys. It then hands the held state of the third key, together
 * with the client, to ActionbarTranslator.
 */
package me.d1n0.patchlator;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PatchlatorClient implements ClientModInitializer {
	public static final String MOD_ID = "patchlator";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	private static final KeyMapping.Category KEY_CATEGORY =
		KeyMapping.Category.register(Identifier.fromNamespaceAndPath(MOD_ID, "main"));
	private static KeyMapping settingsKey;
	private static KeyMapping toggleKey;
	private static KeyMapping showOriginalKey;

	@Override
	public void onInitializeClient() {
		// Settings load first so that the startup log line below reports the saved values rather
		// than the field defaults.
		PatchlatorConfig.load();
		TranslationOverrides.load();

		TranslationLog.init(FabricLoader.getInstance().getGameDir().resolve("patchlator.log"));

		settingsKey = Compat.registerKeyMapping(new KeyMapping(
			"key.patchlator.settings",
			InputConstants.Type.KEYSYM,
			InputConstants.KEY_F8,
			KEY_CATEGORY));
		toggleKey = Compat.registerKeyMapping(new KeyMapping(
			"key.patchlator.toggle",
			InputConstants.Type.KEYSYM,
			InputConstants.KEY_F7,
			KEY_CATEGORY));
		showOriginalKey = Compat.registerKeyMapping(new KeyMapping(
			"key.patchlator.show_original",
			InputConstants.Type.KEYSYM,
			InputConstants.KEY_G,
			KEY_CATEGORY));

		// The mode reads "fixed-replacement" whenever the patchlator.replacement property is
		// non-empty; otherwise it shows the chosen provider's display name.
		LOGGER.info("[Patchlator] initialized. mode={}, lang={}->{}, enabled={}, bodyFontPattern={}, replacementFont={}",
			PatchlatorConfig.FIXED_REPLACEMENT.isEmpty()
				? PatchlatorConfig.getTranslator().displayName : "fixed-replacement",
			PatchlatorConfig.getSourceLang(),
			PatchlatorConfig.getTargetLang(),
			PatchlatorConfig.isTranslationEnabled(),
			PatchlatorConfig.BODY_FONT_PATTERN,
			PatchlatorConfig.REPLACEMENT_FONT_ID);

		// The tick handler is registered last, so it never runs while the key fields are still
		// unassigned.
		ClientTickEvents.END_CLIENT_TICK.register(PatchlatorClient::onClientTick);
	}

	private static void onClientTick(Minecraft client) {
		// The loop drains every press queued since the last tick. Each screen gets a null parent,
		// so closing it returns to no screen.
		while (settingsKey.consumeClick()) {
			client.setScreen(new PatchlatorSettingsScreen(null));
		}
		// Each queued press flips the setting and saves it at once, so two presses in one tick
		// leave the setting unchanged but still write the file twice. Chat feedback is sent only
		// while a player exists.
		while (toggleKey.consumeClick()) {
			boolean enabled = !PatchlatorConfig.isTranslationEnabled();
			PatchlatorConfig.setTranslationEnabled(enabled);
			PatchlatorConfig.save();
			if (client.player != null) {
				Compat.sendSystemChat(client, Component.translatable(enabled
					? "patchlator.toggle.enabled" : "patchlator.toggle.disabled"));
			}
		}
		// isDown is sampled every tick and reports whether the key is held right now, not how many
		// times it was pressed.
		ActionbarTranslator.setShowOriginal(client, showOriginalKey.isDown());
		ActionbarTranslator.tick(client);
	}
}

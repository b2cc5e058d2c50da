/*
 * Settings screen opened by the settings key binding. It builds a centered column of widgets
 * seeded from PatchlatorConfig, with a gray label drawn just above each text field. Values are
 * written back only when Done is pressed, which also reloads the override table. Cancel or closing
 * the screen leaves the config untouched and returns to the parent screen.
 */
package me.d1n0.patchlator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public final class PatchlatorSettingsScreen extends Screen {
	private static final int FIELD_WIDTH = 308;
	private static final int ROW_HEIGHT = 34;

	private final Screen parent;

	private CycleButton<Boolean> enabledButton;
	private CycleButton<PatchlatorConfig.TranslatorProvider> providerButton;
	private EditBox googleKeyField;
	private EditBox deeplKeyField;
	private EditBox sourceLangField;
	private EditBox targetLangField;

	public PatchlatorSettingsScreen(Screen parent) {
		super(Component.translatable("screen.patchlator.settings.title"));
		this.parent = parent;
	}

	@Override
	protected void init() {
		// The column is centered, so a 428-pixel-wide window gives left = 60. Rows start at y=40
		// and step by 34, which fits a 20-pixel control plus the next row's label sitting 11
		// pixels above its field.
		int left = (this.width - FIELD_WIDTH) / 2;
		int y = 40;

		// The title is centered at y=18 by shifting it left by half its rendered width.
		this.addRenderableWidget(new StringWidget(
			this.width / 2 - this.font.width(this.title) / 2, 18,
			this.font.width(this.title), 9, this.title, this.font));

		// Widget references are kept so that saveAndClose can read their current values later.
		enabledButton = this.addRenderableWidget(CycleButton.onOffBuilder(
				PatchlatorConfig.isTranslationEnabled())
			.create(left, y, FIELD_WIDTH, 20,
				Component.translatable("screen.patchlator.settings.enabled")));
		y += ROW_HEIGHT;

		providerButton = this.addRenderableWidget(CycleButton.builder(
				(PatchlatorConfig.TranslatorProvider p) -> Component.literal(p.displayName),
				PatchlatorConfig.getTranslator())
			.withValues(PatchlatorConfig.TranslatorProvider.values())
			.create(left, y, FIELD_WIDTH, 20,
				Component.translatable("screen.patchlator.settings.translator")));
		y += ROW_HEIGHT;

		googleKeyField = addKeyField(left, y, "screen.patchlator.settings.google_key",
			PatchlatorConfig.getGoogleApiKey());
		addLabel(left, y, Component.translatable("screen.patchlator.settings.google_key"));
		y += ROW_HEIGHT;

		deeplKeyField = addKeyField(left, y, "screen.patchlator.settings.deepl_key",
			PatchlatorConfig.getDeeplApiKey());
		addLabel(left, y, Component.translatable("screen.patchlator.settings.deepl_key"));
		y += ROW_HEIGHT;

		// Two half-width fields share one row with an 8-pixel gap. half = (308 - 8) / 2 = 150 and
		// the target field starts at left + 158, so together they span exactly 308.
		int half = (FIELD_WIDTH - 8) / 2;
		sourceLangField = new EditBox(this.font, left, y, half, 20,
			Component.translatable("screen.patchlator.settings.source_lang"));
		sourceLangField.setMaxLength(16);
		sourceLangField.setValue(PatchlatorConfig.getSourceLang());
		this.addRenderableWidget(sourceLangField);
		addLabel(left, y, Component.translatable("screen.patchlator.settings.source_lang"));

		int targetX = left + FIELD_WIDTH - half;
		// The label passes the game language code as an argument, so the user sees what "auto"
		// resolves to. The code is computed when the screen is built.
		targetLangField = new EditBox(this.font, targetX, y, half, 20, targetLangLabel());
		targetLangField.setMaxLength(16);
		targetLangField.setValue(PatchlatorConfig.getTargetLang());
		this.addRenderableWidget(targetLangField);
		addLabel(targetX, y, targetLangLabel());
		// An extra 6 pixels separate the buttons from the last field row.
		y += ROW_HEIGHT + 6;

		// Two 150-pixel buttons at center - 154 and center + 4 leave an 8-pixel gap between them.
		this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE,
				b -> saveAndClose())
			.bounds(this.width / 2 - 154, y, 150, 20).build());
		this.addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL,
				b -> this.onClose())
			.bounds(this.width / 2 + 4, y, 150, 20).build());
	}

	private void addLabel(int x, int fieldY, Component label) {
		Component gray = label.copy().withStyle(ChatFormatting.GRAY);
		// The 9-pixel-high label ends 2 pixels above its field.
		this.addRenderableWidget(new StringWidget(x, fieldY - 11,
			this.font.width(gray), 9, gray, this.font));
	}

	private EditBox addKeyField(int x, int y, String labelKey, String value) {
		EditBox field = new EditBox(this.font, x, y, FIELD_WIDTH, 20,
			Component.translatable(labelKey));
		field.setMaxLength(160);
		field.setValue(value);
		this.addRenderableWidget(field);
		return field;
	}

	/**
	 * API keys are trimmed here, while the language setters trim, lower-case and turn blank into
	 * "auto". Reloading the overrides picks up hand edits to translations.json without a restart.
	 */
	private void saveAndClose() {
		PatchlatorConfig.setTranslationEnabled(enabledButton.getValue());
		PatchlatorConfig.setTranslator(providerButton.getValue());
		PatchlatorConfig.setGoogleApiKey(googleKeyField.getValue().trim());
		PatchlatorConfig.setDeeplApiKey(deeplKeyField.getValue().trim());
		PatchlatorConfig.setSourceLang(sourceLangField.getValue());
		PatchlatorConfig.setTargetLang(targetLangField.getValue());
		PatchlatorConfig.save();
		TranslationOverrides.load();
		this.onClose();
	}

	/**
	 * Returns to the parent screen, which is null when the screen was opened by the key binding,
	 * so no screen is left open.
	 */
	@Override
	public void onClose() {
		this.minecraft.setScreen(parent);
	}

	private static Component targetLangLabel() {
		return Component.translatable("screen.patchlator.settings.target_lang",
			PatchlatorConfig.gameLanguageCode());
	}
}

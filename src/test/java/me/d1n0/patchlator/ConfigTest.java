package me.d1n0.patchlator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** How patchlator.json and translations.json are read, and the settings screen reloading the overrides. */
class ConfigTest {
	private Path config;

	@BeforeEach
	void setUp(@TempDir Path game) throws Exception {
		FabricLoader.getInstance().setGameDir(game);
		config = Files.createDirectories(game.resolve("config"));
		new Minecraft("Steve", "en_us");
	}

	private void load(String json) throws Exception {
		Files.writeString(config.resolve("patchlator.json"), json);
		PatchlatorConfig.load();
	}

	@Test
	void configValuesFallBackWhenMissingBlankOrUnknown() throws Exception {
		// Values are trimmed and matched ignoring case: " DeepL " picks DEEPL, " EN " becomes en,
		// and the blank targetLang falls back to auto.
		load("{\"translator\": \" DeepL \", \"sourceLang\": \" EN \", \"targetLang\": \"  \", \"translationEnabled\": false}");
		assertEquals(PatchlatorConfig.TranslatorProvider.DEEPL, PatchlatorConfig.getTranslator());
		assertEquals("en", PatchlatorConfig.getSourceLang());
		assertEquals("auto", PatchlatorConfig.getTargetLang());
		assertEquals(false, PatchlatorConfig.isTranslationEnabled());
		// A readable file replaces every setting: keys it lacks return to their defaults (source
		// auto, enabled true) instead of keeping earlier values, and the unknown name bing falls
		// back to GOOGLE.
		load("{\"translator\": \"bing\"}");
		assertEquals(PatchlatorConfig.TranslatorProvider.GOOGLE, PatchlatorConfig.getTranslator());
		assertEquals("auto", PatchlatorConfig.getSourceLang());
		assertEquals(true, PatchlatorConfig.isTranslationEnabled());
	}

	@Test
	void anUnreadableConfigKeepsTheCurrentValues() throws Exception {
		load("{\"translator\": \"deepl\", \"deeplApiKey\": \"kept\"}");
		// Truncated JSON that cannot be parsed leaves the values from the previous load in place.
		load("{\"translator\": ");
		assertEquals(PatchlatorConfig.TranslatorProvider.DEEPL, PatchlatorConfig.getTranslator());
		assertEquals("kept", PatchlatorConfig.getDeeplApiKey());
	}

	@Test
	void overridesMatchExactlyFirstThenIgnoringSpacesAndCase() throws Exception {
		Path file = Files.createDirectories(config.resolve("patchlator")).resolve("translations.json");
		Files.writeString(file, "{\"Hello World\": \"exact\", \"hello world\": \"lower\"}");
		TranslationOverrides.load();
		assertEquals("exact", TranslationOverrides.lookup("Hello World"));
		assertEquals("lower", TranslationOverrides.lookup("hello world"));
		// Only spaces are ignored, not tabs, so the tab between Hello and World matches neither
		// key.
		assertNull(TranslationOverrides.lookup("Hello\tWorld"));
		// Reloading replaces the whole map: " B Y E " finds Bye with spaces and case ignored, and
		// the earlier keys are gone.
		Files.writeString(file, "{\"Bye\": \"Tschüss\"}");
		TranslationOverrides.load();
		assertEquals("Tschüss", TranslationOverrides.lookup(" B Y E "));
		assertNull(TranslationOverrides.lookup("Hello World"));
	}

	@Test
	void savingTheSettingsRereadsTheOverrides() throws Exception {
		Minecraft client = Minecraft.getInstance();
		client.setScreen(new PatchlatorSettingsScreen(null));
		// The file is written after the screen opened, so only a reload on Done can pick it up.
		Files.writeString(Files.createDirectories(config.resolve("patchlator")).resolve("translations.json"),
			"{\"Saved\": \"Gespeichert\"}");
		client.screen.children().stream().filter(w -> w.getMessage().getString().equals("Done")).findFirst().orElseThrow().onClick();
		assertNull(client.screen);
		assertEquals("Gespeichert", TranslationOverrides.lookup("Saved"));
	}
}

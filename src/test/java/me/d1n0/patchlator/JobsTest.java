package me.d1n0.patchlator;

import static me.d1n0.patchlator.StandIns.dialogue;
import static me.d1n0.patchlator.StandIns.host;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One session of the stand-in host a job, as a user drives the game with the mod loaded. */
class JobsTest {
	/**
	 * How the host prints a run in the body font StandIns.dialogue uses, and the first line of a
	 * replaced body.
	 */
	private static final String BODY = "[minecraft:hud/dialogue/text/normal/body_0] ";
	private static final String TRANSLATED = "[patchlator:dialogue_0] ";

	@TempDir
	Path game;

	private String config() throws Exception {
		return Files.readString(game.resolve("config/patchlator.json"));
	}

	/** Asserts that the parts appear in the output in this order. */
	private static void assertInOrder(String out, String... parts) {
		// from moves past each match, so a repeated part must occur again later, as in the
		// show-original test.
		int from = 0;
		for (String part : parts) {
			int at = out.indexOf(part, from);
			assertTrue(at >= 0, "missing after " + from + ": " + part + "\n" + out);
			from = at + part.length();
		}
	}

	@Test
	void startLoadsConfigRegistersKeysAndLogs() throws Exception {
		// Only a wait, so the output shows start-up alone, including the default config and the
		// empty override file.
		String out = host(game, List.of(), "wait 100");
		assertTrue(out.contains("[Patchlator] initialized. mode=Google Translate, lang=auto->auto, enabled=true"), out);
		assertInOrder(out, "key: key.patchlator.settings = F8 (key.category.patchlator.main)",
			"key: key.patchlator.toggle = F7 (key.category.patchlator.main)",
			"key: key.patchlator.show_original = G (key.category.patchlator.main)");
		assertTrue(config().contains("\"translator\": \"google\""), config());
		assertEquals("{\n}\n", Files.readString(game.resolve("config/patchlator/translations.json")));
	}

	@Test
	void dialogueIsTranslatedOnceStableWithPlayerNameKept() throws Exception {
		// The user's name Steve in the body survives; waiting for [en] No lets the choices,
		// printed after the body, arrive too.
		String out = host(game, List.of(), "join", dialogue("Well met, Steve.", "Yes", "No"), "await [en] No");
		assertInOrder(out, BODY + "Well met, Steve.",
			"[minecraft:hud/dialogue/text/nameplate] Guard", TRANSLATED + "[en] Well met, Steve.",
			"[patchlator:dialogue_choice_0] [en] Yes", "[patchlator:dialogue_choice_1] [en] No");
	}

	@Test
	void deeplProviderTranslatesWithTheConfiguredLanguages() throws Exception {
		Files.createDirectories(game.resolve("config"));
		// DeepL with an :fx key and target zh-tw comes back tagged ZH-HANT, the code the mod sends
		// for zh-tw.
		Files.writeString(game.resolve("config/patchlator.json"),
			"{\"translator\": \"deepl\", \"deeplApiKey\": \"key:fx\", \"sourceLang\": \"en\", \"targetLang\": \"zh-tw\"}");
		String out = host(game, List.of(), dialogue("Good day."), "await " + TRANSLATED);
		assertTrue(out.contains(TRANSLATED + "[ZH-HANT] Good day."), out);
	}

	@Test
	void overridesAnswerBeforeAnyService() throws Exception {
		Files.createDirectories(game.resolve("config/patchlator"));
		Files.writeString(game.resolve("config/patchlator/translations.json"), "{\"Good day.\": \"Guten Tag.\"}");
		// Capitals and a doubled space still match the override Good day., and no service tag
		// appears.
		String out = host(game, List.of(), dialogue("GOOD  day."), "await " + TRANSLATED);
		assertTrue(out.contains(TRANSLATED + "Guten Tag."), out);
	}

	@Test
	void fixedReplacementReplacesTheBodyOnly() throws Exception {
		// The patchlator.replacement property fixes the body text; the choice keeps its text and
		// original font.
		String out = host(game, List.of("-Dpatchlator.replacement=Fixed text"), dialogue("Good day.", "Yes"), "await " + TRANSLATED);
		assertInOrder(out, TRANSLATED + "Fixed text", "[minecraft:hud/dialogue/text/normal/choice_0] Yes");
	}

	@Test
	void toggleSwitchesTranslationOffAndTellsThePlayer() throws Exception {
		// An override would answer at once if translation were still on.
		Files.createDirectories(game.resolve("config/patchlator"));
		Files.writeString(game.resolve("config/patchlator/translations.json"), "{\"Good day.\": \"Guten Tag.\"}");
		// Translation is off before the dialogue, so the override must not show; the second F7
		// comes after leaving, and the saved file still ends with translationEnabled true.
		String out = host(game, List.of(), "join", "press F7", dialogue("Good day."), "wait 1000", "leave", "press F7");
		assertTrue(out.contains("chat: Patchlator: translation disabled"), out);
		assertFalse(out.contains(TRANSLATED), out);
		assertFalse(out.contains("translation enabled"), out);
		assertTrue(config().contains("\"translationEnabled\": true"), config());
	}

	@Test
	void holdingShowOriginalShowsTheOriginalUntilReleased() throws Exception {
		// Holding G brings the original body back and releasing it restores the translation, so
		// each line appears twice in order.
		String out = host(game, List.of(), dialogue("Good day."), "await " + TRANSLATED, "press G", "release G");
		assertInOrder(out, BODY + "Good day.", TRANSLATED + "[en] Good day.", BODY + "Good day.", TRANSLATED + "[en] Good day.");
	}

	@Test
	void settingsScreenSavesOnDoneAndDiscardsOnCancel() throws Exception {
		// Translator is clicked once to reach deepl; the typed key and EN carry extra spaces or
		// capitals and are saved trimmed and as en, and emptied field 4 saves as auto. The second
		// visit types fr and cancels, so en stays.
		String out = host(game, List.of(), "press F8", "click Translator", "type 2  my-key:fx", "type 3  EN", "type 4",
			"click Done", "press F8", "type 3 fr", "click Cancel");
		assertInOrder(out, "screen: Patchlator Settings", "Target language (auto = en)", "screen: none",
			"EditBox (59,176) \"Source language\" = \"en\"", "screen: none");
		String config = config();
		assertTrue(config.contains("\"translator\": \"deepl\"") && config.contains("\"deeplApiKey\": \"my-key:fx\"")
			&& config.contains("\"sourceLang\": \"en\"") && config.contains("\"targetLang\": \"auto\""), config);
	}

	@Test
	void modMenuOpensTheSettingsOverItsOwnScreen() throws Exception {
		// Mod Menu opens the settings over its own screen, and escape returns there.
		String out = host(game, List.of(), "modmenu", "esc");
		assertInOrder(out, "screen: Patchlator Settings", "screen: Mods");
	}

	@Test
	void dialogueLogWritesEscapedEntriesAndFoldsRepeats() throws Exception {
		// The body reaches the game as Say "hi". and the log escapes its quotes again. Other. is
		// shown only 50 ms before the first dialogue returns, is never logged, and the return
		// counts as one repeat.
		String out = host(game, List.of("-Dpatchlator.log=true", "-Dpatchlator.dedupe=true"),
			dialogue("Say \\\"hi\\\".", "Why?"), "await [en] Why?", dialogue("Other."), "wait 50", dialogue("Say \\\"hi\\\".", "Why?"),
			"wait 1000", dialogue("Bye."), "await [en] Bye.");
		String log = Files.readString(game.resolve("patchlator.log"));
		assertInOrder(log, "npc=\"Guard\" text=\"Say \\\"hi\\\".\" choice0=\"Why?\"",
			"translated npc=\"Guard\" text=\"Say \\\"hi\\\".\" result=\"[en] Say \\\"hi\\\".\"",
			"previous dialogue repeated 1 more time(s)", "text=\"Bye.\"");
		assertFalse(log.contains("Other."), log);
		assertTrue(out.contains("[Patchlator] time="), out);
	}

	@Test
	void configFileIsSeededFromSystemProperties() throws Exception {
		// With no config file, the patchlator.targetLang property seeds targetLang fr, which the
		// translation then uses.
		String out = host(game, List.of("-Dpatchlator.targetLang=fr"), dialogue("Good day."), "await " + TRANSLATED);
		assertTrue(config().contains("\"targetLang\": \"fr\""), config());
		assertTrue(out.contains(TRANSLATED + "[fr] Good day."), out);
	}
}

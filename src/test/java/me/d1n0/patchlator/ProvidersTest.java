package me.d1n0.patchlator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Provider selection, the request each service gets, language mapping and the cache, against the stand-in server. */
class ProvidersTest {
	@BeforeAll
	static void server() throws Exception {
		StandIns.startServer();
	}

	@BeforeEach
	void reset() {
		new Minecraft("Steve", "de_de");
		PatchlatorConfig.setTranslator(PatchlatorConfig.TranslatorProvider.GOOGLE);
		PatchlatorConfig.setGoogleApiKey("");
		PatchlatorConfig.setDeeplApiKey("");
		PatchlatorConfig.setSourceLang("auto");
		PatchlatorConfig.setTargetLang("auto");
	}

	private static String translate(String text) throws Exception {
		return TranslationService.translate(text).get(10, TimeUnit.SECONDS);
	}

	@Test
	void googleWithoutKeyJoinsTheSegmentsOfTheFreeEndpoint() throws Exception {
		// Target auto resolves to the game language, de; the segments from the free endpoint are
		// joined back into one string.
		assertEquals("[de] One sentence. And another! A third?", translate("One sentence. And another! A third?"));
	}

	@Test
	void googleWithKeyUsesTheCloudApiAndTargetsTheGameLanguage() throws Exception {
		// With a key the cloud API is used, and game language zh_hk maps to zh-TW.
		new Minecraft("Steve", "zh_hk");
		PatchlatorConfig.setGoogleApiKey("cloud-key");
		PatchlatorConfig.setSourceLang("en");
		assertEquals("[zh-TW] Cloud text", translate("Cloud text"));
	}

	@Test
	void deeplPicksTheHostByKeyAndMapsLanguageCodes() throws Exception {
		new Minecraft("Steve", "zh_cn");
		PatchlatorConfig.setTranslator(PatchlatorConfig.TranslatorProvider.DEEPL);
		// A key ending in :fx uses the free host and zh_cn maps to ZH-HANS; the key pro uses the
		// other host.
		PatchlatorConfig.setDeeplApiKey("free:fx");
		assertEquals("[ZH-HANS] Free host", translate("Free host"));
		PatchlatorConfig.setDeeplApiKey("pro");
		PatchlatorConfig.setTargetLang("de");
		assertEquals("[DE] Pro host", translate("Pro host"));
	}

	@Test
	void deeplWithoutKeyFailsAtOnce() {
		PatchlatorConfig.setTranslator(PatchlatorConfig.TranslatorProvider.DEEPL);
		// The returned future has already failed, so no wait is needed.
		assertTrue(TranslationService.translate("No key").isCompletedExceptionally());
	}

	@Test
	void repeatedTextComesFromTheCacheUntilTheLanguageChanges() throws Exception {
		CompletableFuture<String> first = TranslationService.translate("Cached text");
		// The same text and languages return the same future object; changing the target language
		// gives a new one.
		assertSame(first, TranslationService.translate("Cached text"));
		PatchlatorConfig.setTargetLang("fr");
		CompletableFuture<String> french = TranslationService.translate("Cached text");
		assertNotSame(first, french);
		assertEquals("[fr] Cached text", french.get(10, TimeUnit.SECONDS));
	}
}

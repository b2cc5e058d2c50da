package me.d1n0.patchlator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The stability timer, dropping results for an older dialogue, and the player-name placeholder. */
class ActionbarTranslatorTest {
	private Minecraft client;

	@BeforeEach
	void setUp(@TempDir Path game) throws Exception {
		// The loader must point at the temporary folder before TranslationOverrides.load, which
		// reads config/patchlator/translations.json under it.
		FabricLoader.getInstance().setGameDir(game);
		Files.createDirectories(game.resolve("config/patchlator"));
		// Keys use the <playername> placeholder where the shown text has the user's name; the
		// blank value for Blank. feeds the last test.
		Files.writeString(game.resolve("config/patchlator/translations.json"),
			"{\"Hi <playername>.\": \"Hallo <playername>.\", \"Who?\": \"Wer?\", \"Blank.\": \" \"}");
		TranslationOverrides.load();
		PatchlatorConfig.setTranslationEnabled(true);
		client = new Minecraft("Steve", "en_us");
	}

	private static Component body(String text) {
		return Component.literal(text).setStyle(Style.EMPTY.withFont(
			new FontDescription.Resource(Identifier.parse("minecraft:hud/dialogue/text/a/body_0"))));
	}

	/** What the mixin does: the translator first, the original only when it did not show anything itself. */
	private void show(Component message) {
		if (!ActionbarTranslator.onSetOverlayMessage(client.gui, message, false)) {
			client.gui.setOverlayMessage(message, false);
		}
	}

	private String shown() {
		return client.gui.getOverlayMessage().getString();
	}

	@Test
	void translatesOnlyOnceStableAndPutsThePlayerNameBack() throws Exception {
		show(body("Hi Steve."));
		ActionbarTranslator.tick(client);
		client.tick();
		assertEquals("Hi Steve.", shown());
		Thread.sleep(PatchlatorConfig.STABLE_REPLACE_MILLIS + 50);
		ActionbarTranslator.tick(client);
		client.tick();
		// The replacement also carries spacer characters padding the dropped width, so only its
		// start is compared.
		assertTrue(shown().startsWith("Hallo Steve."), shown());
		// The server sends the same dialogue again: the stored translation is shown at once.
		show(body("Hi Steve."));
		assertTrue(shown().startsWith("Hallo Steve."), shown());
	}

	@Test
	void aNewerDialogueDropsTheOlderResult() throws Exception {
		show(body("Who?"));
		Thread.sleep(PatchlatorConfig.STABLE_REPLACE_MILLIS + 50);
		ActionbarTranslator.tick(client);
		// The newer dialogue arrives after the tick that started the lookup for Who? but before
		// the client tick that would apply it.
		show(body("Where?"));
		client.tick();
		assertEquals("Where?", shown());
	}

	@Test
	void aBlankAnswerKeepsTheOriginal() throws Exception {
		show(body("Blank."));
		Thread.sleep(PatchlatorConfig.STABLE_REPLACE_MILLIS + 50);
		ActionbarTranslator.tick(client);
		client.tick();
		// Because the answer was blank, showing Blank. again brings no stored translation and the
		// original stays.
		show(body("Blank."));
		assertEquals("Blank.", shown());
	}
}

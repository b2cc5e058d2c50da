/*
 * Tests how WynnDialogue pulls body, nameplate and choice text from font-tagged runs, the
 * CodePoints filter, the spacer builder and DialogueReplacer's rebuilt component. Results are
 * flattened to font|text strings so the layout is compared run by run; expected widths come to 6
 * px per character.
 */
package me.d1n0.patchlator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Which runs are body, choice or nameplate, how their text is cleaned, and how the replacement keeps the layout. */
class DialogueRulesTest {
	@BeforeAll
	static void client() {
		// Measuring and wrapping go through Minecraft.getInstance().font (see Texts), so a client
		// must exist before any test.
		new Minecraft("Steve", "en_us");
	}

	private static Style font(String id) {
		return Style.EMPTY.withFont(new FontDescription.Resource(Identifier.parse(id)));
	}

	private static MutableComponent run(String text, String fontId) {
		return Component.literal(text).setStyle(font(fontId));
	}

	/** The component's runs as "font|text". */
	private static List<String> runs(Component component) {
		List<String> out = new ArrayList<>();
		component.visit((style, text) -> {
			out.add(((FontDescription.Resource) style.getFont()).id() + "|" + text);
			return Optional.empty();
		}, Style.EMPTY);
		return out;
	}

	private static String spacer(int advance) {
		// One glyph per step: code point 0xD0000 plus the advance in pixels, so negative advances
		// fall below 0xD0000.
		return new String(Character.toChars(0xD0000 + advance));
	}

	@Test
	void runsAreSortedByFontAndCleaned() {
		Component message = Component.empty()
			.append(run("Guard\uE001", "minecraft:hud/dialogue/text/nameplate"))
			.append(run("\u00a7aHello\uE000\uE000there,", "minecraft:hud/dialogue/text/a/body_0"))
			.append(run("  friend\r\nof mine ", "minecraft:hud/dialogue/text/b/body_12"))
			.append(run("Not body", "other:hud/dialogue/text/a/body_0"))
			.append(run("Sub/dir", "minecraft:hud/dialogue/text/a/b/body_0"))
			.append(run("Yes", "minecraft:hud/dialogue/text/a/choice_1"))
			.append(run("Fifth", "minecraft:hud/dialogue/text/a/choice_4"));
		// Body runs need a minecraft: font with one folder before body_N, so the other: and a/b
		// runs are skipped; the § code and private-use glyphs drop out, the two between Hello and
		// there, leaving one space, and the line break and extra spaces collapse.
		assertEquals("Hello there, friend of mine", WynnDialogue.extractBody(message));
		assertEquals("Guard", WynnDialogue.extractNameplate(message));
		// Each choice_N run fills slot N of the four slots, empty where no run exists; choice_4
		// fits no slot and is lost.
		assertArrayEquals(new String[] {"", "Yes", "", ""}, WynnDialogue.extractChoices(message));
	}

	@Test
	void iconsSymbolsAndPrivateUseAreNotDialogueText() {
		assertEquals(false, CodePoints.isDialogueText('+'));
		assertEquals(false, CodePoints.isDialogueText(0x2694));
		assertEquals(false, CodePoints.isDialogueText(0xF0001));
		assertEquals(false, CodePoints.isDialogueText(0x20AC));
		assertEquals(true, CodePoints.isDialogueText('$'));
		assertEquals(true, CodePoints.isDialogueText(0x00E9));
		assertEquals(true, CodePoints.isDialogueText(0x300C));
	}

	@Test
	void spacersAreSplitIntoStepsOfAtMost4096() {
		// 10000 = 4096 + 4096 + 1808 and -5000 = -4096 - 904; zero gives no glyph at all.
		assertEquals(spacer(4096) + spacer(4096) + spacer(1808), WynnDialogue.makeSpacer(10000));
		assertEquals(spacer(-4096) + spacer(-904), WynnDialogue.makeSpacer(-5000));
		assertEquals("", WynnDialogue.makeSpacer(0));
	}

	@Test
	void replacementKeepsLeadingGlyphsAndPadsToTheDroppedWidth() {
		// The leading glyph and space stay in body_0, and the 54 px pad takes the font of the last
		// dropped run. Absolutely (10 characters, 60 px) replaces Yes (18 px), so a -42 px spacer
		// takes back the extra width; the empty second choice leaves No as it was.
		Component message = Component.empty()
			.append(run("Guard", "minecraft:hud/dialogue/text/nameplate"))
			.append(run("\uE000 Hello", "minecraft:hud/dialogue/text/a/body_0"))
			.append(run(" world", "minecraft:hud/dialogue/text/a/body_1"))
			.append(run("Yes", "minecraft:hud/dialogue/text/a/choice_0"))
			.append(run("No", "minecraft:hud/dialogue/text/a/choice_1"));
		// "Hello" and " world" (11 characters, 66 px) are dropped for "Hi" (12 px): a 54 px spacer.
		assertEquals(List.of(
				"minecraft:hud/dialogue/text/nameplate|Guard",
				"minecraft:hud/dialogue/text/a/body_0|\uE000 ",
				"patchlator:dialogue_0|Hi",
				"minecraft:hud/dialogue/text/a/body_1|" + spacer(54),
				"patchlator:dialogue_choice_0|Absolutely",
				"minecraft:hud/dialogue/text/a/choice_0|" + spacer(-42),
				"minecraft:hud/dialogue/text/a/choice_1|No"),
			runs(DialogueReplacer.replaceDialogue(message, "Hi", new String[] {"Absolutely", ""})));
	}

	@Test
	void longBodiesWrapAt234PxIntoAtMostFiveLines() {
		Component message = run("Hello", "minecraft:hud/dialogue/text/a/body_0");
		// 39 characters fit in 234 px: eight words of 19 characters make four lines plus four more.
		String word = "abcdefghijklmnopqrs";
		String replacement = String.join(" ", Collections.nCopies(12, word));
		// A null choice array leaves the choices alone. Each 39-character line is followed by a
		// -234 px spacer, and the fifth line takes all remaining words even past 234 px; the last
		// spacer is Hello's 30 px minus that line's 79 characters, 474 px.
		List<String> runs = runs(DialogueReplacer.replaceDialogue(message, replacement, null));
		String line = word + " " + word;
		String body = "minecraft:hud/dialogue/text/a/body_0|";
		assertEquals(List.of(
				"patchlator:dialogue_0|" + line, body + spacer(-234),
				"patchlator:dialogue_1|" + line, body + spacer(-234),
				"patchlator:dialogue_2|" + line, body + spacer(-234),
				"patchlator:dialogue_3|" + line, body + spacer(-234),
				"patchlator:dialogue_4|" + line + " " + line,
				body + spacer(30 - 474)),
			runs);
	}
}

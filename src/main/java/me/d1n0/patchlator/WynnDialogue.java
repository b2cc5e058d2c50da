package me.d1n0.patchlator;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

/**
 * Extracts the body, nameplate and choice texts from a Wynncraft dialogue
 * component, selecting the runs by their font, and builds spacer strings.
 */
final class WynnDialogue {
	/** Codepoint that stands for a zero advance; spacer codepoints are offsets from it. */
	private static final int SPACE_ZERO_CODEPOINT = 0xD0000;
	/**
	 * Largest advance one spacer codepoint may carry. Larger advances are split across several
	 * codepoints.
	 */
	private static final int SPACE_MAX_EXACT_ADVANCE = 4096;

	static boolean isBodyFont(Style style) {
		return Texts.fontPathMatches(style, PatchlatorConfig.BODY_FONT_PATTERN);
	}

	private static final Pattern CHOICE_FONT_PATTERN =
		Pattern.compile("hud/dialogue/text/[^/]+/choice_([0-9]+)");

	/** Index of the choice this text renders on, or -1 if its font isn't a
	 *  {@code hud/dialogue/text/<variant>/choice_<N>} font or N is 4 or more. */
	static int choiceIndex(Style style) {
		String path = Texts.minecraftFontPath(style);
		if (path == null) {
			return -1;
		}
		Matcher matcher = CHOICE_FONT_PATTERN.matcher(path);
		if (!matcher.matches()) {
			return -1;
		}
		int index = Integer.parseInt(matcher.group(1));
		// Only four choice slots exist, so a choice_4 or higher font is ignored rather than
		// indexing past the array.
		return index < PatchlatorConfig.MAX_CHOICES ? index : -1;
	}

	static boolean isNameplateFont(Style style) {
		return Texts.usesFont(style, PatchlatorConfig.NAMEPLATE_FONT);
	}

	static String extractBody(Component text) {
		return extractStyledText(text, WynnDialogue::isBodyFont);
	}

	static String extractNameplate(Component text) {
		return extractStyledText(text, WynnDialogue::isNameplateFont);
	}

	/**
	 * One string per possible choice (up to four), built by collecting
	 * each {@code choice_<N>} run's readable characters. Empty string for slots
	 * that don't exist on the dialogue.
	 */
	static String[] extractChoices(Component text) {
		StringBuilder[] builders = new StringBuilder[PatchlatorConfig.MAX_CHOICES];
		for (int i = 0; i < builders.length; i++) {
			builders[i] = new StringBuilder();
		}
		text.visit((style, run) -> {
			if (!run.isEmpty()) {
				int index = choiceIndex(style);
				if (index >= 0) {
					appendReadable(builders[index], run);
				}
			}
			// An empty result tells visit to keep walking the remaining runs.
			return Optional.empty();
		}, Style.EMPTY);
		String[] choices = new String[builders.length];
		for (int i = 0; i < builders.length; i++) {
			choices[i] = normalizeSpaces(builders[i].toString());
		}
		return choices;
	}

	// ---- internals --------------------------------------------------------

	@FunctionalInterface
	private interface StyleFilter {
		boolean test(Style style);
	}

	private static String extractStyledText(Component text, StyleFilter filter) {
		StringBuilder out = new StringBuilder();
		text.visit((style, run) -> {
			if (!run.isEmpty() && filter.test(style)) {
				appendReadable(out, run);
			}
			return Optional.empty();
		}, Style.EMPTY);
		return normalizeSpaces(out.toString());
	}

	/**
	 * Append the human-readable characters of {@code s}: {@code §} formatting
	 * codes (and their next char) are dropped; line breaks and codepoints that
	 * aren't dialogue text become a single space when not already preceded by one.
	 */
	private static void appendReadable(StringBuilder out, String s) {
		for (int i = 0; i < s.length(); ) {
			int cp = s.codePointAt(i);
			i += Character.charCount(cp);
			if (cp == 0x00A7) {
				// A trailing § has no code character after it to skip.
				if (i < s.length()) {
					i += Character.charCount(s.codePointAt(i));
				}
			} else if (cp == '\r') {
				// A CRLF pair counts as one line break, giving one space.
				if (i < s.length() && s.codePointAt(i) == '\n') {
					i += Character.charCount('\n');
				}
				appendSingleSpace(out);
			} else if (cp == '\n' || !CodePoints.isDialogueText(cp)) {
				appendSingleSpace(out);
			} else {
				out.appendCodePoint(cp);
			}
		}
	}

	private static String normalizeSpaces(String s) {
		if (s == null || s.isEmpty()) {
			return "";
		}
		// The text's own spaces can still repeat, because appendSingleSpace only guards the spaces
		// it inserts itself.
		return s.trim().replaceAll(" {2,}", " ");
	}

	private static void appendSingleSpace(StringBuilder out) {
		int len = out.length();
		// This never adds a leading space or a second space in a row.
		if (len == 0 || out.charAt(len - 1) == ' ') {
			return;
		}
		out.append(' ');
	}

	/** Spacer codepoints that together advance by {@code advance}, each step at most
	 *  {@link #SPACE_MAX_EXACT_ADVANCE} in either direction. */
	static String makeSpacer(int advance) {
		if (advance == 0) {
			return "";
		}
		StringBuilder out = new StringBuilder();
		int remaining = advance;
		// For example, 10000 gives steps 4096, 4096 and 1808. An advance of -5000 gives -4096 and
		// -904.
		while (remaining != 0) {
			int step;
			if (remaining > SPACE_MAX_EXACT_ADVANCE) {
				step = SPACE_MAX_EXACT_ADVANCE;
			} else if (remaining < -SPACE_MAX_EXACT_ADVANCE) {
				step = -SPACE_MAX_EXACT_ADVANCE;
			} else {
				step = remaining;
			}
			out.appendCodePoint(SPACE_ZERO_CODEPOINT + step);
			remaining -= step;
		}
		return out.toString();
	}

	private WynnDialogue() {
	}
}

/*
 * Writes one line per dialogue and one per translation to the SLF4J logger, and can also append
 * each line to a UTF-8 file; everything is gated on the patchlator.log property. Lines only reach
 * the file after init has set outputFile. Each line is made of key="value" pairs with escaped
 * values. LOCK serializes writers and guards the dedupe state.
 */
package me.d1n0.patchlator;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;

final class TranslationLog {
	private static final Object LOCK = new Object();
	private static Path outputFile;
	/**
	 * lastDedupeKey and repeated are only read or changed while holding LOCK.
	 */
	private static String lastDedupeKey = null;
	private static int repeated = 0;

	static void init(Path file) {
		// When logging is disabled, outputFile stays null, so no file is ever written.
		if (!PatchlatorConfig.LOG_ENABLED) {
			return;
		}
		outputFile = file;
		PatchlatorClient.LOGGER.info("[Patchlator] logging original dialogue to {}", file);
	}

	static void log(String npcName, String text, String[] choices) {
		if (!PatchlatorConfig.LOG_ENABLED) {
			return;
		}
		StringBuilder choicePart = new StringBuilder();
		// Null or empty choices are skipped, but the kept ones retain their index, so ["Yes", "",
		// "No"] gives choice0="Yes" choice2="No".
		if (choices != null) {
			for (int i = 0; i < choices.length; i++) {
				if (choices[i] != null && !choices[i].isEmpty()) {
					choicePart.append(" choice").append(i).append("=\"").append(escape(choices[i])).append("\"");
				}
			}
		}
		String dedupeKey = npcName + "\n" + text + "\n" + choicePart;
		String line = "time=" + OffsetDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
			+ " npc=\"" + escape(npcName) + "\" text=\"" + escape(text) + "\"" + choicePart;

		synchronized (LOCK) {
			// With DEDUPE on, an entry identical to the last one written is only counted. The
			// count is written as a summary line just before the next different entry, so a
			// trailing run is reported only when another entry arrives.
			if (PatchlatorConfig.DEDUPE && dedupeKey.equals(lastDedupeKey)) {
				repeated++;
				return;
			}
			if (PatchlatorConfig.DEDUPE && repeated > 0) {
				String repeatLine = "previous dialogue repeated " + repeated + " more time(s)";
				PatchlatorClient.LOGGER.info("[Patchlator] {}", repeatLine);
				appendFile(repeatLine);
				repeated = 0;
			}
			PatchlatorClient.LOGGER.info("[Patchlator] {}", line);
			appendFile(line);
			lastDedupeKey = dedupeKey;
		}
	}

	/**
	 * Translation lines skip dedupe and leave lastDedupeKey unchanged, so a dialogue repeated
	 * after a translation still counts as a repeat.
	 */
	static void logTranslation(String npcName, String original, String translated) {
		if (!PatchlatorConfig.LOG_ENABLED) {
			return;
		}
		String line = "time=" + OffsetDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
			+ " translated npc=\"" + escape(npcName) + "\" text=\"" + escape(original)
			+ "\" result=\"" + escape(translated) + "\"";
		synchronized (LOCK) {
			PatchlatorClient.LOGGER.info("[Patchlator] {}", line);
			appendFile(line);
		}
	}

	private static void appendFile(String line) {
		// With WRITE_FILE off, lines go only to the logger.
		if (!PatchlatorConfig.WRITE_FILE || outputFile == null) {
			return;
		}
		try {
			// CREATE with APPEND makes the file on the first write and appends afterwards; each
			// call opens and closes it.
			Files.writeString(outputFile, line + System.lineSeparator(),
				StandardCharsets.UTF_8, StandardOpenOption.CREATE,
				StandardOpenOption.WRITE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			PatchlatorClient.LOGGER.warn("[Patchlator] failed to write {}", outputFile, e);
		}
	}

	/**
	 * Escapes backslash and double quote so a value cannot end its quotes early, and turns
	 * unprintable characters into hex escapes. It walks by code point, so a surrogate pair counts
	 * as one character.
	 */
	private static String escape(String s) {
		StringBuilder out = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); ) {
			int cp = s.codePointAt(i);
			i += Character.charCount(cp);
			switch (cp) {
				case '\\' -> out.append("\\\\");
				case '"' -> out.append("\\\"");
				default -> {
					if (isUnprintable(cp)) {
						appendHexEscape(out, cp);
					} else {
						out.appendCodePoint(cp);
					}
				}
			}
		}
		return out.toString();
	}

	/**
	 * Flags the code points below 0x20 and 0x7F, plus the unassigned, lone-surrogate, control and
	 * format categories; for example U+200D is a format character.
	 */
	private static boolean isUnprintable(int cp) {
		if (cp < 0x20 || cp == 0x7F) {
			return true;
		}
		int type = Character.getType(cp);
		return type == Character.UNASSIGNED
			|| type == Character.SURROGATE
			|| type == Character.CONTROL
			|| type == Character.FORMAT;
	}

	private static void appendHexEscape(StringBuilder out, int cp) {
		if (cp <= 0xFF) {
			out.append(String.format("\\x%02x", cp));
		} else if (cp <= 0xFFFF) {
			out.append(String.format("\\u%04x", cp));
		} else {
			out.append(String.format("\\U%08x", cp));
		}
	}

	private TranslationLog() {
	}
}

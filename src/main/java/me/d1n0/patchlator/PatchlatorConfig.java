/*
 * Holds the mod's settings in two groups. Mutable values live in volatile static fields that the
 * settings screen and the toggle key change, and they persist as pretty-printed JSON in
 * patchlator.json in the Fabric config directory. Fixed constants are read once from JVM system
 * properties when the class initializes. load() fills the mutable fields from the file, or writes
 * the current values when the file is absent, and save() writes them back. The font helpers map
 * dialogue body-line and choice indices to per-index replacement font resources derived from one
 * base identifier.
 */
package me.d1n0.patchlator;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.resources.Identifier;

public final class PatchlatorConfig {
	public enum TranslatorProvider {
		GOOGLE("Google Translate"),
		DEEPL("DeepL");

		public final String displayName;

		TranslatorProvider(String displayName) {
			this.displayName = displayName;
		}
	}

	/**
	 * The starting values come from JVM properties. load() replaces them whenever the config file
	 * exists and parses to an object, so the properties only stick when the file is missing or
	 * empty.
	 */
	private static volatile TranslatorProvider translator = TranslatorProvider.GOOGLE;
	private static volatile String googleApiKey = System.getProperty("patchlator.googleApiKey", "");
	private static volatile String deeplApiKey = System.getProperty("patchlator.deeplApiKey", "");
	private static volatile String sourceLang = System.getProperty("patchlator.sourceLang", "auto");
	private static volatile String targetLang = System.getProperty("patchlator.targetLang", "auto");
	private static volatile boolean translationEnabled = true;

	public static boolean isTranslationEnabled() {
		return translationEnabled;
	}

	public static void setTranslationEnabled(boolean enabled) {
		translationEnabled = enabled;
	}

	public static TranslatorProvider getTranslator() {
		return translator;
	}

	public static void setTranslator(TranslatorProvider provider) {
		translator = provider;
	}

	public static String getGoogleApiKey() {
		return googleApiKey;
	}

	public static void setGoogleApiKey(String key) {
		googleApiKey = key;
	}

	public static String getDeeplApiKey() {
		return deeplApiKey;
	}

	public static void setDeeplApiKey(String key) {
		deeplApiKey = key;
	}

	public static String getSourceLang() {
		return sourceLang;
	}

	public static void setSourceLang(String lang) {
		// Blank input becomes "auto"; anything else is trimmed and lower-cased, so " EN " is
		// stored as "en".
		sourceLang = lang.isBlank() ? "auto" : lang.trim().toLowerCase(Locale.ROOT);
	}

	public static String getTargetLang() {
		return targetLang;
	}

	public static void setTargetLang(String lang) {
		targetLang = lang.isBlank() ? "auto" : lang.trim().toLowerCase(Locale.ROOT);
	}

	/**
	 * "auto" means following the game's selected language. It is resolved on every call, so a
	 * language change takes effect without saving.
	 */
	public static String resolvedTargetLang() {
		return "auto".equals(targetLang) ? gameLanguageCode() : targetLang;
	}

	/**
	 * Converts game locale codes to short codes. "zh_cn" becomes "zh-CN", "zh_tw" and "zh_hk"
	 * become "zh-TW", and anything else keeps the part before the first underscore, so "de_de"
	 * gives "de". A code without an underscore, or one starting with it, is returned unchanged.
	 * Without a client or language manager the code is taken as "en_us", giving "en".
	 */
	public static String gameLanguageCode() {
		Minecraft client = Minecraft.getInstance();
		String code = client != null && client.getLanguageManager() != null
			? client.getLanguageManager().getSelected() : "en_us";
		return switch (code) {
			case "zh_cn" -> "zh-CN";
			case "zh_tw", "zh_hk" -> "zh-TW";
			default -> {
				int sep = code.indexOf('_');
				yield sep > 0 ? code.substring(0, sep) : code;
			}
		};
	}

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	/**
	 * Shape of the JSON file. A key written as null in the JSON arrives as null, and load() maps
	 * it back to the default; translationEnabled is a boxed Boolean so it can be null too.
	 */
	private static final class Data {
		String translator = "google";
		String googleApiKey = "";
		String deeplApiKey = "";
		String sourceLang = "auto";
		String targetLang = "auto";
		Boolean translationEnabled = true;
	}

	private static Path configFile() {
		return FabricLoader.getInstance().getConfigDir().resolve("patchlator.json");
	}

	static void load() {
		Path file = configFile();
		// When there is no file, the current values (defaults or property overrides) are written
		// out and kept.
		if (!Files.exists(file)) {
			save();
			return;
		}
		try {
			Data data = GSON.fromJson(Files.readString(file), Data.class);
			// An empty file parses to null, and the settings then stay as they are.
			if (data == null) {
				return;
			}
			try {
				// The provider name is matched case-insensitively against the enum constants, so
				// "deepl" gives DEEPL. An unknown or missing name falls back to GOOGLE instead of
				// failing the whole load.
				translator = TranslatorProvider.valueOf(data.translator.trim().toUpperCase(Locale.ROOT));
			} catch (IllegalArgumentException | NullPointerException e) {
				translator = TranslatorProvider.GOOGLE;
			}
			googleApiKey = data.googleApiKey == null ? "" : data.googleApiKey;
			deeplApiKey = data.deeplApiKey == null ? "" : data.deeplApiKey;
			setSourceLang(data.sourceLang == null ? "auto" : data.sourceLang);
			setTargetLang(data.targetLang == null ? "auto" : data.targetLang);
			// Only an explicit false disables translation; a missing or null value means enabled.
			translationEnabled = data.translationEnabled == null || data.translationEnabled;
		} catch (IOException | RuntimeException e) {
			PatchlatorClient.LOGGER.warn("[Patchlator] failed to read {}", file, e);
		}
	}

	public static void save() {
		Data data = new Data();
		// The provider is stored in lower case ("google", "deepl"); load() upper-cases it again
		// before the enum lookup.
		data.translator = translator.name().toLowerCase(Locale.ROOT);
		data.googleApiKey = googleApiKey;
		data.deeplApiKey = deeplApiKey;
		data.sourceLang = sourceLang;
		data.targetLang = targetLang;
		data.translationEnabled = translationEnabled;
		Path file = configFile();
		try {
			// Creates the config directory if it is missing; any failure is logged, not thrown.
			Files.createDirectories(file.getParent());
			Files.writeString(file, GSON.toJson(data));
		} catch (IOException e) {
			PatchlatorClient.LOGGER.warn("[Patchlator] failed to write {}", file, e);
		}
	}

	private PatchlatorConfig() {
	}

	/**
	 * Compiled while the class initializes, so an invalid regex in the property fails class
	 * loading.
	 */
	public static final Pattern BODY_FONT_PATTERN =
		Pattern.compile(System.getProperty("patchlator.bodyFontPattern", "hud/dialogue/text/[^/]+/body_[0-9]+"));

	public static final Identifier NAMEPLATE_FONT =
		Identifier.fromNamespaceAndPath("minecraft", "hud/dialogue/text/nameplate");

	public static final Identifier REPLACEMENT_FONT_ID =
		Identifier.parse(System.getProperty("patchlator.replacementFont", "patchlator:dialogue"));

	public static final int MAX_BODY_LINES = 5;
	/**
	 * Declaration order matters: REPLACEMENT_FONT_ID is declared above, so it is already set when
	 * buildLineFonts runs.
	 */
	private static final FontDescription.Resource[] REPLACEMENT_LINE_FONTS = buildLineFonts();

	/**
	 * With the default id patchlator:dialogue this yields patchlator:dialogue_0 through
	 * patchlator:dialogue_4.
	 */
	private static FontDescription.Resource[] buildLineFonts() {
		FontDescription.Resource[] fonts = new FontDescription.Resource[MAX_BODY_LINES];
		for (int line = 0; line < MAX_BODY_LINES; line++) {
			fonts[line] = new FontDescription.Resource(
				Identifier.fromNamespaceAndPath(REPLACEMENT_FONT_ID.getNamespace(),
					REPLACEMENT_FONT_ID.getPath() + "_" + line));
		}
		return fonts;
	}

	public static FontDescription.Resource replacementLineFont(int line) {
		return REPLACEMENT_LINE_FONTS[Math.min(line, MAX_BODY_LINES - 1)];
	}

	public static final int MAX_CHOICES = 4;
	private static final FontDescription.Resource[] REPLACEMENT_CHOICE_FONTS = buildChoiceFonts();

	/**
	 * With the default id this yields patchlator:dialogue_choice_0 through
	 * patchlator:dialogue_choice_3.
	 */
	private static FontDescription.Resource[] buildChoiceFonts() {
		FontDescription.Resource[] fonts = new FontDescription.Resource[MAX_CHOICES];
		for (int choice = 0; choice < MAX_CHOICES; choice++) {
			fonts[choice] = new FontDescription.Resource(
				Identifier.fromNamespaceAndPath(REPLACEMENT_FONT_ID.getNamespace(),
					REPLACEMENT_FONT_ID.getPath() + "_choice_" + choice));
		}
		return fonts;
	}

	/**
	 * Clamps the same way, so choice 5 gets dialogue_choice_3.
	 */
	public static FontDescription.Resource replacementChoiceFont(int choice) {
		return REPLACEMENT_CHOICE_FONTS[Math.min(choice, MAX_CHOICES - 1)];
	}

	public static final int WRAP_WIDTH = Integer.getInteger("patchlator.wrapWidth", 234);

	public static final String FIXED_REPLACEMENT = System.getProperty("patchlator.replacement", "");

	public static final long STABLE_REPLACE_MILLIS = Long.getLong("patchlator.stableMillis", 300L);

	/**
	 * Boolean.getBoolean is true only when the property equals "true" (ignoring case), so logging
	 * and dedupe are off by default. WRITE_FILE, below, defaults to true and turns off only for an
	 * explicit value other than "true".
	 */
	public static final boolean LOG_ENABLED = Boolean.getBoolean("patchlator.log");

	public static final boolean DEDUPE = Boolean.getBoolean("patchlator.dedupe");

	public static final boolean WRITE_FILE = Boolean.parseBoolean(System.getProperty("patchlator.file", "true"));
}

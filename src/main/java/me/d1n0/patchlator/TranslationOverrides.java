/*
 * Holds user-supplied fixed translations from config/patchlator/translations.json, which is a flat
 * JSON object mapping source text to replacement text. load() builds an exact map and a relaxed
 * map, then publishes both through volatile fields so readers on other threads see complete maps.
 * lookup() tries the exact map first, then the relaxed map, and returns null when neither matches.
 */
package me.d1n0.patchlator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

final class TranslationOverrides {
	private static final Gson GSON = new Gson();

	private static volatile Map<String, String> exact = Map.of();

	private static volatile Map<String, String> relaxed = Map.of();

	static void load() {
		Path file = FabricLoader.getInstance().getConfigDir()
			.resolve("patchlator").resolve("translations.json");
		// A missing file is created as an empty JSON object for the user to fill, and any maps
		// from an earlier load are cleared.
		if (!Files.exists(file)) {
			try {
				Files.createDirectories(file.getParent());
				Files.writeString(file, "{\n}\n");
			} catch (IOException e) {
				PatchlatorClient.LOGGER.warn("[Patchlator] failed to create {}", file, e);
			}
			exact = Map.of();
			relaxed = Map.of();
			return;
		}
		try {
			Type mapType = new TypeToken<Map<String, String>>() {
			}.getType();
			Map<String, String> loaded = GSON.fromJson(Files.readString(file), mapType);
			// An empty file parses to null and means no overrides.
			if (loaded == null) {
				loaded = Map.of();
			}
			Map<String, String> exactMap = new HashMap<>(loaded);
			Map<String, String> relaxedMap = new HashMap<>();
			for (Map.Entry<String, String> entry : loaded.entrySet()) {
				// Keys that differ only in spaces or case collide here; the entry iterated last
				// wins, and HashMap order is unspecified.
				relaxedMap.put(relax(entry.getKey()), entry.getValue());
			}
			// Both maps are swapped in only after they are fully built, so a read failure keeps
			// the previous maps.
			exact = exactMap;
			relaxed = relaxedMap;
			PatchlatorClient.LOGGER.info("[Patchlator] loaded {} translation override(s) from {}",
				exactMap.size(), file);
		} catch (IOException | RuntimeException e) {
			PatchlatorClient.LOGGER.warn("[Patchlator] failed to read {}", file, e);
		}
	}

	/**
	 * An entry for "Hello World" also matches "hello world" and "HelloWorld" through the relaxed
	 * map, but tabs are not removed.
	 */
	static String lookup(String text) {
		String hit = exact.get(text);
		if (hit != null) {
			return hit;
		}
		return relaxed.get(relax(text));
	}

	// Fallback key that ignores spaces and letter case.
	private static String relax(String s) {
		return s.replace(" ", "").toLowerCase(Locale.ROOT);
	}

	private TranslationOverrides() {
	}
}

// Stand-in for the game's language table: en_us.json of the minecraft namespace and of every mod
// the loader knows; a missing key shows as itself.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;

public final class Language {
    private static Map<String, String> table;

    public static synchronized String translate(String key, Object[] args) {
        if (table == null) {
            table = load();
        }
        String template = table.getOrDefault(key, key);
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            plain[i] = args[i] instanceof Component component ? component.getString() : args[i];
        }
        try {
            // String.format accepts any Java conversion, while the game's translations only
            // understand %s, %1$s and %%.
            return String.format(template, plain);
        } catch (IllegalFormatException e) {
            return template;
        }
    }

    private static Map<String, String> load() {
        ClassLoader loader = Language.class.getClassLoader();
        Map<String, String> out = new HashMap<>();
        try {
            List<String> namespaces = new ArrayList<>(List.of("minecraft"));
            for (JsonObject mod : FabricLoader.getInstance().getModDescriptions()) {
                namespaces.add(mod.get("id").getAsString());
            }
            for (String namespace : namespaces) {
                // Only en_us files are read, whatever language is selected, unlike the game, which
                // lays the chosen language over en_us.
                for (URL lang : Collections.list(loader.getResources("assets/" + namespace + "/lang/en_us.json"))) {
                    try (Reader reader = new InputStreamReader(lang.openStream(), StandardCharsets.UTF_8)) {
                        JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                                .forEach(e -> out.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    private Language() {
    }
}

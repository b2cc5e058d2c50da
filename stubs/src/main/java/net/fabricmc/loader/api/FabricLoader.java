// Stand-in for the Fabric loader: the game folder and the entrypoints named by every
// fabric.mod.json on the class path.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private volatile Path gameDir = Path.of("").toAbsolutePath();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /** Set by the host before any mod starts. */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath();
    }

    /** The fabric.mod.json of every mod on the class path, in class path order. */
    public List<JsonObject> getModDescriptions() throws IOException {
        List<JsonObject> out = new ArrayList<>();
        for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                out.add(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }
        return out;
    }

    /** Creates one instance of each class listed under the key. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) throws IOException, ReflectiveOperationException {
        List<T> out = new ArrayList<>();
        for (JsonObject mod : getModDescriptions()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) {
                continue;
            }
            for (JsonElement name : entrypoints.getAsJsonArray(key)) {
                Class<?> cls = Class.forName(name.getAsString(), true, FabricLoader.class.getClassLoader());
                out.add(type.cast(cls.getDeclaredConstructor().newInstance()));
            }
        }
        return out;
    }
}

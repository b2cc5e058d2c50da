// The stand-in host's start, in place of the Fabric loader's launcher: boots Mixin with the mixin
// configs of every fabric.mod.json on the class path, then runs the game's main class inside the
// transforming class loader. The game side is reached only by name.
package stubs.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

public final class Launcher {
    public static void main(String[] args) throws Throwable {
        MixinBootstrap.init();
        for (URL url : Collections.list(HostMixinService.SOURCE.getResources("fabric.mod.json"))) {
            JsonObject mod;
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(reader).getAsJsonObject();
            }
            if (mod.has("mixins")) {
                for (JsonElement config : mod.getAsJsonArray("mixins")) {
                    Mixins.addConfiguration(config.getAsString());
                }
            }
        }
        // Client mixins are skipped on any other side, and configs are read only from phase DEFAULT on.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        HostMixinService service = (HostMixinService) MixinService.getService();
        service.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        ClassLoader game = new TransformingClassLoader(HostMixinService.SOURCE, service.transformer());
        HostMixinService.gameLoader = game;
        Thread.currentThread().setContextClassLoader(game);
        try {
            Class.forName("net.minecraft.client.main.Main", true, game)
                    .getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private Launcher() {
    }
}

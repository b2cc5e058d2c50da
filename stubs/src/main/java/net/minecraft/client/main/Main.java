// Stand-in for the game's client main, run by the stand-in host's launcher: creates the client,
// starts every mod's "client" entrypoint, keeps the "modmenu" ones for Mod Menu, then ticks every
// 50 ms and reads commands from standard input, printing what the HUD, chat and screen show.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.terraformersmc.modmenu.api.ModMenuApi;
import com.terraformersmc.modmenu.gui.ModsScreen;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;

/**
 * Unlike the game's Main, no window opens and nothing is drawn; the HUD, chat and screen exist
 * only as the printed text.
 */
public final class Main {
    private static final String END = "\0end";

    private final Minecraft client;
    private final List<ModMenuApi> modMenu;
    private String shownActionbar = "";
    private String shownScreen = "screen: none";
    private int shownChatLines;

    private Main(Minecraft client, List<ModMenuApi> modMenu) {
        this.client = client;
        this.modMenu = modMenu;
    }

    public static void main(String[] args) throws Exception {
        String user = "Player";
        String lang = "en_us";
        Path gameDir = Path.of("");
        for (int i = 0; i < args.length; i += 2) {
            String value = i + 1 < args.length ? args[i + 1] : "";
            switch (args[i]) {
                case "--username" -> user = value;
                case "--lang" -> lang = value;
                case "--gameDir" -> gameDir = Path.of(value);
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        FabricLoader loader = FabricLoader.getInstance();
        loader.setGameDir(gameDir);
        Minecraft client = new Minecraft(user, lang);
        // In the game, Fabric Loader runs these entrypoints from its own hook while the client
        // starts; here Main calls them directly once the client exists.
        for (ClientModInitializer mod : loader.getEntrypoints("client", ClientModInitializer.class)) {
            mod.onInitializeClient();
        }
        Main game = new Main(client, loader.getEntrypoints("modmenu", ModMenuApi.class));
        for (KeyMapping key : KeyMappingHelper.getMappings()) {
            Identifier category = key.getCategory().id();
            System.out.println("key: " + key.getName() + " = " + keyName(key.getKey())
                    + " (key.category." + category.getNamespace() + "." + category.getPath() + ")");
        }
        game.run();
        System.exit(0);
    }

    private void run() throws Exception {
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    input.add(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            input.add(END);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();

        long nextTick = System.currentTimeMillis();
        long printAt = Long.MAX_VALUE;
        while (true) {
            long now = System.currentTimeMillis();
            if (now >= nextTick) {
                client.tick();
                nextTick = Math.max(nextTick + 50, now);
                continue;
            }
            if (printAt != Long.MAX_VALUE) {
                // A command's effect shows once a tick has run after it (or once its wait is over).
                if (now < printAt) {
                    Thread.sleep(Math.min(printAt, nextTick) - now);
                    continue;
                }
                printChanges();
                printAt = Long.MAX_VALUE;
            }
            String line = input.poll(nextTick - now, TimeUnit.MILLISECONDS);
            if (line == END) {
                return;
            }
            if (line != null && !line.isBlank() && !line.strip().startsWith("#")) {
                long waitMillis = 0;
                try {
                    waitMillis = command(line.strip());
                } catch (RuntimeException e) {
                    System.out.println("error: " + e);
                }
                printAt = Math.max(System.currentTimeMillis() + waitMillis, nextTick);
            }
        }
    }

    /** Carries out one command; returns how long the game should run before the result is shown. */
    private long command(String line) {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        Screen screen = client.screen;
        switch (words[0]) {
            case "join" -> client.player = new Minecraft.LocalPlayer();
            case "leave" -> client.player = null;
            case "actionbar" -> client.gui.setOverlayMessage(parse(JsonParser.parseString(rest)), false);
            case "press", "release" -> {
                int key = keyCode(rest);
                for (KeyMapping mapping : KeyMappingHelper.getMappings()) {
                    if (mapping.getKey() == key) {
                        if (words[0].equals("press")) {
                            mapping.press();
                        } else {
                            mapping.release();
                        }
                    }
                }
            }
            case "wait" -> {
                return Long.parseLong(rest);
            }
            case "modmenu" -> {
                Screen mods = new ModsScreen();
                client.setScreen(mods);
                // Mod Menu opens a config screen only when a mod's button is pressed; this loop
                // opens each mod's config screen in turn, so the last non-null one stays shown.
                for (ModMenuApi api : modMenu) {
                    Screen config = api.getModConfigScreenFactory().create(mods);
                    if (config != null) {
                        client.setScreen(config);
                    }
                }
            }
            case "type" -> {
                String[] parts = rest.split(" ", 2);
                List<AbstractWidget> boxes = screen == null ? List.of()
                        : screen.children().stream().filter(w -> w instanceof EditBox).toList();
                ((EditBox) boxes.get(Integer.parseInt(parts[0]) - 1)).setValue(parts.length > 1 ? parts[1] : "");
            }
            case "click" -> {
                AbstractWidget widget = screen == null ? null : screen.children().stream()
                        .filter(w -> w.getMessage().getString().startsWith(rest)).findFirst().orElse(null);
                if (widget == null) {
                    System.out.println("no widget: " + rest);
                } else {
                    widget.onClick();
                }
            }
            case "esc" -> {
                if (screen != null) {
                    screen.onClose();
                }
            }
            default -> System.out.println("unknown command: " + line);
        }
        return 0;
    }

    private void printChanges() {
        String actionbar = describe(client.gui.getOverlayMessage());
        if (!actionbar.equals(shownActionbar)) {
            shownActionbar = actionbar;
            System.out.print("actionbar:\n" + actionbar);
        }
        List<Component> chat = client.gui.getChat().getLines();
        for (; shownChatLines < chat.size(); shownChatLines++) {
            System.out.println("chat: " + printable(chat.get(shownChatLines).getString()));
        }
        String screen = describe(client.screen);
        if (!screen.equals(shownScreen)) {
            shownScreen = screen;
            System.out.println(screen);
        }
        System.out.flush();
    }

    /** One line a run: its font, its colour when set, and its text. */
    private static String describe(Component message) {
        StringBuilder out = new StringBuilder();
        if (message != null) {
            message.visit((style, text) -> {
                String font = style.getFont() instanceof FontDescription.Resource resource ? resource.id().toString() : "?";
                out.append("  [").append(font).append(style.getColor() == null ? "" : " " + style.getColor())
                        .append("] ").append(printable(text)).append('\n');
                return Optional.empty();
            }, Style.EMPTY);
        }
        return out.toString();
    }

    private static String describe(Screen screen) {
        if (screen == null) {
            return "screen: none";
        }
        StringBuilder out = new StringBuilder("screen: ").append(screen.getTitle().getString());
        for (AbstractWidget widget : screen.children()) {
            out.append("\n  ").append(widget.getClass().getSimpleName())
                    .append(" (").append(widget.getX()).append(',').append(widget.getY()).append(") \"")
                    .append(widget.getMessage().getString()).append('"');
            if (widget.valueText() != null) {
                out.append(" = \"").append(widget.valueText()).append('"');
            }
        }
        return out.toString();
    }

    private static String printable(String text) {
        StringBuilder out = new StringBuilder();
        text.codePoints().forEach(cp -> {
            int type = Character.getType(cp);
            if (Character.isISOControl(cp) || type == Character.UNASSIGNED || type == Character.PRIVATE_USE
                    || type == Character.FORMAT || type == Character.SURROGATE) {
                out.append(String.format("\\u{%X}", cp));
            } else {
                out.appendCodePoint(cp);
            }
        });
        return out.toString();
    }

    /** The game's JSON text format, with the fields text, font, color and extra. */
    private static Component parse(JsonElement json) {
        if (!json.isJsonObject()) {
            MutableComponent out = Component.empty();
            if (json.isJsonArray()) {
                json.getAsJsonArray().forEach(part -> out.append(parse(part)));
                return out;
            }
            return Component.literal(json.getAsString());
        }
        JsonObject object = json.getAsJsonObject();
        Style style = Style.EMPTY;
        if (object.has("font")) {
            style = style.withFont(new FontDescription.Resource(Identifier.parse(object.get("font").getAsString())));
        }
        if (object.has("color")) {
            style = style.withColor(object.get("color").getAsString());
        }
        MutableComponent out = Component.literal(object.has("text") ? object.get("text").getAsString() : "").setStyle(style);
        if (object.has("extra")) {
            object.getAsJsonArray("extra").forEach(part -> out.append(parse(part)));
        }
        return out;
    }

    private static int keyCode(String name) {
        try {
            return InputConstants.class.getField("KEY_" + name.toUpperCase(Locale.ROOT)).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("unknown key " + name);
        }
    }

    private static String keyName(int code) throws IllegalAccessException {
        for (Field field : InputConstants.class.getFields()) {
            if (field.getType() == int.class && field.getInt(null) == code) {
                return field.getName().substring(4);
            }
        }
        return String.valueOf(code);
    }
}

// Stand-in for the game client: its HUD, font, player, screen and the client thread's task queue.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;

public class Minecraft {
    /** The scaled window size that screens are laid out in. */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;

    private static volatile Minecraft instance;

    public final Gui gui = new Gui();
    public final Font font = new Font();
    public LocalPlayer player;
    public Screen screen;
    private final User user;
    private final LanguageManager languageManager;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft(String userName, String language) {
        this.user = new User(userName);
        this.languageManager = new LanguageManager(language);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public User getUser() {
        return user;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /** Queues the task for the client thread, which runs it at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One client tick: the queued tasks, then the end-of-tick listeners. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public static final class User {
        private final String name;

        User(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static final class LanguageManager {
        private final String selected;

        LanguageManager(String selected) {
            this.selected = selected;
        }

        public String getSelected() {
            return selected;
        }
    }

    /** The local player, present while in a world. */
    public static final class LocalPlayer {
    }
}

// Stand-in for the game's HUD: keeps the action-bar message and the chat lines.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class Gui {
    private final ChatComponent chat = new ChatComponent();
    private Component overlayMessage;

    /**
     * Ignores the tinted flag, and the message never times out, unlike in the game.
     */
    public void setOverlayMessage(Component message, boolean tinted) {
        this.overlayMessage = message;
    }

    public Component getOverlayMessage() {
        return overlayMessage;
    }

    public ChatComponent getChat() {
        return chat;
    }

    public static final class ChatComponent {
        private final List<Component> lines = new ArrayList<>();

        public void addClientSystemMessage(Component message) {
            lines.add(message);
        }

        public List<Component> getLines() {
            return lines;
        }
    }
}

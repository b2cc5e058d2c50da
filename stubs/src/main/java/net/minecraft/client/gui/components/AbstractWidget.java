// Stand-in for the game's widget: position, size and shown text.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private final int x;
    private final int y;
    private final Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public Component getMessage() {
        return message;
    }

    /** A mouse click on the widget. */
    public void onClick() {
    }

    /** The value the widget holds, or null for one that holds none. */
    public String valueText() {
        return null;
    }
}

// Stand-in for the game's text style: the font and the colour, nothing else.
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style(null, null);

    private final FontDescription font;
    private final String color;

    private Style(FontDescription font, String color) {
        this.font = font;
        this.color = color;
    }

    public FontDescription getFont() {
        return font == null ? FontDescription.DEFAULT : font;
    }

    /** The colour name or #rrggbb, or null when none is set. */
    public String getColor() {
        return color;
    }

    public Style withFont(FontDescription font) {
        return new Style(font, color);
    }

    public Style withColor(String color) {
        return new Style(font, color);
    }

    /** This style with every unset value taken from the parent. */
    public Style applyTo(Style parent) {
        return new Style(font != null ? font : parent.font, color != null ? color : parent.color);
    }
}

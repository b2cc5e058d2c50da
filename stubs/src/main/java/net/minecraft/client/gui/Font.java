// Stand-in for the game's font: every character has one fixed advance. Not a renderer.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class Font {
    public static final int ADVANCE = 6;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * ADVANCE;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public Splitter getSplitter() {
        return new Splitter();
    }

    public final class Splitter {
        /** Greedy word wrap; a word wider than the line is cut; a line break always starts a new line. */
        public List<FormattedText> splitLines(String text, int maxWidth, Style style) {
            List<FormattedText> lines = new ArrayList<>();
            int perLine = Math.max(1, maxWidth / ADVANCE);
            for (String paragraph : text.split("\n", -1)) {
                StringBuilder line = new StringBuilder();
                for (String word : paragraph.split(" ")) {
                    if (line.length() > 0 && width(line + " " + word) > maxWidth) {
                        lines.add(Component.literal(line.toString()));
                        line.setLength(0);
                    }
                    line.append(line.length() > 0 ? " " : "").append(word);
                    while (line.length() > perLine) {
                        lines.add(Component.literal(line.substring(0, perLine)));
                        line.delete(0, perLine);
                    }
                }
                lines.add(Component.literal(line.toString()));
            }
            return lines;
        }
    }
}

package me.d1n0.patchlator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;

/** Font lookups on styles, and measuring and wrapping through the game's font. */
final class Texts {
	/** True when the style's font is a {@code minecraft:} font whose whole path matches the pattern. */
	static boolean fontPathMatches(Style style, Pattern pattern) {
		String path = minecraftFontPath(style);
		return path != null && pattern.matcher(path).matches();
	}

	/** The path of the style's font when it is a {@code minecraft:} font, else null. */
	static String minecraftFontPath(Style style) {
		return style.getFont() instanceof FontDescription.Resource resource
			&& "minecraft".equals(resource.id().getNamespace()) ? resource.id().getPath() : null;
	}

	static boolean usesFont(Style style, Identifier font) {
		return style.getFont() instanceof FontDescription.Resource resource && resource.id().equals(font);
	}

	/** Appends the text in the style; empty text appends nothing. */
	static void appendStyled(MutableComponent out, String text, Style style) {
		if (!text.isEmpty()) {
			out.append(Component.literal(text).setStyle(style));
		}
	}

	static int measureWidth(String text, Style style) {
		return Minecraft.getInstance().font.width(Component.literal(text).setStyle(style));
	}

	static List<String> wrapToWidth(String text, Style style, int width) {
		List<String> lines = new ArrayList<>();
		for (FormattedText line : Minecraft.getInstance().font.getSplitter().splitLines(text, width, style)) {
			lines.add(line.getString());
		}
		return lines;
	}

	private Texts() {
	}
}

// Stand-in for the game's chat formatting codes; only the one the mod uses.
package net.minecraft;

import java.util.Locale;

public enum ChatFormatting {
    GRAY;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }
}

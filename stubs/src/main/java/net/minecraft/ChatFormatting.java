// Stand-in for the game's chat formatting codes; only the one the mod uses.
package net.minecraft;

public enum ChatFormatting {
    GRAY;

    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}

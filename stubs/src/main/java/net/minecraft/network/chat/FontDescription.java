// Stand-in for the game's font reference of a text style.
package net.minecraft.network.chat;

import net.minecraft.resources.Identifier;

public interface FontDescription {
    Resource DEFAULT = new Resource(Identifier.fromNamespaceAndPath("minecraft", "default"));

    record Resource(Identifier id) implements FontDescription {
    }
}

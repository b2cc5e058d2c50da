// Stand-in for the game's styled text that can be walked run by run.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    /** Walks every run with its style merged onto the given one; stops at the first present result. */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    default String getString() {
        StringBuilder out = new StringBuilder();
        visit((style, text) -> {
            out.append(text);
            return Optional.empty();
        }, Style.EMPTY);
        return out.toString();
    }

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}

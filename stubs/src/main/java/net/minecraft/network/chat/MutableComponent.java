// Stand-in for the game's component implementation; translatable text resolves through
// net.minecraft.locale.Language when it is walked.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    /**
     * Every format becomes a colour of that name; in the game, formats such as bold set that style
     * flag instead.
     */
    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.withColor(format.getName()));
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args).setStyle(style);
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style merged = style.applyTo(parent);
        String own = key == null ? text : Language.translate(key, args);
        if (!own.isEmpty()) {
            Optional<T> result = consumer.accept(merged, own);
            if (result.isPresent()) {
                return result;
            }
        }
        for (Component sibling : siblings) {
            Optional<T> result = sibling.visit(consumer, merged);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }
}

// Stand-in for the game's button that steps through a list of values on each click.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
    private final Component label;
    private final List<T> values;
    private final Function<T, Component> stringifier;
    private T value;

    private CycleButton(int x, int y, int width, int height, Component label, Builder<T> builder) {
        super(x, y, width, height, label);
        this.label = label;
        this.values = builder.values;
        this.stringifier = builder.stringifier;
        this.value = builder.initial;
    }

    public static Builder<Boolean> onOffBuilder(boolean initial) {
        return new Builder<Boolean>(on -> Component.translatable(on ? "options.on" : "options.off"), initial)
                .withValues(true, false);
    }

    public static <T> Builder<T> builder(Function<T, Component> stringifier, T initial) {
        return new Builder<>(stringifier, initial);
    }

    public T getValue() {
        return value;
    }

    /** Shows "label: value". */
    @Override
    public Component getMessage() {
        // Built from literal parts here; the game uses the options.generic_value translation
        // instead.
        return Component.empty().append(label).append(Component.literal(": ")).append(stringifier.apply(value));
    }

    @Override
    public void onClick() {
        // Steps forward only and notifies nobody; the game's button steps back with Shift held and
        // calls its change listener.
        value = values.get((values.indexOf(value) + 1) % values.size());
    }

    @Override
    public String valueText() {
        return String.valueOf(value);
    }

    public static final class Builder<T> {
        private final Function<T, Component> stringifier;
        private final T initial;
        private List<T> values = List.of();

        private Builder(Function<T, Component> stringifier, T initial) {
            this.stringifier = stringifier;
            this.initial = initial;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            this.values = List.of(values);
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component label) {
            return new CycleButton<>(x, y, width, height, label, this);
        }
    }
}

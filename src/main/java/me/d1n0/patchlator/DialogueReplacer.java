package me.d1n0.patchlator;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * Swaps the body and choice text of a Wynncraft dialogue component with replacement
 * text and returns a new Component tree.
 *
 * <p>Each run is classified by its style as body, one of the choices, or neither.
 * Within a region the first readable run is replaced by the replacement text; the
 * width of the dropped original text is tracked and, when the region ends, a spacer
 * is emitted so the following layout stays where it was. Regions with an empty
 * replacement are left unchanged.
 */
final class DialogueReplacer {

    /**
     * A null or short choiceReplacements array leaves the missing choices unchanged.
     */
    static Component replaceDialogue(Component original, String bodyReplacement, String[] choiceReplacements) {
        MutableComponent out = Component.empty();
        ReplaceState state = new ReplaceState(bodyReplacement, choiceReplacements);

        original.visit((style, run) -> {
            appendRun(out, run, style, state);
            // Returning empty keeps the visitor going through every run.
            return Optional.empty();
        }, Style.EMPTY);

        // Closes the last region so that its spacer is still emitted.
        state.switchTo(out, null);
        return out;
    }

    private static final class Region {
        final String replacement;
        final int choiceIndex;   // -1 for body; choice index for choices
        boolean replacementEmitted = false;
        // Set once the replacement's advance has been subtracted from the spacer.
        boolean replacementWidthCharged = false;
        /**
         * Width of the original text dropped so far, summed across all runs of the region.
         */
        int pendingDropWidth = 0;
        // Visual advance of the emitted replacement: the last line's width for the
        // body, the single line's width for a choice.
        int emittedReplacementAdvance = 0;
        Style style = Style.EMPTY;

        Region(String replacement, int choiceIndex) {
            this.replacement = replacement == null ? "" : replacement;
            this.choiceIndex = choiceIndex;
        }

        boolean shouldReplace() {
            return !replacement.isEmpty();
        }
    }

    private static final class ReplaceState {
        final Region body;
        /**
         * Exactly four slots: classify throws if choiceIndex returns 4 or more.
         */
        final Region[] choices = new Region[PatchlatorConfig.MAX_CHOICES];
        Region active = null;

        ReplaceState(String bodyReplacement, String[] choiceReplacements) {
            this.body = new Region(bodyReplacement, -1);
            for (int i = 0; i < choices.length; i++) {
                String replacement = choiceReplacements != null && i < choiceReplacements.length
                        ? choiceReplacements[i]
                        : null;
                choices[i] = new Region(replacement, i);
            }
        }

        Region classify(Style style) {
            if (WynnDialogue.isBodyFont(style)) {
                return body;
            }
            int index = WynnDialogue.choiceIndex(style);
            return index >= 0 ? choices[index] : null;
        }

        /**
         * Leaving a region flushes its spacer before any run of the next region is appended.
         */
        void switchTo(MutableComponent out, Region next) {
            if (active == next) return;
            if (active != null) flush(out, active);
            active = next;
        }

        /**
         * Spacer = dropped width minus replacement advance; the advance is subtracted only once.
         * For example, 120 px dropped with an 80 px replacement gives a 40 px spacer. A wider
         * replacement gives a negative spacer that pulls the layout back.
         */
        private static void flush(MutableComponent out, Region region) {
            // No replacement emitted means nothing was dropped, so no spacer is needed.
            if (!region.replacementEmitted) return;

            int spacer = region.pendingDropWidth;
            region.pendingDropWidth = 0;
            if (!region.replacementWidthCharged) {
                spacer -= region.emittedReplacementAdvance;
                region.replacementWidthCharged = true;
            }

            if (spacer != 0) {
                Texts.appendStyled(out, WynnDialogue.makeSpacer(spacer), region.style);
            }
        }
    }

    private static void appendRun(MutableComponent out, String run, Style style, ReplaceState state) {
        if (run.isEmpty()) {
            return;
        }

        Region region = state.classify(style);
        state.switchTo(out, region);

        if (region != null && region.shouldReplace()) {
            region.style = style;

            // Once the replacement is out, later readable runs of the region are dropped, and only
            // their width is kept.
            if (region.replacementEmitted) {
                region.pendingDropWidth += Texts.measureWidth(run, style);
                return;
            }

            // Keep leading non-readable glyphs, then emit the replacement in place
            // of the readable text.
            int idx = indexOfFirstReadable(run);
            // A run with no readable glyph is kept whole, and the replacement waits for a later
            // run.
            if (idx < 0) {
                Texts.appendStyled(out, run, style);
                return;
            }

            // The leading part, such as icons, spaces or § codes, stays before the replacement.
            Texts.appendStyled(out, run.substring(0, idx), style);
            region.emittedReplacementAdvance = region.choiceIndex < 0
                    ? emitWrappedReplacement(out, style, region.replacement)
                    : emitChoiceReplacement(out, style, region.replacement, region.choiceIndex);
            region.replacementEmitted = true;
            region.pendingDropWidth += Texts.measureWidth(run.substring(idx), style);
            return;
        }

        // Region outside scope, or replacement empty — emit run unchanged.
        Texts.appendStyled(out, run, style);
    }

    /**
     * Each line after the first is preceded by a negative spacer of the previous line's width, so
     * it starts at the same x. Returns the last line's width, which is where the cursor ends.
     */
    private static int emitWrappedReplacement(MutableComponent out, Style bodyStyle, String replacement) {
        Style measureStyle = bodyStyle.withFont(PatchlatorConfig.replacementLineFont(0));
        // Wrapping is measured with the first line's font for every line.
        List<String> lines = Texts.wrapToWidth(replacement, measureStyle, PatchlatorConfig.WRAP_WIDTH);
        // More than five lines: everything from the fifth line on is joined into the last one.
        if (lines.size() > PatchlatorConfig.MAX_BODY_LINES) {
            // For example, 7 lines become lines 1 to 4 unchanged plus lines 5 to 7 joined with
            // spaces.
            String overflow = String.join(" ", lines.subList(PatchlatorConfig.MAX_BODY_LINES - 1, lines.size()));
            lines = new ArrayList<>(lines.subList(0, PatchlatorConfig.MAX_BODY_LINES - 1));
            lines.add(overflow);
        }

        int previousLineWidth = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) {
                Texts.appendStyled(out, WynnDialogue.makeSpacer(-previousLineWidth), bodyStyle);
            }
            Style lineStyle = bodyStyle.withFont(PatchlatorConfig.replacementLineFont(i));
            String line = lines.get(i);
            out.append(Component.literal(line).setStyle(lineStyle));
            previousLineWidth = Texts.measureWidth(line, lineStyle);
        }
        return previousLineWidth;
    }

    private static int emitChoiceReplacement(MutableComponent out, Style choiceStyle, String replacement, int choiceIndex) {
        Style lineStyle = choiceStyle.withFont(PatchlatorConfig.replacementChoiceFont(choiceIndex));
        out.append(Component.literal(replacement).setStyle(lineStyle));
        return Texts.measureWidth(replacement, lineStyle);
    }

    private static int indexOfFirstReadable(String s) {
        int i = 0;
        while (i < s.length()) {
            int cp = s.codePointAt(i);
            if (cp == 0x00A7) { // skip § formatting codes
                // Skips the section sign and the code character that follows it.
                i += Character.charCount(cp);
                if (i < s.length()) {
                    i += Character.charCount(s.codePointAt(i));
                }
                continue;
            }
            // Whitespace is not readable, so leading spaces stay before the replacement.
            if (CodePoints.isDialogueText(cp) && !Character.isWhitespace(cp)) {
                return i;
            }
            i += Character.charCount(cp);
        }
        return -1;
    }

    private DialogueReplacer() {
    }
}

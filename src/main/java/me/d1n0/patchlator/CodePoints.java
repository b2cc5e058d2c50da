/*
 * Decides which code points count as translatable prose. isDialogueText is an allow list: it first
 * accepts line breaks and rejects the section sign and anything isControlGlyph flags, then lets
 * printable ASCII through and otherwise accepts only letters, numbers, space separators and
 * punctuation. isControlGlyph is the reject list: controls, format, surrogate, unassigned and
 * private-use code points, symbol categories and a fixed set of icon and layout blocks.
 */
package me.d1n0.patchlator;

/** Unicode filtering for dialogue text. */
final class CodePoints {
    /** True for translatable prose, excluding control, private-use and icon glyphs. */
    static boolean isDialogueText(int cp) {
        // Checked first because isControlGlyph rejects everything below 0x20, which includes '\n'
        // and '\r'.
        if (cp == '\n' || cp == '\r') {
            return true;
        }
        // The section sign starts a formatting code and is never text.
        if (cp == 0x00A7) {
            return false;
        }
        if (isControlGlyph(cp)) {
            return false;
        }
        // isControlGlyph has already rejected ASCII math and modifier symbols such as '+', '<',
        // '^' and '~'. This range admits the rest, including '$', which is a currency symbol.
        if (cp >= 0x20 && cp <= 0x7E) {
            return true;
        }

        // Outside ASCII, currency symbols and line or paragraph separators fall through to false.
        int type = Character.getType(cp);
        return type == Character.UPPERCASE_LETTER
                || type == Character.LOWERCASE_LETTER
                || type == Character.TITLECASE_LETTER
                || type == Character.MODIFIER_LETTER
                || type == Character.OTHER_LETTER
                || type == Character.DECIMAL_DIGIT_NUMBER
                || type == Character.LETTER_NUMBER
                || type == Character.OTHER_NUMBER
                || type == Character.SPACE_SEPARATOR
                || type == Character.CONNECTOR_PUNCTUATION
                || type == Character.DASH_PUNCTUATION
                || type == Character.START_PUNCTUATION
                || type == Character.END_PUNCTUATION
                || type == Character.INITIAL_QUOTE_PUNCTUATION
                || type == Character.FINAL_QUOTE_PUNCTUATION
                || type == Character.OTHER_PUNCTUATION;
    }

    /** True for control characters, private-use code points and symbol/icon glyphs. */
    static boolean isControlGlyph(int cp) {
        if (cp < 0x20 || cp == 0x7F) {
            return true;
        }
        int type = Character.getType(cp);
        if (type == Character.CONTROL
                || type == Character.FORMAT
                || type == Character.SURROGATE
                || type == Character.UNASSIGNED
                || type == Character.PRIVATE_USE) {
            return true;
        }
        // Private-use ranges: the BMP area and planes 15 and 16, plus 0xC0000–0xDFFFF, are
        // rejected by range even where getType gives another category.
        if (cp >= 0xE000 && cp <= 0xF8FF) {
            return true;
        }
        if (cp >= 0xF0000 && cp <= 0xFFFFD) {
            return true;
        }
        if (cp >= 0x100000 && cp <= 0x10FFFD) {
            return true;
        }
        if (cp >= 0xC0000 && cp <= 0xDFFFF) {
            return true;
        }
        // Whole blocks are rejected whatever the category, so a circled digit in 0x2460–0x24FF
        // (OTHER_NUMBER) counts as a glyph and not as text.
        return isCommonIconOrLayoutBlock(cp)
                || type == Character.MATH_SYMBOL
                || type == Character.MODIFIER_SYMBOL
                || type == Character.OTHER_SYMBOL;
    }

    /**
     * The Unicode blocks for arrows, mathematical operators, miscellaneous technical, control
     * pictures and enclosed alphanumerics, box drawing, block elements, geometric shapes,
     * miscellaneous symbols, dingbats, supplemental arrows and math, Braille, and specials.
     */
    private static boolean isCommonIconOrLayoutBlock(int cp) {
        return (cp >= 0x2190 && cp <= 0x21FF)
                || (cp >= 0x2200 && cp <= 0x22FF)
                || (cp >= 0x2300 && cp <= 0x23FF)
                || (cp >= 0x2400 && cp <= 0x24FF)
                || (cp >= 0x2500 && cp <= 0x257F)
                || (cp >= 0x2580 && cp <= 0x259F)
                || (cp >= 0x25A0 && cp <= 0x25FF)
                || (cp >= 0x2600 && cp <= 0x26FF)
                || (cp >= 0x2700 && cp <= 0x27BF)
                || (cp >= 0x27F0 && cp <= 0x27FF)
                || (cp >= 0x2900 && cp <= 0x297F)
                || (cp >= 0x2A00 && cp <= 0x2BFF)
                || (cp >= 0x2800 && cp <= 0x28FF)
                || (cp >= 0xFFF0 && cp <= 0xFFFF);
    }

    private CodePoints() {
    }
}

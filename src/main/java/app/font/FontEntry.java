/*
 * Holds a text string with its length, a byte of bit flags and an optional list of
 * character/font-index pairs, and gives it value semantics. The text constructor records the
 * length and sets or clears the unicode bit depending on whether any character is above 0xFF.
 * compareTo orders by text, then by the pair lists. equals also compares length and flags, while
 * hashCode mixes only length and text. clone copies the pair list element by element, so the
 * copy's list can be changed without touching the original.
 */
package app.font;

import app.util.BitFlag;
import app.util.BitFlags;
import app.util.ClassRegistry;

import java.util.ArrayList;

public final class FontEntry implements Comparable<FontEntry> {
    /**
     * Masks for flags, built in the static block from 1, 4 and 8; the text constructor sets or
     * clears only unicodeFlag.
     */
    public static final BitFlag unicodeFlag;
    public static final BitFlag bit2Flag;
    public static final BitFlag bit3Flag;
    /**
     * Raw list whose elements compareTo, equals and clone cast to CharFontIndex; null means no
     * pairs, and a null list sorts after any non-null one.
     */
    public ArrayList ranges;
    public String text;
    /**
     * Set from text.length() cast to short, so a string longer than 32767 characters wraps to a
     * negative value.
     */
    public short length;
    public byte flags;

    static {
        ClassRegistry.register(FontEntry.class);
        unicodeFlag = BitFlags.of(1);
        bit2Flag = BitFlags.of(4);
        bit3Flag = BitFlags.of(8);
    }

    /**
     * Leaves text null; compareTo and equals call methods on text, so it must be set before either
     * is used.
     */
    public FontEntry() {
    }

    @Override
    public final int compareTo(FontEntry fontEntry) {
        int compareTo = text.compareTo(fontEntry.text);
        if (compareTo != 0) {
            return compareTo;
        }
        ArrayList ownRanges = ranges;
        ArrayList otherRanges = fontEntry.ranges;
        if (ownRanges == null && otherRanges == null) {
            return 0;
        }
        if (ownRanges == null && otherRanges != null) {
            return 1;
        }
        if (ownRanges != null && otherRanges == null) {
            return -1;
        }
        // Lists of different sizes order by size: 3 pairs against 2 returns 1, so the longer list
        // sorts later.
        int size = ownRanges.size();
        if (size != otherRanges.size()) {
            return size - otherRanges.size();
        }
        for (int i = 0; i < size; i++) {
            CharFontIndex charFontIndex = (CharFontIndex) ranges.get(i);
            CharFontIndex other = (CharFontIndex) otherRanges.get(i);
            // Pairs compare by character, then by fontIndex, as CharFontIndex.compareTo does;
            // (65,2) against (65,5) gives -3.
            if (charFontIndex.character == other.character && charFontIndex.fontIndex == other.fontIndex) {
                compareTo = 0;
            } else if (charFontIndex.character == other.character) {
                compareTo = charFontIndex.fontIndex - other.fontIndex;
            } else {
                compareTo = charFontIndex.character - other.character;
            }
            if (compareTo != 0) {
                return compareTo;
            }
        }
        return 0;
    }

    @Override
    public final Object clone() {
        // Builds a new object rather than calling super.clone; the text reference is shared, since
        // a String cannot change.
        FontEntry copy = new FontEntry();
        copy.length = length;
        copy.flags = flags;
        copy.text = text;
        if (ranges != null) {
            copy.ranges = new ArrayList<>();
            for (CharFontIndex charFontIndex : (ArrayList<CharFontIndex>) ranges) {
                copy.ranges.add(new CharFontIndex(charFontIndex.character, charFontIndex.fontIndex));
            }
        }
        return copy;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof FontEntry)) {
            return false;
        }
        FontEntry fontEntry = (FontEntry) obj;
        // Length, flags and text are checked before the pair lists; a null text on this entry
        // makes the call throw.
        boolean same = length == fontEntry.length && flags == fontEntry.flags && text.equals(fontEntry.text);
        if (!same) {
            return false;
        }
        ArrayList ownRanges = this.ranges;
        ArrayList otherRanges = fontEntry.ranges;
        if (ownRanges == null && otherRanges == null) {
            return true;
        }
        // Both lists are non-null here; if exactly one is null, control falls through to false.
        if ((ownRanges != null || otherRanges == null) && (ownRanges == null || otherRanges != null)) {
            int size = ownRanges.size();
            if (size != otherRanges.size()) {
                return false;
            }
            for (int i = 0; i < size; i++) {
                CharFontIndex charFontIndex = (CharFontIndex) this.ranges.get(i);
                CharFontIndex other = (CharFontIndex) otherRanges.get(i);
                if (!charFontIndex.equals(other)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        String text = this.text;
        // Ranges and flags are left out, so entries that are equal under equals always share a
        // hash; "ab" hashes to 2 plus "ab".hashCode().
        return this.length + (text != null ? text.hashCode() : 0);
    }

    public FontEntry(String text) {
        this.text = text;
        this.length = (short) text.length();
        int length = text.length();
        // Mark the entry when any character lies outside Latin-1
        boolean hasWideChar = false;
        for (int i = 0; i < length; i++) {
            if (text.charAt(i) > '\u00ff') {
                hasWideChar = true;
                break;
            }
        }
        if (hasWideChar) {
            // Going through the mask touches only the unicode bit and leaves any other bits of
            // flags as they were.
            this.flags = (byte) (this.flags | unicodeFlag.mask);
        } else {
            this.flags = (byte) (this.flags & (~unicodeFlag.mask));
        }
    }

    @Override
    public final String toString() {
        return this.text;
    }

    /**
     * Immutable pair of a character code and a font index, both shorts, with matching equals and
     * hashCode.
     */
    public static final class CharFontIndex implements Comparable {
        public final short character;
        public final short fontIndex;

        public CharFontIndex(short character, short fontIndex) {
            this.character = character;
            this.fontIndex = fontIndex;
        }

        @Override
        public final int compareTo(Object obj) {
            int i;
            CharFontIndex charFontIndex = (CharFontIndex) obj;
            short character = this.character;
            short otherCharacter = charFontIndex.character;
            short otherFontIndex = charFontIndex.fontIndex;
            // Both values are shorts, so their difference always fits in an int and cannot
            // overflow; 'A' (65) against 66 gives -1.
            if (character == otherCharacter && this.fontIndex == otherFontIndex) {
                i = 0;
            } else if (this.character == otherCharacter) {
                i = this.fontIndex - otherFontIndex;
            } else {
                i = character - otherCharacter;
            }
            return i;
        }

        @Override
        public final boolean equals(Object obj) {
            if (obj instanceof CharFontIndex) {
                CharFontIndex charFontIndex = (CharFontIndex) obj;
                if (this.character == charFontIndex.character && this.fontIndex == charFontIndex.fontIndex) {
                    return true;
                }
                return false;
            }
            return false;
        }

        @Override
        public final int hashCode() {
            return 31 * this.character + this.fontIndex;
        }

        @Override
        public final String toString() {
            return "character=" + ((int) this.character) + ",fontIndex=" + ((int) this.fontIndex);
        }
    }
}

/*
 * Keeps a fixed list of colours and returns one at random on each call.
 */
package palette;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Background colours for the avatar badges (drawables.AvatarDrawable): pickColor gives one of
 * them at random.
 */
public final class ColorPalette {

    /**
     * Seventeen colours; the constructor is private, so DEFAULT is the only palette.
     */
    public static final ColorPalette DEFAULT = new ColorPalette(Arrays.asList(
            0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd, 0xff7986cb, 0xff64b5f6, 0xff4fc3f7,
            0xff4dd0e1, 0xff4db6ac, 0xff81c784, 0xffaed581, 0xffff8a65, 0xffd4e157, 0xffffd54f,
            0xffffb74d, 0xffa1887f, 0xff90a4ae));

    private final List<Integer> colors;
    private final Random random = new Random(System.currentTimeMillis());

    private ColorPalette(List<Integer> colors) {
        this.colors = colors;
    }

    public int pickColor() {
        // nextInt(size) gives an index from 0 to size minus one, each equally likely; the time
        // seed makes the sequence differ between runs.
        return colors.get(random.nextInt(colors.size()));
    }
}

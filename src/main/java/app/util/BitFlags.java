/*
 * Keeps one BitFlag per mask in a static map, so repeated calls with the same mask return the same
 * instance; synchronized guards the HashMap.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one shared BitFlag per mask.
 */
public final class BitFlags {
    private static final Map<Integer, BitFlag> flags = new HashMap<>();

    private BitFlags() {
    }

    public static synchronized BitFlag of(int mask) {
        BitFlag flag = flags.get(mask);
        if (flag == null) {
            flag = new BitFlag(mask);
            flags.put(mask, flag);
        }
        return flag;
    }
}

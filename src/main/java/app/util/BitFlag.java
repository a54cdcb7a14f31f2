package app.util;

/**
 * One bit (or group of bits) of a flags value, given by its mask.
 */
public final class BitFlag {
    public final int mask;

    public BitFlag(int mask) {
        this.mask = mask;
    }
}

// Stand-in for the shadow arithmetic of AndroidX CardView's RoundRectDrawableWithShadow
// (androidx.cardview, package-private there): the padding a card's shadow takes on each side.
package cardsupport;

public final class ShadowMath {
    /** cos(45°): the share of the corner radius that a rounded corner leaves uncovered. */
    public static final double cornerFactor = Math.cos(Math.toRadians(45));
    /** Vertical shadows are this much longer than horizontal ones. */
    public static final float shadowMultiplier = 1.5f;
    public static int paddingMode = 0;

    private ShadowMath() {
    }

    public static float horizontalPadding(float maxShadowSize, float cornerRadius, boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            return (float) (maxShadowSize + (1 - cornerFactor) * cornerRadius);
        }
        return maxShadowSize;
    }

    public static float verticalPadding(float maxShadowSize, float cornerRadius, boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            return (float) (maxShadowSize * shadowMultiplier + (1 - cornerFactor) * cornerRadius);
        }
        return maxShadowSize * shadowMultiplier;
    }
}

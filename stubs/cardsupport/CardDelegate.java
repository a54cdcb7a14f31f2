// Stand-in for AndroidX CardView's CardViewDelegate (androidx.cardview, package-private there, so
// no served class can be named): what a card's padding code asks of the card it lays out.
package cardsupport;

import android.graphics.drawable.Drawable;

import androidx.cardview.widget.CardView;

public interface CardDelegate {
    Drawable getCardBackground();

    CardView getCardView();

    boolean getUseCompatPadding();

    boolean getPreventCornerOverlap();

    void setShadowPadding(int left, int top, int right, int bottom);
}

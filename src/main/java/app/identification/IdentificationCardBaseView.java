/*
 * Shared base for identification card views. It holds the Context, the rootView, and the number
 * and identificationType values that subclasses render. findViews looks up the card container,
 * cardholder and number views by id, so rootView must be assigned before it runs.
 */
package app.identification;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.mercadopago.android.px.internal.view.MPTextView;
import com.mercadopago.android.px.model.IdentificationType;
import com.gartevik.glisergo.R;

public abstract class IdentificationCardBaseView {

    @NonNull
    public final Context context;
    /**
     * Never assigned in this class; findViews dereferences it, so a subclass or caller must set it
     * first.
     */
    public View rootView;

    public MPTextView cardholderView;
    public MPTextView numberView;
    public FrameLayout identificationContainer;

    public IdentificationType identificationType;
    public String number;

    public IdentificationCardBaseView(@NonNull final Context context) {
        this.context = context;
    }

    public void findViews() {
        identificationContainer = rootView.findViewById(R.id.mpsdkIdentificationCardContainer);
        final ImageView cardShadowBorderView = rootView.findViewById(R.id.mpsdkCardShadowBorder);
        cardholderView = rootView.findViewById(R.id.mpsdkIdentificationCardholderContainer);
        numberView = rootView.findViewById(R.id.mpsdkIdNumberView);
    }
}

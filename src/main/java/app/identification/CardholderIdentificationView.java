/*
 * Shows a cardholder's identification card: findViews binds the base views, then the name, last
 * name, type and last-name container views from rootView, and updateViews copies the public name,
 * lastname, number and identificationType fields into those views. Callers set the fields and then
 * call updateViews. rootView must be set and findViews must run first, since updateViews writes
 * through the view fields that findViews assigns.
 */
package app.identification;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.mercadopago.android.px.internal.util.r_2;
import com.mercadopago.android.px.internal.view.MPTextView;
import com.gartevik.glisergo.R;

import androidx.core.content.ContextCompat;

import adaptadores.UiHelpers;

public final class CardholderIdentificationView extends IdentificationCardBaseView {

    public MPTextView nameView;
    public MPTextView lastnameView;
    public MPTextView identificationTypeView;
    public FrameLayout lastnameContainer;

    public String name;
    public String lastname;

    public CardholderIdentificationView(@NonNull final Context context) {
        super(context);
    }

    @Override
    public void findViews() {
        super.findViews();
        nameView = rootView.findViewById(R.id.mpsdkNameView);
        lastnameView = rootView.findViewById(R.id.mpsdkLastnameView);
        identificationTypeView = rootView.findViewById(R.id.mpsdkIdentificationTypeId);
        lastnameContainer = rootView.findViewById(R.id.mpsdkLastnameContainer);

        // Shows the type id right after binding, if identificationType was set before findViews.
        updateIdentificationType();
    }

    public void updateViews() {
        //Updating identification
        if (number == null || number.length() == 0) {
            // With no number, the cardholder placeholder takes its place; INVISIBLE keeps the
            // number view's space, so the layout does not shift when a number appears.
            numberView.setVisibility(View.INVISIBLE);
            cardholderView.setVisibility(View.VISIBLE);
        } else {
            cardholderView.setVisibility(View.INVISIBLE);
            numberView.setVisibility(View.VISIBLE);
            // The displayed text is whatever r_2.a returns for the raw number and the current
            // identificationType.
            String numberText = r_2.a(number, identificationType);
            numberView.setTextColor(ContextCompat.getColor(context, R.color.px_base_text));
            numberView.setText(numberText);
        }

        //Updating name
        if (android.text.TextUtils.isEmpty(name)) {
            // If both name and last name are empty, the combined prompt label is shown. If only
            // the last name is set, the name view is blanked so the last name stands alone.
            if (android.text.TextUtils.isEmpty(lastname)) {
                nameView.setText(context.getText(R.string.px_name_and_lastname_identification_label));
            } else {
                nameView.setText("");
            }
        } else {
            nameView.setText(name);
            nameView.setTextColor(ContextCompat.getColor(context, R.color.px_base_text));
            // The last-name container is made visible only here, when a name exists; no branch of
            // this method hides it again.
            lastnameContainer.setVisibility(View.VISIBLE);
        }

        //Updating lastname
        if (android.text.TextUtils.isEmpty(lastname)) {
            lastnameView.setText("");
        } else {
            lastnameView.setText(lastname);
        }

        updateIdentificationType();
    }

    public void updateIdentificationType() {
        // When the type or its id is null or empty, the view keeps whatever text it had before.
        if ((identificationType != null) && (!android.text.TextUtils.isEmpty(identificationType.getId()))) {
            identificationTypeView.setText(identificationType.getId());
        }
    }
}

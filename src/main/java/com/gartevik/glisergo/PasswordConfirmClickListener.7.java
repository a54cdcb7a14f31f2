/*
 * Checks the password typed in the confirmation dialog against the view held by
 * PasswordConfirmShowListener. On a match it stores the password on the budget, reapplies the card
 * prices for the stored position and six texts, closes the dialog and restores resize mode.
 * Otherwise it sets an error on the password layout and leaves the dialog open.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.TextView;

import adaptadores.StringViewUtils;

public final class PasswordConfirmClickListener implements View.OnClickListener {
    public final PasswordConfirmShowListener showListener;

    public PasswordConfirmClickListener(PasswordConfirmShowListener s) {
        showListener = s;
    }

    @Override
    public void onClick(View view) {
        TextView editText = showListener.root.findViewById(R.id.txtinvisible);
        String resutado = editText.getText().toString();
        // An empty entry goes straight to the error branch without any comparison.
        if (!resutado.equals("") && StringViewUtils.textEquals(showListener.passwordView, resutado)) {
            showListener.owner.presupuesto.setPassdtomax(resutado);
            showListener.owner.updateCardPrices(showListener.position, showListener.text1,
                    showListener.text2, showListener.text3, showListener.text4,
                    showListener.text5, showListener.text6);
            showListener.dialog.dismiss();
            showListener.owner.setAdjustResizeMode();
        } else {
            showListener.passwordLayout.setError("La contraseña es incorrecta");
        }
    }
}

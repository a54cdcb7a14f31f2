/*
 * Validates one field of the cheque payment form when its focus changes, and type picks the field:
 * 0 is the number, 1 the business name, 2 the account, 3 the postal code and anything else the
 * bank. Each branch either writes an error message to the matching layout or clears it with null.
 * The number and bank are checked only when focus is lost. The business name, account and postal
 * code are checked on every focus change and are required only when their flag equals "2".
 */
package com.gartevik.glisergo;

import android.view.View;

import adaptadores.UiHelpers;

public final class ChequeFocusValidator implements View.OnFocusChangeListener {
   public final int type;
   public final ClienteEreciboMediopagoCheque cheque;

   public ChequeFocusValidator(ClienteEreciboMediopagoCheque cheque, int id) {
      this.type = id;
      this.cheque = cheque;
   }

   @Override
   public void onFocusChange(View view, boolean hasFocus) {
      int type = this.type;
      ClienteEreciboMediopagoCheque cheque = this.cheque;
      switch (type) {
         case 0:
            if (!hasFocus) {
               int length = UiHelpers.textLength(cheque.numberInput);
               if (length == 0) {
                  cheque.numberLayout.setError("Debe ingresar un número de cheque");
               } else if (length < cheque.requiredDigits) {
                  cheque.numberLayout.setError("Debe ingresar un número mayor a " + cheque.requiredDigits);
               } else {
                  cheque.numberLayout.setError((CharSequence)null);
               }
            } else {
               int selection = ClienteEreciboMediopagoCheque.DEFAULT_SELECTION;
               cheque.getClass();
            }
            return;
         case 1:
            // An empty field is flagged only when businessNameRequired is "2". With any other flag
            // value the field may stay empty and no error is shown.
            if (UiHelpers.textLength(cheque.businessNameInput) == 0 && cheque.businessNameRequired.equals("2")) {
               cheque.businessNameLayout.setError("Debe ingresar la razón social");
            } else {
               cheque.businessNameLayout.setError((CharSequence)null);
            }
            return;
         case 2:
            if (UiHelpers.textLength(cheque.accountInput) == 0 && cheque.accountRequired.equals("2")) {
               cheque.accountLayout.setError("Debe ingresar el número de cuenta");
            } else {
               cheque.accountLayout.setError((CharSequence)null);
            }
            return;
         case 3:
            if (UiHelpers.textLength(cheque.postalCodeInput) == 0 && cheque.postalCodeRequired.equals("2")) {
               cheque.postalCodeLayout.setError("Debe ingresar un código postal");
            } else {
               cheque.postalCodeLayout.setError((CharSequence)null);
            }
            return;
         default:
            if (!hasFocus) {
               if (cheque.bankInput.getText().toString().length() == 0) {
                  cheque.bankLayout.setError("Debe ingresar un banco");
               } else if (!cheque.bankCodes.contains(cheque.bankInput.getText().toString())) {
                  cheque.bankLayout.setError("Debe ingresar un banco válido");
               } else {
                  cheque.bankLayout.setError((CharSequence)null);
               }
            } else {
               int selection = ClienteEreciboMediopagoCheque.DEFAULT_SELECTION;
               cheque.getClass();
            }
            return;
      }
   }
}

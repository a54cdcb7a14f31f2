/*
 * Finishes the barcode screen as soon as its input field holds any text. The activity gets
 * RESULT_OK and an intent carrying the text under "code" and the activity's scannerMode under
 * "fromBarCode".
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

public final class BarCodeTextWatcher implements TextWatcher {
    private final BarCodeActivity activity;

    public BarCodeTextWatcher(BarCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The text is read from the activity's barCodeInput field, not from the editable argument.
        // The first change that leaves it non-empty ends the screen, so only the text present at
        // that moment is returned; for example, typing "1" alone returns "1".
        String currentText = activity.barCodeInput.getText().toString();

        if (!currentText.isEmpty()) {
            Intent result = new Intent();
            result.putExtra("code", currentText);
            result.putExtra("fromBarCode", activity.scannerMode);
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        }
    }
}

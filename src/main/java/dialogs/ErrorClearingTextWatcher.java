/*
 * Text watcher that removes a TextInputLayout's error state as soon as the watched field's text
 * changes, while its before and after callbacks do nothing.
 */
package dialogs;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

public final class ErrorClearingTextWatcher implements TextWatcher {
    public final TextInputLayout layout;

    public ErrorClearingTextWatcher(TextInputLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every keystroke, so an error set by a validator disappears with the first edit.
        layout.setErrorEnabled(false);
    }
}

/*
 * When a client form field loses focus, its text is rewritten. removeLeadingSpaces strips leading
 * spaces, then the text is upper-cased and trailing whitespace dropped, so "  abc d " becomes "ABC
 * D".
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.EditText;

public final class TrimCaseFocusListener implements View.OnFocusChangeListener{

    public final AMClientesActivity activity;
    public final EditText field;
    public final int lowerCaseIndex;

    public TrimCaseFocusListener(AMClientesActivity activity, EditText field, int lowerCaseIndex){
        this.activity=activity;
        this.field=field;
        this.lowerCaseIndex=lowerCaseIndex;
    }
    public void onFocusChange(View v, boolean hasFocus) {

        if (!hasFocus) {
            String inputText = field.getText().toString();
            String trimmedText = activity.removeLeadingSpaces(inputText);
            // \s++$ matches the whole trailing whitespace run possessively, so replaceFirst
            // removes it in one step.
            trimmedText = trimmedText.toUpperCase().replaceFirst("\\s++$", "");
            // For the field whose index equals activity.mailId, the original input is only
            // lower-cased and its spaces are kept.
            if (lowerCaseIndex==activity.mailId) {
                field.setText(inputText.toLowerCase());
            } else {
                field.setText(trimmedText);
            }
        }
    }
}

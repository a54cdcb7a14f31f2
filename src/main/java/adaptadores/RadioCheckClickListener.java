/*
 * Click handler that makes the radio buttons in OptionAdapter rows act as one group. It records
 * the clicked position and keeps the adapter's selectedButton as the only checked button.
 */
package adaptadores;

import android.view.View;
import android.widget.RadioButton;

public final class RadioCheckClickListener implements View.OnClickListener {

    public final OptionAdapter adapter;
    public final int position;

    public RadioCheckClickListener(OptionAdapter optionAdapter, int position) {
        this.adapter = optionAdapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        RadioButton radioButton = (RadioButton) view;
        OptionAdapter optionAdapter = this.adapter;
        optionAdapter.selectedPosition = this.position;
        // A button that is unchecked after the click is only checked again. The previous button is
        // unchecked and replaced only when the clicked button is already checked.
        if (!radioButton.isChecked()) {
            radioButton.setChecked(true);
            return;
        }
        RadioButton previous = optionAdapter.selectedButton;
        if (previous != null && !previous.equals(radioButton)) {
            optionAdapter.selectedButton.setChecked(false);
        }
        optionAdapter.selectedButton = radioButton;
    }
}

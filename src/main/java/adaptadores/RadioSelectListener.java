/*
 * Makes the option rows' radio buttons act as a single choice: a click stores the row's position
 * in the adapter and always leaves the clicked button checked.
 */
package adaptadores;

import android.view.View;
import android.widget.RadioButton;

import com.gartevik.glisergo.R;

public final class RadioSelectListener implements View.OnClickListener {
    public final OptionAdapter adapter;
    public final int position;

    public RadioSelectListener(OptionAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        RadioButton chkSelected = v.findViewById(R.id.chkSelected);
        OptionAdapter option = this.adapter;
        int positionA = this.position;

        option.selectedPosition = positionA;
        // Toggling and then re-checking in the else branch keeps an already checked button
        // checked; a newly checked button unchecks the adapter's previous one and takes its place.
        chkSelected.setChecked(!chkSelected.isChecked());

        if (chkSelected.isChecked()) {
            RadioButton radioButton = option.selectedButton;
            if (radioButton != null && !radioButton.equals(chkSelected)) {
                option.selectedButton.setChecked(false);
            }
            option.selectedButton = chkSelected;
        } else {
            chkSelected.setChecked(true);
        }
    }
}

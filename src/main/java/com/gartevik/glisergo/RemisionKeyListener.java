package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

/**
 * Handles the delete key on the third discount field of the remision wizard,
 * resetting its length limit and decimal position counter.
 */
public final class RemisionKeyListener implements View.OnKeyListener
{
	public final Wizard_order_3_det_remision wizard;

	public RemisionKeyListener(Wizard_order_3_det_remision wizard) {
		this.wizard = wizard;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event)
	{
		// A delete on a non-empty field lowers the counter and restores the length limit. A dot
		// one position from the end sets the counter back to 1.
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			if (!UiHelpers.isTextEmpty(wizard.dto3Input)) {
				wizard.dto3FieldIndex--;
				InputFilter[] FilterArray = new InputFilter[1];

				FilterArray[0] = new InputFilter.LengthFilter(wizard.dto3Input.getMaxEms());
				wizard.dto3Input.setFilters(FilterArray);

				final char penultimoCaracter = UiHelpers.charFromStringEnd(wizard.dto3Input.getText().toString(), 1);

				if (penultimoCaracter == '.') {
					wizard.dto3FieldIndex = 1;
				}
			}
		}
		// Returning false lets the field still perform the deletion.
		return false;
	}
}

/*
 * Dialog click listener that does nothing, for buttons that only need to close the dialog.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpConfirmListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Intentionally does nothing.
	}
}

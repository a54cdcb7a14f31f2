/*
 * Dialog button listener that cancels the dialog, which also runs any cancel listener set on it.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class CancelDialogListener4 implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}

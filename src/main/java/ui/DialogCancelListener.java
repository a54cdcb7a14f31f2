/*
 * Ignores clicks, so a dialog button using it just closes.
 */
package ui;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int item) {
	}
}

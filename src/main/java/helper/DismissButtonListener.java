/*
 * Dialog button handler that dismisses the dialog, whichever button was pressed.
 */
package helper;

import android.content.DialogInterface;

public final class DismissButtonListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

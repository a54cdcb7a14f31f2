package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * Dialog click listener that does nothing.
 */
public final class NoOpDialogListener4 implements DialogInterface.OnClickListener
{
	/**
	 * The dialog button dismisses the dialog itself, so nothing more is needed here.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}

/*
 * Dialog button listener for the Login screen that continues the login in one of two ways, chosen
 * by useMpLogin at construction.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class LoginDialogListener implements DialogInterface.OnClickListener {
				public final Login activity;
				public final boolean useMpLogin;

				public LoginDialogListener(Login login, boolean mpLogin) {
								activity = login;
								useMpLogin = mpLogin;
				}

				@Override
				public final void onClick(DialogInterface dialogInterface, int i) {
																Login activity = this.activity;
								if (useMpLogin) {
												activity.enterApp(false, false);
								} else {
												// A dialog click already runs on the UI thread, so
												// runOnUiThread runs LoginCallbackRunnable with
												// argument 1 at once.
												activity.runOnUiThread(new LoginCallbackRunnable(activity, 1));
								}

				}
}

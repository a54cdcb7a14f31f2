/*
 * Dialog click listener with an empty handler, for buttons that need no action.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpOnClickListener implements DialogInterface.OnClickListener {
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Intentionally empty
  }
}

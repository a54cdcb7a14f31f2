/*
 * Dialog button handler that does nothing, so pressing the button only closes the dialog.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpClickListener7 implements DialogInterface.OnClickListener {
  public NoOpClickListener7() {}

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {}
}

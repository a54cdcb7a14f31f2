/*
 * Empty dialog click handler, so its button only lets the dialog close as it does by default.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpDialogClickListener10 implements DialogInterface.OnClickListener {
  public NoOpDialogClickListener10() {}

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {}
}

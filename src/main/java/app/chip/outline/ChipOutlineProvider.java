/*
 * Supplies a chip's outline to the view system by copying the outline of the chip's drawable; with
 * no drawable the outline alpha is set to zero.
 */
package app.chip.outline;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

public final class ChipOutlineProvider extends ViewOutlineProvider {
  public final Chip chip;

  public ChipOutlineProvider(Chip chip) {
    this.chip = chip;
  }

  @Override
  public void getOutline(View view, Outline outline) {
    // The drawable is read again on every call, so a drawable swapped on the chip is picked up on
    // the next outline query.
    ChipDrawable chipDrawable = (ChipDrawable) this.chip.getChipDrawable();
    if (chipDrawable != null) {
      chipDrawable.getOutline(outline);
    } else {
      // Zero alpha says the view is not opaque anywhere over its outline.
      outline.setAlpha(0.0f);
    }
  }
}

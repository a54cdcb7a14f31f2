package ui;

import android.view.View;

/**
 * Action 0 moves to the next page. Any other value resets the zoom.
 */
public final class ImageControlClickListener implements View.OnClickListener {
	public final PreviewFragment gallery;
	public final int action;

	public ImageControlClickListener(PreviewFragment gallery, int action) {
		super();
		this.action = action;
		this.gallery = gallery;
	}

	@Override
	public final void onClick(View v) {
		switch (this.action) {
		case 0:
			// Moves forward one from the current index, e.g. page 3 to 4.
			this.gallery.showPage(this.gallery.page.getIndex() + 1);
			break;
		default:
			// reset the zoom and hide the button
			gallery.pageImage.saveScale = 1.0F;
			// The image is fitted again, then the zoom of 1.0 is applied.
			gallery.pageImage.fitImageToView();
			gallery.pageImage.applyZoom();
			gallery.cancelButton.setVisibility(View.GONE);
			break;
		}
	}
}

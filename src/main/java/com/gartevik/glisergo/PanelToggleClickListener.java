package com.gartevik.glisergo;

import android.view.View;

/**
 * Click handler for the image gallery panel: action 0 tells the panel's listener that the gallery
 * is closed, and any other action switches the header between shown and gone.
 */
public final class PanelToggleClickListener implements View.OnClickListener {
    public final int action;
    public final ImageGalleryFragment panel;

    public PanelToggleClickListener(ImageGalleryFragment panel, int action) {
        this.action = action;
        this.panel = panel;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                panel.listener.onGalleryClosed();
                break;
            default:
                // Each click flips headerVisible, setting the header to VISIBLE when the flag was
                // true and to GONE when it was false.
                if (panel.headerVisible) {
                    panel.headerVisible = false;
                    panel.header.setVisibility(View.VISIBLE);
                } else {
                    panel.headerVisible = true;
                    panel.header.setVisibility(View.GONE);
                }
                break;
        }
    }
}

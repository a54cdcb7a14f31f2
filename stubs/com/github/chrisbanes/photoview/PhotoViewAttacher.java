// Stand-in for PhotoView's PhotoViewAttacher (com.github.chrisbanes:PhotoView), which no registry
// that the build uses serves: only the members the app calls. It keeps the ImageView as it is shown;
// pinch zoom and panning are not provided.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public class PhotoViewAttacher {
    private final ImageView imageView;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
    }

    /** Refreshes the attacher after the view's drawable changed. */
    public void update() {
        imageView.invalidate();
    }
}

// Stand-in for the Mobile Vision API (com.google.android.gms.vision, served by no public registry): a piece of recognised text.
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.List;

public interface Text {
    String getValue();

    Rect getBoundingBox();

    List<? extends Text> getComponents();
}

// Stand-in for the Mobile Vision API (com.google.android.gms.vision, served by no public registry): a line of recognised text.
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.Collections;
import java.util.List;

public class Line implements Text {
    private final String value;
    private final Rect boundingBox;

    public Line(String value, Rect boundingBox) {
        this.value = value;
        this.boundingBox = boundingBox;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public Rect getBoundingBox() {
        return boundingBox;
    }

    @Override
    public List<? extends Text> getComponents() {
        return Collections.emptyList();
    }
}

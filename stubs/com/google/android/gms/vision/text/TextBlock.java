// Stand-in for the Mobile Vision API (com.google.android.gms.vision, served by no public registry): a block of recognised
// text, made of lines.
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.List;

public class TextBlock implements Text {
    private final List<Line> lines;
    private final Rect boundingBox;

    public TextBlock(List<Line> lines, Rect boundingBox) {
        this.lines = lines;
        this.boundingBox = boundingBox;
    }

    @Override
    public String getValue() {
        StringBuilder sb = new StringBuilder();
        for (Line line : lines) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(line.getValue());
        }
        return sb.toString();
    }

    @Override
    public Rect getBoundingBox() {
        return boundingBox;
    }

    @Override
    public List<? extends Text> getComponents() {
        return lines;
    }
}

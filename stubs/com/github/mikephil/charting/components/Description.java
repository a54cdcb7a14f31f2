// Stand-in for MPAndroidChart (com.github.mikephil.charting, not on Maven Central): the description label.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

// Stand-in for the Mobile Vision API (com.google.android.gms.vision, served by no public registry): the text recognizer; with
// no camera frames coming in, it recognises nothing.
package com.google.android.gms.vision.text;

import android.content.Context;

import com.google.android.gms.vision.Detector;

public final class TextRecognizer extends Detector<TextBlock> {
    private TextRecognizer() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}

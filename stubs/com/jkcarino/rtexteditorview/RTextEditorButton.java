// Stand-in for RTextEditorView's RTextEditorButton (com.jkcarino.rtexteditorview, served by no
// public registry the build reaches): a plain image button of the editor's toolbar.
package com.jkcarino.rtexteditorview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class RTextEditorButton extends ImageButton {
    public RTextEditorButton(Context context) {
        super(context);
    }

    public RTextEditorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

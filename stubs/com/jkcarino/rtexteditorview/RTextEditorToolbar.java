// Stand-in for RTextEditorView's RTextEditorToolbar (com.jkcarino.rtexteditorview, served by no
// public registry the build reaches): a row that holds the editor's buttons.
package com.jkcarino.rtexteditorview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RTextEditorToolbar extends LinearLayout {
    private RTextEditorView editorView;

    public RTextEditorToolbar(Context context) {
        super(context);
    }

    public RTextEditorToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditorView(RTextEditorView editorView) {
        this.editorView = editorView;
    }

    public RTextEditorView getEditorView() {
        return editorView;
    }
}

// Stand-in for RTextEditorView (com.jkcarino.rtexteditorview, served by no public registry the
// build reaches): instead of the WebView editor, an EditText that holds the HTML source; colours,
// links and tables are written into the HTML at the cursor, and undo/redo step through the edits
// made through these calls.
package com.jkcarino.rtexteditorview;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.ArrayDeque;
import java.util.Deque;

public class RTextEditorView extends EditText {
    private final Deque<String> undo = new ArrayDeque<>();
    private final Deque<String> redo = new ArrayDeque<>();

    public RTextEditorView(Context context) {
        super(context);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }

    public RTextEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }

    public void setIncognitoModeEnabled(boolean enabled) {
        setImeOptions(enabled ? getImeOptions() | EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING
                : getImeOptions() & ~EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING);
    }

    public void setHtml(String html) {
        edit(html == null ? "" : html);
    }

    public String getHtml() {
        return getText().toString();
    }

    public void undo() {
        if (!undo.isEmpty()) {
            redo.push(getHtml());
            setText(undo.pop());
        }
    }

    public void redo() {
        if (!redo.isEmpty()) {
            undo.push(getHtml());
            setText(redo.pop());
        }
    }

    public void insertLink(String url, String title) {
        insert("<a href=\"" + url + "\">" + title + "</a>");
    }

    public void insertTable(int rows, int columns) {
        StringBuilder sb = new StringBuilder("<table>");
        for (int r = 0; r < rows; r++) {
            sb.append("<tr>");
            for (int c = 0; c < columns; c++) {
                sb.append("<td></td>");
            }
            sb.append("</tr>");
        }
        insert(sb.append("</table>").toString());
    }

    /** Colours the selected text (not the view's own text colour). */
    @Override
    public void setTextColor(int color) {
        if (getSelectionEnd() > getSelectionStart()) {
            wrap("<font color=\"" + hex(color) + "\">", "</font>");
        }
    }

    public void setTextBackgroundColor(int color) {
        if (getSelectionEnd() > getSelectionStart()) {
            wrap("<span style=\"background-color:" + hex(color) + "\">", "</span>");
        }
    }

    private static String hex(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }

    private void wrap(String open, String close) {
        String html = getHtml();
        int start = getSelectionStart();
        int end = getSelectionEnd();
        edit(html.substring(0, start) + open + html.substring(start, end) + close + html.substring(end));
    }

    private void insert(String fragment) {
        String html = getHtml();
        int at = Math.max(0, Math.min(getSelectionStart(), html.length()));
        edit(html.substring(0, at) + fragment + html.substring(at));
    }

    private void edit(String html) {
        undo.push(getHtml());
        redo.clear();
        setText(html);
    }
}

/*
 * Hosts a rich-text HTML editor that loads the launching intent's "html" extra and returns the
 * edited HTML as the activity result. onCreate links the toolbar to the editor and gives four
 * toolbar buttons their own handlers. Two of them open color pickers, whose choices come back
 * through onColorSelected. The other two open table and link dialogs, whose input comes back
 * through the two listener fields. Back and the check menu item both turn an empty document into
 * "", store the HTML in the shared resultIntent with RESULT_OK and finish. Undo and redo pass
 * straight to the editor.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.content.pm.ActivityInfo;

import androidx.appcompat.app.AppCompatActivity;

import com.jkcarino.rtexteditorview.RTextEditorButton;
import com.jkcarino.rtexteditorview.RTextEditorToolbar;
import com.jkcarino.rtexteditorview.RTextEditorView;

import helper.InsertLinkDialogFragment;
import helper.InsertTableDialogFragment;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

public class HtmlEditor extends AppCompatActivity implements ColorPickerDialogListener {

    /**
     * Set once in onCreate; every listener and menu handler below writes through it, so none of
     * them may run before onCreate.
     */
    public RTextEditorView editorView;
    /**
     * One Intent is reused for every setResult call, so each save overwrites the "html" extra
     * instead of adding another.
     */
    public Intent resultIntent;

    public final helper.InsertTableDialogFragment.InsertTableListener tableDialogListener =
            new helper.InsertTableDialogFragment.InsertTableListener() {
        @Override
        public void onFinishTableInput(int columns, int rows) {
            // The dialog reports columns first but the editor takes rows first, so the arguments
            // are swapped: 3 columns and 2 rows become insertTable(2, 3).
            editorView.insertTable(rows, columns);
        }

        public void onDialogDismissed() {
        }
    };

    public final helper.InsertLinkDialogFragment.InsertLinkListener linkDialogListener =
            new helper.InsertLinkDialogFragment.InsertLinkListener() {
        @Override
        public void onFinishLinkInput(String text,
                                   String link) {
            // The same swap applies here: the dialog gives text then URL, and the editor takes URL
            // then text.
            editorView.insertLink(link, text);
        }

        public void onDialogDismissed() {
        }
    };

    @Override
    public void onColorSelected(int dialogId,
                                int color) {
        // The id is the one set on the builder in onCreate: 0 comes from the foreground button and
        // 1 from the background button; any other id changes nothing.
        switch (dialogId) {
            case 0:
                editorView.setTextColor(color);
                break;

            case 1:
                editorView.setTextBackgroundColor(color);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.html_editor_act);
        // Phones are locked to portrait; tablets can still rotate.
        if (!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setTitle("");
        this.editorView = (RTextEditorView) findViewById(R.id.editor_view);
        this.editorView.setIncognitoModeEnabled(true);
        RTextEditorToolbar editorToolbar = (RTextEditorToolbar) findViewById(R.id.editor_toolbar);
        editorToolbar.setEditorView(this.editorView);
        this.resultIntent = new Intent();
        setResult(RESULT_CANCELED, this.resultIntent);

        String initHtml = getIntent().getStringExtra("html");
        this.editorView.setHtml(initHtml);
        // Until the user saves, the result is RESULT_OK carrying the HTML as the editor returned
        // it after loading, so finishing without saving hands back the starting content.
        this.resultIntent.putExtra("html", this.editorView.getHtml());
        setResult(RESULT_OK, this.resultIntent);

        RTextEditorButton textForeColorButton = (RTextEditorButton) findViewById
                (R.id.text_fore_color);
        textForeColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] colorPresets = ColorPickerDialog.MATERIAL_COLORS;
                ColorPickerDialog.Builder colorPickerBuilder =
                        ColorPickerDialog.newBuilder();
                // Id 0 sends the chosen color to setTextColor in onColorSelected; show() reports
                // back to this activity because it implements ColorPickerDialogListener.
                colorPickerBuilder.setDialogId(0);
                colorPickerBuilder.setDialogTitle(R.string.dialog_title_text_color);
                colorPickerBuilder.setShowAlphaSlider(false);
                colorPickerBuilder.setShowColorShades(true);
                colorPickerBuilder.show(HtmlEditor.this);
            }
        });

        RTextEditorButton textBackColorButton = (RTextEditorButton) findViewById
                (R.id.text_back_color);
        textBackColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] colorPresets = ColorPickerDialog.MATERIAL_COLORS;
                ColorPickerDialog.Builder colorPickerBuilder =
                        ColorPickerDialog.newBuilder();
                // Id 1 sends the choice to setTextBackgroundColor instead.
                colorPickerBuilder.setDialogId(1);
                colorPickerBuilder.setDialogTitle(R.string.dialog_title_text_back_color);
                colorPickerBuilder.setShowAlphaSlider(false);
                colorPickerBuilder.setShowColorShades(true);
                colorPickerBuilder.show(HtmlEditor.this);
            }
        });

        RTextEditorButton insertTableButton = (RTextEditorButton) findViewById(R.id
                .insert_table);
        insertTableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InsertTableDialogFragment insertTableDialog = new InsertTableDialogFragment();
                // A new dialog is built on each click, and its listener field is assigned before
                // show(), which ties the dialog's result to tableDialogListener.
                insertTableDialog.listener = tableDialogListener;
                insertTableDialog.show(getSupportFragmentManager(), "insert-table-dialog");
            }
        });

        RTextEditorButton insertLinkButton = (RTextEditorButton) findViewById(R.id.insert_link);
        insertLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InsertLinkDialogFragment insertLinkDialog = new InsertLinkDialogFragment();
                // As with the table dialog, the listener is assigned before show() so the input
                // reaches linkDialogListener.
                insertLinkDialog.listener = linkDialogListener;
                insertLinkDialog.show(getSupportFragmentManager(), "insert-link-dialog");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Supplies the undo, redo and check ids that onOptionsItemSelected matches; returning true
        // makes the menu visible.
        inflater.inflate(R.menu.menu_html_editor, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // An editor holding just one empty paragraph is saved as an empty string, so an untouched
        // document returns "" instead of that markup.
        if (editorView.getHtml().equals("<p><br></p>")) editorView.setHtml("");
        resultIntent.putExtra("html", editorView.getHtml());
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Required by ColorPickerDialogListener; closing the picker changes nothing.
     */
    @Override
    public void onDialogDismissed(int dialogId) {}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Undo and redo consume the event; check saves the same way as onBackPressed and then
        // still reaches the superclass call after finish().
        if (id == R.id.action_undo) {
            this.editorView.undo();
            return true;
        } else if (id == R.id.action_redo) {
            this.editorView.redo();
            return true;
        } else if (id == R.id.action_check) {
            if (editorView.getHtml().equals("<p><br></p>")) editorView.setHtml("");
            resultIntent.putExtra("html", editorView.getHtml());
            setResult(RESULT_OK, resultIntent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}

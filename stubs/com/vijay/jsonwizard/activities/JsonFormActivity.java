// Stand-in for Android JSON Form Wizard's JsonFormActivity (com.vijay.jsonwizard, served by no
// public registry the build reaches): shows the fields of every step of the form in the "json"
// extra as labelled text boxes, and on save hands back the form, with each field's "value" filled
// in, as the "json" extra of RESULT_OK. Extra "visualization" 2 shows the form read-only.
package com.vijay.jsonwizard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JsonFormActivity extends Activity {
    private JSONObject form;
    private final List<JSONObject> fields = new ArrayList<>();
    private final List<EditText> inputs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean readOnly = getIntent().getIntExtra("visualization", 1) == 2;
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        try {
            form = new JSONObject(getIntent().getStringExtra("json"));
            // Every step goes into one scrolling column at once, whereas the library shows one
            // step per fragment and moves from step to step.
            for (int step = 1; form.has("step" + step); step++) {
                JSONObject stepObject = form.getJSONObject("step" + step);
                TextView title = new TextView(this);
                title.setText(stepObject.optString("title"));
                column.addView(title);
                JSONArray stepFields = stepObject.optJSONArray("fields");
                for (int i = 0; stepFields != null && i < stepFields.length(); i++) {
                    JSONObject field = stepFields.getJSONObject(i);
                    TextView label = new TextView(this);
                    label.setText(field.optString("hint", field.optString("text", field.optString("key"))));
                    column.addView(label);
                    EditText input = new EditText(this);
                    input.setText(field.optString("value"));
                    input.setEnabled(!readOnly);
                    column.addView(input);
                    fields.add(field);
                    inputs.add(input);
                }
            }
        } catch (JSONException | NullPointerException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (!readOnly) {
            Button save = new Button(this);
            save.setText("Guardar");
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save();
                }
            });
            column.addView(save);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(column);
        setContentView(scroll);
    }

    /**
     * Each box's text is written back as the field's string "value" with no check of the field's
     * validation rules, while the library validates the fields before it hands the form back.
     */
    private void save() {
        try {
            for (int i = 0; i < fields.size(); i++) {
                fields.get(i).put("value", inputs.get(i).getText().toString());
            }
        } catch (JSONException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent data = new Intent();
        data.putExtra("json", form.toString());
        setResult(RESULT_OK, data);
        finish();
    }
}

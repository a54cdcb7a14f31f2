// Stand-in for the Places SDK for Android (com.google.android.libraries.places, served by no public registry): a screen with one text box
// for the address; "Aceptar" answers RESULT_OK with a place named by the text (Autocomplete gives
// it the device's position), "Cancelar" answers RESULT_CANCELED.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    static final String EXTRA_QUERY = "places_initial_query";
    static final String EXTRA_ADDRESS = "places_address";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        final EditText query = new EditText(this);
        query.setText(getIntent().getStringExtra(EXTRA_QUERY));
        column.addView(query);
        Button ok = new Button(this);
        ok.setText("Aceptar");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_ADDRESS, query.getText().toString()));
                finish();
            }
        });
        column.addView(ok);
        Button cancel = new Button(this);
        cancel.setText("Cancelar");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        column.addView(cancel);
        setContentView(column);
    }
}

/*
 * Activity that finishes itself every time it resumes, so it closes as soon as it comes to the
 * foreground.
 */
package base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SuperActivity extends AppCompatActivity {

    @Override
    public final void onResume() {
        super.onResume();
        // Calling finish in onResume, not in onCreate, lets the activity reach the resumed state
        // before it closes.
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

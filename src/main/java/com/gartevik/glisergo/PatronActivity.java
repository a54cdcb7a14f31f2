/*
 * Lets the saved user either define an unlock pattern (tipo 0), drawn twice to confirm, or check a
 * drawing against the stored pattern (any other tipo). onCreate loads the user and the mode, and
 * the listener then counts attempts. Every outcome of a drawing goes through finishWithResult,
 * which returns RESULT_OK with "isok", "tipo" and the user. The caller therefore reads success
 * from "isok", not from the result code.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.andrognito.patternlockview.PatternLockView;

import helper.AppDatabase;
import helper.HelperApp;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;

import java.util.List;

import modelos.UsuarioModel;

public class PatronActivity extends AppCompatActivity {

    public UsuarioModel usuario;
    /**
     * 0 defines a new pattern; any other value checks against the stored one.
     */
    public int tipo;
    /**
     * Drawing captured on attempt 0; in define mode each later drawing is compared with it.
     */
    public String patronFirst;
    /**
     * Stored pattern, loaded only when tipo is not 0.
     */
    public String patronConfirm;
    public PatternLockView patternView;
    /**
     * In define mode this counts every drawing, the first included; in check mode it counts only
     * wrong drawings.
     */
    public int attempts = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patron);

        // Phones are locked to portrait; devices with the isTablet resource set may rotate.
        if(!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Toolbar toolbarT = findViewById(R.id.toolbar);
        setSupportActionBar(toolbarT);
        toolbarT.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbarT.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        HelperApp<UsuarioModel> helperApp = new HelperApp<>(this);
        usuario = helperApp.getSavedUser();

        // Without a saved user the activity finishes with no result set, so the caller gets
        // RESULT_CANCELED.
        if (usuario == null) {
            Toast.makeText(this, "No se encontró el usuario", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // A missing extra defaults to 0, the define mode.
            tipo = getIntent().getIntExtra("tipo", 0);

            patternView = findViewById(R.id.pattern_lock_view);

            TextView mail = findViewById(R.id.mail);
            LinearLayout link = findViewById(R.id.li_link);
            TextView olvidamiclave = findViewById(R.id.txtlink);

            mail.setText(usuario.getMail());

            if (tipo == 0) {
                link.setVisibility(View.GONE);
            } else {
                patronConfirm = usuario.getPattern();
                olvidamiclave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Returns isok false and tipo but no "usuario", unlike finishWithResult.
                        Intent data = new Intent();
                        data.putExtra("isok", false);
                        data.putExtra("tipo", tipo);
                        setResult(RESULT_OK, data);
                        PatronActivity.this.finish();
                    }
                });
            }

            // The listener is attached only when a user exists, so onComplete can rely on usuario.
            patternView.addPatternLockListener(listener);
        }
    }

    public final PatternLockViewListener listener = new PatternLockViewListener() {
        @Override
        public void onStarted() {

        }

        @Override
        public void onComplete(List<PatternLockView.Dot> ids) {

            if (attempts == 0) {
                patronFirst = PatternLockUtils.patternToString(patternView, ids);
            }

            String s = PatternLockUtils.patternToString(patternView, ids);

            // Define mode: attempt 0 stores the pattern and asks for a repeat. Attempts 1 to 3
            // compare with it, and a mismatch at attempt 3 ends with isok false, allowing three
            // confirmations. A match saves the pattern on usuario and in the database, then
            // returns isok true.
            if (tipo == 0) {
                if (attempts != 0) {
                    if (!s.equals(patronFirst)) {
                        patternView.setViewMode(2);

                        if (attempts > 2) {
                            finishWithResult("Los patrones ingresados no coinciden. Deberá volver a realizar el proceso.", false);
                        } else {
                            Toast.makeText(PatronActivity.this, "Los patrones ingresados no coinciden. Deberá definir el mismo patrón a modo de confirmación.", Toast.LENGTH_LONG).show();
                        }

                        patternView.clearPattern();
                    } else {
                        AppDatabase db = AppDatabase.getInstance(PatronActivity.this);

                        usuario.setPattern(patronFirst);

                        db.saveUsuario(usuario);

                        finishWithResult("", true);

                    }
                } else {
                    Toast.makeText(PatronActivity.this, "Patrón definido correctamente. Por favor, vuelva a ingresar el mismo patrón a modo de confirmación.", Toast.LENGTH_LONG).show();
                    patternView.clearPattern();
                }

                attempts++;
            } else {
                // Check mode: only wrong drawings raise attempts. Wrong at 0 gives 1, wrong at 1
                // gives 2, and wrong at 2 ends with isok false, the third failure the message
                // names. A correct drawing at any point returns isok true.
                if (!s.equals(patronConfirm)) {
                    patternView.setViewMode(2);
                    if (attempts > 1) {
                        finishWithResult("Se ha ingresado el patrón 3 veces de manera incorrectamente. Deberá ingresar con su usuario y contraseña", false);
                    } else {
                        attempts++;
                    }
                } else {
                    finishWithResult("", true);
                }
            }
        }

        @Override
        public void onCleared() {
            try {
                // Blocks the calling thread for 500 ms each time the pattern is cleared.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> progressPattern) {

        }
    };

    /**
     * The message toast shows only when non-empty, and RESULT_OK is always set. In define mode the
     * returned user already carries the new pattern on success.
     */
    public final void finishWithResult(String message, boolean is_ok) {
        if (!message.equals("")) {
            Toast.makeText(PatronActivity.this, message, Toast.LENGTH_LONG).show();
        }

        Intent data = new Intent();
        data.putExtra("isok", is_ok);
        data.putExtra("tipo", tipo);
        data.putExtra("usuario", usuario);
        setResult(RESULT_OK, data);

        PatronActivity.this.finish();
    }
}

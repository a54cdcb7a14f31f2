/*
 * Settings screen with a back toolbar that just finishes and a preference fragment loaded from the
 * "ajustes" XML resource, which receives the user in its arguments. The five preferences share one
 * click handler: the "configuracion" one opens the server configuration dialog, and the others
 * open Android system settings screens for display, location, or this app's details.
 */
package com.gartevik.glisergo;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dialogs.ServerConfigDialog;

import modelos.UsuarioModel;

public class ActivitySettings extends AppCompatActivity {
    public UsuarioModel user;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        if (!getResources().getBoolean(R.bool.isTablet)) {
            //si no es una tablet, solo permitir vista vertical
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent i = getIntent();
        user = i.getParcelableExtra("usuario");

        Toolbar t = findViewById(R.id.toolbar);
        t.setTitle("Configuración | Ajustes");
        setSupportActionBar(t);

        t.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        t.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The user is handed over as a fragment argument because framework fragments are recreated
        // through their arguments bundle.
        Fragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putParcelable("usuario", user);
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    /**
     * Static so the framework can instantiate it without an enclosing activity instance.
     */
    public static final class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.ajustes);

            Bundle arguments = getArguments();
            if (arguments != null) {
                UsuarioModel user = arguments.getParcelable("usuario");
            }

            // Each key must exist in the preference XML, otherwise findPreference returns null and
            // the listener call throws.
            Preference configuracion = findPreference("configuracion");
            configuracion.setOnPreferenceClickListener(this);

            Preference pantalla = findPreference("pantalla");
            pantalla.setOnPreferenceClickListener(this);

            Preference gps = findPreference("gps");
            gps.setOnPreferenceClickListener(this);

            Preference notificacion = findPreference("notificacion");
            notificacion.setOnPreferenceClickListener(this);

            Preference permisos = findPreference("permisos");
            permisos.setOnPreferenceClickListener(this);
        }

        @Override
        public final boolean onPreferenceClick(Preference pref) {
            String id = pref.getKey();

            switch (id) {
                case "configuracion": //Servidor
                    ServerConfigDialog dialog = new ServerConfigDialog();
                    // The dialog is given the hosting activity as its context before being shown.
                    dialog.context = getActivity();
                    dialog.show(getFragmentManager(), "config");
                    break;
                case "pantalla":
                    startActivity(new Intent(Settings.ACTION_DISPLAY_SETTINGS));
                    break;
                case "gps":
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    break;
                case "notificacion":
                case "permisos":
                    // Notification and permission settings both open this app's details screen,
                    // addressed by a "package:" URI built from the app's package name.
                    Uri uri = Uri.parse("package:" + getActivity().getPackageName());
                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                    startActivity(i);
                    break;
                default:
                    break;
            }

            // Returning true marks the click as handled for every key, including unknown ones.
            return true;
        }
    }
}

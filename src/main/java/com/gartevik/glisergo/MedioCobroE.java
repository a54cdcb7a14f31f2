package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;

import adaptadores.PaymentMethodAdapter;
import adaptadores.StringViewUtils;
import dialogs.ProgressWaitDialog;

import modelos.MedioCobroEModel;
import modelos.PermisoModel;
import modelos.UsuarioModel;

public class MedioCobroE extends AppCompatActivity {

    /**
     * Parcelable user from the launching intent; its permission flags drive both the parsing and
     * the fallback entries.
     */
    public UsuarioModel user;
    public ProgressWaitDialog progressDialog;
    public RecyclerView recyclerView;
    /**
     * Replaced whole by the background parse, then read and extended only in onPostExecute.
     */
    public ArrayList<MedioCobroEModel> paymentMethods;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.medio_cobro_e);

        if (!this.getResources().getBoolean(R.bool.isTablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MedioCobroE.this.finish();
            }
        });

        paymentMethods = new ArrayList<>();
        user = getIntent().getParcelableExtra("usuario");
        recyclerView = (RecyclerView) MedioCobroE.this.findViewById(R.id.reciclador);
        // Lets RecyclerView skip relayout of itself when its items change.
        recyclerView.setHasFixedSize(true);

        // Created before the task runs, so onPreExecute always has a dialog to show.
        progressDialog = new ProgressWaitDialog(this,
                getString(R.string.cargando_informacion), false);

        new PaymentMethodsLoadTask().execute();
    }

    public final class PaymentMethodsLoadTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        public final void onPreExecute() {

            // A dialog that is already showing is dismissed first and then shown again.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            progressDialog.show();
        }

        @Override
        public final Boolean doInBackground(Void... voids) {

            Cursor cursor = AppDatabase.getInstance(MedioCobroE.this).getTableRows("mpelectronico");

            PermisoModel permissions = user.getPermisos();
            paymentMethods = MedioCobroEModel.parseList(cursor,
                    new String[] { permissions.p_main_mercadopago, permissions.p_main_todopago });

            return null;
        }

        @Override
        public final void onPostExecute(Boolean result) {

            // The background work may outlive the activity; once it is destroyed the dialog and
            // views are left alone.
            if (!isDestroyed()) {

                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(MedioCobroE.this,
                        LinearLayoutManager.VERTICAL, false);

                recyclerView.setLayoutManager(layoutManager);

                // Without stored accounts, offer each method that is not disabled
                if (paymentMethods.size() == 0) {
                    // Two providers are tried; a provider is left out when charEquals matches the
                    // first character of its permission flag to "0".
                    for (int i = 0; i < 2; i++) {
                        MedioCobroEModel medioCobroE;

                        medioCobroE = new MedioCobroEModel();
                        // i is the provider: 0 Mercado Pago, 1 Todo Pago.
                        medioCobroE.setIdentificador(i);

                        switch (i) {
                            case 0:
                                if (!StringViewUtils.charEquals(user.getPermisos().p_main_mercadopago, 0, "0")) {
                                    paymentMethods.add(medioCobroE);
                                }
                                break;
                            case 1:
                                if (!StringViewUtils.charEquals(user.getPermisos().p_main_todopago, 0, "0")) {
                                    paymentMethods.add(medioCobroE);
                                }
                                break;
                        }
                    }
                }

                // Still empty means neither stored accounts nor a permitted provider.
                if (paymentMethods.size() > 0) {

                    PaymentMethodAdapter paymentMethodAdapter = new PaymentMethodAdapter(MedioCobroE.this, paymentMethods,
                            new String[]{ user.getPermisos().p_main_mercadopago, user.getPermisos().p_main_todopago });

                    recyclerView.setAdapter(paymentMethodAdapter);

                } else {
                    AlertDialog dialog;
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(MedioCobroE.this);

                    alertDialog.setCustomTitle(HelperApp.createDialogTitle(MedioCobroE.this,
                            MedioCobroE.this.getString(R.string.dialog_pago_tit),
                            false, false));

                    alertDialog.setIcon(R.mipmap.ic_warning_black_24dp);
                    alertDialog.setMessage("No existen cuentas asociadas.");
                    alertDialog.setCancelable(false);
                    // The alert is not cancelable, so this button, handled by
                    // FinishOnClickListener6, is the only way out.
                    alertDialog.setPositiveButton("De acuerdo", new FinishOnClickListener6(MedioCobroE.this));

                    dialog = alertDialog.create();
                    dialog.show();

                    // The message view exists only after show(), so it is looked up afterwards.
                    TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                    Typeface.createFromAsset(MedioCobroE.this.getAssets(), "fonts/coolvetica_rg.ttf");
                    textView.setTypeface(Typeface.DEFAULT);
                }

            }
        }
    }
}

/*
 * Shows a generated report, either as a PDF preview fragment or as a stub, and then routes the
 * user onward. onCreate reads every setting from Intent extras, may delete a pending record in
 * AppDatabase, and mounts the fragment once. The menu and back handling then work from those
 * fields. homeMode decides where back, new and new-same lead, while fromOrigin and
 * fromAuthorizations decide which menu items show. onStop closes the fragment's PDF page, renderer
 * and descriptor, and onRestart reopens the PDF at the page it was on, so the two stay paired.
 */
package com.gartevik.glisergo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import adaptadores.ClickDispatcher;
import adaptadores.StringViewUtils;
import config.CommonUtils;
import dialogs.AppDialogs;
import helper.HelperApp;
import ui.PreviewFragment;
import ui.PreviewFragmentStub;

import java.io.File;
import java.io.IOException;

import modelos.ClienteModel;
import modelos.UsuarioModel;

public class PreviewActivity extends AppCompatActivity {
    /**
     * Value of homeMode, and the default when the "home" extra is missing, under which
     * returnToHome opens home without finishing this activity.
     */
    public static final int HOME_NONE = 0;
    public UsuarioModel usuario;
    public ClienteModel cliente;
    /**
     * Defaults to true when the "share" extra is absent; when false, the share action only shows a
     * toast.
     */
    public boolean canShare;
    /**
     * Must be present on first creation: "1" mounts the PDF fragment, and any other value mounts
     * the stub.
     */
    public String reportMode;
    public String reportUrl;
    /**
     * Chooses the target of returnToHome and is forwarded to Promociones by the new-same action.
     */
    public int homeMode;
    public boolean fromOrigin;
    public boolean isAcopio;
    public boolean fromAuthorizations;
    /**
     * Kept from onCreate so the menu handlers, onRestart and onStop can look up the fragment in
     * fc_preview_activity_body.
     */
    public FragmentManager fragmentManager;
    public String internalId;

    public PreviewActivity() {
        super(R.layout.activity_preview_v1);
    }
    /**
     * Clears CommonUtils.sharedValue before finishing, so every exit through here drops it.
     */
    public final void clearAndFinish() {
        CommonUtils.sharedValue = null;
        finish();
    }

    @SuppressLint("GestureBackNavigation")
    @Override
    public final void onBackPressed() {
        // Back goes through returnToHome, so it follows homeMode instead of simply popping this
        // activity.
        returnToHome();
    }

    public final void returnToHome() {
        switch(homeMode) {
            // Reopens FichaActivity with the same usuario and cliente, then finishes this
            // activity.
            case 1:
                Intent fichaClienteActivity =  new Intent(this, FichaActivity.class);
                fichaClienteActivity.putExtra("usuario", usuario);
                fichaClienteActivity.putExtra("cliente", cliente);
                startActivity(fichaClienteActivity);
                clearAndFinish();
            break;
            // Opens home but leaves this activity running and sharedValue set.
            case HOME_NONE: 
                HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);
            break;
            // Any other homeMode, e.g. 2, just finishes and reveals the activity underneath.
            default:
                clearAndFinish();
            break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_v1);

        Intent intent = getIntent();

        usuario = intent.getParcelableExtra("usuario");
        cliente = intent.getParcelableExtra("cliente");
        canShare = intent.getBooleanExtra("share", true);
        reportMode = intent.getStringExtra("modoreporte");
        reportUrl = intent.getStringExtra("urlreporte");
        homeMode = intent.getIntExtra("home", 0);
        fromOrigin = intent.getBooleanExtra("from", false);
        isAcopio = intent.getBooleanExtra("isacopio", false);
        fromAuthorizations = intent.getBooleanExtra("fromautorizaciones", false);
        boolean borrarPending = intent.getBooleanExtra("borrarPending", false);
        internalId = intent.getStringExtra("idInterno");
        String newDatetime = intent.getStringExtra("enabled");

        // When borrarPending is set, reportUrl must be present because contains is called on it. A
        // URL containing "presupuesto" deletes under "PRE"; otherwise it deletes under "isacopio"
        // or "PED", depending on isAcopio. The "enabled" extra is passed as newDatetime.
        if(borrarPending) {
            if(reportUrl.contains("presupuesto")) {
                helper.AppDatabase.getInstance(this).deletePending(internalId, "", "PRE", newDatetime, true);
            }
            else {
                helper.AppDatabase.getInstance(this).deletePending(internalId, "", isAcopio ? "isacopio" : "PED", newDatetime, true);
            }
        }

        fragmentManager = getSupportFragmentManager();

        // Reemplazar el fragmento en el host
        if (savedInstanceState == null) {
            // Runs only on first creation, because after recreation the FragmentManager restores
            // the fragment itself and another add would stack a second one.
            if(reportMode.equals("1")) {
                // Creo el Fragment del PDF
                PreviewFragment previewFragment = new PreviewFragment();
                Bundle args = new Bundle();
                args.putString("urlreporte", reportUrl);
                previewFragment.setArguments(args);

                // host is assigned only in this first-creation branch, not when the fragment is
                // restored from saved state.
                previewFragment.host = new DispatchingCallback(3, this);

                fragmentManager.beginTransaction()
                        .setReorderingAllowed(true)
                        .replace(R.id.fc_preview_activity_body, previewFragment)
                        .commit();
            }
            else {
                // Any reportMode other than "1" gets the stub, with no arguments or host.
                PreviewFragmentStub previewFragmentStub = new PreviewFragmentStub();

                fragmentManager.beginTransaction()
                        .setReorderingAllowed(true)
                        .add(R.id.fc_preview_activity_body, previewFragmentStub)
                        .commit();
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new ClickDispatcher(5, this));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_recibo_preview, menu);
        // Print is hidden in every case, and nothing below makes it visible again.
        menu.findItem(R.id.action_print).setVisible(false);
        // In the origin flow, share and home are hidden and only close is offered.
        if(fromOrigin) {
            StringViewUtils.setMenuItemsVisible(menu, R.id.action_share, false, R.id.action_home, false);
            menu.findItem(R.id.action_close).setVisible(true);
        }
        // usuario must be non-null when fromAuthorizations is set. Authorizers get the
        // pending-authorization item; everyone else gets new and new-same.
        if(fromAuthorizations && usuario.getPermisos().isAutorizar()) {
            menu.findItem(R.id.action_pendiente_aut).setVisible(true);
        }
        else {
            StringViewUtils.setMenuItemsVisible(menu, R.id.action_new, true, R.id.action_new_same, true);
        }
        // The home item goes to HelperApp only when the alternate home is in use, matching the
        // action_home branch below.
        if(HelperApp.usesAlternateHome(this)) {
            HelperApp.setReturnToTaskItem(menu.findItem(R.id.action_home));
        }
        return true;
    }

    @SuppressLint("ResourceType")
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_share) {
            // Sharing needs both canShare and a PreviewFragment in the body container; either
            // failure shows the same toast.
            if(canShare) {
                PreviewFragment previewFragment = (PreviewFragment) fragmentManager.findFragmentById(R.id.fc_preview_activity_body);
                if(previewFragment != null) {
                    File pdfFile = previewFragment.pdfFile;
                    // The authority is the package name plus ".fileprovider", which must match a
                    // FileProvider declared for the app, and pdfFile must lie within its
                    // configured paths or getUriForFile throws.
                    Uri fileUri = FileProvider.getUriForFile(
                            previewFragment.requireContext(),
                            previewFragment.requireContext().getApplicationContext().getPackageName() + ".fileprovider",
                            pdfFile);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("application/pdf");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    previewFragment.startActivity(shareIntent);
                } else {
                    Toast.makeText(this, "No es posible compartir si el pedido no se ha enviado", Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, "No es posible compartir si el pedido no se ha enviado", Toast.LENGTH_LONG).show();
            }
        } else
        if(id == R.id.action_print) {
            // Reachable only if print is made visible, since onCreateOptionsMenu hides it.
            new AppDialogs(this).showConnectivityDialog();
        } else
        if(id == R.id.action_home) {
            if(HelperApp.usesAlternateHome(this)) HelperApp.openAlternateHome(this, usuario);
            else HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);
        } else
        if(id == R.id.action_close) {
            clearAndFinish();
        } else
        if(id == R.id.action_new) {
            // returnToHome runs first, so with homeMode 1 FichaActivity is started before
            // ClienteLista and ends up beneath it.
            returnToHome();
            Intent intent_cliente_lista = new Intent(this, ClienteLista.class);
            intent_cliente_lista.putExtra("usuario", usuario);
            intent_cliente_lista.putExtra("redirect", R.layout.activity_wizard_order_2_pro);
            intent_cliente_lista.putExtra("isacopio", false);
            startActivity(intent_cliente_lista);
            clearAndFinish();
        } else
        if(id == R.id.action_new_same) {
            returnToHome();
            // Finishes any live Promociones through its static instance so that only the new one
            // remains.
            if (Promociones.instance != null)
                Promociones.instance.finish();

            // The new Promociones reuses cliente, isAcopio and homeMode, with mode "Enviar" and
            // tipo 0.
            Intent intent = new Intent(this, Promociones.class);

            intent.putExtra("cliente", cliente);
            intent.putExtra("usuario", usuario);
            intent.putExtra("mode", "Enviar");
            intent.putExtra("isacopio", isAcopio);
            intent.putExtra("home", homeMode);
            intent.putExtra("tipo", 0);

            startActivity(intent);
            clearAndFinish();
        } else
        if(id == R.id.action_pendiente_aut) {
            Intent intent = new Intent(this, PedidosAutorizacion.class);
            intent.putExtra("usuario", usuario);
            startActivity(intent);
            clearAndFinish();
        }

        // Every branch still falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        // Reopens the PDF that onStop closed. loadPdf must come before showPage, which returns to
        // currentPage. An IOException is only logged.
        PreviewFragment previewFragment = (PreviewFragment) fragmentManager.findFragmentById(R.id.fc_preview_activity_body);
        if(previewFragment != null) {
            try {
                previewFragment.loadPdf(previewFragment.getContext());
                previewFragment.showPage(previewFragment.currentPage);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // If no fragment is found, nothing reloads and only a toast is shown.
            Toast.makeText(this, "Error al volver a iniciar la APP.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onStop() {
        PreviewFragment previewFragment = (PreviewFragment) fragmentManager.findFragmentById(R.id.fc_preview_activity_body);
        if(previewFragment != null) {
            try {
                // The page is closed first and then nulled so later null checks skip it; the
                // renderer and descriptor are closed but keep their references.
                if (previewFragment.page != null) {
                    previewFragment.page.close();
                    previewFragment.page = null;
                }
                if (previewFragment.renderer != null) {
                    previewFragment.renderer.close();
                }
                if (previewFragment.descriptor != null) {
                    previewFragment.descriptor.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "Error al deterner la APP", Toast.LENGTH_LONG).show();
        }
        // super.onStop runs only after the PDF resources are released.
        super.onStop();
    }
}

/*
 * Shows the details of the company passed as the "empresa" parcelable: its name as the toolbar
 * title, a photo or letter avatar, its address, and optional tax and sender fields. Phones are
 * locked to portrait. The photo is loaded with Glide, and ImageLoadCallback puts the avatar back
 * if loading fails. The search menu is reused with its search item hidden.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.content.pm.ActivityInfo;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import base.BaseActivity;

import drawables.AvatarDrawable;

import helper.AppDatabase;
import helper.HelperApp;

import modelos.EmpresaModel;

public class DetalleEmpresaActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalleempresa);

        // R.bool.isTablet is a resource flag, so the orientation lock applies only where that
        // resource is false.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        EmpresaModel empresaModel = (EmpresaModel) getIntent().getParcelableExtra("empresa");

        // toolbar and screenTitle are fields inherited from BaseActivity.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        screenTitle = empresaModel.nombre;
        toolbar.setTitle(screenTitle);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 45 is the fallback font size if reading the display metrics throws.
        int size = 45;
        try {
            // Width of the display area in pixels.
            int displayWidth;
            // Height of the display area in pixels.
            int displayHeight;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            displayWidth = displayMetrics.widthPixels;
            displayHeight = displayMetrics.heightPixels;

            // Using the longer side gives the same size in both orientations.
            int roundDisplay = displayWidth > displayHeight ? displayWidth : displayHeight;
            // Multiplying before dividing keeps integer precision: a 1920 px side gives 1920 * 3 /
            // 50 = 115, whereas dividing first would give 114.
            size = roundDisplay * 3;
            size /= 50;
        } catch (Exception e) {
        }

        ImageView image = (ImageView) findViewById(R.id.image);
        String url_photo = empresaModel.imagen;

        // The company's badge: the first two letters of its name, of the given size.
        AvatarDrawable.AvatarDrawableBuilder avatarBuilder = new AvatarDrawable.AvatarDrawableBuilder();
        avatarBuilder.fontSize = size;
        avatarBuilder.upperCase = true;
        // A title of two characters or fewer is used whole.
        AvatarDrawable avatarDrawable = avatarBuilder.build(palette.ColorPalette.DEFAULT.pickColor(),
                screenTitle.length() > 2 ? screenTitle.substring(0, 2) : screenTitle);
        {
            // A null or empty URL shows the avatar at once; otherwise Glide loads the URL, with
            // the avatar as the failure fallback.
            if (url_photo == null){
                image.setImageDrawable(avatarDrawable);
            } else if (url_photo.equals("")){
                image.setImageDrawable(avatarDrawable);
            } else {
                RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(url_photo);
                requestBuilder.listener(new ImageLoadCallback(image, avatarDrawable));
                requestBuilder.into(image);
            }
        }

        // The address line is always set, joining address, locality and postal code with " | ".
        String direccion = empresaModel.domicilio + " | " + empresaModel.localidad + " | " + empresaModel.codigo_postal;

        // Each optional field is written only when non-null, so missing values keep whatever the
        // layout defines.
        if(empresaModel.cuit!=null){
            String cuit = empresaModel.cuit;
            ((TextView) findViewById(R.id.card_cuit)).setText(HelperApp.formatCuit(cuit));
        }
        ((TextView) findViewById(R.id.card_domicilio)).setText(direccion);

        if(empresaModel.alias!=null){
            String alias = empresaModel.alias;
            ((TextView) findViewById(R.id.card_alias)).setText(alias);
        }

        if(empresaModel.ingresos_brutos!=null){
            String ing = empresaModel.ingresos_brutos;
            ((TextView) findViewById(R.id.card_ingresos)).setText(ing);
        }

        if(empresaModel.inicio_actividad!=null){
            String inicio_ac = empresaModel.inicio_actividad;
            ((TextView) findViewById(R.id.card_inicio)).setText(HelperApp.convertDate(inicio_ac,"yyyy-MM-dd","dd/MM/yyyy"));
        }
        if(empresaModel.tipo_responsable!=null){
            // tipo_responsable holds a code that is resolved to display text through the database.
            String resp_tipo = AppDatabase.getInstance(this).getTipoRes(empresaModel.tipo_responsable);
            ((TextView) findViewById(R.id.card_responsable)).setText(resp_tipo);
        }
        if(empresaModel.nombrefantasia!=null){
            String nombFanta = empresaModel.nombrefantasia;
            ((TextView) findViewById(R.id.card_fantasia)).setText(nombFanta);
        }
        if(empresaModel.emailremitente!=null){
            String emailRem = empresaModel.emailremitente;
            ((TextView) findViewById(R.id.card_emailremitente)).setText(emailRem);
        }
        if(empresaModel.nombreremitente!=null){
            String nombreRem = empresaModel.nombreremitente;
            ((TextView) findViewById(R.id.card_nombreremitente)).setText(nombreRem);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_buscar, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        // The shared search menu is inflated, but search is hidden because this screen has nothing
        // to filter.
        menuItem.setVisible(false);
        return true;
    }
}

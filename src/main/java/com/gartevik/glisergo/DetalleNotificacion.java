/*
 * Shows one notification passed as a serializable extra: its title, description, HTML body in a
 * WebView, image and creation time, hiding each part whose text is empty. Tapping the image opens
 * it in VerImagenUrl with the user forwarded. When no notification is passed, the views stay as
 * the layout defines them, and only the toolbar setup and the final notification call apply.
 */
package com.gartevik.glisergo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dx.dxloadingbutton.lib.LoadingButton;

import helper.HelperApp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import modelos.NotificacionModel;
import modelos.UsuarioModel;

public class DetalleNotificacion extends AppCompatActivity{
    public UsuarioModel usuario;
    public NotificacionModel notificacion = null;
    public Toolbar toolbar;
    public WebView htmlView;
    public TextView fechaView;
    public TextView tituloView;
    public TextView descripcionView;
    public ImageView imagenView;

    /**
     * Ends this screen on any broadcast delivered to it.
     */
    private BroadcastReceiver broadcastReceiverFinish = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DetalleNotificacion.this.finish();
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalle_notificacion_act);
        if(!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Notificaciones");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new FinishOnClickListener5(this));
        tituloView = findViewById(R.id.tvTitulo);
        fechaView = findViewById(R.id.tvFecha);
        TextView detalle = findViewById(R.id.tvDescription);
        descripcionView = findViewById(R.id.tvSubtitulo);
        imagenView = findViewById(R.id.img1);
        LoadingButton next_button = findViewById(R.id.btn_next);
        Intent intent = getIntent();
        usuario = intent.getParcelableExtra("usuario");
        notificacion = (NotificacionModel) intent.getSerializableExtra("notificacionModel");
        htmlView = findViewById(R.id.html);
        WebSettings webSettings = htmlView.getSettings();
        // JavaScript is turned on before any HTML is loaded, so scripts in the notification body
        // can run.
        webSettings.setJavaScriptEnabled(true);
        if(notificacion!=null) {
            // equals is called on each field, so titulo, descripcion, html and imagen must be
            // non-null; an empty string hides the matching view rather than showing a blank one.
            if (!notificacion.titulo.equals("")) {
                tituloView.setText(notificacion.titulo);
            }else{
                tituloView.setVisibility(View.GONE);
            }
            if (!notificacion.descripcion.equals("")) {
                descripcionView.setText(notificacion.descripcion);
            }else{
                descripcionView.setVisibility(View.GONE);
            }
            if (!notificacion.html.equals("")) {
                // The markup is loaded as text/html decoded as UTF-8, with no base URL for
                // resolving relative links.
                htmlView.loadDataWithBaseURL(null, notificacion.html, "text/html", "utf-8", null);
            }else{
                htmlView.setVisibility(View.GONE);
            }
            // With no image, both the image view and its card are hidden; otherwise Glide loads
            // the URL asynchronously into the view.
            if (notificacion.imagen.equals("")) {
                imagenView.setImageResource(R.mipmap.notificacion_push);
                imagenView.setVisibility(View.GONE);
                findViewById(R.id.cardView1).setVisibility(View.GONE);
            }else {
                com.bumptech.glide.Glide.with(this)
                        .load(notificacion.imagen)
                        .into(imagenView);
            }
            // The listener is attached even when the image is empty, but a gone view receives no
            // taps, so only a shown image opens VerImagenUrl.
            imagenView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent vsel = new Intent(DetalleNotificacion.this, VerImagenUrl.class);
                    vsel.putExtra("usuario",usuario);
                    vsel.putExtra("urlImagen",notificacion.imagen);
                    startActivity(vsel);
                }
            });
            Date date = notificacion.fechaCreada;
            // Formatted in the device's default time zone and locale as day/month/year and 24-hour
            // time, then suffixed with "hs".
            DateFormat outputFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            String output = outputFormatter.format(date);
            fechaView.setText(output + "hs");
        }
        // This runs whether or not a notification was passed: the notifications posted by pushes
        // are cleared, as the notifications screen does.
        HelperApp.disableNotifications(this);
    }
}

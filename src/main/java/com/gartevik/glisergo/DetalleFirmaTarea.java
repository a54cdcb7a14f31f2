/*
 * Shows a task's HTML detail under a toolbar titled with the task, and the sign button hands every
 * task extra to FirmaActivity for a result. When that activity reports success, the signature
 * image, rating and observation it returns are copied into a new result for this activity's
 * caller, and this screen closes. The caller therefore receives the signature data without dealing
 * with FirmaActivity. The task extras are read once in onCreate and kept in fields so the button
 * listener can forward them later.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import modelos.UsuarioModel;

public class DetalleFirmaTarea extends AppCompatActivity {
    public UsuarioModel usuario;
    public String titulo;
    public String detalle;
    /**
     * Read as strings and passed through to FirmaActivity as they are.
     */
    public String confir;
    public String conobs;
    public String conval;
    public String firma;
    public String observacion;
    public String valoracion;
    public Toolbar toolbar;
    public TextView detalleView;
    public Button firmarButton;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == AppCompatActivity.RESULT_OK) {
                // Request code 1 is the one the sign button uses; any other code or a cancelled
                // result leaves this screen open.
                Toast.makeText(this,"Se realizo la firma",Toast.LENGTH_SHORT).show();
                Intent resultado = new Intent();
                resultado.putExtra("encodedImage", data.getStringExtra("encodedImage"));
                // The rating is read back as an int extra, 0 when FirmaActivity sets none.
                resultado.putExtra("valoracion", data.getIntExtra("valoracion", 0));
                resultado.putExtra("observacion", data.getStringExtra("observacion"));
                setResult(AppCompatActivity.RESULT_OK, resultado);
                // Closing here hands the forwarded result to whoever started this activity.
                finish();
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalle_firma_activity);
        // Phones are locked to portrait; tablets, flagged by the isTablet boolean resource, may
        // rotate.
        if (!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        detalleView = findViewById(R.id.tvDetalle);
        firmarButton = findViewById(R.id.btnFirmar);
        usuario = getIntent().getParcelableExtra("usuario");
        titulo = getIntent().getStringExtra("titulo");
        detalle = getIntent().getStringExtra("detalle");
        confir = getIntent().getStringExtra("confir");
        conobs = getIntent().getStringExtra("conobs");
        conval = getIntent().getStringExtra("conval");
        firma = getIntent().getStringExtra("firma");
        observacion = getIntent().getStringExtra("observacion");
        valoracion = getIntent().getStringExtra("valoracion");
        toolbar = findViewById(R.id.toolbar);
        // An empty title shows "Nueva Tarea"; equals is called on the extra, so titulo must be
        // supplied.
        if(titulo.equals("")){
            toolbar.setTitle("Nueva Tarea");
        }else {
            toolbar.setTitle(titulo);
        }
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new FinishTareaClickListener(this));

        // detalle is HTML markup, rendered as styled text rather than raw tags.
        detalleView.setText(Html.fromHtml(detalle));

        firmarButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetalleFirmaTarea.this, FirmaActivity.class);
                intent.putExtra("usuario", usuario);
                intent.putExtra("titulo", titulo);
                intent.putExtra("confir", confir);
                intent.putExtra("conobs", conobs);
                intent.putExtra("conval", conval);
                intent.putExtra("firma", firma);
                intent.putExtra("observacion", observacion);
                intent.putExtra("valoracion", valoracion);
                // Set the request code to any code you like, you can identify the
                // callback via this code
                startActivityForResult(intent, 1);
            }
        });
    }
}

/*
 * On a click, builds and shows an information dialog that explains the three save options of the
 * task screen: cancel, confirm and save, and confirm and send. The explanation is HTML-formatted
 * text in a TextView. That TextView sits inside a FrameLayout, and the FrameLayout is set as the
 * dialog's custom view.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import helper.HelperApp;

public final class TareasInfoClickListener implements View.OnClickListener {
    public final TareasActivity activity;

    public TareasInfoClickListener(TareasActivity tareasActivity) {
        this.activity = tareasActivity;
    }

    @Override
    public final void onClick(View view) {
        AppCompatActivity appCompatActivity = this.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(appCompatActivity);
        TextView textView = new TextView(appCompatActivity);
        // Html.fromHtml turns the strong tags into bold spans and the br tags into line breaks.
        textView.setText(Html.fromHtml("<strong>CANCELAR:</strong> No se generará la tarea.<br><br><strong>CONFIRMAR Y GUARDAR:</strong> Se generará la tarea pero la misma permanecerá almacenado en el dispositivo hasta que sea enviado de forma manual o automática.<br><br><strong>CONFIRMAR Y ENVIAR:</strong> La tarea se guardará en el dispositivo y será enviado a la empresa."));
        textView.setTextColor(appCompatActivity.getResources().getColor(R.color.black));
        // The FrameLayout wrapper is needed because FrameLayout.LayoutParams margins take effect
        // only inside a FrameLayout parent. The same dialog_margin size pads all four sides.
        ViewGroup frameLayout = new FrameLayout(appCompatActivity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int dimensionPixelSize = appCompatActivity.getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        layoutParams.topMargin = dimensionPixelSize;
        layoutParams.bottomMargin = dimensionPixelSize;
        layoutParams.rightMargin = dimensionPixelSize;
        layoutParams.leftMargin = dimensionPixelSize;
        textView.setLayoutParams(layoutParams);
        frameLayout.addView(textView);
        builder.setCustomTitle(HelperApp.createDialogTitle(appCompatActivity, "Información", false, false));
        builder.setView(frameLayout);
        // Because the dialog is not cancelable, it closes only through OK. OK's handler is empty
        // and relies on an AlertDialog button dismissing the dialog by default.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.create().show();
    }
}

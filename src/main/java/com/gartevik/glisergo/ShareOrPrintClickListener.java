/*
 * Carries out the choice made in the calendar's share/print menu, matching on the label text of
 * options[which]. "Imprimir" captures the agenda layout in view mode 4, or the week view
 * otherwise, and prints it scaled to fit the page. "Compartir" captures the agenda, month or week
 * view according to the view mode, writes it to a file in download storage and opens a share
 * chooser with that file's URI. Any other label does nothing.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import helper.DownloadStorage;
import helper.HelperApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import intents.IntentFactory;

import androidx.print.PrintHelper;

public final class ShareOrPrintClickListener implements DialogInterface.OnClickListener {
    public final String[] options;
    public final CalendarActivity activity;

    public ShareOrPrintClickListener(CalendarActivity activity, String[] options) {
        this.activity = activity;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CalendarActivity calendar = this.activity;
        Bitmap weekViewBitmap;
        String imageName;
        String titleSuffix;
        Intent sendIntent;
        switch (options[which]) {
            case "Imprimir":
                // The week view is made white while it is captured so the image has a solid
                // background; it is set back to transparent afterwards.
                calendar.weekView.setBackgroundColor(Color.WHITE);
                PrintHelper printHelper = new PrintHelper(activity);
                printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                weekViewBitmap = HelperApp.captureView((calendar.viewMode == 4) ? calendar.agendaLayout : calendar.weekView);
                printHelper.printBitmap(CalendarActivity.calendarImageName, weekViewBitmap);
                calendar.weekView.setBackgroundColor(Color.TRANSPARENT);
                break;
            case "Compartir":
                switch (calendar.viewMode) {
                    case 4:
                        weekViewBitmap = HelperApp.captureView(calendar.agendaLayout);
                        imageName = "agenda.jpg";
                        titleSuffix = "Agenda";
                        break;
                    case 5:
                        weekViewBitmap = HelperApp.captureView(calendar.monthLayout);
                        imageName = "mensual.jpg";
                        titleSuffix = "Mensual";
                        break;
                    default:
                        // The same white-then-transparent switch is applied around the capture for
                        // the week view when sharing.
                        calendar.weekView.setBackgroundColor(Color.WHITE);
                        weekViewBitmap = HelperApp.captureView(calendar.weekView);
                        calendar.weekView.setBackgroundColor(Color.TRANSPARENT);
                        imageName = "calendario.jpg";
                        titleSuffix = "Calendario";
                }

                if (weekViewBitmap != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    weekViewBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                    Uri uri = null;
                    try {
                        // getInstance is called for its setup before the static prepareFile; its
                        // return value is not used.
                        DownloadStorage.getInstance(calendar.getApplicationContext());
                        File file = DownloadStorage.prepareFile(imageName);
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            fos.write(stream.toByteArray());
                        } finally {
                            // The finally block closes the stream even if the write fails, and the
                            // IOException then reaches the catch, which shows a toast and returns.
                            fos.close();
                        }

                        // Above API 23 a content URI from FileProvider is used, with the authority
                        // set to the package name plus ".fileprovider". This needs a matching
                        // provider declared in the manifest. Versions up to 23 use a plain file
                        // URI.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            uri = FileProvider.getUriForFile(calendar, calendar.getApplicationContext().getPackageName() + ".fileprovider", file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(calendar, "Ha ocurrido un inconveniente. Vuelva a intentar.", Toast.LENGTH_LONG).show();
                        return;
                    }

                    sendIntent = IntentFactory.create("android.intent.action.SEND", "image/*", 1);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "GliserGo " + titleSuffix);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "GliserGo " + titleSuffix);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    calendar.startActivity(Intent.createChooser(sendIntent, "Compartir vía"));
                } else {
                    // A null capture shares nothing and only shows the retry toast.
                    Toast.makeText(calendar, "Ha ocurrido un inconveniente. Vuelva a intentar.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}

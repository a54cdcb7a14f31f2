/*
 * On a long press, reads every price row for the page's product from the local dlistapr table and
 * shows them in an info dialog, one paragraph per row label, each formatted with the client's
 * currency symbol.
 */
package ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.view.View;

import dialogs.InfoDialog;
import helper.AppDatabase;
import helper.HelperApp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class PriceLongClickListener implements View.OnLongClickListener {
    public final CatalogPageFragment screen;

    @Override
    public final boolean onLongClick(View view) {
        SQLiteOpenHelper db = AppDatabase.getInstance(screen.context);

        String id = screen.product.getIdentificador();

        db.getClass();

        Map<String, String> precios = new HashMap<>();
        SQLiteDatabase database = db.getReadableDatabase();
        String sqlSelectProductAll = "SELECT * FROM dlistapr WHERE DlistaprID3 = ?";
        String logTag = "SQL - get all prices";
        Log.d(logTag, sqlSelectProductAll);
        // The product id is bound as a parameter, not spliced into the SQL.
        Cursor cursor = database.rawQuery(sqlSelectProductAll, new String[]{String.valueOf(id)});

        // moveToFirst is false when there are no rows, so an empty result shows a dialog with an
        // empty body.
        if (cursor.moveToFirst()) {
            do {
                // Column 0 is the label and column 6 the amount; a repeated label keeps the last
                // row, and the HashMap gives no fixed display order.
                precios.put(cursor.getString(0), cursor.getString(6));
            } while (cursor.moveToNext());
        }
        cursor.close();

        StringBuilder content = new StringBuilder("<html><body>");

        Iterator<String> iterator = precios.keySet().iterator();

        while (iterator.hasNext()) {
            String label = iterator.next();
            String valor = precios.get(label);

            StringBuilder precio = new StringBuilder();
            precio.append(HelperApp.getCurrency(screen.context, screen.client.getMoneda()).getSymbol());
            // parseDouble throws on a null or non-numeric amount, which ends the handler before
            // the dialog shows.
            precio.append(HelperApp.formatAmount(screen.context, Double.parseDouble(valor)));

            content
                .append("<p>" + label + ": " + precio.toString() + "</p>");
        }

        content.append("</body></html>");

        new InfoDialog(this.screen.context, "PRECIO", content.toString()).show();

        return false;
    }

    public PriceLongClickListener(CatalogPageFragment screen) {
        this.screen = screen;
    }


}

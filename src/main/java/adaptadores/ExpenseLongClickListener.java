/*
 * Opens the expense options dialog when an expense card is long-pressed. The expense goes into the
 * dialog arguments, and the expense's enable code decides which options are offered.
 */
package adaptadores;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import dialogs.ExpenseOptionDialog;
import viewholders.DatedCardHolder;

public final class ExpenseLongClickListener implements View.OnLongClickListener {
    public final GastoCardAdapter adapter;
    public final DatedCardHolder viewHolder;
    public final int position;

    public ExpenseLongClickListener(GastoCardAdapter adapter,
                                    DatedCardHolder viewHolder,
                                    int position) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View view) {
        Context ctx = this.viewHolder.itemView.getContext();
        // The item view's context must be an Activity, because the dialog is shown through its
        // fragment manager.
        Activity activity = (Activity) ctx;

        FragmentManager fm = activity.getFragmentManager();
        ExpenseOptionDialog optionDialog = new ExpenseOptionDialog();
        Bundle args = new Bundle();

        args.putBoolean("gasto", true);
        GastoCardAdapter ad = this.adapter;
        int idx = this.position;

        args.putString("id", ad.items.get(idx).id);
        args.putString("fecha", adapter.items.get(idx).date);
        // Replaces the boolean stored earlier under the same key, since a Bundle holds one value
        // per key. The item must be Parcelable or the cast fails.
        args.putParcelable("gasto", (Parcelable) adapter.items.get(idx));
        String stateCode = adapter.items.get(idx).getEnable();

        // Codes "0" and "2" offer edit, detail and delete; "1" offers detail only; "3" adds send.
        // Any other code shows no dialog.
        switch (stateCode) {
            case "0":
                args.putStringArray("opciones", "Editar,Detalle,Borrar"
                        .split(","));
                optionDialog.setArguments(args);
                optionDialog.show(fm, "Sample Fragment");
                break;
            case "1":
                args.putStringArray("opciones", "Detalle".split(","));
                optionDialog.setArguments(args);
                optionDialog.show(fm, "Sample Fragment");
                break;
            case "2":
                args.putStringArray("opciones", "Editar,Detalle,Borrar"
                        .split(","));
                optionDialog.setArguments(args);
                optionDialog.show(fm, "Sample Fragment");
                break;
            case "3":
                args.putStringArray("opciones", "Enviar,Editar,Detalle,Borrar"
                        .split(","));
                optionDialog.setArguments(args);
                optionDialog.show(fm, "Sample Fragment");
                break;
        }
        // Returning false leaves the long click unconsumed.
        return false;
    }
}

/*
 * Turns a tap on a task card into a selection: it matches the card's id text against the adapter's
 * tasks, passes the match to the sheet's host and dismisses the sheet.
 */
package dialogs;

import android.view.View;
import android.widget.TextView;

import com.gartevik.glisergo.R;

public final class TareaCardClickListener implements View.OnClickListener {

    public final TareasBottomSheetDialog.TareasAdapter adapter;

    public TareaCardClickListener(TareasBottomSheetDialog.TareasAdapter adapter) {

        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The id is read from the card_id text, which onBindViewHolder fills with the task's id.
        String id = ((TextView)v.findViewById(R.id.card_id)).getText().toString();

        // Only a card whose id matches a loaded task selects it and closes the sheet
        for (int i=0;i<adapter.tareas.size(); i++)
            if (adapter.tareas.get(i).getId().equals(id)) {
                adapter.getSheet().host.onTareaSelected(adapter.tareas.get(i),false,"","");
                adapter.getSheet().dismiss();
                return;
            }
    }
}

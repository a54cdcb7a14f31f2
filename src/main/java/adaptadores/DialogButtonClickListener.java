package adaptadores;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.gartevik.glisergo.PendientesActivity;
import com.gartevik.glisergo.Productos;

import dialogs.ClientSearchDialog;
import dialogs.FilterListDialogFragment;

/**
 * Positive button of a list dialog, set after show() so the dialog closes only once the choice is
 * handed over. action 8: ClientSearchDialog's checked clients go to the screen named by its
 * searchMode; action 9: FilterListDialogFragment's checked values go to its Listener host.
 */
public final class DialogButtonClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;
    public final AlertDialog dialog;

    public DialogButtonClickListener(int action, Object target, AlertDialog dialog) {
        this.action = action;
        this.target = target;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 8: {
                ClientSearchDialog searchDialog = (ClientSearchDialog) target;
                switch (searchDialog.searchMode) {
                    case 6:
                        ((Productos) searchDialog.getActivity()).applyClientFilter(searchDialog.selectedClients, searchDialog.selectAllChecked);
                        break;
                    case 10:
                        ((PendientesActivity) searchDialog.getActivity()).applyClientesFilter(searchDialog.selectedClients, searchDialog.selectAllChecked);
                        break;
                }
                break;
            }
            case 9: {
                FilterListDialogFragment fragment = (FilterListDialogFragment) target;
                Activity host = fragment.getActivity();
                if (host instanceof FilterListDialogFragment.Listener) {
                    ((FilterListDialogFragment.Listener) host).applyFilter(fragment.adapter.selected, fragment.allChecked);
                }
                break;
            }
        }
        dialog.dismiss();
    }
}

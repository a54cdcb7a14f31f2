package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks some values of a filter group (comprobantes, vendedores, rubros...) from a checked list.
 * "Aplicar" hands the checked values and the exclusion flag to the activity that shows it, when
 * that activity is a {@link Listener}; "Cancelar" closes it without changes.
 */
public class FilterDialogFragment extends DialogFragment {

    /** The screen that receives the chosen values: the same as FilterListDialogFragment's. */
    public interface Listener extends FilterListDialogFragment.Listener {
    }

    public int mode;
    public String title;
    public Context context;
    public List<String> values = new ArrayList<>();
    public ArrayList<String> selected = new ArrayList<>();
    public boolean negated;

    /**
     * @param mode     the caller's filter kind (kept for the caller)
     * @param values   every value that can be chosen
     * @param selected a copy of the values chosen so far
     * @param negated  whether the chosen values are excluded instead of kept
     */
    public void setup(int mode, String title, Context context, List values, ArrayList selected, boolean negated) {
        this.mode = mode;
        this.title = title;
        this.context = context;
        this.values = values == null ? new ArrayList<>() : values;
        this.selected = selected == null ? new ArrayList<>() : selected;
        this.negated = negated;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] items = new String[values.size()];
        final boolean[] checked = new boolean[values.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(values.get(i));
            checked[i] = selected.contains(items[i]);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMultiChoiceItems(items, checked, (d, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton("Aplicar", (d, which) -> {
                    List<String> chosen = new ArrayList<>();
                    for (int i = 0; i < items.length; i++) if (checked[i]) chosen.add(items[i]);
                    Activity host = getActivity();
                    if (host instanceof FilterListDialogFragment.Listener) ((FilterListDialogFragment.Listener) host).applyFilter(chosen, negated);
                })
                .setNegativeButton("Cancelar", null)
                .create();
    }
}

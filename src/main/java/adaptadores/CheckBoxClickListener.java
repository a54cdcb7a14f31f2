/*
 * Handles a tap on a list checkbox by reading two ids from its tag, written as
 * "checkedId,selectedId", and adding both to the owner adapter's checked and selected collections
 * when ticked or removing them when unticked; every tap also clears the owning screen's select-all
 * flag and box.
 */
package adaptadores;

import android.view.View;
import android.widget.CheckBox;

public final class CheckBoxClickListener implements View.OnClickListener {
    public CheckBoxClickListener(CheckableListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        CheckBox checkbox = (CheckBox) view;
        String data = (String)checkbox.getTag();
        String idSelected = "";
        String idChecked = "";
        String[] array = data.split(",");
        try {
            idChecked = array[0];
            idSelected = array[1];
        } catch (Exception e) {
            e.printStackTrace();
            idSelected = idChecked;
        }
        if (checkbox.isChecked()) {
            owner.checked.add(idChecked);
            owner.selected.add(idSelected);
        } else {
            owner.checked.remove(idChecked);
            owner.selected.remove(idSelected);
        }
        owner.owner.selectAllChecked = false;
        owner.owner.selectAllCheck.setChecked(false);
    }

    public final CheckableListAdapter owner;
}

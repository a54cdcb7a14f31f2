/*
 * Keeps at most one checkbox in the table checked. Checking a box unchecks the column 3 box in
 * every other data row, and unchecking a box resets the app's selected code, name, detail and
 * value.
 */
package helper;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableRow;

public final class ExclusiveCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final HelperApp app;
    public final CheckBox box;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        HelperApp app = this.app;
        if (isChecked) {
            // Row 0 is the header; uncheck the boxes of every other row.
            for (int i = 1; i < app.table.getChildCount(); i++) {
                ViewGroup viewGroup = (TableRow) app.table.getChildAt(i);
                // Boxes are matched by id, so a box in another row that shares this box's id is
                // left checked.
                if (viewGroup.getChildAt(3).getId() != box.getId()){
                    ((CheckBox) (viewGroup.getChildAt(3))).setChecked(false);
                }
            }
            return;
        }
        // This point is reached only when this box was unchecked, so the stored selection is reset
        // to empty strings.
        app.selectedCode="";
        app.selectedName="";
        app.selectedDetail="";
        app.selectedValue="";
    }

    public ExclusiveCheckListener(HelperApp app, CheckBox box) {
        this.app = app;
        this.box = box;
    }
}

package viewholders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.gartevik.glisergo.R;

/**
 * Row of the client search dialog (layout_client): the client card with a checkbox for the
 * selection.
 */
public final class ClientViewHolder extends BaseCardHolder {
    public final LinearLayout condicionLayout;
    public final LinearLayout listaPrecioLayout;
    public final CheckBox selectedCheck;

    public ClientViewHolder(View v) {
        super(v);
        condicionLayout = v.findViewById(R.id.li_condicion);
        listaPrecioLayout = v.findViewById(R.id.li_listapr);
        selectedCheck = v.findViewById(R.id.chkSelected);
    }
}

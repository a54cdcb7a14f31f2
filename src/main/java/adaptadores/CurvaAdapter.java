/*
 * Binds CurvaModel rows, each showing a name, an editable quantity, minus and plus buttons and an
 * info button. On each bind the holder's previous text watcher is detached before the quantity
 * text is written. A new DecimalInputWatcher is attached afterwards, so a recycled row does not
 * keep the listener from its earlier position. The info button's listener receives the row's
 * model.
 */
package adaptadores;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import java.util.ArrayList;

import modelos.CurvaModel;

public final class CurvaAdapter extends RecyclerView.Adapter<CurvaAdapter.CurvaViewHolder> {

    public final Context context;
    public final ArrayList<CurvaModel> curvas;
    public int lastPosition;

    public final class CurvaViewHolder extends RecyclerView.ViewHolder {
        public final TextView nombre;
        public final EditText cantidad;
        public final Button plusButton,minusButton;
        public final ImageButton infoButton;
        /**
         * Holds the watcher added on the last bind so the next bind can remove it; without this,
         * watchers would pile up on a recycled EditText.
         */
        private TextWatcher cantidadWatcher;

        public CurvaViewHolder(View view){
            super(view);
            this.nombre = view.findViewById(R.id.tv_nombre_curve_list_item);
            this.plusButton = view.findViewById(R.id.btn_mas_curve_list_item);
            this.minusButton = view.findViewById(R.id.btn_menos_curve_list_item);
            this.infoButton = view.findViewById(R.id.ibtn_info_curve_list_item);
            this.cantidad = view.findViewById(R.id.et_cantidad_curve_list_item);
        }
    }

    public CurvaAdapter(Context context, ArrayList<CurvaModel> curvas) {
        this.context = context;
        this.curvas = curvas;
    }

    @Override
    public CurvaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = UiHelpers.inflateLayoutAttach(parent,R.layout.curve_list_item, parent, false);
        return new CurvaViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(CurvaViewHolder holder, final int position) {
        ArrayList<CurvaModel> curvas = this.curvas;
        CurvaModel model = curvas.get(position);

        String nombre = model.getName();
        holder.nombre.setText(nombre);

        // Removes the old watcher before setText below, so writing this row's quantity does not
        // fire the previous row's watcher; any input filters on the field are cleared too.
        if (holder.cantidadWatcher != null){
            holder.cantidad.removeTextChangedListener(holder.cantidadWatcher);
            holder.cantidadWatcher = null;
            holder.cantidad.setFilters(new InputFilter[0]);
        }

        // A non-empty quantity is shown as stored in the model; an empty one is shown as "0".
        if (!model.getNumber().equals("")){
            holder.cantidad.setText(model.getNumber());
        }else{
            holder.cantidad.setText("0");
        }

        holder.minusButton.setOnClickListener(new ClickDispatcher(
                0,
                 holder
        ));

        holder.plusButton.setOnClickListener(new MultiClickListener(
                1,
                 holder
        ));

        if (curvas.size()==0){
            holder.infoButton.setVisibility(View.GONE);
        }else{
            holder.infoButton.setVisibility(View.VISIBLE);
        }

        holder.infoButton.setOnClickListener(
                new CurvaInfoClickListener(
                        this,
                        model
                )
        );

        // The watcher is attached only after the quantity text is set, so the initial setText does
        // not trigger it.
        holder.cantidadWatcher = new DecimalInputWatcher(
                        this,
                        holder
                );
        holder.cantidad.addTextChangedListener(holder.cantidadWatcher);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items instead of failing.
        return (this.curvas == null) ? 0 : curvas.size();
    }
}

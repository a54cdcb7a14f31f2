/*
 * RecyclerView adapter that shows product lines (code and detail) in one of two card layouts
 * chosen by conDescuento. With a discount, each row parses its list price, subtracts
 * porcentajeDescuento percent and shows list price, discount and final price, each prefixed with
 * the currency symbol. Without one, each row gets an editable quantity wired to minus, plus, key,
 * click, text and focus listeners that receive this adapter. The context and TotalesListener are
 * assigned only in onCreateViewHolder from the parent's context, so binding relies on that having
 * run.
 */
package adaptadores;

import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import helper.HelperApp;

import java.util.ArrayList;
import java.util.HashMap;

import modelos.DespreautModel;

public final class DespreautAdapter extends RecyclerView.Adapter {
    /**
     * Copy of the list given to the constructor, so later changes to the caller's list do not
     * reach the adapter.
     */
    public final ArrayList items;
    /**
     * Not copied: the caller and the adapter share the same map instance.
     */
    public final HashMap<String, Double> cantidades;
    public double totalActual;
    public final double porcentajeDescuento;
    public final double recargo;
    public String modoPrecio;
    public String modoCantidad;
    public final boolean conDescuento;
    public Context context;
    /**
     * Assigned in onCreateViewHolder by casting the parent's context; a context that does not
     * implement TotalesListener throws ClassCastException there.
     */
    public TotalesListener listener;

    public boolean cambiado;

    /**
     * Implemented by the hosting context, which onCreateViewHolder casts to this type and stores
     * in listener.
     */
    public interface TotalesListener {
        void onTotalesChanged(double total, double totalfinal, HashMap<String, Double> cantidades);
    }

    public DespreautAdapter(ArrayList<DespreautModel> datosclientes, double total, double totalOriginal, double porcentajeDescuento, double recargo,
                            HashMap<String, Double> cantidades, String tipoPrecio, boolean conDescuento, String modoCantidad) {
        // The defaults "1" and "0" set here are overwritten just below by tipoPrecio and
        // modoCantidad, so the parameters always decide both modes.
        this.cambiado = false;
        this.modoPrecio = "1";
        this.modoCantidad = "0";
        this.items = new ArrayList<>(datosclientes);
        this.totalActual=total;
        this.porcentajeDescuento = porcentajeDescuento;
        this.recargo = recargo;
        this.cantidades=cantidades;
        this.modoPrecio = tipoPrecio;
        this.modoCantidad=modoCantidad;
        this.conDescuento=conDescuento;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int flagpos) {

        final int position = flagpos;
        DespreautViewHolder viewHolder = (DespreautViewHolder) holder;
        viewHolder.tvCodigo.setText(((DespreautModel) this.items.get(position)).getCodigo());
        String detalle = ((DespreautModel) this.items.get(position)).getDetalle();

        viewHolder.tvDetalle.setText(detalle);


        // conDescuento is final and also picks the layout, so every row of one adapter takes the
        // same branch.
        if (this.conDescuento){
            double precioLista = 0;
            double descuentoAplicado = 0;
            double precioFinal = 0;
            try {
                String forma=((DespreautModel) this.items.get(position)).getListaprecio();
                precioLista = Double.parseDouble(forma);
                // Example: a list price of 200 with porcentajeDescuento 15 gives descuentoAplicado
                // 200*15/100 = 30 and precioFinal 170.
                descuentoAplicado = precioLista * this.porcentajeDescuento / 100.0;
                precioFinal = precioLista - descuentoAplicado;


            } catch (Exception e) {
                // Precio no numérico: los montos quedan en cero
            }

            // Formatear montos
            StringBuilder precioListaBuilder = new StringBuilder().append(HelperApp.getCurrency(context,"1").getSymbol());
            String precioListaFormateado=StringViewUtils.appendRoundedAmount(context,precioLista,precioListaBuilder);

            // Each setTextReturnBuilder call hands the previous formatted amount to its TextView,
            // and the builder it returns is started with the symbol for the next amount. The three
            // amounts are thus written in chain order: list price, discount, final price.
            StringBuilder descuentoBuilder = UiHelpers.setTextReturnBuilder(viewHolder.tvPrecioLista,precioListaFormateado).append(HelperApp.getCurrency(context,"1").getSymbol());
            String descuentoFormateado=StringViewUtils.appendRoundedAmount(context,descuentoAplicado,descuentoBuilder);

            StringBuilder precioFinalBuilder = UiHelpers.setTextReturnBuilder(viewHolder.tvDescuento,descuentoFormateado).append(HelperApp.getCurrency(context,"1").getSymbol());
            String precioFinalFormateado=StringViewUtils.appendRoundedAmount(context,precioFinal ,precioFinalBuilder);

            viewHolder.tvPrecioFinal.setText(precioFinalFormateado);



        }
        else{
            // Holders are recycled, and the old watcher was built with the previous position;
            // removing it before setText keeps that stale watcher from reacting to the new text.
            if (viewHolder.cantidadWatcher != null) {
                viewHolder.etCantidad.removeTextChangedListener(viewHolder.cantidadWatcher);
            }
            // The text is set while no watcher is attached, so loading the stored quantity does
            // not count as a user edit.
            viewHolder.etCantidad.setText(((DespreautModel) this.items.get(position)).getCant());

            // Listener para botón menos
            viewHolder.btnMenos.setOnClickListener(new QuantityClickListener3(this, viewHolder, position));


            viewHolder.btnMas.setOnClickListener(new QuantityClickListener(this, viewHolder, position));


            viewHolder.etCantidad.setOnKeyListener(new KeyResetListener(this));
            viewHolder.etCantidad.setOnClickListener(new SelectAllClickListener(this, viewHolder));

            // The watcher is kept on the holder so the next bind of this holder can detach it.
            viewHolder.cantidadWatcher = new QuantityTextWatcher(this, viewHolder, position);
            viewHolder.etCantidad.addTextChangedListener(viewHolder.cantidadWatcher);


            viewHolder.etCantidad.setOnFocusChangeListener(new FocusSelectListener(viewHolder));
        }


    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Both layouts are inflated without attaching; the RecyclerView attaches the returned row
        // itself.
        if(conDescuento)
        {
            view = UiHelpers.inflateLayoutAttach(parent, R.layout.cardview_descpreaut2, parent, false);
        }
        else{
             view = UiHelpers.inflateLayoutAttach(parent, R.layout.cardview_descpreaut, parent, false);
        }


        // context and listener are overwritten on every holder creation with the same parent
        // context.
        context=parent.getContext();
        listener = (TotalesListener) parent.getContext();
        return new DespreautViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    public final class DespreautViewHolder extends RecyclerView.ViewHolder {

        public final TextView tvCodigo;

        public final TextView tvDetalle;
        public final EditText etCantidad;
        public final Button btnMenos;
        public final Button btnMas;
        public final TextView tvPrecioLista;
        public final TextView tvPrecioFinal;
        public final TextView tvDescuento;
        public TextWatcher cantidadWatcher;

        /**
         * Finds every row view once per holder; binding reuses these references.
         */
        public DespreautViewHolder(View view) {
            super(view);
            TextView tvId = (TextView) view.findViewById(R.id.id);
            this.tvCodigo = (TextView) view.findViewById(R.id.tvcode);
            this.tvDetalle = (TextView) view.findViewById(R.id.tvdetalle);
            this.etCantidad = (EditText) view.findViewById(R.id.tvcant);
            this.btnMenos = (Button) view.findViewById(R.id.btn_menos);
            this.btnMas = (Button) view.findViewById(R.id.btn_mas);
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.li_botones);
            this.tvPrecioLista = (TextView) view.findViewById(R.id.tvpreciolista);
            this.tvPrecioFinal = (TextView) view.findViewById(R.id.tvpreciofinal);
            this.tvDescuento = (TextView) view.findViewById(R.id.tvdescuento);

        }
    }
}

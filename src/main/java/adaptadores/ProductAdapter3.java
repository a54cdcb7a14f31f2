package adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;
import viewholders.ProductCardHolder;

/**
 * Product cards of the comodato detail (Wizard_order_3_det_comodato): identifier, name and
 * quantity of each product, and the additional fields "adicional1" and "posicion" that the
 * company configures (options list: 0 label, 3 default value, 4 "1" when required, 5 "label"
 * when read only). The hosting context must implement ProductListener.
 */
public final class ProductAdapter3 extends BaseListAdapter<ProductMinModel, RecyclerView.ViewHolder> {
    public final ProductListener listener;
    public final String cajaComodato;
    public final String[] etiquetas;
    public final HashMap<String, List<String>> adicionales;
    public final String clientKind;
    public final UsuarioModel usuario;
    public final ClienteModel cliente;
    public final boolean isAcopio;

    public ProductAdapter3(Context context, ArrayList<ProductMinModel> productos, String cajaComodato, String[] etiquetas,
                           HashMap<String, List<String>> adicionales, String clientKind, UsuarioModel usuario,
                           ClienteModel cliente, boolean isAcopio) {
        super(productos);
        this.listener = (ProductListener) context;
        this.cajaComodato = cajaComodato;
        this.etiquetas = etiquetas;
        this.adicionales = adicionales;
        this.clientKind = clientKind;
        this.usuario = usuario;
        this.cliente = cliente;
        this.isAcopio = isAcopio;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductCardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.product_layout_min, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ProductCardHolder holder = (ProductCardHolder) viewHolder;
        ProductMinModel product = items.get(position);
        holder.identifierText.setText(product.getIdentificador());
        holder.titleText.setText(product.getName());
        holder.numberText.setText(product.getNumber());
        holder.contentLayout.setOnClickListener(new ContentClickListener2(this));
        holder.menuButton.setOnClickListener(new ItemClickListener2(this, position));
        holder.fieldsLayout.removeAllViews();
        if (adicionales.containsKey("adicional1")) {
            List<String> opciones = adicionales.get("adicional1");
            LinearLayout campo = addField(holder, opciones, product.getAdicional1());
            ((EditText) campo.findViewById(R.id.edit_item)).addTextChangedListener(new EditItemWatcherZero(this, position, campo, opciones));
        }
        if (adicionales.containsKey("posicion")) {
            List<String> opciones = adicionales.get("posicion");
            LinearLayout campo = addField(holder, opciones, product.getPosicion());
            ((EditText) campo.findViewById(R.id.edit_item)).addTextChangedListener(new EditItemWatcherOne(this, position, campo, opciones));
        }
    }

    /** Adds one additional field row showing value, or the configured default when it is empty. */
    private LinearLayout addField(ProductCardHolder holder, List<String> opciones, String value) {
        LinearLayout campo = (LinearLayout) LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.campo_adicional, holder.fieldsLayout, false);
        String valor = value == null || value.equals("") ? opciones.get(3) : value;
        ((TextView) campo.findViewById(R.id.txt_item)).setText(opciones.get(0) + (opciones.get(4).equals("1") ? " *: " : ": "));
        ((TextView) campo.findViewById(R.id.label_item)).setText(valor);
        ((EditText) campo.findViewById(R.id.edit_item)).setText(valor);
        boolean soloLectura = opciones.get(5).equals("label");
        campo.findViewById(R.id.label_item).setVisibility(soloLectura ? View.VISIBLE : View.GONE);
        campo.findViewById(R.id.edit_item).setVisibility(soloLectura ? View.GONE : View.VISIBLE);
        holder.fieldsLayout.addView(campo);
        return campo;
    }

    /**
     * Implemented by the hosting screen. In setStep and setFieldValue, 0, 1 and 2 are adicional1,
     * posicion and fechaentrega.
     */
    public interface ProductListener {
        void selectProduct(ProductMinModel product);

        void setStep(int step);

        void setFieldValue(int position, int step, String value);

        void onClickContent(View v);

        void onItemAction(View v, ProductMinModel product, int position);
    }
}

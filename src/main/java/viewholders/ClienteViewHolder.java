/*
 * Keeps references to every child view of one task row, each looked up once in the constructor so
 * binding code sets them without searching the row again. It holds no data beyond these final
 * references. Each is resolved with findViewById on the inflated row, so an id that the layout
 * lacks leaves that field null.
 */
package viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

/**
 * Row of the task list (adaptadores.ClientesAdapter, layout layout_tareas_list): the client card
 * (avatar, code, name, address, contact and debt icons) and the task details (title, type, state,
 * priority, date, vendor).
 */
public class ClienteViewHolder extends RecyclerView.ViewHolder {
    /**
     * Root container of the row, read from R.id.linearLayout rather than a tarea_ id.
     */
    public final View itemContainer;
    /**
     * These four are typed as plain View, so code that needs a concrete widget type must cast
     * them.
     */
    public final View accionesLayout;
    public final View accionesDivider;
    public final View vendedorLayout;
    public final View opcionesButton;
    public final ImageView avatarImage;
    /**
     * Icons for the client's debt, contact channels, delivery and location.
     */
    public final ImageView deudaImage;
    public final ImageView emailImage;
    public final ImageView entregaImage;
    public final ImageView telefonoImage;
    public final ImageView ubicacionImage;
    public final ImageView whatsappImage;
    /**
     * codigoText comes from R.id.identificador, the only text field without the tarea_ prefix.
     */
    public final TextView codigoText;
    public final TextView cuitText;
    public final TextView domicilioText;
    public final TextView estadoText;
    public final TextView fechaText;
    public final TextView nombreText;
    public final TextView prioridadText;
    public final TextView tipoText;
    public final TextView tituloText;
    /**
     * Code and name of the vendor, both inside vendedorLayout.
     */
    public final TextView vendedorCodigoText;
    public final TextView vendedorNombreText;

    public ClienteViewHolder(View view) {
        super(view);
        itemContainer = view.findViewById(R.id.linearLayout);
        accionesLayout = view.findViewById(R.id.tarea_acciones);
        accionesDivider = view.findViewById(R.id.tarea_acciones_divider);
        vendedorLayout = view.findViewById(R.id.tarea_vendedor);
        opcionesButton = view.findViewById(R.id.tarea_opciones);
        avatarImage = view.findViewById(R.id.tarea_avatar);
        deudaImage = view.findViewById(R.id.tarea_deuda);
        emailImage = view.findViewById(R.id.tarea_email);
        entregaImage = view.findViewById(R.id.tarea_entrega);
        telefonoImage = view.findViewById(R.id.tarea_telefono);
        ubicacionImage = view.findViewById(R.id.tarea_ubicacion);
        whatsappImage = view.findViewById(R.id.tarea_whatsapp);
        codigoText = view.findViewById(R.id.identificador);
        cuitText = view.findViewById(R.id.tarea_cuit);
        domicilioText = view.findViewById(R.id.tarea_domicilio);
        estadoText = view.findViewById(R.id.tarea_estado);
        fechaText = view.findViewById(R.id.tarea_fecha);
        nombreText = view.findViewById(R.id.tarea_nombre);
        prioridadText = view.findViewById(R.id.tarea_prioridad);
        tipoText = view.findViewById(R.id.tarea_tipo);
        tituloText = view.findViewById(R.id.tarea_titulo);
        vendedorCodigoText = view.findViewById(R.id.tarea_vendedor_codigo);
        vendedorNombreText = view.findViewById(R.id.tarea_vendedor_nombre);
    }
}

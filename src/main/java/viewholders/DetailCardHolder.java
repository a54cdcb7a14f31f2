/*
 * Caches the widgets of one detail card: the estado interno section, the lista de precio, fecha
 * and importe, and condicion layouts, the fecha, cliente and importe texts, a selection checkbox,
 * an autorizacion button and an empresa section with its description. All are looked up once in
 * the constructor from the card's root view, and the exposed references are final, so they stay
 * bound to that view for the life of the holder.
 */
package viewholders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevik.glisergo.R;

public final class DetailCardHolder extends BaseCardHolder {
    public final LinearLayout estadoInternoLayout;
    public final TextView estadoInternoText;
    public final TextView estadoInternoCardText;
    public final LinearLayout listaPrecioLayout;
    public final LinearLayout fechaImporteLayout;
    public final LinearLayout condicionLayout;
    public final TextView fechaText;
    public final TextView clienteText;
    public final TextView importeCardText;
    public final TextView importeText;
    public final CheckBox selectedCheck;
    public final ImageButton autorizacionButton;
    public final LinearLayout empresaLayout;
    public final TextView empresaText;
    public final TextView descripcionText;

    /**
     * Fields are assigned from generic findViewById, so each one takes its declared type. A view
     * of a different class under that id throws ClassCastException here, and an id absent from the
     * layout yields null.
     */
    public DetailCardHolder(View v) {
        super(v);
        // A var local gives findViewById no target type, so the explicit cast is what fixes the
        // local's type. Without the cast it would be inferred as View.
        var rel_datos = (RelativeLayout) v.findViewById(R.id.rel_datos);
        estadoInternoLayout = v.findViewById(R.id.li_estado_interno);
        estadoInternoText = v.findViewById(R.id.txtEstadoInterno);
        estadoInternoCardText = v.findViewById(R.id.cardEstadoInterno);
        listaPrecioLayout = v.findViewById(R.id.li_listapr);
        fechaImporteLayout = v.findViewById(R.id.li_fechaimporte);
        condicionLayout = v.findViewById(R.id.li_condicion);
        var card_listapre = (TextView) v.findViewById(R.id.card_listapre);
        var card_version = (TextView) v.findViewById(R.id.card_version);
        fechaText = v.findViewById(R.id.card_fecha);
        clienteText = v.findViewById(R.id.txtcliente);
        importeCardText = v.findViewById(R.id.card_importe);
        importeText = v.findViewById(R.id.txtimporte);
        selectedCheck = v.findViewById(R.id.chkSelected);
        var txtlistapre = (TextView) v.findViewById(R.id.txtlistapre);
        var txtversion = (TextView) v.findViewById(R.id.txtversion);
        var lat = (TextView) v.findViewById(R.id.lat);
        var lng = (TextView) v.findViewById(R.id.lng);
        var txtcuit = (TextView) v.findViewById(R.id.txtcuit);
        var cod = (TextView) v.findViewById(R.id.cod);
        var card_condicion = (TextView) v.findViewById(R.id.card_condicion);
        var li_vendedor = (LinearLayout) v.findViewById(R.id.li_vendedor);
        var txtvendedorid = (TextView) v.findViewById(R.id.txtvendedorid);
        var card_vendedorid = (TextView) v.findViewById(R.id.card_vendedorid);
        var card_vendedorname = (TextView) v.findViewById(R.id.card_vendedorname);
        var ic_marker = (ImageView) v.findViewById(R.id.ic_marker);
        var idtarea = (TextView) v.findViewById(R.id.idtarea);
        autorizacionButton =  v.findViewById(R.id.ic_autorizacion);
        empresaLayout = v.findViewById(R.id.li_empresa);
        empresaText =  v.findViewById(R.id.card_empresa);
        descripcionText =  v.findViewById(R.id.descripcion);

    }
}

/*
 * Caches the widgets of one client detail card so that binding code can reach them without
 * repeated lookups. These include the data and condition layouts, the latitude, longitude and code
 * texts, the vendedor section, a row of action icons (marker, domicilio, comprobantes, info,
 * whatsapp, email, phone), the visita section and a WebView for the info content. Every field is
 * final and is set once from the view passed to the constructor.
 */
package viewholders;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevik.glisergo.R;

public final class ClientDetailHolder extends BaseCardHolder {
    public final RelativeLayout datosLayout;
    public final LinearLayout condicionLayout;
    public final TextView latText;
    public final TextView lngText;
    public final TextView codText;
    public final LinearLayout vendedorLayout;
    public final TextView vendedorIdText;
    public final TextView vendedorNameText;
    public final ImageView markerIcon;
    public final ImageView domicilioIcon;
    public final ImageView comprobantesIcon;
    public final ImageView infoIcon;
    public final ImageView whatsappIcon;
    public final ImageView emailIcon;
    public final ImageView phoneIcon;
    public final LinearLayout visitaLayout;
    public final TextView visitaText;
    public final WebView infoWebView;

    /**
     * findViewById infers the field's declared type, so if an id resolves to a view of another
     * class the assignment throws ClassCastException while the holder is built. An id missing from
     * the layout leaves that field null instead.
     */
    public ClientDetailHolder(View v) {
        super(v);
        this.datosLayout = v.findViewById(R.id.rel_datos);
        this.condicionLayout = v.findViewById(R.id.li_condicion);
        TextView clienteText = v.findViewById(R.id.txtcliente);
        this.latText = v.findViewById(R.id.lat);
        this.lngText = v.findViewById(R.id.lng);
        TextView cuitText = v.findViewById(R.id.txtcuit);
        this.codText = v.findViewById(R.id.cod);
        this.vendedorLayout = v.findViewById(R.id.li_vendedor);
        TextView txtvendedorid = v.findViewById(R.id.txtvendedorid);
        this.vendedorIdText = v.findViewById(R.id.card_vendedorid);
        this.vendedorNameText = v.findViewById(R.id.card_vendedorname);
        this.markerIcon = v.findViewById(R.id.ic_marker);
        TextView idTarea = v.findViewById(R.id.idtarea);
        this.domicilioIcon = v.findViewById(R.id.ic_domicilio);
        this.comprobantesIcon = v.findViewById(R.id.ic_comprobantes);
        this.infoIcon = v.findViewById(R.id.ic_info);
        this.whatsappIcon = v.findViewById(R.id.ic_wp);
        this.emailIcon = v.findViewById(R.id.ic_email);
        this.phoneIcon = v.findViewById(R.id.ic_phone);
        this.visitaLayout = v.findViewById(R.id.li_visita);
        this.visitaText = v.findViewById(R.id.card_visita);
        this.infoWebView = v.findViewById(R.id.txtinfo);
    }
}

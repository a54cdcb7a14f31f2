/*
 * Shows an information dialog for one comodato card when it is tapped. The client code and name
 * come from the model at the stored position in the parent adapter's items. The title, date and
 * number are copied from the text already shown in the card's holder. The dialog title and message
 * depend on the model's estado.
 */
package adaptadores;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gartevik.glisergo.R;

import helper.EmptyDialogListener;

import modelos.ComodatoConsultaModel;

import viewholders.AuthorizationCardHolder;

public final class ComodatoDialogClickListener implements View.OnClickListener {
    public final AuthorizationCardHolder holder;
    public final int position;
    public final ComodatoAdapter parent;

    /**
     * position is fixed here, so onClick reads whatever parent.items holds at that index when the
     * click happens.
     */
    public ComodatoDialogClickListener(int position, ComodatoAdapter comodatoAdapter, AuthorizationCardHolder authorizationCardHolder) {
        this.parent = comodatoAdapter;
        this.position = position;
        this.holder = authorizationCardHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Context context = this.parent.context;
        ComodatoConsultaModel comodatoConsultaModel = this.parent.items.get(this.position);
        String cardTitle = this.holder.titleText.getText().toString();
        String requestedDate = this.holder.dateText3.getText().toString();
        String comodatoNumber = this.holder.identifierText.getText().toString();
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_infoautorizacion, null);
        TextView descripcionView = (TextView) inflate.findViewById(R.id.descripcion);
        TextView descripcion2View = (TextView) inflate.findViewById(R.id.descripcion2);
        TextView descripcion3View = (TextView) inflate.findViewById(R.id.descripcion3);
        TextView descripcion4View = (TextView) inflate.findViewById(R.id.descripcion4);
        TextView descripcion5View = (TextView) inflate.findViewById(R.id.descripcion5);
        // descripcion2 holds the client: its code and name separated by " | ".
        descripcion2View.setText(UiHelpers.setTextReturnBuilder(descripcionView, cardTitle)
                .append(comodatoConsultaModel.getClicod()).append(" | ").append(comodatoConsultaModel.getClinom()).toString());
        descripcion3View.setText(requestedDate);
        descripcion4View.setText(comodatoNumber);
        String estado = comodatoConsultaModel.getEstado();
        String mensaje;
        String title;
        // Estado "1" means pending and shows an explanatory message. "3" gives RECHAZADO, and
        // every other value is shown as AUTORIZADO with an empty message.
        if (!estado.equals("1")) {
            mensaje = "";
            title = estado.equals("3") ? "RECHAZADO\n" : "AUTORIZADO\n";
        } else {
            title = "PENDIENTE DE AUTORIZACI\u00d3N\n";
            mensaje = "Este pedido requiere autorizaci\u00f3n. Se encuentra a la espera de su aprobaci\u00f3n/rechazo por parte de un supervisor o gerente";
        }
        // The message is parsed as HTML, so an empty message gives empty text.
        descripcion5View.setText(Html.fromHtml(mensaje));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(inflate).setTitle(title);
        builder.setPositiveButton("OK", new EmptyDialogListener());
        builder.create().show();
    }
}

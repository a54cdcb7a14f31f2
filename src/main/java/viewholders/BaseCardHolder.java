/*
 * Caches the views that several card layouts share, so adapters can fill a card without searching
 * the view tree on each bind. The constructor looks up every ID once. Android's findViewById gives
 * null for an ID the layout lacks, so a card that omits a view leaves that field null, and callers
 * must check before use. Subclasses call this constructor first, then look up their own extra
 * views in the same card view.
 */
package viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

/**
 * viewholder base que contiene algunas componentes comunes de card
 */
public class BaseCardHolder extends RecyclerView.ViewHolder {

    public final ImageView image;
    public final TextView titleText;
    public final TextView descriptionText;
    public final TextView numberText;
    public final TextView dateText;
    public final TextView identifierText;
    public final TextView webIdText;
    public final ImageButton optionsButton;
    public final RelativeLayout contentLayout;
    /**
     * These fields are not final because they are assigned inside the try in the constructor. A
     * cast that throws there skips the remaining assignments, which keep their default null, and a
     * final field would not allow that.
     */
    public LinearLayout sellerLayout;
    public TextView sellerIdText;
    public TextView sellerNameText;
    public TextView stateText;
    public TextView clientText;
    public TextView companyText;
    public LinearLayout priceListLayout;
    public TextView priceListLabel;
    public TextView priceListText;





    public BaseCardHolder(View view) {
        super(view);

        // These casts sit outside the try. A view found under one of these IDs but of another type
        // throws ClassCastException out of the constructor.
        image = (ImageView) view.findViewById(R.id.card_image);
        titleText = (TextView) view.findViewById(R.id.card_title);
        descriptionText = (TextView) view.findViewById(R.id.card_description);
        numberText = (TextView) view.findViewById(R.id.card_number);
        dateText = (TextView) view.findViewById(R.id.card_date);
        identifierText = (TextView) view.findViewById(R.id.identificador);
        webIdText = (TextView) view.findViewById(R.id.idweb);
        optionsButton = (ImageButton) view.findViewById(R.id.opciones);
        contentLayout = (RelativeLayout) view.findViewById(R.id.rel_content);

        LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.li_new);

        // errors while looking up these views are ignored
        try {
            sellerLayout = (LinearLayout) view.findViewById(R.id.li_vendedor);
            sellerIdText = (TextView) view.findViewById(R.id.card_vendedorid);
            sellerNameText = (TextView) view.findViewById(R.id.card_vendedorname);
            stateText = (TextView) view.findViewById(R.id.card_estado);
            clientText = (TextView) view.findViewById(R.id.card_cliente);
            companyText = (TextView) view.findViewById(R.id.card_empresa);
            priceListLayout = (LinearLayout) view.findViewById(R.id.li_listapre);
            priceListLabel = (TextView) view.findViewById(R.id.txtlistapre);
            priceListText = (TextView) view.findViewById(R.id.card_listapre);
        }catch (Exception e){

        }

    }
}

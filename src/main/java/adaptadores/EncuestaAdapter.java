/*
 * Binds survey records to standard card rows in a RecyclerView and opens an options dialog for a
 * row. Each bind sets the survey icon, tinted with the module color looked up once in the
 * constructor. It also turns the record's fecha into day/month/year and hour:minute, and colors
 * the card by estado. The editable, deletable and sendable flags fixed at construction only affect
 * the options list that showOptions builds, which also depends on whether the record's id is
 * empty.
 */
package adaptadores;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import dialogs.OptionsDialog2;

import helper.HelperApp;

import java.util.ArrayList;

import modelos.EncuestaModel;

import viewholders.AuthorizationCardHolder;

public final class EncuestaAdapter extends BaseListAdapter<EncuestaModel, RecyclerView.ViewHolder> {

   /**
    * Module color for "consultar encuesta"; an empty string means the icon is shown without a
    * tint.
    */
   public String colorHex="";
    /**
     * Background of the layout's card, captured from the first bound card and reapplied on every
     * bind so a recycled card does not keep the previous row's estado color.
     */
    private ColorStateList defaultCardColor;
    public final Context context;
    public final boolean editable;
    public final boolean deletable;
    public final boolean sendable;

    public EncuestaAdapter(ArrayList<EncuestaModel> list, Context context, boolean editable, boolean deletable, boolean sendable) {
        super(list);

        this.context = context;
        this.editable = editable;
        this.deletable = deletable;
        this.sendable = sendable;
        colorHex = HelperApp.getModuleColor(context,"consultar encuesta");
    }

    /**
     * Builds the option list for the item at position and shows it in an OptionsDialog2 with the
     * item as the "encuesta" argument. The context must be an Activity or the cast fails. For an
     * empty id, sendable alone already gives all four options; for example editable=true,
     * deletable=false, sendable=false gives Editar,Detalle. A non-empty id never offers Enviar or
     * Editar, only Detalle, plus Borrar when deletable.
     */
    public static void showOptions(EncuestaAdapter adapter, int position) {
        Activity activity = (Activity) adapter.context;
        FragmentManager fragmentManager = activity.getFragmentManager();

        OptionsDialog2 alertDialogFragment = new OptionsDialog2();
        Bundle bundle = new Bundle();

        bundle.putParcelable("encuesta", adapter.items.get(position));
        if(adapter.items.get(position).id.equals("")) {
            if (adapter.sendable) {
                bundle.putStringArray("opciones", "Enviar,Editar,Detalle,Borrar".split(","));
            } else {
                if (adapter.editable && adapter.deletable) {
                    bundle.putStringArray("opciones", "Enviar,Editar,Detalle,Borrar".split(","));

                } else {
                    if (adapter.editable) {
                        bundle.putStringArray("opciones", "Editar,Detalle".split(","));
                    } else if (adapter.deletable) {
                        bundle.putStringArray("opciones", "Detalle,Borrar".split(","));
                    } else {
                        bundle.putStringArray("opciones", "Detalle".split(","));
                    }

                }
            }
            alertDialogFragment.setArguments(bundle);
            alertDialogFragment.show(fragmentManager, "Sample Fragment");
        }else{
            if(adapter.deletable) {
                bundle.putStringArray("opciones", "Detalle,Borrar".split(","));
            }else{
                bundle.putStringArray("opciones", "Detalle".split(","));
            }
            alertDialogFragment.setArguments(bundle);
            alertDialogFragment.show(fragmentManager, "Sample Fragment");
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        AuthorizationCardHolder viewHolder = (AuthorizationCardHolder) holder;

        // Visibility is set on every bind because holders are recycled; number and state texts are
        // hidden for surveys.
        viewHolder.clientText.setVisibility(View.VISIBLE);
        viewHolder.numberText.setVisibility(View.GONE);
        viewHolder.descriptionText.setVisibility(View.VISIBLE);
        viewHolder.stateText.setVisibility(View.GONE);


        Resources resources = context.getResources();
        final Drawable d = androidx.core.content.res.ResourcesCompat.getDrawable(resources, R.mipmap.encuesta, null);

        viewHolder.image.setImageDrawable(d);


        if(!this.colorHex.equals("")){
            viewHolder.image.setColorFilter(Color.parseColor(this.colorHex), PorterDuff.Mode.SRC_IN);
        }

        viewHolder.titleText.setText( "ENCUESTA | " + items.get(position).getNroEncuesta());

        // dateText3 shows the survey's nombre, not a date.
        final String date = items.get(position).getNombre();
        viewHolder.dateText3.setText(date);
        viewHolder.titleText.setTypeface(null, Typeface.BOLD);

        viewHolder.identifierText.setText(items.get(position).id);

        // fecha must look like year-month-day, a space, then hour:minute with optional seconds. A
        // value without the space, two dashes or a colon throws ArrayIndexOutOfBoundsException.
        // For example YYYY-MM-DD hh:mm:ss is shown as "Fecha: DD/MM/YYYY hh:mmhs", with the
        // seconds dropped.
        String[] separated = items.get(position).fecha.split(" ");
        String fecha = separated[0];
        String hora = separated[1];

        String[] FechaSplit = fecha.split("-");

        String dia = FechaSplit[2];
        String mes = FechaSplit[1];
        String anio = FechaSplit[0];

        String[] HoraSplit = hora.split(":");
        String h = HoraSplit[0];
        String m = HoraSplit[1];


        hora = h + ":" + m;


        final String description = "Fecha: " + (dia + "/" + mes + "/" + anio + " " + hora + "hs");
        viewHolder.descriptionText.setText(description);

        final String client = items.get(position).getDesc();
        viewHolder.clientText.setText(client);


        CardView cardView = (CardView) viewHolder.itemView.findViewById(R.id.cardView);

        // estado "1" is green, "0" and "2" yellow, "3" red. Null or any other value shows the
        // layout's default card background.
        if (defaultCardColor == null) defaultCardColor = cardView.getCardBackgroundColor();
        cardView.setCardBackgroundColor(defaultCardColor);
        if(items.get(position).estado!=null){
            switch(items.get(position).estado) {
                case "2":
                    cardView.setCardBackgroundColor(Color.parseColor("#FFFF8D"));
                    break;
                default:
                    break;
                case "3":
                    cardView.setCardBackgroundColor(Color.parseColor("#FF8A80"));
                    break;
                case "1":
                    cardView.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                    break;
                case "0":
                    cardView.setCardBackgroundColor(Color.parseColor("#FFFF8D"));
                    break;
            }

        }



        // Both the card and the options button carry the row position as their tag, and the
        // options button is made visible on every bind.
        viewHolder.itemView.setTag(position);
        viewHolder.optionsButton.setTag(position);
        viewHolder.optionsButton.setVisibility(View.VISIBLE);

        // New listeners are created on each bind and are given only the adapter, not the position.
        viewHolder.itemView.setOnLongClickListener(new ItemLongClickListener(this));
        viewHolder.optionsButton.setOnClickListener(new CantidadClickListener(this));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the standard card layout, so onBindViewHolder can cast holders to
        // AuthorizationCardHolder without checking viewType.
        View v = UiHelpers.inflateLayoutAttach(parent, R.layout.fragment_cardview_estandar, parent, false);
        return new AuthorizationCardHolder(v);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}

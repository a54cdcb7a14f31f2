/*
 * Lists surveys as standard cards, reusing AuthorizationCardHolder. Each card shows the id and
 * name, the validity date and question count, and a one-line description, with the icon tinted in
 * the survey module's color when one is set. Clicks on the content, on the options button and, for
 * surveys that already hold answers in jsonmarcada, on a check button go to listener classes built
 * with this adapter. The listener field is taken from the parent's context in onCreateViewHolder.
 */
package adaptadores;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;

import modelos.EncuestabaseModel;

import viewholders.AuthorizationCardHolder;

public final class EncuestaAdapter2 extends BaseListAdapter<EncuestabaseModel, RecyclerView.ViewHolder>{

    public final Context context;
    public String color;
    public EncuestaAdapter2.EncuestaListener listener;

    public interface EncuestaListener {
        void onEncuestaSelected(EncuestabaseModel autorizacional);

        void onClickContent(View view);
    }

    public EncuestaAdapter2(Context context, ArrayList<EncuestabaseModel> arrayList) {
        super(arrayList);
        this.color = "";
        this.context = context;
        AppDatabase.getInstance(context);
        // An empty color leaves the icon untinted in onBindViewHolder; any other value goes to
        // Color.parseColor, which throws IllegalArgumentException for a string it cannot parse.
        this.color = HelperApp.getModuleColor(context, "realizar encuesta");

    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AuthorizationCardHolder holder = (AuthorizationCardHolder) viewHolder;
        // The state, detail and number texts belong to the shared card layout and stay hidden for
        // surveys.
        holder.stateText.setVisibility(View.GONE);
        holder.detailText.setVisibility(View.GONE);
        holder.numberText.setVisibility(View.GONE);
        holder.descriptionText.setVisibility(View.VISIBLE);
        holder.image.setImageDrawable(context.getResources().getDrawable(R.mipmap.encuesta, null));
        if (!this.color.equals("")) {
            holder.image.setColorFilter(Color.parseColor(this.color), PorterDuff.Mode.SRC_IN);
        }
        holder.titleText.setText(this.items.get(position).id + " | " + this.items.get(position).nombre);
        ((CardView) holder.itemView.findViewById(R.id.cardView)).setCardBackgroundColor(Color.parseColor("#CCFF90"));//#CCFF90 verde
        holder.titleText.setTypeface(null, Typeface.BOLD);

        String id = this.items.get(position).id;
        holder.identifierText.setText(id);

        // fecha_hasta viene como "yyyy-MM-dd HH:mm:ss"; se muestra como dd/MM/yyyy
        String[] fecha = this.items.get(position).fecha_hasta.split(" ");
        // A date part made of three dash-separated pieces a-b-c is shown as c/b/a; any other shape
        // is shown as the raw text before the first space.
        String[] fecha2 = fecha[0].split("-");
        String stringFecha = fecha[0];
        if (fecha2.length == 3) {
            stringFecha = fecha2[2] + "/" + fecha2[1] + "/" + fecha2[0];
        }
        holder.dateText3.setText("Vigencia: " + stringFecha + " | Preguntas: " + this.items.get(position).preguntas);

        holder.descriptionText.setText(this.items.get(position).descripcion);
        holder.descriptionText.setTypeface(null, Typeface.ITALIC);
        holder.descriptionText.setEllipsize(TextUtils.TruncateAt.END);
        holder.descriptionText.setMaxLines(1);
        holder.itemView.setOnLongClickListener(new NoOpLongClickListener());
        holder.contentLayout.setOnClickListener(new ContentClickListener(this));

        // The button carries the position as its tag, while the listener itself holds only the
        // adapter.
        holder.optionsButton.setTag(position);
        holder.optionsButton.setVisibility(View.VISIBLE);
        holder.optionsButton.setOnClickListener(new ItemSelectClickListener(this));

        String responses = this.items.get(position).jsonmarcada;
        // The button is hidden first because holders are reused, so a card bound earlier for an
        // answered survey would otherwise keep showing it.
        holder.authButton.setVisibility(View.GONE);
        //si tiene datos el campo jsonmarcada
        if(responses != null && !responses.isEmpty()) {
            // The answers string itself becomes the tag, and the button is shown only when
            // jsonmarcada is neither null nor empty.
            holder.authButton.setTag(responses);
            holder.authButton.setVisibility(View.VISIBLE);
            holder.authButton.setImageDrawable(context.getDrawable(R.mipmap.ic_check_verde));
            holder.authButton.setOnClickListener(new EncuestaDetailClickListener(this));
        }


    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast throws ClassCastException unless the parent's context implements
        // EncuestaListener, and listener stays null until the first holder is created.
        this.listener = (EncuestaAdapter2.EncuestaListener) parent.getContext();
        View view = UiHelpers.inflateLayoutAttach(parent, R.layout.fragment_cardview_estandar, parent, false);

        return new AuthorizationCardHolder(view);
    }

    public int getItemCount() {
        return this.items.size();
    }
}

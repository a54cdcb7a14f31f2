/*
 * Binds a list of companies to RecyclerView cards, filling in code, name, formatted tax id,
 * address, start date, gross income and responsibility type. onCreateViewHolder must run before
 * any binding, because it sets the context, the callback and the thumbnail size that
 * onBindViewHolder reads. Each card starts with an initials avatar. When the company has a
 * non-empty image URL, Glide loads that image into the view instead.
 */
package adaptadores;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import drawables.AvatarDrawable;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.List;

import modelos.EmpresaModel;

import viewholders.ClientCardHolder;

public final class EmpresaAdapter extends RecyclerView.Adapter {
    public final List<EmpresaModel> empresas;
    public StringCallback listener;
    public Context context;
    public int thumbSize;
    public int smallThumbSize;

    public EmpresaAdapter(List<EmpresaModel> empresas) {
        this.empresas = empresas;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ClientCardHolder holder = (ClientCardHolder) viewHolder;
        StringBuilder addressChain = new StringBuilder().append(empresas.get(position).domicilio).append(" | ").append(empresas.get(position).localidad);
        String start_date = empresas.get(position).inicio_actividad;
        try {
            // If conversion throws, the raw yyyy-MM-dd value stays in start_date and is shown as
            // is.
            start_date = HelperApp.convertDate(start_date, "yyyy-MM-dd", "dd/MM/yyyy");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String avatar = empresas.get(position).imagen;
        String clientName = empresas.get(position).nombre;
        AvatarDrawable drawable = HelperApp.createInitialsDrawable(thumbSize, clientName);
        // Clearing any earlier Glide load on a recycled view keeps an image for a previous row
        // from arriving late over this row's avatar.
        com.bumptech.glide.Glide.with(this.context).clear(holder.image);
        // A null or empty image URL both fall back to the initials drawable.
        if (avatar == null) {
            holder.image.setImageDrawable(drawable);
        } else if (avatar.equals("")) {
            holder.image.setImageDrawable(drawable);
        } else {
            com.bumptech.glide.RequestBuilder<Drawable> response = com.bumptech.glide.Glide.with(this.context).load(avatar);
            response.listener(new DrawableTarget(holder, drawable));
            response.into(holder.image);
        }
        holder.idText.setText(empresas.get(position).codigo);
        holder.titleText.setText(clientName);
        String cuit = HelperApp.formatCuit(empresas.get(position).cuit);
        holder.cuitText.setText(cuit);
        holder.addressText.setText(addressChain.toString());
        holder.dateText.setText(start_date);
        String incomeData = empresas.get(position).ingresos_brutos;
        holder.incomeText.setText(incomeData);
        // The responsibility type code is resolved to display text through the app database on
        // every bind.
        String responsibleType = AppDatabase.getInstance(context).getTipoRes(empresas.get(position).tipo_responsable);
        holder.responsibleText.setText(responsibleType);
        SearchClickListener cardOnclickListener = new SearchClickListener(this, holder);
        holder.optionsIcon.setOnClickListener(cardOnclickListener);
        // A long press hands the card to CopyLongClickListener, matching the copyText callback
        // below.
        holder.itemView.setOnLongClickListener(new CopyLongClickListener(this, holder));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = UiHelpers.inflateLayoutAttach(parent, R.layout.empresa_item, parent, false);
        // The context is taken from the parent each time a holder is created, and later binds
        // reuse it.
        context = parent.getContext();
        // The hosting activity must implement StringCallback, or this cast throws
        // ClassCastException.
        listener = (StringCallback) this.context;

        try {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);

            // The thumbnail is 2.5% of the longer screen side. On a 1080x1920 screen, 1920*2.5 =
            // 4800, giving thumbSize 48 and smallThumbSize 40. The compound assignment truncates
            // back to int.
            int screenSize = (metrics.widthPixels > metrics.heightPixels) ? metrics.widthPixels : metrics.heightPixels;
            screenSize *= 2.5;
            this.thumbSize = screenSize / 100;
            this.smallThumbSize = screenSize / 120;

            boolean isTablet = this.context.getResources().getBoolean(R.bool.isTablet);

            // Tablets use the smaller size for the avatar.
            if (isTablet) {
                this.thumbSize = this.smallThumbSize;
            }
        } catch (Exception ignored) {
            // These fixed sizes apply when the display metrics or the isTablet resource can't be
            // read.
            this.thumbSize = 45;
            this.smallThumbSize = 30;
        }

        return new ClientCardHolder(itemView);
    }

    @Override
    public final int getItemCount() {
        return empresas.size();
    }

    /**
     * Callbacks the hosting activity must provide; onCreateViewHolder casts the context to this
     * type.
     */
    public interface StringCallback {
        void onResult(String value);

        /** A long press on a card: its code is copied. */
        void copyText(String value);
    }
}

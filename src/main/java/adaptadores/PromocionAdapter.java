/*
 * Shows promotion images in a RecyclerView, loading each through Glide. The image URL joins a base
 * URL, built once in the constructor, with the promo's image name. The base URL comes from the
 * server host stored in the local database plus the third value of the listener's getData(). The
 * hosting Context also serves as the PromocionListener. Image and title clicks go to listener
 * objects that receive this adapter, and each bind records the promo and image view it just bound
 * in the selection fields.
 */
package adaptadores;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.gartevik.glisergo.R;

import java.util.ArrayList;

import helper.AppDatabase;
import modelos.PromocionModel;
import viewholders.ImageViewHolder;

public final class PromocionAdapter extends BaseListAdapter<PromocionModel, RecyclerView.ViewHolder> {
    
    // Constantes y contexto
    public final int maxWidth;
    public final Context context;
    public final String baseUrl;
    /**
     * The same object as context, cast in the constructor; a context that does not implement the
     * interface makes construction throw ClassCastException.
     */
    public final PromocionListener listener;

    // Estados de selección
    public PromocionModel selectedPromocion;
    public SelectableRoundedImageView selectedImage;

    // Configuración
    public final boolean grouped;
    
    /**
     * Constructor para inicializar el adaptador con los datos necesarios.
     */
    public PromocionAdapter(Context context, ArrayList<PromocionModel> promociones, boolean grouped) {
        super(promociones);
        this.context = context;
        this.items = promociones;
        this.grouped = grouped;
        this.listener = (PromocionAdapter.PromocionListener) context;
        String host = "";
        // Host is the fourth column of the first "SERVER" row. With no row it stays empty and the
        // URL starts with "/uploads/"; on any exception it becomes "ocupado".
        try {
            AppDatabase db = AppDatabase.getInstance(context);
            Cursor cursor = db.getAppMaster("SERVER");
            try {
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    host = cursor.getString(3);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            host = "ocupado";
        }

        String idcodigo = listener.getData()[2];
        this.baseUrl = host + "/uploads/" + idcodigo + "/glisergoimgs/promos/";
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        // 70% of the screen width in pixels using integer arithmetic; for example, a width of 1080
        // gives 756.
        maxWidth = size.x * 70 / 100;
    }
    
    // ------------------------ Métodos principales de RecyclerView.Adapter ------------------------

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = grouped ? R.layout.fragment_cardview_promocion_group : R.layout.fragment_cardview_promocion;
        View view = UiHelpers.inflateLayoutAttach(parent, layoutId, parent, false);

        // Card width is capped only for a grouped list with two or more promos; a single grouped
        // card keeps its layout width.
        if (grouped && items.size() > 1) {
            view.getLayoutParams().width = maxWidth;
        }

        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder vh = (ImageViewHolder) holder;
        PromocionModel promo = items.get(position);
        Context context = this.context;
        String imgUrl = baseUrl + promo.getImg();

        com.bumptech.glide.RequestBuilder request = com.bumptech.glide.Glide.with(context).load(imgUrl);
        request.thumbnail(com.bumptech.glide.Glide.with(context).load(R.raw.loading));
        // Glide's placeholder while loading is the raw "loading" resource, and its result callback
        // receives this adapter and holder.
        request.listener(new ImageLoadCallback3(this, vh));
        request.into(vh.image);

        // Click en imagen
        vh.image.setTag(promo);
        vh.image.setOnClickListener(new PromocionClickListener(this, vh));
        // Names the image view with the promo id, the name Android matches in shared-element
        // transitions.
        vh.image.setTransitionName(promo.getId());

        // Click en título
        vh.titleText.setTag(promo);
        vh.titleText.setOnClickListener(new PromotionClickListener(this));

        // Overwritten on every bind, so these hold the promo and image of the last row bound.
        selectedPromocion = promo;
        selectedImage = vh.image;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // ------------------------ Interface ------------------------

    public interface PromocionListener {
        void onPromocionClick(PromocionModel promocion, SelectableRoundedImageView imageView);
        String[] getData();
    }

}

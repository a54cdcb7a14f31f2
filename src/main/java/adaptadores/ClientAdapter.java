/*
 * RecyclerView adapter for client cards. Each row shows an image or an initials avatar, an id and
 * name title, a hyphenated CUIT, latitude, longitude and identifier. onCreateViewHolder fills the
 * shared context, listener, database helper, image base URL and avatar sizes, so binding relies on
 * a holder having been created first. Clicks and long clicks go to listener objects that capture
 * the row position.
 */
package adaptadores;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.HashMap;

import modelos.ClienteModel;
import viewholders.LocationCardHolder;

public final class ClientAdapter extends BaseListAdapter<ClienteModel, LocationCardHolder> {

    /**
     * Callbacks the hosting screen must implement; onCreateViewHolder casts the parent's context
     * to this type, so any other context throws ClassCastException.
     */
    public interface ClientListener {

        void onClientSelected(ClienteModel client, boolean longClick);

        void onItemMenuClick(View anchor, int position);
    }

    /**
     * User key passed to resolveEmpresa to choose the company segment of the image URL.
     */
    public final String userKey;
    public Context context;
    public AppDatabase dbHelper;
    public String imageUrl;
    public ClientListener listener;
    /**
     * Avatar font sizes in pixels, derived from the screen's larger dimension in
     * onCreateViewHolder.
     */
    public int imageSize, smallImageSize;

    public ClientAdapter(String usuario, ArrayList<ClienteModel> clientes) {
        super(clientes);
        userKey = usuario;
        new HashMap();
    }

    @Override
    public void onBindViewHolder(LocationCardHolder imageHolder, int position) {
        LocationCardHolder imageHolder2 = imageHolder;
        final int pos = position;
        // Only clients with destacado equal to 1 load the remote image, from the adapter-wide
        // imageUrl. All other clients get generated initials in the auxiliary view.
        if (this.items.get(position).getDestacado() == 1) {
            RequestBuilder<Drawable> loadingRequest = Glide.with(this.context).load(this.imageUrl);
            loadingRequest.listener(new DrawableLoadListener(this, imageHolder2, position));
            loadingRequest.into(imageHolder2.circleImage);
        } else {
            imageHolder2.auxImage.setVisibility(View.VISIBLE);
            imageHolder2.circleImage.setVisibility(View.GONE);
            loadInitials(imageHolder2.auxImage, pos);
        }
        StringBuilder clientStr = new StringBuilder();
        // The web id is shown when present; an empty web id falls back to the local identificador.
        String cid = this.items.get(position).getIdweb().equals("")
                ? this.items.get(position).getIdentificador()
                : this.items.get(position).getIdweb();
        clientStr.append(cid + " | ");
        String clientName = StringViewUtils.appendClientName(this.items.get(position), clientStr);

        String cuit;
        if (this.items.get(position).getCuit().equals("")) {
            imageHolder2.codText.setVisibility(View.GONE);
        } else {
            cuit = this.items.get(position).getCuit();
            // A CUIT without hyphens is split into two digits, the middle and the last digit. For
            // example, "20123456789" becomes "20" + "12345678" + "9", giving "20-12345678-9".
            // Strings shorter than two characters throw, so the raw value is shown and an error is
            // logged.
            if (!cuit.contains("-")) {
                try {
                    cuit = cuit.substring(0, 2) + "-" + cuit.substring(2, cuit.length() - 1) + "-" + cuit.substring(cuit.length() - 1, cuit.length());
                } catch (Exception e2) {
                    Log.e("ClienteAdapter", "formato de cuit incorrecto");
                }
            }
            imageHolder2.codText.setVisibility(View.VISIBLE);
            imageHolder2.codText.setText(cuit);
        }

        // The cuit variable is reused to carry the latitude and then the longitude text.
        cuit = this.items.get(position).getRws_lat();
        imageHolder2.latText.setText(cuit);

        cuit = this.items.get(position).getRws_lng();
        imageHolder2.lngText.setText(cuit);

        imageHolder2.titleText.setText(clientName);

        String identificador = items.get(position).getIdentificador();
        imageHolder2.identifierText.setText(identificador);

        // pos is fixed when the row is bound, so the listeners report the position from bind time.
        imageHolder2.itemView.setOnClickListener(new PositionClickListener(this, pos));
        imageHolder2.itemView.setOnLongClickListener(new ClienteLongClickListener2(this, imageHolder2, pos));
    }

    @Override
    public LocationCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        // The listener comes from the parent's context, so it is replaced each time a holder is
        // created.
        this.listener = (ClientListener) context;
        this.dbHelper = AppDatabase.getInstance(context);

        String direccionServidor = "";
        try {
            AppDatabase db = AppDatabase.getInstance(context);
            // Same lookup as elsewhere: column index 3 of the first "SERVER" row, left empty when
            // there is no row and set to "ocupado" on any exception.
            Cursor rs = db.getAppMaster("SERVER");
            if (rs != null) {
                if (rs.getCount() > 0) {
                    rs.moveToFirst();
                    direccionServidor = rs.getString(3);
                }
                rs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            direccionServidor = "ocupado";
        }
        String empresa = dbHelper.resolveEmpresa(userKey);

        new HelperApp(context).initialize();
        this.imageUrl = HelperApp.buildUrl(direccionServidor, "/uploads/", empresa);

        try {
            DisplayMetrics outMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(outMetrics);
            int ancho = outMetrics.widthPixels;
            int alto = outMetrics.heightPixels;
            // Uses the larger screen side. For a 1080×2400 screen, aux is 2400×2.5 = 6000, so
            // imageSize is 60 and smallImageSize is 50; tablets use the smaller value.
            if (ancho <= alto) {
                ancho = alto;
            }
            double aux = (double) ancho * 2.5D;
            imageSize = (int) (aux / 100D);
            smallImageSize = (int) (aux / 120D);
            if (context.getResources().getBoolean(R.bool.isTablet))
                imageSize = smallImageSize;
        } catch (Exception fae) {
            // If reading display metrics fails, both sizes fall back to 30 pixels.
            imageSize = smallImageSize = 30;
        }
        View v = UiHelpers.inflateLayoutAttach(parent, R.layout.layout_client_anclado, parent, false);
        LocationCardHolder pvh = new LocationCardHolder(v);

        return pvh;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Draws the first two characters of the client name on an AvatarDrawable, using imageSize as
     * the font size. A name shorter than two characters, or a null name, throws and falls back to
     * the model's image resource.
     */
    public final void loadInitials(ImageView imageView, int position) {
        try {
            String name = items.get(position).getName();
            int color = palette.ColorPalette.DEFAULT.pickColor();
            drawables.AvatarDrawable.AvatarDrawableBuilder builder = new drawables.AvatarDrawable.AvatarDrawableBuilder();
            builder.textColor = Color.WHITE;
            builder.typeface = Typeface.DEFAULT;
            builder.fontSize = imageSize;
            builder.bold = true;
            imageView.setImageDrawable(builder.build(color, name.substring(0, 2)));
        } catch (Exception e) {
            imageView.setImageResource(items.get(position).getImage());
        }
    }
}

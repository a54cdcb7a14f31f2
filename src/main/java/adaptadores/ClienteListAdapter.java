/*
 * Binds ClienteModel rows to layout_client_v2 cards and routes every click through small listener
 * classes that receive this adapter, the holder and/or the row position. onCreateViewHolder runs
 * first and fills the shared state that the bind needs: the host context cast to ClienteListener,
 * the database helper, the image base URL and the avatar font sizes. onBindViewHolder then reads
 * one ClienteModel and sets each text, background, icon tint and listener for that row. The
 * vendor-name cache lives as long as the adapter.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.HashMap;
import java.util.List;

import modelos.ClienteModel;
import drawables.AvatarDrawable;
import drawables.AvatarDrawable.AvatarDrawableBuilder;
import palette.ColorPalette;
import viewholders.ClientDetailHolder;

/**
 * Adapter for the main client list (ClienteLista). Each row shows an avatar or server image, CUIT,
 * visit condition, a status background, the seller, and contact icons. A tap on the row hands it to
 * the list's onItemMenuClick; each icon goes to the list's ClienteListener.
 */
public final class ClienteListAdapter extends BaseListAdapter<ClienteModel, RecyclerView.ViewHolder> {

    /**
     * Set in onCreateViewHolder from the parent's context, which must implement ClienteListener or
     * the cast throws ClassCastException. CancelClickListener4 reaches the host through this
     * field.
     */
    public ClienteListener clienteListener;
    public Context context;
    /**
     * Avatar font size in pixels, computed in onCreateViewHolder from the screen's longer side and
     * read by loadImage.
     */
    public int imageSize;
    /**
     * The smaller size, the longer side times three divided by 120; it replaces imageSize on
     * tablets.
     */
    public int smallImageSize;
    public AppDatabase dbHelper;
    public final boolean selectMode;
    /**
     * Key passed to resolveEmpresa when building serverUrl and to getNombreVendedor when looking
     * up vendor names.
     */
    public final String cuitField;
    public final boolean showNotes;
    public final boolean useLocality;
    /**
     * Remote image URL used by every highlighted row; rebuilt on each onCreateViewHolder call.
     */
    public String serverUrl;
    /**
     * Maps a vendor code to its name and is filled lazily during bind. Empty names are never
     * stored, so a code without a name is looked up in the database again on every bind.
     */
    public final HashMap<String, String> cache;

    /**
     * Draws a rounded text avatar from the first two characters of the client's name, so "Garcia"
     * becomes "Ga", in the colour ColorPalette.DEFAULT.pickColor returns. A null name or one
     * shorter than two characters makes substring throw, and the catch shows the model's image
     * resource instead.
     */
    public final void loadImage(ImageView img, int position) {
        try {
            String name = this.items.get(position).getName();
            int color = ColorPalette.DEFAULT.pickColor();
            AvatarDrawableBuilder builder = new AvatarDrawableBuilder();
            builder.textColor = Color.WHITE;
            builder.typeface = Typeface.DEFAULT;
            builder.fontSize = this.imageSize;
            builder.rounded = true;
            AvatarDrawable drawable = builder.build(color, name.substring(0, 2));
            img.setImageDrawable(drawable);
        } catch (Exception e) {
            img.setImageResource(this.items.get(position).getImage());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context is stored here rather than in the constructor, so onBindViewHolder depends
        // on a holder having been created first.
        this.context = parent.getContext();
        clienteListener = (ClienteListener) context;
        dbHelper = AppDatabase.getInstance(this.context);

        String serverResult;
        try {
            // The server value is column 3 of the first SERVER master row. No row gives an empty
            // string and any exception gives "ocupado", so serverUrl is always built. The cursor
            // is closed in the finally block on both paths.
            Cursor c = AppDatabase.getInstance(context).getAppMaster("SERVER");
            try {
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    serverResult = c.getString(3);
                } else {
                    serverResult = "";
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            serverResult = "ocupado";
        }

        String empresaResult = dbHelper.resolveEmpresa(this.cuitField);
        (new HelperApp<>(this.context)).getSavedUser();
        // serverUrl is built from the server value, "/uploads/" and the company that
        // resolveEmpresa returns for cuitField; highlighted rows load it in onBindViewHolder.
        this.serverUrl = HelperApp.joinStrings(serverResult, "/uploads/", empresaResult);

        try {
            int size;
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);

            // Taking the longer side makes the result the same in portrait and landscape. For
            // example, 1080x1920 gives 1920 times 3, which is 5760, so imageSize is 57 and
            // smallImageSize is 48 after integer division.
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            if (width <= height) width = height;
            width *= 3;

            int value = width / 100;
            this.imageSize = value;
            this.smallImageSize = width / 120;

            // Tablets use the smaller size for the avatar text.
            if (context.getResources().getBoolean(R.bool.isTablet)) {
                size = this.smallImageSize;
            } else {
                size = this.imageSize;
            }
            this.imageSize = size;
        } catch (Exception e2) {
            // Any failure reading the display falls back to the fixed sizes 45 and 30.
            this.imageSize = 45;
            this.smallImageSize = 30;
        }

        View v = UiHelpers.inflateLayoutAttach(parent, R.layout.layout_client_v2, parent, false);

        return new ClientDetailHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ClientDetailHolder holderObj = (ClientDetailHolder) holder;

        // Highlighted clients (destacado 1) load serverUrl through Glide, with an
        // ImageLoadListener that receives the holder and position. Other rows first clear any
        // Glide request still attached to this recycled ImageView, so a late image from an earlier
        // row cannot replace the avatar.
        if (items.get(position).getDestacado() == 1) {
            RequestBuilder<Drawable> glideRequest = Glide.with(this.context)
                    .load(this.serverUrl);
            glideRequest.listener(new ImageLoadListener(this, holderObj, position));
            glideRequest.into(holderObj.image);
        } else {
            Glide.with(this.context).clear(holderObj.image);
            this.loadImage(holderObj.image, position);
        }

        // An empty CUIT hides the field; getCuit must not return null here.
        if (items.get(position).getCuit().equals("")) {
            holderObj.codText.setVisibility(View.GONE);
        } else {
            holderObj.codText.setVisibility(View.VISIBLE);
            String cuit = items.get(position).getCuit();
            // A CUIT without dashes is split into its first two characters, the middle and the
            // last character, so "20123456789" becomes "20-12345678-9". A string shorter than
            // three characters throws, is logged and is shown unformatted.
            if (!cuit.contains("-")) {
                try {
                    cuit = cuit.substring(0, 2) + "-" + cuit.substring(2, cuit.length() - 1) + "-" + cuit.substring(cuit.length() - 1, cuit.length());
                } catch (Exception e) {
                    Log.e("ClienteAdapter", "formato de cuit incorrecto");
                }
            }
            holderObj.codText.setText(cuit);
        }

        // Only the second comma-separated part of the visit detail is shown, so "A,B" shows "B".
        // Without a comma, partes[1] throws, the trace is printed and the whole string is shown.
        // An empty detail hides the condition layout.
        String visitDetail = items.get(position).getDetallevisitas();
        if (visitDetail.equals("")) {
            holderObj.condicionLayout.setVisibility(View.GONE);
        } else {
            holderObj.condicionLayout.setVisibility(View.VISIBLE);
            try {
                String[] partes = visitDetail.split(",");
                visitDetail = partes[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
            holderObj.visitaText.setText(visitDetail);
        }

        holderObj.latText.setText(items.get(position).getRws_lat());
        String lng = items.get(position).getRws_lng();

        // lngText gets the longitude. The builder returned then gets the idweb, or the
        // identificador when idweb is empty, followed by " | ", and appendClientName adds the name
        // to form the title.
        StringBuilder sb = UiHelpers.setTextReturnBuilder(holderObj.lngText, lng)
                .append(items.get(position).getIdweb().equals("") ? items.get(position).getIdentificador() : items.get(position).getIdweb())
                .append(" | ");
        holderObj.titleText.setText(StringViewUtils.appendClientName(items.get(position), sb));

        // CancelClickListener4 reads this identificador back from the row to find the client.
        holderObj.identifierText.setText(items.get(position).getIdentificador());
        holderObj.webIdText.setText(items.get(position).getIdweb());

        final String localidad = items.get(position).getProvince();
        final String domicilio = items.get(position).getLocation();
        // The " | " separator is used only when both the location and the province are non-null
        // and non-empty.
        boolean hasAddress = localidad != null && domicilio != null && !localidad.isEmpty() && !domicilio.isEmpty();
        String locality = UiHelpers.concatThree(domicilio, hasAddress ? " | " : "", localidad);
        holderObj.descriptionText.setText(locality);

        LinearLayout left = holderObj.itemView.findViewById(R.id.linearLayout);
        // Sets the background by enable status, and "0" and "2" share a colour. Any other value
        // sets nothing, so the row keeps the background from its previous bind.
        switch (items.get(position).getEnable()) {
            case "":
                left.setBackgroundColor(Color.WHITE);
                break;
            case "0":
                left.setBackgroundColor(Color.parseColor("#FFFF8D"));
                break;
            case "1":
                left.setBackgroundColor(Color.parseColor("#CCFF90"));
                break;
            case "2":
                left.setBackgroundColor(Color.parseColor("#FFFF8D"));
                break;
            case "3":
                left.setBackgroundColor(Color.parseColor("#FF8A80"));
                break;
            default:
                break;
        }

        // A tap on the data area goes to SelectableClickListener with mode 1, and a long press
        // goes to ClienteLongClickListener.
        SelectableClickListener selectableClickListener = new SelectableClickListener(this, position, 1);
        holderObj.datosLayout.setOnClickListener(selectableClickListener);
        holderObj.datosLayout.setOnLongClickListener(new ClienteLongClickListener(this, holderObj, position));
        holderObj.optionsButton.setVisibility(View.VISIBLE);

        // In select mode the options button goes to DeliveryAddressClickListener. Otherwise it
        // uses ClienteClickListener4 with kind 0, while the address icon below uses kind 1.
        if (this.selectMode) {
            holderObj.optionsButton.setOnClickListener(new DeliveryAddressClickListener(this, holderObj, position));
        } else {
            holderObj.optionsButton.setOnClickListener(new ClienteClickListener4(this, holderObj, position,0));
        }

        if (showNotes) {
            String codVendedor = items.get(position).getVendedor();
            String vendedorName = "";

            holderObj.vendedorLayout.setVisibility(View.VISIBLE);
            holderObj.vendedorIdText.setText(codVendedor);

            // The cache is checked first, and only a non-empty database result is added to it. A
            // found name is shown after " | "; otherwise the text is cleared.
            if (cache.containsKey(codVendedor)) {
                vendedorName = cache.get(codVendedor);
            } else {
                vendedorName = dbHelper.getNombreVendedor(items.get(position).getVendedor(), this.cuitField, this.useLocality);
                if (!vendedorName.equals("")) {
                    cache.put(codVendedor, vendedorName);
                }
            }

            TextView textView = holderObj.vendedorNameText;
            if (vendedorName.equals("")) {
                textView.setText("");
            } else {
                textView.setText(" | ".concat(vendedorName));
            }
            textView.setSingleLine(true);
        }

        // A latitude or longitude that is empty, "null" or "0" counts as missing. The marker stays
        // visible but grey, and ActionClickListener2 receives that flag.
        boolean sinUbicacion = this.items.get(position).getRws_lat().equals("") || this.items.get(position).getRws_lng().equals("") || this.items.get(position).getRws_lat().equals("null") || this.items.get(position).getRws_lng().equals("null") || this.items.get(position).getRws_lat().equals("0") || this.items.get(position).getRws_lng().equals("0");

        ImageView localizacion_resumido = holderObj.markerIcon;
        localizacion_resumido.setVisibility(View.VISIBLE);
        if (sinUbicacion) {
            localizacion_resumido.setColorFilter(Color.GRAY);
        } else {
            localizacion_resumido.setColorFilter(null);
        }

        localizacion_resumido.setOnClickListener(new ActionClickListener2(this, holderObj, sinUbicacion, position));

        ClienteClickListener4 domicilioClick = new ClienteClickListener4(this, holderObj, position,1);
        ImageView domicilio_resumido = holderObj.domicilioIcon;
        domicilio_resumido.setOnClickListener(domicilioClick);

        // The address icon keeps its own colour only when tieneDomicilios is "1"; any other value
        // greys it.
        if (this.items.get(position).getTieneDomicilios().equals("1")) {
            domicilio_resumido.setColorFilter(null);
        } else {
            domicilio_resumido.setColorFilter(Color.GRAY);
        }

        // Debt state 0 greys the comprobantes icon and 1 keeps its own colour. States 2 and 3 use
        // noti_verde and rojo_error_grid. Any other value leaves the filter from the previous
        // bind.
        int semaforo_deuda = items.get(position).getDeuda();
        ImageView deuda_resumido = holderObj.comprobantesIcon;
        switch (semaforo_deuda) {
            case 0:
                deuda_resumido.setColorFilter(Color.GRAY);
                break;
            case 1:
                deuda_resumido.setColorFilter(null); //default icon color
                break;
            case 2:
                deuda_resumido.setColorFilter(context.getResources().getColor(R.color.noti_verde));
                break;
            case 3:
                deuda_resumido.setColorFilter(context.getResources().getColor(R.color.rojo_error_grid));
                break;
        }

        deuda_resumido.setOnClickListener(new DispatchClickListener(0, this, holderObj));

        CancelClickListener4 infoClick = new CancelClickListener4(0, this, holderObj);
        ImageView info_icon = holderObj.infoIcon;
        info_icon.setOnClickListener(infoClick);

        // The WhatsApp image depends only on a valid phone number. The phone icon is coloured when
        // that number is valid or the client has a contact phone, and grey otherwise.
        boolean telefonoEncoded = HelperApp.isValidPhone(items.get(position).getTelephone());
        boolean isWho = !telefonoEncoded ? items.get(position).getTienetelefonocontacto() : true;
        int mode = isWho ? 1 : 0;

        Integer currentPos = position;
        ImageView phone_icon = holderObj.phoneIcon;
        // The phone, WhatsApp and email icons carry the row position as their tag, because their
        // listeners are built with only the adapter and a mode.
        phone_icon.setTag(currentPos);

        Integer currentPos2 = position;
        ImageView wp_icon = holderObj.whatsappIcon;
        wp_icon.setTag(currentPos2);

        wp_icon.setImageResource(telefonoEncoded ? R.mipmap.whatsapp : R.mipmap.ic_whatsapp_gray);

        if (mode != 0) {
            phone_icon.setColorFilter(null);
        } else {
            phone_icon.setColorFilter(Color.GRAY);
        }

        phone_icon.setOnClickListener(new ActionClickListener(this, 1));

        wp_icon.setOnClickListener(new MultiClickListener(0, this));

        // The email icon is grey when the mail is empty.
        boolean mailMode = !this.items.get(position).getMail().equals("");

        Integer mailPos = position;
        ImageView email_icon = holderObj.emailIcon;
        email_icon.setTag(mailPos);

        if (mailMode) {
            email_icon.setColorFilter(null);
        } else {
            email_icon.setColorFilter(Color.GRAY);
        }

        email_icon.setOnClickListener(new ActionClickListener(this, 0));

        // Non-empty info is HTML, shown in the web view in place of the description and price
        // list. The early return makes those two views visible again for rows without info.
        String info = this.items.get(position).getInfo();
        if (info.equals("")) {
            holderObj.infoWebView.setVisibility(View.GONE);
            holderObj.descriptionText.setVisibility(View.VISIBLE);
            holderObj.priceListLayout.setVisibility(View.VISIBLE);
            return;
        }

        holderObj.descriptionText.setVisibility(View.GONE);
        holderObj.priceListLayout.setVisibility(View.GONE);
        holderObj.infoWebView.setVisibility(View.VISIBLE);

        String mimeType = "text/html";
        String encoding = "utf-8";
        // Loaded as UTF-8 HTML with no base URL.
        holderObj.infoWebView.loadDataWithBaseURL(null, info, mimeType, encoding, null);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Implemented by the activity that hosts the list; onCreateViewHolder casts its context to
     * this type.
     */
    public interface ClienteListener {
        void onClienteDetail(@NonNull ClienteModel detalleCliente);
        void onClienteSelected(@NonNull ClienteModel detalleCliente);
        void onItemMenuClick(@NonNull View view, int position);
        void onGeolocalizarCliente(int position, @NonNull View view, boolean isChecked);
        void onClientSelected(@NonNull ClienteModel clienteModel, boolean isSelected);
        void onClientePhone(@NonNull ClienteModel detalleCliente);
        void onClienteShare(@NonNull ClienteModel detalleCliente);
        void onClienteNote(@NonNull ClienteModel detalleCliente);
        void onClienteEdit(@NonNull ClienteModel detalleCliente);
    }

    /**
     * cuitField must not be null. Each adapter starts with an empty vendor cache.
     */
    public ClienteListAdapter(@NonNull List<ClienteModel> clientes, boolean selectMode, @NonNull String cuitField, boolean useLocality, boolean showNotes) {
        super(clientes);

        this.selectMode = selectMode;
        this.cuitField = cuitField;
        this.showNotes = showNotes;
        this.useLocality = useLocality;
        this.cache = new HashMap<String, String>();
    }

}

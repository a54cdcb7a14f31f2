/*
 * Shows one catalog product taken from the fragment arguments, loading its data from the local
 * database in three chained AsyncTasks: curves, then variations, then images. Each task starts the
 * next from its onPostExecute, and all three share the single loadingDialog, which each task shows
 * before its work and dismisses after it. The variations stage parses each variation's attribute
 * JSON into the variationKeys, variationNames, variationValueIds and variationValueNames maps,
 * which updateVariantGrid, filterMediaByVariant and findSelectedVariationCode all read. After the
 * images load, an online device goes on to a network request through fetchVariationDetails. An
 * offline device filters the media by the selected variant, shows the first one and sets the add
 * button label. Taps on a thumbnail reach showMedia through onItemClick.
 */
package ui;

import adaptadores.MultiClickListener;
import adaptadores.MediaGridAdapter;
import adaptadores.StringViewUtils;
import adaptadores.VariantGridAdapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.gartevik.glisergo.DispatchingCallback;
import com.gartevik.glisergo.MultiCallbackListener;
import com.gartevik.glisergo.ProvinciaItemClickListener;
import com.gartevik.glisergo.R;

import dialogs.ProgressWaitDialog;

import helper.AppController;
import helper.AppDatabase;
import helper.HelperApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.CurvaModel;
import modelos.GenericModel;
import modelos.Media;
import modelos.ProductModel;
import modelos.UsuarioModel;
import modelos.VariacionModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogPageFragment extends Fragment implements AdapterView.OnItemClickListener {
    public static final int INITIAL_VALUE;

    public Context context;

    public ImageView mainImage;
    public WebView videoView;
    public TextView titleText;
    public TextView detailText;
    public ImageButton infoButton;
    public Button addButton;

    public TextView variantTitleText;
    public GridView variantGrid;

    public GridView thumbnailGrid;

    public ArrayList<CurvaModel> curves;
    public ArrayList<VariacionModel> variations;

    public ArrayList<String> variationKeys;

    /**
     * Maps each attribute id to the attribute's display name, taken from the first attribute entry
     * seen with that id.
     */
    public HashMap<String, String> variationNames; // title
    /**
     * Maps each attribute id to its value ids, in the order they occur across variations, with one
     * entry per occurrence.
     */
    public HashMap<String, ArrayList<String>> variationValueIds;
    /**
     * Maps each attribute id to a map from value id to value name; its size is the number of
     * distinct attributes, which decides the layout in updateVariantGrid and filterMediaByVariant.
     */
    public HashMap<String, HashMap<String, String>> variationValueNames;

    /**
     * Holds every image row found by MediaLoadTask; each run replaces the list instead of clearing
     * it.
     */
    public ArrayList<Media> allMedia;

    /**
     * Holds one media per distinct non-empty obs value, sorted by obs; it is handed to the variant
     * grid adapter.
     */
    public ArrayList<Media> variantMedia;
    /**
     * mediaAdapter is built with this list; filterMediaByVariant refills it through clear and
     * addAll and then notifies the adapter.
     */
    public ArrayList<Media> displayedMedia;

    public MediaGridAdapter mediaAdapter;
    public VariantGridAdapter variantAdapter;

    public ArrayList<String> extraCodes;
    public String validateQuantity;
    public String incrementFlag;
    public UsuarioModel user;
    public ClienteModel client;

    /**
     * Read from the "operacion" argument and sent as the operacion query parameter of the
     * variation request.
     */
    public int operation = 0;
    /**
     * When true, showMedia treats a media url as a local file path. mediaAdapter receives the
     * value it has when onViewCreated runs, which is still false at that point.
     */
    public boolean useLocalFiles = false;

    public ProgressWaitDialog loadingDialog;
    public ProductModel product;

    static {
        INITIAL_VALUE = 0;
    }

    /**
     * Shows the loading dialog and does not dismiss it. Reads the server base address, which is ""
     * when there is no SERVER row and the literal "ocupado" when the lookup throws. Builds a GET
     * url for the product's variation info and queues it on the shared Volley queue, with
     * DispatchingCallback(5) for the response and MultiCallbackListener(6) for the error.
     */
    public static void fetchVariationDetails(CatalogPageFragment fragment) {
        fragment.loadingDialog.show();

        final String paramvalue = HelperApp.getAuthorization(fragment.context);

        // server base address, column 3 of the SERVER entry
        String ip_actualizacion_consulta;
        try {
            AppDatabase ad = AppDatabase.getInstance(fragment.context);
            Cursor cursor = ad.getAppMaster("SERVER");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                ip_actualizacion_consulta = cursor.getString(3);
            } else {
                ip_actualizacion_consulta = "";
            }
            if (cursor != null) cursor.close();
        } catch (Exception ex) {

            ex.printStackTrace();
            ip_actualizacion_consulta = "ocupado";
        }

        String deviceId = HelperApp.getDeviceId();

        String productoCodigo = fragment.product.getIdentificador();

        // Keeps only the part before the first underscore, so "P100_2" is sent as "P100".
        if (productoCodigo.contains("_")) {
            productoCodigo = productoCodigo.split("_")[0];
        }

        String url =  String.format("%s%s?authorization=%s&mac=%s&id=%s&empresa=%s&producto=%s&operacion=%s",
                ip_actualizacion_consulta, "/apph/get/info/prod_variaciones", paramvalue,
                deviceId, fragment.user.getIdUsuario(), fragment.user.getPermisos().codigoempresa, productoCodigo, fragment.operation);

        // The StringRequest constructor that takes only a url and two listeners sends a GET
        // request.
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(url,
                 new DispatchingCallback(5, fragment), new MultiCallbackListener(6, fragment));

        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host must implement CatalogCallback; any other context makes this cast throw
        // ClassCastException.
        callback = (CatalogCallback) context;
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = requireContext();

        // This one dialog is shared by all three load tasks and by fetchVariationDetails.
        loadingDialog = new ProgressWaitDialog(context, getString(R.string.obteniendo_informacion), true);

        allMedia = new ArrayList<>();
        displayedMedia = new ArrayList<>();
        extraCodes = new ArrayList<>();
        variantMedia = new ArrayList<>();

        View view = inflater.inflate(R.layout.fragment_catalog_page, container, false);

        mainImage = view.findViewById(R.id.img_catalog_page_image);
        videoView = view.findViewById(R.id.web_catalog_page_video);
        titleText = view.findViewById(R.id.tv_catalog_page_titulo_general);
        detailText = view.findViewById(R.id.tv_catalog_page_detalle);
        infoButton = view.findViewById(R.id.ibtn_catalog_page_informacion);
        addButton = view.findViewById(R.id.btn_catalog_page_agregar);

        addButton.setOnClickListener(new ActionClickListener(this, 0));

        variantTitleText = view.findViewById(R.id.tv_catalog_page_titulo_variant);
        variantGrid = view.findViewById(R.id.grid_catalog_page_variantes);

        thumbnailGrid = view.findViewById(R.id.grid_catalog_page_miniaturas);

        ConstraintLayout navInfoLayout = view.findViewById(R.id.cl_info_catalog_page);

        return view;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();

        // Without a "Producto" parcelable the method returns before any listener, adapter or load
        // is set up, so product stays null.
        if(bundle == null ||  bundle.getParcelable("Producto") == null) {

            return;
        }

        product = bundle.getParcelable("Producto");

        client = bundle.getParcelable("cliente");
        user = bundle.getParcelable("usuario");

        validateQuantity = bundle.getString("validarcantidad");
        incrementFlag =bundle.getString("incrementar");

        bundle.getString("mode");

        operation = bundle.getInt("operacion");

        titleText.setText(product.getName());

        titleText.setOnLongClickListener(new PriceLongClickListener(this));

        infoButton.setOnClickListener(new ActionClickListener(this, 1));

        detailText.setText("Código: " + product.getIdentificador());

        mainImage.setOnClickListener(new MultiClickListener(13, this));

        mediaAdapter = new MediaGridAdapter(context, displayedMedia, useLocalFiles);

        // Single choice mode lets the grid hold one selected thumbnail at a time.
        thumbnailGrid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        thumbnailGrid.setAdapter(mediaAdapter);

        thumbnailGrid.setOnItemClickListener(this);

        // Starts the curves, variations and images chain; each later stage reads what the earlier
        // one stored on the fragment and on product.
        new CurvesLoadTask(context).execute(product.getIdentificador());
    }


    public CatalogCallback callback;
    @Override
    public final void onResume() {
        super.onResume();

        // Either adapter may still be null, for example when the arguments had no product or the
        // loads have not finished.
        if (mediaAdapter != null)
            mediaAdapter.notifyDataSetChanged();

        if (variantAdapter != null)
            variantAdapter.notifyDataSetChanged();

    }

    public final void dismissDialog() {
        // Checks for null and for a showing dialog, so every task and onDestroy can call it any
        // number of times.
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    @Override
    public final void onDestroy() {
        // Dismissed before destruction, because a dialog still showing when its activity is
        // destroyed leaks its window.
        dismissDialog();

        super.onDestroy();
    }

    /**
     * Does nothing when displayedMedia is empty; otherwise position must be a valid index into it.
     * Images go to mainImage, from a local file when useLocalFiles is set or through
     * HelperApp.loadImage otherwise. Other media play in the WebView as an embedded YouTube iframe
     * built from getUrlId. Finally the selection is marked in the thumbnail adapter.
     */
    public final void showMedia(int position) {

        if (displayedMedia.size() > 0) {

            Media media = displayedMedia.get(position);

            if (media.isImage()) {

                mainImage.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);

                String imagePath = media.getUrl();

                if (useLocalFiles) {

                    File image = new File(imagePath);

                    // When the file is missing, mainImage keeps whatever bitmap it showed before.
                    if (image.exists()) {

                        Bitmap myBitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
                        mainImage.setImageBitmap(myBitmap);
                    }

                } else {

                    HelperApp.loadImage(context, imagePath, mainImage);
                }

            } else {

                mainImage.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);

                String videoId = media.getUrlId();

                String frameVideo = "<html><body><iframe class=\"youtube-player\" " +
                        "type=\"text/html\" src=\"https://www.youtube.com/embed/" + videoId +
                                "?autoplay=1&vq=hd720\" " +
                            "style=\"position: relative; height: 100%; width: 100%;\" " +
                            "frameborder=\"0\"></body></html>";

                // The embedded player needs JavaScript, which a WebView has disabled by default.
                videoView.getSettings().setJavaScriptEnabled(true);
                videoView.loadDataWithBaseURL(null, frameVideo, "text/html", "utf-8", null);
            }

            // Records the index so the adapter can mark the current thumbnail, then redraws the
            // grid.
            mediaAdapter.selectedIndex = position;
            mediaAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        showMedia(position);
    }

    /**
     * Needs VariationsLoadTask to have built the maps first. With no attributes the title is
     * hidden. With exactly one attribute, such as id "1" named "Talle", the title shows "Talle"
     * and a VariantGridAdapter is built from that attribute's names, ids and variantMedia. With
     * two or more attributes only the title "Variaciones" is set, and variantAdapter keeps its
     * previous value, which is null on a first load.
     */
    public final void updateVariantGrid() {

        if (variationValueNames.size() == 0) {

            variantTitleText.setVisibility(View.GONE);
            variantTitleText.setText("");

        } else if (variationValueNames.size() == 1) {

            variantTitleText.setVisibility(View.VISIBLE);
            variantTitleText.setText(variationNames.get(variationKeys.get(0)));

            variantAdapter = new VariantGridAdapter(getContext(),
                    variationValueNames.get(variationKeys.get(0)),
                    variationValueIds.get(variationKeys.get(0)),
                    variantMedia, useLocalFiles);

            variantGrid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            variantGrid.setAdapter(variantAdapter);

            variantGrid.setOnItemClickListener(new ProvinciaItemClickListener(1, this));

            variantAdapter.notifyDataSetChanged();

        } else {

            variantTitleText.setVisibility(View.VISIBLE);
            variantTitleText.setText("Variaciones");
        }

    }

    /**
     * Inner class so it can write the fragment's curves field and product. Its background query
     * joins curvas to prod_curvas on id and empresa for the given product code.
     */
    public final class CurvesLoadTask extends AsyncTask<String, Void, List<CurvaModel>> {

        public final Context context;

        public CurvesLoadTask(Context context) {
            this.context = context;
        }

        @Override
        public final void onPreExecute() {
            loadingDialog.show();

        }

        @Override
        public final List<CurvaModel> doInBackground(String... strings) {
            SQLiteOpenHelper dbHelper = AppDatabase.getInstance(context);
            String code = strings[0];
            SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
            String sql = "SELECT * FROM curvas c INNER JOIN prod_curvas pc ON c.id = pc.curva AND c.empresa = pc.empresa WHERE pc.codigo=?";
            Log.d("SQL - getCurvas", sql);
            Cursor cursor = readableDatabase.rawQuery(sql, new String[]{code});
            // Stored on the fragment from the background thread; onPostExecute then reads this
            // field rather than its own argument.
            curves = CurvaModel.fromCursor(cursor);
            cursor.close();
            product.setCurvas(curves);

            return curves;
        }

        @Override
        public final void onPostExecute(List<CurvaModel> curvas) {
            super.onPostExecute(curvas);

            // The info button shows only when the product has at least one curve.
            if (curves.size() == 0) {

                infoButton.setVisibility(View.GONE);
            } else {

                infoButton.setVisibility(View.VISIBLE);
            }

            // Dismissed here, and the next task's onPreExecute shows the dialog again.
            dismissDialog();

            new VariationsLoadTask(context).execute(product.getIdentificador());
        }
    }

    /**
     * Loads every variaciones row for the product code, stores the rows on the fragment and on
     * product, and then turns their attribute JSON into the four variation maps.
     */
    public final class VariationsLoadTask extends AsyncTask<String, Void, List<VariacionModel>> {
        public final Context context;

        public VariationsLoadTask(Context context) {
            this.context = context;
        }

        @Override
        public final void onPreExecute() {

            loadingDialog.show();
        }

        @Override
        public final List<VariacionModel> doInBackground(String... strings) {

            SQLiteOpenHelper dbHelper = AppDatabase.getInstance(context);
            String code = strings[0];
            SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
            String sql = "SELECT * FROM variaciones v WHERE v.codigoproducto=?";
            Log.d("SQL - getVariaciones", sql);
            Cursor cursor = readableDatabase.rawQuery(sql, new String[]{code});
            variations = VariacionModel.listFromCursor(cursor);
            cursor.close();

            product.setVariaciones(variations);

            return variations;
        }

        @Override
        public final void onPostExecute(List<VariacionModel> variaciones) {
            super.onPostExecute(variaciones);

            // New maps on each run, so a second load does not add to the entries of the first.
            variationKeys = new ArrayList<>();
            variationNames = new HashMap<>();
            variationValueIds = new HashMap<>();
            variationValueNames = new HashMap<>();

            for (VariacionModel variation : variations) {

                try {
                    // atributos must be a JSON array of objects with id, name, value_id and
                    // value_name. A JSONException stops the rest of this variation's attributes
                    // only, and the loop moves on to the next variation.
                    JSONArray attributes = new JSONArray(variation.getAtributos());

                    for (int i = 0; i < attributes.length(); i++) {

                        JSONObject jsonObject = attributes.getJSONObject(i);

                        String variationId = jsonObject.getString("id");

                        // The first time an attribute id is seen, its order and name are recorded
                        // and its value lists are started. For example, variations with
                        // [{"id":"1","name":"Talle","value_id":"10","value_name":"S"}] and
                        // [{"id":"1","name":"Talle","value_id":"11","value_name":"M"}] give
                        // variationKeys ["1"], variationValueIds {"1":["10","11"]} and
                        // variationValueNames {"1":{"10":"S","11":"M"}}.
                        if (!variationValueNames.containsKey(variationId)) {

                            String variationName = jsonObject.getString("name");

                            variationKeys.add(variationId);
                            variationNames.put(variationId, variationName);

                            ArrayList<String> variationValueListIds = new ArrayList<>();
                            HashMap<String, String> variationValueHashMap = new HashMap<>();

                            String variationValueId = jsonObject.getString("value_id");
                            String variationValueName = jsonObject.getString("value_name");

                            variationValueListIds.add(variationValueId);
                            variationValueHashMap.put(variationValueId, variationValueName);

                            variationValueNames.put(variationId, variationValueHashMap);
                            variationValueIds.put(variationId, variationValueListIds);

                        } else {

                            // Later occurrences add only their value, and the attribute name from
                            // the first occurrence is kept. A repeated value id is appended to the
                            // list again, while in the name map it overwrites the earlier entry.
                            ArrayList<String> variationValueListId = variationValueIds.get(variationId);
                            HashMap<String, String> variationValueHashMap = variationValueNames.get(variationId);

                            String variationValueId = jsonObject.getString("value_id");
                            String variationValueName = jsonObject.getString("value_name");

                            if (variationValueListId != null) {
                                variationValueListId.add(variationValueId);
                            }

                            if (variationValueHashMap != null) {
                                variationValueHashMap.put(variationValueId, variationValueName);
                            }

                            variationValueNames.put(variationId, variationValueHashMap);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            dismissDialog();

            // Takes no parameters, because MediaLoadTask reads product directly.
            new MediaLoadTask(context).execute();
        }
    }

    /**
     * Reads image rows from imagenes. When the product has variations, it matches any variation
     * code, with column 0 as obs and column 2 as url. Otherwise it matches the product identifier,
     * with column 0 as the product code, column 1 as obs and column 2 as url. onPostExecute then
     * decides between local display and the network fetch.
     */
    public final class MediaLoadTask extends AsyncTask<String, Void, List<Media>> {

        public final Context context;

        public MediaLoadTask(Context context) {

            this.context = context;
        }

        @Override
        public final void onPreExecute() {

            loadingDialog.show();
        }

        @Override
        public final List<Media> doInBackground(String... strings) {

            SQLiteOpenHelper dbHelper = AppDatabase.getInstance(context);

            // getVariaciones is set by VariationsLoadTask, so this task must run after it.
            if (product.getVariaciones().size() > 0) {

                ArrayList<VariacionModel> productVariaciones = product.getVariaciones();
                GenericModel producto = product;

                ArrayList<Media> mediaList = new ArrayList<>();
                SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
                // Builds one "?" per variation code, separated by commas, so three variations give
                // "IN (?,?,?)" with the codes bound in the same order.
                StringBuilder placeholders = new StringBuilder();
                ArrayList<String> codes = new ArrayList<>();
                for (VariacionModel variation : productVariaciones) {
                    placeholders.append("?");
                    codes.add(variation.getCodigo());
                    // The comma is left off after the element whose first index is the last
                    // position in the list.
                    if (productVariaciones.indexOf(variation) + 1 != productVariaciones.size()) {
                        placeholders.append(",");
                    }
                }
                String sql = "SELECT * FROM imagenes WHERE codigo IN (" + placeholders.toString() + ")";
                Log.d("SQL - get all images", sql);
                Cursor cursor = readableDatabase.rawQuery(sql, codes.toArray(new String[0]));
                if (cursor.moveToFirst()) {
                    do {
                        Media media = new Media();
                        media.setImage(true);
                        media.setProductcodigo(producto.getIdentificador());
                        media.setProductname(producto.getName());
                        media.setObs(cursor.getString(0));
                        media.setUrl(cursor.getString(2));
                        media.setImage(true);
                        mediaList.add(media);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                allMedia = mediaList;

            } else {

                GenericModel producto = product;

                ArrayList<Media> mediaList = new ArrayList<>();
                SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
                String sql = "SELECT * FROM imagenes WHERE codigo = ?";
                Log.d("SQL - get all images", sql);
                Cursor cursor = readableDatabase.rawQuery(sql, new String[]{producto.getIdentificador()});
                if (cursor.moveToFirst()) {
                    do {
                        Media media = new Media();
                        media.setImage(true);
                        media.setProductcodigo(cursor.getString(0));
                        media.setProductname(producto.getName());
                        media.setObs(cursor.getString(1));
                        media.setUrl(cursor.getString(2));
                        media.setImage(true);
                        mediaList.add(media);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                allMedia = mediaList;
            }

            return allMedia;
        }

        @Override
        public final void onPostExecute(List<Media> medias) {
            super.onPostExecute(medias);

            // Each Media needs a non-null obs, because getObs().equals is called on it directly.
            if (medias.size() > 0) {

                variantMedia = new ArrayList<>();
                ArrayList<String> addedMedia = new ArrayList<>();

                // one entry per variant code
                for (Media m : medias) {

                    // Keeps the first media of each distinct non-empty obs. Obs values
                    // ["V2","","V1","V2"] give entries for V2 and V1, which the sort turns into V1
                    // then V2.
                    if (!m.getObs().equals("") && !addedMedia.contains(m.getObs())) {

                        variantMedia.add(m);
                        addedMedia.add(m.getObs());
                    }
                }

                Collections.sort(variantMedia, new MediaComparator2());

                updateVariantGrid();

                // Dismissed before the branch; fetchVariationDetails shows the dialog again when
                // the device is online.
                dismissDialog();

                // On the online path this method neither filters nor shows media nor sets the add
                // button label; it ends once the request has been queued.
                if (HelperApp.isOnline(context, true)) {

                    useLocalFiles = true;
                    fetchVariationDetails(CatalogPageFragment.this);

                } else {

                    filterMediaByVariant();
                    showMedia(0);
                    // setAddButtonLabel receives the negation, so a matching variation gives
                    // btn_editar and no match gives str_agregar.
                    setAddButtonLabel(!hasAvailableVariation());
                }

            } else {

                if (HelperApp.isOnline(context, true)) {

                    useLocalFiles = false;
                    fetchVariationDetails(CatalogPageFragment.this);

                } else {

                    // With no images and no connection, the variant grid is still built so the
                    // attributes stay selectable.
                    dismissDialog();
                    updateVariantGrid();
                    Toast.makeText(context, "No hay imagenes para mostrar", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * With no attributes the variant grid is hidden and every loaded media is shown. With one
     * attribute the grid is shown, and the list keeps media whose obs is empty or equals the code
     * of the variation matching the selected value. With more attributes only the grid is hidden
     * and displayedMedia is left as it was. Each case stores displayedMedia on product.
     */
    public final void filterMediaByVariant() {

        if (variationNames.size() == 0) {

            variantGrid.setVisibility(View.GONE);
            displayedMedia.clear();
            displayedMedia.addAll(allMedia);

            mediaAdapter.notifyDataSetChanged();

        } else if (variationNames.size() == 1) {

            variantGrid.setVisibility(View.VISIBLE);
            displayedMedia.clear();

            ArrayList<String> ids = variationValueIds.get(variationKeys.get(0));

            // When variantAdapter is null, displayedMedia stays empty after the clear.
            if (ids != null && variantAdapter != null) {

                // For ids ["10","11"] with selectedPosition 1, values is ["11"], and a variation
                // coded "V11" carrying that value keeps media with obs "" or "V11".
                ArrayList<String> values = StringViewUtils.singletonList(ids.get(variantAdapter.selectedPosition));
                String variantCode = "";

                // The loop does not stop early, so the last matching variation wins. With no
                // match, variantCode stays "" and only media with empty obs are kept.
                for (VariacionModel v : variations) {

                    if (v.matchesValues(values)) variantCode = v.getCodigo();
                }

                for (Media m : allMedia) {

                    if (m.getObs().equals("") || m.getObs().equals(variantCode)) displayedMedia.add(m);
                }
            }

            mediaAdapter.notifyDataSetChanged();

        } else {

            variantGrid.setVisibility(View.GONE);
        }

        product.setMedia(displayedMedia);
    }

    /**
     * Builds attribute id to selected value id, then returns the code of the first variation that
     * matches, or "" when none does or variantAdapter is not set. It uses that one
     * selected position for every key.
     */
    public final String findSelectedVariationCode() {

        if (variantAdapter == null) return "";

        HashMap<String, String> choices = new HashMap<>();

        for (String key : variationKeys) {

            HashMap<String, String> namesHash = variationValueNames.get(key);

            ArrayList<String> idsList = variationValueIds.get(key);

            // A key whose value list is shorter than this position makes get throw
            // IndexOutOfBoundsException.
            int selPos = variantAdapter.selectedPosition;

            String id = idsList.get(selPos);

            String name = namesHash.get(id);

            choices.put(key, id);
        }

        // Returns the first match, whereas filterMediaByVariant keeps the last one.
        for (VariacionModel v : variations) {

            if (v.matchesAttributes(choices)) return v.getCodigo();
        }

        return "";
    }

    /**
     * getNumberCurvas "0" gives false, and a product with no variations gives true. Otherwise the
     * value is parsed as a JSON array of objects, and the result is true when some "variacion"
     * equals the selected code. For example, [{"variacion":"V1"}] with V1 selected gives true. A
     * parse failure gives false.
     */
    public final boolean hasAvailableVariation() {

        if (product.getNumberCurvas().equals("0")) {

            return false;

        } else if (variations.size() == 0) {

            return true;

        } else {

            String code = findSelectedVariationCode();

            try {
                JSONArray jsonArray = new JSONArray(product.getNumberCurvas());

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject object = jsonArray.getJSONObject(i);

                    String codVar = object.getString("variacion");

                    if (codVar.equals(code)) return true;
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }


            return false;
        }
    }

    /**
     * true selects str_agregar and false selects btn_editar.
     */
    public final void setAddButtonLabel (boolean available) {

        if (available) {

            addButton.setText(R.string.str_agregar);

        } else {

            addButton.setText(R.string.btn_editar);
        }
    }
}

/*
 * Binds each task row in one of two layouts: when the task's getIdCliente is neither empty nor "0"
 * the row is a client card with address, avatar, status colour, seller, CUIT and action icons,
 * otherwise it shows task details such as resolved address, priority, state, type and date. Client
 * data comes from the clientes map keyed by each task's getId, with extra lookups in the
 * AppDatabase singleton. onCreateViewHolder sets the context, listener, dbHelper, prioridades,
 * baseUrl and icon sizes that binding and setIconImage read. Taps and long presses go to listener
 * objects that receive this adapter.
 */
package adaptadores;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.gartevik.glisergo.R;

import drawables.AvatarDrawable;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.TareasEstadosModel;
import modelos.TareasModel;

import org.json.JSONObject;

import viewholders.ClienteViewHolder;

/**
 * RecyclerView adapter for the task list, showing either the client card or the task details.
 */
public final class ClientesAdapter extends BaseListAdapter<TareasModel, RecyclerView.ViewHolder> {

    /**
     * Client lookup keyed by the value each task returns from getId.
     */
    public final HashMap<String, ClienteModel> clientes;
    /**
     * Seller code to seller name; only non-empty names are stored, so codes with no name are
     * looked up in the database again on every bind.
     */
    public final HashMap<String, String> cache;
    /**
     * Maps a task's getTipo value to the text shown in tipoText.
     */
    public final HashMap<String, String> descripciones;
    public final String empresaCode;
    public final boolean showSecondary;
    public final boolean soloLectura;
    /**
     * Fixed at false by the constructor, so the card-versus-details choice in onBindViewHolder
     * rests on the task's getIdCliente alone.
     */
    public final boolean consulta;
    public final ArrayList<TareasEstadosModel> estados;
    /**
     * Clients already shown as cards, each added at most once as judged by contains.
     */
    public final ArrayList clientesVistos;
    public Context context;
    public List<String> prioridades;
    public TareasActionListener listener;
    /**
     * Built in onCreateViewHolder from the SERVER entry, "/uploads/" and the resolved company;
     * Glide loads client pictures from it.
     */
    public String baseUrl;
    /**
     * Font size for avatar text, computed from the screen size in onCreateViewHolder.
     */
    public int iconSize;
    public int iconSizeSmall;
    public AppDatabase dbHelper;

    /**
     * Stores the lookup maps and flags; context, dbHelper, prioridades, listener and baseUrl stay
     * null until onCreateViewHolder runs.
     */
    public ClientesAdapter(ArrayList<TareasModel> items, HashMap<String, ClienteModel> clientes,
                           HashMap<String, String> descripciones, ArrayList<TareasEstadosModel> estados,
                           String empresaCode, boolean showSecondary, boolean soloLectura) {
        super(items);
        this.clientes = clientes;
        this.descripciones = descripciones;
        this.empresaCode = empresaCode;
        this.showSecondary = showSecondary;
        this.soloLectura = soloLectura;
        this.cache = new HashMap<>();
        this.consulta = false;
        this.estados = estados;
        this.clientesVistos = new ArrayList();
        new HashMap<>();
    }

    /**
     * Sets an image in an avatar image view using AvatarDrawable.
     */
    public final void setIconImage(ImageView image, String nombre, boolean enablerounded, int enableColor) {
        try {
            AvatarDrawable roundedIcon;
            int color;
            // A colour of -1 selects a gray background from R.color.gris with black text; any
            // other value becomes the background with white text, and the parameter is reused to
            // hold the text colour from here on.
            if (enableColor == -1) {
                color = context.getResources().getColor(R.color.gris);
                enableColor = Color.BLACK;
            } else {
                color = enableColor;
                enableColor = Color.WHITE;
            }
            AvatarDrawable.AvatarDrawableBuilder builder = new AvatarDrawable.AvatarDrawableBuilder();
            builder.textColor = enableColor;
            builder.typeface = Typeface.DEFAULT;
            builder.fontSize = iconSize;
            builder.upperCase = true;
            // enablerounded picks the text: true draws the whole nombre, as the task branch does
            // with "TA"; false draws only the first two characters, so a shorter name throws in
            // substring, is caught below and leaves the image unchanged.
            roundedIcon = builder.build(color, enablerounded ? nombre : nombre.substring(0, 2));
            image.setImageDrawable(roundedIcon);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // onCreateViewHolder builds a ClienteViewHolder for every row, so this cast matches what
        // it receives.
        ClienteViewHolder viewHolder = (ClienteViewHolder) holder;
        String estado;
        String cliente;
        ClienteModel clienteObj;
        String nombreCliente;
        String domicilio;
        // estado holds the task's getIdCliente and decides the layout below; cliente holds the
        // task's getId and is the key into clientes.
        estado = items.get(i).getIdCliente();
        cliente = items.get(i).getId();
        clienteObj = clientes.get(cliente);

        String domicilioDatos = clienteObj.getLocation();
        domicilio = clienteObj.getAddress();
        String domicilioTexto = domicilio;
        // The " | " separator is passed only when both address and location are non-null and
        // non-empty, so a missing part leaves no dangling separator.
        domicilioTexto = UiHelpers.concatThree(domicilioTexto, (domicilioDatos != null
                && domicilio != null && !domicilioDatos.isEmpty() && !domicilio.isEmpty()) ? " | " : "", domicilioDatos);
        // The row position is stored as the container's tag.
        viewHolder.itemContainer.setTag(i);
        // An empty or "0" getIdCliente falls through to the task-details branch.
        if (!estado.equals("") && !estado.equals("0") && !this.consulta) {
            // Show the full card
            viewHolder.accionesLayout.setVisibility(View.VISIBLE);
            viewHolder.accionesDivider.setVisibility(View.VISIBLE);
            // Any exception in this block is printed and the remaining card steps are skipped, so
            // those views keep whatever a previous bind of the reused holder set.
            try {
                // Address text precedence: the task's own non-empty getDomicilio wins, then a
                // non-empty description from the database, then the concatenated client address
                // and location.
                nombreCliente = this.dbHelper.getAddressDescription(this.items.get(i).getIdDomicilio(),
                        this.items.get(i).getIdCliente(), this.items.get(i).getEmpresa());
                if (!nombreCliente.equals(""))
                    domicilioTexto = nombreCliente;
                if (this.items.get(i).getDomicilio() == null)
                    viewHolder.domicilioText.setText(domicilioTexto);
                else if (this.items.get(i).getDomicilio().equals(""))
                    viewHolder.domicilioText.setText(domicilioTexto);
                else
                    viewHolder.domicilioText.setText(this.items.get(i).getDomicilio());
                // Task-detail fields are hidden in card mode; the details branch makes them
                // visible again, which is needed because holders are reused between the two
                // layouts.
                viewHolder.fechaText.setVisibility(View.GONE);
                viewHolder.estadoText.setVisibility(View.GONE);
                viewHolder.prioridadText.setVisibility(View.GONE);
                viewHolder.tipoText.setVisibility(View.GONE);
                viewHolder.tituloText.setText(this.items.get(i).getTitulo());
                viewHolder.itemContainer.setOnClickListener(new TareaClickListener(this, viewHolder));
                // Cargar icono o foto del cliente
                boolean emptycodigo = clienteObj.getIdentificador().equals("");
                // A client with an imagecliente gets its picture from baseUrl. Otherwise a two-letter
                // text avatar is drawn, named from the task when the client code is empty.
                if (!clienteObj.getImagecliente().equals("")) {
                    Context context = this.context;
                    // The request is built from baseUrl and ClienteImageLoadCallback is attached
                    // as its listener before into starts loading into the avatar.
                    RequestBuilder<Drawable> load = Glide.with(context)
                            .load(this.baseUrl);
                    load.listener(new ClienteImageLoadCallback(this, viewHolder, emptycodigo, i, clienteObj));
                    load.into(viewHolder.avatarImage);
                } else {
                    // Two-letter avatar on gray: the task's client name when the client has no
                    // identificador, otherwise the client model's name.
                    String name15 = emptycodigo ? this.items.get(i).getNombreCliente() : clientes.get(cliente).getName();
                    setIconImage(viewHolder.avatarImage, name15, false, -1);
                }
                if (emptycodigo) {
                    // Without an identificador the label is built from the task itself:
                    // getIdCliente, " | ", getNombreCliente.
                    String idTarea = this.items.get(i).getIdCliente() + " | " + this.items.get(i).getNombreCliente();
                    viewHolder.nombreText.setText(idTarea);
                } else {
                    // Mostrar código vinculado (system code) si existe, sino el código interno
                    String codeToShow = clienteObj.getIdentificador().equals("") ? clienteObj.getCodigoInterno() : clienteObj.getIdentificador();
                    String codigoNombre = codeToShow + " | " + clienteObj.getName();
                    viewHolder.nombreText.setText(codigoNombre);
                }
                viewHolder.codigoText.setText(clienteObj.getIdentificador());
                // Color de fondo según el estado de habilitación del cliente
                {
                    LinearLayout linearAdapter = viewHolder.itemView.findViewById(R.id.linearLayout);
                    String tarea = clienteObj.getEnable();
                    int iswitch = -1;
                    // Java string switches dispatch on hashCode; 48 to 51 are the hash codes of
                    // "0" to "3" and 0 that of "", with equals confirming the match. The index
                    // then picks the colour: "" white, "0" and "2" #FFFF8D, "1" #CCFF90, "3"
                    // #FF8A80; any other enable value sets no background.
                    switch (tarea.hashCode()) {
                        case 48:
                            if (tarea.equals("0")) iswitch = 1;
                            break;
                        case 49:
                            if (tarea.equals("1")) iswitch = 2;
                            break;
                        case 50:
                            if (tarea.equals("2")) iswitch = 3;
                            break;
                        case 51:
                            if (tarea.equals("3")) iswitch = 4;
                            break;
                        case 0:
                            if (tarea.equals("")) iswitch = 0;
                            break;
                    }
                    switch (iswitch) {
                        case 0:
                            linearAdapter.setBackgroundColor(Color.WHITE);
                            break;
                        case 1:
                            linearAdapter.setBackgroundColor(Color.parseColor("#FFFF8D"));
                            break;
                        case 2:
                            linearAdapter.setBackgroundColor(Color.parseColor("#CCFF90"));
                            break;
                        case 3:
                            linearAdapter.setBackgroundColor(Color.parseColor("#FFFF8D"));
                            break;
                        case 4:
                            linearAdapter.setBackgroundColor(Color.parseColor("#FF8A80"));
                            break;
                    }
                }
                // Mostrar vendedor en línea secundaria
                if (this.showSecondary) {
                    String vendedorcodigo = clienteObj.getVendedor();
                    viewHolder.vendedorLayout.setVisibility(View.VISIBLE);
                    viewHolder.vendedorCodigoText.setText(vendedorcodigo);

                    // Obtener nombre del vendedor (con caché)
                    HashMap<String, String> cache = this.cache;
                    AppDatabase db = this.dbHelper;
                    String empresa = empresaCode;
                    boolean soloLectura = this.soloLectura;

                    String nombreVendedor;
                    // A cache hit skips the database; otherwise getNombreVendedor is queried with
                    // the company code and read-only flag, and only a non-empty result is cached.
                    if (cache.containsKey(vendedorcodigo)) {
                        nombreVendedor = cache.get(vendedorcodigo);
                    } else {
                        String vendedorParaBusqueda = clienteObj.getVendedor();
                        nombreVendedor = db.getNombreVendedor(vendedorParaBusqueda, empresa, soloLectura);
                        if (!nombreVendedor.equals("")) {
                            cache.put(vendedorcodigo, nombreVendedor);
                        }
                    }

                    // An empty name shows nothing after the code; otherwise the name is prefixed
                    // by " | " so it reads as a continuation of vendedorCodigoText.
                    String vendedorText = nombreVendedor.equals("") ?
                            "" :
                            " | " + nombreVendedor;

                    viewHolder.vendedorNombreText.setText(vendedorText);
                    viewHolder.vendedorNombreText.setSingleLine(true);
                }

                // Mostrar CUIT si existe
                if (clienteObj.getCuit().equals("")) {
                    viewHolder.cuitText.setVisibility(View.GONE);
                } else {
                    String cuit = clienteObj.getCuit();
                    // A CUIT without dashes is split into two characters, the middle and the last
                    // character: "12345678901" becomes "12-34567890-1". A value of two characters
                    // or fewer throws in substring, which is logged and the raw value is shown.
                    if (!cuit.contains("-")) {
                        try {
                            cuit = cuit.substring(0, 2) + "-" + cuit.substring(2, cuit.length() - 1) + "-" +
                                    cuit.substring(cuit.length() - 1, cuit.length());
                        } catch (Exception ex) {
                            Log.e("TareasListAdapter", "formato de cuit incorrecto");
                        }
                    }
                    viewHolder.cuitText.setText(cuit);
                }

                // Ícono de ubicación
                boolean buscarUbicacion = (clienteObj.getRws_lat().equals("")
                        || clienteObj.getRws_lng().equals("")
                        || clienteObj.getRws_lat().equals("null")
                        || clienteObj.getRws_lng().equals("null")
                        || clienteObj.getRws_lat().equals("0")
                        || clienteObj.getRws_lng().equals("0"));
                viewHolder.ubicacionImage.setVisibility(View.VISIBLE);
                if (buscarUbicacion)
                    viewHolder.ubicacionImage.setColorFilter(Color.GRAY);
                else
                    viewHolder.ubicacionImage.setColorFilter(null);
                viewHolder.ubicacionImage.setOnClickListener(new ClienteSelectClickListener(this, viewHolder));
                // Ícono de entrega
                boolean existe = !this.dbHelper.getDomicilios(clienteObj.getIdentificador(), empresaCode).isEmpty();
                // The delivery icon is active if the database holds delivery addresses or the model
                // carries a non-empty array.
                if (existe || (clienteObj.getDomicilioEntregaModel() != null && clienteObj.getDomicilioEntregaModel().length != 0))
                    viewHolder.entregaImage.setColorFilter(null);
                else
                    viewHolder.entregaImage.setColorFilter(Color.GRAY);
                viewHolder.entregaImage.setOnClickListener(new ClienteClickListener2(this, viewHolder));
                // Estado de deuda
                switch (clienteObj.getDeuda()) {
                    case 0:
                        viewHolder.deudaImage.setColorFilter(Color.GRAY);
                        break;
                    case 1:
                        viewHolder.deudaImage.setColorFilter(null);
                        break;
                    case 2:
                        viewHolder.deudaImage.setColorFilter(this.context.getResources().getColor(R.color.noti_verde));
                        break;
                    case 3:
                        viewHolder.deudaImage.setColorFilter(this.context.getResources().getColor(R.color.rojo_error_grid));
                        break;
                }
                viewHolder.deudaImage.setOnClickListener(new ClienteClickListener3(this, viewHolder));
                // The client model is attached as a tag to the options button and to the phone,
                // WhatsApp and email icons, so their listeners can read the client from the tapped
                // view.
                viewHolder.opcionesButton.setTag(clienteObj);
                viewHolder.opcionesButton.setOnClickListener(new ClientSelectListener(this));
                // Registrar el cliente mostrado
                if (!clientesVistos.contains(clienteObj))
                    clientesVistos.add(clienteObj);
                // A client without a telephone gets a gray phone icon and a gray WhatsApp image;
                // both icons keep their click listeners either way.
                boolean estadoCliente = !(clienteObj.getTelephone().equals(""));

                viewHolder.telefonoImage.setTag(clienteObj);
                viewHolder.whatsappImage.setTag(clienteObj);
                if(estadoCliente)
                {
                    viewHolder.telefonoImage.setColorFilter(null);

                    viewHolder.whatsappImage.setImageResource(R.mipmap.whatsapp);
                }
                else
                {
                    viewHolder.telefonoImage.setColorFilter(Color.GRAY);

                    viewHolder.whatsappImage.setImageResource(R.mipmap.ic_whatsapp_gray);

                }

                viewHolder.telefonoImage.setOnClickListener(new ClientTagClickListener(this));

                viewHolder.whatsappImage.setOnClickListener(new ClienteSelectListener(this, viewHolder));
                // The email icon is grayed when the client's mail is empty, and keeps its listener
                // either way.
                boolean estadoEmail = !(clienteObj.getMail().equals(""));

                viewHolder.emailImage.setTag(clienteObj);
                if(estadoEmail)
                {
                    viewHolder.emailImage.setColorFilter(null);
                }
                else
                {
                    viewHolder.emailImage.setColorFilter(Color.GRAY);
                }

                viewHolder.emailImage.setOnClickListener(new ClienteClickListener(this));

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Show the task details
            viewHolder.accionesLayout.setVisibility(View.GONE);
            viewHolder.accionesDivider.setVisibility(View.GONE);

            // Resolver el domicilio guardado en la tabla address
            String nombreCompleto = "";
            // The address name is read from the address table by the task's getIdDomicilio; when
            // DOMICILIOSCOMPARTIR is enabled for the task's company, the empresa filter is dropped
            // so addresses of every company match.
            SQLiteDatabase dbInstance = dbHelper.getReadableDatabase();
            boolean usarTodasEmpresas = dbHelper.isConfigEnabled("DOMICILIOSCOMPARTIR", items.get(i).getEmpresa());

            String query = "SELECT AddressID as _id, AddressData as data from address WHERE AddressId=?";
            String[] queryArgs;
            if (!usarTodasEmpresas) {
                query += " AND empresa=?";
                queryArgs = new String[]{items.get(i).getIdDomicilio(), String.valueOf(items.get(i).getEmpresa())};
            } else {
                queryArgs = new String[]{items.get(i).getIdDomicilio()};
            }
            query += " ORDER BY AddressData ASC";

            // The clause and argument array are built together: two arguments with the empresa
            // filter, one without.
            Cursor cDomNombre = dbInstance.rawQuery(query, queryArgs);

            if (cDomNombre != null) {
                try {
                    // Only the first row by AddressData order is used; its data column must be
                    // JSON with domicilio and localidad, joined as "domicilio | localidad". A
                    // parse error is logged and leaves the name empty, and the cursor is closed in
                    // every case.
                    if (cDomNombre.moveToFirst()) {
                        JSONObject domObj = new JSONObject(cDomNombre.getString(1));
                        String nom = domObj.getString("domicilio");
                        String ape = domObj.getString("localidad");
                        nombreCompleto = nom + " | " + ape;
                    }
                } catch (Exception e) {
                    Log.e("database", "error");
                    e.printStackTrace();
                } finally {
                    cDomNombre.close();
                }
            }

            // Usar el domicilio resuelto o el del cliente como respaldo
            String textoFinal = nombreCompleto.equals("") ? domicilioTexto : nombreCompleto;
            viewHolder.domicilioText.setText(textoFinal);

            // In this layout tituloText shows the task's getId, and nombreText the getDetalle text
            // rendered from HTML.
            String direccion = items.get(i).getId();
            viewHolder.tituloText.setText(direccion);

            // Asignación del título
            viewHolder.nombreText.setText(Html.fromHtml(items.get(i).getDetalle()));

            // Priority index is getPrioridad minus one, floored at zero: "3" gives index 2 in
            // tareas_prioridad and "0" gives 0. getPrioridad must parse as an integer, since
            // parseInt sits outside any try.
            int iprioridad = Integer.parseInt(items.get(i).getPrioridad()) - 1;
            if (iprioridad < 0) {
                iprioridad = 0;
            }
            viewHolder.fechaText.setVisibility(View.VISIBLE);
            viewHolder.estadoText.setVisibility(View.VISIBLE);
            viewHolder.prioridadText.setVisibility(View.VISIBLE);
            viewHolder.tipoText.setVisibility(View.VISIBLE);
            String ColorTarea = items.get(i).getPrioridad();
            // An empty task colour falls back to #C1C1C1 for the state label background.
            String colorEntry = !items.get(i).getColor().equals("") ? items.get(i).getColor() : "#C1C1C1";
            if (!colorEntry.equals(""))
                viewHolder.estadoText.setBackgroundColor(Color.parseColor(colorEntry));
            // Priority text colour: "2" orange, "3" blue, any other value red.
            int azulColor = android.R.color.holo_red_dark;
            switch (ColorTarea) {
                case "2":
                    azulColor = android.R.color.holo_orange_dark;
                    break;
                case "3":
                    azulColor = android.R.color.holo_blue_dark;
                    break;
            }

            // The TA avatar uses the task colour, or white when none is set; as that is never -1,
            // setIconImage draws the text in white.
            int color = !items.get(i).getColor().equals("")
                    ? Color.parseColor(items.get(i).getColor())
                    : Color.WHITE;
            viewHolder.prioridadText.setTextColor(context.getResources().getColor(azulColor));
            String title = "TA";
            this.setIconImage(viewHolder.avatarImage, title, true, color);
            String[] datetime, date, time;
            try {
            // Fecha is expected as date parts joined by dashes, a space, then time parts joined by
            // colons, and is shown as day/month/year hour:minute followed by "hs"; any shape that
            // breaks the splits or indexes shows the raw value.
            datetime = items.get(i).getFecha().split(" ");
            date = datetime[0].split("-");
            time = datetime[1].split(":");
                String dateTime = date[2] + "/" + date[1] + "/" + date[0] + " " + time[0] + ":" + time[1] + "hs";
                viewHolder.fechaText.setText(dateTime);
            }catch (Exception ex)
            {
                viewHolder.fechaText.setText(items.get(i).getFecha());
            }
            // The state name is resolved against the estados list given to the constructor.
            viewHolder.estadoText.setText(HelperApp.getEstadoNombre(items.get(i).getEstado(), this.estados));

            viewHolder.prioridadText.setText(this.prioridades.get(iprioridad));
            String descripcion = this.items.get(i).getTipo();
            // A type missing from descripciones yields null, which is passed to tipoText.
            descripcion = this.descripciones.get(descripcion);
            viewHolder.tipoText.setText(descripcion);
            // Tapping a details row goes to PickingItemClickListener; both layouts then get the
            // same long-click dialog listener.
            viewHolder.itemContainer.setOnClickListener(new PickingItemClickListener(this));
        }
        // Long click opens dialog
        viewHolder.itemContainer.setOnLongClickListener(new ItemLongClickDialogListener(this));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent's context is kept for binding and must implement TareasActionListener, or the
        // cast throws.
        context = viewGroup.getContext();
        listener = (TareasActionListener) context;

        // These fields are reassigned every time a holder is created, so binding always sees the
        // values from the latest creation.
        dbHelper = AppDatabase.getInstance(context);
        prioridades = Arrays.asList(this.context.getResources().getStringArray(R.array.tareas_prioridad));
        String serverUrl = "";
        try {
            // The SERVER master row's column at index 3 holds the server URL; no row keeps "", and
            // an exception sets "ocupado" instead.
            Cursor server = AppDatabase.getInstance(this.context).getAppMaster("SERVER");
            if (server != null && server.getCount() > 0) {
                server.moveToFirst();
                serverUrl = server.getString(3);
            }
            if (server != null)
                server.close();
        } catch (Exception e) {
            e.printStackTrace();
            serverUrl = "ocupado";
        }

        String empresa = dbHelper.resolveEmpresa(empresaCode);

        // HelperApp is initialised before buildUrl combines the server URL, "/uploads/" and the
        // company resolved from empresaCode.
        new HelperApp<>(this.context).initialize();
        baseUrl = HelperApp.buildUrl(serverUrl, "/uploads/", empresa);

        try {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);

            // Elige la dimensión más grande para definir el tamaño del avatar
            int maxScreenSize = metrics.widthPixels > metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;

            // 3% de la dimensión mayor, y una variante más chica (1/120 del triple)
            iconSize = (maxScreenSize * 3) / 100;
            // Integer division: a largest side of 1920 pixels gives iconSize 57 and iconSizeSmall
            // 48.
            iconSizeSmall = (maxScreenSize * 3) / 120;

            // En tablets se usa la variante más chica
            boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
            if (isTablet) {
                // On tablets iconSize takes the smaller value, 48 in that example, so both sizes
                // end up equal.
                iconSize = (iconSizeSmall);
            }
        } catch (Exception e) {
            // Valores de respaldo si falla el cálculo
            iconSize = 45;
            // The fallback also applies when the isTablet resource lookup throws, after the
            // computed sizes were already assigned.
            iconSizeSmall = 30;
        }
        // The row is inflated without attaching it to the parent, since RecyclerView adds the view
        // itself.
        View view = UiHelpers.inflateLayoutAttach(viewGroup, R.layout.layout_tareas_list, viewGroup, false);
        ClienteViewHolder cvh = new ClienteViewHolder(view);

        return cvh;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Implemented by the hosting context, which onCreateViewHolder casts to this type; it declares
     * callbacks for task selection, client actions and menu requests.
     */
    public interface TareasActionListener {
        void onTareaSelected(TareasModel item, boolean includeFiles, String solicitud, String solicitudList);

        void onClienteDetails(ClienteModel cliente);

        void onClienteCall(ClienteModel cliente);

        void onClienteEmail(ClienteModel cliente);

        void onClienteMap(ClienteModel cliente);

        void onClienteEdit(ClienteModel cliente);

        void onClienteDelete(ClienteModel cliente);

        void onMenuRequested(View v, boolean consulta, ClienteModel cliente);
    }
}

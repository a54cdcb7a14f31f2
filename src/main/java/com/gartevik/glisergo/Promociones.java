/*
 * Android screen where a sales user browses the promotions available to a client and turns chosen
 * promotion products into cart lines for a pedido (tipo 0) or a presupuesto document. onCreate
 * reads the client and user from the intent, restores the saved draft through cargarCarrito, loads
 * per-company settings from appconfig and shows the promotion list (modo 0); tapping a promotion
 * switches to its product list (modo 1). Quantity edits flow through changeQuantity,
 * actualizarCantidadAsociado and updateStatus into applyDiscount, which either recomputes related
 * lines and calls applyProducts or opens PromoProductsDialog to pick destination products. The
 * unconfirmed selection lives in productosPromo and grupos until the confirm button moves it into
 * carrito by promotion type. guardarBorrador writes carrito, productosSinPromo and the document
 * model back as a draft report, mostly via actualizarBadge, and CommonUtils.sharedValue carries
 * the promotion cart between screens.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dx.dxloadingbutton.lib.LoadingButton;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.joooonho.SelectableRoundedImageView;

import acciones.AccionVacia;
import alerts.ClickDispatcher;
import alerts.DialogBuilder;
import adaptadores.UiHelpers;
import adaptadores.ProductAdapter;
import adaptadores.PromoProductAdapter;
import adaptadores.PromocionAdapter;
import adaptadores.StringViewUtils;
import config.CommonUtils;
import dialogs.FilterListDialogFragment;
import dialogs.ProgressWaitDialog;
import filters.FilterGroup;
import helper.AppConstants;
import helper.AppDatabase;
import helper.BadgeDrawable;
import helper.HelperApp;
import tasks.ImageUploadTask;
import ui.ProductListFragment;
import ui.PromoProductsDialog;
import ui.PromotionListFragment;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.PromocionModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import showcase.PreviewEvents;
import showcase.ShowcaseItem;
import showcase.ViewShowcaseItem;

/**
 * Implements the callback interfaces of the promotion list, product list, destination dialog and
 * adapters, so those components read this activity's public fields and call back into it;
 * View.OnClickListener serves the FABs and the two bottom buttons through onClick.
 */
public class Promociones extends AppCompatActivity implements SearchView.OnQueryTextListener,
        PromocionAdapter.PromocionListener,
        PromotionListFragment.PromotionListCallbacks,
        ProductListFragment.ProductListCallbacks,
        PromoProductsDialog.PromoCallback,
        ProductAdapter.ProductActions,
        ProductAdapter.OrderActions,
        PromoProductAdapter.PromoHost, View.OnClickListener {
    /**
     * Set to the activity in onCreate; a later instance replaces it, and nothing here clears it.
     */
    public static Promociones instance;

    /**
     * Product list of the selected promotion; null until the first switch to modo 1, which several
     * methods check before touching the selection.
     */
    public ProductListFragment productosFragment;
    /**
     * Destination-products dialog opened by applyDiscount; a previous one is dismissed before a
     * new one is shown, and isDialogoVisible reports on it.
     */
    public PromoProductsDialog destinoDialog;
    public Toolbar toolbar;
    /**
     * 0 selects the pedido document and any other value the presupuesto; read from the tipo extra
     * in onCreate and used by cargarCarrito, guardarBorrador and getBonuses.
     */
    public int tipo;
    /**
     * Draft report key built in cargarCarrito and used by guardarBorrador to delete an empty
     * draft.
     */
    public String idPromo2;
    public ProgressBar progressBar;
    public SearchView searchView;
    public SearchView searchCodeView;
    /**
     * Document models rebuilt by cargarCarrito; only the one matching tipo is saved by
     * guardarBorrador and read by getBonuses.
     */
    public PresupuestoModel presupuesto;
    public PedidoModel pedido;
    public Menu menu;
    /**
     * Compact product list read from the draft JSON; each entry is expanded into
     * productosSinPromo.
     */
    public ArrayList<ProductMinModel> productMinList;
    /**
     * Set by a submit or by a query restored in onCreateOptionsMenu; the debounced runnable from
     * onQueryTextChange skips its search once while it is set, then clears it.
     */
    public boolean searchPending;
    public FloatingActionMenu fabMenu;
    public FloatingActionButton filterFab;
    public String filtroTitulosTexto;
    public UsuarioModel usuario;
    public MenuItem filterMenuItem;
    public ClienteModel cliente;
    public MenuItem categoriaMenuItem;
    public String clienteId;
    public BadgeDrawable badgeDrawable;
    /**
     * Set from the fromreporte extra; showNoResults then returns a result and finishes instead of
     * opening the next screen.
     */
    public boolean desdeReporte;
    public LayerDrawable layerBadge;
    public TextView estadoView;
    public PromotionListFragment promoFragment;
    public String listaPreciosTitulo;
    public String nombreEmpresa;
    public TextView quitarFiltrosView;
    public String codigoEmpresa;
    public TextView quitarUltimoView;
    /**
     * Set by quitarUltimoFiltro and cleared by the next updateCount in mode 0, which keeps the
     * remove-last control hidden for that one update.
     */
    public boolean quitandoUltimo;
    public PromocionModel promocion;
    /**
     * True only while the clear-all controls call limpiarFiltros, which then also drops the text
     * search.
     */
    public boolean quitarTodos;
    public boolean csProd;
    public FloatingActionButton clearFiltersFab;
    public boolean pedidoCodigo;
    public FloatingActionButton quitarUltimoFab;
    /**
     * Read with Integer.parseInt from the MOSTRARSTOCK setting; stays 0 when no row applies.
     */
    public int mostrarStock;
    public FloatingActionButton sortFechaFab;
    /**
     * CAJAPETIQUETA value split on "-", keeping trailing empty parts.
     */
    public String[] cajaEtiqueta;
    public FloatingActionButton sortTitleFab;
    /**
     * Default kept unless a CAJAPRODUCTO setting applies in onCreate.
     */
    public String cajaProducto = "111000000";
    public boolean sortTitleAsc;
    /**
     * Pack units, "1" unless an UNIDADESPACK setting applies.
     */
    public String unidadesPack = "1";
    public String modImgProd;
    public LoadingButton botonSinPromo;
    public String csProdTxt;
    public LoadingButton botonConfirmar;
    public String auxWa;
    public TextView badgeSinConfirmar;
    public String validarCantidad;
    public ImageView imagen;
    public AppBarLayout appBar;
    public CollapsingToolbarLayout tituloColapsable;
    /**
     * Toggled by the category menu item and reported by isGroupedView.
     */
    public boolean categoriasMode = false;
    /**
     * Lets cambiarFragmento keep the first fragment off the back stack.
     */
    public boolean primeraVez = true;
    /**
     * Confirmed promotion lines; published through CommonUtils.sharedValue and saved in the
     * draft's promociones.
     */
    public ArrayList<ProductModel> carrito = new ArrayList<>();
    /**
     * Running count of selected lines, lowered by decrementarContador and often reset to the
     * selection size.
     */
    public int cantidadPromo = 0;
    public double montoDescuento = 0.0;
    public double montoTotal = 0.0;
    /**
     * Identifier of the product last passed to applyDiscount, returned by getProductCode.
     */
    public String ultimoCodigo = "";
    public final String tituloBase = "";
    /**
     * 0 while the promotion list shows, 1 while a promotion's products show.
     */
    public int modo = 0;
    /**
     * Tracks whether the collapsing title is currently shown, as set by the app bar offset
     * listener.
     */
    public boolean tituloVisible = true;
    public double cantidadSeleccionada = 0.0;
    /**
     * Applied amount in promo packages, set by setAppliedAmount and adjusted while confirming;
     * type "8" reads it in applyDiscount and applyProducts.
     */
    public double sobrante = 0.0;
    /**
     * True when the active query came from the numeric code search view; reported by isExactMatch.
     */
    public boolean busquedaCodigo = false;
    /**
     * Active filter kinds in the order added: "0" for text search and "1" for titles;
     * quitarUltimoFiltro undoes the last one.
     */
    public ArrayList<String> filtros = new ArrayList<>();
    /**
     * Every promotion title seen, added by onDataReady without repeats and offered by the title
     * filter dialog.
     */
    public ArrayList<String> titulos = new ArrayList<>();
    /**
     * Title selection before the last filter change, restored by quitarUltimoFiltro.
     */
    public ArrayList<String> titulosAnteriores = new ArrayList<>();
    public String busqueda = "";
    /**
     * Set once onDataReady runs; returned by isSearchActive.
     */
    public boolean datosCargados = false;
    /**
     * Largest promotion list received so far; showNoResults finishes the activity when it is
     * empty.
     */
    public ArrayList<PromocionModel> promos = new ArrayList<>();
    public List<String> titulosChecked = new ArrayList<>();
    public boolean todosTitulos = false;
    public boolean ordenFechaAsc = true;
    /**
     * Source lines gathered by applyProducts; they become the key of the next group.
     */
    public ArrayList<ProductModel> pendientes = new ArrayList<>();
    /**
     * Products chosen for the next group; they become its value list.
     */
    public ArrayList<ProductModel> seleccionados = new ArrayList<>();
    /**
     * Copies of associated lines given a nonzero count, consumed by applyProducts for type "3".
     */
    public ArrayList<ProductModel> modificados = new ArrayList<>();
    /**
     * Groups numbered from 0. Each holds a single entry mapping source lines to their destination
     * lines, read through iterator().next(); confirmation moves them into the cart.
     */
    public HashMap<Integer, HashMap<ArrayList<ProductModel>, ArrayList<ProductModel>>> grupos = new HashMap<>();
    /**
     * Last quantity stored per asociado_a; applyDiscount only loads lines when the new quantity is
     * not below it.
     */
    public HashMap<String, Double> descuentosAsociado = new HashMap<>();
    /**
     * Bonified lines of type "7", keyed by identifier plus asociado_a; counted by
     * actualizarContador and moved to the cart on confirmation.
     */
    public HashMap<String, ProductModel> bonificados = new HashMap<>();
    /**
     * Unconfirmed lines of the open promotion, shared with the product list through getProducts
     * and getSeleccionPromo.
     */
    public ArrayList<ProductModel> productosPromo = new ArrayList<>();
    /**
     * Lines added without promotion; saved in compact form by guardarBorrador.
     */
    public ArrayList<ProductModel> productosSinPromo = new ArrayList<>();
    public String idProducto = "";
    public String grupoProducto = "";
    /**
     * Count of non-promo items, added to the cart badge and to the draft's totalitems.
     */
    public int cantidadCarrito = 0;
    /**
     * Titles selected in the product list, replaced by showSummary and edited by getPromoCodes.
     */
    public ArrayList<String> titulosSeleccionados = new ArrayList<>();
    /**
     * Cart snapshot taken by prepareLoad. While non-empty it is restored when leaving without
     * confirming, and the badge counts it instead of carrito.
     */
    public ArrayList<ProductModel> carritoBackup = new ArrayList<>();
    /**
     * Set by reloadItems and cleared on confirmation; with a non-empty selection it makes leaving
     * ask for confirmation.
     */
    public boolean hayCambios = false;
    /**
     * Promotion id from the idpromo extra; non-empty marks a pending selection for a newly built
     * promotion list.
     */
    public String idPromo = "";
    /**
     * Last query typed in the title filter dialog, restored when it reopens.
     */
    public String consultaFiltro = "";
    /**
     * False on the list and after confirmation; reported by isEditable.
     */
    public boolean editable = true;
    public boolean promoAgregada = false;
    /**
     * Counts stored by applyDiscount for quitarRelacionados, which runs later in the same flow.
     */
    public double cantidadNueva = 0.0;
    public double cantidadOrigen = 0.0;
    /**
     * Report type "pedido" or "presupuesto", set by cargarCarrito.
     */
    public String tipoDocumento = "";
    /**
     * Main-thread handler used only to debounce search typing.
     */
    public final Handler handler = new Handler();

    /**
     * Switches the chrome between the promotion list (position 0) and a promotion's products
     * (position 1): the list tools in the menu, the header image and app bar, and the li_botones
     * bar with the confirm and no-promo buttons. The menu part is skipped until
     * onCreateOptionsMenu has stored menu, but modo and the collapsing title are updated in every
     * case. Going back to position 0 also resets cantidadPromo.
     */
    @Override
    public final void selectTab(int position) {
        modo = position;
        if (menu != null) {
            switch (position) {
                case 1:
                    menu.findItem(R.id.action_categoria).setVisible(false);
                    menu.findItem(R.id.action_sinc).setVisible(false);

                    imagen.setVisibility(View.VISIBLE);
                    appBar.setExpanded(true);

                    menu.findItem(R.id.action_search).setVisible(false);
                    menu.findItem(R.id.action_search_code).setVisible(false);
                    menu.findItem(R.id.action_filtro).setVisible(false);
                    menu.findItem(R.id.action_sort).setVisible(false);

                    findViewById(R.id.li_botones).setVisibility(View.VISIBLE);

                    // Types "1" and "7" hide the no-promo button with INVISIBLE, which keeps its
                    // space in the button bar; every other type shows it. promocion must already
                    // be set, as onPromocionClick does before switching.
                    if (promocion.getPromo().equals("1") || promocion.getPromo().equals("7")) {
                        botonSinPromo.setVisibility(View.INVISIBLE);
                    } else {
                        botonSinPromo.setVisibility(View.VISIBLE);
                    }
                    break;
                case 0:
                    menu.findItem(R.id.action_categoria).setVisible(true);
                    menu.findItem(R.id.action_sinc).setVisible(true);

                    imagen.setVisibility(View.GONE);
                    appBar.setExpanded(false);

                    menu.findItem(R.id.action_search).setVisible(true);
                    menu.findItem(R.id.action_search_code).setVisible(true);
                    menu.findItem(R.id.action_filtro).setVisible(true);
                    menu.findItem(R.id.action_sort).setVisible(true);

                    findViewById(R.id.li_botones).setVisibility(View.GONE);
                    cantidadPromo = 0;
            }
        }

        // While the app bar is collapsed the title is tituloBase on the list and
        // AppConstants.tituloPromocion on a promotion; while expanded it is blank, matching the
        // offset listener in onCreate.
        if (tituloVisible) {
            tituloColapsable.setTitle(modo == 0 ? tituloBase : AppConstants.tituloPromocion);
        } else {
            tituloColapsable.setTitle("");
        }
    }

    /**
     * Submitting marks searchPending so the debounced runnable posted by onQueryTextChange for the
     * same text does not run aplicarBusqueda a second time.
     */
    @Override
    public final boolean onQueryTextSubmit(String query) {
        busqueda = query;
        searchPending = true;
        aplicarBusqueda();
        return true;
    }

    /**
     * Reacts to a changed quantity of a product in the selected promotion. The quantity is
     * compared with the last one stored for its asociado_a group in descuentosAsociado: a nonzero
     * quantity that is not lower recomputes the related lines and either applies them through
     * applyProducts or opens PromoProductsDialog to choose destination products; any other call
     * takes the removal branches, which differ by promotion type. cantidadNueva and cantidadOrigen
     * are saved first because quitarRelacionados reads them.
     */
    @Override
    public final void applyDiscount(ProductModel promociones, boolean cargarCarrito, boolean validar,
            double nuevaCantidad, double cantidadAnterior, int originCount) {
        cantidadNueva = nuevaCantidad;
        // originCount is stored as a double both in the field and in a local that shadows it for
        // the rest of the method.
        double cantidadOrigen = this.cantidadOrigen = originCount;
        // res is the number of increment steps in one promo package, e.g. cantpromo 6 and
        // incremento "2" give 3; only the type "8" removal branch uses it, as the minimum count. A
        // non-numeric incremento makes parseDouble throw before anything is changed.
        double res = promociones.getCantpromo() / Double.parseDouble(promociones.incremento);
        String promoId = promociones.getIdentificador();
        String asociadoA = promociones.asociado_a;
        double cantidadPromoTraida = promociones.getCantpromo();
        // An asociado_a group with no stored quantity counts as 0, so its first nonzero quantity
        // passes the comparison below.
        double cantidadPromoAlmacenada = descuentosAsociado.get(asociadoA) == null ? 0.0
                : descuentosAsociado.get(asociadoA);

        // Recorded for getProductCode whatever branch runs next.
        ultimoCodigo = promoId;
        // Only validating calls store the new quantity; changeQuantity always validates, after
        // reiniciarAsociado has reset the group to 0.
        if (validar) {
            descuentosAsociado.put(asociadoA, cantidadPromoTraida);
        }

        // Example: stored 2 and new 3 recompute the lines; new 0, or new 1 after a stored 2, go to
        // the removal branches instead.
        if (cargarCarrito && cantidadPromoTraida != 0.0 && cantidadPromoTraida >= cantidadPromoAlmacenada) {
            ArrayList<ProductModel> productosModificados = new ArrayList<>();
            boolean bono = true;

            if (!promocion.getPromo().equals("4") || !promocion.getPromo().equals("7")) {
                HashMap<String, Integer> hashProductos = new HashMap<>();
                // Works on copies, so productosPromo is not changed in this pass. Lines with an
                // empty productpromo are source products and are only tallied; destination lines
                // are skipped unless they belong to this asociado_a and this product's promo id,
                // except under type "8", where every destination line is kept.
                for (ProductModel producto : productosPromo) {
                    ProductModel p = producto.copy();
                    if (p.getProductpromo().equals("") || (!promocion.getPromo().equals("8")
                            && (!p.asociado_a.equals(asociadoA) || !p.getProductpromo().equals(promoId)))) {
                        if (p.getProductpromo().equals("")) {
                            // The tally counts whole promo packages, truncating: cantidad 13 with
                            // cantpromo 6 gives 2.
                            int cantidadActual = (int) (Double.parseDouble(p.getCantidad()) / p.getCantpromo());
                            String id;
                            if (promocion.getPromo().equals("5")) {
                                id = p.asociado_a;
                            } else {
                                id = p.getIdentificador();
                            }

                            // Type "5" tallies by asociado_a, other types by product identifier;
                            // repeated keys add up, e.g. lines of 1 and 2 packages give 3.
                            if (hashProductos.containsKey(id)) {
                                hashProductos.put(id, hashProductos.get(id) + cantidadActual);
                                continue;
                            }
                            hashProductos.put(id, cantidadActual);
                        }
                        continue;
                    }
                    // Type "3" shifts the quantity by the difference between new and origin
                    // counts, e.g. cantpromo 2, cantidad 6, new 4 and origin 3 give 8; other types
                    // except "5" and "6" set cantpromo times the new count, formatted by
                    // HelperApp.
                    if (!promocion.getPromo().equals("5") && !promocion.getPromo().equals("6")) {
                        if (promocion.getPromo().equals("3")) {
                            double resNeta = p.getCantpromo() * nuevaCantidad
                                    - p.getCantpromo() * cantidadOrigen;
                            p.setCantidad(String.valueOf(Double.parseDouble(p.getCantidad()) + resNeta));
                        } else {
                            p.setCantidad(HelperApp.formatQuantity(this,
                                    String.valueOf(p.getCantpromo() * nuevaCantidad)));
                        }
                        productosModificados.add(p);
                    }
                }
                // For types "5" and "6" destination lines are set from the tallies instead:
                // cantpromo times the source packages, looked up by asociado_a for type "5" and by
                // the source identifier in productpromo for type "6". These are the list entries
                // themselves, not copies, so productosPromo changes in place. Type "6" skips
                // destinations whose source has no tally.
                if (promocion.getPromo().equals("5") || promocion.getPromo().equals("6")) {
                    for (ProductModel producto : productosPromo) {
                        if (producto.getProductpromo().equals("")) {
                            continue;
                        }
                        if (!promocion.getPromo().equals("5")
                                && !hashProductos.containsKey(producto.getProductpromo())) {
                            continue;
                        }

                        String id;
                        if (promocion.getPromo().equals("5")) {
                            id = producto.asociado_a;
                        } else {
                            id = producto.getProductpromo();
                        }
                        int cantidadActual = hashProductos.get(id);
                        producto.setCantidad(HelperApp.formatQuantity(this,
                                String.valueOf(producto.getCantpromo() * cantidadActual)));

                        productosModificados.add(producto);
                        // bono stays true when no destination of this product was found, which
                        // under type "6" sends the flow to the destination dialog.
                        if (producto.getProductpromo().equals(promoId)) {
                            bono = false;
                        }
                    }
                }
            }

            // The dialog is needed when nothing could be recomputed, always for types "4" and "8",
            // and for type "6" without an existing destination; otherwise the recomputed lines are
            // re-applied directly.
            if (productosModificados.size() == 0 || promocion.getPromo().equals("4")
                    || (bono && promocion.getPromo().equals("6")) || promocion.getPromo().equals("8")) {
                if (destinoDialog != null) {
                    destinoDialog.dismiss();
                }

                // The progress bar stays visible until hideLoading is called.
                progressBar.setVisibility(View.VISIBLE);
                Bundle b = new Bundle();
                b.putDouble("cantinput", nuevaCantidad);
                b.putString("asociado_a", asociadoA);
                // Type "3" passes the origin count as the previous quantity; other types pass
                // cantidadAnterior.
                b.putDouble("cantant", promocion.getPromo().equals("3") ? cantidadOrigen : cantidadAnterior);
                destinoDialog = new PromoProductsDialog();
                // Not cancelable, so it closes only through its own buttons.
                destinoDialog.setCancelable(false);
                destinoDialog.setArguments(b);
                destinoDialog.show(getSupportFragmentManager(), "productos_destino");
            } else {
                // grupos is emptied before applyProducts so the recomputed lines form one fresh
                // group instead of adding to old ones.
                grupos = new HashMap<>();
                applyProducts(productosModificados, false, 0.0, false);
            }
        } else {
            // Removal path. The loops read this snapshot while lines are removed from
            // productosPromo.
            ArrayList<ProductModel> productosEliminar = new ArrayList<>(productosPromo);

            // Type "3": each destination line is checked in the database to see whether it is a
            // destination of the changed product for this promotion and client; matching lines are
            // removed or have their quantity adjusted.
            if (promocion.getPromo().equals("3")) {
                AppDatabase db = AppDatabase.getInstance(this);

                for (int i = 0; i < productosEliminar.size(); i++) {
                    ProductModel p = productosEliminar.get(i);

                    if (p.fromdestino) {
                        PromocionModel promo = promocion;
                        ClienteModel cliente = this.cliente;
                        String codProductoBonificado = promociones.getIdentificador();
                        String codigoproductodestino = p.getIdentificador();

                        new ArrayList<>();
                        SQLiteDatabase mDatabaseR = db.getReadableDatabase();
                        String empresaDestino = promo.getEmpresa();
                        db.isConfigEnabled("COMPARTIRCOMPROBANTES", empresaDestino);
                        empresaDestino.equals("");
                        AppDatabase.inicializarEmpresas();

                        // Each flag that shares a table across companies drops the matching
                        // empresa condition; the same flags decide below whether the company
                        // argument is added, so placeholders and arguments stay in step.
                        boolean listaCompartida = db.isConfigEnabled("DLISTAPRCOMPARTIR", empresaDestino);
                        String wait;
                        if (listaCompartida) {
                            wait = "";
                        } else {
                            wait = " AND l.empresa=? ";
                        }
                        boolean stockCompartido = db.isConfigEnabled("STOCKCOMPARTIR", empresaDestino);
                        String stockwait;
                        if (stockCompartido) {
                            stockwait = "";
                        } else {
                            stockwait = " AND s.empresa=? ";
                        }
                        boolean productosCompartidos = db.isConfigEnabled("PRODUCTOSCOMPARTIR", empresaDestino);
                        String waitR = UiHelpers.concatTwo(productosCompartidos ? ""
                                : " WHERE p.empresa=?", " AND p.mostrar='1' ");

                        // An empty price list code switches to a query without the price-list and
                        // client-discount joins.
                        String clienteCodigo = cliente.getListapre();
                        db.getConfigValue("UNIDADESPACK", empresaDestino);
                        String aux = "FROM product p JOIN dlistapr l ON DlistaprID=?"
                                + " AND DlistaprID2=?"
                                + " AND DlistaprID3=p.productID " + wait
                                + "JOIN stock s ON stockid=p.productID " + stockwait
                                + " LEFT JOIN dtocli dcli ON dcli.codigo=p.productID and dcli.cliente = ?"
                                + " and dcli.listapre = ?"
                                + " and dcli.version = ?"
                                + " and dcli.empresa = ?"
                                + "  LEFT JOIN dlistaprcli dlistacli ON dlistacli.codigo=p.productID and dlistacli.cliente = ?"
                                + " and dlistacli.listapre = ?"
                                + " and dlistacli.version = ?"
                                + " and dlistacli.empresa = ? ";

                        // Arguments follow placeholder order: price list and version, the optional
                        // list and stock companies, client, list, version and company for dtocli
                        // and again for dlistaprcli, then destination code, promo id, optional
                        // asociado_a, optional product company and the product identifier.
                        List<String> argumentos = new ArrayList<>();
                        String sql1;
                        // sin lista de precios
                        if (clienteCodigo.equals("")) {
                            // Without a price list only the stock company can be a parameter ahead
                            // of the promodestino ones.
                            aux = StringViewUtils.concat("FROM product p JOIN stock s ON stockid=p.productID ", stockwait);
                            sql1 = "SELECT count(p.productID)  ";
                            if (!stockCompartido) {
                                argumentos.add(empresaDestino);
                            }
                        } else {
                            sql1 = "SELECT * ";
                            argumentos.add(cliente.getListapre());
                            argumentos.add(cliente.getVersion());
                            if (!listaCompartida) {
                                argumentos.add(empresaDestino);
                            }
                            if (!stockCompartido) {
                                argumentos.add(empresaDestino);
                            }
                            argumentos.add(cliente.getIdentificador());
                            argumentos.add(cliente.getListapre());
                            argumentos.add(cliente.getVersion());
                            argumentos.add(empresaDestino);
                            argumentos.add(cliente.getIdentificador());
                            argumentos.add(cliente.getListapre());
                            argumentos.add(cliente.getVersion());
                            argumentos.add(empresaDestino);
                        }

                        String consulta = UiHelpers.concatTwo(sql1, aux);
                        // The asociado_a condition and its argument are added only when the
                        // changed product has a non-empty asociado_a.
                        String tablapromo = asociadoA.equals("") ? ""
                                : " AND destino.asociado_a=?";

                        argumentos.add(codigoproductodestino);
                        argumentos.add(String.valueOf(promo.getId()));
                        if (!asociadoA.equals("")) {
                            argumentos.add(asociadoA);
                        }
                        if (!productosCompartidos) {
                            argumentos.add(empresaDestino);
                        }
                        argumentos.add(codProductoBonificado);

                        // The inner query groups by product and the outer COUNT(*) counts those
                        // groups; existe is true when at least one destination row matches.
                        Cursor c = mDatabaseR.rawQuery(StringViewUtils.concat3("SELECT COUNT(*) FROM (",
                                UiHelpers.concatThree(consulta + " JOIN promodestino destino ON destino.cod=?"
                                        + " AND destino.idpromo=?" + tablapromo,
                                        UiHelpers.concatTwo(waitR, " AND p.productID=? "),
                                        " GROUP BY p.productID "), ")"),
                                argumentos.toArray(new String[0]));

                        boolean existe = false;
                        if (c.moveToFirst()) {
                            do {
                                try {
                                    existe = c.getInt(0) > 0;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } while (c.moveToNext());
                        }
                        c.close();

                        // Under a zero bonused quantity the line is dropped; otherwise it is
                        // replaced at index i with its quantity shifted by the count difference,
                        // e.g. cantidad 6, cantpromo 2, new 1 and origin 3 give 2, and a result of
                        // 0 drops it and lowers the counter instead.
                        if (existe) {
                            if (cantidadPromoTraida == 0.0) {
                                productosPromo.remove(p);
                                decrementarContador();
                            } else {
                                productosPromo.remove(productosEliminar.get(i));

                                double resNeta = p.getCantpromo() * nuevaCantidad
                                        - p.getCantpromo() * cantidadOrigen;
                                double resultado = Double.parseDouble(p.getCantidad()) + resNeta;
                                p.setCantidad(HelperApp.formatQuantity(this, String.valueOf(resultado)));
                                if (resultado == 0.0) {
                                    decrementarContador();
                                } else {
                                    productosPromo.add(i, p);
                                }
                            }
                        }
                    }
                }
            } else if (!cargarCarrito && !promocion.getPromo().equals("5") && !promocion.getPromo().equals("6")
                    && !promocion.getPromo().equals("8")) {
                // Type "4" removes every destination line of the promotion; other types only those
                // whose productpromo is the changed product.
                boolean soloDelProducto = !promocion.getPromo().equals("4") && !promocion.getPromo().equals("8");
                ArrayList<String> eliminados = new ArrayList<>();
                for (ProductModel p : productosEliminar) {
                    if (p.getIdpromo().equals(promocion.getId()) && p.fromdestino) {
                        if (!soloDelProducto) {
                            quitarRelacionados(p, eliminados);
                            continue;
                        }
                        if (p.getProductpromo().equals(promoId)) {
                            quitarRelacionados(p, eliminados);
                        }
                    }
                }
                // Type "7" also forgets bonified entries of the same asociado_a; the values are
                // copied first because the map is edited inside the loop.
                if (promocion.getPromo().equals("7")) {
                    for (ProductModel p : new ArrayList<>(bonificados.values())) {
                        if (p.asociado_a.equals(asociadoA)) {
                            bonificados.remove(p.getIdentificador() + p.asociado_a);
                        }
                    }
                }
                actualizarContador(productosPromo.size());
            } else if (!cargarCarrito && (promocion.getPromo().equals("5") || promocion.getPromo().equals("6"))) {
                HashMap<String, Integer> hashProductos = new HashMap<>();
                ArrayList<ProductModel> productosModificados = new ArrayList<>();
                for (ProductModel producto : productosPromo) {
                    if (!producto.getProductpromo().equals("")) {
                        continue;
                    }

                    int cantidadActual = (int) (Double.parseDouble(producto.getCantidad()) / producto.getCantpromo());
                    String id;
                    if (promocion.getPromo().equals("5")) {
                        id = producto.asociado_a;
                    } else {
                        id = producto.getIdentificador();
                    }

                    if (hashProductos.containsKey(id)) {
                        hashProductos.put(id, hashProductos.get(id) + cantidadActual);
                    } else {
                        hashProductos.put(id, cantidadActual);
                    }
                }

                for (ProductModel producto : new ArrayList<>(productosPromo)) {
                    // With no source lines left the tally is empty and no destination line is
                    // touched here.
                    if (hashProductos.size() <= 0 || producto.getProductpromo().equals("")) {
                        continue;
                    }
                    // Type "6" only touches destinations of the changed product; type "5" touches
                    // all of them.
                    if (!promocion.getPromo().equals("5") && !(promocion.getPromo().equals("6")
                            && producto.getProductpromo().equals(promoId))) {
                        continue;
                    }

                    String id;
                    if (promocion.getPromo().equals("5")) {
                        id = producto.asociado_a;
                    } else {
                        id = producto.getIdentificador();
                    }
                    // A missing tally counts as 0, which removes the line below.
                    Integer tally = hashProductos.get(promocion.getPromo().equals("5") ? id : producto.getProductpromo());
                    int cantidadActual = tally == null ? 0 : tally;

                    if (cantidadActual != 0) {
                        producto.setCantidad(HelperApp.formatQuantity(this,
                                String.valueOf(producto.getCantpromo() * cantidadActual)));
                        productosModificados.add(producto);
                        continue;
                    }
                    productosPromo.remove(producto);

                    // Type "6" also strips the removed identifier from both sides of each stored
                    // group. A group holds a single source-to-destination entry reached through
                    // iterator().next(); the lists are copied before editing.
                    if (!cargarCarrito && promocion.getPromo().equals("6")) {
                        // quitar el producto de los grupos ya armados
                        for (Map.Entry<Integer, HashMap<ArrayList<ProductModel>, ArrayList<ProductModel>>> entry : grupos.entrySet()) {
                            HashMap<ArrayList<ProductModel>, ArrayList<ProductModel>> grupo = entry.getValue();
                            for (ProductModel pi : new ArrayList<>(grupo.entrySet().iterator().next().getKey())) {
                                if (pi.getIdentificador().equals(id)) {
                                    grupo.entrySet().iterator().next().getKey().remove(pi);
                                }
                            }
                            for (ProductModel pg : new ArrayList<>(grupo.entrySet().iterator().next().getValue())) {
                                if (pg.getIdentificador().equals(id)) {
                                    grupo.entrySet().iterator().next().getValue().remove(pg);
                                }
                            }
                        }
                    }
                }

                actualizarContador(productosPromo.size());
                // Lines that were only recomputed are re-applied as one fresh group.
                if (productosModificados.size() != 0) {
                    grupos = new HashMap<>();
                    applyProducts(productosModificados, false, 0.0, false);
                }
            } else if (!cargarCarrito && promocion.getPromo().equals("8") && grupos.size() != 0) {
                double acumulador = Double.parseDouble(promociones.getCantidad()) / promociones.getCantpromo();
                for (Map.Entry<Integer, HashMap<ArrayList<ProductModel>, ArrayList<ProductModel>>> entry : grupos.entrySet()) {
                    HashMap<ArrayList<ProductModel>, ArrayList<ProductModel>> grupo = entry.getValue();
                    ArrayList<ProductModel> pendientesAux = new ArrayList<>();

                    // This local pendientes shadows the field of the same name and sums partial
                    // package fractions within one group.
                    double pendientes = 0;
                    for (ProductModel pi : new ArrayList<>(grupo.entrySet().iterator().next().getKey())) {
                        if (pi.getIdentificador().equals(promociones.getIdentificador())) {
                            // Fewer packages than res drop the line from the group's source list;
                            // otherwise it is set to whole packages, e.g. acumulador 2.7 and
                            // cantpromo 6 give 12.
                            if (acumulador < res) {
                                grupo.entrySet().iterator().next().getKey().remove(pi);
                                continue;
                            }
                            pi.setCantidad(String.valueOf(pi.getCantpromo() * (int) acumulador));
                            // Partial lines are gathered in pendientesAux until their fractions
                            // add up to a full unit, at which point the gathered lines are
                            // released and counting starts over.
                            if (Double.parseDouble(pi.getCantidad()) % pi.getCantpromo() != 0.0) {
                                pendientes = pendientes + Double.parseDouble(pi.getCantidad()) / pi.getCantpromo();
                                if (pendientes >= 1.0) {
                                    // ya completa una unidad: no entra en la distribución
                                    pendientesAux = new ArrayList<>();
                                    pendientes = 0;
                                } else {
                                    pendientesAux.add(pi);
                                }
                            }
                            continue;
                        }
                        if (Double.parseDouble(pi.getCantidad()) % pi.getCantpromo() != 0.0) {
                            pendientes = pendientes + Double.parseDouble(pi.getCantidad()) / pi.getCantpromo();
                            if (pendientes >= 1.0) {
                                pendientesAux = new ArrayList<>();
                                pendientes = 0;
                            } else {
                                pendientesAux.add(pi);
                            }
                        }
                    }

                    // Partial lines still gathered at the end of the group are removed from its
                    // source list.
                    if (pendientesAux.size() != 0) {
                        for (ProductModel pi : new ArrayList<>(grupo.entrySet().iterator().next().getKey())) {
                            if (pendientesAux.contains(pi)) {
                                grupo.entrySet().iterator().next().getKey().remove(pi);
                                pendientesAux.remove(pi);
                            }
                        }
                    }

                    // Destination lines are dropped when the applied amount sobrante is below res,
                    // and otherwise set to cantpromo times its whole part.
                    for (ProductModel pg : grupo.entrySet().iterator().next().getValue()) {
                        if (sobrante < res) {
                            productosPromo.remove(pg);
                            continue;
                        }
                        pg.setCantidad(String.valueOf(pg.getCantpromo() * (int) sobrante));
                    }

                    // Assigning a new map to grupos does not disturb this loop, which keeps
                    // iterating the map it started with.
                    if (sobrante < res) {
                        grupos = new HashMap<>();
                    }

                    cantidadPromo = productosPromo.size();
                    actualizarContador(productosPromo.size());
                }
            }
        }
    }

    /**
     * Returns product identifier, product group and promo id from the intent, in that order, with
     * absent extras turned into empty strings.
     */
    @Override
    public final String[] getFilterValues() {
        String[] valores = new String[3];
        String producto = idProducto;
        valores[0] = producto == null ? "" : producto;
        String grupo = grupoProducto;
        valores[1] = grupo == null ? "" : grupo;
        String promo = idPromo;
        valores[2] = promo != null ? promo : "";
        return valores;
    }

    /**
     * Remembers the tapped promotion before cambiarFragmento, which reads promocion and copies the
     * tapped image into the header.
     */
    @Override
    public final void onPromocionClick(PromocionModel promo, SelectableRoundedImageView view) {
        promocion = promo;
        cambiarFragmento(view, 1);
    }

    /**
     * An empty query does nothing here; clearing a search is handled by the search views' close
     * listeners. The "0" marker is added only once, so quitarUltimoFiltro can undo it.
     */
    public final void aplicarBusqueda() {
        if (!busqueda.equals("")) {
            if (!filtros.contains("0")) {
                filtros.add("0");
            }
            promoFragment.loadPromotions();
        }
    }

    /**
     * Rebuilds the document model, carrito and productosSinPromo from the saved draft for this
     * document type, client, user and company. It needs cliente, usuario and tipo, which onCreate
     * sets before calling it; onResume calls it again, so it runs twice when the screen starts. It
     * ends with actualizarBadge, which also saves the draft back.
     */
    public final void cargarCarrito() {
        // Draft key: the report prefix plus "PED" for tipo 0 or "PRE" otherwise.
        idPromo2 = AppConstants.REPORTE_PREFIX;
        if (tipo == 0) {
            idPromo2 = StringViewUtils.appendBoth(new StringBuilder(), idPromo2, "PED");
            tipoDocumento = "pedido";
        } else {
            idPromo2 = StringViewUtils.appendBoth(new StringBuilder(), idPromo2, "PRE");
            tipoDocumento = "presupuesto";
        }

        presupuesto = new PresupuestoModel();
        pedido = new PedidoModel();
        carrito = new ArrayList<>();
        productosSinPromo = new ArrayList<>();

        Cursor res = AppDatabase.getInstance(this).queryReporte(tipoDocumento, cliente.getIdentificador(),
                cliente.getIdweb(), usuario.getIdentificador(), usuario.getPermisos().codigoempresa);
        int suma = 0;
        // Column 0 of the first row holds the draft JSON.
        if (res != null && res.moveToFirst()) {
            String jsonLocal = res.getString(0);

            try {
                JSONObject items = new JSONObject(jsonLocal);
                if (tipo == 0) {
                    Gson gson = new Gson();
                    Type pedidoType = new TypeToken<PedidoModel>() {
                    }.getType();
                    pedido = gson.fromJson(items.toString(), pedidoType);
                    Type productosType = new TypeToken<ArrayList<ProductModel>>() {
                    }.getType();
                    // A promociones value of "[]" leaves CommonUtils.sharedValue as it was, so
                    // carrito below takes whatever list another screen last published there.
                    if (!pedido.getPromociones().equals("[]")) {
                        CommonUtils.sharedValue = gson.fromJson(pedido.getPromociones(), productosType);
                    }
                } else {
                    Gson gson = new Gson();
                    Type presupuestoType = new TypeToken<PresupuestoModel>() {
                    }.getType();
                    presupuesto = gson.fromJson(items.toString(), presupuestoType);
                    Type productosType = new TypeToken<ArrayList<ProductModel>>() {
                    }.getType();
                    if (!presupuesto.getPromociones().equals("[]")) {
                        CommonUtils.sharedValue = gson.fromJson(presupuesto.getPromociones(), productosType);
                    }
                }

                String json = items.getString("productMinModel");
                productMinList = new Gson().fromJson(json, new TypeToken<ArrayList<ProductMinModel>>() {
                }.getType());
                // Each compact entry is expanded into a full ProductModel.
                for (int i = 0; i <= productMinList.size() - 1; i++) {
                    productosSinPromo.add(ProductMinModel.toProductModel(productMinList.get(i)));
                }

                Object compartido = CommonUtils.sharedValue;
                if (compartido != null) {
                    carrito = (ArrayList<ProductModel>) compartido;
                }
            } catch (Throwable t) {
                Log.e("My App", "Could not parse malformed JSON");
            }
        } else if (tipo == 0) {
            if (pedido.findBoniRec("001") == null) {
                Double opPlus = Double.parseDouble(Double.parseDouble(cliente.getBoni2()) > 0.0
                        ? cliente.getBoni2() : cliente.getBonifica());
                pedido.addBoniRec(new BonificacionRecargo("001", "B", "GEN", "0", opPlus));
            }
            if (pedido.findBoniRec("101") == null) {
                Double opPlus = Double.parseDouble(cliente.getBon1());
                pedido.addBoniRec(new BonificacionRecargo("101", "B", "GEN", "0", opPlus));
            }
            if (pedido.findBoniRec("201") == null) {
                Double opPlus = Double.parseDouble(cliente.getBon2());
                pedido.addBoniRec(new BonificacionRecargo("201", "B", "GEN", "0", opPlus));
            }
        } else {
            if (presupuesto.findBonificacionRecargo("001") == null) {
                Double opPlus = Double.parseDouble(Double.parseDouble(cliente.getBoni2()) > 0.0
                        ? cliente.getBoni2() : cliente.getBonifica());
                presupuesto.putBonificacionRecargo(new BonificacionRecargo("001", "B", "GEN", "0", opPlus));
            }
            if (presupuesto.findBonificacionRecargo("101") == null) {
                Double opPlus2 = Double.parseDouble(cliente.getBon1());
                presupuesto.putBonificacionRecargo(new BonificacionRecargo("101", "B", "GEN", "0", opPlus2));
            }
            if (presupuesto.findBonificacionRecargo("201") == null) {
                Double opPlus3 = Double.parseDouble(cliente.getBon2());
                presupuesto.putBonificacionRecargo(new BonificacionRecargo("201", "B", "GEN", "0", opPlus3));
            }
        }
        if (res != null) {
            res.close();
        }
        // cantidadCarrito is the sum of countCurvas over the non-promo lines, and it adds to the
        // badge count.
        for (ProductModel p : productosSinPromo) {
            suma += p.countCurvas();
        }
        cantidadCarrito = suma;
        actualizarBadge();
    }

    /**
     * Leaves the promotion screen for the next step. A non-empty carritoBackup is restored first,
     * discarding unconfirmed changes; the cart is then published in CommonUtils.sharedValue and
     * the draft saved. When opened from a report the search and filter state is returned as the
     * result; otherwise the next screen is chosen from the tipo extra and the visualization
     * setting and receives the client, user and that same state.
     */
    @Override
    public final void showNoResults(int opcion, boolean cerrar) {
        if (carritoBackup.size() != 0) {
            carrito = new ArrayList<>(carritoBackup);
        }
        // Clearing idPromo keeps a later promotion list from reopening the promotion passed in the
        // intent.
        idPromo = "";
        CommonUtils.sharedValue = carrito;
        guardarBorrador();
        if (desdeReporte) {
            Intent intent = new Intent();
            intent.putExtra("haspromocion", true);
            intent.putExtra("opcion", opcion);
            intent.putExtra("promo_query", busqueda);
            intent.putStringArrayListExtra("promo_filtros", new ArrayList<>(filtros));
            intent.putStringArrayListExtra("promo_titulos", new ArrayList<>(titulos));
            intent.putStringArrayListExtra("promo_titulos_checkeds", new ArrayList<>(titulosChecked));
            intent.putExtra("promo_alltitulos_checkeds", todosTitulos);
            intent.putExtra("promo_searchcode", busquedaCodigo);
            intent.putExtra("idreportesaved", getIntent().getStringExtra("idreportesaved"));
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        int tipoIntent = getIntent().getExtras().getInt("tipo", 0);
        String tipo_pedido = HelperApp.getVisualizacion(this,
                usuario.getPermisos().p_pedidos_visualizacion, getResources().getConfiguration());
        Intent intent;

        // Pantalla de destino según el tipo de documento y la visualización configurada
        if (tipoIntent == 0) {
            // Settings "2", "3" and "4" pick other screens; any other value keeps the default
            // wizard for the document type. The catalog screen also receives the source and
            // document type.
            intent = new Intent(this, Wizard_order_2_pro.class);

            switch (tipo_pedido) {
                case "2":
                    intent = new Intent(this, Wizard_order_2_pro_p1.class);
                    break;
                case "3":
                    intent = new Intent(this, CatalogoRubros.class);
                    intent.putExtra("from", "pedidos");
                    intent.putExtra("tipo", tipoIntent);
                    break;
                case "4":
                    intent = new Intent(this, CatalogoRubros.class);
                    intent.putExtra("from", "pedidos_catalogo");
                    intent.putExtra("tipo", tipoIntent);
                    break;
            }
        } else {
            intent = new Intent(this, Wizard_presupuesto_2_pro.class);

            switch (tipo_pedido) {
                case "2":
                    intent = new Intent(this, Wizard_presupuesto_2_pro_p1.class);
                    break;
                case "3":
                    intent = new Intent(this, CatalogoRubros.class);
                    intent.putExtra("from", "presupuesto");
                    intent.putExtra("tipo", tipoIntent);
                    break;
                case "4":
                    intent = new Intent(this, CatalogoRubros.class);
                    intent.putExtra("from", "presupuesto_catalogo");
                    intent.putExtra("tipo", tipoIntent);
            }
        }

        ArrayList<ProductModel> productos = getIntent().getParcelableArrayListExtra("productos");
        if (productos != null && promoAgregada) {
            productos.addAll(productosSinPromo);
        }
        guardarBorrador();
        intent.putExtra("pantalla", 0);
        intent.putExtra("cliente", cliente);
        intent.putExtra("usuario", usuario);
        intent.putExtra("mode", getIntent().getStringExtra("mode"));
        intent.putExtra("isacopio", getIntent().getBooleanExtra("isacopio", false));
        intent.putExtra("home", getIntent().getIntExtra("home", 0));
        intent.putExtra("showdialogremision", getIntent().getIntExtra("showdialogremision", 0));
        intent.putExtra("frompromociones", true);
        // haspromocion is the opposite of cerrar.
        intent.putExtra("haspromocion", !cerrar);
        intent.putExtra("opcion", opcion);
        intent.putExtra("promo_query", busqueda);
        intent.putStringArrayListExtra("promo_filtros", new ArrayList<>(filtros));
        intent.putStringArrayListExtra("promo_titulos", new ArrayList<>(titulos));
        intent.putStringArrayListExtra("promo_titulos_checkeds", new ArrayList<>(titulosChecked));
        intent.putExtra("promo_alltitulos_checkeds", todosTitulos);
        intent.putExtra("promo_searchcode", busquedaCodigo);
        intent.putExtra("importando",
                getIntent().getStringExtra("importando") != null
                        && !getIntent().getStringExtra("importando").equals("")
                        ? getIntent().getStringExtra("importando") : "");
        intent.putExtra("idreportesaved",
                getIntent().getStringExtra("idreportesaved") != null
                        && !getIntent().getStringExtra("idreportesaved").equals("")
                        ? getIntent().getStringExtra("idreportesaved") : "");
        startActivity(intent);
        // In product mode the promotion is also popped, and with no promotions loaded the activity
        // finishes.
        if (modo == 1) {
            onBackPressed();
        }
        if (promos.size() == 0) {
            finish();
        }
    }

    /**
     * Saves the draft report, or deletes it by idPromo2 when both carrito and productosSinPromo
     * are empty.
     */
    public final void guardarBorrador() {
        if (carrito.size() <= 0 && productosSinPromo.size() <= 0) {
            AppDatabase.getInstance(this).deleteReporte(idPromo2, clienteId, usuario.getIdentificador(),
                    usuario.getPermisos().codigoempresa);
        } else {
            ArrayList<ProductModel> lista = productosSinPromo;
            ArrayList minimos = new ArrayList<>();
            // The loop body is empty: AppUtils.addProductAndSum adds to minimos and returns the
            // next index, so it controls how far each step advances.
            for (int i = 0; lista != null && i < lista.size(); i = AppUtils.addProductAndSum(lista.get(i), minimos, i, 1)) {
            }
            if (tipo == 0) {
                boolean acopio = getIntent().getBooleanExtra("isacopio", false);
                pedido.cliente = cliente;
                // Promotions are serialized from CommonUtils.sharedValue, not from carrito;
                // showNoResults and onBackPressed assign carrito to it before saving.
                pedido.setPromociones(new Gson().toJson((ArrayList) CommonUtils.sharedValue));
                pedido.productMinModel = (ProductMinModel[]) minimos.toArray(new ProductMinModel[minimos.size()]);
                pedido.setIsacopio(acopio);
                // totalitems counts cart lines plus cantidadCarrito, the same total the badge
                // shows.
                pedido.totalitems = carrito.size() + cantidadCarrito;
                // Acopio orders are stored under their own report type.
                String tipoBorrador = !acopio ? "pedido" : "isacopio";
                String json = new Gson().toJson(pedido);
                AppDatabase.getInstance(this).insertReporte(tipoBorrador, json, "wizard_order_2_pro", clienteId,
                        usuario.getIdentificador(), usuario.getPermisos().codigoempresa);
            } else {
                presupuesto.setPromociones(new Gson().toJson((ArrayList) CommonUtils.sharedValue));
                presupuesto.productMinModel = (ProductMinModel[]) minimos.toArray(new ProductMinModel[minimos.size()]);
                presupuesto.cliente = cliente;
                presupuesto.totalitems = carrito.size() + cantidadCarrito;
                String json = new Gson().toJson(presupuesto);
                AppDatabase.getInstance(this).insertReporte("presupuesto", json, "wizard_presupuesto_2_pro",
                        clienteId, usuario.getIdentificador(), usuario.getPermisos().codigoempresa);
            }
        }
    }

    /**
     * Discards the unconfirmed selection of the current promotion, restoring the cart from
     * carritoBackup when a snapshot exists. Nothing happens before the product list has been shown
     * once, and carritoBackup itself is kept.
     */
    public final void limpiarSeleccion() {
        if (productosFragment != null) {
            if (carritoBackup.size() != 0) {
                carrito = new ArrayList<>(carritoBackup);
                actualizarBadge();
            }
            productosPromo = new ArrayList<>();

            cantidadSeleccionada = 0.0;
            sobrante = 0.0;
            grupos = new HashMap<>();
            titulosSeleccionados = new ArrayList<>();
            bonificados = new HashMap<>();
        }
    }

    /**
     * Turns products chosen for the changed product into a stored group. Type "7" only refreshes
     * the counters. Otherwise source lines of productosPromo are trimmed and collected into
     * pendientes, destination lines of types "3", "4" and "8" are taken out with their quantities
     * summed per identifier, and a new entry of grupos maps pendientes to the chosen products;
     * type "4" then merges all groups into one. An empty list takes the branch at the end.
     */
    @Override
    public final void applyProducts(ArrayList productos, boolean w, double nuevaCantidad, boolean adicional) {
        if (productos.size() > 0) {
            if (promocion.getPromo().equals("7")) {
                cantidadPromo = productosPromo.size();
                actualizarContador(productosPromo.size());
                return;
            }
            // Remaining amounts per product kept by the adapter; type "4" draws from them below,
            // and the adapter gets a new empty map afterwards.
            HashMap<String, Double> hashBonificados = productosFragment.productAdapter.amountsByProduct;
            HashMap<String, Double> cantidadesOrigen = new HashMap<>();
            ArrayList<ProductModel> pendientesAux = new ArrayList<>();
            double itemsTotales = 0.0;
            double itemsPorProducto = 0.0;
            for (ProductModel producto : new ArrayList<>(productosPromo)) {
                if (producto.getProductpromo().equals("")) {
                    ProductModel p = producto.copy();
                    double quantity = Double.parseDouble(p.getCantidad());
                    boolean existe;
                    if (!promocion.getPromo().equals("8")) {
                        // Outside types "4" and "8" a source quantity is cut to whole packages: 14
                        // with cantpromo 6 becomes 12.
                        if (quantity % p.getCantpromo() != 0.0 && !promocion.getPromo().equals("4")) {
                            int valor = (int) (quantity / p.getCantpromo());
                            p.setCantidad(HelperApp.formatQuantity(this,
                                    String.valueOf(p.getCantpromo() * valor)));
                        }
                        // Types "4" and "6" admit a source line only when one of its destinations
                        // is already selected, is among the new products (or a new product's
                        // productpromo has an adapter amount), or sits in a stored group.
                        if (promocion.getPromo().equals("4") || promocion.getPromo().equals("6")) {
                            existe = false;
                            for (ProductModel ob : productosPromo) {
                                if (ob.getProductpromo().equals(p.getIdentificador())) {
                                    existe = true;
                                    break;
                                }
                            }

                            if (!existe) {
                                String id = p.getIdentificador();
                                HashMap<Integer, HashMap<ArrayList<ProductModel>, ArrayList<ProductModel>>> auxHash = grupos;
                                for (ProductModel item : (ArrayList<ProductModel>) productos) {
                                    if (item.getProductpromo().equals(id) || hashBonificados.containsKey(item.getProductpromo())) {
                                        existe = true;
                                        break;
                                    }
                                }
                                if (!existe) {
                                    for (Map.Entry<Integer, HashMap<ArrayList<ProductModel>, ArrayList<ProductModel>>> entry : auxHash.entrySet()) {
                                        for (ProductModel item : entry.getValue().entrySet().iterator().next().getValue()) {
                                            if (item.getProductpromo().equals(id)) {
                                                existe = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            // Type "4" consumes the adapter amount: multiplicacion is the new
                            // count over the first product's cantpromo, and filtrado this line's
                            // share. Example: new 4, first cantpromo 2, line cantpromo 3,
                            // disponible 10 and cantidad 12 give filtrado 6, r 4, a remaining
                            // amount of 4 and a quantity of 8.
                            if (promocion.getPromo().equals("4") && existe && hashBonificados.containsKey(p.getIdentificador())) {
                                double multiplicacion = nuevaCantidad / ((ProductModel) productos.get(0)).getCantpromo();
                                double filtrado = p.getCantpromo() * multiplicacion;
                                double c = Double.parseDouble(p.getCantidad());
                                double disponible = hashBonificados.get(p.getIdentificador());
                                double r;
                                if (c % p.getCantpromo() == 0.0) {
                                    // A share above the available amount is divided by this line's
                                    // cantpromo and multiplied by disponible.
                                    if (!(filtrado <= disponible)) {
                                        filtrado = filtrado / p.getCantpromo() * disponible;
                                    }
                                    r = disponible - filtrado;
                                } else {
                                    r = 0.0;
                                }
                                if (r < 0.0) {
                                    r *= -1.0;
                                }
                                hashBonificados.put(p.getIdentificador(), r);
                                p.setCantidad(String.valueOf(c - r));
                            }
                        } else {
                            existe = true;
                        }
                    } else if (sobrante == 0.0) {
                        p.setCantidad("0");
                        existe = true;
                    } else {
                        itemsTotales += quantity / p.getCantpromo();
                        if (quantity % p.getCantpromo() != 0.0) {
                            itemsPorProducto = quantity / p.getCantpromo() + itemsPorProducto;
                            if (quantity % p.getCantpromo() != sobrante
                                    && !(HelperApp.roundTo(itemsPorProducto, 2) > HelperApp.roundTo(sobrante, 2))) {
                                if (itemsPorProducto > 0.0) {
                                    pendientes.addAll(pendientesAux);
                                    pendientesAux = new ArrayList<>();
                                    existe = true;
                                } else {
                                    pendientesAux.add(p);
                                    existe = false;
                                }
                            } else {
                                pendientes.addAll(pendientesAux);
                                pendientesAux = new ArrayList<>();
                                int cantidadActual = (int) HelperApp.roundTo(itemsPorProducto / sobrante, 2);
                                double resElemento = p.getCantpromo() * cantidadActual - quantity;
                                if (resElemento < 0.0) {
                                    resElemento *= -1.0;
                                }
                                p.setCantidad(String.valueOf(resElemento));
                                itemsPorProducto = (resElemento - quantity) / p.getCantpromo();
                                existe = true;
                            }
                        } else {
                            existe = true;
                        }
                    }
                    // An admitted line is added once; contains relies on ProductModel.equals
                    // because p is a new copy.
                    if (!pendientes.contains(p) && existe) {
                        pendientes.add(p);
                    }
                } else if (promocion.getPromo().equals("4") || promocion.getPromo().equals("3")
                        || promocion.getPromo().equals("8")) {
                    boolean quitar = true;
                    if (promocion.getPromo().equals("3")) {
                        String codigo = producto.getIdentificador();
                        quitar = false;
                        for (ProductModel p : (ArrayList<ProductModel>) productos) {
                            if (p.getIdentificador().equals(codigo)) {
                                quitar = true;
                                break;
                            }
                        }
                    }
                    if (quitar) {
                        productosPromo.remove(producto);
                    }

                    if (cantidadesOrigen.containsKey(producto.getIdentificador())) {
                        double anterior = cantidadesOrigen.get(producto.getIdentificador());
                        cantidadesOrigen.put(producto.getIdentificador(), Double.parseDouble(producto.getCantidad()) + anterior);
                    } else {
                        cantidadesOrigen.put(producto.getIdentificador(), Double.parseDouble(producto.getCantidad()));
                    }
                }
            }

            // The adapter's remaining amounts were used above and are reset here.
            PromoProductAdapter adaptador = productosFragment.productAdapter;
            adaptador.amountsByProduct = new HashMap<>();
            ArrayList<ProductModel> candidatosPromo = new ArrayList<>();
            HashMap<ArrayList<ProductModel>, ArrayList<ProductModel>> grupoNuevo = new HashMap<>();
            // The new group takes the next key: with groups 0 and 1 stored it becomes 2. Type "8"
            // always writes key 0, replacing its previous group.
            int size = grupos.keySet().size();
            if (promocion.getPromo().equals("8")) {
                // Type "8" sets each new product to cantpromo times the whole part of itemsTotales
                // after HelperApp.roundTo, e.g. a total of 2.5 gives 2.
                int cajas = (int) HelperApp.roundTo(itemsTotales, 2);
                for (ProductModel p : (ArrayList<ProductModel>) productos) {
                    p.setCantidad(String.valueOf(p.getCantpromo() * cajas));
                }
                size = 0;
            }
            // The group keeps the pendientes and seleccionados lists themselves; they are replaced
            // with new lists at the end rather than cleared, so the stored group survives. This
            // class reads the inner maps only by iterating them.
            seleccionados.addAll(productos);
            grupoNuevo.put(pendientes, seleccionados);
            grupos.put(size, grupoNuevo);
            // Type "4" merges the destination lines of all groups by identifier. A repeated line
            // with a discount other than 100 is set to the running sum, e.g. 2 then 3 give 5, and
            // a repeated 100 percent line is set to the sum too. A first 100 percent line takes
            // the summed quantity of its source from cantidadesOrigen when present. The result
            // replaces grupos as the single group 0.
            if (promocion.getPromo().equals("4")) {
                HashMap<String, String> acumulados = new HashMap<>();
                for (Map.Entry<Integer, HashMap<ArrayList<ProductModel>, ArrayList<ProductModel>>> entry : grupos.entrySet()) {
                    for (ProductModel p : entry.getValue().entrySet().iterator().next().getValue()) {
                        if (acumulados.containsKey(p.getIdentificador())) {
                            double anterior = Double.parseDouble(acumulados.get(p.getIdentificador()));
                            double actual = Double.parseDouble(p.getCantidad());
                            if (p.getDtopromo() != 100.0) {
                                double suma = anterior + actual;
                                acumulados.put(p.getIdentificador(), String.valueOf(suma));
                                if (suma != actual) {
                                    if (suma > actual) {
                                        actual = suma;
                                    }
                                    p.setCantidad(String.valueOf(actual));
                                    HelperApp.agregarSinRepetir(candidatosPromo, p);
                                }
                                continue;
                            }
                            double suma = anterior + actual;
                            p.setCantidad(String.valueOf(suma));
                            HelperApp.agregarSinRepetir(candidatosPromo, p);
                            acumulados.put(p.getIdentificador(), String.valueOf(suma));
                            continue;
                        }
                        if (p.getDtopromo() == 100.0) {
                            double cantidad;
                            if (cantidadesOrigen.containsKey(p.getProductpromo())) {
                                cantidad = cantidadesOrigen.get(p.getProductpromo());
                            } else {
                                cantidad = Double.parseDouble(p.getCantidad());
                            }
                            acumulados.put(p.getIdentificador(), String.valueOf(cantidad));
                            p.setCantidad(String.valueOf(cantidad));
                        } else {
                            acumulados.put(p.getIdentificador(), p.getCantidad());
                        }
                        candidatosPromo.add(p);
                    }
                }
                // Without merged candidates the new products are used as they came.
                if (candidatosPromo.size() == 0) {
                    candidatosPromo = productos;
                }
                grupos = new HashMap<>();
                HashMap<ArrayList<ProductModel>, ArrayList<ProductModel>> grupoUnico = new HashMap<>();
                grupoUnico.put(pendientes, new ArrayList<>(candidatosPromo));
                grupos.put(grupos.keySet().size(), grupoUnico);
            }
            if (candidatosPromo.size() == 0) {
                candidatosPromo = productos;
            }
            // With w false and any type other than "3", the products stay only in the group and
            // the selection does not grow.
            if (w || promocion.getPromo().equals("3")) {
                productosPromo.addAll(candidatosPromo);
                cantidadPromo = productosPromo.size();
                actualizarContador(productosPromo.size());
            }
            pendientes = new ArrayList<>();
            seleccionados = new ArrayList<>();
            modificados = new ArrayList<>();
        } else {
            String tipoPromo = promocion.getPromo();
            if (!tipoPromo.equals("3")) {
                if (tipoPromo.equals("4")) {
                    productosFragment.productAdapter.minDiscountStep = 1.0;
                }
            } else if (adicional) {
                String asociadoA = "";
                for (ProductModel p : modificados) {
                    asociadoA = p.asociado_a;
                    // Each line is reloaded from the database with the client's prices; the first
                    // product of the first parsed list is taken, given the edited quantity and
                    // disabled with "N".
                    ProductModel aux = (ProductModel) ((List) ProductModel.parseCursor(AppDatabase.getInstance(this)
                            .getProductForClient(cliente, p.getIdentificador(), false, codigoEmpresa), this,
                            cliente.getListapre(), 0.0, 0.0, 0.0, cliente, codigoEmpresa).get(0)).get(0);
                    aux.setCantidad(p.getCantidad());
                    aux.setEnable("N");

                    // An existing non-promo line for the same product is merged: 4 there plus 2
                    // here gives 6, and the old entry is removed by its index before the merged
                    // one is appended.
                    boolean existe = false;
                    int size = 0;
                    for (ProductModel item : productosSinPromo) {
                        if (item.getIdentificador().equals(aux.getIdentificador())) {
                            double bonificadoQ = Double.parseDouble(item.getCantidad());
                            aux.setCantidad(String.valueOf(Double.parseDouble(aux.getCantidad()) + bonificadoQ));
                            existe = true;
                            break;
                        }
                        size++;
                    }
                    if (existe) {
                        productosSinPromo.remove(size);
                    }
                    productosSinPromo.add(aux);

                    // The focused quantity field is reset to 0 in the adapter, and the adapter's
                    // own line takes the new quantity, re-enabled with "S" when that quantity is
                    // empty or "0".
                    PromoProductAdapter adaptador = productosFragment.productAdapter;
                    TextView enfocado = adaptador.focusedEditText;
                    if (enfocado != null) {
                        enfocado.setText("0");
                        int position = (Integer) ((Object[]) adaptador.focusedEditText.getTag())[0];
                        adaptador.quantityEditTexts.put(position, adaptador.focusedEditText);
                        adaptador.quantityValues.put(position, 0.0);
                    }
                    for (ProductModel item : adaptador.products) {
                        if (!p.getIdentificador().equals(item.getIdentificador())) {
                            continue;
                        }
                        item.setCantidad(p.getCantidad());
                        if (p.getCantidad().equals("") || p.getCantidad().equals("0")) {
                            item.setEnable("S");
                        }
                        break;
                    }
                    adaptador.notifyDataSetChanged();
                }
                // After any move, actualizarCantidadAsociado with 0 clears the associated lines
                // and resets modificados.
                if (modificados.size() > 0) {
                    cantidadCarrito = productosSinPromo.size();
                    actualizarCantidadAsociado(0.0, 0, asociadoA);
                    actualizarBadge();
                }
            }
        }
    }

    /**
     * Applies the title filter chosen in the dialog. The previous selection is kept in
     * titulosAnteriores so quitarUltimoFiltro can restore it, and seleccion is kept by reference.
     * Each lowercased title is appended with quote marks and a comma to build filtroTitulosTexto,
     * which getTitleFilter hands to the promotion list before it reloads.
     */
    public final void aplicarFiltroTitulos(List<String> seleccion, boolean todos, String consulta) {
        if (!filtros.contains("1")) {
            filtros.add("1");
        }
        titulosAnteriores.clear();
        filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
        fabMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
        filterFab.setColorNormalResId(R.color.colorPrimary);
        titulosAnteriores = new ArrayList<>(titulosChecked);
        titulosChecked = seleccion;
        todosTitulos = todos;
        consultaFiltro = consulta;
        String codigos = "";
        for (String titulo : seleccion) {
            codigos = StringViewUtils.newBuilderPair(codigos, "'").append(titulo.toLowerCase()).append("',").toString();
        }
        filtroTitulosTexto = AppUtils.substringFromEnd(codigos, -1, 0);
        promoFragment.loadPromotions();
    }

    /**
     * Aligns cantidadPromo, the cart badge and the unconfirmed counter with the selection once the
     * product list has loaded.
     */
    @Override
    public final void onProductsLoaded() {
        cantidadPromo = productosPromo.size();
        new ArrayList<>(productosPromo);
        actualizarBadge();
        actualizarContador(productosPromo.size());
    }

    /**
     * Undoes the filter kind added last. "0" drops the text search; "1" restores the previous
     * title selection, and when that was empty and there is no search, limpiarFiltros clears the
     * title filter entirely. quitandoUltimo makes the next updateCount keep the remove-last
     * control hidden.
     */
    public final void quitarUltimoFiltro() {
        if (filtros.size() > 0) {
            quitandoUltimo = true;

            String ultimoFiltro = filtros.get(filtros.size() - 1);

            switch (ultimoFiltro) {
                case "0":
                    filtros.remove("0");
                    busqueda = "";
                    promoFragment.loadPromotions();
                    break;
                case "1":
                    titulosChecked = new ArrayList<>(titulosAnteriores);
                    String codigosAnteriores = "";
                    for (String titulo : titulosChecked) {
                        codigosAnteriores = StringViewUtils.newBuilderPair(codigosAnteriores, "'").append(titulo.toLowerCase())
                                .append("',").toString();
                    }
                    filtroTitulosTexto = codigosAnteriores.equals("") ? "" : UiHelpers.trimEnd(codigosAnteriores, 1, 0);
                    if (titulosAnteriores.size() == 0 && busqueda.equals("")) {
                        limpiarFiltros();
                    } else {
                        promoFragment.loadPromotions();
                    }
                    break;
            }
        }
    }

    /**
     * Shows the status line and toolbar, then posts PreviewTourTask to the toolbar's queue so it
     * runs after this call returns.
     */
    @Override
    public final void refreshSummary() {
        estadoView.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.post(new PreviewTourTask(this, 5));
        HelperApp.styleStatusText(this, estadoView);
    }

    /**
     * Removes one destination line and its group entries, once per identifier as tracked in
     * eliminar. Under type "3" the line goes only when the count change brings it to zero:
     * cantidad 4, cantpromo 2, cantidadNueva 1 and cantidadOrigen 3 give 4 - 4 = 0; other types
     * remove it outright. It reads cantidadNueva and cantidadOrigen as stored by applyDiscount.
     */
    public final void quitarRelacionados(ProductModel p, ArrayList<String> eliminar) {
        if (!eliminar.contains(p.getIdentificador()) && p.fromdestino) {
            boolean completo;
            if (promocion.getPromo().equals("3")) {
                double resNeta = p.getCantpromo() * cantidadNueva - p.getCantpromo() * cantidadOrigen;
                completo = Double.parseDouble(p.getCantidad()) + resNeta == 0.0;
            } else {
                completo = true;
            }

            if (completo) {
                productosPromo.remove(p);
                eliminar.add(p.getIdentificador());
                decrementarContador();

                if (grupos.size() != 0) {
                    HashMap<Integer, HashMap<ArrayList<ProductModel>, ArrayList<ProductModel>>> auxHash = new HashMap<>(grupos);

                    // Keys are read as 0 up to size - 1, as applyProducts numbers them. A group
                    // whose inner map has a single entry is dropped; otherwise the line is taken
                    // out of its first list. pendientes and seleccionados restart afterwards.
                    for (int t = 0; t < auxHash.size(); t++) {
                        Collection<ArrayList<ProductModel>> datos = auxHash.get(t).values();
                        if (datos.size() == 1) {
                            grupos.remove(t);
                        } else {
                            datos.iterator().next().remove(p);
                        }
                    }
                    pendientes = new ArrayList<>();
                    seleccionados = new ArrayList<>();
                }
            }
        }
    }

    /**
     * The badge counts carritoBackup while a snapshot exists, otherwise carrito, plus
     * cantidadCarrito: 3 lines and 2 give "5". Nothing happens before onCreateOptionsMenu has
     * created the drawable. Every update also saves the draft.
     */
    public final void actualizarBadge() {
        if (badgeDrawable != null) {
            int size = (carritoBackup.size() == 0 ? carrito : carritoBackup).size();
            badgeDrawable.setText(String.valueOf(size + cantidadCarrito));

            // mutate keeps this change from reaching other drawables loaded from the same
            // resource.
            layerBadge.mutate();
            layerBadge.setDrawableByLayerId(R.id.ic_badge, badgeDrawable);

            // ocultar y volver a mostrar para refrescar el ícono
            menu.findItem(R.id.item_count).setVisible(false);
            // Hiding and showing the item again makes the menu redraw the new badge.
            menu.findItem(R.id.item_count).setVisible(true);

            guardarBorrador();
        }
    }

    /**
     * Shows the unconfirmed count; type "7" adds the bonified entries, and a negative total shows
     * 0. Any failure setting the text is ignored.
     */
    public final void actualizarContador(int itemCount) {
        if (promocion.getPromo().equals("7")) {
            itemCount += bonificados.size();
        }
        try {
            int total = itemCount < 0 ? 0 : itemCount;
            badgeSinConfirmar.setText(String.valueOf(total));
        } catch (Exception ex) {
        }
    }

    /**
     * Builds the discount table for one product with HelperApp.buildDiscountView; element 0 of the
     * result is the view and element 1 decides whether the positive button is added. The show
     * listener receives the dialog, helper and product.
     */
    public final void showProductDiscounts(ArrayList descuentos, ProductModel productoOriginal) {
        HelperApp helper = new HelperApp<>(this);
        Object[] os = helper.buildDiscountView(cliente, productoOriginal.grupo_dto, productoOriginal.getIdentificador(),
                productoOriginal.getName(), productoOriginal.getUMedida(),
                Double.parseDouble(productoOriginal.price), cajaProducto, cajaEtiqueta, codigoEmpresa, true,
                productoOriginal.incremento, productoOriginal.getBulto(), descuentos);
        View descuentosView = (View) os[0];
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(descuentosView).setTitle(getString(R.string.dialog_descuentos_titulo));
        if ((Boolean) os[1]) {
            builder.setPositiveButton(getString(R.string.dialog_descuentos_btn1), new DismissDialogListener());
        }
        builder.setNegativeButton(getString(R.string.dialog_descuentos_btn2), new IgnoreDialogListener());
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DiscountDialogShowListener2(this, dialog, helper, productoOriginal));
        dialog.show();
    }

    /**
     * add true inserts codigo once; add false with remove false removes it; add false with remove
     * true changes nothing. The live list is returned, not a copy.
     */
    public final ArrayList<String> getPromoCodes(String codigo, boolean remove, boolean add) {
        if (add) {
            if (!titulosSeleccionados.contains(codigo)) {
                titulosSeleccionados.add(codigo);
            }
        } else if (!remove) {
            titulosSeleccionados.remove(codigo);
        }
        return titulosSeleccionados;
    }

    /**
     * negative true adds the value to montoTotal and false subtracts it: 100 minus "20" gives 80.
     * Unparsable values leave the total unchanged.
     */
    public final void setQuantity(String value, boolean negative) {
        try {
            if (negative) {
                montoTotal += Double.parseDouble(value);
            } else {
                montoTotal -= Double.parseDouble(value);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The positive button continues through PromocionesLoadCallback with opcion and cerrar; the
     * negative one closes with no action.
     */
    public final void confirmarSalida(int opcion, boolean cerrar) {
        DialogBuilder dialogo = new DialogBuilder(this);
        dialogo.setTitle("Confirmaci\u00f3n");
        dialogo.setMessage(Html.fromHtml(getString(R.string.promocion_mensaje_confirmacion)));
        dialogo.setHeaderColor(R.color.orange);
        dialogo.setIcon(R.drawable.ic_icon_warning);
        // Cancelable, so a tap outside or back closes it without choosing.
        dialogo.dialog.setCancelable(true);
        dialogo.setPositiveText(getString(R.string.dialog_update_2_btn1));
        dialogo.setPositiveColor(R.color.orange);
        dialogo.enablePositiveButton();
        dialogo.setPositiveListener(new PromocionesLoadCallback(this, cerrar, opcion));
        String textoNegativo = getString(R.string.dialog_update_2_btn2);
        // negativeButton may be null; its text, color and visibility are set only when present.
        Button negativo = dialogo.negativeButton;
        if (negativo != null) {
            negativo.setText(textoNegativo);
        }
        dialogo.setNegativeColor(R.color.colorAccent);
        if (negativo != null) {
            negativo.setTextColor(ContextCompat.getColor(dialogo.context, R.color.white));
            negativo.setVisibility(View.VISIBLE);
        }
        AccionVacia accion = new AccionVacia();
        negativo.setOnClickListener(new ClickDispatcher(dialogo, accion));
        dialogo.show();
    }

    @Override
    public final void updateStatus(int opcion, ProductModel producto, boolean notificar) {
        new HashMap<>();
        AppDatabase.getInstance(this);
        ArrayList<String> eliminar = new ArrayList<>();
        ArrayList<ProductModel> productos = new ArrayList<>(productosPromo);
        String codProdPadre = producto.getIdentificador();
        boolean encontrado = false;
        for (int b = 0; b < productos.size(); b++) {
            try {
                if (opcion != -1 && !productos.get(b).fromdestino && productos.get(b).getIdentificador().equals(codProdPadre)) {
                    productosPromo.remove(b);
                    if (Double.parseDouble(producto.getCantidad()) == 0.0) {
                        cantidadPromo--;
                    } else {
                        productosPromo.add(b, producto);
                    }
                    encontrado = true;
                }
                if (opcion == -1 && productos.get(b).getProductpromo().equals(codProdPadre)
                        && !promocion.getPromo().equals("5") && !promocion.getPromo().equals("8")) {
                    quitarRelacionados(productos.get(b), eliminar);
                } else if (opcion == -1 && Double.parseDouble(producto.getCantidad()) == 0.0
                        && productos.get(b).getIdentificador().equals(codProdPadre)) {
                    productosPromo.remove(productos.get(b));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // A zero quantity outside type "8" also removes the first matching line from each group's
        // source list; keys are read as 0 up to size - 1.
        if (!promocion.getPromo().equals("8") && Double.parseDouble(producto.getCantidad()) == 0.0) {
            for (int j = 0; j < grupos.size(); j++) {
                ArrayList<ProductModel> origenes = grupos.get(j).keySet().iterator().next();
                for (ProductModel item : origenes) {
                    if (codProdPadre.equals(item.getIdentificador())) {
                        origenes.remove(item);
                        break;
                    }
                }
            }
        }

        // A line not found is appended when notifying and nonzero, unless it is a destination
        // line.
        if (opcion != -1 && !encontrado && notificar && !producto.fromdestino
                && Double.parseDouble(producto.getCantidad()) != 0.0) {
            productosPromo.add(producto);
        }
        if (notificar) {
            productosFragment.productAdapter.notifyDataSetChanged();
        }
        // opcion above 0 raises cantidadPromo, -1 lowers it and 0 leaves it; the counter itself
        // shows the selection size.
        if (opcion > 0) {
            cantidadPromo++;
        } else if (opcion == -1) {
            cantidadPromo--;
        }
        actualizarContador(productosPromo.size());
    }

    /**
     * Warning shown when confirmation finds no complete promotion; its only button just closes it.
     */
    public final void mostrarPromoIncompleta() {
        DialogBuilder dialogo2 = new DialogBuilder(this);
        dialogo2.setTitle("Promociones incompletas");
        dialogo2.setMessage(Html.fromHtml(getString(R.string.promocion_mensaje_promociones_incompleta)));
        dialogo2.setHeaderColor(R.color.orange);
        dialogo2.setIcon(R.drawable.ic_icon_warning);
        dialogo2.dialog.setCancelable(true);
        dialogo2.setPositiveText(getString(R.string.txt_bonificacion_info_btn1));
        dialogo2.setPositiveColor(R.color.orange);
        dialogo2.enablePositiveButton();
        dialogo2.setPositiveListener(new AccionVacia());
        dialogo2.show();
    }

    /**
     * Before the menu exists the first call throws, which is logged and leaves every item as it
     * was.
     */
    public final void mostrarIconos(boolean visible) {
        try {
            menu.findItem(R.id.action_search).setVisible(visible);
            menu.findItem(R.id.action_search_code).setVisible(visible);
            menu.findItem(R.id.action_filtro).setVisible(visible);
            menu.findItem(R.id.action_sort).setVisible(visible);
            menu.findItem(R.id.action_categoria).setVisible(visible);
            menu.findItem(R.id.action_sinc).setVisible(visible);
            menu.findItem(R.id.item_count).setVisible(visible);
            menu.findItem(R.id.item_list).setVisible(visible);
        } catch (Exception ex) {
            Log.e("ClienteLista", "no se pudo ocultar los iconos");
        }
    }

    /**
     * Stores the titles and amounts reported by the product list; setQuantity later adjusts
     * montoTotal.
     */
    @Override
    public final void showSummary(ArrayList<String> seleccion, double descuento, double total) {
        titulosSeleccionados = seleccion;
        montoDescuento = descuento;
        montoTotal = total;
    }

    /**
     * Replaces the fragment for the given mode: 0 builds a new promotion list, 1 a product list
     * for promocion. The first transaction stays off the back stack, so back from the list leaves
     * the activity while back from a promotion returns to the list. selectTab then updates the
     * chrome, and list mode refreshes the badge.
     */
    public final void cambiarFragmento(ImageView imageView, int mode2) {
        modo = mode2;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.frag_slide_in, R.anim.frag_fade_out, R.anim.frag_fade_in,
                R.anim.frag_slide_out);

        switch (mode2) {
            case 0:
                editable = false;
                promoFragment = new PromotionListFragment();
                // A non-empty idPromo tells the new list a selection is pending.
                promoFragment.pendingSelection = !idPromo.equals("");
                transaction.replace(R.id.fragment_container, promoFragment, null);
                break;
            case 1:
                editable = true;
                montoTotal = 0.0;
                titulosSeleccionados = new ArrayList<>();

                // Copies the tapped promotion's image into the header; a failure here is only
                // logged.
                try {
                    imagen.setImageDrawable(imageView.getDrawable());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                productosFragment = new ProductListFragment();
                transaction.replace(R.id.fragment_container, productosFragment, null);
                // Type "7" preloads bonificados from the cart's destination lines of this
                // promotion, keyed by identifier plus asociado_a as applyDiscount uses.
                if (promocion.getPromo().equals("7")) {
                    for (ProductModel p : carrito) {
                        if (p.getIdpromo().equals(promocion.getId()) && p.fromdestino) {
                            bonificados.put(p.getIdentificador() + p.asociado_a, p);
                        }
                    }
                }
                break;
        }

        if (!primeraVez) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        selectTab(mode2);
        primeraVez = false;

        if (modo == 0) {
            actualizarBadge();
        }
    }

    /**
     * Bonus and surcharge entries of the current document, seeded by cargarCarrito when the draft
     * is absent.
     */
    @Override
    public final ArrayList<BonificacionRecargo> getBonuses() {
        return tipo == 0 ? pedido.getBoniRec() : presupuesto.getBonificacionesRecargo();
    }

    /**
     * Debounces typing: each change cancels anything pending on handler and schedules a search
     * 4000 ms later. If a submit came first, the runnable skips once and clears searchPending, so
     * typing then submitting within 4 s searches only once.
     */
    @Override
    public final boolean onQueryTextChange(final String terminoBusqueda) {
        busqueda = terminoBusqueda;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {

            @Override
            public final void run() {
                if (!searchPending) {
                    aplicarBusqueda();
                }
                searchPending = false;
            }
        }, 4000L);
        return true;
    }

    /**
     * Sets every adapter line sharing asociado_a to the new count. Zero clears the line,
     * re-enables it with "S" and resets modificados; otherwise the quantity is cantpromo times the
     * count, e.g. 6 and 2 give 12.0, a copy goes into modificados, and an already disabled line
     * reports status 0 so updateStatus leaves cantidadPromo alone. Each line then goes to
     * updateStatus with notifying on.
     */
    public final void actualizarCantidadAsociado(double cantidad, int opcion, String asociadoA) {
        for (ProductModel producto : productosFragment.productAdapter.products) {
            if (producto.asociado_a.equals(asociadoA)) {
                int estado;
                if (cantidad == 0.0) {
                    producto.setCantidad("0");
                    producto.setEnable("S");
                    modificados = new ArrayList<>();
                    estado = opcion;
                } else {
                    producto.setCantidad(String.valueOf(producto.getCantpromo() * cantidad));
                    modificados.add(producto.copy());
                    if (producto.getEnable().equals("N")) {
                        estado = 0;
                    } else {
                        producto.setEnable("N");
                        estado = opcion;
                    }
                }
                updateStatus(estado, producto, true);
            }
        }
    }

    /**
     * Pre-decrement, so the counter shows the lowered value.
     */
    public final void decrementarContador() {
        actualizarContador(--cantidadPromo);
    }

    /**
     * Any touch-down closes the FAB menu first, and the event still reaches its target through
     * super.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            fabMenu.close(true);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public final String[] getData() {
        // Category, zone (the promotions' promocli filter), company code and e-mail, in that order.
        return new String[]{cliente.getCategoria(), cliente.getZona(), codigoEmpresa, cliente.getMail()};
    }

    /**
     * Writes the count with a singular noun for 1 and a plural one otherwise, plus
     * listaPreciosTitulo, into the status line; in modes 0 and 1 the count argument is replaced by
     * the list size. In mode 0 the clear-all control shows whenever filters exist, and remove-last
     * shows with it unless a removal just ran or the company name equals one fixed value; mode 1
     * hides both.
     */
    @Override
    public final void updateCount(int count) {
        String sufijoSingular;
        String sufijoPlural;
        if (modo != 0) {
            if (modo != 1) {
                sufijoPlural = "";
                sufijoSingular = "";
            } else {
                count = productosFragment.products.size();
                quitarFiltrosView.setVisibility(View.GONE);
                quitarUltimoView.setVisibility(View.GONE);
                sufijoSingular = " Producto";
                sufijoPlural = " Productos";
            }
        } else {
            count = promoFragment.promotions.size();
            if (filtros.size() > 0) {
                quitarFiltrosView.setVisibility(View.VISIBLE);
            } else {
                quitarFiltrosView.setVisibility(View.GONE);
            }
            if (!quitandoUltimo && quitarFiltrosView.getVisibility() != View.GONE
                    && !nombreEmpresa.equals("razzini")) {
                quitarUltimoView.setVisibility(View.VISIBLE);
            } else {
                quitarUltimoView.setVisibility(View.GONE);
            }
            quitandoUltimo = false;
            sufijoSingular = " Promoci\u00f3n";
            sufijoPlural = " Promociones";
        }
        UiHelpers.appendToView(UiHelpers.newBuilderWithInt(count).append(count == 1 ? sufijoSingular : sufijoPlural),
                listaPreciosTitulo, estadoView);
    }

    /**
     * Clears the title filter, restores the inactive filter look and reloads. The text search goes
     * too only while quitarTodos is set by the clear-all controls.
     */
    public final void limpiarFiltros() {
        consultaFiltro = "";
        fabMenu.close(true);
        filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
        fabMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
        filterFab.setColorNormalResId(R.color.colorAccent);

        titulosChecked = new ArrayList<>();
        todosTitulos = false;
        filtroTitulosTexto = "";

        filtros.remove("1");

        if (quitarTodos) {
            filtros.remove("0");
            busqueda = "";
        }
        promoFragment.loadPromotions();
    }

    /**
     * Positional settings for the adapters: stock mode, the two box settings, pack units, image
     * mode, the two CSPROD values, AUXWA, pedidoCodigo and the quantity check; readers index this
     * array, so the order must not change.
     */
    @Override
    public final Object[] getExtras2() {
        return new Object[]{mostrarStock, cajaProducto, cajaEtiqueta, unidadesPack, modImgProd, csProd, csProdTxt,
                auxWa, pedidoCodigo, validarCantidad};
    }

    /**
     * Keeps promos and titulos from shrinking: the list is taken only when it is longer than the
     * one held, and each new title is added once. Marks the data as loaded for isSearchActive.
     */
    @Override
    public final void onDataReady() {
        if (promos.size() < promoFragment.promotions.size()) {
            promos = promoFragment.promotions;
            for (PromocionModel promo : promos) {
                if (!titulos.contains(promo.getTitulo())) {
                    titulos.add(promo.getTitulo());
                }
            }
        }
        datosCargados = true;
    }

    /**
     * Clears the pending selection, publishes the cart for the next screen, saves through
     * actualizarBadge and returns the search and filter state before normal back handling pops a
     * fragment or finishes.
     */
    @Override
    public final void onBackPressed() {
        PromotionListFragment fragment = promoFragment;
        if (fragment != null) {
            fragment.pendingSelection = false;
        }
        CommonUtils.sharedValue = carrito;
        actualizarBadge();
        promoAgregada = false;
        Intent intent = new Intent();
        intent.putExtra("promo_query", busqueda);
        intent.putStringArrayListExtra("promo_filtros", new ArrayList<>(filtros));
        intent.putStringArrayListExtra("promo_titulos", new ArrayList<>(titulos));
        intent.putStringArrayListExtra("promo_titulos_checkeds", new ArrayList<>(titulosChecked));
        intent.putExtra("promo_alltitulos_checkeds", todosTitulos);
        intent.putExtra("promo_searchcode", busquedaCodigo);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Handles the FABs and the two bottom buttons; any click first closes the FAB menu.
     */
    @Override
    public void onClick(View v) {
        fabMenu.close(true);
        switch (v.getId()) {
            // Confirm: moves the unconfirmed selection into carrito with rules per promotion type,
            // then leaves the promotion when nothing unconfirmed remains.
            case R.id.btn_confirmarpromo:
                if (productosPromo.size() != 0) {
                    switch (promocion.getPromo()) {
                        // Type "1": disabled lines with any non-zero discount field move to the
                        // cart as copies; if none qualify, the incomplete-promotion warning shows
                        // and nothing changes.
                        case "1": {
                            grupos = new HashMap<>();
                            ArrayList<ProductModel> productoRemove = new ArrayList<>();
                            for (ProductModel producto : productosPromo) {
                                if (producto.getEnable().equals("N") && (producto.dto != 0.0 || producto.dto1 != 0.0
                                        || producto.dto2 != 0.0 || producto.dto3 != 0.0 || producto.dto4 != 0.0)) {
                                    carrito.add(producto.copy());
                                    productoRemove.add(producto);
                                }
                            }
                            if (productoRemove.size() == 0) {
                                mostrarPromoIncompleta();
                                break;
                            }
                            // Clearing carritoBackup makes the confirmed cart survive leaving,
                            // since only a non-empty snapshot is restored.
                            carritoBackup = new ArrayList<>();
                            productosPromo.removeAll(productoRemove);
                            cantidadPromo = productosPromo.size();
                            actualizarBadge();
                            actualizarContador(productosPromo.size());
                            productosFragment.productAdapter.updateSelection(productosPromo);
                            hayCambios = false;
                            editable = false;
                            break;
                        }
                        // Type "2": one disabled line with a non-zero promo discount is enough to
                        // move the whole selection.
                        case "2": {
                            grupos = new HashMap<>();
                            boolean existe = false;
                            for (ProductModel producto : productosPromo) {
                                if (producto.getDtopromo() != 0.0 && producto.getEnable().equals("N")) {
                                    existe = true;
                                    break;
                                }
                            }
                            if (existe) {
                                carrito.addAll(productosPromo);
                                cantidadPromo = 0;
                                actualizarBadge();
                                actualizarContador(0);
                                productosPromo = new ArrayList<>();
                                titulosSeleccionados = new ArrayList<>();
                                carritoBackup = new ArrayList<>();
                                hayCambios = false;
                                editable = false;
                                break;
                            }
                            mostrarPromoIncompleta();
                            break;
                        }
                        // Types "3" and "7" move the selection and the bonified entries without
                        // checks.
                        case "3":
                        case "7": {
                            grupos = new HashMap<>();
                            carrito.addAll(productosPromo);
                            carrito.addAll(bonificados.values());
                            productosPromo = new ArrayList<>();
                            bonificados = new HashMap<>();
                            actualizarBadge();
                            actualizarContador(productosPromo.size());
                            carritoBackup = new ArrayList<>();
                            hayCambios = false;
                            editable = false;
                            descuentosAsociado = new HashMap<>();
                            break;
                        }
                        // Grouped types need at least one group. Each group's destination list
                        // moves to the cart, then each source line is added and the remaining
                        // selection lines of that product are reduced by its quantity.
                        case "4":
                        case "5":
                        case "6":
                        case "8":
                            if (grupos.size() == 0) {
                                mostrarPromoIncompleta();
                                break;
                            }
                            editable = false;

                            for (Map.Entry<Integer, HashMap<ArrayList<ProductModel>, ArrayList<ProductModel>>> entry : grupos.entrySet()) {
                                HashMap<ArrayList<ProductModel>, ArrayList<ProductModel>> grupo = entry.getValue();
                                grupo.entrySet();
                                carrito.addAll(grupo.entrySet().iterator().next().getValue());
                                productosPromo.removeAll(grupo.entrySet().iterator().next().getValue());
                                ArrayList<ProductModel> listProductoAll = new ArrayList<>(productosPromo);
                                for (ProductModel producto : grupo.entrySet().iterator().next().getKey()) {
                                    if (producto == null) {
                                        continue;
                                    }

                                    String codigoProducto = producto.getIdentificador();
                                    if (!producto.getProductpromo().equals("")) {
                                        continue;
                                    }

                                    // Types "4" and "8" add every source line, others only when it
                                    // holds at least one whole package. Type "6" skips a source
                                    // already in the cart with the same identifier and promo id.
                                    if (promocion.getPromo().equals("4") || promocion.getPromo().equals("8")
                                            || (int) (Double.parseDouble(producto.getCantidad()) / producto.getCantpromo()) != 0) {
                                        if (promocion.getPromo().equals("6") || editable && !promocion.getPromo().equals("8")) {
                                            boolean existe2 = false;
                                            for (ProductModel ob : carrito) {
                                                if (ob.getProductpromo().equals("") && ob.getIdentificador().equals(producto.getIdentificador())
                                                        && ob.getIdpromo().equals(producto.getIdpromo())) {
                                                    existe2 = true;
                                                    break;
                                                }
                                            }
                                            if (!existe2) {
                                                carrito.add(producto.copy());
                                            }
                                        } else {
                                            carrito.add(producto);
                                        }
                                    }

                                    // Walks backwards so removals do not shift indices still to be
                                    // visited; the size check covers a list that has already
                                    // shrunk.
                                    for (int i = listProductoAll.size() - 1; i >= 0; i--) {
                                        if (productosPromo.size() <= i || listProductoAll.get(i) == null
                                                || !codigoProducto.equals(listProductoAll.get(i).getIdentificador())) {
                                            continue;
                                        }

                                        // sobrante tracks partial packages: a line of 9 with
                                        // cantpromo 6 first takes 1.5 off, and after being reduced
                                        // by 6 to 3 adds 0.5 back.
                                        double res = Double.parseDouble(productosPromo.get(i).getCantidad())
                                                / productosPromo.get(i).getCantpromo();
                                        if (Double.parseDouble(productosPromo.get(i).getCantidad())
                                                % productosPromo.get(i).getCantpromo() != 0.0) {
                                            sobrante = sobrante - res;
                                        }

                                        // The reduction is the absolute difference, e.g. 18
                                        // selected and 12 in the group leave 6; an equal amount
                                        // removes the line.
                                        double res2 = Double.parseDouble(productosPromo.get(i).getCantidad())
                                                - Double.parseDouble(producto.getCantidad());
                                        if (res2 < 0.0) {
                                            res2 *= -1.0;
                                        }
                                        if (res2 != 0.0) {
                                            productosPromo.get(i).setCantidad(String.valueOf(res2));
                                            String original = String.valueOf(res2);
                                            try {
                                                Double.parseDouble(original);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            if (Double.parseDouble(productosPromo.get(i).getCantidad())
                                                    % productosPromo.get(i).getCantpromo() != 0.0) {
                                                sobrante = Double.parseDouble(productosPromo.get(i).getCantidad())
                                                        / productosPromo.get(i).getCantpromo() + sobrante;
                                            }
                                        } else {
                                            productosPromo.remove(i);
                                        }
                                    }
                                    listProductoAll = new ArrayList<>(productosPromo);
                                }
                            }

                            cantidadPromo = productosPromo.size();
                            actualizarBadge();
                            actualizarContador(productosPromo.size());
                            grupos = new HashMap<>();
                            productosFragment.productAdapter.updateSelection(productosPromo);
                            descuentosAsociado = new HashMap<>();
                            break;
                        default:
                            break;
                    }
                    // With nothing left unconfirmed, the snapshot and selection are cleared and
                    // the promotion is closed.
                    if (productosPromo.size() == 0) {
                        carritoBackup = new ArrayList<>();
                        hayCambios = false;
                        limpiarSeleccion();
                        onBackPressed();
                    }
                }
                break;
            // No-promo button: type "3" moves its source lines to productosSinPromo and empties
            // the selection while staying on the promotion.
            case R.id.btn_sinpromo:
                if (promocion.getPromo().equals("3")) {
                    for (int i = 0; i < productosPromo.size(); i++) {
                        if (productosPromo.get(i).getProductpromo().equals("")) {
                            productosSinPromo.add(productosPromo.get(i).copy());
                        }
                    }
                    productosPromo.clear();
                    productosFragment.productAdapter.updateSelection(productosPromo);
                    badgeSinConfirmar.setText("0");
                    cantidadCarrito = productosSinPromo.size();
                    actualizarBadge();
                    break;
                }
                // Other types accept this only before any group exists. Each line is replaced by a
                // freshly priced database copy with the same quantity, disabled with "N"; then all
                // move to productosSinPromo and the promotion closes.
                if (productosPromo.size() != 0 && grupos.size() == 0) {
                    promoAgregada = true;
                    carritoBackup = new ArrayList<>();
                    int i = 0;
                    for (ProductModel producto : new ArrayList<>(productosPromo)) {
                        ProductModel p = (ProductModel) ((List) ProductModel.parseCursor(AppDatabase.getInstance(this)
                                .getProductForClient(cliente, producto.getIdentificador(), false, codigoEmpresa), this,
                                cliente.getListapre(), 0.0, 0.0, 0.0, cliente, codigoEmpresa).get(0)).get(0);
                        p.setCantidad(producto.getCantidad());
                        p.setEnable("N");
                        // Removing and inserting at i keeps the order; the loop walks a copy.
                        productosPromo.remove(i);
                        productosPromo.add(i, p);
                        i++;
                    }
                    productosSinPromo.addAll(productosPromo);
                    productosPromo = new ArrayList<>();
                    cantidadPromo = 0;
                    cantidadCarrito = productosSinPromo.size();
                    limpiarSeleccion();
                    actualizarBadge();
                    actualizarContador(0);
                    onBackPressed();
                    break;
                }
                // With groups stored the products already count as part of the promotion, so only
                // a message is shown.
                HelperApp.createMessageDialog(this,
                        "Los productos ya fueron agregados como parte la promo. No se pueden agregar sin promoci\u00f3n.",
                        "Aceptar", "").show();
                break;
            // Opens the title filter dialog with all known titles and a copy of the checked ones,
            // restoring its last query.
            case R.id.filter: {
                FilterListDialogFragment filterDialogNew = new FilterListDialogFragment();
                filterDialogNew.setup(32, "Filtros por T\u00edtulo", this, titulos,
                        new ArrayList<>(titulosChecked), todosTitulos);
                filterDialogNew.lastQuery = consultaFiltro;
                filterDialogNew.setCancelable(false);
                filterDialogNew.show(getFragmentManager(), "Filtros por T\u00edtulo");
                break;
            }
            // Clear-all FAB; quitarTodos is set only for this call.
            case R.id.filter4:
                if (filtros.size() > 0) {
                    quitarTodos = true;
                    limpiarFiltros();
                    quitarTodos = false;
                }
                break;
            case R.id.filter6:
                if (filtros.size() > 0) {
                    quitarUltimoFiltro();
                }
                break;
            // Each tap flips the date order and resets the title sort button; the first tap sorts
            // with true.
            case R.id.sort_fecha:
                sortFechaFab.setColorNormalResId(R.color.colorPrimary);
                sortTitleFab.setImageResource(R.mipmap.sort_alphabetic);
                sortTitleFab.setColorNormalResId(R.color.colorAccent);

                if (ordenFechaAsc) {
                    sortFechaFab.setImageResource(R.mipmap.ic_descendent_sort);
                    promoFragment.sortByDate(true);
                } else {
                    sortFechaFab.setImageResource(R.mipmap.ic_ascendent_sort);
                    promoFragment.sortByDate(false);
                }
                ordenFechaAsc = !ordenFechaAsc;
                break;
            // The title order starts from false and flips on each tap, resetting the date sort
            // button.
            case R.id.sort_title:
                sortTitleFab.setColorNormalResId(R.color.colorPrimary);
                sortFechaFab.setImageResource(R.mipmap.ic_ascendent_sort);
                sortFechaFab.setColorNormalResId(R.color.colorAccent);

                if (sortTitleAsc) {
                    sortTitleFab.setImageResource(R.mipmap.sort_alphabetic_reverse);
                    promoFragment.sortByTitle(true);
                } else {
                    sortTitleFab.setImageResource(R.mipmap.sort_alphabetic);
                    promoFragment.sortByTitle(false);
                }
                sortTitleAsc = !sortTitleAsc;
                break;
            default:
                break;
        }
    }

    /**
     * Sets up the screen. cliente, usuario and the tipo extra are read before cargarCarrito, which
     * needs them; later steps restore filters and search from the intent, wire the views, read the
     * appconfig settings and finally show the promotion list.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promociones);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
        toolbar.setTitle(tituloBase);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new PromocionesActionClickListener(this));
        // Phones are locked to portrait.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        instance = this;
        cliente = getIntent().getParcelableExtra("cliente");
        usuario = getIntent().getParcelableExtra("usuario");
        codigoEmpresa = usuario.getPermisos().codigoempresa;
        nombreEmpresa = AppDatabase.getInstance(this).getEmpresaNombre(usuario.getPermisos().codigoempresa);
        getIntent().getStringExtra("mode");
        if (productosSinPromo == null) {
            productosSinPromo = new ArrayList<>();
        }
        progressBar = findViewById(R.id.progress);
        tipo = getIntent().getExtras().getInt("tipo", 0);
        cargarCarrito();
        fabMenu = findViewById(R.id.action_menu);
        filterFab = findViewById(R.id.filter);
        filterFab.setOnClickListener(this);
        desdeReporte = getIntent().getBooleanExtra("fromreporte", false);
        idProducto = getIntent().getStringExtra("idproduct");
        grupoProducto = getIntent().getStringExtra("grupoproduct");
        // Overrides the count cargarCarrito just computed with the one sent by the caller, 0 when
        // absent.
        cantidadCarrito = getIntent().getIntExtra("sizecarritofinal", 0);
        idPromo = getIntent().getStringExtra("idpromo");

        // Filtros y búsqueda previos que vienen del catálogo
        busqueda = getIntent().getStringExtra("promo_query");
        filtros = getIntent().getStringArrayListExtra("promo_filtros");
        titulos = getIntent().getStringArrayListExtra("promo_titulos");
        titulosChecked = getIntent().getStringArrayListExtra("promo_titulos_checkeds");
        todosTitulos = getIntent().getBooleanExtra("promo_alltitulos_checkeds", false);
        busquedaCodigo = getIntent().getBooleanExtra("promo_searchcode", false);
        // Absent extras fall back to empty values so later code can use them without null checks.
        if (busqueda == null) {
            busqueda = "";
        }
        if (filtros == null) {
            filtros = new ArrayList<>();
        }
        if (titulos == null) {
            titulos = new ArrayList<>();
        }
        if (titulosChecked == null) {
            titulosChecked = new ArrayList<>();
        } else {
            // Rebuilds filtroTitulosTexto from the restored titles the same way quitarUltimoFiltro
            // does.
            String codigosProducto = "";
            for (String titulo : titulosChecked) {
                codigosProducto = StringViewUtils.newBuilderPair(codigosProducto, "'").append(titulo.toLowerCase()).append("',")
                        .toString();
            }
            // An empty selection yields "" without calling trimEnd.
            filtroTitulosTexto = codigosProducto.equals("") ? "" : UiHelpers.trimEnd(codigosProducto, 1, 0);
        }
        if (idPromo == null) {
            idPromo = "";
        }

        botonSinPromo = findViewById(R.id.btn_sinpromo);
        botonConfirmar = findViewById(R.id.btn_confirmarpromo);
        badgeSinConfirmar = findViewById(R.id.badge_sinconfirmar);

        estadoView = findViewById(R.id.estado);
        estadoView.setVisibility(View.GONE);
        // Tapping the status line with filters active shows a popup listing the search text and
        // the checked titles.
        estadoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (filtros.size() > 0) {
                    ArrayList<FilterGroup> gruposFiltros = new ArrayList<>();
                    for (String filtro : filtros) {
                        switch (filtro) {
                            case "0":
                                ArrayList<String> busquedas = new ArrayList<>();
                                UiHelpers.addGroup(busquedas, busqueda, "B\u00fasqueda", busquedas, gruposFiltros);
                                break;
                            case "1":
                                if (titulosChecked.size() > 0) {
                                    gruposFiltros.add(new FilterGroup("T\u00edtulo", titulosChecked));
                                }
                                break;
                        }
                    }
                    HelperApp.buildFilterPopup(Promociones.this, estadoView, gruposFiltros).show();
                }
            }
        });

        // A client without identifier uses its idweb as the draft key, and the status title then
        // uses the alternate price-list text with "Nuevo".
        clienteId = cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador();
        if (cliente.getIdentificador().equals("")) {
            StringBuilder builder = new StringBuilder(" ");
            listaPreciosTitulo = StringViewUtils.appendFormattedArgs(getString(R.string.str_lista_de_precios2),
                    new Object[]{"Nuevo", cliente.getListapre()}, builder);
        } else {
            StringBuilder builder = new StringBuilder(" ");
            listaPreciosTitulo = StringViewUtils.appendFormattedArgs(getString(R.string.str_lista_de_precios),
                    new Object[]{cliente.getIdentificador(), cliente.getName(), cliente.getListapre()}, builder);
        }

        clearFiltersFab = findViewById(R.id.filter4);
        quitarUltimoFab = findViewById(R.id.filter6);
        sortFechaFab = findViewById(R.id.sort_fecha);
        sortTitleFab = findViewById(R.id.sort_title);

        // Opening the FAB menu shows remove-last only when the status line shows it and clear-all
        // only with active filters; closing it restores the toolbar icons.
        fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public final void onMenuToggle(boolean opened) {
                if (opened) {
                    fabMenu.setVisibility(View.VISIBLE);
                    if (quitarUltimoView.getVisibility() == View.GONE) {
                        quitarUltimoFab.setVisibility(View.GONE);
                    } else {
                        quitarUltimoFab.setVisibility(View.VISIBLE);
                    }

                    if (filtros.size() > 0) {
                        clearFiltersFab.setVisibility(View.VISIBLE);
                    } else {
                        clearFiltersFab.setVisibility(View.GONE);
                    }
                } else {
                    mostrarIconos(true);
                    fabMenu.setVisibility(View.GONE);
                }
            }
        });

        clearFiltersFab.setOnClickListener(this);
        quitarUltimoFab.setOnClickListener(this);
        sortTitleFab.setOnClickListener(this);
        sortFechaFab.setOnClickListener(this);
        botonSinPromo.setOnClickListener(this);
        botonConfirmar.setOnClickListener(this);

        quitarFiltrosView = findViewById(R.id.quitarfiltros);
        quitarFiltrosView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                quitarTodos = true;
                limpiarFiltros();
                quitarTodos = false;
            }
        });
        quitarUltimoView = findViewById(R.id.quitaultimo);
        quitarUltimoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                quitarUltimoFiltro();
            }
        });

        appBar = findViewById(R.id.app_bar);
        tituloColapsable = findViewById(R.id.toolbar_layout);
        imagen = findViewById(R.id.image);

        appBar.setExpanded(false);
        // scrollRange is cached on the first callback. An offset sum of 0 means the bar is fully
        // collapsed: the title then shows the promotion title outside mode 0, and it is blanked
        // once when the bar starts expanding.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            public int scrollRange = -1;

            @Override
            public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                int offset = scrollRange + verticalOffset;
                String vacio = "";
                if (offset == 0) {
                    tituloColapsable.setTitle(modo != 0 ? AppConstants.tituloPromocion : vacio);
                    tituloVisible = true;
                } else if (tituloVisible) {
                    tituloColapsable.setTitle(modo == 0 ? tituloBase : vacio);
                    tituloVisible = false;
                }
            }
        });

        findViewById(R.id.fab_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                HelperApp.showPromocion(Promociones.this, promocion);
            }
        });

        // pedidoCodigo comes from the client category, and compartir2 makes settings of every
        // company apply.
        AppDatabase mDb = AppDatabase.getInstance(this);
        mDb.isConfigEnabled("DESPREAUTCOMPARTIR", codigoEmpresa);
        pedidoCodigo = mDb.isPedidoPorCodigo(cliente.getCategoria());
        boolean compartir2 = mDb.isConfigShared(codigoEmpresa);
        Cursor cur = mDb.getTableRows("appconfig");
        // Each appconfig row holds JSON in column 1 with campo, empresa and valor; a row applies
        // when shared or for this company, later rows override earlier ones, and rows with
        // malformed JSON are skipped.
        if (cur != null && cur.moveToFirst()) {
            do {
                try {
                    JSONObject val = new JSONObject(cur.getString(1));
                    if (val.getString("campo").equals("UNIDADESPACK")
                            && (compartir2 || val.getString("empresa").equals(codigoEmpresa))) {
                        unidadesPack = val.getString("valor");
                    }
                    if (val.getString("campo").equals("VALIDARCANTIDAD")
                            && (compartir2 || val.getString("empresa").equals(codigoEmpresa))) {
                        validarCantidad = val.getString("valor");
                    }
                    if (val.getString("campo").equals("MOSTRARSTOCK")
                            && (compartir2 || val.getString("empresa").equals(codigoEmpresa))) {
                        mostrarStock = Integer.parseInt(val.getString("valor"));
                    }
                    if (val.getString("campo").equals("CAJAPRODUCTO")
                            && (compartir2 || val.getString("empresa").equals(codigoEmpresa))) {
                        cajaProducto = val.getString("valor");
                    }
                    if (val.getString("campo").equals("MODIMGPROD")
                            && (compartir2 || val.getString("empresa").equals(codigoEmpresa))) {
                        modImgProd = val.getString("valor");
                    }
                    if (val.getString("campo").equals("CSPROD")
                            && (compartir2 || val.getString("empresa").equals(codigoEmpresa))) {
                        csProd = val.getString("valor").equals("1");
                    }
                    if (val.getString("campo").equals("CSPRODTXT")
                            && (compartir2 || val.getString("empresa").equals(codigoEmpresa))) {
                        csProdTxt = val.getString("valor");
                    }
                    if (val.getString("campo").equals("AUXWA")
                            && (compartir2 || val.getString("empresa").equals(codigoEmpresa))) {
                        auxWa = val.getString("valor");
                    }
                    if (val.getString("campo").equals("CAJAPETIQUETA")
                            && (compartir2 || val.getString("empresa").equals(codigoEmpresa))) {
                        cajaEtiqueta = val.getString("valor").split("-", -1);
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }

        // Showing the list last means selectTab and the badge run with the fields above already
        // set.
        cambiarFragmento(null, 0);
    }

    /**
     * Stores the menu, wires the badge and both search views, then refreshes the badge, which
     * needs the menu and the drawable set here.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_promociones, menu);

        layerBadge = (LayerDrawable) menu.findItem(R.id.item_count).getIcon();
        filterMenuItem = menu.findItem(R.id.action_filtro);
        categoriaMenuItem = menu.findItem(R.id.action_categoria);

        // Reutilizar el BadgeDrawable existente o crear uno nuevo
        Drawable existingDrawable = layerBadge.findDrawableByLayerId(R.id.ic_badge);
        // Reuses a BadgeDrawable already in the layer, creating one otherwise.
        if (existingDrawable != null && existingDrawable instanceof BadgeDrawable) {
            badgeDrawable = (BadgeDrawable) existingDrawable;
        } else {
            badgeDrawable = new BadgeDrawable(this);
        }

        // The text and numeric-code search views share this activity as query listener; opening
        // one sets busquedaCodigo accordingly, and closing either drops the search filter and
        // reloads.
        SearchView textoView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        this.searchView = textoView;
        if (textoView != null) {
            ImageView searchIcon = textoView.findViewById(R.id.search_button);
            searchIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public final boolean onClose() {
                    filtros.remove("0");
                    busqueda = "";
                    promoFragment.loadPromotions();
                    return false;
                }
            });
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    busquedaCodigo = false;
                }
            });
        }

        SearchView codigoView = (SearchView) menu.findItem(R.id.action_search_code).getActionView();
        this.searchCodeView = codigoView;
        if (codigoView != null) {
            codigoView.setInputType(InputType.TYPE_CLASS_NUMBER);
            ImageView searchIconCode = searchCodeView.findViewById(R.id.search_button);
            searchIconCode.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_codigo));
            searchCodeView.setOnQueryTextListener(this);
            searchCodeView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    busquedaCodigo = true;
                }
            });
            searchCodeView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public final boolean onClose() {
                    busquedaCodigo = false;
                    filtros.remove("0");
                    busqueda = "";
                    promoFragment.loadPromotions();
                    return false;
                }
            });
        }

        actualizarBadge();

        // Restored filters show the active filter look.
        if (filtros.size() != 0) {
            filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
            fabMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            filterFab.setColorNormalResId(R.color.colorPrimary);
        }

        // Aplicar búsqueda pendiente
        if (!busqueda.equals("")) {
            // searchPending is set first so the text change caused by setQuery does not start a
            // second load 4 s later; the restored query goes back into the view it came from.
            searchPending = true;
            if (busquedaCodigo) {
                searchCodeView.setQuery(busqueda, false);
                searchCodeView.setIconified(false);
            } else {
                searchView.setQuery(busqueda, false);
                searchView.setIconified(false);
            }
        }
        return true;
    }

    /**
     * Back with unconfirmed, changed lines in product mode asks for confirmation; otherwise the
     * selection is discarded. super still handles the key in both cases.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (productosFragment != null && productosPromo.size() != 0 && hayCambios) {
                confirmarSalida(0, false);
            } else {
                limpiarSeleccion();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Toggles between the category and promotion views, updating icon and label, and
            // redraws the list.
            case R.id.action_categoria:
                if (categoriasMode) {
                    categoriaMenuItem.setIcon(getResources().getDrawable(R.mipmap.categorias));
                    categoriaMenuItem.setTitle("Ver por Categor\u00edas");
                } else {
                    categoriaMenuItem.setIcon(getResources().getDrawable(R.mipmap.menu));
                    categoriaMenuItem.setTitle("Ver por Promociones");
                }
                categoriasMode = !categoriasMode;
                promoFragment.updateAdapter();
                break;
            // Shows only the filter FABs and opens the menu; the toolbar icons hide until it
            // closes.
            case R.id.action_filtro:
                sortTitleFab.setVisibility(View.GONE);
                sortTitleFab.setLabelVisibility(View.GONE);
                sortFechaFab.setVisibility(View.GONE);
                sortFechaFab.setLabelVisibility(View.GONE);
                clearFiltersFab.setVisibility(View.VISIBLE);
                clearFiltersFab.setLabelVisibility(View.VISIBLE);
                quitarUltimoFab.setVisibility(View.VISIBLE);
                quitarUltimoFab.setLabelVisibility(View.VISIBLE);
                filterFab.setVisibility(View.VISIBLE);
                filterFab.setLabelVisibility(View.VISIBLE);
                mostrarIconos(false);
                fabMenu.setVisibility(View.VISIBLE);
                fabMenu.open(true);
                break;
            // Runs SyncTask with no arguments.
            case R.id.action_sinc:
                new SyncTask().execute(new Boolean[0]);
                break;
            case R.id.action_sort:
                sortTitleFab.setVisibility(View.VISIBLE);
                sortTitleFab.setLabelVisibility(View.VISIBLE);
                sortFechaFab.setVisibility(View.VISIBLE);
                sortFechaFab.setLabelVisibility(View.VISIBLE);
                clearFiltersFab.setVisibility(View.GONE);
                clearFiltersFab.setLabelVisibility(View.GONE);
                quitarUltimoFab.setVisibility(View.GONE);
                quitarUltimoFab.setLabelVisibility(View.GONE);
                filterFab.setVisibility(View.GONE);
                filterFab.setLabelVisibility(View.GONE);
                mostrarIconos(false);
                fabMenu.setVisibility(View.VISIBLE);
                fabMenu.open(true);
                break;
            // An empty cart with no changes, no snapshot and no non-promo lines only shows a
            // warning; unconfirmed changes ask for confirmation; otherwise showNoResults leaves
            // with the item id as opcion.
            case R.id.item_count:
            case R.id.item_list:
                if (itemId == R.id.item_count && carrito.size() == 0 && !hayCambios && carritoBackup.size() == 0
                        && cantidadCarrito == 0) {
                    String msj = String.format(getString(R.string.promocion_title_carrito_vacio),
                            "<b>Confirmar promo</b>");
                    DialogBuilder dialogo2 = new DialogBuilder(this);
                    dialogo2.setTitle("Carrito vac\u00edo");
                    dialogo2.setMessage(Html.fromHtml(msj));
                    dialogo2.setHeaderColor(R.color.orange);
                    dialogo2.setIcon(R.drawable.ic_icon_warning);
                    dialogo2.dialog.setCancelable(true);
                    dialogo2.setPositiveText(getString(R.string.txt_bonificacion_info_btn1));
                    dialogo2.setPositiveColor(R.color.orange);
                    dialogo2.enablePositiveButton();
                    dialogo2.setPositiveListener(new AccionVacia());
                    dialogo2.show();
                    break;
                }
                if (productosFragment != null && productosPromo.size() != 0 && hayCambios) {
                    confirmarSalida(itemId, true);
                    break;
                }
                showNoResults(itemId, false);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads the draft each time the screen returns, then refreshes the badge.
     */
    @Override
    public final void onResume() {
        super.onResume();
        cargarCarrito();
        actualizarBadge();
    }

    /**
     * Shows the two-step tour of the no-promo and confirm buttons while the "promocion_principal"
     * flag in the "update" preferences is true, which it is by default; the callback receives the
     * preferences. Failures are ignored.
     */
    @Override
    public final void onProductsLoaded2() {
        try {
            SharedPreferences prefs = getSharedPreferences("update", MODE_PRIVATE);
            if (prefs.getBoolean("promocion_principal", true)) {
                PreviewEvents secuencia = new PreviewEvents(this);
                ShowcaseItem[] objetivos = new ShowcaseItem[2];
                LoadingButton sinPromo = this.botonSinPromo;
                String tituloSinPromo = getString(R.string.promocion_title_btn_sinpromo);
                String descSinPromo = getString(R.string.promocion_title_btn_sinpromo_desc);
                ShowcaseItem objetivoSinPromo = new ViewShowcaseItem(sinPromo, tituloSinPromo, descSinPromo);
                objetivoSinPromo.accentColorRes = R.color.colorAccent;
                objetivoSinPromo.targetColorRes = android.R.color.black;
                objetivoSinPromo.textColorRes = android.R.color.black;
                objetivoSinPromo.transparentTarget = true;
                objetivos[0] = objetivoSinPromo;
                LoadingButton confirmar = this.botonConfirmar;
                String tituloConfirmar = getString(R.string.promocion_title_btn_cofirmpromo);
                String descConfirmar = getString(R.string.promocion_title_btn_cofirmpromo_desc);
                ShowcaseItem objetivoConfirmar = new ViewShowcaseItem(confirmar, tituloConfirmar, descConfirmar);
                objetivoConfirmar.accentColorRes = R.color.colorAccent;
                objetivoConfirmar.targetColorRes = android.R.color.black;
                objetivoConfirmar.textColorRes = android.R.color.black;
                objetivoConfirmar.transparentTarget = true;
                objetivos[1] = objetivoConfirmar;
                Collections.addAll(secuencia.targets, objetivos);
                secuencia.listener = new PromocionPrincipalCallback(prefs);
                secuencia.start();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A non-empty product list replaces group 0 with the given pair.
     */
    @Override
    public final void updateProductLists(ArrayList<ProductModel> aumentada, ArrayList<ProductModel> productosAll) {
        if (productosAll.size() != 0) {
            HashMap<ArrayList<ProductModel>, ArrayList<ProductModel>> grupo = new HashMap<>();
            grupo.put(aumentada, productosAll);
            grupos.put(0, grupo);
        }
    }

    /**
     * Handles a quantity step on adapter position pos. The field's tag is an Object[] whose
     * element 1 is asociado_a; text that is not an integer throws and the change is dropped. The
     * group's stored quantity is reset to 0 first, so applyDiscount below compares against 0.
     */
    @Override
    public final void changeQuantity(int delta, int cantidadPrevia, ProductModel producto, boolean esAsociado,
            int pos) {
        try {
            EditText textoColada = productosFragment.productAdapter.quantityEditTexts.get(pos);
            Object[] info = (Object[]) textoColada.getTag();
            String asociado_a = (String) info[1];
            String aux = textoColada.getText().toString();
            double cantInput = Integer.parseInt(aux.isEmpty() ? "0" : aux);
            reiniciarAsociado(asociado_a);
            double nuevaCantidad;
            double cantidadAnterior;
            // A plain product adds delta to the typed value, e.g. 3 and -1 give 2; an associated
            // one uses the typed value and takes its previous count from the product.
            if (!esAsociado) {
                nuevaCantidad = delta + cantInput;
                cantidadAnterior = cantInput;
            } else {
                cantidadAnterior = Double.parseDouble(producto.getCantidad());
                nuevaCantidad = cantInput;
            }
            PromoProductAdapter adaptador = productosFragment.productAdapter;
            // The adapter keeps values at 0 or above, while nuevaCantidad is passed on as
            // computed; a nonzero value asks applyDiscount to load lines.
            adaptador.quantityValues.put(pos, nuevaCantidad < 0.0 ? 0.0 : nuevaCantidad);
            adaptador.notifyDataSetChanged();
            actualizarCantidadAsociado(nuevaCantidad, delta, asociado_a);
            applyDiscount(producto, nuevaCantidad != 0.0, true, nuevaCantidad, cantidadAnterior, cantidadPrevia);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applied amount used by type "8" in applyProducts and adjusted at confirmation.
     */
    @Override
    public final void setAppliedAmount(double valor) {
        sobrante = valor;
    }

    @Override
    public final void prepareLoad() {
        carritoBackup = new ArrayList<>(carrito);
    }

    @Override
    public final PromocionModel getPromotion() {
        return promocion;
    }

    public final ArrayList getSeleccionPromo() {
        return productosPromo;
    }

    @Override
    public final void onCostClick(ProductModel producto) {
    }

    public final void setMontoDescuento(double monto) {
        montoDescuento = monto;
    }

    @Override
    public final List<String> getSelectedZones() {
        return filtros;
    }

    /**
     * Any reload marks the promotion as changed, which makes leaving ask for confirmation.
     */
    @Override
    public final void reloadItems() {
        hayCambios = true;
    }

    @Override
    public final String getOrderType() {
        return promocion.getPromo();
    }

    /**
     * Stores the count reported by the adapter; getCantidadSeleccionada returns it.
     */
    @Override
    public final void setOriginCount(double cantidad) {
        cantidadSeleccionada = cantidad;
    }

    @Override
    public final double getDiscountPercent() {
        return montoDescuento;
    }

    @Override
    public final String getProductCode() {
        return ultimoCodigo;
    }

    @Override
    public final boolean isGroupedView() {
        return categoriasMode;
    }

    @Override
    public final boolean isSearchActive() {
        return datosCargados;
    }

    @Override
    public final ArrayList<ProductModel> getProducts() {
        return productosPromo;
    }

    @Override
    public final ClienteModel getClient() {
        return cliente;
    }

    @Override
    public final UsuarioModel getUsuario() {
        return usuario;
    }

    @Override
    public final String getTitleFilter() {
        return filtroTitulosTexto;
    }

    @Override
    public final void updateProductDetail(String codigo, String valor, boolean aplicado) {
    }

    @Override
    public final int getMode() {
        return 3;
    }

    @Override
    public final ArrayList<ProductModel> getCart() {
        return carrito;
    }

    @Override
    public final boolean isEditable() {
        return editable;
    }

    /**
     * Starts ImageUploadTask with company, the two values, user id and client identifier, in that
     * order.
     */
    @Override
    public final void applyChange(String valor1, String valor2) {
        new ImageUploadTask(this).execute(new String[]{codigoEmpresa, valor1, valor2, usuario.getIdUsuario(),
                cliente.getIdentificador()});
    }

    @Override
    public final HashMap<String, ProductoMasComprado> getTopPurchases() {
        return new HashMap<>();
    }

    @Override
    public final AppBarLayout getAppBar() {
        return appBar;
    }

    /**
     * True only while the destination dialog is showing.
     */
    public final boolean isDialogoVisible() {
        Fragment fragment = destinoDialog;
        return fragment != null && fragment.isVisible();
    }

    /**
     * Ends the loading state started when applyDiscount opened the destination dialog.
     */
    @Override
    public final void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Returns the live map, while getBonusProducts returns a copy of its values.
     */
    @Override
    public final HashMap<String, ProductModel> getProductMap() {
        return bonificados;
    }

    @Override
    public final ArrayList<ProductModel> getBonusProducts() {
        return new ArrayList<>(bonificados.values());
    }

    @Override
    public final String getSearchText() {
        return busqueda;
    }

    /**
     * With 0 stored, the next nonzero quantity for the group passes applyDiscount's comparison.
     */
    public final void reiniciarAsociado(String asociadoA) {
        descuentosAsociado.put(asociadoA, 0.0);
    }

    public final double getMontoTotal() {
        return montoTotal;
    }

    @Override
    public final boolean isExactMatch() {
        return busquedaCodigo;
    }

    public final double getCantidadSeleccionada() {
        return cantidadSeleccionada;
    }

    public final double getSobrante() {
        return sobrante;
    }

    /**
     * Downloads the default sync tables from the server and replaces their local rows, then
     * reloads the visible list. It returns 1 when at least one table answered 200 with a body, and
     * 0 otherwise.
     */
    public final class SyncTask extends AsyncTask<Boolean, Void, Integer> {
        public ProgressWaitDialog progressDialog;

        @Override
        public final Integer doInBackground(Boolean... params) {
            Promociones promociones = Promociones.this;
            AppDatabase db = AppDatabase.getInstance(promociones.getBaseContext());
            String authorization = HelperApp.getAuthorization(promociones.getApplicationContext());
            ArrayList tablas = HelperApp.getDefaultSyncTables(true);
            Context applicationContext = promociones.getApplicationContext();
            // The server base comes from column 3 of the SERVER entry in appmaster; missing data
            // gives an empty base and a read error the literal "ocupado".
            String servidor;
            try {
                Cursor cursor = AppDatabase.getInstance(applicationContext).getAppMaster("SERVER");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    servidor = cursor.getString(3);
                } else {
                    servidor = "";
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                servidor = "ocupado";
            }
            int resultado = 0;
            for (int i = 0; i < tablas.size(); i++) {
                String tabla = (String) tablas.get(i);
                // Each table is requested by POST with the authorization, device mac, user id and
                // table name, from a fixed start date.
                String url = String.format("%s%s?authorization=%s&mac=%s&tipo=%s&fecha=%s&tabla=%s&id=%s", servidor,
                        "/apph/get/sinc", authorization, promociones.usuario.getMac(), Integer.valueOf(1),
                        "1900-00-00+00:00:00", tabla, promociones.usuario.getIdUsuario());
                HttpURLConnection connection = HelperApp.setMethod(HelperApp.openConnection(
                        HelperApp.createUrl(promociones.getApplicationContext(), url)), "POST");
                String respuesta = HelperApp.readResponse(connection);
                // The 999 default keeps an unreadable response code from matching 200, which skips
                // the table.
                int codigo = 999;
                try {
                    codigo = connection.getResponseCode();
                } catch (Exception ex) {
                }
                // Rows are replaced only when the array is non-empty; setTransactionSuccessful is
                // reached only when every row parsed, so a JSON error ends the transaction without
                // marking it successful. resultado is set after the transaction ends, whatever the
                // parse outcome.
                if (codigo == 200 && !respuesta.isEmpty()) {
                    // prepareInsertStatement returns the statement in element 0 and the name of
                    // the key field in element 1.
                    Object[] insercion = HelperApp.prepareInsertStatement(db, tabla);
                    SQLiteDatabase writableDatabase = db.getWritableDatabase();
                    writableDatabase.beginTransaction();
                    try {
                        JSONArray jsonArray = new JSONObject(respuesta).getJSONArray(tabla);
                        String fecha = AppDatabase.currentDateTime();
                        if (jsonArray.length() > 0) {
                            AppDatabase.deleteTable(tabla);
                            for (int j = 0; j < jsonArray.length(); j++) {
                                String fila = jsonArray.getString(j);
                                JSONObject object = new JSONObject(fila);
                                db.insertRow(object.getString((String) insercion[1]), fila, tabla,
                                        (SQLiteStatement) insercion[0], object, fecha);
                            }
                        }
                        writableDatabase.setTransactionSuccessful();
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    writableDatabase.endTransaction();
                    resultado = 1;
                }
            }
            return resultado;
        }

        /**
         * 0 shows a retry toast; otherwise mode 0 reloads the promotions and mode 1 reloads the
         * products through a new LoadProductsTask with refreshing set. The wait dialog from
         * onPreExecute is dismissed in every case.
         */
        @Override
        public final void onPostExecute(Integer result) {
            int intValue = result;
            Promociones promociones = Promociones.this;
            if (intValue == 0) {
                Toast.makeText(promociones, "Ocurri\u00f3 un inconveniente al obtener los datos. Vuelva a intentar.",
                        Toast.LENGTH_SHORT).show();
            } else if (promociones.modo == 0) {
                promociones.promoFragment.loadPromotions();
            } else {
                ProductListFragment fragment = promociones.productosFragment;
                fragment.refreshing = true;
                fragment.new LoadProductsTask().execute(new Void[0]);
            }
            progressDialog.dismiss();
        }

        /**
         * Non-cancelable wait dialog shown until onPostExecute.
         */
        @Override
        public final void onPreExecute() {
            progressDialog = new ProgressWaitDialog(Promociones.this, "Actualizando", true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}

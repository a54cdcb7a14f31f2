/*
 * Builds the option menus shown when a product is picked during an order and routes each choice to
 * quantity, discount, price, duplicate or gallery actions. mostrarOpcionesProducto is the entry
 * point. Products whose enable flag is not "N" get a menu built from string resources and handled
 * by ProductOptionClickListener. The rest fall through to showProductActions, whose literal
 * Spanish labels are dispatched by a switch. Both paths read the static user's permissions and the
 * product's client discount and client price, and both store the labels in the shared menu field.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.github.clans.fab.FloatingActionButton;

import adaptadores.ProductAdapter;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.List;
import modelos.ProductModel;
import modelos.UsuarioModel;

public class Wizard_order_2_pro_p1 extends AppCompatActivity implements SearchView.OnQueryTextListener , View.OnClickListener, ProductAdapter.ProductActionListener, HelperApp.HelperCallback {

    // Usuario conectado actualmente
    public static UsuarioModel user;
    // Símbolo de moneda que precede a los precios formateados
    public String simboloMoneda;
    /**
     * Set to -1 whenever the Modificar Precio dialog is opened from showProductActions.
     */
    public int tabSeleccionada;
    public static String textBusqueda = "";
    public View view_activity;
    /**
     * While true, mostrarOpcionesProducto never offers the discount menu, even with the
     * permission; being static, it holds across instances of this activity.
     */
    public static boolean modoAcopio = false;
    public List<String> marcas;
    public ArrayList<ProductModel> lista_productos;
    public ArrayList cartlist;
    // Opciones del menú en el diálogo de producto
    public String[] menu;
    public static int contador_pedido_final = 0;
    public static String textObservaciones = "";
    public TextView contador_etiqueta2;
    public FloatingActionButton fab;
    public FloatingActionButton fab_delete;
    /**
     * Set to the price dialog each time Modificar Precio is chosen; it is not cleared here after
     * the dialog closes.
     */
    public AlertDialog alertDialog;
    public String tittleBrand;
    public List<String> marcas_general;
    public List<String> marcas_filtradas;
    public boolean carga_activa;
    public boolean estadoPendiente = false;
    public double importeTotal = 0.0;

    /**
     * v is kept in view_activity, and cantidad is passed on unchanged to the click listener or to
     * showProductActions.
     */
    public final void mostrarOpcionesProducto(View v, final ProductModel producto, final String cantidad) {

        view_activity = v;

        // Only the exact string "N" routes to showProductActions; any other value, including
        // empty, gets the resource-based menu, and a null enable value throws here.
        if(!producto.getEnable().equals("N")) {

            // Discount editing needs the user's p_pedidos_descuento permission to be anything but
            // "0".
            boolean puede_modificar_descuento = user.getPermisos().p_pedidos_descuento.equals("0")? false: true;
            double descuento_cliente = producto.getDtocli();
            // The right is then withdrawn when the product carries a client discount or a client
            // price: permission "1" with getDtocli() 5.0 gives false, while 0.0 with an empty
            // getPrecli() keeps true.
            puede_modificar_descuento = (puede_modificar_descuento && descuento_cliente == 0 && producto.getPrecli().equals(""))? true: false;

            menu = new String[]{getString(R.string.dialog_opcio_producto_modificar), getString(R.string.dialog_opcio_producto_ficha)};
            // The three-entry menu appears only with discount rights outside acopio mode;
            // otherwise there are two entries, so the positions the listener receives differ
            // between the two layouts.
            if(puede_modificar_descuento && !modoAcopio) menu = new String[]{getString(R.string.dialog_opcio_producto_modificar2), getString(R.string.dialog_opcio_producto_descuentos), getString(R.string.dialog_opcio_producto_ficha)};

            // Descuentos del producto (dto a dto4) seguidos de su número
            ArrayList distribucion = new ArrayList();
            distribucion.add(String.valueOf(producto.dto));
            distribucion.add(String.valueOf(producto.dto1));
            distribucion.add(String.valueOf(producto.dto2));
            distribucion.add(String.valueOf(producto.dto3));
            distribucion.add(String.valueOf(producto.dto4));
            // getNumber must be numeric, or parseDouble throws NumberFormatException before any
            // dialog opens; the value is re-stringified as a double, so "12" is stored as "12.0".
            double bulto = Double.parseDouble(producto.getNumber());
            distribucion.add(String.valueOf(bulto));

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
            LayoutInflater inflater = null;
            View view = HelperApp.createDialogTitle(this, null, false, false);
            builder.setCustomTitle(view);
            // The listener receives six strings in a fixed order: the five discounts, then the
            // parsed number.
            builder.setItems(menu, new ProductOptionClickListener(this, cantidad, producto, distribucion));
            builder.create().show();

        } else {

            showProductActions(cantidad, producto);

        }

    }

    /**
     * Menu for products whose enable flag is "N"; the click handler below dispatches by label text
     * rather than by index.
     */
    public final void showProductActions(final String cantidad, final ProductModel producto) {

        boolean puede_modificar_descuento = user.getPermisos().p_pedidos_descuento.equals("0")? false: true;

        double descuento_cliente = producto.getDtocli();
        puede_modificar_descuento = (puede_modificar_descuento && descuento_cliente == 0 && producto.getPrecli().equals(""))? true: false;

        // Con el permiso p_main_modifprecio se ofrece la opción de modificar el precio del producto
        boolean puede_modificar_precio = user.getPermisos().p_main_modifprecio;

        // cantidad must parse as a number; "0" or "0.0" means nothing is ordered yet, while "2.5"
        // counts as already ordered and adds Duplicar Producto.
        double cantidad_nuevo_pedido = Double.parseDouble(cantidad);
        boolean hay_producto_ya_pedido = (cantidad_nuevo_pedido != 0)? true: false;

        if(hay_producto_ya_pedido) {

            menu = new String[]{"Modificar Cantidad", "Duplicar Producto", "Ver Ficha"};
            // With both rights all options appear; with one right the other's option is dropped;
            // with neither the plain menu stays, and its first entry reads Modificar Cantidad
            // instead of Modificar Cantidad y Descuentos.
            if(puede_modificar_descuento && puede_modificar_precio) {
                menu = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio", "Duplicar Producto", "Ver Descuentos", "Ver Ficha"};
            } else if(puede_modificar_precio) {
                menu = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio", "Duplicar Producto", "Ver Ficha"};
            } else if(puede_modificar_descuento) {
                menu = new String[]{"Modificar Cantidad y Descuentos", "Duplicar Producto", "Ver Descuentos", "Ver Ficha"};
            }

        } else {

            menu = new String[]{"Modificar Cantidad", "Ver Ficha"};
            if(puede_modificar_descuento && puede_modificar_precio) {
                menu = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio", "Ver Descuentos", "Ver Ficha"};
            } else if(puede_modificar_precio) {
                menu = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio", "Ver Ficha"};
            } else if(puede_modificar_descuento) {
                menu = new String[]{"Modificar Cantidad y Descuentos", "Ver Descuentos", "Ver Ficha"};
            }

        }

        // Descuentos del producto (dto a dto4) seguidos de su número
        ArrayList distribucion = new ArrayList();
        distribucion.add(String.valueOf(producto.dto));
        distribucion.add(String.valueOf(producto.dto1));
        distribucion.add(String.valueOf(producto.dto2));
        distribucion.add(String.valueOf(producto.dto3));
        distribucion.add(String.valueOf(producto.dto4));
        // Same parsing as in mostrarOpcionesProducto; a non-numeric getNumber throws here.
        double bulto = Double.parseDouble(producto.getNumber());
        distribucion.add(String.valueOf(bulto));

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        LayoutInflater inflater = null;
        View view = HelperApp.createDialogTitle(this, null, false, false);
        builder.setCustomTitle(view);
        builder.setItems(menu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The label is read from the menu field at click time, so it matches only while no
                // other call has replaced menu since this dialog was built.
                String opcion_seleccionada = menu[which];

                switch (opcion_seleccionada) {
                    case "Modificar Cantidad y Descuentos":
                        // which is the position in whichever menu layout was built, so the same
                        // action can arrive with different indexes.
                        showProductQuantityDialog(cantidad, producto, which, null, Wizard_order_2_pro_p1.this);
                        break;
                    case "Modificar Cantidad":
                        showProductQuantityDialog(cantidad, producto, which, null, Wizard_order_2_pro_p1.this);
                        break;
                    case "Ver Ficha":
                        openGallery(producto.getIdentificador(), producto.getName());
                        break;
                    case "Ver Descuentos": {
                        String nombre_descuento = producto.getCodAlfa();
                        String id_descuento = producto.getIdentificador();
                        String grupo_descuento = producto.grupo_dto;
                        // price must be numeric, or parseDouble throws when this option is chosen.
                        double precio_producto = Double.parseDouble(producto.price);
                        String nombre_producto = producto.getName();
                        String incremento = producto.incremento;
                        String tipo_incremento = producto.tipoincremento;
                        String bulto_producto = producto.getBulto();
                        showDiscountDialog(grupo_descuento, id_descuento, nombre_producto, nombre_descuento, precio_producto, tipo_incremento, incremento, bulto_producto, distribucion);
                        break;
                    }
                    case "Modificar Precio":
                        double preciolista = Double.parseDouble(producto.price);
                        String nro_producto = producto.getIdentificador();
                        String description = producto.getName();
                        LayoutInflater layoutInflater = LayoutInflater.from(Wizard_order_2_pro_p1.this);
                        String id_producto;
                        // El identificador puede llevar un sufijo tras "_"; solo se muestra la parte anterior
                        int indice_barra = nro_producto.contains("_")? nro_producto.indexOf("_"): -1;
                        id_producto = (indice_barra != -1)? nro_producto.substring(0, indice_barra): nro_producto;
                        View dialogView = layoutInflater.inflate(R.layout.dialog_ingresarprecio, null);

                        TextView card_descripciontemp = dialogView.findViewById(R.id.descripcion);
                        card_descripciontemp.setText("(" + id_producto + ")" + " " + description);

                        final TextView card_preciolista = dialogView.findViewById(R.id.card_preciolista);
                        EditText card_nuevoprecio = dialogView.findViewById(R.id.nuevoprecio);

                        card_preciolista.setText(simboloMoneda + HelperApp.formatAmount(Wizard_order_2_pro_p1.this, preciolista));
                        // The editable field starts with the list price as rounded by
                        // HelperApp.round and is fully selected, so typing replaces it.
                        card_nuevoprecio.setText(String.valueOf(HelperApp.round(Wizard_order_2_pro_p1.this, preciolista)));
                        card_nuevoprecio.requestFocus();
                        card_nuevoprecio.selectAll();

                        final EditText campo_precio = card_nuevoprecio;
                        tabSeleccionada = -1;
                        campo_precio.setOnFocusChangeListener(new SelectAllOnFocusListener3(campo_precio));
                        // The watcher is attached after setText, so the initial price is not
                        // passed through it; later edits and key presses are.
                        campo_precio.addTextChangedListener(new DecimalInputWatcher3(Wizard_order_2_pro_p1.this, campo_precio));
                        campo_precio.setOnKeyListener(new DecimalBackspaceKeyListener2(Wizard_order_2_pro_p1.this, campo_precio));

                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Wizard_order_2_pro_p1.this);
                        alertDialogBuilder.setView(dialogView).setTitle("Modificar Precio");
                        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).setNegativeButton("CANCELAR", new CancelRetryListener(Wizard_order_2_pro_p1.this));

                        alertDialog = alertDialogBuilder.create();
                        // The show listener receives the price field and runs once show() is
                        // called below.
                        alertDialog.setOnShowListener(new PriceDialogShowListener(Wizard_order_2_pro_p1.this, campo_precio));
                        // Forces the soft keyboard open with the dialog so the preselected price
                        // can be typed over at once.
                        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        // Back presses and outside taps do not dismiss the dialog; only its
                        // buttons do.
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                        break;
                    case "Duplicar Producto": {

                        // Duplicating reuses the quantity dialog; which is 1 here unless Modificar
                        // Precio precedes this entry, in which case it is 2.
                        showProductQuantityDialog(cantidad, producto, which, null, Wizard_order_2_pro_p1.this);
                        break;

                    }
                }

            }

        });
        builder.create().show();

    }


}

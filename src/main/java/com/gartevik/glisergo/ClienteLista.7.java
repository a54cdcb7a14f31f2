/*
 * Turns the user's choice of a client into the next step of the workflow that layoutActual
 * selects; when no row was tapped, it uses the client linked to the logged-in user instead.
 * abrirSegunAccion first works out a local code and a web id, then resolves a ClienteModel from
 * the local database by either key. In selection mode it hands that client back to the calling
 * screen. Otherwise it branches to open an activity, a price-list selector, a recovery dialog or
 * an order dialog. Several branches first look up a saved document and a saved product cart for
 * the client, leaving the document code and text in shared fields and the products in
 * CarritoTemporal for the dialog that follows. Fields such as itemView, layoutActual,
 * modoSeleccion, esAcopio and codigoEmpresa must be set before the call, and any exception raised
 * along the way ends in a toast.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;

import adaptadores.ClientAdapter;
import adaptadores.ClienteListAdapter;
import base.BaseActivity;
import com.google.android.gms.location.LocationRequest;
import com.google.gson.Gson;
import dialogs.ClienteDialog;
import dialogs.ContactSheetDialog;
import dialogs.SimpleListDialogFragment;
import dialogos.StringSelectionDialog;
import eventos.EventoListener;
import helper.AccionesHelper;
import helper.AppDatabase;
import helper.BusquedaHelper;
import java.lang.reflect.Type;
import java.util.ArrayList;

import modelos.ClienteModel;
import modelos.ProductModel;

/**
 * CLASE CLIENTELISTA
 *
 */

public class ClienteLista extends BaseActivity
        implements SearchView.OnQueryTextListener,
        BusquedaHelper.SearchCallback,View.OnClickListener,ClienteDialog.ClienteDialogListener,
        EventoListener,com.google.android.gms.common.api.e.b_2,com.google.android.gms.common.api.e.c_2,
        AccionesHelper.ActionCallbacks,
        ClienteListAdapter.ClienteListener,
        ClientAdapter.ClientListener,
        SimpleListDialogFragment.SimpleListCallback,
        ContactSheetDialog.ContactSheetDialogListener, StringSelectionDialog.StringSelectionListener
{


    //VARIABLES
    public String textoBusquedaA,codigoDocumento,codigoEmpresa;
    /**
     * esAcopio switches the header lookup in the order branches from the "pedido" report to
     * "isacopio", and is forwarded to the dialogs and to the pending-order screen. modoSeleccion
     * set to true makes abrirSegunAccion return the client as an activity result instead of
     * navigating anywhere.
     */
    public boolean esAcopio,modoSeleccion,clientesCargados=false;
    /**
     * modoLista is rewritten by each dialog branch with the document kind it just looked up, such
     * as "presupuesto", "pedido", "catalogo", "devoluciones", "encuesta" or "comodato".
     */
    public String modoLista,ultimaBusqueda;
    /**
     * Holds the screen identifier handed to the dialog helpers, not a price list. Depending on the
     * branch it is a plain number (50, 71, 102, 104) or a layout resource id.
     */
    public int idListaPrecio;
    /**
     * Passed unchanged as the request code to mostrarDialogoPedido and mostrarDialogoRecuperar;
     * abrirSegunAccion never changes it.
     */
    public int codigoRequest;
    /**
     * Selects the branch of abrirSegunAccion. It mixes plain action numbers (50, 51, 60, 70, 71,
     * 80, 90, 91 and 100 to 108) with layout resource ids, so each new action needs a value
     * distinct from both kinds.
     */
    public int layoutActual;
    public boolean indicadorPendiente=false;


    /**
     * Written only by case 60, instead of clienteSeleccionado2, and the AMClientesActivity intent
     * carries no client extra. Being static, the value outlives this activity instance and is
     * shared by every instance.
     */
    public  static ClienteModel selectedCliente;
    /**
     * The client resolved by most branches, which is then put into the outgoing intent or passed
     * to the dialog. Each call overwrites it.
     */
    public ClienteModel clienteSeleccionado2;
    /**
     * The tapped list row, whose identificador and idweb TextViews supply the two lookup keys.
     * When it is null, abrirSegunAccion uses the code linked to the logged-in user instead.
     */
    public View itemView;


    //ARRAYLIST
    public ArrayList baseList6;


    //OTROS
    public ArrayList<String> codigosListaPrecio,codigosClientes,estadosListaPrecio,controlesListaPrecio;
    public LocationRequest locationRequest;



    /**
     * FUNCION ABRIRSEGUNACCION()
     *
     * Funcion que llama a la siguiente activity dependiendo del codigo de acción
     */
    public final void abrirSegunAccion(boolean esNuevo) {

        // Every branch runs inside this try. Any exception thrown by a query, a model conversion,
        // a missing view or a short array from the database therefore ends in the generic toast
        // instead of propagating out of the click handler.
        try {

            //Traer el objeto de la base de datos
            AppDatabase db = AppDatabase.getInstance(this);

            //Variables
            String selected;
            // selected holds the client's local code and id its web id. In every branch, an empty
            // selected is the signal to look the client up by id instead.
            String id;

            //Verificar
            if (itemView == null) {

                // With no row, the code comes from the database entry for the logged-in user and
                // the web id stays empty. Later lookups therefore go through that code unless the
                // database returns an empty one.
                selected = db.getUserCode(usuario.getCodigo());
                id = "";

            } else {

                // Both keys are read as plain text from the row. A row with a blank identificador
                // relies entirely on its idweb for the lookup.
                selected = ((TextView) itemView.findViewById(R.id.identificador)).getText().toString();
                id = ((TextView) itemView.findViewById(R.id.idweb)).getText().toString();

            }

            //Verificar si se esta en modo selección
            if (modoSeleccion) {

                //Verificar el codigo seleccionado
                if (selected.equals("")) {

                    // An empty local code sends the lookup through buscarClientePorCodigo with the
                    // web id.
                    clienteSeleccionado2 =  buscarClientePorCodigo(id);

                } else {

                    // The query is scoped by the company base taken from the user, and fromCursor
                    // builds the model from the returned cursor. The client then goes back to the
                    // caller under the "cliente" extra with RESULT_OK and the activity finishes,
                    // so no action branch runs in selection mode.
                    clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected, usuario.getEmpresa().getBase()));

                }

                //Definir el intent
                Intent intent = new Intent();

                //Agregar el cliente seleccionado
                intent.putExtra("cliente", clienteSeleccionado2);

                //Enviar la información
                setResult(RESULT_OK,intent);

                //Redirigir
                finish();

            } else {

                //Identificar la acción
                switch (layoutActual) {

                    // Budget flow: resolves or creates the client, recovers any saved budget
                    // header and product cart, and opens the order dialog with idListaPrecio 50.
                    case 50:

                        //Verificar si es nuevo
                        if(esNuevo){

                            // A new client has no row to read. It starts empty except for the
                            // price list and version taken from the LISTAEVENTUAL and
                            // VERSIONEVENTUAL configuration values of the company base.
                            clienteSeleccionado2 = new ClienteModel();

                            //Agregar la lista eventual
                            String listaEventual = AppDatabase.getInstance(this).getConfigValue("LISTAEVENTUAL", usuario.getEmpresa().getBase());
                            String versionEventual = AppDatabase.getInstance(this).getConfigValue("VERSIONEVENTUAL", usuario.getEmpresa().getBase());
                            clienteSeleccionado2.setListapre(listaEventual);
                            clienteSeleccionado2.setVersion(versionEventual);

                        }else{

                            //Verificar el codigo del cliente
                            if (selected.equals("")) {

                                clienteSeleccionado2 = buscarClientePorCodigo(id);

                            } else {

                                clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getEmpresa().getBase()));

                            }
                        }

                        // The saved-document lookup still uses selected and id, even for a new
                        // client. Column 0 of the first row becomes the document code and column 1
                        // its text, and the dialog receives both.
                        Cursor c4 = db.queryReporte("presupuesto",selected,id,usuario.getId(),usuario.getEmpresa().getBase());
                        // Reset before the lookup, so a document found for a previous client or
                        // action does not carry over when this client has none.
                        codigoDocumento="";
                        textoBusquedaA="";

                        //Traer el objeto de la base de datos
                        if (c4 != null) {

                            if (c4.moveToFirst()) {

                                //Los datos
                                codigoDocumento = c4.getString(0);
                                textoBusquedaA = c4.getString(1);

                            }
                            // The cursor is closed whether or not it had a row.
                            c4.close();

                        }

                        //Verificar si hay algun presupuesto en proceso
                        Cursor cursorProd  = db.queryReporte(helper.Constantes.PREFIJO_PRODUCTOS + "presupuesto",
                                selected,
                                id,
                                usuario.getId(),
                                usuario.getEmpresa().getBase());

                        //Traer el objeto de la base de datos
                        if (cursorProd != null) {

                            // The products entry stores the cart as JSON in column 0. Gson
                            // rebuilds it as an ArrayList of ProductModel using the Type obtained
                            // from the anonymous TokenTipo subclass. When no row exists,
                            // CarritoTemporal keeps whatever products it already held.
                            if (cursorProd.moveToFirst()) {


                                //Los datos
                                String contenido = cursorProd.getString(0);

                                //Definir el typetoken
                                Type type = new tipos.TokenTipo<ArrayList<ProductModel>>() {
                                }.obtenerTipo();

                                //Pasar al gson
                                Gson gson = new Gson();

                                //Definir la variable
                                carrito.CarritoTemporal.setProductos(gson.fromJson(contenido,type));

                            }

                            //Cerrar cursor
                            cursorProd.close();

                        }

                        modoLista = "presupuesto";
                        idListaPrecio = 50;
                        // The recovered header, the client and the user are the arguments. The
                        // restored products are not passed and stay in CarritoTemporal.
                        mostrarDialogoPedido(idListaPrecio, codigoRequest, this, modoLista, codigoDocumento, textoBusquedaA, clienteSeleccionado2, usuario, esAcopio);
                        break;

                    // Opens MisActividades with operacion 2, the user, the client, and the "tit_c"
                    // title copied from this activity's own intent.
                    case 51:

                        //Verificar el codigo del cliente
                        if (selected.equals("")) {

                            clienteSeleccionado2 = buscarClientePorCodigo(id);

                        } else {

                            clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getEmpresa().getBase()));

                        }

                        //Definir el intent
                        Intent intent51 = new Intent(this,MisActividades.class);

                        //Agregar el usuario
                        intent51.putExtra("usuario",usuario);

                        //Agregar el cliente
                        intent51.putExtra("cliente",clienteSeleccionado2);

                        //Agregar el codigo al intent
                        intent51.putExtra("operacion", 2);

                        //Agregar el titulo
                        intent51.putExtra("tit_c", getIntent().getStringExtra("tit_c"));


                        //Redirigir
                        startActivity(intent51);

                        //Verificar el usuario
                        if (usuario.getTipo().equals("2")) {
                            // For users whose type is "2", this list is closed after launching, so
                            // returning from the next screen does not come back here. For other
                            // users it stays on the back stack.
                            finish();
                        }

                        break;

                    // Product-list flow: settles the client's price list before opening Productos.
                    // It uses a selector when the company allows choosing, and otherwise takes the
                    // client's own list or the company default.
                    case 70:

                        //Verificar el codigo del cliente
                        if (selected.equals("")) {

                            clienteSeleccionado2 = buscarClientePorCodigo(id);

                        } else {

                            clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getEmpresa().getBase()));

                        }

                        // listaDefaultEmpty is true when the client has no price list of its own.
                        // getListaDefault returns an array read by index: [0] is the list code,
                        // [1] its version, and [2] the value stored as listapreempresa.
                        modoLista = "productos";

                        //Obtener la lista de precio
                        boolean listaDefaultEmpty = clienteSeleccionado2.getListapre().equals("");

                        //Obtener la lista por defecto
                        String[] preListaDefault = AppDatabase.getInstance(this).getListaDefault(codigoEmpresa);

                        //Verificar si se permite seleccionar lista de precio
                        if (usuario.getEmpresa().getSeleccionLista().equals("1")) {

                            //Traer las listas disponibles
                            Object[] preListas = AppDatabase.getInstance(this).getListasOpcionales(codigoEmpresa);

                            // getListasOpcionales returns four parallel lists packed in one Object
                            // array. The raw casts are unchecked, so a wrong element type only
                            // fails when an element is read.
                            codigosListaPrecio = (ArrayList) preListas[0];
                            // After the four lists are filled, the chosen code is handed to
                            // showListSelector, and this branch opens no screen itself.
                            codigosClientes = (ArrayList) preListas[1];
                            estadosListaPrecio = (ArrayList) preListas[2];
                            controlesListaPrecio = (ArrayList) preListas[3];

                            //Variable para definir la lista
                            String listaCliente;

                            //Verificar las listas de cada clientes
                            if (listaDefaultEmpty) {

                                //Lista por defecto
                                listaCliente = preListaDefault[0];

                            } else {

                                //Asignacion
                                listaCliente = clienteSeleccionado2.getListapre();


                                //Verificar
                                if (!codigosListaPrecio.contains(listaCliente)) {

                                    // A client list missing from the options is inserted at index
                                    // 0 of all four lists, so they stay aligned. For example,
                                    // options [A, B] with client list C become [C, A, B], with the
                                    // default's version, the default's third value and control "1"
                                    // placed beside C.
                                    codigosListaPrecio.add(0, listaCliente);
                                    codigosClientes.add(0, preListaDefault[1]);
                                    estadosListaPrecio.add(0, preListaDefault[2]);
                                    controlesListaPrecio.add(0, "1");

                                }



                            }

                            //Traer el layout
                            showListSelector(listaCliente);


                        } else {

                            //Verificar los datos de la lista
                            if (listaDefaultEmpty) {

                                //Verificar  es vacio
                                if (preListaDefault[0].equals("")) {

                                    // When there is neither a client list nor a company default,
                                    // only this warning is shown. Productos is still opened below,
                                    // with the client's empty list.
                                    Toast.makeText(this, getString(R.string.msj_lista_vacia), Toast.LENGTH_LONG).show();

                                } else {

                                    // The company default fills the client's list, version and
                                    // listapreempresa, and the toast names the list that was
                                    // applied.
                                    clienteSeleccionado2.setListapre(preListaDefault[0]);
                                    clienteSeleccionado2.setVersion(preListaDefault[1]);
                                    clienteSeleccionado2.setListapreempresa(preListaDefault[2]);

                                    Toast.makeText(this, getString(R.string.msj_lista_default) + " " + preListaDefault[0], Toast.LENGTH_LONG).show();

                                }

                            } else {

                                // When the client has a list of its own, listapreempresa is set to
                                // the company code rather than to the default's third value.
                                clienteSeleccionado2.setListapreempresa(codigoEmpresa);

                            }


                            //Define the activity
                            Intent intent70 = new Intent(this, Productos.class);

                            //Agregar el cliente
                            intent70.putExtra("cliente", clienteSeleccionado2);

                            //Agregar el usuario
                            intent70.putExtra("usuario", usuario);

                            //El modo
                            intent70.putExtra("mode", 1);

                            //Redirigir
                            startActivity(intent70);

                            //Verificar el tipo de usuario
                            if (usuario.getTipo().equals("2")) {
                                // Same rule as the other launches: only users of type "2" lose
                                // this list after Productos opens.
                                finish();
                            }


                        }

                        break;

                    // Catalogue flow: if any saved report exists for the client, a recovery dialog
                    // lists the budgets and orders found. Otherwise the price list is settled here
                    // and CatalogoRubros opens directly.
                    case 71:

                        // queryReport, unlike queryReporte, takes no report kind, so it can return
                        // several rows. The null check and moveToFirst share one condition, so
                        // both an absent result and an empty one take the else branch.
                        Cursor cursorCRN  = db.queryReport(
                                selected, id, usuario.getId(),
                                usuario.getEmpresa().getBase());

                        if (cursorCRN != null && cursorCRN.moveToFirst()) {

                            //Crear
                            ArrayList<String> repArray = new ArrayList<>();

                            //Iterar
                            do {

                                // The report kind is the text before the first underscore:
                                // "pedido_12" yields "pedido", which is added as "PEDIDO". Any
                                // other kind is dropped, and the dialog still opens even if no row
                                // matched, with an empty list. A missing tiporeporte column or a
                                // null value throws and ends in the toast.
                                String temp_res= cursorCRN.getString(cursorCRN.getColumnIndex("tiporeporte"));

                                temp_res = temp_res.split("_")[0];
                                if (temp_res.equals("presupuesto")) {

                                    repArray.add(temp_res.toUpperCase());

                                } else if (temp_res.equals("pedido")) {

                                    repArray.add(temp_res.toUpperCase());

                                }


                            } while (cursorCRN.moveToNext());
                            // The cursor is closed before the dialog is shown. showRecoveryDialog
                            // receives the collected kinds plus both lookup keys.
                            cursorCRN.close();


                            //Traer un dialogo
                            showRecoveryDialog(repArray, selected, id);


                        } else {
                            // A cursor can exist with no rows, so it is closed here too before the
                            // direct path runs.
                            if (cursorCRN != null) cursorCRN.close();

                            //Verificar el codigo del cliente
                            if (selected.equals("")) {

                                clienteSeleccionado2 = buscarClientePorCodigo(id);

                            } else {

                                clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getEmpresa().getBase()));

                            }

                            // The document fields are cleared and idListaPrecio is set to 71, even
                            // though the direct path below opens CatalogoRubros without any
                            // dialog.
                            codigoDocumento="";
                            textoBusquedaA="";
                            modoLista = "catalogo";
                            idListaPrecio=71;

                            //Obtener la lista de precio
                            listaDefaultEmpty = clienteSeleccionado2.getListapre().equals("");

                            //Obtener la lista por defecto
                            preListaDefault = AppDatabase.getInstance(this).getListaDefault(codigoEmpresa);

                            //Verificar si se permite seleccionar lista de precio
                            if (usuario.getEmpresa().getSeleccionLista().equals("1")) {

                                //Traer las listas disponibles
                                Object[] preListas = AppDatabase.getInstance(this).getListasOpcionales(codigoEmpresa);

                                // These are the same four parallel lists as in the product flow,
                                // and a missing client list is again put at index 0 of each.
                                codigosListaPrecio = (ArrayList) preListas[0];
                                codigosClientes = (ArrayList) preListas[1];
                                estadosListaPrecio = (ArrayList) preListas[2];
                                controlesListaPrecio = (ArrayList) preListas[3];

                                //Variable para definir la lista
                                String listaCliente;

                                //Verificar las listas de cada clientes
                                if (listaDefaultEmpty) {

                                    //Lista por defecto
                                    listaCliente = preListaDefault[0];

                                } else {

                                    //Asignacion
                                    listaCliente = clienteSeleccionado2.getListapre();


                                    //Verificar
                                    if (!codigosListaPrecio.contains(listaCliente)) {

                                        codigosListaPrecio.add(0, listaCliente);
                                        codigosClientes.add(0, preListaDefault[1]);
                                        estadosListaPrecio.add(0, preListaDefault[2]);
                                        controlesListaPrecio.add(0, "1");

                                    }



                                }

                                //Seleccionar la lista de precio
                                int indexList = 0;

                                // The loop keeps the index whose code equals listaCliente. indexOf
                                // returns the first match, so duplicates resolve to the earliest
                                // one. A code absent from the lists leaves index 0, the first
                                // option. For example, default "B" with options [A, B] gives 1,
                                // while an inserted client list gives 0.
                                for (String j : codigosListaPrecio) {

                                    if (j.equals(listaCliente)) {

                                        indexList = codigosListaPrecio.indexOf(j);

                                    }

                                }

                                //Asignacion
                                clienteSeleccionado2.setListapre(codigosListaPrecio.get(indexList));
                                // All four values are copied at the same index, so the list code,
                                // version, listapreempresa and moneda come from one option. For
                                // example, index 1 takes element 1 of each list.
                                clienteSeleccionado2.setVersion(codigosClientes.get(indexList));
                                clienteSeleccionado2.setListapreempresa(estadosListaPrecio.get(indexList));
                                clienteSeleccionado2.setMoneda(controlesListaPrecio.get(indexList));


                                // Unlike the product flow, the selector path here picks the list
                                // automatically, then opens CatalogoRubros with "from" set to
                                // "catalogo".
                                Intent intentCRubros = new Intent(this, CatalogoRubros.class);

                                intentCRubros.putExtra("cliente",clienteSeleccionado2);
                                intentCRubros.putExtra("usuario",usuario);
                                intentCRubros.putExtra("from","catalogo");

                                startActivity(intentCRubros);
                                if(usuario.getTipo().equals("2")){
                                    finish();
                                }


                            } else {

                                //Verificar los datos de la lista
                                if (listaDefaultEmpty) {

                                    //Verificar  es vacio
                                    if (preListaDefault[0].equals("")) {

                                        // As in the product flow, the warning does not stop
                                        // navigation: CatalogoRubros still opens with the client's
                                        // empty list.
                                        Toast.makeText(this, getString(R.string.msj_lista_vacia), Toast.LENGTH_LONG).show();

                                    } else {

                                        clienteSeleccionado2.setListapre(preListaDefault[0]);
                                        clienteSeleccionado2.setVersion(preListaDefault[1]);
                                        clienteSeleccionado2.setListapreempresa(preListaDefault[2]);

                                        Toast.makeText(this, getString(R.string.msj_lista_default) + " " + preListaDefault[0], Toast.LENGTH_LONG).show();

                                    }

                                } else {

                                    clienteSeleccionado2.setListapreempresa(codigoEmpresa);

                                }

                                // Same launch as the selector path, including the finish for users
                                // of type "2".
                                Intent intentCRubros = new Intent(this, CatalogoRubros.class);

                                intentCRubros.putExtra("cliente",clienteSeleccionado2);
                                intentCRubros.putExtra("usuario",usuario);
                                intentCRubros.putExtra("from","catalogo");

                                startActivity(intentCRubros);
                                if(usuario.getTipo().equals("2")){
                                    finish();
                                }

                            }
                        }
                        break;

                    // Non-purchase reason flow: recovers any saved "motivo no compra" document and
                    // opens the recovery dialog with the activity_motivonocompra layout id.
                    case 90:

                        //Verificar el codigo del cliente
                        if (selected.equals("")) {

                            clienteSeleccionado2 = buscarClientePorCodigo(id);

                        } else {

                            clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getEmpresa().getBase()));

                        }

                        // Cleared first, so a client with no saved reason gets empty code and text
                        // rather than values left by an earlier branch.
                        codigoDocumento="";
                        textoBusquedaA="";
                        Cursor c8 = db.queryReporte("motivo no compra",selected,id,usuario.getId(),usuario.getEmpresa().getBase());
                        if (c8 != null) {
                            if (c8.moveToFirst()) {
                                codigoDocumento = c8.getString(0);
                                textoBusquedaA = c8.getString(1);
                            }
                            c8.close();
                        }

                        modoLista = "motivo no compra";
                        idListaPrecio = R.layout.activity_motivonocompra;
                        // The fourth argument is null here, as in every mostrarDialogoRecuperar
                        // call in this method, and esAcopio is forwarded.
                        BaseActivity.mostrarDialogoRecuperar(idListaPrecio, codigoRequest, this, null,
                                modoLista, codigoDocumento, textoBusquedaA, clienteSeleccionado2, usuario,esAcopio);

                        break;

                    // Opens MisActividades with operacion 7, the user, the client and the incoming
                    // "tit_c" title.
                    case 91:

                        //Verificar el codigo del cliente
                        if (selected.equals("")) {

                            clienteSeleccionado2 = buscarClientePorCodigo(id);

                        } else {

                            clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getEmpresa().getBase()));

                        }

                        //Definir el intent
                        Intent intentRemito = new Intent(this,MisActividades.class);

                        //Agregar el usuario
                        intentRemito.putExtra("usuario",usuario);

                        //Agregar el cliente
                        intentRemito.putExtra("cliente",clienteSeleccionado2);

                        //Agregar el codigo al intent
                        intentRemito.putExtra("operacion", 7);

                        //Agregar el titulo
                        intentRemito .putExtra("tit_c", getIntent().getStringExtra("tit_c"));


                        //Redirigir
                        startActivity(intentRemito);

                        //Verificar el usuario
                        if (usuario.getTipo().equals("2")) {
                            finish();
                        }


                        break;

                    // Client edit flow: opens AMClientesActivity with "nuevo" set to false.
                    case 60:

                        //Verificar el codigo del cliente
                        if (selected.equals("")) {

                            // The resolved client goes into the static selectedCliente, not into
                            // clienteSeleccionado2 or the intent.
                            selectedCliente = buscarClientePorCodigo(id);

                        } else {

                            selectedCliente = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getEmpresa().getBase()));

                        }

                        //Definir el intent
                        Intent intentClientes = new Intent(this, AMClientesActivity.class);

                        //Agregar el usuario
                        intentClientes.putExtra("usuario", usuario);

                        //No es un cliente nuevo
                        intentClientes.putExtra("nuevo", false);

                        //Redirigir
                        startActivity(intentClientes);

                        //Verificar el usuario
                        if (usuario.getTipo().equals("2")) {
                            finish();
                        }

                        break;

                    // Traceability flow: opens Trazabilidad with the user and the client. Unlike
                    // most navigating branches, it never finishes this activity, whatever the user
                    // type.
                    case 80:

                        //Verificar el codigo del cliente
                        if (selected.equals("")) {

                            clienteSeleccionado2 = buscarClientePorCodigo(id);

                        } else {

                            clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getEmpresa().getBase()));

                        }

                        //Definir el intent
                        Intent intent_traza = new Intent(this,Trazabilidad.class);

                        //Agregar el usuario
                        intent_traza.putExtra("usuario",usuario);

                        //Agregar el cliente
                        intent_traza.putExtra("cliente",clienteSeleccionado2);

                        //Redirigir
                        startActivity(intent_traza);

                        break;

                    // Task flow keyed by a layout id. It clears the cart by setting it to null,
                    // forwards the "tipos" and "estados" extras this activity received, marks the
                    // task as new, and waits for a result under request code 4.
                    case R.layout.activity_calendar:

                        //Verificar el codigo del cliente
                        if (selected.equals("")) {

                            clienteSeleccionado2 = buscarClientePorCodigo(id);

                        } else {

                            clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getEmpresa().getBase()));

                        }

                        //Definir la actividad
                        Intent i2 = new Intent(this, TareasActivity.class);

                        //Limpiar los productos
                        carrito.CarritoTemporal.setProductos(null);

                        //Agregar el cliente
                        i2.putExtra("cliente", clienteSeleccionado2);

                        //Agregar los datos del usuario
                        i2.putExtra("usuario", usuario);

                        //Agregar los tipos de tarea
                        i2.putExtra("tipos", getIntent().getSerializableExtra("tipos"));

                        //Agregar el caso de tarea nueva
                        i2.putExtra("isnew", true);

                        //Agregar los estados de tarea
                        i2.putParcelableArrayListExtra(
                                "estados",
                                getIntent().getParcelableArrayListExtra("estados")
                        );

                        //Redirigir
                        startActivityForResult(i2, 4);

                        break;

                    // Opens MisActividades without an "operacion" extra, so the receiving screen
                    // gets only the user, the client and the title.
                    case R.layout.activity_clienteform:

                        //Verificar el codigo del cliente
                        if (selected.equals("")) {

                            clienteSeleccionado2 = buscarClientePorCodigo(id);

                        } else {

                            clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getEmpresa().getBase()));

                        }

                        //Definir la actividad
                        Intent intent = new Intent(this, MisActividades.class);

                        //Agregar los datos del usuario
                        intent.putExtra("usuario", usuario);

                        //Agregar el cliente
                        intent.putExtra("cliente", clienteSeleccionado2);

                        //Agregar los titulos
                        intent.putExtra("tit_c", getIntent().getStringExtra("tit_c"));

                        //Redirigir
                        startActivity(intent);


                        //Verificar el tipo de usuario
                        if (usuario.getTipo().equals("2")) {
                            finish();
                        }

                        break;

                    // Order flow: same steps as the budget case, but the header lookup uses
                    // "isacopio" or "pedido" according to esAcopio. The saved cart is always read
                    // from the "pedido" products entry.
                    case R.layout.activity_wizard_order_2_pro:

                        //Verificar si es nuevo
                        if(esNuevo){

                            clienteSeleccionado2 = new ClienteModel();

                            //Agregar la lista eventual
                            String listaEventual = AppDatabase.getInstance(this).getConfigValue("LISTAEVENTUAL", usuario.getEmpresa().getBase());
                            String versionEventual = AppDatabase.getInstance(this).getConfigValue("VERSIONEVENTUAL", usuario.getEmpresa().getBase());
                            clienteSeleccionado2.setListapre(listaEventual);
                            clienteSeleccionado2.setVersion(versionEventual);

                        }else{

                            //Verificar el codigo del cliente
                            if (selected.equals("")) {

                                clienteSeleccionado2 = buscarClientePorCodigo(id);

                            } else {

                                clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getEmpresa().getBase()));

                            }
                        }

                        //Verificar si hay un pedido
                        Cursor cursor  = db.queryReporte(esAcopio ? "isacopio" : "pedido",selected,id,usuario.getId(),usuario.getEmpresa().getBase());
                        // Reset before the lookup, so an earlier action's document does not leak
                        // into this order dialog.
                        codigoDocumento="";
                        textoBusquedaA="";


                        //Traer el objeto de la base de datos
                        if (cursor != null) {

                            // The cursor is closed whether or not it had a row, and the variable
                            // is then reused for the products query.
                            if (cursor.moveToFirst()) {

                                //Los datos
                                codigoDocumento = cursor.getString(0);
                                textoBusquedaA = cursor.getString(1);

                            }

                            //Cerrar cursor
                            cursor.close();

                        }





                        //Verificar si hay algun pedido en proceso
                        cursor  = db.queryReporte(helper.Constantes.PREFIJO_PRODUCTOS + "pedido",
                                selected,
                                id,
                                usuario.getId(),
                                usuario.getEmpresa().getBase());

                        //Traer el objeto de la base de datos
                        if (cursor != null) {

                            // When no saved cart row exists, CarritoTemporal keeps its current
                            // products; otherwise the JSON replaces them.
                            if (cursor.moveToFirst()) {


                                //Los datos
                                String contenido = cursor.getString(0);

                                //Definir el typetoken
                                Type type = new tipos.TokenTipo<ArrayList<ProductModel>>() {
                                }.obtenerTipo();

                                //Pasar al gson
                                Gson gson = new Gson();

                                //Definir la variable
                                carrito.CarritoTemporal.setProductos(gson.fromJson(contenido,type));

                            }

                            //Cerrar cursor
                            cursor.close();

                        }



                        modoLista = "pedido";
                        idListaPrecio = R.layout.activity_wizard_order_2_pro;
                        // The dialog gets the activity_wizard_order_2_pro layout id as its
                        // identifier, together with the recovered header and esAcopio.
                        mostrarDialogoPedido(idListaPrecio, codigoRequest, this, modoLista, codigoDocumento, textoBusquedaA, clienteSeleccionado2, usuario, esAcopio);



                        break;

                    // Pending-order flow: MisActividades with operacion 3, and the esAcopio flag
                    // under the "isacopio" extra.
                    case R.layout.activity_wizard_pending_order_1:

                        //Verificar el codigo del cliente
                        if (selected.equals("")) {

                            clienteSeleccionado2 = buscarClientePorCodigo(id);

                        } else {

                            clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getEmpresa().getBase()));

                        }

                        //Definir el intent
                        Intent intentPendiente = new Intent(this,MisActividades.class);

                        //Agregar el usuario
                        intentPendiente.putExtra("usuario",usuario);

                        //Agregar el cliente
                        intentPendiente.putExtra("cliente",clienteSeleccionado2);

                        //Agregar el indicador de acopio
                        intentPendiente.putExtra("isacopio",esAcopio);

                        //Agregar el codigo al intent
                        intentPendiente.putExtra("operacion", 3);

                        //Agregar el titulo
                        intentPendiente.putExtra("tit_c", getIntent().getStringExtra("tit_c"));


                        //Redirigir
                        startActivity(intentPendiente);

                        //Verificar el usuario
                        if (usuario.getTipo().equals("2")) {
                            finish();
                        }


                        break;

                    // Receipt-creation flow: MisActividades with operacion 1 and the incoming
                    // title.
                    case R.layout.cliente_crecibo_act:

                        //Verificar el codigo del cliente
                        if (selected.equals("")) {

                            clienteSeleccionado2 =  buscarClientePorCodigo(id);

                        } else {

                            clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getEmpresa().getBase()));

                        }

                        //Definir el intent
                        Intent i5 = new Intent(this, MisActividades.class);

                        //Agregar el objeto del usuario
                        i5.putExtra("usuario", usuario);

                        //Agregar el objeto del cliente
                        i5.putExtra("cliente", clienteSeleccionado2);

                        //Agregar el codigo al intent
                        i5.putExtra("operacion", 1);

                        //Agregar el titulo
                        i5.putExtra("tit_c", getIntent().getStringExtra("tit_c"));

                        //Redirigir
                        startActivity(i5);

                        //Verificar el usuario
                        if (usuario.getTipo().equals("2")) {
                            finish();
                        }




                        break;

                    // Receipt recovery flow: looks up a saved "recibo" and opens the recovery
                    // dialog for the cliente_erecibo_act layout.
                    case R.layout.cliente_erecibo_act:

                        //Verificar el codigo del cliente
                        if (selected.equals("")) {

                            clienteSeleccionado2 =  buscarClientePorCodigo(id);

                        } else {

                            clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getEmpresa().getBase()));

                        }
                        // Results go into locals instead of the shared fields, so codigoDocumento,
                        // textoBusquedaA, modoLista and idListaPrecio keep their previous values
                        // after this branch.
                        Cursor c5 = db.queryReporte("recibo",selected,id,usuario.getId(),usuario.getEmpresa().getBase());
                        String codigoRecibo;
                        String textoRecibo;
                        if (c5 != null && c5.moveToFirst()) {
                            codigoRecibo = c5.getString(0);
                            textoRecibo = c5.getString(1);
                        } else {
                            codigoRecibo = "";
                            textoRecibo = "";
                        }
                        // Closes the cursor whether or not it had a row; a null cursor simply
                        // leaves both values empty.
                        if (c5 != null) c5.close();

                        BaseActivity.mostrarDialogoRecuperar(R.layout.cliente_erecibo_act, codigoRequest, this, null, "recibo", codigoRecibo, textoRecibo, clienteSeleccionado2, usuario,esAcopio);

                        break;

                    // Current-account flow: opens EclientesCuentaCorriente with the client and the
                    // user.
                    case R.layout.ecliente_cuentacorriente:

                        //Verificar el codigo del cliente
                        if (selected.equals("")) {

                            clienteSeleccionado2 = buscarClientePorCodigo(id);

                        } else {
                            clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected, usuario.getEmpresa().getBase()));
                        }

                        //Definir el intent
                        Intent i4 = new Intent(this, EclientesCuentaCorriente.class);

                        //Agregar el cliente
                        i4.putExtra("cliente", clienteSeleccionado2);

                        //Agregar el usuario
                        i4.putExtra("usuario", usuario);

                        //Redirigir
                        startActivity(i4);

                        //Verificar el tipo de usuario
                        if (usuario.getTipo().equals("2")) {
                            finish();
                        }


                        break;

                    // Client record flow: FichaActivity opens with an empty "lugar" extra and is
                    // awaited under request code 9. This activity is never finished here.
                    case R.layout.layout_ficha:

                        //Verificar el codigo del cliente
                        if (selected.equals("")) {

                            clienteSeleccionado2 = buscarClientePorCodigo(id);

                        } else {

                            clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getEmpresa().getBase()));

                        }

                        //Definir el intent
                        Intent intentFicha = new Intent(this, FichaActivity.class);

                        //Agregar el usuario
                        intentFicha.putExtra("usuario", usuario);

                        //Agregar el cliente
                        intentFicha.putExtra("cliente", clienteSeleccionado2);

                        //Agregar el de buscar
                        intentFicha.putExtra("lugar", "");

                        //Redirigir
                        startActivityForResult(intentFicha, 9);

                        break;

                    // Actions 100 to 108 are handled by a second switch on the same layoutActual,
                    // which is reached only when no case of the outer switch matched.
                    default:

                        switch (layoutActual) {

                            // Returns flow: a new client starts as an empty model with no eventual
                            // price list. Any saved "devoluciones" document is offered through the
                            // recovery dialog for the activity_wizard_order_2_pro_devolucion
                            // layout.
                            case 100:

                                //Verificar si es nuevo
                                if (esNuevo) {

                                    clienteSeleccionado2 = new ClienteModel();

                                } else if (selected.equals("")) {

                                    clienteSeleccionado2 = buscarClientePorCodigo(id);

                                } else {

                                    clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getEmpresa().getBase()));

                                }

                                codigoDocumento="";
                                textoBusquedaA="";
                                Cursor cursorDev = db.queryReporte("devoluciones",selected,id,usuario.getId(),usuario.getEmpresa().getBase());
                                if (cursorDev != null) {
                                    if (cursorDev.moveToFirst()) {
                                        codigoDocumento = cursorDev.getString(0);
                                        textoBusquedaA = cursorDev.getString(1);
                                    }
                                    cursorDev.close();
                                }

                                modoLista = "devoluciones";
                                idListaPrecio = R.layout.activity_wizard_order_2_pro_devolucion;
                                BaseActivity.mostrarDialogoRecuperar(idListaPrecio, codigoRequest, this, null, modoLista, codigoDocumento, textoBusquedaA, clienteSeleccionado2, usuario, esAcopio);

                                break;

                            // Opens MisActividades with operacion 6, the user, the client and the
                            // incoming title.
                            case 101:

                                //Verificar el codigo del cliente
                                if (selected.equals("")) {

                                    clienteSeleccionado2 = buscarClientePorCodigo(id);

                                } else {

                                    clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getEmpresa().getBase()));

                                }

                                //Definir el intent
                                Intent intentOrder = new Intent(this,MisActividades.class);

                                //Agregar el usuario
                                intentOrder.putExtra("usuario",usuario);

                                //Agregar el cliente
                                intentOrder.putExtra("cliente",clienteSeleccionado2);

                                //Agregar el codigo al intent
                                intentOrder.putExtra("operacion", 6);

                                //Agregar el titulo
                                intentOrder.putExtra("tit_c", getIntent().getStringExtra("tit_c"));


                                //Redirigir
                                startActivity(intentOrder);

                                //Verificar el usuario
                                if (usuario.getTipo().equals("2")) {
                                    finish();
                                }

                                break;

                            // Survey flow: the document fields are cleared first and only filled
                            // for an existing client, since a new one skips the "encuesta" lookup
                            // entirely. false is passed in place of esAcopio.
                            case 102:

                                codigoDocumento="";
                                textoBusquedaA="";
                                modoLista = "encuesta";
                                idListaPrecio = 102;

                                //Verificar si es nuevo
                                if (esNuevo) {

                                    clienteSeleccionado2 = new ClienteModel();

                                } else {

                                    //Verificar el codigo del cliente
                                    if (selected.equals("")) {

                                        clienteSeleccionado2 = buscarClientePorCodigo(id);

                                    } else {

                                        clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getEmpresa().getBase()));

                                    }

                                    Cursor cursorEncuesta = db.queryReporte("encuesta",selected,id,usuario.getId(),usuario.getEmpresa().getBase());
                                    if (cursorEncuesta != null) {
                                        if (cursorEncuesta.moveToFirst()) {
                                            codigoDocumento = cursorEncuesta.getString(0);
                                            textoBusquedaA = cursorEncuesta.getString(1);
                                        }
                                        cursorEncuesta.close();
                                    }
                                }

                                BaseActivity.mostrarDialogoRecuperar(idListaPrecio, codigoRequest, this, null, modoLista, codigoDocumento, textoBusquedaA, clienteSeleccionado2, usuario, false);

                                break;

                            // Opens MisActividades with operacion 8.
                            case 103:

                                //Verificar el codigo del cliente
                                if (selected.equals("")) {

                                    clienteSeleccionado2 = buscarClientePorCodigo(id);

                                } else {

                                    clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getEmpresa().getBase()));

                                }

                                //Definir el intent
                                Intent intent103 = new Intent(this,MisActividades.class);

                                //Agregar el usuario
                                intent103.putExtra("usuario",usuario);

                                //Agregar el cliente
                                intent103.putExtra("cliente",clienteSeleccionado2);

                                //Agregar el codigo al intent
                                intent103.putExtra("operacion", 8);

                                //Agregar el titulo
                                intent103.putExtra("tit_c", getIntent().getStringExtra("tit_c"));

                                //Redirigir
                                startActivity(intent103);

                                //Verificar el usuario
                                if (usuario.getTipo().equals("2")) {
                                    finish();
                                }

                                break;

                            // Loan flow: a new client gets the eventual price list, as in the
                            // order flows. Any saved "comodato" document is then offered through
                            // the recovery dialog with idListaPrecio 104.
                            case 104:

                                //Verificar si es nuevo
                                if(esNuevo){

                                    clienteSeleccionado2 = new ClienteModel();

                                    //Agregar la lista eventual
                                    String listaEventual = AppDatabase.getInstance(this).getConfigValue("LISTAEVENTUAL", usuario.getEmpresa().getBase());
                                    String versionEventual = AppDatabase.getInstance(this).getConfigValue("VERSIONEVENTUAL", usuario.getEmpresa().getBase());
                                    clienteSeleccionado2.setListapre(listaEventual);
                                    clienteSeleccionado2.setVersion(versionEventual);

                                }else{

                                    //Verificar el codigo del cliente
                                    if (selected.equals("")) {

                                        clienteSeleccionado2 = buscarClientePorCodigo(id);

                                    } else {

                                        clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getEmpresa().getBase()));

                                    }
                                }

                                codigoDocumento="";
                                textoBusquedaA="";
                                Cursor c6_2 = db.queryReporte("comodato",selected,id,usuario.getId(),usuario.getEmpresa().getBase());
                                if (c6_2 != null) {
                                    if (c6_2.moveToFirst()) {
                                        codigoDocumento = c6_2.getString(0);
                                        textoBusquedaA = c6_2.getString(1);
                                    }
                                    c6_2.close();
                                }

                                modoLista = "comodato";
                                idListaPrecio = 104;
                                BaseActivity.mostrarDialogoRecuperar(idListaPrecio, codigoRequest, this, null, modoLista, codigoDocumento, textoBusquedaA, clienteSeleccionado2, usuario, esAcopio);

                                break;

                            // Opens MisActividades with operacion 10.
                            case 105:

                                //Verificar el codigo del cliente
                                if (selected.equals("")) {

                                    clienteSeleccionado2 = buscarClientePorCodigo(id);

                                } else {

                                    clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getEmpresa().getBase()));

                                }

                                //Definir el intent
                                Intent intent105 = new Intent(this,MisActividades.class);

                                //Agregar el usuario
                                intent105.putExtra("usuario",usuario);

                                //Agregar el cliente
                                intent105.putExtra("cliente",clienteSeleccionado2);

                                //Agregar el codigo al intent
                                intent105.putExtra("operacion", 10);

                                //Agregar el titulo
                                intent105.putExtra("tit_c", getIntent().getStringExtra("tit_c"));

                                //Redirigir
                                startActivity(intent105);

                                //Verificar el usuario
                                if (usuario.getTipo().equals("2")) {
                                    finish();
                                }

                                break;

                            // Opens MisActividades with operacion 9.
                            case 106:

                                //Verificar el codigo del cliente
                                if (selected.equals("")) {

                                    clienteSeleccionado2 = buscarClientePorCodigo(id);

                                } else {

                                    clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getEmpresa().getBase()));

                                }

                                //Definir el intent
                                Intent intent106 = new Intent(this,MisActividades.class);

                                //Agregar el usuario
                                intent106.putExtra("usuario",usuario);

                                //Agregar el cliente
                                intent106.putExtra("cliente",clienteSeleccionado2);

                                //Agregar el codigo al intent
                                intent106.putExtra("operacion", 9);

                                //Agregar el titulo
                                intent106.putExtra("tit_c", getIntent().getStringExtra("tit_c"));

                                //Redirigir
                                startActivity(intent106);

                                //Verificar el usuario
                                if (usuario.getTipo().equals("2")) {
                                    finish();
                                }

                                break;

                            // Delivery-note query flow: RemitosConsulta opens with no note
                            // selected, signalled by an empty "idweb", an empty "idremitoentrega"
                            // and operacion 0.
                            case 107:

                                //Verificar el codigo del cliente
                                if (selected.equals("")) {

                                    clienteSeleccionado2 = buscarClientePorCodigo(id);

                                } else {

                                    clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getEmpresa().getBase()));

                                }

                                //Definir el intent
                                Intent intentRemitos = new Intent(this, RemitosConsulta.class);

                                //Agregar el usuario
                                intentRemitos.putExtra("usuario", usuario);

                                //Agregar el cliente
                                intentRemitos.putExtra("cliente", clienteSeleccionado2);

                                //Sin remito seleccionado
                                intentRemitos.putExtra("idweb", "");
                                intentRemitos.putExtra("operacion", 0);
                                intentRemitos.putExtra("idremitoentrega", "");

                                //Redirigir
                                startActivity(intentRemitos);

                                //Verificar el usuario
                                if (usuario.getTipo().equals("2")) {
                                    finish();
                                }

                                break;

                            // Catalogue order flow: identical to the order case, including the
                            // esAcopio choice and the cart restore, except that the dialog gets
                            // the activity_wizard_order_2_catalogo layout id.
                            case 108:

                                //Verificar si es nuevo
                                if(esNuevo){

                                    clienteSeleccionado2 = new ClienteModel();

                                    //Agregar la lista eventual
                                    String listaEventual = AppDatabase.getInstance(this).getConfigValue("LISTAEVENTUAL", usuario.getEmpresa().getBase());
                                    String versionEventual = AppDatabase.getInstance(this).getConfigValue("VERSIONEVENTUAL", usuario.getEmpresa().getBase());
                                    clienteSeleccionado2.setListapre(listaEventual);
                                    clienteSeleccionado2.setVersion(versionEventual);

                                }else{

                                    //Verificar el codigo del cliente
                                    if (selected.equals("")) {

                                        clienteSeleccionado2 = buscarClientePorCodigo(id);

                                    } else {

                                        clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getEmpresa().getBase()));

                                    }
                                }


                                //Verificar si hay un pedido
                                Cursor cursorCatalogo  = db.queryReporte(esAcopio ? "isacopio" : "pedido",selected,id,usuario.getId(),usuario.getEmpresa().getBase());
                                // Cleared before the lookup, so only a document saved for this
                                // client reaches the dialog.
                                codigoDocumento="";
                                textoBusquedaA="";


                                //Traer el objeto de la base de datos
                                if (cursorCatalogo != null) {

                                    if (cursorCatalogo.moveToFirst()) {

                                        //Los datos
                                        codigoDocumento = cursorCatalogo.getString(0);
                                        textoBusquedaA = cursorCatalogo.getString(1);

                                    }

                                    //Cerrar cursor
                                    cursorCatalogo.close();

                                }





                                //Verificar si hay algun pedido en proceso
                                cursorCatalogo  = db.queryReporte(helper.Constantes.PREFIJO_PRODUCTOS + "pedido",
                                        selected,
                                        id,
                                        usuario.getId(),
                                        usuario.getEmpresa().getBase());

                                //Traer el objeto de la base de datos
                                if (cursorCatalogo != null) {

                                    if (cursorCatalogo.moveToFirst()) {


                                        //Los datos
                                        String contenido = cursorCatalogo.getString(0);

                                        //Definir el typetoken
                                        Type type = new tipos.TokenTipo<ArrayList<ProductModel>>() {
                                        }.obtenerTipo();

                                        //Pasar al gson
                                        Gson gson = new Gson();

                                        //Definir la variable
                                        carrito.CarritoTemporal.setProductos(gson.fromJson(contenido,type));

                                    }

                                    //Cerrar cursor
                                    cursorCatalogo.close();

                                }



                                modoLista = "pedido";
                                idListaPrecio = R.layout.activity_wizard_order_2_catalogo;

                                mostrarDialogoPedido(idListaPrecio, codigoRequest, this, modoLista, codigoDocumento, textoBusquedaA, clienteSeleccionado2, usuario, esAcopio);

                                break;

                            // Any other value of layoutActual does nothing at all: no screen opens
                            // and no message is shown.
                            default:
                                break;

                        }
                        break;

                }

            }

        } catch (Exception e) {

            // The stack trace goes to the log and the user sees a generic retry message. Fields
            // assigned before the failure, such as clienteSeleccionado2 or codigoDocumento, keep
            // those partial values.
            e.printStackTrace();

            Toast.makeText(this, "Ocurri\u00f3 un problema. Intente nuevamente por favor", Toast.LENGTH_LONG).show();

        }
    }










}

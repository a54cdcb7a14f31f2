/*
 * Shows a combined list of many kinds of records (receipts, quotes, orders, expenses, tasks,
 * no-purchase reasons, returns, surveys, loans, clients, dispatch notes, picking) in a
 * RecyclerView. LoadActividadesTask reloads `items` on a worker thread. Back on the UI thread it
 * narrows that same field through a fixed chain of filters: search text, company, client,
 * operation type, date range and delivery range. Each stage replaces `items` with the survivors,
 * and a disabled stage leaves `items` as it is. The final list gets a new adapter, then follow-up
 * work starts, including a one-time password prompt driven by the launch intent.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.github.clans.fab.FloatingActionButton;
import adaptadores.ActivityListAdapter;
import adaptadores.AdapterUtils;
import dialogs.ActivityApiDialog;
import dialogs.ClienteDialog;
import dialogs.ClienteJsonDialog;
import dialogs.ComodatoOptionsDialog;
import dialogs.DateFilterDialog;
import dialogs.DevolucionesDialogFragment;
import dialogs.DialogCancelListener;
import dialogs.ExpenseOptionDialog;
import dialogs.FilterDialog2;
import dialogs.MotivoNoCompraDialogFragment;
import dialogs.OrderOptionsDialog;
import dialogs.PickingOptionsDialog;
import dialogs.ProgressWaitDialog;
import dialogs2.ReciboOptionsDialog;
import dialogs.RemisionesDialog;
import dialogs.RemitoEntregaDialog;
import dialogs2.SurveyOptionsDialog;
import dialogs.TareaOptionsDialogFragment;
import dialogs.WanderClienteDialog;
import helper.ActionHandler;
import helper.AppDatabase;
import loadmore.LoadMoreAdapterFactory;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import modelos.ClienteJsonFormModel;
import modelos.ClienteModel;
import modelos.ClienteWanderModel;
import modelos.ComodatoModel;
import modelos.DevolucionesModel;
import modelos.EncuestaModel;
import modelos.ExpenseModel;
import modelos.GenericModel;
import modelos.MotivoNoCompraModel;
import modelos.PedidoModel;
import modelos.PickingModel;
import modelos.PresupuestoModel;
import modelos.ProveedorModel;
import modelos.ReciboModel;
import modelos.RemisionesModel;
import modelos.RemitoEntregaModel;
import modelos.TareasModel;

public class MisActividades extends BaseActivity implements ActionHandler.ActionCallbacks, SearchView.OnQueryTextListener, FilterDialog2.FilterListener, OrderOptionsDialog.OrderSelectionListener, ReciboOptionsDialog.ReciboListener, ExpenseOptionDialog.OnExpenseSelectedListener, TareaOptionsDialogFragment.TareaOptionsListener, MotivoNoCompraDialogFragment.MotivoNoCompraListener, DevolucionesDialogFragment.DevolucionesListener, SurveyOptionsDialog.SurveyListener, ComodatoOptionsDialog.ComodatoListener, ClienteDialog.ClienteDialogListener, ClienteJsonDialog.ClienteJsonDialogListener, WanderClienteDialog.WanderClienteDialogListener, RemisionesDialog.RemisionesListener, View.OnClickListener, RemitoEntregaDialog.RemitoEntregaListener, DateFilterDialog.DateFilterListener, ActivityListAdapter.ItemSelectListener, ActivityApiDialog.ActivityApiListener, PickingOptionsDialog.OnPickingSelectedListener
 {
     /**
      * List shown by the adapter. Each filter stage in onPostExecute swaps it for a new, shorter
      * list, so later stages only see what earlier ones kept.
      */
     public ArrayList items;
     public ActivityListAdapter adapter;
     public RecyclerView recyclerView;
     /**
      * Both counters are set to the size of the filtered list after each load.
      */
     public int loadedCount = 0;
     public int itemCount = 0;
     public boolean adapterFlag = false;
     public ArrayList tempItems;
     public ArrayList selectedItems;
     public Object pendingModel;
     /**
      * 1 matches the search text against the client code only; 0 matches it against the type
      * label, client name or provider name. Any other value matches nothing.
      */
     public int searchMode;
     public String searchText;
     public Menu menu;
     public List<String> cancelledIds;
     public List<String> estadosOptions;
     public boolean clientFilterEnabled;
     /**
      * When set, every item is searched by this client's code and name instead of its own
      * client's.
      */
     public ClienteModel selectedClient;
     public FloatingActionButton sortAlphabeticButton;
     public boolean amountAscending;
     public boolean filterByCompany;
     /**
      * awaitingIntentPass is a one-shot flag: the password prompt from the launch intent is shown
      * only on the first load that finds it set.
      */
     public boolean filterByOperation, awaitingIntentPass;
     /**
      * group4Items holds the upper-case operation labels the operation filter keeps; an empty list
      * keeps everything.
      */
     public ArrayList comodatosFiltered,group4Items;
     /**
      * pendingItems holds the client names the client filter keeps. clientesWanderList holds the
      * upper-case company names the company filter keeps.
      */
     public ArrayList pendingItems,clientesWanderList;
     public ArrayList allresultsmerge;
     /**
      * Time of day appended to dateTo/deliveryTo when the start date has no time part; it also
      * decides whether a same-day range is compared by day only.
      */
     public String timeTo = "";
     public boolean nameAscending,dateAscending;
     /**
      * Time of day appended to dateFrom/deliveryFrom when they hold only a date (fewer than 13
      * characters).
      */
     public String extraDateStart = "";
     /**
      * An empty dateTo or deliveryTo turns the matching range filter off.
      */
     public String dateFrom,dateTo,deliveryFrom,deliveryTo;
     public int activeFilterIndex;



    public com.android.volley.toolbox.StringRequest pendingRequest =null;

     /**
      * Plain holder for the "loading more" footer row; it adds no behaviour of its own.
      */
     public static final class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View v) { super(v); }
    }

    /**
     * Supplies the footer row for paged loading and keeps a reference to its progress view in
     * loadingLayout.
     */
    public final class LoadingFooterFactory implements LoadMoreAdapterFactory<RecyclerView.ViewHolder> {
        @Override public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            View view = AdapterUtils.inflateLayoutAttach(parent, R.layout.loading_more_recyclerview, parent, false);
            // Each new footer overwrites loadingLayout, so it always points at the most recently
            // inflated footer.
            loadingLayout = view.findViewById(R.id.circularprogressli);

            return new LoadingViewHolder(view);
        }
        /**
         * Nothing to reset: the factory holds no state beyond the outer loadingLayout reference.
         */
        @Override public final void onReset() {}
    }

     /**
      * Full reload: clears and reloads the data off the main thread, then filters and displays it.
      * The Bitmap parameter and Boolean result are unused; doInBackground returns null.
      */
     public final class LoadActividadesTask extends AsyncTask<Bitmap, Void, Boolean> {

        public ProgressWaitDialog progressDialog;

        @Override
        public final void onPreExecute() {
            progressDialog = new ProgressWaitDialog(MisActividades.this, getString(R.string.cargando_informacion),false);
            // Cancelling stops the task. Because a cancelled AsyncTask skips onPostExecute, the
            // lists are cleared and the filter UI refreshed here instead.
            progressDialog.cancelCallback = new DialogCancelListener() {
                @Override
                public final void onCancel() {
                    cancel(true);
                    clearLists();
                    refreshFilterUi();
                }
            };
            progressDialog.show();
        }

         @Override
         public final Boolean doInBackground(Bitmap... params) {
             // Runs on a worker thread, so only data work belongs here; views are touched only in
             // onPostExecute.
             clearLists();
             loadPendingModels();

             return null;
         }

         @Override
         public final void onPostExecute(Boolean aBoolean) {
             MisActividades activity=MisActividades.this;
             // The activity may be gone by the time loading finishes; touching its views or
             // showing dialogs then would fail, so all post-processing is skipped.
             if (activity.isDestroyed()) return;

              // Search stage. searchText must not be null here. It is lowercased and stored back,
              // so the field stays lowercase for later loads.
              if(!searchText.equals("")){
                   searchText= searchText.toLowerCase();
                  // The saved "switch" preference picks prefix matching (true) or substring
                  // matching (false).
                  SharedPreferences prefs = getSharedPreferences("Busqueda", MODE_PRIVATE);
                  boolean switchValue = prefs.getBoolean("switch", false);
                  ArrayList<Object> results=new ArrayList<>();
                   for(Object o : items) {
                       // Types with no client of their own (expenses, JSON-form clients, wander
                       // clients, picking) are matched against this empty model. Any type not
                       // listed keeps an empty type label.
                       ClienteModel s = new ClienteModel();
                       String tipomodelo = "";
                       String codcl = "";
                       String empresa="";
                       if(o instanceof ReciboModel){
                           s=((ReciboModel)o).cliente;
                           tipomodelo = "recibos";
                       }
                       else if(o instanceof PresupuestoModel){
                           s=((PresupuestoModel)o).cliente;
                           tipomodelo = "presupuestos";
                       }
                       else if(o instanceof PedidoModel){
                           tipomodelo = "pedidos";
                           s=((PedidoModel)o).cliente;
                       }
                       else if(o instanceof ExpenseModel){
                           tipomodelo = "gastos";
                            String id_proveedor="";
                           id_proveedor=((ExpenseModel)o).proveedor;
                           // Provider id "0" is labelled "Sin Proveedor" and "-1" gives no name.
                           // Any other id is looked up in the "proveedores" table; the first row's
                           // name is used, or an empty name if no row exists.
                           switch (id_proveedor) {
                               case "0":
                                   empresa = "Sin Proveedor";
                                   break;
                               case "-1":
                                   empresa ="";
                                   break;
                               default:

                                   ArrayList<ProveedorModel> proveedoresModels= ProveedorModel.listFromCursor(AppDatabase.getInstance(activity).getTableRowById(id_proveedor,"proveedores"));
                                   if(proveedoresModels.size()!=0){
                                       empresa = proveedoresModels.get(0).getName();
                                   } else {
                                       empresa = "";

                                   }


                           }
                       }
                       else if(o instanceof TareasModel){

                           tipomodelo = "tarea";
                           s=((TareasModel)o).clientemodel;
                       }
                       else if(o instanceof MotivoNoCompraModel){

                           tipomodelo = "no compra";
                           s=((MotivoNoCompraModel)o).clientemodel;
                       }else if(o instanceof DevolucionesModel){

                           tipomodelo = "devolución";
                           s=((DevolucionesModel)o).getClienteModel();
                       }else if(o instanceof EncuestaModel){

                           tipomodelo = "encuesta";
                           s=((EncuestaModel)o).clientemodel;
                       }else if(o instanceof ComodatoModel){

                           tipomodelo = "comodato";
                           s=((ComodatoModel)o).getClienteModel();
                       }else if(o instanceof ClienteModel){

                           tipomodelo = "cliente";

                           s=(ClienteModel)o;
                       }else if(o instanceof ClienteJsonFormModel){

                           tipomodelo = "cliente";

                       }else if(o instanceof RemisionesModel){

                           s = ((RemisionesModel)o).getClienteModel();

                           tipomodelo="remito";

                       }else if(o instanceof RemitoEntregaModel){

                           s = ((RemitoEntregaModel)o).getClienteModel();

                           tipomodelo="remito entrega";

                       }else if(o instanceof ClienteWanderModel){
                           tipomodelo="cliente wander";
                       }else if(o instanceof PickingModel){
                           tipomodelo="picking";
                       }


                      // This override happens after the type switch, so a selected client replaces
                      // even the clients read above.
                      if(selectedClient!=null){
                          s=selectedClient;
                      }
                       // The client code falls back to the web id. For example, codigo "" and
                       // idweb "W12" give codcl "w12".
                       if(s.getCodigo().equals("")){
                           codcl=s.getIdweb();
                       }else{
                           codcl=s.getCodigo();
                       }
                       String name=s.getName().toLowerCase();
                       codcl=codcl.toLowerCase();
                       empresa=empresa.toLowerCase();
                       if(switchValue) {
                           // && binds tighter than ||, so mode 1 tests only the code and mode 0
                           // tests the type label, name or provider name. For example, with prefix
                           // matching, mode 0 and text "ped", an order matches through its label
                           // "pedidos".
                           if (searchMode == 1 && codcl.equals(searchText) || searchMode == 0 && (tipomodelo.startsWith(searchText) || name.startsWith(searchText)) || searchMode == 0 && (empresa.startsWith(searchText))){
                               results.add(o);

                           }

                       }else{

                           // Substring variant: in mode 1, text "12" matches code "a123".
                           if (searchMode == 1 && codcl.contains(searchText)  || searchMode == 0 && (tipomodelo.contains(searchText) || name.contains(searchText)) || searchMode == 0 && (empresa.contains(searchText))){
                               results.add(o);

                           }
                       }
                   }
                  items=results;
              }
             // Company stage. Every item gets a company value; types without a getter fall back to
             // the company resolved from the user's company code.
             if (filterByCompany) {
                 ArrayList<Object> result = new ArrayList<>();
                  String empresa="";
                  String nombreempresanodefinidoAnd = AppDatabase.getInstance(MisActividades.this).resolveEmpresa(usuario.getPermisos().codigoempresa);
                 for (Object o : items) {
                      if(o instanceof ReciboModel){
                         empresa=((ReciboModel)o).getEmpresa();
                      }else if(o instanceof PresupuestoModel){
                          empresa=((PresupuestoModel)o).getEmpresa();
                      }else if(o instanceof PedidoModel){
                          empresa=((PedidoModel)o).getEmpresa();
                      }else if(o instanceof TareasModel){
                          empresa=((TareasModel)o).getEmpresa();
                     }else if(o instanceof MotivoNoCompraModel){
                         empresa=((MotivoNoCompraModel)o).getEmpresa();
                     }else if(o instanceof DevolucionesModel){
                         empresa=((DevolucionesModel)o).getEmpresa();
                     }else if(o instanceof EncuestaModel){
                         empresa=((EncuestaModel)o).empresa;
                     }else if(o instanceof ComodatoModel){
                         empresa=((ComodatoModel)o).getEmpresa();
                     }else if(o instanceof ClienteModel){
                         empresa=((ClienteModel)o).getEmpresa();
                     }else if(o instanceof ClienteJsonFormModel){
                         empresa=((ClienteJsonFormModel)o).getEmpresa();

                     }else if(o instanceof RemisionesModel){
                         empresa=((RemisionesModel)o).getEmpresa();
                     }else if(o instanceof RemitoEntregaModel){
                         empresa=((RemitoEntregaModel)o).getEmpresa();
                     }else if(o instanceof ClienteWanderModel){
                         empresa=((ClienteWanderModel)o).getEmpresa();
                     }else if(o instanceof PickingModel){
                         empresa=((PickingModel)o).getEmpresa();
                     }else{
                         // items without their own company use the user's default one
                         empresa=nombreempresanodefinidoAnd;
                     }
                      // The filter only applies when clientesWanderList has entries. The company
                      // value is read as a 1-based index into nombresEmpresasSimple: "2" looks up
                      // entry 1. A non-numeric or out-of-range value throws, is caught, and drops
                      // the item.
                      if(clientesWanderList.size()>0){
                           try {
                            String nombreemp=nombresEmpresasSimple.get ((Integer.parseInt (empresa) - 1 ) ).toUpperCase ();
                            if(clientesWanderList.contains(nombreemp)){
                                 result.add(o);
                            }
                          }catch(Exception e){
                               e.printStackTrace();
                           }
                       }else{
                          result.add(o);

                      }
                  }
                 items = result;
             }
             // Client stage. Items whose client, or picking client name, appears in pendingItems
             // are kept. Expenses, JSON-form clients and wander clients have neither, so they are
             // always dropped while this filter is on.
             if (clientFilterEnabled) {
                 ArrayList<Object> filtrocliente = new ArrayList<>();
                 String ciName="";
                 for (Object o : items) {
                     GenericModel s;
                     // Reset on every item so a previous picking item's name cannot leak into the
                     // next test.
                     ciName="";
                     if(o instanceof ReciboModel) {
                         s =((ReciboModel)o).cliente;

                     } else if(o instanceof PresupuestoModel){
                         s = ((PresupuestoModel)o).cliente;
                     } else if (o  instanceof  PedidoModel){
                         s =((PedidoModel) o).cliente;
                     }else if(o instanceof TareasModel){
                          s=((TareasModel)o).clientemodel;
                     }else if(o instanceof MotivoNoCompraModel){
                         s=((MotivoNoCompraModel)o).clientemodel;
                     }else if(o instanceof DevolucionesModel){
                         s=((DevolucionesModel)o).getClienteModel();
                     }else if(o instanceof EncuestaModel){
                         s=((EncuestaModel)o).clientemodel;
                     }else if(o instanceof ComodatoModel){
                         s=((ComodatoModel)o).getClienteModel();
                     }else if(o instanceof ClienteModel){

                         s=(ClienteModel)o;
                     }else if(o instanceof RemisionesModel){

                         s = ((RemisionesModel)o).getClienteModel();
                     }else if(o instanceof RemitoEntregaModel){
                         s = ((RemitoEntregaModel)o).getClienteModel();
                     }else{
                         if(o instanceof PickingModel){
                             ciName=((PickingModel)o).getCliNom();
                         }
                         s = null;
                     }

                     // Read as (client present and listed) or (picking name present and listed).
                     if(s != null &&  containsIgnoreCase (s.getName() , pendingItems )  || !ciName.equals("") &&  containsIgnoreCase(ciName,pendingItems)){
                         filtrocliente.add(o);
                     }

                 }
                 items = filtrocliente;
             }

              // Operation stage. Each item gets an upper-case label for its type, and a type not
              // listed gets "". It is kept only if group4Items contains the label.
              if(filterByOperation){
                  ArrayList<Object> filteroperation=new ArrayList<>();

                  for (Object o : items){
                      String operation="";

                      if(o instanceof ReciboModel) {
                          operation = "RECIBO";
                      }else if(o instanceof PresupuestoModel){
                          operation="PRESUPUESTO";
                      }else if(o instanceof PedidoModel){
                          operation="PEDIDO";
                      }else if(o instanceof TareasModel){
                          operation="TAREA";
                      }else if(o instanceof MotivoNoCompraModel){
                          operation="MOTIVO NO COMPRA";
                      }else if(o instanceof DevolucionesModel){
                          operation="DEVOLUCION";
                      }else if(o instanceof EncuestaModel){
                          operation="ENCUESTA";
                      }else if(o instanceof ComodatoModel){
                          operation="COMODATO";
                      }else if(o instanceof ClienteModel || o instanceof ClienteJsonFormModel){
                          operation="CLIENTE";
                      }else if(o instanceof RemisionesModel){
                          operation="REMITO";
                      }else if(o instanceof RemitoEntregaModel){
                          operation="REMITO ENTREGA";
                      }else if(o instanceof ClienteWanderModel){
                          operation="CLIENTE WANDER";
                      }else if(o instanceof PickingModel){
                          operation="PICKING";
                      }

                      if(group4Items.size()>0){
                            if(group4Items.contains(operation.toUpperCase()))
                                filteroperation.add(o);
                      }else{
                          filteroperation.add(o);
                      }

                  }

                  items= filteroperation;

              }

             // Date-range stage, active only when dateTo is set. Index 1 of buildSortKey's result
             // is the item's date string. Padding a date-only value with " 00:00:00" lets the
             // "yyyy-MM-dd HH:mm" parser read it as midnight; the parser ignores the trailing
             // seconds.
             if (!dateTo.equals("")) {
                 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                 SimpleDateFormat formatterday = new SimpleDateFormat("yyyy-MM-dd");
                 ArrayList<Object> filterdate = new ArrayList<>();
                 String valor="";
                 for (Object o : items) {


                       try {
                            valor=buildSortKey(o)[1];
                            if(valor.length()<13){
                                valor=valor +" 00:00:00";
                            }
                         // Three cases. A same-day range with no end time compares whole days
                         // inclusively. A start without a time uses extraDateStart and timeTo,
                         // both of which must hold HH:mm or the parse throws. Otherwise both
                         // bounds are full timestamps.
                         if (dateFrom.equals(dateTo) && timeTo.equals("")) {
                             if (formatterday.parse(valor).getTime() >= formatterday.parse(dateFrom).getTime() && formatterday.parse(valor).getTime() <= formatterday.parse(dateTo).getTime()) {
                                 filterdate.add(o);
                             }

                         } else {
                             if(dateFrom.length()<13){
                                 if(formatter.parse(valor).getTime() >= formatter.parse(dateFrom + " " +extraDateStart).getTime() && formatter.parse(valor).getTime() <= formatter.parse(dateTo + " " + timeTo).getTime()){
                                     filterdate.add(o);
                                 }
                             }else {
                                 if (formatter.parse(valor).getTime() >= formatter.parse(dateFrom).getTime() && formatter.parse(valor).getTime() <= formatter.parse(dateTo).getTime()) {
                                     filterdate.add(o);
                                 }
                             }
                         }

                       } catch (ParseException e) {
                           e.printStackTrace();
                       }



                 }
                 items = filterdate;
             }
             // Delivery-range stage, with the same three cases as the date stage and the same date
             // string from buildSortKey. Values are not padded here, so in the two timed cases a
             // date-only value fails to parse and its item is dropped.
             if(!deliveryTo.equals("")){
                 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                 SimpleDateFormat formatterday = new SimpleDateFormat("yyyy-MM-dd");
                 ArrayList<Object> filterdiadeentrega = new ArrayList<>();
                 String valor="";

                for(Object o : items){

                       try {
                           valor=buildSortKey(o)[1];
                           boolean result=false;

                           if (deliveryFrom.equals(deliveryTo) && timeTo.equals("")){

                               // Outside the range gives false and inside gives true, so both ends
                               // are inclusive.
                               if (formatterday.parse(valor).getTime() < formatterday.parse(deliveryFrom).getTime() || formatterday.parse(valor).getTime() > formatterday.parse(deliveryTo).getTime()){
                                   result=false;
                               } else{
                                   result=true;
                               }


                           } else{
                                if(deliveryFrom.length()<13){
                                    if(formatter.parse(valor).getTime() < formatter.parse(deliveryFrom + " " +extraDateStart).getTime() || formatter.parse(valor).getTime() > formatter.parse(deliveryTo + " " + timeTo).getTime()){
                                        result = false;
                                    } else {
                                        result = true;
                                    }
                                }else{
                                    if (formatter.parse(valor).getTime() < formatter.parse(deliveryFrom).getTime() || formatter.parse(valor).getTime() > formatter.parse(deliveryTo).getTime()) {
                                        result = false;
                                    } else {
                                        result = true;
                                    }
                                }



                           }

                           if(result){
                               filterdiadeentrega.add(o);
                           }

                       } catch (ParseException e) {
                           e.printStackTrace();
                       }






                }

                 items = filterdiadeentrega;


             }

             // A new adapter is built over the filtered list on every load rather than updating
             // the old one.
             adapter = new ActivityListAdapter(items, MisActividades.this,usuario.getPermisos().codigoempresa,nombreByCodigoEmpresa,usuario,adapterFlag);
             recyclerView.setAdapter(adapter);
             loadedCount=items.size();
             itemCount=items.size();

             // Dismissed only after the adapter is in place, so the wait dialog covers the whole
             // filtering pass.
             if (progressDialog != null && progressDialog.isShowing()) {
                 progressDialog.dismiss();
             }
             buildTipoLists();
             buildClienteNames();
             // Starts a further task with argument 0 after the filtered list is shown.
             new FetchActivitiesTask().execute(new Integer[]{0});
             Intent intent = getIntent();
             // The flag is cleared before the extras are read, so later reloads of the same intent
             // do not prompt again.
             if (awaitingIntentPass && intent.hasExtra("pass")) {
                 awaitingIntentPass=false;
                 // The "reporte" extra is kept in pendingModel; the pass, "comentario" and "msj"
                 // extras feed the prompt below.
                 pendingModel = intent.getParcelableExtra("reporte");
                 String pass = intent.getStringExtra("pass");
                 String cantidad = intent.getStringExtra("comentario");
                 String motivoid = intent.getStringExtra("msj");
                 String idinterno = intent.getStringExtra("idinterno");
                 String tipoffline = intent.getStringExtra("tipo");
                 String enabled = intent.getStringExtra("enabled");

                 MisActividades.showPasswordDialog(activity, pass, cantidad, motivoid);
             }

         }

    }

}

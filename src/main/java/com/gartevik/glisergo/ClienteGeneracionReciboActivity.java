/*
 * Builds a client's payment receipt over three ViewPager tabs: a list of the client's comprobantes
 * to select, filter and sort, the payment-method cards, and a summary page with a send button. The
 * comprobante lists and the payment entries live in this activity's fields; recalcularTotales
 * turns them into the totals that the cards, the summary and the confirmation read, and every tab
 * change reruns it with calcularPonderacion. Sending starts in confirmarPago, which first charges
 * any pending Mercado Pago entry. guardarRecibo(false) then builds the receipt and asks for
 * confirmation, and distribuirImporteComprobantes spreads the entered money over the selection.
 * enviarRecibo, or onItemSelected once an internal company is picked, passes it to
 * enviarOGuardarRecibo, which sends it or stores it on the device. Meanwhile guardarReciboParcial
 * keeps a draft on every resume and pause, and two local broadcasts, registered only while
 * resumed, bring back the server's answer.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.mercadopago.android.px.model.Payment;
import com.mercadopago.android.px.model.exceptions.MercadoPagoError;

import adaptadores.UiHelpers;
import adaptadores.ComprobanteAdapter2;
import adaptadores.OptionAdapter;
import adaptadores.StringViewUtils;

import config.CommonUtils;

import dialogs.ActionCallbacks;
import dialogs.FilterDialog;
import dialogs.FilterDialog2;
import dialogs.ProgressWaitDialog;
import dialogs.DialogCancelListener;
import dialogs.SearchListDialog;
import dialogs.SendConfirmDialog;

import helper.AppController;
import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;

import pagos.MercadoPagoPointHandler;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import modelos.ChequeElectronicoModel;
import modelos.ChequeModel;
import modelos.ClienteModel;
import modelos.ComprobanteModel;
import modelos.Currency;
import modelos.DescuentoModel;
import modelos.EfectivoModel;
import modelos.LocalizacionModel;
import modelos.MPCuentaModel;
import modelos.MercadoPagoModelQr;
import modelos.MercadoPagoModelTarjeta;
import modelos.ReciboModel;
import modelos.RetencionModel;
import modelos.TransferenciasModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts several collaborators at once. CobroPagerAdapter's pages call back through CobroHost, and
 * ComprobanteAdapter2 reports selection changes through SelectionCallback. The internal-company
 * SearchListDialog reads its list and reports the choice through ListProvider, and FilterDialog2
 * reports date ranges through FilterListener. The location client reports connection state and
 * readings through the GoogleApiClient and LocationListener callbacks.
 */
public class ClienteGeneracionReciboActivity extends AppCompatActivity
        implements
        View.OnClickListener, FilterDialog2.FilterListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener, CobroPagerAdapter.CobroHost, ComprobanteAdapter2.SelectionCallback, SearchListDialog.ListProvider, OptionAdapter.OptionHost {

    // Temporary files that are deleted the next time the activity resumes
    public static ArrayList pendingFiles;
    /**
     * Set by onCreateOptionsMenu, and static so that the static setupResumenViews can reach it; it
     * stays null until the menu is first created, which is why most readers check it before use.
     */
    public static Menu optionsMenu;
    /**
     * Assigned in onCreate to the most recently created instance; nothing here clears it when the
     * activity ends.
     */
    public static ClienteGeneracionReciboActivity instance;
    /**
     * Due date, latest first. Dates are brought to dd/MM/yyyy by HelperApp.formatDate; if
     * either one cannot be parsed the pair counts as equal.
     */
    public static final Comparator<ComprobanteModel> dateDescComparator = new Comparator<ComprobanteModel>() {
        @Override
        public int compare(ComprobanteModel o1, ComprobanteModel o2) {
            int comp = 0;
            String fecha1 = HelperApp.formatDate(o1.fechaVencimieto);
            String fecha2 = HelperApp.formatDate(o2.fechaVencimieto);
            // A new formatter on every call, so no parsing state is shared between comparisons.
            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            try {
                // The arguments are read in reverse, so the later due date sorts first: a
                // comprobante due in March comes before one due in January. A ParseException
                // leaves comp at 0, and Collections.sort, being stable, keeps such a pair in its
                // current order.
                comp = formatter.parse(fecha2).compareTo(formatter.parse(fecha1));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return comp;
        }
    };
    /**
     * Due date, earliest first: the same steps as dateDescComparator with the arguments in natural
     * order, and a pair with an unparsable date also counts as equal.
     */
    public static final Comparator<ComprobanteModel> dateAscComparator = new Comparator<ComprobanteModel>() {
        @Override
        public int compare(ComprobanteModel o1, ComprobanteModel o2) {
            int comp = 0;
            String fecha1 = HelperApp.formatDate(o1.fechaVencimieto);
            String fecha2 = HelperApp.formatDate(o2.fechaVencimieto);
            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            try {
                comp = formatter.parse(fecha1).compareTo(formatter.parse(fecha2));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return comp;
        }
    };
    /**
     * Larger importe first, through Double.compareTo with the arguments swapped; a null importe on
     * either side throws a NullPointerException.
     */
    public static final Comparator<ComprobanteModel> importeDescComparator = new Comparator<ComprobanteModel>() {
        @Override
        public int compare(ComprobanteModel o1, ComprobanteModel o2) {
            return o2.importe.compareTo(o1.importe);
        }
    };
    /**
     * Smaller importe first, the counterpart of importeDescComparator, with the same need for a
     * non-null importe on both entries.
     */
    public static final Comparator<ComprobanteModel> importeAscComparator = new Comparator<ComprobanteModel>() {
        @Override
        public int compare(ComprobanteModel o1, ComprobanteModel o2) {
            return o1.importe.compareTo(o2.importe);
        }
    };
    /**
     * Descending by the formulario text, then, for entries with the same formulario, descending by
     * the number held in nro.
     */
    public static final Comparator<ComprobanteModel> formularioDescComparator = new Comparator<ComprobanteModel>() {
        @Override
        public int compare(ComprobanteModel o1, ComprobanteModel o2) {
            int comp = o2.formulario.compareTo(o1.formulario);
            if (comp == 0) {
                try {
                    // Only digits and dots survive, so an nro such as "0001-00000123" becomes
                    // "000100000123", which parses to 100000123. A leftover dot, an empty result
                    // or a value beyond the long range makes parseLong throw; the exception is
                    // swallowed and the pair falls back to comp, which is 0 at this point.
                    String nro = o1.nro.replaceAll("[^\\d.]", "");
                    String nroB = o2.nro.replaceAll("[^\\d.]", "");
                    // nroB is compared first, so the higher number sorts first within the same
                    // formulario.
                    return Long.compare(Long.parseLong(nroB), Long.parseLong(nro));
                } catch (Exception ignore) {}
            }
            return comp;
        }
    };
    /**
     * Ascending by formulario, then ascending by the digits of nro, with the same fallback to
     * equality when the digits do not parse.
     */
    public static final Comparator<ComprobanteModel> formularioAscComparator = new Comparator<ComprobanteModel>() {
        @Override
        public int compare(ComprobanteModel o1, ComprobanteModel o2) {
            int comp = o1.formulario.compareTo(o2.formulario);
            if (comp == 0) {
                try {
                    String nro = o1.nro.replaceAll("[^\\d.]", "");
                    String nroB = o2.nro.replaceAll("[^\\d.]", "");
                    return Long.compare(Long.parseLong(nro), Long.parseLong(nroB));
                } catch (Exception ignore) {}
            }
            return comp;
        }
    };

    /**
     * Summary-page views, bound by setupResumenViews from the pages inside viewPager; they stay
     * null until that method first runs.
     */
    public TextView efectivoImporteText, descuentoImporteText, chequeCantidadText, chequeElectronicoCantidadText,
            mercadoPagoTarjetaCantidadText, mercadoPagoQrCantidadText, chequePonderacionText, reteCantidadText,
            transCantidadText, importeResTotalText;
    public Toolbar toolbar;
    public FloatingActionMenu actionMenu;
    /**
     * The current date-filter bounds and the ones in force before the last onFilterApplied. Empty
     * strings mean no date filter; quitarUltimoFiltro uses the previous pair to step back one
     * filter.
     */
    public String filterStartDate, filterEndDate, previousFilterStartDate, previousFilterEndDate;
    /**
     * Choices handed to FilterDialog for the company filter; action_seleccionar_todo refuses to
     * act while empresasFiltro holds more than one entry.
     */
    public ArrayList empresasFiltro;
    public ArrayList comprobantesFiltro;
    /**
     * Passed to FilterDialog along with empresasFiltro and comprobantesFiltro when the company and
     * comprobante filter opens.
     */
    public LinkedHashMap<String, ArrayList<String>> empresaComprobantesMap;
    /**
     * Company and comprobante names of the active company filter. filtrarEmpresasComprobantes
     * matches them against upper-cased empresas and formulario values, so only upper-case entries
     * can match; empty lists mean no company filter.
     */
    public List<String> selectedEmpresas, selectedComprobantes;
    /**
     * The selections that were in force before the last company filter, kept so quitarUltimoFiltro
     * can restore them.
     */
    public ArrayList previousEmpresas, previousComprobantes;
    public EditText resumenObservacionesEdit, comentarioInternoEdit;
    public TextInputLayout comentarioInternoLayout;
    public FloatingActionButton sortAlphabeticFab, sortNumericFab, filterFechaFab, filterVencimientoFab,
            filterEmpresaFab, filterStockFab, filterComprobanteFab, sortImporteFab, sortComprobanteFab;
    /**
     * Shown on the summary tab, or at start when an idqr extra arrives; a click runs
     * confirmarPago.
     */
    public com.google.android.material.floatingactionbutton.FloatingActionButton enviarReciboFab;
    public RecyclerView recyclerView;
    /**
     * Replaced, not updated, whenever the list changes: every filter, sort and refresh builds a
     * new ComprobanteAdapter2 and sets it on recyclerView.
     */
    public ComprobanteAdapter2 comprobanteAdapter;
    public EfectivoModel efectivo;
    public String comentarioInterno, observaciones;
    public UsuarioModel usuario;
    public ClienteModel cliente;
    /**
     * Payment entries of each kind. onCreate fills each from the edited receipt, from an intent
     * extra or as an empty list, so none is null after onCreate; guardarRecibo copies them into
     * arrays on recibo.
     */
    public ArrayList<ChequeModel> cheques;
    public ArrayList<ChequeElectronicoModel> chequesElectronicos;
    public ArrayList<DescuentoModel> descuentos;
    public ArrayList<MercadoPagoModelTarjeta> mercadoPagoTarjetas;
    public ArrayList<MercadoPagoModelQr> mercadoPagoQrs;
    public ArrayList<RetencionModel> retenciones;
    public ArrayList<TransferenciasModel> transferencias;
    /**
     * comprobantes is the list the company filter narrows; allComprobantes is the unfiltered list,
     * and the two are the same object whenever no company filter has replaced comprobantes.
     * comprobantesSeleccionados is rebuilt by guardarRecibo from the selected entries plus any
     * pago anticipado, and is null until guardarRecibo first runs.
     */
    public ArrayList<ComprobanteModel> comprobantes, allComprobantes, comprobantesSeleccionados;
    /**
     * Direction flags for the sort buttons; each click sorts according to its flag and then flips
     * it, so consecutive clicks alternate.
     */
    public boolean sortAlphabeticAscending, sortImporteAscending, sortComprobanteAscending;
    /**
     * Decide how actualizarAdaptador builds the list: a company filter alone shows comprobantes as
     * they are, otherwise the date bounds are applied.
     */
    public boolean empresaFiltroActivo, fechaFiltroActivo;
    /**
     * Opened by enviarOGuardarRecibo while a receipt is being sent, and dismissed by either
     * broadcast receiver.
     */
    public ProgressWaitDialog loadingDialog;
    public TextView estadoText;
    public RelativeLayout liEstado;
    public HelperApp appHelper;
    public LocationRequest locationRequest;
    /**
     * Connected in onResume; onLocationChanged and onPause remove the updates and disconnect it.
     */
    public GoogleApiClient googleApiClient;
    /**
     * Latest location reading, null until onLocationChanged runs; copied into recibo.usuario just
     * before sending.
     */
    public LocalizacionModel localizacion;
    public CobroPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * The receipt being edited, from the "recibo" extra or CommonUtils.sharedValue, or null for a
     * new receipt. A non-empty nroRecibo on it makes sending use "Editar", and guardarRecibo takes
     * id, idinterno and nroRecibo from it.
     */
    public ReciboModel reciboOriginal;
    /**
     * The tab the screen opened on, from the "tab" extra: 0 shows the comprobantes list, 1 the
     * payment-method cards and 2 the summary. Tab changes do not update it, so ocultarIconosMenu
     * and onCreateOptionsMenu test the starting tab.
     */
    public int selectedIndex;
    /**
     * Passed through unchanged to CobroPagerAdapter and in the extras of openActivity.
     */
    public int fromOrigin;
    /**
     * The "enable" extra; when it is "3" and a numbered receipt is sent again,
     * recibo.setEnable("3") carries it along.
     */
    public String estadoEnable;
    public TextView quitarFiltrosText, quitarUltimoText;
    /**
     * Codes of the filters applied, in order: "1" for date, "2" for due date, "3" for company and
     * comprobante. A code is added only when absent, and quitarUltimoFiltro reads the last one to
     * undo it.
     */
    public ArrayList<String> filtrosActivos;
    public MenuItem filtroMenuItem, sortMenuItem, sincMenuItem;
    public int homeOrigin;
    /**
     * Highest ponderacion before the summary marks it as over the limit; read from the
     * LIMITEPONDERACION config, or 15 when that value is absent or not an integer.
     */
    public int limitePonderacion;
    public ProgressBar progressBar;
    public TextView progressText;
    public String clienteSubtitle;
    public CardView cardCheque, cardChequeElectronico, cardTransferencias, cardEfectivo, cardDescuento,
            cardMercadoPagoTarjeta, cardMercadoPagoQr, cardRetenciones;
    public TextView chequeCardCantidad, chequeVencimientoText, chequeElectronicoCardCantidad,
            chequeElectronicoVencimientoText;
    public AlertDialog ponderacionDialog, importeTotalDialog;
    /**
     * When true, actualizarResumenCards opens the cheque entry screen as soon as the cards are
     * filled. Selecting tab 0 or 2, and refreshPayments, set it back to false.
     */
    public boolean isChequeScan;
    /**
     * The running comprobante sync, kept so the cancel action of its progress dialog can stop it.
     */
    public SincronizarComprobantesTask syncTask;
    /**
     * One internal-company picker reused for the session, configured and shown by enviarRecibo;
     * its choice comes back through onItemSelected.
     */
    public SearchListDialog empresasDialog;
    /**
     * Names for the internal-company picker: first the user's own company as found in the empresas
     * table, then the internal companies of that company. onItemSelected treats position 0 as the
     * user's own company code.
     */
    public ArrayList<String> empresasNombres;
    /**
     * The "id_comprobante" extra. When it is set and mostrarTodosComprobantes is false, the list
     * is narrowed to the comprobante it names; an edited receipt with a forcobrar entry sets it to
     * "" so the same narrowing applies.
     */
    public String idComprobante;
    public Currency moneda;
    public ReciboModel recibo;
    /**
     * Value of the OCULTAROPCIONES config, passed unchanged to every ComprobanteAdapter2.
     */
    public String ocultarOpciones;
    /**
     * Value of the DEUDACOMPPDF config, passed to every ComprobanteAdapter2 and to
     * CobroPagerAdapter.
     */
    public String deudaPdfMessage = "";
    /**
     * Default text of the ponderacion info dialog; a PONDERA config row replaces it in onCreate
     * before the dialog is built.
     */
    public String ponderacionMessage = "El cálculo de ponderación está considerando la fecha de los comprobantes cancelados, contemplando unos días de gracia en concepto de la demora en la entrega de mercadería al cliente según la zona y la fecha de los medios de cobro utilizados, con sus respectivos importes.";
    /**
     * Internal company of the receipt, taken from the edited receipt in onCreate; SearchListDialog
     * reads it through getEmpresaSeleccionada and writes it through setEmpresaInterna.
     */
    public String empresaInterna = "";
    /**
     * Number of selected entries in comprobantes, counted by recalcularTotales.
     */
    public int cantComprobantesCobrar = 0;
    /**
     * Totals rebuilt by recalcularTotales: totalCobrar for the selected comprobantes,
     * importeTotalIngresado for all money entered, totalTipo1 to totalTipo6 for the retenciones of
     * each tipo, and one total per payment kind. guardarRecibo and actualizarResumenCards round
     * totalCobrar and importeTotalIngresado to cents in place.
     */
    public Double totalCobrar = 0.0, importeTotalIngresado = 0.0, totalTipo1 = 0.0, totalTipo3 = 0.0,
            totalTipo4 = 0.0, totalTipo2 = 0.0, totalTipo5 = 0.0, totalTipo6 = 0.0, retencionesTotal = 0.0,
            chequesTotal = 0.0, chequesElectronicosTotal = 0.0, mercadoPagoTarjetasTotal = 0.0,
            mercadoPagoQrsTotal = 0.0, transferenciasTotal = 0.0, descuentosTotal = 0.0;
    /**
     * Result of calcularPonderacion; it can be NaN, which the summary and the cheque cards print
     * as 0.00.
     */
    public double ponderacion = 0.0;
    /**
     * Starts true, so the first click on the due-date sort orders latest first.
     */
    public boolean sortNumericAscending = true;
    public boolean seleccionarTodo = true;
    // Keeps the "quitar último" option hidden on the next filter UI refresh
    public boolean ocultarQuitarUltimo = true;
    /**
     * Counts stored drafts in a cycle of 1, 2, 3, 4 and back to 1; guardarReciboParcial advances
     * it.
     */
    public int cicloEnvio = 0;
    public String clienteCodigo = "";
    public String mensajeRecibo = "";
    /**
     * Drafts are written only while this is true. It turns false when guardarReciboParcial finds
     * nothing worth keeping and when enviarOGuardarRecibo passes the receipt on, so later pauses
     * do not write the draft again.
     */
    public boolean reciboGuardable = true;
    /**
     * Kept by enviarRecibo so that onItemSelected, after a company is picked, passes the same flag
     * to enviarOGuardarRecibo, where true keeps the receipt on the device and false sends it.
     */
    public boolean enviarAlServidor = false;
    /**
     * True when the SHOWALLCOMP config is "1"; onCreate also sets it when no id_comprobante extra
     * came, and while it is false the list holds only the comprobante being collected.
     */
    public boolean mostrarTodosComprobantes = false;
    /**
     * A "Generar Recibo" broadcast received while resumed: an accepted receipt takes the server's
     * number and opens its preview, a refused one shows the server's message and keeps the draft.
     */
    public final BroadcastReceiver generarReciboReceiver = new ReciboResultReceiver(this);
    /**
     * Handles "recargar recibo": the loading dialog is dismissed for any such broadcast, but the
     * receipt is replaced only when the broadcast's idinterno matches the current one.
     */
    public final BroadcastReceiver recargarReciboReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (recibo.idinterno.equals(intent.getStringExtra("idinterno"))) {
                // The broadcast's reciboModel replaces recibo, then the list menu, the payment
                // cards and the summary are redrawn.
                recibo = intent.getParcelableExtra("reciboModel");
                actualizarMenuItems();
                actualizarResumenCards();
                setupResumenViews(ClienteGeneracionReciboActivity.this);
            }
        }
    };
    /**
     * Index of the Mercado Pago entry being charged, in mercadoPagoTarjetas or mercadoPagoQrs;
     * confirmarPago sets it, and generarPagoMercadoPago and onActivityResult use it.
     */
    public int pagoPendienteIndex = 0;
    /**
     * Read from the mpqr row of the QR being charged; both keep the last values read when a later
     * QR entry has no id or no row.
     */
    public String externalId = "";
    public String urlImagen = "";
    /**
     * Date and due-date flags carried into FilterDialog and back through
     * filtrarEmpresasComprobantes.
     */
    public boolean fechaFiltro = false;
    public boolean vencimientoFiltro = false;

    /**
     * Rounds through text: %.2f follows the default locale, which may write a decimal comma, so
     * the comma becomes a dot before parsing. 1234.567 is written as "1234.57" or "1234,57", and
     * both give 1234.57.
     */
    public static double roundTwoDecimals(double d) {
        return Double.valueOf(String.format("%.2f", Double.valueOf(d)).replace(",", "."));
    }

    /**
     * Decides whether an internal company must be picked before sending. With a comprobante
     * selected, at most one company name, or no permission asking for one, it sends at once;
     * otherwise it opens the company picker, and onItemSelected finishes the same steps.
     */
    public static void enviarRecibo(ClienteGeneracionReciboActivity host, boolean enviarAlServidor) {
        host.enviarAlServidor = enviarAlServidor;
        // The user's company is set first, so both paths send with it.
        host.recibo.setEmpresa(host.usuario.getPermisos().codigoempresa);

        if (host.hayComprobanteSeleccionado() || host.empresasNombres.size() <= 1 || !host.usuario.getPermisos().isPideEmpresaInterna()) {
            ReciboModel r = host.recibo;
            String empresaInterna = r.empresainterna;
            // The first selected entry in list order supplies the internal company; with none
            // selected the receipt keeps the one it had.
            for (int i = 0; host.comprobantes != null && i < host.comprobantes.size(); i++) {
                if (host.comprobantes.get(i).seleccionado) {
                    empresaInterna = host.comprobantes.get(i).empresainterna;
                    break;
                }
            }

            r.empresainterna = empresaInterna;
            // Saves the draft, which through guardarRecibo(true) rebuilds
            // comprobantesSeleccionados from the same comprobante objects, so the importeParcial
            // values just set by distribuirImporteComprobantes stay on them.
            host.guardarReciboParcial();
            if (host.localizacion != null)
                host.recibo.usuario.setUbicacion(host.localizacion);
            String textoBoton;
            // A receipt that already has a number is sent as an edit, and an "enable" of "3" is
            // carried over.
            if (host.reciboOriginal != null && !host.reciboOriginal.nroRecibo.equals("")) {
                if (host.estadoEnable != null && host.estadoEnable.equals("3")) {
                    host.recibo.setEnable("3");
                }
                textoBoton = "Editar";
            } else {
                textoBoton = "Enviar";
            }
            // Money entered above the amount to collect becomes a pago anticipado line before the
            // receipt leaves.
            host.agregarPagoAnticipado();
            host.enviarOGuardarRecibo(textoBoton, 0, enviarAlServidor);
            return;
        }
        // The picker opens only when it is not already on screen, so a second tap does not open it
        // twice.
        if (host.empresasDialog.getDialog() == null || (host.empresasDialog.getDialog() != null && !host.empresasDialog.getDialog().isShowing())) {
            SearchListDialog dialog = host.empresasDialog;
            ArrayList<String> nombres = host.empresasNombres;
            // This branch runs only when empresasNombres holds at least two names, so index 0
            // exists; the first name is preselected.
            String primero = nombres.get(0);
            dialog.allItems = nombres;
            dialog.context = host;
            dialog.selected = primero;
            dialog.title = "Seleccione la Empresa";
            dialog.message = "Empresas";
            dialog.listener = host;
            // Not cancelable: the flow ends only with a selection, which arrives in
            // onItemSelected.
            host.empresasDialog.setCancelable(false);
            host.empresasDialog.show(host.getFragmentManager(), "Empresas");
        }
    }

    /**
     * Fills the summary page. It is static and takes the activity, because recargarReciboReceiver
     * and posted runnables also call it. The summary views are those of the FINALIZAR page
     * (cliente_erecibo_finalizar_act), found through viewPager once it holds that page.
     */
    public static void setupResumenViews(ClienteGeneracionReciboActivity activity) {
        // On the summary page the list-only actions and the info action are hidden; nothing
        // happens while the menu does not exist yet.
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.action_seleccionar_todo).setVisible(false);
            activity.filtroMenuItem.setVisible(false);
            activity.sortMenuItem.setVisible(false);
            activity.sincMenuItem.setVisible(false);
            if (optionsMenu.findItem(R.id.action_info) != null) {
                optionsMenu.findItem(R.id.action_info).setVisible(false);
            }
        }

        // The views are looked up through viewPager, which finds them because every page stays
        // attached; each call binds them anew and adds fresh listeners to them.
        activity.efectivoImporteText = activity.viewPager.findViewById(R.id.card_efectivo_imprte);
        activity.descuentoImporteText = activity.viewPager.findViewById(R.id.card_descuento_imprte);
        activity.chequeCantidadText = activity.viewPager.findViewById(R.id.card_cheque_cantidad);
        activity.chequeElectronicoCantidadText = activity.viewPager.findViewById(R.id.card_cheque_electronico_cantidad);
        activity.mercadoPagoTarjetaCantidadText = activity.viewPager.findViewById(R.id.card_mercadopago_tarjeta_cantidad);
        activity.mercadoPagoQrCantidadText = activity.viewPager.findViewById(R.id.card_mercadopago_qr_cantidad);
        activity.chequePonderacionText = activity.viewPager.findViewById(R.id.card_cheque_ponderacionV2);
        activity.reteCantidadText = activity.viewPager.findViewById(R.id.card_rete_cantidad);
        activity.transCantidadText = activity.viewPager.findViewById(R.id.card_trans_cantidad);
        activity.importeResTotalText = activity.viewPager.findViewById(R.id.card_importe_res_total);
        activity.resumenObservacionesEdit = activity.viewPager.findViewById(R.id.resumen_observaciones);
        activity.comentarioInternoEdit = activity.viewPager.findViewById(R.id.comentariointerno);
        TextInputLayout resumenObservacionesLayout = activity.viewPager.findViewById(R.id.resumen_observacionestextinput);
        activity.comentarioInternoLayout = activity.viewPager.findViewById(R.id.comentariointernotextinput);

        activity.viewPager.findViewById(R.id.ic_info).setOnClickListener(new ReciboPreviewClickListener(activity));
        activity.viewPager.findViewById(R.id.ic_info2).setOnClickListener(new ShowDialogClickListener(activity));
        activity.resumenObservacionesEdit.addTextChangedListener(new ObservacionesWatcher(activity));
        // For rol "2" the internal comment field and its label are hidden, the observaciones field
        // gets a 1000-pixel bottom margin, and no watcher is added for the internal comment.
        if (activity.usuario.getRol().equals("2")) {
            activity.comentarioInternoLayout.setVisibility(View.GONE);
            activity.viewPager.findViewById(R.id.txt_comentariointerno).setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams mlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mlp.setMargins(0, 0, 0, 1000);
            activity.resumenObservacionesEdit.setLayoutParams(mlp);
        } else {
            activity.comentarioInternoEdit.addTextChangedListener(new ReceiptTextWatcher(activity));
        }

        // Example: ponderacion 18.456 with a limit of 15 gives "Ponderación" with the first symbol
        // and "(18.46/15)" on yellow; at 15 or below it takes the second symbol on green. A NaN
        // ponderacion prints as 0.00.
        String pond = String.format("Ponderación %s (%.2f/%d)", (activity.ponderacion > activity.limitePonderacion) ? "\uD83D\uDC4E" : "\uD83D\uDC4D",
                Double.isNaN(activity.ponderacion) ? 0.0 : activity.ponderacion, activity.limitePonderacion);
        int col = Color.parseColor((activity.ponderacion > activity.limitePonderacion) ? "#FFF176" : "#CCFF90");

        activity.reteCantidadText.setText(activity.getString(R.string.cantidadingresada) + " " + activity.retenciones.size() + " | " + activity.getString(R.string.totalingresado) + " " + activity.moneda.getSymbol() + HelperApp.formatAmount(activity, activity.retencionesTotal.doubleValue()));
        activity.transCantidadText.setText(activity.getString(R.string.cantidadingresada) + " " + activity.transferencias.size() + " | " + activity.getString(R.string.totalingresado) + " " + activity.moneda.getSymbol() + HelperApp.formatAmount(activity, activity.transferenciasTotal.doubleValue()));
        activity.chequeCantidadText.setText(activity.getString(R.string.cantidadingresada) + " " + activity.cheques.size() + " | " + activity.getString(R.string.totalingresado) + " " + activity.moneda.getSymbol() + HelperApp.formatAmount(activity, activity.chequesTotal.doubleValue()));
        activity.chequePonderacionText.setText(pond);
        activity.chequePonderacionText.setBackgroundColor(col);
        activity.chequeElectronicoCantidadText.setText(activity.getString(R.string.cantidadingresada) + " " + activity.chequesElectronicos.size() + " | " + activity.getString(R.string.totalingresado) + " " + activity.moneda.getSymbol() + HelperApp.formatAmount(activity, activity.chequesElectronicosTotal.doubleValue()));
        // The two Mercado Pago totals are recomputed from their lists here, so this page does not
        // depend on recalcularTotales having run since those lists changed.
        activity.mercadoPagoTarjetasTotal = HelperApp.totalMercadoPagoTarjetas(activity.mercadoPagoTarjetas);
        activity.mercadoPagoQrsTotal = HelperApp.calculateTotal(activity.mercadoPagoQrs);
        activity.mercadoPagoTarjetaCantidadText.setText(activity.getString(R.string.cantidadingresada) + " " + activity.mercadoPagoTarjetas.size() + " | " + activity.getString(R.string.totalingresado) + " " + activity.moneda.getSymbol() + HelperApp.formatAmount(activity, activity.mercadoPagoTarjetasTotal.doubleValue()));
        activity.mercadoPagoQrCantidadText.setText(activity.getString(R.string.cantidadingresada) + " " + activity.mercadoPagoQrs.size() + " | " + activity.getString(R.string.totalingresado) + " " + activity.moneda.getSymbol() + HelperApp.formatAmount(activity, activity.mercadoPagoQrsTotal.doubleValue()));

        // The green check appears only when the card list is not empty and no entry still has pago
        // "0"; an entry with pago "2" counts as paid for this purpose.
        boolean todasMpTarjetasPagadas = true;
        for (int i = 0; i < activity.mercadoPagoTarjetas.size(); i++) {
            if (activity.mercadoPagoTarjetas.get(i).getPago().equals("0")) {
                todasMpTarjetasPagadas = false;
            }
        }
        if (todasMpTarjetasPagadas && activity.mercadoPagoTarjetas.size() > 0) {
            Drawable img = activity.getResources().getDrawable(R.mipmap.check_green);
            img.setBounds(0, 0, 60, 60);
            activity.mercadoPagoTarjetaCantidadText.setCompoundDrawables(img, null, null, null);
        }

        // A permission value containing "1" hides the matching summary row; the descuento row has
        // no such check.
        if (activity.usuario.getPermisos().getEfectivoRecibo().contains("1"))//efectivo
        {
            activity.viewPager.findViewById(R.id.finalizar_efectivo).setVisibility(View.GONE);
        }
        if (activity.usuario.getPermisos().getMercadoPagoTarjetaRecibo().contains("1"))//mp tarjeta
        {
            activity.viewPager.findViewById(R.id.finalizar_mp_tarjeta).setVisibility(View.GONE);
        }
        if (activity.usuario.getPermisos().getMercadoPagoQrRecibo().contains("1"))//mp qr
        {
            activity.viewPager.findViewById(R.id.finalizar_mp_qr).setVisibility(View.GONE);
        }
        if (activity.usuario.getPermisos().getChequeRecibo().contains("1"))//cheque
        {
            activity.viewPager.findViewById(R.id.finalizar_cheque).setVisibility(View.GONE);
        }
        if (activity.usuario.getPermisos().getChequeElecRecibo().contains("1"))///cheque elec
        {
            activity.viewPager.findViewById(R.id.finalizar_cheque_elec).setVisibility(View.GONE);
        }
        if (activity.usuario.getPermisos().getRetencionesRecibo().contains("1"))//retenciones
        {
            activity.viewPager.findViewById(R.id.finalizar_retenciones).setVisibility(View.GONE);
        }
        if (activity.usuario.getPermisos().getTransfDepositoRecibo().contains("1"))//transferencias depos
        {
            activity.viewPager.findViewById(R.id.finalizar_transferencia_depos).setVisibility(View.GONE);
        }

        // Same rule for QR entries: a non-empty list without any pago "0" gets the green check.
        boolean todasMpQrsPagadas = true;
        for (int i = 0; i < activity.mercadoPagoQrs.size(); i++) {
            if (activity.mercadoPagoQrs.get(i).getPago().equals("0")) {
                todasMpQrsPagadas = false;
            }
        }
        if (todasMpQrsPagadas && activity.mercadoPagoQrs.size() > 0) {
            Drawable img = activity.getResources().getDrawable(R.mipmap.check_green);
            img.setBounds(0, 0, 60, 60);
            activity.mercadoPagoQrCantidadText.setCompoundDrawables(img, null, null, null);
        }

        // These totals come from the last recalcularTotales, unlike the two Mercado Pago totals
        // refreshed above.
        activity.efectivoImporteText.setText(activity.getString(R.string.totalingresado) + " " + activity.moneda.getSymbol() + HelperApp.formatAmount(activity, activity.efectivo.getImporte()));
        activity.importeResTotalText.setText(activity.getString(R.string.impTotal) + " " + activity.moneda.getSymbol() + HelperApp.formatAmount(activity, activity.importeTotalIngresado.doubleValue()));
        // The text fields are refilled from the kept observaciones and comentarioInterno; setting
        // the text also runs the watchers just added.
        activity.resumenObservacionesEdit.setText(activity.observaciones);
        activity.comentarioInternoEdit.setText(activity.comentarioInterno);
        activity.descuentoImporteText.setText(activity.getString(R.string.cantidadingresada) + " " + activity.descuentos.size() + " | " + activity.getString(R.string.totalingresado) + " " + activity.moneda.getSymbol() + HelperApp.formatAmount(activity, activity.descuentosTotal.doubleValue()));
    }

    /**
     * Called by FilterDialog2 and by the clear actions. Only the code of the cancelled date
     * filter, "1" or "2", leaves filtrosActivos, yet all filter state is reset: the date bounds
     * are emptied, the list returns to allComprobantes and the company selections are cleared.
     */
    @Override
    public final void onFilterCancelled(boolean filtrarFecha) {
        if (filtrarFecha) {
            filtrosActivos.remove("1");
        } else {
            filtrosActivos.remove("2");
        }
        filterStartDate = "";
        filterEndDate = "";
        comprobantes = allComprobantes;
        empresaFiltroActivo = false;
        fechaFiltroActivo = false;
        // listadoOriginal true makes actualizarAdaptador show allComprobantes.
        actualizarAdaptador(true, filtrarFecha);
        actualizarFiltrosUI(false);
        // The buttons return to their starting look: sortAlphabeticFab highlighted with the
        // ascending icon and the others in the accent colour.
        sortAlphabeticFab.setColorNormalResId(R.color.colorPrimary);
        sortNumericFab.setColorNormalResId(R.color.colorAccent);
        filterFechaFab.setColorNormalResId(R.color.colorAccent);
        filterVencimientoFab.setColorNormalResId(R.color.colorAccent);
        filterEmpresaFab.setColorNormalResId(R.color.colorAccent);
        sortImporteFab.setColorNormalResId(R.color.colorAccent);
        sortComprobanteFab.setColorNormalResId(R.color.colorAccent);

        sortAlphabeticFab.setImageResource(R.mipmap.ic_ascendent_sort);
        sortNumericFab.setImageResource(R.mipmap.ic_ascendent_sort);
        sortImporteFab.setImageResource(R.mipmap.sort_numeric);
        sortComprobanteFab.setImageResource(R.mipmap.sort_alphabetic);
        selectedEmpresas = new ArrayList<>();
        selectedComprobantes = new ArrayList<>();
        fechaFiltro = false;
        vencimientoFiltro = false;
    }

    /**
     * Tracks selection changes only for an edited receipt; for a new one the seleccionado flags in
     * the list are enough. The rebuilt array never shrinks: a slot whose entry has the same nro is
     * left null, and a selection adds the entry in a new last slot. From [A, B], selecting C gives
     * [A, B, C] and deselecting B gives [A, null].
     */
    @Override
    public final void setComprobanteSelected(boolean seleccionado, ComprobanteModel comprobante) {
        if (reciboOriginal != null) {
            ComprobanteModel[] actuales = reciboOriginal.comprobantes;
            ComprobanteModel[] nuevos = new ComprobanteModel[actuales.length];
            if (seleccionado) {
                nuevos = new ComprobanteModel[actuales.length + 1];
                nuevos[actuales.length] = comprobante;
            }
            for (int i = 0; i < actuales.length; i++) {
                ComprobanteModel actual = actuales[i];
                if (actual != null && !actual.nro.equals(comprobante.nro)) {
                    nuevos[i] = actuales[i];
                }
            }
            reciboOriginal.comprobantes = nuevos;
        }
    }

    /**
     * Recomputes every total from the lists. importeTotalIngresado is the sum of retenciones,
     * cheques, electronic cheques, transferencias, efectivo, descuentos and both Mercado Pago
     * lists, so discounts count as money entered. Example: efectivo 100, one cheque of 250.50 and
     * a discount of 20 give 370.50. totalCobrar comes from HelperApp.calculateTotal over the
     * selected entries of the current comprobantes list, which may be filtered, and
     * cantComprobantesCobrar counts them.
     */
    public final void recalcularTotales() {
        // Every total is zeroed first so nothing from a previous run is counted twice.
        totalCobrar = 0.0;
        importeTotalIngresado = 0.0;
        totalTipo1 = 0.0;
        totalTipo3 = 0.0;
        totalTipo4 = 0.0;
        totalTipo2 = 0.0;
        totalTipo5 = 0.0;
        totalTipo6 = 0.0;
        chequesTotal = 0.0;
        chequesElectronicosTotal = 0.0;
        transferenciasTotal = 0.0;
        cantComprobantesCobrar = 0;
        descuentosTotal = 0.0;
        retencionesTotal = 0.0;
        // One total per retencion tipo; retencionesTotal then adds tipo 6 to the sum of the other
        // five, covering tipos 1 to 6.
        totalTipo3 = HelperApp.totalRetencionesPorTipo("3", retenciones);
        totalTipo1 = HelperApp.totalRetencionesPorTipo("1", retenciones);
        totalTipo4 = HelperApp.totalRetencionesPorTipo("4", retenciones);
        totalTipo2 = HelperApp.totalRetencionesPorTipo("2", retenciones);
        totalTipo6 = HelperApp.totalRetencionesPorTipo("6", retenciones);
        totalTipo5 = HelperApp.totalRetencionesPorTipo("5", retenciones);
        retencionesTotal = UiHelpers.addDoubles(totalTipo6, totalTipo1 + totalTipo3 + totalTipo4 + totalTipo2 + totalTipo5);
        importeTotalIngresado = UiHelpers.addDoubles(retencionesTotal, importeTotalIngresado);
        double sumaCheques = 0.0;
        // Null cheques and cheques without importe are skipped; the same holds for electronic
        // cheques and transferencias below.
        for (ChequeModel cheque : cheques)
            if (cheque != null && cheque.getImporte() != null) sumaCheques += cheque.getImporte();
        chequesTotal = sumaCheques;
        // The static lists on CobroPagerAdapter are pointed at this activity's lists.
        CobroPagerAdapter.cheques = cheques;
        importeTotalIngresado = UiHelpers.addDoubles(chequesTotal, importeTotalIngresado);
        double sumaChequesElectronicos = 0.0;
        for (ChequeElectronicoModel cheque : chequesElectronicos)
            if (cheque != null && cheque.getImporte() != null) sumaChequesElectronicos += cheque.getImporte();
        chequesElectronicosTotal = sumaChequesElectronicos;
        CobroPagerAdapter.chequesElectronicos = chequesElectronicos;
        importeTotalIngresado = UiHelpers.addDoubles(chequesElectronicosTotal, importeTotalIngresado);
        double sumaTransferencias = 0.0;
        for (TransferenciasModel trans : transferencias)
            if (trans != null && trans.getImporte() != null) sumaTransferencias += trans.getImporte();
        transferenciasTotal = sumaTransferencias;
        importeTotalIngresado = UiHelpers.addDoubles(transferenciasTotal, importeTotalIngresado);
        // Efectivo is added with plain addition rather than through UiHelpers.addDoubles.
        importeTotalIngresado = efectivo.getImporte() + importeTotalIngresado;
        double sumaDescuentos = 0.0;
        // Each descuento and its importe must be non-null here; a null one throws while summing.
        for (DescuentoModel d : descuentos) {
            sumaDescuentos += d.getImporte();
        }
        descuentosTotal = sumaDescuentos;
        importeTotalIngresado = UiHelpers.addDoubles(descuentosTotal, importeTotalIngresado);
        mercadoPagoTarjetasTotal = HelperApp.totalMercadoPagoTarjetas(mercadoPagoTarjetas);
        importeTotalIngresado = UiHelpers.addDoubles(mercadoPagoTarjetasTotal, importeTotalIngresado);
        mercadoPagoQrsTotal = HelperApp.calculateTotal(mercadoPagoQrs);
        importeTotalIngresado = UiHelpers.addDoubles(mercadoPagoQrsTotal, importeTotalIngresado);
        // A company filter replaces comprobantes, so selected entries it leaves out are not
        // counted here, while a date filter only changes the adapter's list and leaves this sum
        // alone.
        totalCobrar = HelperApp.calculateTotal(comprobantes, false, true);
        for (int i = 0; comprobantes != null && i < comprobantes.size(); i++) {
            if (comprobantes.get(i).seleccionado)
                cantComprobantesCobrar += 1;
        }
    }

    /**
     * Spreads the entered money over the selected comprobantes, writing importeParcial. The draft
     * path skips the spreading and only copies the selection into recibo.comprobantes. Entries are
     * walked by VencimientoImporteComparator, earliest due date first and larger importe first on
     * ties, so older debts are covered first.
     */
    public final void distribuirImporteComprobantes(boolean esGuardadoAutomatico) {
        if (!esGuardadoAutomatico) {
            Collections.sort(comprobantesSeleccionados, new VencimientoImporteComparator());
            Double importeDescontado = 0.0;
            double totalDescontado = 0.0;
            // Each entry's own discount is first added into its importeParcial, and
            // totalDescontado collects them all, because those discounts are already part of
            // importeTotalIngresado.
            for (ComprobanteModel c : comprobantesSeleccionados) {
                totalDescontado += c.descuentoAplicado;
                c.importeParcial = UiHelpers.addDoubles(c.descuentoAplicado, c.importeParcial);
            }
            for (int i = 0; i < comprobantesSeleccionados.size(); i++) {
                Double importeComprobante = roundTwoDecimals(comprobantesSeleccionados.get(i).importe);
                double importeComprobanteD = roundTwoDecimals(comprobantesSeleccionados.get(i).importe - comprobantesSeleccionados.get(i).descuentoAplicado);
                // Money still free for this comprobante: the entered total minus totalDescontado
                // (the discounts, which the entered total counts and each parcial already holds)
                // minus importeDescontado, which starts at 0 and grows by what each earlier tipo 1
                // entry consumed.
                Double importeParcial = roundTwoDecimals(importeTotalIngresado - totalDescontado - importeDescontado);
                // Only tipo "1" entries share the money; any other tipo is set to its full importe
                // without consuming any. Example with 150 entered and no discounts, A 100 then B
                // 80: A gets 100 and 100 is consumed, then B gets the remaining 50.
                if (comprobantesSeleccionados.get(i).tipo.equals("1")) {
                    if (importeDescontado <= importeTotalIngresado - totalDescontado) {
                        // Strictly more free money than this entry still needs: importeParcial
                        // becomes the full importe, while only importe minus the discount is
                        // counted as consumed.
                        if (importeParcial > importeComprobanteD) {
                            comprobantesSeleccionados.get(i).importeParcial = importeComprobante;
                            importeDescontado = roundTwoDecimals(importeDescontado + importeComprobanteD);
                        } else {
                            ComprobanteModel c = comprobantesSeleccionados.get(i);
                            c.importeParcial = UiHelpers.addDoubles(importeParcial, c.importeParcial);
                            importeDescontado = roundTwoDecimals(importeParcial + importeDescontado);
                        }
                    }
                } else {
                    comprobantesSeleccionados.get(i).importeParcial = importeComprobante;
                }
            }
        }
        // Both paths end by copying the selection into recibo.comprobantes.
        recibo.comprobantes = comprobantesSeleccionados.toArray(new ComprobanteModel[comprobantesSeleccionados.size()]);
    }

    /**
     * The parameter shadows the filtrosActivos list and only says whether filters are on. The
     * status line reads "N Comprobantes | Filtros Activos" when they are and "N Comprobantes"
     * followed by clienteSubtitle when not, with " Comprobante" for exactly one.
     */
    public final void actualizarFiltrosUI(boolean filtrosActivos) {
        String singular = " Comprobante";
        if (filtrosActivos) {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            StringViewUtils.appendToView(new StringBuilder().append(comprobantes.size()), comprobantes.size() != 1 ? " Comprobantes" : singular,
                    " | Filtros Activos", estadoText);
            quitarFiltrosText.setVisibility(View.VISIBLE);
            if (filtroMenuItem != null) {
                filtroMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
            }
        } else {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            UiHelpers.appendToView(new StringBuilder().append(comprobantes.size()).append(comprobantes.size() != 1 ? " Comprobantes" : singular), clienteSubtitle,
                    estadoText);
            quitarFiltrosText.setVisibility(View.GONE);
            if (filtroMenuItem != null) {
                filtroMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
            }
        }
        // "Quitar último" shows only while "quitar filtros" is visible and ocultarQuitarUltimo is
        // false; the flag is then cleared, so a hide requested by quitarUltimoFiltro, or the
        // initial true, lasts one refresh.
        if (!ocultarQuitarUltimo && quitarFiltrosText.getVisibility() != View.GONE) {
            quitarUltimoText.setVisibility(View.VISIBLE);
        } else {
            quitarUltimoText.setVisibility(View.GONE);
        }
        ocultarQuitarUltimo = false;
    }

    /**
     * Turns money entered beyond the amount to collect into a tipo "2" PAGO ANTICIPADO line; with
     * nothing to collect the whole entered amount goes there. Example: 300 to collect and 350.25
     * entered give a line of 50.25; 300 entered gives 0, so no line is made and any earlier one
     * stays as it was.
     */
    public final void agregarPagoAnticipado() {
        Double importe = roundTwoDecimals(totalCobrar <= 0.0 ? importeTotalIngresado : importeTotalIngresado - totalCobrar);
        if (importe > 0.0) {
            ComprobanteModel pago = new ComprobanteModel();
            pago.seleccionado = true;
            pago.tipo = "2";
            pago.importe = importe;
            pago.importeParcial = importe;
            pago.nro = "00000001";
            pago.setName("PAGO ANTICIPADO");
            pago.formulario = "PAGO ANTICIPADO";
            pago.empresainterna = recibo.empresainterna;
            ComprobanteModel pagoAnterior = null;
            // An earlier PAGO ANTICIPADO line, matched by name, is taken out so only one remains;
            // comprobantesSeleccionados must already exist for the add below, and guardarRecibo is
            // what builds it.
            if (comprobantesSeleccionados != null) {
                for (ComprobanteModel c : comprobantesSeleccionados) {
                    if (c.getName().equals("PAGO ANTICIPADO")) {
                        pagoAnterior = c;
                    }
                }
            }
            if (pagoAnterior != null) {
                comprobantesSeleccionados.remove(pagoAnterior);
            }
            comprobantesSeleccionados.add(pago);
            recibo.comprobantes = comprobantesSeleccionados.toArray(new ComprobanteModel[comprobantesSeleccionados.size()]);
        }
    }

    /**
     * Builds recibo from the current state. On the send path it ends with a confirmation whose
     * text depends on the balance; on the draft path it only fills recibo.comprobantes. The totals
     * are read as recalcularTotales last left them, not computed here.
     */
    public final void guardarRecibo(boolean esGuardadoAutomatico) {
        recibo.cheques = cheques.toArray(new ChequeModel[cheques.size()]);
        recibo.chequeselectronicos = chequesElectronicos.toArray(new ChequeElectronicoModel[chequesElectronicos.size()]);
        recibo.mercadoPagoTarjetas = mercadoPagoTarjetas.toArray(new MercadoPagoModelTarjeta[mercadoPagoTarjetas.size()]);
        recibo.mercadoPagoQrs = mercadoPagoQrs.toArray(new MercadoPagoModelQr[mercadoPagoQrs.size()]);
        recibo.transferencias = transferencias.toArray(new TransferenciasModel[transferencias.size()]);
        recibo.descuentos = descuentos.toArray(new DescuentoModel[descuentos.size()]);
        // The pago anticipado line is not part of comprobantes, so it is remembered and put back
        // after the selection is rebuilt from the selected entries.
        ComprobanteModel pagoAnticipado = null;
        if (comprobantesSeleccionados != null)
            for (ComprobanteModel c : comprobantesSeleccionados) {
                if (c.getName().equals("PAGO ANTICIPADO"))
                    pagoAnticipado = c;
            }
        comprobantesSeleccionados = new ArrayList<>();

        for (int i = 0; i < comprobantes.size(); i++) {
            if (comprobantes.get(i).seleccionado)
                comprobantesSeleccionados.add(comprobantes.get(i));
        }
        if (pagoAnticipado != null && !comprobantesSeleccionados.contains(pagoAnticipado))
            comprobantesSeleccionados.add(pagoAnticipado);
        // Sorted by due date, earliest first, the same order distribuirImporteComprobantes walks.
        Collections.sort(comprobantesSeleccionados, new VencimientoImporteComparator());
        List<Double> descuentosAplicados = new ArrayList<>();
        // descuento is the negated total of the discounts applied to the selected comprobantes, so
        // resta starts as the entered money minus those discounts.
        double descuento = roundTwoDecimals(-roundTwoDecimals(HelperApp.totalDescuentoComprobantes(comprobantesSeleccionados).doubleValue()));
        Double resta = UiHelpers.addDoubles(importeTotalIngresado, descuento);
        boolean errorParcial = false;
        int comprobantesSinSaldar = 0;

        // Counts the tipo "1" entries the remaining money cannot cover, in due-date order. Only a
        // covered entry reduces resta, and the test is strict: with 150 left, A 100 is covered (50
        // left), B 80 is counted, a later C 30 is covered again, and an entry equal to what is
        // left is counted.
        for (int i = 0; i < comprobantesSeleccionados.size(); i++) {
            if (comprobantesSeleccionados.get(i).tipo.equals("1")) {
                if (resta > comprobantesSeleccionados.get(i).importe) {
                    resta = resta - comprobantesSeleccionados.get(i).importe;
                } else {
                    comprobantesSinSaldar += 1;
                }
            }
        }

        // errorParcial becomes true as soon as one entry's importeParcial differs from its importe
        // under Double.equals; it selects the message that mentions a partly settled comprobante.
        for (int i = 0; i < comprobantesSeleccionados.size(); i++) {
            if (!comprobantesSeleccionados.get(i).importeParcial.equals(comprobantesSeleccionados.get(i).importe)) {
                errorParcial = true;
                break;
            }
        }
        // An edited receipt keeps its idinterno; a new one gets the current time in that format.
        // The value goes to the "generar_recibo" preferences, which onDestroy clears.
        recibo.idinterno = reciboOriginal != null && !reciboOriginal.idinterno.equals("") ? reciboOriginal.idinterno : HelperApp.getCurrentDate("dd-MM-yyyy HH:mm:ss");
        SharedPreferences.Editor prf = getSharedPreferences("generar_recibo", Context.MODE_PRIVATE).edit();
        prf.putString("idinterno", recibo.idinterno);
        prf.apply();
        recibo.nroRecibo = reciboOriginal != null ? reciboOriginal.nroRecibo : "";
        recibo.efectivo = efectivo;
        recibo.usuario = usuario;
        recibo.cliente = cliente;
        recibo.imorteTotal = importeTotalIngresado;
        recibo.id = reciboOriginal != null ? reciboOriginal.id : "";
        recibo.retenciones = retenciones.toArray(new RetencionModel[retenciones.size()]);
        // Stamped again on every call, so each draft save moves the receipt date forward.
        recibo.fechaRecibo = HelperApp.getCurrentDate("dd-MM-yyyy HH:mm:ss");
        try {
            recibo.observaciones = observaciones;
        } catch (Exception ex) {
            recibo.observaciones = "";
        }
        try {
            recibo.comentariointerno = comentarioInterno;
        } catch (Exception ex) {
            recibo.comentariointerno = "";
        }
        // Rounded to cents in place, so 1234.5678 becomes 1234.57 before the comparisons below.
        totalCobrar = Math.round(totalCobrar.doubleValue() * 100.0) / 100.0;
        importeTotalIngresado = Math.round(importeTotalIngresado.doubleValue() * 100.0) / 100.0;
        if (!esGuardadoAutomatico) {
            // With nothing to collect the discrepancy is the whole entered amount; otherwise it is
            // the absolute difference. 0 to collect with 0 entered gives the plain question; 0
            // with 50, or 300 with 350, give the credit message; 300 to collect with 250 entered
            // gives the shortfall message.
            double discrepancia = (totalCobrar <= 0) ? importeTotalIngresado :
                    (totalCobrar >= importeTotalIngresado) ? (totalCobrar - importeTotalIngresado) : (importeTotalIngresado - totalCobrar);
            if (discrepancia == 0) {
                mostrarConfirmacion("¿Confirmar la generación del recibo?");
            } else if (discrepancia > 0 && importeTotalIngresado > totalCobrar) {
                mostrarConfirmacion(
                        String.format("El importe ingresado supera el importe a cancelar. El sistema de gestión procesará su saldo a favor de %s.- ¿Desea continuar?",
                                moneda.getSymbol() + HelperApp.formatAmount(this, importeTotalIngresado.doubleValue() - totalCobrar.doubleValue())));
            } else {
                String msg;
                if (errorParcial) {
                    msg = "El importe ingresado es menor al importe a cancelar. \n\n- Un comprobante se ha saldado parcialmente\n- Cantidad de comprobantes sin saldar: %d\n\n\n¿Desea continuar y dejar comprobantes sin saldar?";
                    msg = String.format(msg, comprobantesSinSaldar);
                } else {
                    msg = "El importe ingresado es menor al importe a cancelar. \n\n- Cantidad de comprobantes sin saldar: %d\n\n\n¿Desea continuar y dejar comprobantes sin saldar?";
                    msg = String.format(msg, comprobantesSinSaldar);
                }
                mostrarConfirmacion(msg);
            }
        } else {
            // The draft path: with any money entered distribuirImporteComprobantes(true) runs,
            // which only copies the selection, so both branches leave recibo.comprobantes holding
            // the current selection.
            if (efectivo.getImporte() != 0 || chequesTotal != 0 || chequesElectronicosTotal != 0 || mercadoPagoTarjetasTotal != 0 || mercadoPagoQrsTotal != 0 || retencionesTotal != 0 || transferenciasTotal != 0 || descuentosTotal != 0) {
                distribuirImporteComprobantes(true);
            } else {
                recibo.comprobantes = comprobantesSeleccionados.toArray(new ComprobanteModel[comprobantesSeleccionados.size()]);
            }
        }
    }

    /**
     * Gate of the send button. With no money entered at all it asks through a dialog; otherwise it
     * looks for the first Mercado Pago entry, cards before QR, with a non-zero importe and pago
     * "0", and offers to charge it. Only when none is pending does guardarRecibo(false) run.
     * onActivityResult calls it again after each successful charge, so pending entries are settled
     * one at a time.
     */
    public final void confirmarPago() {
        pagoPendienteIndex = 0;
        if (efectivo.getImporte() == 0 && mercadoPagoTarjetasTotal == 0 && mercadoPagoQrsTotal == 0 && chequesTotal == 0 && chequesElectronicosTotal == 0 && retencionesTotal == 0 && transferenciasTotal == 0 && descuentosTotal == 0) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(R.mipmap.ic_warning_black_24dp);
            dialog.setCustomTitle(HelperApp.createDialogTitle(this, this.getString(R.string.dialog_pago_tit), false, false));
            dialog.setMessage(this.getString(R.string.dialog_pago_msj));
            dialog.setCancelable(true);
            dialog.setPositiveButton(this.getString(R.string.dialog_pago_btn_ok),
                    new ShowSecondPageDialogListener(this));
            dialog.setNegativeButton(this.getString(R.string.dialog_pago_btn_cancel),
                    new ReturnToMainClickListener(this));
            AlertDialog start = dialog.create();
            start.setOnShowListener(new DialogButtonColorListener(start));
            start.show();
        } else {
            for (int i = 0; i < mercadoPagoTarjetas.size(); i++) {
                if (mercadoPagoTarjetas.get(i).getImporte().doubleValue() != 0.0 && mercadoPagoTarjetas.get(i).getPago().equals("0")) {
                    // The index is kept for generarPagoMercadoPago and onActivityResult, and the
                    // return leaves any later pending entries for the next round.
                    pagoPendienteIndex = i;
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setIcon(R.mipmap.ic_warning_black_24dp);
                    dialog.setCustomTitle(HelperApp.createDialogTitle(this, "Atención", false, false));
                    dialog.setMessage("Tienes uno o más pagos pendientes de Mercado Pago Tarjeta \n\n¿Realizar el pago ahora?");
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("Aceptar", new MercadoPagoPaymentListener(this))
                            .setNegativeButton("Cancelar", new SilentClickListener());
                    AlertDialog start = dialog.create();
                    start.show();
                    return;
                }
            }
            for (int i = 0; i < mercadoPagoQrs.size(); i++) {
                if (mercadoPagoQrs.get(i).getImporte().doubleValue() != 0.0 && mercadoPagoQrs.get(i).getPago().equals("0")) {
                    pagoPendienteIndex = i;
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setIcon(R.mipmap.ic_warning_black_24dp);
                    dialog.setCustomTitle(HelperApp.createDialogTitle(this, "Atención", false, false));
                    dialog.setMessage("Tienes uno o más pagos pendientes de Mercado Pago QR \n\n¿Realizar el pago ahora?");
                    dialog.setCancelable(false);
                    // "2" is the value generarPagoMercadoPago takes as a QR payment.
                    dialog.setPositiveButton("Aceptar", new PagarMercadoPagoClickListener(this, "2"))
                            .setNegativeButton("Cancelar", new SilentClickListener());
                    AlertDialog start = dialog.create();
                    start.show();
                    return;
                }
            }
            guardarRecibo(false);
        }
    }

    /**
     * Asks the server to open a Mercado Pago payment for the entry at pagoPendienteIndex.
     * paymentType "1" is a card payment, answered by starting the Point flow; any other value is a
     * QR payment, answered by opening VerQrMercadoPago for request 9999. The progress dialog is
     * dismissed by the response handlers.
     */
    public final void generarPagoMercadoPago(String paymentType) {
        final ProgressWaitDialog dialog = new ProgressWaitDialog(this, getString(R.string.generando_pago), true);
        dialog.show();

        AppDatabase db = AppDatabase.getInstance(this);
        String token = HelperApp.getAuthorization(this);
        String endpoint = "/apph/mercadopago/pagartc";
        String server;
        try {
            // The server base URL is column 3 of the SERVER app-master row, or empty without such
            // a row; on an exception it becomes the text "ocupado", which then starts the URL.
            Cursor c = AppDatabase.getInstance(this).getAppMaster("SERVER");
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                server = c.getString(3);
            } else
                server = "";
            if (c != null) c.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            server = "ocupado";
        }

        String macAddr = HelperApp.getMacAddress();
        String usuarioID = usuario.getIdUsuario();
        String empresaID = usuario.getPermisos().codigoempresa;
        // For QR, the mpqr row matching the entry's qr id supplies the external id from column 5
        // and the image URL from column 3; without an id or a row the fields keep whatever an
        // earlier call left.
        if (paymentType.equals("2")) {
            String idMPQr = mercadoPagoQrs.get(pagoPendienteIndex).getQr();
            Cursor cursor = idMPQr == null ? null
                    : db.getReadableDatabase().rawQuery("SELECT * FROM mpqr WHERE id=?", new String[]{idMPQr});
            if (cursor != null && cursor.moveToFirst()) {
                externalId = cursor.getString(5);
                urlImagen = cursor.getString(3);
            }
            if (cursor != null) cursor.close();
        }

        try {
            JSONObject mpObject = new JSONObject();

            if (paymentType.equals("1")) {
                mpObject.put("importe", mercadoPagoTarjetas.get(pagoPendienteIndex).getImporte());
                mpObject.put("cuenta", mercadoPagoTarjetas.get(pagoPendienteIndex).getCuenta());
            } else {
                mpObject.put("importe", mercadoPagoQrs.get(pagoPendienteIndex).getImporte());
                mpObject.put("cuenta", mercadoPagoQrs.get(pagoPendienteIndex).getCuenta());
                mpObject.put("idqr", mercadoPagoQrs.get(pagoPendienteIndex).getIdqr());
            }
            mpObject.put("idusuario", usuarioID);
            mpObject.put("empresa", empresaID);
            mpObject.put("cliente", cliente.getIdentificador());
            mpObject.put("detalle", getString(R.string.app_name2));
            mpObject.put("tipo", paymentType);
            mpObject.put("external_id", externalId);
            mpObject.put("idinterno", usuario.getIdUsuario());

            // The JSON object's text becomes the data parameter of the GET URL, after the token
            // and the MAC address.
            String endpointURL = String.format("%s%s?authorization=%s&mac=%s&data=%s", server, endpoint, token, macAddr, mpObject);
            Log.e("endpoint", server + endpoint);
            Log.e("json", mpObject.toString());
            StringRequest mercadoPagoResultRequest;
            if (paymentType.equals("1")) {
                mercadoPagoResultRequest = new StringRequest(endpointURL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String json) {
                                dialog.dismiss();
                                try {
                                    JSONObject respuesta = new JSONObject(json);
                                    // A charge starts only when res is "1" and numero is not the
                                    // text "null": numero is stored as the entry's preference id,
                                    // and the Point request uses the entry's device and
                                    // description. Otherwise the server's mje is shown.
                                    if (respuesta.has("res") && respuesta.getString("res").equals("1") && !respuesta.getString("numero").equals("null")) {
                                        mercadoPagoTarjetas.get(pagoPendienteIndex).setPreferenceId(respuesta.getString("numero"));
                                        MercadoPagoPointHandler.MercadoPagoPointRequest mercadoPagoPointRequest = new MercadoPagoPointHandler.MercadoPagoPointRequest(mercadoPagoTarjetas.get(pagoPendienteIndex).getDispositivo(), mercadoPagoTarjetas.get(pagoPendienteIndex).getDescription());
                                        new MercadoPagoPointHandler(mercadoPagoPointRequest).iniciarPago(ClienteGeneracionReciboActivity.this);
                                    } else {
                                        Toast.makeText(ClienteGeneracionReciboActivity.this, respuesta.getString("mje"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("LOG_VOLLEY", error.toString());
                                dialog.dismiss();
                                Toast.makeText(ClienteGeneracionReciboActivity.this, "No se pudo generear el pago, intenta más tarde", Toast.LENGTH_SHORT).show();
                            }
                        }
                );
            } else {
                // A QR payment needs the account row for the entry's cuenta; without one no
                // request is made and the dialog simply closes.
                Cursor cursor = db.getMercadoPago(mercadoPagoQrs.get(pagoPendienteIndex).getCuenta(), usuario);
                if (cursor != null && cursor.moveToFirst()) {
                    final MPCuentaModel cuenta = new MPCuentaModel(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7));
                    cursor.close();
                    mercadoPagoResultRequest = new StringRequest(endpointURL,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String json) {
                                    try {
                                        JSONObject respuesta = new JSONObject(json);
                                        dialog.dismiss();
                                        // On res "1" the QR screen opens with the image URL, the
                                        // amount line, a label of company, account, store and QR
                                        // names, the account token and the receipt's idinterno;
                                        // its result comes back as request 9999.
                                        if (respuesta.has("res") && respuesta.getString("res").equals("1")) {
                                            MercadoPagoModelQr qr = mercadoPagoQrs.get(pagoPendienteIndex);
                                            String etiqueta = "<b>" + usuario.getPermisos().empresanamedefault + "</b><br>" + qr.getNombreCuenta() + " | " + qr.getNombreLocal() + " | " + qr.getNombreQr();
                                            Intent i = new Intent(ClienteGeneracionReciboActivity.this, VerQrMercadoPago.class);
                                            i.putExtra("urlImagen", urlImagen);
                                            String tvDetalle = "IMPORTE A PAGAR: " + moneda.getSymbol() + HelperApp.formatAmount(ClienteGeneracionReciboActivity.this, qr.getImporte().doubleValue());
                                            i.putExtra("detalle", tvDetalle);
                                            i.putExtra("detalle2", etiqueta);
                                            i.putExtra("acces_token", cuenta.getAccesstoken());
                                            i.putExtra("idqr", qr.getIdqr());
                                            i.putExtra("idinterno", recibo.idinterno);
                                            i.putExtra("acces_token", cuenta.getAccesstoken());
                                            i.putExtra("usuario", usuario);
                                            startActivityForResult(i, 9999);
                                        } else {
                                            Toast.makeText(ClienteGeneracionReciboActivity.this, respuesta.getString("mje"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.e("LOG_VOLLEY", error.toString());
                                    dialog.dismiss();
                                    Toast.makeText(ClienteGeneracionReciboActivity.this, "No se pudo generear el pago, intenta más tarde", Toast.LENGTH_SHORT).show();
                                }
                            }
                    );
                } else {
                    if (cursor != null) cursor.close();
                    mercadoPagoResultRequest = null;
                    dialog.dismiss();
                }
            }
            // In the no-account case the request stays null and nothing is queued.
            if (mercadoPagoResultRequest != null)
                AppController.getInstance().addToRequestQueue(mercadoPagoResultRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans comprobantes, the list as narrowed by a company filter, not allComprobantes; a null
     * list gives false.
     */
    public final boolean hayComprobanteSeleccionado() {
        boolean hayComprobanteSeleccionado = false;
        for (int i = 0; comprobantes != null && i < comprobantes.size(); i++) {
            if (comprobantes.get(i).seleccionado) {
                hayComprobanteSeleccionado = true;
                break;
            }
        }
        return hayComprobanteSeleccionado;
    }

    /**
     * true hides the floating menu and the status strip, as tabs 1 and 2 do; false shows both for
     * the list tab.
     */
    public final void mostrarMenuFab(boolean activar) {
        if (activar) {
            actionMenu.close(true);
            actionMenu.hideMenuButton(true);
            liEstado.setVisibility(View.GONE);
        } else {
            actionMenu.showMenuButton(true);
            liEstado.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the menu back in its list-tab state and redraws the list, using the full list only when
     * no filter is on. filtroMenuItem and the other items are set together with optionsMenu, so
     * the one null check covers them.
     */
    public final void actualizarMenuItems() {
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.action_seleccionar_todo).setVisible(true);
            filtroMenuItem.setVisible(true);
            sortMenuItem.setVisible(true);
            sincMenuItem.setVisible(true);
            if (optionsMenu.findItem(R.id.action_info) != null) {
                optionsMenu.findItem(R.id.action_info).setVisible(false);
            }
        }
        actualizarAdaptador(!empresaFiltroActivo && !fechaFiltroActivo, false);
    }

    /**
     * Fills the payment-method tab: list-only actions hidden and info shown, ponderacion
     * recomputed, each card's count and total written, cards hidden by permission, and the
     * progress block updated.
     */
    public final void actualizarResumenCards() {
        if (optionsMenu != null) {
            if (optionsMenu.findItem(R.id.action_seleccionar_todo) != null) {
                optionsMenu.findItem(R.id.action_seleccionar_todo).setVisible(false);
            }
            if (filtroMenuItem != null) {
                filtroMenuItem.setVisible(false);
            }
            if (sortMenuItem != null) {
                sortMenuItem.setVisible(false);
            }
            if (sincMenuItem != null) {
                sincMenuItem.setVisible(false);
            }
            if (optionsMenu.findItem(R.id.action_info) != null) {
                optionsMenu.findItem(R.id.action_info).setVisible(true);
            }
        }

        // Ponderacion is refreshed before the cheque cards print it.
        calcularPonderacion();

        String ocultarCheque = usuario.getPermisos().getChequeRecibo();
        String ocultarChequeElectronico = usuario.getPermisos().getChequeElecRecibo();
        String ocultarRetencion = usuario.getPermisos().getRetencionesRecibo();
        String ocultarTransferencia = usuario.getPermisos().getTransfDepositoRecibo();
        String ocultarMercadoPagoTarjeta = usuario.getPermisos().getMercadoPagoTarjetaRecibo();
        String ocultarMercadoPagoQr = usuario.getPermisos().getMercadoPagoQrRecibo();
        String ocultarEfectivo = usuario.getPermisos().getEfectivoRecibo();
        cardEfectivo = viewPager.findViewById(R.id.cardViewEfectivo);
        ImageView cardEfectivoImage = cardEfectivo.findViewById(R.id.card_image_add);
        TextView cardEfectivoTotal = cardEfectivo.findViewById(R.id.card_total);
        cardEfectivoTotal.setText(getString(R.string.totalingresado) + " " + moneda.getSymbol() + HelperApp.formatAmount(this, efectivo.getImporte()));
        // A permission value containing "1" hides the card; the descuento card below has no such
        // check.
        if (ocultarEfectivo.contains("1")) {
            cardEfectivo.setVisibility(View.GONE);
        }

        cardMercadoPagoTarjeta = viewPager.findViewById(R.id.cardViewMercadoPagoTarjeta);
        ImageView cardMercadoPagoTarjetaImage = cardMercadoPagoTarjeta.findViewById(R.id.card_image_add);
        TextView cardMercadoPagoTarjetaCantidad = cardMercadoPagoTarjeta.findViewById(R.id.card_cantidad);
        cardMercadoPagoTarjetaCantidad.setText(getString(R.string.cantidadingresada) + " " + mercadoPagoTarjetas.size() + " | " + getString(R.string.totalingresado) + moneda.getSymbol() + HelperApp.formatAmount(this, mercadoPagoTarjetasTotal.doubleValue()));
        if (ocultarMercadoPagoTarjeta.contains("1")) {
            cardMercadoPagoTarjeta.setVisibility(View.GONE);
        }

        cardMercadoPagoQr = viewPager.findViewById(R.id.cardViewMercadoPagoQr);
        ImageView cardMercadoPagoQrImage = cardMercadoPagoQr.findViewById(R.id.card_image_add);
        TextView cardCMercadoPagoQrCantidad = cardMercadoPagoQr.findViewById(R.id.card_cantidad);
        cardCMercadoPagoQrCantidad.setText(getString(R.string.cantidadingresada) + " " + mercadoPagoQrs.size() + " | " + getString(R.string.totalingresado) + " " + moneda.getSymbol() + HelperApp.formatAmount(this, mercadoPagoQrsTotal.doubleValue()));
        if (ocultarMercadoPagoQr.contains("1")) {
            cardMercadoPagoQr.setVisibility(View.GONE);
        }

        cardCheque = viewPager.findViewById(R.id.cardViewCheque);
        ImageView cardChequeImage = cardCheque.findViewById(R.id.card_image_add);
        chequeCardCantidad = cardCheque.findViewById(R.id.card_cantidad);
        chequeVencimientoText = cardCheque.findViewById(R.id.card_vencimiento);
        // The due-date line of both cheque cards is hidden, though its ponderacion text is still
        // filled.
        chequeVencimientoText.setVisibility(View.GONE);
        chequeCardCantidad.setText(getString(R.string.cantidadingresada) + " " + cheques.size() + " | " + getString(R.string.totalingresado) + " " + moneda.getSymbol() + HelperApp.formatAmount(this, chequesTotal.doubleValue()));
        chequeVencimientoText.setText(String.format("Ponderación %s (%.2f/%d)", (ponderacion > limitePonderacion) ? "incorrecta" : "correcta", Double.isNaN(ponderacion) ? 0.0 : ponderacion, limitePonderacion));
        if (ocultarCheque.contains("1")) {
            cardCheque.setVisibility(View.GONE);
        }

        cardChequeElectronico = viewPager.findViewById(R.id.cardViewChequeElectronico);
        ImageView cardChequeElectronicoImage = cardChequeElectronico.findViewById(R.id.card_image_add);
        chequeElectronicoCardCantidad = cardChequeElectronico.findViewById(R.id.card_cantidad);
        chequeElectronicoVencimientoText = cardChequeElectronico.findViewById(R.id.card_vencimiento);
        chequeElectronicoVencimientoText.setVisibility(View.GONE);
        chequeElectronicoCardCantidad.setText(getString(R.string.cantidadingresada) + " " + chequesElectronicos.size() + " | " + getString(R.string.totalingresado) + " " + moneda.getSymbol() + HelperApp.formatAmount(this, chequesElectronicosTotal.doubleValue()));
        chequeElectronicoVencimientoText.setText(String.format("Ponderación %s (%.2f/%d)", (ponderacion > limitePonderacion) ? "incorrecta" : "correcta", Double.isNaN(ponderacion) ? 0.0 : ponderacion, limitePonderacion));
        if (ocultarChequeElectronico.contains("1")) {
            cardChequeElectronico.setVisibility(View.GONE);
        }

        cardTransferencias = viewPager.findViewById(R.id.cardViewTransferencias);
        ImageView cardTransferenciasImage = cardTransferencias.findViewById(R.id.card_image_add);
        TextView cardTransferenciasCantidad = cardTransferencias.findViewById(R.id.card_cantidad);
        cardTransferenciasCantidad.setText(getString(R.string.cantidadingresada) + " " + transferencias.size() + " | " + getString(R.string.totalingresado) + " " + moneda.getSymbol() + HelperApp.formatAmount(this, transferenciasTotal.doubleValue()));
        if (ocultarTransferencia.contains("1")) {
            cardTransferencias.setVisibility(View.GONE);
        }

        cardRetenciones = viewPager.findViewById(R.id.cardViewRetenciones);
        ImageView cardRetencionesImage = cardRetenciones.findViewById(R.id.card_image_add);
        TextView cardRetencionesCantidad = cardRetenciones.findViewById(R.id.card_cantidad);
        cardRetencionesCantidad.setText(getString(R.string.cantidadingresada) + " " + retenciones.size() + " | " + getString(R.string.totalingresado) + " " + moneda.getSymbol() + HelperApp.formatAmount(this, retencionesTotal.doubleValue()));
        if (ocultarRetencion.contains("1")) {
            cardRetenciones.setVisibility(View.GONE);
        }

        cardDescuento = viewPager.findViewById(R.id.cardViewDescuento);
        ImageView cardDescuentoImage = cardDescuento.findViewById(R.id.card_image_add);
        TextView cardDescuentoTotal = cardDescuento.findViewById(R.id.card_total);
        cardDescuentoTotal.setText(getString(R.string.cantidadingresada) + " " + descuentos.size() + " | " + getString(R.string.totalingresado) + " " + moneda.getSymbol() + HelperApp.formatAmount(this, descuentosTotal.doubleValue()));

        progressBar = viewPager.findViewById(R.id.progressBarMedioPago);
        progressText = viewPager.findViewById(R.id.progressBarTextMedioPago);
        // Rounded to cents before printing. The progress bar works in whole units: 1234.56 to
        // collect gives a maximum of 1235 and 600.40 entered a progress of 600. Saldo a Cobrar is
        // to-collect minus entered, negative when more was entered.
        totalCobrar = Math.round(totalCobrar.doubleValue() * 100.0) / 100.0;
        importeTotalIngresado = Math.round(importeTotalIngresado.doubleValue() * 100.0) / 100.0;

        String textoProgressBarA = "Cant. Comprobantes a Cobrar: %d\nImporte Total a Cobrar: %s\nImporte Total Ingresado: %s\nSaldo a Cobrar: %s";
        String textoProgressBar = String.format(textoProgressBarA, cantComprobantesCobrar, moneda.getSymbol() + HelperApp.formatAmount(this, totalCobrar.doubleValue()), moneda.getSymbol() + HelperApp.formatAmount(this, importeTotalIngresado.doubleValue()), moneda.getSymbol() + HelperApp.formatAmount(this, totalCobrar.doubleValue() - importeTotalIngresado.doubleValue()));
        progressText.setText(textoProgressBar);
        progressBar.setMax((int) (Math.round(totalCobrar.doubleValue())));
        progressBar.setProgress((int) (Math.round(importeTotalIngresado.doubleValue())));

        // A pending cheque scan opens the cheque screen right after the cards are drawn.
        if (isChequeScan)
            openActivity(ClienteEreciboMediopagoCheque.class);
    }

    /**
     * Applies the company and comprobante filter to allComprobantes, so a new company filter
     * replaces an earlier one rather than narrowing it.
     */
    public final void filtrarEmpresasComprobantes(List<String> empresasSeleccionadas, List<String> empresasSeleccionadasComprobantes, boolean fechaFiltroActivo, boolean vencimientoFiltroActivo) {
        if (!filtrosActivos.contains("3"))
            filtrosActivos.add("3");
        // The arguments are copied before previousEmpresas and previousComprobantes are cleared;
        // quitarUltimoFiltro passes those very lists in, and without the copies the clear would
        // empty the arguments too.
        empresasSeleccionadas = new ArrayList<>(empresasSeleccionadas);
        empresasSeleccionadasComprobantes = new ArrayList<>(empresasSeleccionadasComprobantes);
        previousEmpresas.clear();
        previousComprobantes.clear();
        // The selection being replaced becomes the previous one, for a later undo.
        previousEmpresas = new ArrayList<>(selectedEmpresas);
        previousComprobantes = new ArrayList<>(selectedComprobantes);
        filterEmpresaFab.setColorNormal(getResources().getColor(R.color.colorPrimary));
        selectedEmpresas = empresasSeleccionadas;
        selectedComprobantes = empresasSeleccionadasComprobantes;
        fechaFiltro = fechaFiltroActivo;
        vencimientoFiltro = vencimientoFiltroActivo;
        ArrayList<ComprobanteModel> nuevoListado = new ArrayList<>();
        for (ComprobanteModel c : allComprobantes) {
            // Names compare in upper case. A comprobante passes when its company is selected and,
            // if any comprobante names are selected, its formulario is one of them; with no
            // comprobante names every comprobante of the selected companies passes.
            String empresa = c.empresas.toUpperCase();
            String comprobante = c.formulario.toUpperCase();
            if (empresasSeleccionadas.contains(empresa)) {
                if (empresasSeleccionadasComprobantes.size() > 0) {
                    if (empresasSeleccionadasComprobantes.contains(comprobante)) {
                        nuevoListado.add(c);
                    }
                } else
                    nuevoListado.add(c);
            }
        }

        comprobantes = nuevoListado;
        // With no date filter on, actualizarAdaptador shows this list as it is; with one, it
        // applies the date bounds to this list.
        empresaFiltroActivo = true;
        actualizarAdaptador(false, false);
        recyclerView.scrollToPosition(0);
        actualizarFiltrosUI(true);
        sortAlphabeticFab.setColorNormalResId(R.color.colorPrimary);
        sortNumericFab.setColorNormalResId(R.color.colorAccent);
        filterFechaFab.setColorNormalResId(R.color.colorAccent);
        filterVencimientoFab.setColorNormalResId(R.color.colorAccent);
        sortImporteFab.setColorNormalResId(R.color.colorAccent);
        sortComprobanteFab.setColorNormalResId(R.color.colorAccent);

        sortAlphabeticFab.setImageResource(R.mipmap.ic_ascendent_sort);
        sortNumericFab.setImageResource(R.mipmap.ic_ascendent_sort);
        sortImporteFab.setImageResource(R.mipmap.sort_numeric);
        sortComprobanteFab.setImageResource(R.mipmap.sort_alphabetic);
    }

    /**
     * A touch anywhere closes the floating menu before the event is handled as usual.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            actionMenu.close(true);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Turns on the date ("1") or due-date ("2") filter with the bounds already in filterStartDate
     * and filterEndDate. actualizarAdaptador receives the negation, because its flag means compare
     * due dates.
     */
    public final void filtrarPorTipo(boolean isFechaFiltro) {
        filterFechaFab.setColorNormalResId(R.color.colorAccent);
        if (isFechaFiltro) {
            filterFechaFab.setColorNormal(getResources().getColor(R.color.colorPrimary));
            if (!filtrosActivos.contains("1"))
                filtrosActivos.add("1");
        } else {
            filterVencimientoFab.setColorNormal(getResources().getColor(R.color.colorPrimary));
            if (!filtrosActivos.contains("2"))
                filtrosActivos.add("2");
        }

        fechaFiltroActivo = true;
        actualizarAdaptador(false, !isFechaFiltro);
        recyclerView.scrollToPosition(0);

        actualizarFiltrosUI(true);
        sortAlphabeticFab.setColorNormalResId(R.color.colorAccent);
        sortNumericFab.setColorNormalResId(R.color.colorAccent);
        sortImporteFab.setColorNormalResId(R.color.colorAccent);
        sortComprobanteFab.setColorNormalResId(R.color.colorAccent);

        sortAlphabeticFab.setImageResource(R.mipmap.ic_ascendent_sort);
        sortNumericFab.setImageResource(R.mipmap.ic_ascendent_sort);
        sortImporteFab.setImageResource(R.mipmap.sort_numeric);
        sortComprobanteFab.setImageResource(R.mipmap.sort_alphabetic);
    }

    /**
     * Undoes the filter named by the last code in filtrosActivos. For a date code it returns to
     * the previous bounds or, without them, to the company filter or to no filter. For the company
     * code it returns to the previous companies or, without them, to the current bounds applied as
     * a due-date filter, or to no filter.
     */
    public final void quitarUltimoFiltro() {
        if (filtrosActivos.size() > 0) {
            ocultarQuitarUltimo = true;
            String filtroAplicado = filtrosActivos.get(filtrosActivos.size() - 1);
            switch (filtroAplicado) {
                case "1":
                    if (previousFilterEndDate.equals("")) {
                        if (selectedEmpresas.size() == 0) {
                            limpiarFiltros();
                        } else
                            filtrarEmpresasComprobantes(selectedEmpresas, selectedComprobantes, fechaFiltro, vencimientoFiltro);
                    } else {
                        ArrayList<Object> p = new ArrayList<>();
                        p.add(previousFilterStartDate);
                        p.add(previousFilterEndDate);
                        onFilterApplied(p, true);
                    }
                    break;
                case "2":
                    if (previousFilterEndDate.equals("")) {
                        if (selectedEmpresas.size() == 0) {
                            limpiarFiltros();
                        } else
                            filtrarEmpresasComprobantes(selectedEmpresas, selectedComprobantes, fechaFiltro, vencimientoFiltro);
                    } else {
                        ArrayList<Object> p = new ArrayList<>();
                        p.add(previousFilterStartDate);
                        p.add(previousFilterEndDate);
                        onFilterApplied(p, false);
                    }
                    break;
                case "3":
                    if (previousEmpresas.size() == 0) {
                        if (filterEndDate.equals("")) {
                            limpiarFiltros();
                        } else {
                            ArrayList<Object> p = new ArrayList<>();
                            p.add(filterStartDate);
                            p.add(filterEndDate);
                            onFilterApplied(p, false);
                        }
                    } else {
                        filtrarEmpresasComprobantes(previousEmpresas, previousComprobantes, fechaFiltro, vencimientoFiltro);
                    }
                    break;
            }
        }
    }

    /**
     * Builds the adapter. A company filter without a date filter shows comprobantes directly.
     * Otherwise, when both bounds are set, entries of comprobantes whose fecha, or fechaVencimieto
     * when filtrarFecha is true, lies in range are collected; allComprobantes is shown instead
     * when listadoOriginal is true or both bounds are empty. Entries whose date fails to parse are
     * left out.
     */
    public final void actualizarAdaptador(boolean listadoOriginal, boolean filtrarFecha) {
        if (empresaFiltroActivo && !fechaFiltroActivo) {
            comprobanteAdapter = new ComprobanteAdapter2(this, comprobantes, idComprobante != null && !mostrarTodosComprobantes, usuario, cliente, deudaPdfMessage, true, ocultarOpciones);
        } else {
            ArrayList<ComprobanteModel> listadoFiltrado = new ArrayList<>();
            if (filterStartDate != null && !filterStartDate.isEmpty() && filterEndDate != null && !filterEndDate.isEmpty()) {
                for (ComprobanteModel c : comprobantes) {
                    try {
                        String fecha = HelperApp.formatDate(c.fecha);
                        if (filtrarFecha)
                            fecha = HelperApp.formatDate(c.fechaVencimieto);
                        if (HelperApp.isDateInRange(filterStartDate, filterEndDate, fecha))
                            listadoFiltrado.add(c);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (listadoOriginal || (filterStartDate == null || filterStartDate.isEmpty()) && (filterEndDate == null || filterEndDate.isEmpty()))
                comprobanteAdapter = new ComprobanteAdapter2(this, allComprobantes, idComprobante != null && !mostrarTodosComprobantes, usuario, cliente, deudaPdfMessage, true, ocultarOpciones);
            else
                comprobanteAdapter = new ComprobanteAdapter2(this, listadoFiltrado, idComprobante != null && !mostrarTodosComprobantes, usuario, cliente, deudaPdfMessage, true, ocultarOpciones);
        }
        // The count in the status line is that of comprobantes, whichever list the adapter shows.
        UiHelpers.appendToView(new StringBuilder().append(comprobantes.size())
                .append(comprobantes.size() == 1 ? " Comprobante" : " Comprobantes"), clienteSubtitle, estadoText);
        recyclerView.setAdapter(comprobanteAdapter);
    }

    /**
     * Autosaves the draft while reciboGuardable is true. Exactly one branch runs: with a selection
     * or any money entered, guardarRecibo(true) rebuilds the receipt and saveDraft stores it under
     * the activity's short class name, the client code, the user and the company; with neither,
     * the stored draft is deleted and saving stops.
     */
    public final void guardarReciboParcial() {
        if (reciboGuardable && recibo != null) {
            // The Mercado Pago totals are refreshed here; the other totals are those of the last
            // recalcularTotales.
            mercadoPagoTarjetasTotal = HelperApp.totalMercadoPagoTarjetas(mercadoPagoTarjetas);
            mercadoPagoQrsTotal = HelperApp.calculateTotal(mercadoPagoQrs);
            if (hayComprobanteSeleccionado() || efectivo.getImporte() != 0 || mercadoPagoTarjetasTotal != 0 || mercadoPagoQrsTotal != 0 || chequesTotal != 0 || chequesElectronicosTotal != 0 || retencionesTotal != 0 || transferenciasTotal != 0 || descuentosTotal != 0) {
                // cicloEnvio advances before each stored draft.
                cicloEnvio = cicloEnvio == 4 ? 1 : cicloEnvio + 1;
                guardarRecibo(true);
                appHelper.saveDraft("recibo", recibo, getComponentName().getShortClassName().toLowerCase(), clienteCodigo, usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
            }
            if (!hayComprobanteSeleccionado() && efectivo.getImporte() == 0 && mercadoPagoTarjetasTotal == 0 && mercadoPagoQrsTotal == 0 && chequesTotal == 0 && chequesElectronicosTotal == 0 && retencionesTotal == 0 && transferenciasTotal == 0 && descuentosTotal == 0) {
                // With nothing selected and no money entered, the stored draft for this client,
                // user and company is removed.
                AppDatabase.getInstance(this).deleteReporte("recibo", clienteCodigo, usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
                reciboGuardable = false;
            }
        }
    }

    /**
     * Passes the finished receipt on. The JSON text is captured first, before the draft save and
     * setPendiente below, so that text lacks those later changes while the recibo object carries
     * them.
     */
    public final void enviarOGuardarRecibo(String textoBoton, int intento, boolean guardarLocal) {
        recibo.setReenvio(intento);
        getApplicationContext();
        String reciboJson = new Gson().toJson(recibo);
        AppDatabase db = AppDatabase.getInstance(getApplicationContext());
        // An edit skips the draft save.
        if (!textoBoton.equals("Editar")) {
            guardarReciboParcial();
        }
        recibo.setPendiente(guardarLocal ? "1" : "0");
        // The draft is deleted and autosave turned off, so the onPause that follows does not store
        // the receipt again.
        AppDatabase.getInstance(this).deleteReporte("recibo", clienteCodigo, usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
        reciboGuardable = false;
        // guardarLocal true, or no connection, takes the local branch below.
        if (!guardarLocal && HelperApp.isOnline(this, true)) {
            (loadingDialog = new ProgressWaitDialog(this, getString(R.string.enviando_informacion), true)).show();
            // loadingDialog stays open here; generarReciboReceiver and recargarReciboReceiver
            // dismiss it, and they are registered only between onResume and onPause. The receipt
            // goes in CommonUtils.sharedTitle; ServiceSendRecibo queues it only when unanswered.
            new ServiceDispatcher(getApplicationContext()).sendRecibo(recibo, textoBoton, reciboJson, 0, -1);
        } else {
            // Local branch: a notification row, a pending "REC" record holding the JSON and
            // textoBoton, and a yellow notification titled with the number or a mask when there is
            // none; then the preview opens, sharing only when the receipt was meant for the
            // server.
            String nroRecibo = recibo.nroRecibo;
            String titulo = "Recibo | ".concat(nroRecibo == null || nroRecibo.isEmpty() ? "(XXXX-XXXXXXXX)" : nroRecibo);
            String detalle = String.format("%s | Pendiente", recibo.fechaRecibo);
            int idNotificacion = HelperApp.getNotificationId(recibo.nroRecibo);
            db.insertNotification(recibo.idinterno, "", "REC", recibo.getEnable(), true);
            AppDatabase.insertPending(recibo.idinterno, reciboJson, "REC", recibo.fechaRecibo, textoBoton);
            HelperApp.showNotification(getApplicationContext(), titulo, detalle, idNotificacion, R.color.noti_amarillo, false,
                    recibo.fechaRecibo, "REC", textoBoton, recibo.getEnable(), -1, "", "", "", null, recibo);
            abrirVistaPrevia(!guardarLocal);
            // The toast appears only when storing on the device was chosen, not when the device
            // was offline.
            if (guardarLocal) {
                Toast.makeText(this,
                        "El recibo se ha grabado en el dispositivo. Se enviará a la empresa de forma manual o cuando "
                                + getString(R.string.app_name2)
                                + " detecte la conectividad necesaria para hacerlo.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Both actions spread the money first; the first then sends to the server and the second keeps
     * the receipt on the device.
     */
    public final void mostrarConfirmacion(String msgTxt) {
        SendConfirmDialog bonificacionDialog = new SendConfirmDialog(this, this.recibo, this.usuario, null, msgTxt, true);
        bonificacionDialog.callback = new ActionCallbacks() {
            @Override
            public void onFirstAction() {
                distribuirImporteComprobantes(false);
                enviarRecibo(ClienteGeneracionReciboActivity.this, false);
            }

            @Override
            public void onSecondAction() {
                distribuirImporteComprobantes(false);
                enviarRecibo(ClienteGeneracionReciboActivity.this, true);
            }
        };
        bonificacionDialog.show();
    }

    /**
     * The bounds in force become the previous pair before the new ones, the first two elements of
     * objects, are applied.
     */
    @Override
    public final void onFilterApplied(ArrayList<Object> objects, boolean isFechaFiltro) {
        previousFilterStartDate = filterStartDate;
        previousFilterEndDate = filterEndDate;
        filterStartDate = objects.get(0).toString();
        filterEndDate = objects.get(1).toString();
        filtrarPorTipo(isFechaFiltro);
    }

    /**
     * Date shortcuts for the date filter (isFechaFiltro true) or the due-date filter. The first
     * four options set the bounds and filter at once; the custom one opens FilterDialog2, whose
     * answer arrives through onFilterApplied or onFilterCancelled.
     */
    public final void mostrarDialogoFiltroFechas(final boolean isFechaFiltro) {
        String[] options = new String[]{getString(R.string.dialog_opcion_fecha_hoy),
                getString(R.string.dialog_opcion_fecha_semana),
                getString(R.string.dialog_opcion_fecha_mes),
                getString(R.string.dialog_opcion_fecha_dias),
                getString(R.string.dialog_opcion_fecha_personalizado)};

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        builder.setTitle("FILTRO DE FECHAS");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean personalizado = false;
                // The current date and time as "yyyy-MM-dd HH:mm:ss", the base for every shortcut.
                String año = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");

                switch (which) {
                    case 0:
                        // Bounds are "yyyy-MM-dd HH:mm:ss" texts from HelperApp; the today option
                        // uses the same value for both ends.
                        filterStartDate = HelperApp.addDays(0, año);
                        filterEndDate = HelperApp.addDays(0, año);
                        break;
                    case 1:
                        filterStartDate = HelperApp.getWeekStart();
                        filterEndDate = HelperApp.getWeekEnd();
                        break;
                    case 2:
                        // Month to date: the first day of the current month at 00:00:00 up to
                        // HelperApp.addDays(1, now). The 30-day option runs from addDays(-30) to
                        // that same end.
                        String[] añoMes = año.split("-");
                        filterStartDate = UiHelpers.concatFour(añoMes[0], "-", añoMes[1], "-01 00:00:00");
                        filterEndDate = HelperApp.addDays(1, año);
                        break;
                    case 3:
                        filterStartDate = HelperApp.addDays(-30, año);
                        filterEndDate = HelperApp.addDays(1, año);
                        break;
                    case 4:
                        // The custom option prefills the dialog with the current bounds, turned
                        // into dd/MM/yyyy when they are in the dash form; an empty bound stays
                        // empty.
                        String ultimaFechaD = filterStartDate.split(" ")[0];
                        String ultimaFechaH = filterEndDate.split(" ")[0];
                        if (filterStartDate.contains("-")) {
                            ultimaFechaD = HelperApp.convertDate(filterStartDate, "yyyy-MM-dd", "dd/MM/yyyy");
                            ultimaFechaH = HelperApp.convertDate(filterEndDate, "yyyy-MM-dd", "dd/MM/yyyy");
                        }
                        FragmentManager fm = getFragmentManager();
                        FilterDialog2 personalizar = new FilterDialog2();
                        Bundle b = new Bundle();
                        String title = "Filtros por Fecha";
                        if (!isFechaFiltro)
                            title += " de Vencimiento";
                        // The title and the fecha flag tell FilterDialog2 which of the two dates
                        // it filters.
                        b.putString("title", title);
                        b.putBoolean("fecha", isFechaFiltro);
                        b.putString("fecha_inicio", ultimaFechaD);
                        b.putString("fecha_fin", ultimaFechaH);
                        b.putString("condicion_venta", "");
                        b.putString("codempresa", usuario.getPermisos().codigoempresa);
                        personalizar.setArguments(b);
                        personalizar.show(fm, "");
                        personalizado = true;
                        break;
                }
                if (!personalizado)
                    filtrarPorTipo(isFechaFiltro);
            }
        });
        builder.setCancelable(false);
        builder.setPositiveButton("SALIR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // QUITAR FILTRO clears the filters when no company is selected; otherwise it applies the
        // company filter again.
        builder.setNeutralButton("QUITAR FILTRO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (selectedEmpresas.size() == 0) {
                    onFilterCancelled(isFechaFiltro);
                } else
                    filtrarEmpresasComprobantes(selectedEmpresas, selectedComprobantes, fechaFiltro, vencimientoFiltro);
            }
        });
        final androidx.appcompat.app.AlertDialog dialog2 = builder.create();
        dialog2.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog2.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
            }
        });
        dialog2.show();
    }

    /**
     * Closes this screen and opens ReciboPreview. The receipt travels as JSON in
     * CommonUtils.sharedTitle rather than as an extra; usuario, cliente, share and home go as
     * extras.
     */
    public final void abrirVistaPrevia(boolean share) {
        finish();
        CommonUtils.sharedTitle = "";
        CommonUtils.sharedTitle = new Gson().toJson(recibo);

        Intent i = new Intent(this, ReciboPreview.class);
        // With CLEAR_TOP, a ReciboPreview already in the task is brought forward with the screens
        // above it closed.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("usuario", usuario);
        i.putExtra("cliente", cliente);
        i.putExtra("share", share);
        i.putExtra("home", homeOrigin);
        startActivity(i);
    }

    /**
     * Opens a payment-method screen with all current state as extras, under the same keys onCreate
     * reads. An edited receipt first takes the current observaciones and internal comment from
     * recibo.
     */
    @Override
    public final void openActivity(Class activity) {
        if (reciboOriginal != null) {
            reciboOriginal.observaciones = recibo.observaciones;
            reciboOriginal.comentariointerno = recibo.comentariointerno;
        }

        Intent i = new Intent(this, activity);
        i.putParcelableArrayListExtra("cheques", cheques);
        i.putParcelableArrayListExtra("cheques electronicos", chequesElectronicos);
        i.putParcelableArrayListExtra("retenciones", retenciones);
        i.putParcelableArrayListExtra("transferencias", transferencias);
        i.putParcelableArrayListExtra("comprobantes", comprobantes);
        i.putParcelableArrayListExtra("descuentos", descuentos);
        i.putExtra("efectivo", efectivo);
        i.putExtra("comentariointerno", comentarioInterno);
        i.putExtra("observaciones", observaciones);
        i.putExtra("mercadopago tarjeta", mercadoPagoTarjetas);
        i.putExtra("mercadopago qr", mercadoPagoQrs);
        i.putExtra("usuario", usuario);
        i.putExtra("cliente", cliente);
        i.putExtra("from", fromOrigin);
        i.putExtra("recibo", reciboOriginal);
        i.putExtra("home", homeOrigin);
        i.putExtra("ischequescan", isChequeScan);
        startActivity(i);
    }

    /**
     * Drops only the company filter code, but resets the list, both filter flags and the company
     * selections; the date bounds stay in their fields and go unused here because listadoOriginal
     * is true.
     */
    public final void limpiarFiltros() {
        filtrosActivos.remove("3");
        comprobantes = allComprobantes;
        empresaFiltroActivo = false;
        fechaFiltroActivo = false;
        actualizarAdaptador(true, false);
        actualizarFiltrosUI(false);
        sortAlphabeticFab.setColorNormalResId(R.color.colorPrimary);
        sortNumericFab.setColorNormalResId(R.color.colorAccent);
        filterFechaFab.setColorNormalResId(R.color.colorAccent);
        filterVencimientoFab.setColorNormalResId(R.color.colorAccent);
        filterEmpresaFab.setColorNormalResId(R.color.colorAccent);
        sortImporteFab.setColorNormalResId(R.color.colorAccent);
        sortComprobanteFab.setColorNormalResId(R.color.colorAccent);

        sortAlphabeticFab.setImageResource(R.mipmap.ic_ascendent_sort);
        sortNumericFab.setImageResource(R.mipmap.ic_ascendent_sort);
        sortImporteFab.setImageResource(R.mipmap.sort_numeric);
        sortComprobanteFab.setImageResource(R.mipmap.sort_alphabetic);
        selectedEmpresas = new ArrayList<>();
        selectedComprobantes = new ArrayList<>();
        fechaFiltro = false;
        vencimientoFiltro = false;
    }

    /**
     * activo true brings back the toolbar actions and the back arrow; false hides them while the
     * floating menu is open. On a screen that opened on tab 1 the list actions stay hidden either
     * way. Any exception, such as optionsMenu being null, is logged and ignored.
     */
    public final void ocultarIconosMenu(boolean activo) {
        try {
            optionsMenu.findItem(R.id.action_sinc).setVisible(activo);
            optionsMenu.findItem(R.id.action_sort).setVisible(activo);
            optionsMenu.findItem(R.id.action_filtro).setVisible(activo);
            optionsMenu.findItem(R.id.action_home).setVisible(activo);
            optionsMenu.findItem(R.id.action_seleccionar_todo).setVisible(activo);
            // Cuenta corriente shows only with the client account permission and while activo.
            optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(usuario.getPermisos().isPermisoClienteCtaCte() && activo);

            if (selectedIndex == 1) {
                filtroMenuItem.setVisible(false);
                sortMenuItem.setVisible(false);
                sincMenuItem.setVisible(false);
                optionsMenu.findItem(R.id.action_seleccionar_todo).setVisible(false);
            }
            if (activo) {
                toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            } else {
                toolbar.setNavigationIcon(null);
            }
        } catch (Exception e) {
            Log.e("productos", "no se pudo ocultar los iconos");
        }
    }

    /**
     * Results of three payment flows. 999 is the Mercado Pago checkout: resultCode 7 carries a
     * Payment whose status sets pago to "1" when approved or "2" when in process, records its id
     * and calls confirmarPago; other statuses and a cancel set "0". 9999 is the QR screen and 888
     * the Point flow, each setting "1" with the payment id on success. confirmarPago treats only
     * "0" as pending, so an in-process card payment counts as done.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 999) {
            if (resultCode == 7) {
                // data must be present for resultCode 7, since the payment is read from it.
                Payment p = (Payment) data.getSerializableExtra("EXTRA_PAYMENT_RESULT");
                if (p.getPaymentStatus().equals("approved")) {
                    Toast.makeText(this, "Pago aprobado", Toast.LENGTH_SHORT).show();
                    mercadoPagoTarjetas.get(pagoPendienteIndex).setPago("1");
                    mercadoPagoTarjetas.get(pagoPendienteIndex).setPaymentId("" + p.getId());
                    confirmarPago();
                } else if (p.getPaymentStatus().equals("in_process")) {
                    Toast.makeText(this, "Pago en proceso", Toast.LENGTH_SHORT).show();
                    mercadoPagoTarjetas.get(pagoPendienteIndex).setPago("2");
                    mercadoPagoTarjetas.get(pagoPendienteIndex).setPaymentId("" + p.getId());
                    confirmarPago();
                } else {
                    Toast.makeText(this, "No se aprobo el pago", Toast.LENGTH_SHORT).show();
                    mercadoPagoTarjetas.get(pagoPendienteIndex).setPago("0");
                }
            } else if (resultCode == RESULT_CANCELED) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("EXTRA_ERROR")) {
                    // On a cancel the error extra is read when present, and either way pago goes
                    // back to "0".
                    MercadoPagoError error = (MercadoPagoError) data.getSerializableExtra("EXTRA_ERROR");
                    mercadoPagoTarjetas.get(pagoPendienteIndex).setPago("0");
                } else {
                    mercadoPagoTarjetas.get(pagoPendienteIndex).setPago("0");
                }
                Toast.makeText(this, "Pago cancelado", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == 9999) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "Se realizo el pago con QR", Toast.LENGTH_SHORT).show();
                mercadoPagoQrs.get(pagoPendienteIndex).setPago("1");
                mercadoPagoQrs.get(pagoPendienteIndex).setPaymentId(data.getStringExtra("payment_id"));
                confirmarPago();
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "No se realizo el pago con QR", Toast.LENGTH_SHORT).show();
                mercadoPagoQrs.get(pagoPendienteIndex).setPago("0");
            }
        }
        if (requestCode == 888) {
            if (data != null) {
                // The Point result needs extras with a result_status of "OK"; the payment id
                // arrives as a long.
                if (data.getExtras() != null && data.getExtras().getString("result_status").equals("OK")) {
                    Toast.makeText(this, "Se realizo el pago con POINT", Toast.LENGTH_SHORT).show();
                    mercadoPagoTarjetas.get(pagoPendienteIndex).setPago("1");
                    mercadoPagoTarjetas.get(pagoPendienteIndex).setPaymentId(String.valueOf(data.getExtras().getLong("payment_id")));
                    confirmarPago();
                } else {
                    Toast.makeText(this, "No se realizo el pago con POINT", Toast.LENGTH_SHORT).show();
                    mercadoPagoTarjetas.get(pagoPendienteIndex).setPago("0");
                }
            } else {
                Toast.makeText(this, "No se realizo el pago con POINT", Toast.LENGTH_SHORT).show();
                mercadoPagoTarjetas.get(pagoPendienteIndex).setPago("0");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The floating menu closes first. Filter buttons lead to the date dialogs, the company dialog,
     * clear-all or undo-last; sort buttons highlight themselves, reset the others, sort
     * comprobantes in place by their flag and rebuild the adapter.
     */
    @Override
    public void onClick(View view) {
        actionMenu.close(true);
        switch (view.getId()) {
            // filter is the date filter and filter2 the due-date filter.
            case R.id.filter:
                mostrarDialogoFiltroFechas(true);
                break;
            case R.id.filter2:
                mostrarDialogoFiltroFechas(false);
                break;
            case R.id.filter3: {
                FilterDialog filterDialog = new FilterDialog();
                filterDialog.initialize(4, "Filtros por Empresas y Comprobantes", "Empresas", "Comprob.", this, empresasFiltro, comprobantesFiltro, empresaComprobantesMap, selectedEmpresas, selectedComprobantes,
                        fechaFiltro, vencimientoFiltro);
                filterDialog.setCancelable(false);
                filterDialog.show(getFragmentManager(), "Filtros por Empresas y Comprobantes");
                break;
            }
            // Clear-all: limpiarFiltros drops the company code and onFilterCancelled(false) the
            // due-date code.
            case R.id.filter4:
                limpiarFiltros();
                onFilterCancelled(false);
                break;
            case R.id.filter6:
                quitarUltimoFiltro();
                break;
            case R.id.sort_alphabetic:
                sortAlphabeticFab.setColorNormalResId(R.color.colorPrimary);
                sortImporteFab.setColorNormalResId(R.color.colorAccent);
                sortImporteFab.setImageResource(R.mipmap.sort_numeric);
                sortComprobanteFab.setColorNormalResId(R.color.colorAccent);
                sortComprobanteFab.setImageResource(R.mipmap.sort_alphabetic);
                sortNumericFab.setColorNormalResId(R.color.colorAccent);
                sortNumericFab.setImageResource(R.mipmap.ic_ascendent_sort);
                // Descending is ComprobanteModel's own ordering reversed, whatever order was last
                // applied; the ascending step uses that ordering.
                if (sortAlphabeticAscending) {
                    sortAlphabeticFab.setImageResource(R.mipmap.ic_descendent_sort);
                    Collections.sort(comprobantes, Collections.reverseOrder());
                } else {
                    sortAlphabeticFab.setImageResource(R.mipmap.ic_ascendent_sort);
                    Collections.sort(comprobantes);
                }
                // The sort runs in place on comprobantes, which is allComprobantes itself while no
                // company filter is on, so the unfiltered list is reordered too.
                comprobanteAdapter = new ComprobanteAdapter2(this, comprobantes, idComprobante != null && !mostrarTodosComprobantes, usuario, cliente, deudaPdfMessage, true, ocultarOpciones);
                recyclerView.removeAllViews();
                recyclerView.setAdapter(comprobanteAdapter);
                comprobanteAdapter.notifyDataSetChanged();
                // The flag flips after sorting, so the icon just set matches the order applied.
                sortAlphabeticAscending ^= true;
                break;
            case R.id.sort_comprobante:
                sortComprobanteFab.setColorNormalResId(R.color.colorPrimary);
                sortImporteFab.setColorNormalResId(R.color.colorAccent);
                sortImporteFab.setImageResource(R.mipmap.sort_numeric);
                sortNumericFab.setColorNormalResId(R.color.colorAccent);
                sortNumericFab.setImageResource(R.mipmap.ic_ascendent_sort);
                sortAlphabeticFab.setColorNormalResId(R.color.colorAccent);
                sortAlphabeticFab.setImageResource(R.mipmap.ic_ascendent_sort);
                // Comprobante sort: by formulario and then by the digits of nro, descending while
                // the flag is true.
                if (sortComprobanteAscending) {
                    sortComprobanteFab.setImageResource(R.mipmap.sort_alphabetic_reverse);
                    Collections.sort(comprobantes, formularioDescComparator);
                } else {
                    sortComprobanteFab.setImageResource(R.mipmap.sort_alphabetic);
                    Collections.sort(comprobantes, formularioAscComparator);
                }
                comprobanteAdapter = new ComprobanteAdapter2(this, comprobantes, idComprobante != null && !mostrarTodosComprobantes, usuario, cliente, deudaPdfMessage, true, ocultarOpciones);
                recyclerView.removeAllViews();
                recyclerView.setAdapter(comprobanteAdapter);
                comprobanteAdapter.notifyDataSetChanged();
                sortComprobanteAscending ^= true;
                break;
            case R.id.sort_importe:
                sortImporteFab.setColorNormalResId(R.color.colorPrimary);
                sortComprobanteFab.setColorNormalResId(R.color.colorAccent);
                sortComprobanteFab.setImageResource(R.mipmap.sort_alphabetic);
                sortNumericFab.setColorNormalResId(R.color.colorAccent);
                sortNumericFab.setImageResource(R.mipmap.ic_ascendent_sort);
                sortAlphabeticFab.setColorNormalResId(R.color.colorAccent);
                sortAlphabeticFab.setImageResource(R.mipmap.ic_ascendent_sort);
                // Importe sort: descending while the flag is true, ascending otherwise.
                if (sortImporteAscending) {
                    sortImporteFab.setImageResource(R.mipmap.sort_numeric_reverse);
                    Collections.sort(comprobantes, importeDescComparator);
                } else {
                    sortImporteFab.setImageResource(R.mipmap.sort_numeric);
                    Collections.sort(comprobantes, importeAscComparator);
                }
                comprobanteAdapter = new ComprobanteAdapter2(this, comprobantes, idComprobante != null && !mostrarTodosComprobantes, usuario, cliente, deudaPdfMessage, true, ocultarOpciones);
                recyclerView.removeAllViews();
                recyclerView.setAdapter(comprobanteAdapter);
                comprobanteAdapter.notifyDataSetChanged();
                sortImporteAscending ^= true;
                break;
            case R.id.sort_numeric:
                sortNumericFab.setColorNormalResId(R.color.colorPrimary);
                sortImporteFab.setColorNormalResId(R.color.colorAccent);
                sortImporteFab.setImageResource(R.mipmap.sort_numeric);
                sortComprobanteFab.setColorNormalResId(R.color.colorAccent);
                sortComprobanteFab.setImageResource(R.mipmap.sort_alphabetic);
                sortAlphabeticFab.setColorNormalResId(R.color.colorAccent);
                sortAlphabeticFab.setImageResource(R.mipmap.ic_ascendent_sort);
                // The due-date sort orders latest first on its first click, since
                // sortNumericAscending starts true.
                if (sortNumericAscending) {
                    sortNumericFab.setImageResource(R.mipmap.ic_descendent_sort);
                    Collections.sort(comprobantes, dateDescComparator);
                } else {
                    sortNumericFab.setImageResource(R.mipmap.ic_ascendent_sort);
                    Collections.sort(comprobantes, dateAscComparator);
                }
                comprobanteAdapter = new ComprobanteAdapter2(this, comprobantes, idComprobante != null && !mostrarTodosComprobantes, usuario, cliente, deudaPdfMessage, true, ocultarOpciones);
                recyclerView.removeAllViews();
                recyclerView.setAdapter(comprobanteAdapter);
                comprobanteAdapter.notifyDataSetChanged();
                sortNumericAscending ^= true;
                break;
            default:
                break;
        }
    }

    /**
     * Requests updates with locationRequest; readings arrive in onLocationChanged, which keeps the
     * first one and stops.
     */
    @Override
    public final void onConnected(Bundle bundle) {
        Log.i("Login", "Location services connected.");
        // Without fine or coarse location permission no updates are requested.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    /**
     * A resolvable failure starts the platform's resolution screen with request code 9000; other
     * failures are only logged.
     */
    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("Login", "Location services connection failed with code " + result.getErrorCode());
        }
    }

    /**
     * Sets up the screen in order: views and buttons, the location client, the receipt state from
     * the intent or the edited receipt, configuration from the local database, the comprobante
     * list, totals, the pager and tabs, then the info dialogs. Later steps read fields set by
     * earlier ones.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.cliente_erecibo_act);
        // Phones are locked to portrait; tablets keep free rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        instance = this;
        sortAlphabeticAscending = true;
        // Filter state starts empty, meaning no filter.
        selectedEmpresas = new ArrayList<>();
        selectedComprobantes = new ArrayList<>();
        previousEmpresas = new ArrayList<>();
        previousComprobantes = new ArrayList<>();
        empresaInterna = "";
        filtrosActivos = new ArrayList<>();
        filterStartDate = "";
        filterEndDate = "";
        previousFilterStartDate = "";
        previousFilterEndDate = "";
        ocultarOpciones = "";
        liEstado = (RelativeLayout) findViewById(R.id.li_estado);
        estadoText = (TextView) findViewById(R.id.estado);
        actionMenu = (FloatingActionMenu) findViewById(R.id.action_menu);
        sortAlphabeticFab = (FloatingActionButton) findViewById(R.id.sort_alphabetic);
        sortNumericFab = (FloatingActionButton) findViewById(R.id.sort_numeric);
        filterFechaFab = (FloatingActionButton) actionMenu.findViewById(R.id.filter);
        filterVencimientoFab = (FloatingActionButton) actionMenu.findViewById(R.id.filter2);
        filterVencimientoFab.setVisibility(View.VISIBLE);
        filterEmpresaFab = (FloatingActionButton) actionMenu.findViewById(R.id.filter3);
        filterEmpresaFab.setVisibility(View.VISIBLE);
        filterStockFab = (FloatingActionButton) actionMenu.findViewById(R.id.filter4);
        filterComprobanteFab = (FloatingActionButton) actionMenu.findViewById(R.id.filter6);
        FloatingActionButton stockFab = (FloatingActionButton) actionMenu.findViewById(R.id.filter_stock);
        sortImporteFab = (FloatingActionButton) findViewById(R.id.sort_importe);
        sortComprobanteFab = (FloatingActionButton) findViewById(R.id.sort_comprobante);
        filterFechaFab.setLabelText("Filtrar por fechas");
        filterVencimientoFab.setLabelText("Filtrar por fechas Vencimiento");
        stockFab.setVisibility(View.GONE);
        filterComprobanteFab.setVisibility(View.GONE);
        sortImporteFab.setVisibility(View.VISIBLE);
        sortComprobanteFab.setVisibility(View.VISIBLE);
        // The separate descending sort buttons are hidden; clicking a sort button again reverses
        // its order instead.
        findViewById(R.id.sort_alphabeticDesc).setVisibility(View.GONE);
        findViewById(R.id.sort_numericDesc).setVisibility(View.GONE);
        ((FloatingActionButton) findViewById(R.id.sort_alphabeticDesc)).setLabelVisibility(View.GONE);
        ((FloatingActionButton) findViewById(R.id.sort_numericDesc)).setLabelVisibility(View.GONE);
        sortAlphabeticFab.setColorNormalResId(R.color.colorPrimary);
        sortAlphabeticFab.setImageResource(R.mipmap.ic_ascendent_sort);
        sortNumericFab.setImageResource(R.mipmap.ic_ascendent_sort);
        // All floating buttons report to onClick.
        sortAlphabeticFab.setOnClickListener(this);
        sortNumericFab.setOnClickListener(this);
        filterFechaFab.setOnClickListener(this);
        filterVencimientoFab.setOnClickListener(this);
        filterEmpresaFab.setOnClickListener(this);
        filterStockFab.setOnClickListener(this);
        filterComprobanteFab.setOnClickListener(this);
        sortImporteFab.setOnClickListener(this);
        sortComprobanteFab.setOnClickListener(this);

        // The send button stays hidden until the summary tab is shown.
        enviarReciboFab = (com.google.android.material.floatingactionbutton.FloatingActionButton) findViewById(R.id.fab_enviar_recibo);
        enviarReciboFab.hide();
        moneda = HelperApp.getCurrency(this);
        // Tapping the status line lists the active filters; codes "1" and "2" both print the
        // single shared bound pair.
        estadoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filtrosActivos.size() > 0) {
                    ArrayList<Pair<String, List<String>>> filterGroups = new ArrayList<>();
                    for (String s : filtrosActivos) {
                        switch (s) {
                            case "1":
                                ArrayList<String> rangoFecha = new ArrayList<>();
                                rangoFecha.add(filterStartDate + " - " + filterEndDate);
                                filterGroups.add(new Pair<String, List<String>>("Fecha", rangoFecha));
                                break;
                            case "2":
                                ArrayList<String> rangoVencimiento = new ArrayList<>();
                                rangoVencimiento.add(filterStartDate + " - " + filterEndDate);
                                filterGroups.add(new Pair<String, List<String>>("Fecha vencimineto", rangoVencimiento));
                                break;
                            case "3":
                                if (selectedEmpresas.size() > 0)
                                    filterGroups.add(new Pair<String, List<String>>("Empresas", selectedEmpresas));
                                if (selectedComprobantes.size() > 0)
                                    filterGroups.add(new Pair<String, List<String>>("Comprobantes", selectedComprobantes));
                                break;
                        }
                    }
                    HelperApp.buildFilterPopup(ClienteGeneracionReciboActivity.this, estadoText, filterGroups).show();
                }
            }
        });
        // Same effect as the clear-all button in the floating menu.
        quitarFiltrosText = (TextView) findViewById(R.id.quitarfiltros);
        quitarFiltrosText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limpiarFiltros();
                onFilterCancelled(false);
            }
        });
        quitarUltimoText = (TextView) findViewById(R.id.quitaultimo);
        quitarUltimoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitarUltimoFiltro();
            }
        });
        // On opening, the undo button shows only while the "quitar último" text is visible. On
        // closing, the toolbar actions return (all of them on tab 0, only home and cuenta
        // corriente elsewhere) and the floating menu is hidden until a filter or sort action opens
        // it again.
        actionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean isOpen) {
                if (isOpen) {
                    if (quitarUltimoText.getVisibility() == View.GONE) {
                        filterComprobanteFab.setVisibility(View.GONE);
                    } else {
                        filterComprobanteFab.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (viewPager.getCurrentItem() == 0)
                        ocultarIconosMenu(true);
                    else {
                        optionsMenu.findItem(R.id.action_home).setVisible(true);
                        MenuItem item2 = optionsMenu.findItem(R.id.action_cuentacorriente);
                        AppUtils.setMenuItemVisible(usuario, item2);
                    }
                    actionMenu.setVisibility(View.GONE);
                }
            }
        });
        sortAlphabeticFab.setLabelText("Ordenar por Fecha");
        sortNumericFab.setLabelText("Ordenar por Fecha Vencimiento");

        // The location client is built here and connected in onResume.
        GoogleApiClient.Builder d = new GoogleApiClient.Builder(this);
        d.addConnectionCallbacks(this);
        d.addOnConnectionFailedListener(this);
        d.addApi(LocationServices.API);
        googleApiClient = d.build();

        // Balanced accuracy, asked every 10 seconds and accepted as often as every second; only
        // the first reading after each connection is kept.
        LocationRequest request = LocationRequest.create();
        request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        request.setInterval(10000L);
        request.setFastestInterval(1000L);
        locationRequest = request;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new ReciboGenerationCloseListener(this));
        estadoEnable = "";
        Intent extras = getIntent();
        fromOrigin = extras.getIntExtra("from", 0);
        estadoEnable = extras.getStringExtra("enable");
        // The edited receipt comes from the "recibo" extra or, failing that, from
        // CommonUtils.sharedValue; a value of another type is dropped by the caught cast, leaving
        // null.
        reciboOriginal = extras.getParcelableExtra("recibo");
        if (reciboOriginal == null) {
            Object shared = CommonUtils.sharedValue;
            if (shared != null) {
                try {
                    reciboOriginal = (ReciboModel) shared;
                } catch (Exception ex) {
                }
            }
        }
        // The idinterno of the receipt being edited goes straight into the "generar_recibo"
        // preferences.
        if (reciboOriginal != null) {
            empresaInterna = reciboOriginal.empresainterna;
            SharedPreferences.Editor prf = getSharedPreferences("generar_recibo", Context.MODE_PRIVATE).edit();
            prf.putString("idinterno", reciboOriginal.idinterno);
            prf.apply();
        }
        // Efectivo prefers the edited receipt, then the extra, then a new one. The two texts below
        // prefer the extras over the edited receipt.
        efectivo = reciboOriginal != null ? reciboOriginal.efectivo : (extras.hasExtra("efectivo") ? (EfectivoModel) extras.getExtras().get("efectivo") : new EfectivoModel());
        comentarioInterno = extras.hasExtra("comentariointerno") ? extras.getStringExtra("comentariointerno") : ((reciboOriginal != null) ? reciboOriginal.comentariointerno : "");
        observaciones = extras.hasExtra("observaciones") ? extras.getStringExtra("observaciones") : ((reciboOriginal != null) ? reciboOriginal.observaciones : "");
        // For each payment list the edited receipt's array wins when present, then the extra, then
        // an empty list; the array is copied into an ArrayList so entries can be added.
        mercadoPagoTarjetas = extras.getParcelableArrayListExtra("mercadopago tarjeta");
        if (reciboOriginal != null && reciboOriginal.mercadoPagoTarjetas != null)
            mercadoPagoTarjetas = new ArrayList<>(Arrays.asList(reciboOriginal.mercadoPagoTarjetas));
        else if (mercadoPagoTarjetas == null)
            mercadoPagoTarjetas = new ArrayList<>();

        mercadoPagoQrs = extras.getParcelableArrayListExtra("mercadopago qr");
        if (reciboOriginal != null && reciboOriginal.mercadoPagoQrs != null)
            mercadoPagoQrs = new ArrayList<>(Arrays.asList(reciboOriginal.mercadoPagoQrs));
        else if (mercadoPagoQrs == null)
            mercadoPagoQrs = new ArrayList<>();

        cheques = extras.getParcelableArrayListExtra("cheques");
        if (reciboOriginal != null && reciboOriginal.cheques != null)
            cheques = new ArrayList<>(Arrays.asList(reciboOriginal.cheques));
        else if (cheques == null)
            cheques = new ArrayList<>();

        chequesElectronicos = extras.getParcelableArrayListExtra("cheques electronicos");
        if (reciboOriginal != null && reciboOriginal.chequeselectronicos != null)
            chequesElectronicos = new ArrayList<>(Arrays.asList(reciboOriginal.chequeselectronicos));
        else if (chequesElectronicos == null)
            chequesElectronicos = new ArrayList<>();

        retenciones = extras.getParcelableArrayListExtra("retenciones");
        if (reciboOriginal != null && reciboOriginal.retenciones != null)
            retenciones = new ArrayList<>(Arrays.asList(reciboOriginal.retenciones));
        else if (retenciones == null)
            retenciones = new ArrayList<>();

        transferencias = extras.getParcelableArrayListExtra("transferencias");
        if (reciboOriginal != null && reciboOriginal.transferencias != null)
            transferencias = new ArrayList<>(Arrays.asList(reciboOriginal.transferencias));
        else if (transferencias == null)
            transferencias = new ArrayList<>();

        descuentos = extras.getParcelableArrayListExtra("descuentos");
        if (reciboOriginal != null && reciboOriginal.descuentos != null)
            descuentos = new ArrayList<>(Arrays.asList(reciboOriginal.descuentos));
        else if (descuentos == null)
            descuentos = new ArrayList<>();

        isChequeScan = extras.getBooleanExtra("ischequescan", false);
        // comprobantes come from the "comprobantes" extra when present; otherwise the list is
        // loaded from the database below.
        comprobantes = extras.getParcelableArrayListExtra("comprobantes");
        comprobantes = (comprobantes == null ? new ArrayList<ComprobanteModel>() : comprobantes);

        // The "tab" extra picks the starting page; 0 shows the floating menu, 1 and 2 hide it, and
        // other values leave it as it is.
        selectedIndex = extras.hasExtra("tab") ? (Integer) extras.getExtras().get("tab") : 0;
        switch (selectedIndex) {
            case 0:
                mostrarMenuFab(false);
                break;
            case 1:
                mostrarMenuFab(true);
                break;
            case 2:
                mostrarMenuFab(true);
                break;
        }

        // The client comes from the edited receipt or the "cliente" extra; later steps read its
        // identifiers, so it must be present.
        cliente = reciboOriginal != null ? reciboOriginal.cliente : null;
        if (cliente == null) {
            cliente = (ClienteModel) extras.getParcelableExtra("cliente");
        }
        StringBuilder subtitle = new StringBuilder(" | Cliente: ");
        UiHelpers.appendClient(cliente, subtitle, " | ");
        clienteSubtitle = StringViewUtils.appendClientName(cliente, subtitle);
        // usuario must be in the extras; everything below reads its role and permissions.
        usuario = (UsuarioModel) extras.getParcelableExtra("usuario");

        homeOrigin = extras.getIntExtra("home", 0);
        AppDatabase dbHelper = AppDatabase.getInstance(ClienteGeneracionReciboActivity.this);
        // With a shared configuration every config row applies; otherwise only rows whose empresa
        // is the user's company.
        boolean shareConfig = dbHelper.isConfigShared(usuario.getPermisos().codigoempresa);

        Cursor appconfig = dbHelper.getTableRows("appconfig");
        if (appconfig != null && appconfig.moveToFirst()) {
            do {
                try {
                    // Column 1 holds each row as JSON with campo, empresa and valor; five campos
                    // are read, and a later matching row overwrites an earlier one.
                    JSONObject config = new JSONObject(appconfig.getString(1));
                    if (config.getString("campo").equals("DEUDACOMPPDF") && (shareConfig || config.getString("empresa").equals(usuario.getPermisos().codigoempresa))) {
                        deudaPdfMessage = config.getString("valor");
                    }
                    if (config.getString("campo").equals("PONDERA") && (shareConfig || config.getString("empresa").equals(usuario.getPermisos().codigoempresa))) {
                        ponderacionMessage = config.getString("valor");
                    }
                    if (config.getString("campo").equals("MJERECIBO") && (shareConfig || config.getString("empresa").equals(usuario.getPermisos().codigoempresa))) {
                        mensajeRecibo = config.getString("valor");
                    }
                    if (config.getString("campo").equals("SHOWALLCOMP") && (shareConfig || config.getString("empresa").equals(usuario.getPermisos().codigoempresa))) {
                        mostrarTodosComprobantes = config.getString("valor").equals("1");
                    }
                    if (config.getString("campo").equals("OCULTAROPCIONES") && (shareConfig || config.getString("empresa").equals(usuario.getPermisos().codigoempresa))) {
                        ocultarOpciones = config.getString("valor");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (appconfig.moveToNext());
        }
        if (appconfig != null) appconfig.close();
        // The user's company code, used for the company names and for the internal-company query.
        final String empresaref = usuario.getPermisos().codigoempresa;
        String nombreEmpresaDefault = "";
        ArrayList<String> nombres = new ArrayList<>();
        Cursor empresas = dbHelper.getTableRows("empresas");
        // moveToNext on a fresh cursor moves to its first row, so the loop starts there.
        if (empresas != null && empresas.moveToNext()) {
            do {
                try {
                    JSONObject empresa = new JSONObject(empresas.getString(1));
                    if (empresa.getString("codigo").equals(empresaref)) {
                        nombres.add(empresa.getString("nombre"));
                        nombreEmpresaDefault = empresa.getString("nombre");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (empresas.moveToNext());
        }
        if (empresas != null) empresas.close();
        // Internal companies of the user's company are appended, leaving out one named like the
        // default so it is not listed twice.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT nombre FROM empresasinternas WHERE empresa=? AND nombre !=? ", new String[]{empresaref, nombreEmpresaDefault});
        if (cursor != null && cursor.moveToFirst()) {
            do {
                nombres.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        empresasNombres = nombres;
        // A single picker for the session, configured each time enviarRecibo opens it.
        empresasDialog = new SearchListDialog();
        // Without comprobantes from the extras, the client's comprobantes are loaded by role: rol
        // "6" through getComprobantesByGira, rol "2" across all companies, any other for the
        // user's company. A failure is logged and leaves an empty list.
        if (comprobantes == null || comprobantes.size() <= 0) {
            try {
                comprobantes = new ArrayList<>();
                if (usuario.getRol().equals("6")) {
                    comprobantes = ComprobanteModel.fromCursor(dbHelper.getComprobantesByGira(usuario.getIdUsuario(), cliente.getIdentificador(), usuario.getPermisos().codigoempresa), this);
                } else if (usuario.getRol().equals("2")) {
                    comprobantes = ComprobanteModel.fromCursor(dbHelper.getComprobantes(cliente.getIdentificador(), "", ""), this);
                } else {
                    comprobantes = ComprobanteModel.fromCursor(dbHelper.getComprobantes(cliente.getIdentificador(), usuario.getPermisos().codigoempresa, ""), this);
                }
            } catch (Exception ex) {
                Log.e("ClienteGeneracionRecibo", ex.toString());
            }

            // For an edited receipt, each loaded entry with the same nro is swapped for the
            // receipt's saved entry, except the pago anticipado, and its importeParcial is zeroed
            // so the spreading starts again from scratch.
            if (reciboOriginal != null && reciboOriginal.comprobantes != null && reciboOriginal.comprobantes.length > 0) {
                for (int i = 0; i < reciboOriginal.comprobantes.length; i++) {
                    int c = -1;
                    for (int i2 = 0; i2 < comprobantes.size(); i2++) {
                        if (reciboOriginal.comprobantes[i].nro.equals(comprobantes.get(i2).nro) && !reciboOriginal.comprobantes[i].formulario.equals("PAGO ANTICIPADO")) {
                            c = i2;
                            break;
                        }
                    }
                    if (c != -1) {
                        reciboOriginal.comprobantes[i].importeParcial = 0.0;
                        comprobantes.set(c, reciboOriginal.comprobantes[i]);
                    }
                }
            }
        }
        // Oldest fecha first, and the larger importe first on the same date.
        Collections.sort(comprobantes, new FechaImporteComparator());

        idComprobante = extras.getStringExtra("id_comprobante");

        ArrayList<ComprobanteModel> tempComprobantes = new ArrayList<>();
        // A new receipt opened for one comprobante: the entry with that identificador is selected,
        // marked forcobrar, moved to the front and kept in tempComprobantes; the loop breaks right
        // after moving it, before the iterator is used again.
        if (reciboOriginal == null) {
            int pos = 0;
            for (ComprobanteModel comp : comprobantes) {
                if (idComprobante != null && idComprobante.equals(comp.getIdentificador())) {
                    comp.seleccionado = true;
                    comp.forcobrar = true;
                    tempComprobantes.add(comp);
                    comprobantes.remove(pos);
                    comprobantes.add(0, comp);
                    break;
                }
                pos++;
            }
        } else {
            // Index loop: the list is reordered while it is walked
            for (int pos = 0; pos < comprobantes.size(); pos++) {
                ComprobanteModel comp = comprobantes.get(pos);
                for (ComprobanteModel compAux : reciboOriginal.comprobantes) {
                    // Each entry the receipt had selected, matched by nro, is selected again; one
                    // marked forcobrar is moved to the front and sets idComprobante to "", which
                    // narrows the list to such entries unless the config shows all.
                    if (compAux != null && compAux.nro.equals(comp.nro) && compAux.seleccionado) {
                        comp.seleccionado = true;
                        if (compAux.forcobrar) {
                            idComprobante = "";
                            comp.forcobrar = true;
                            tempComprobantes.add(comp);
                            comprobantes.remove(pos);
                            comprobantes.add(0, comp);
                            break;
                        }
                    }
                }
            }
        }
        // When the list is narrowed it holds only the entries gathered in tempComprobantes.
        mostrarTodosComprobantes = mostrarTodosComprobantes || idComprobante == null;
        if (!mostrarTodosComprobantes)
            comprobantes = tempComprobantes;

        try {
            limitePonderacion = Integer.parseInt(AppDatabase.getInstance(ClienteGeneracionReciboActivity.this)
                    .getConfigValue("LIMITEPONDERACION", usuario.getPermisos().codigoempresa));
        } catch (Exception ex) {
            limitePonderacion = 15;
        }
        // allComprobantes starts as the very same list object as comprobantes.
        allComprobantes = comprobantes;
        // Each session builds a new ReciboModel, even for an edit; guardarRecibo copies the edited
        // receipt's id, idinterno and number into it.
        recibo = new ReciboModel();
        recibo.setMensaje(mensajeRecibo);
        recibo.setEmpresa(usuario.getPermisos().codigoempresa);
        recibo.empresainterna = empresaInterna;

        appHelper = new HelperApp<>(this);
        // The client code used for drafts is the identificador, or the idweb when the
        // identificador is empty.
        clienteCodigo = cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador();
        // Totals and ponderacion are computed before the pager is built; comprobantesSeleccionados
        // is still null here because guardarRecibo has not run.
        recalcularTotales();
        calcularPonderacion();

        pagerAdapter = new CobroPagerAdapter(limitePonderacion, getSupportFragmentManager(), comprobantes, cheques, chequesElectronicos, retenciones, transferencias, efectivo, descuentos, mercadoPagoTarjetas, mercadoPagoQrs, usuario, cliente, reciboOriginal, fromOrigin, homeOrigin, isChequeScan, deudaPdfMessage,
                idComprobante != null && !mostrarTodosComprobantes, comentarioInterno, observaciones, comprobantesSeleccionados);
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(selectedIndex);
        // A limit of 3 keeps all three pages attached, which lets setupResumenViews and
        // actualizarResumenCards find page views through viewPager.
        viewPager.setOffscreenPageLimit(3);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        final ClienteGeneracionReciboActivity activity = this;
        // Every tab change recomputes totals and ponderacion before the page-specific work: the
        // list tab redraws the list and shows the floating menu, the payment tab fills the cards,
        // and the summary tab shows the send button and fills the summary.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                activity.viewPager.setCurrentItem(tab.getPosition());
                activity.recalcularTotales();
                activity.calcularPonderacion();
                switch (tab.getPosition()) {
                    case 0:
                        activity.isChequeScan = false;
                        activity.enviarReciboFab.hide();
                        activity.actualizarMenuItems();
                        activity.mostrarMenuFab(false);
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        break;
                    case 1:
                        activity.enviarReciboFab.hide();
                        activity.actualizarResumenCards();
                        activity.mostrarMenuFab(true);
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        break;
                    case 2:
                        activity.isChequeScan = false;
                        // The list and payment tabs keep the keyboard hidden; the summary tab
                        // forces it visible for its text fields.
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        activity.enviarReciboFab.show();
                        setupResumenViews(activity);
                        activity.mostrarMenuFab(true);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // When the screen opens on the payment tab, the cards are filled after layout, once the
        // pages exist.
        if (selectedIndex == 1)
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    actualizarResumenCards();
                }
            });

        // The first status line, without filters.
        actualizarFiltrosUI(false);

        enviarReciboFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmarPago();
            }
        });
        // The two info dialogs are built once; the ponderacion one uses the message as configured
        // above.
        AlertDialog.Builder info = new AlertDialog.Builder(this);
        info.setMessage(ponderacionMessage);
        info.setIcon(R.mipmap.ic_info_outline_black_24dp);
        info.setCustomTitle(HelperApp.createDialogTitle(this, "PONDERACIÓN", false, false));
        info.setCancelable(false);
        info.setPositiveButton(getString(R.string.txt_bonificacion_info_btn1),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        ponderacionDialog = info.create();
        AlertDialog.Builder info2 = new AlertDialog.Builder(this);
        info2.setMessage("Importe total ingresado, considerando todos los medios de cobro");
        info2.setIcon(R.mipmap.ic_info_outline_black_24dp);
        info2.setCustomTitle(HelperApp.createDialogTitle(this, "IMPORTE TOTAL", false, false));
        info2.setCancelable(false);
        info2.setPositiveButton(getString(R.string.txt_bonificacion_info_btn1),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        importeTotalDialog = info2.create();
        // With an idqr extra the screen shows the summary state at once: the send button appears,
        // the summary is filled after layout, the floating menu hides and a payment confirmation
        // is shown.
        String idmpqr = extras.getStringExtra("idqr");
        if (idmpqr != null && !idmpqr.equals("")) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            enviarReciboFab.show();
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    setupResumenViews(activity);
                }
            });
            mostrarMenuFab(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("El pago con QR se ha realizado correctamente.");
            builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        optionsMenu = menu;
        // The items are kept in fields for the tab and filter methods; cuenta corriente visibility
        // follows AppUtils.
        getMenuInflater().inflate(R.menu.menu_cliente_comprobantes, menu);
        filtroMenuItem = menu.findItem(R.id.action_filtro);
        sortMenuItem = menu.findItem(R.id.action_sort);
        sincMenuItem = menu.findItem(R.id.action_sinc);
        MenuItem item2 = menu.findItem(R.id.action_cuentacorriente);
        AppUtils.setMenuItemVisible(usuario, item2);
        // When the screen opens on the payment-method tab, the list-only actions start hidden and
        // its information action shows.
        if (selectedIndex == 1) {
            filtroMenuItem.setVisible(false);
            sortMenuItem.setVisible(false);
            sincMenuItem.setVisible(false);
            menu.findItem(R.id.action_seleccionar_todo).setVisible(false);
            menu.findItem(R.id.action_info).setVisible(true);
        }
        // With the alternate home setting the home item is adjusted through HelperApp.
        if (HelperApp.usesAlternateHome(this))
            HelperApp.setReturnToTaskItem(menu.findItem(R.id.action_home));
        return true;
    }

    /**
     * Clears the stored idinterno that onCreate and guardarRecibo set.
     */
    @Override
    public final void onDestroy() {
        SharedPreferences.Editor prf = getSharedPreferences("generar_recibo", Context.MODE_PRIVATE).edit();
        prf.putString("idinterno", "");
        prf.apply();
        super.onDestroy();
    }

    /**
     * Keeps the reading as text with six decimals in Locale.US, so a dot is the separator
     * (12.345678, for example), stamps the time, then removes updates and disconnects, so later
     * readings do not replace it until the next onResume connects again.
     */
    @Override
    public final void onLocationChanged(Location location) {
        Log.d("Login", location.toString());
        (localizacion = new LocalizacionModel()).lat = String.format(Locale.US, "%f", Double.valueOf(location.getLatitude()));
        localizacion.lng = String.format(Locale.US, "%f", Double.valueOf(location.getLongitude()));
        localizacion.date = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        Log.i("[GPS]", String.format("La nueva ubicación es: %s, %s", localizacion.lat, localizacion.lng));
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }
    }

    /**
     * Every action ends in super.onOptionsItemSelected. The filter and sort actions open the
     * floating menu with only their own buttons visible.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_cuentacorriente:
                // Cuenta corriente opens FichaActivity for this client with from set to -1.
                Intent i = new Intent(this, FichaActivity.class);
                i.putExtra("usuario", usuario);
                i.putExtra("cliente", cliente);
                i.putExtra("from", -1);
                i.putExtra("from", -1);
                startActivity(i);
                break;
            // The toolbar actions hide while the floating menu shows the filter buttons.
            case R.id.action_filtro:
                ocultarIconosMenu(false);
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                sortImporteFab.setVisibility(View.GONE);
                sortImporteFab.setLabelVisibility(View.GONE);
                sortComprobanteFab.setVisibility(View.GONE);
                sortComprobanteFab.setLabelVisibility(View.GONE);
                sortAlphabeticFab.setVisibility(View.GONE);
                sortAlphabeticFab.setLabelVisibility(View.GONE);
                sortNumericFab.setVisibility(View.GONE);
                sortNumericFab.setLabelVisibility(View.GONE);
                filterFechaFab.setVisibility(View.VISIBLE);
                filterFechaFab.setLabelVisibility(View.VISIBLE);
                filterVencimientoFab.setVisibility(View.VISIBLE);
                filterVencimientoFab.setLabelVisibility(View.VISIBLE);
                filterEmpresaFab.setVisibility(View.VISIBLE);
                filterEmpresaFab.setLabelVisibility(View.VISIBLE);
                filterStockFab.setVisibility(View.VISIBLE);
                filterStockFab.setLabelVisibility(View.VISIBLE);
                filterComprobanteFab.setVisibility(View.VISIBLE);
                filterComprobanteFab.setLabelVisibility(View.VISIBLE);
                break;
            // Home goes to the alternate home when that setting is on, otherwise to the home for
            // the user's screen type.
            case R.id.action_home:
                if (HelperApp.usesAlternateHome(this)) {
                    HelperApp.openAlternateHome(this, usuario);
                    break;
                }
                HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);
                break;
            case R.id.action_info:
                // The info text gains a paragraph on discount-first coverage when the user has the
                // discount payment permission.
                String inf = "- Para editar o visualizar los medios de pago previamente cargados debe mantener presionado sobre el item correspondiente.";
                if (usuario.getPermisos().isDescuentoMedioPago()) {
                    inf += "<br><br>- A la hora de cubrir los comprobantes, CobrosApp utiliza en primera instancia los descuentos y luego el resto de los medios de pago. Dichos comprobantes se van a cubrir desde el más antiguo hacia el más reciente. Se sugiere como buena práctica cargar primero los descuentos.";
                }
                AlertDialog ai = HelperApp.createMessageDialog(this, inf, "Entendido", "");
                ai.setOnShowListener(new DialogShowListener3(ai, 1));
                ai.show();
                break;
            // Blocked while a general discount exists or while empresasFiltro holds more than one
            // company. Selecting marks every entry of comprobantes; deselecting leaves entries
            // that carry a discount selected. The flag then flips and the list is redrawn.
            case R.id.action_seleccionar_todo:
                if (HelperApp.hasDescuentoGeneral(descuentos)) {
                    HelperApp.createMessageDialog(this, "Existe un descuento general. Primero elimine el descuento general para poder seleccionar/deseleccionar todo", "Entendido", "").show();
                    break;
                }
                if (empresasFiltro.size() > 1) {
                    new HelperApp<>(this).showEmpresaMismatchWarning();
                    break;
                }
                for (int j = 0; j < comprobantes.size(); j++) {
                    if (seleccionarTodo)
                        comprobantes.get(j).seleccionado = true;
                    else {
                        if (!HelperApp.hasComprobanteDiscount(comprobantes.get(j).nro, descuentos))
                            comprobantes.get(j).seleccionado = seleccionarTodo;
                    }
                }
                seleccionarTodo ^= true;
                actualizarMenuItems();
                break;
            // The sync runs only with a connection; without one a toast says so.
            case R.id.action_sinc:
                if (HelperApp.isOnline(this, true)) {
                    (syncTask = new SincronizarComprobantesTask()).execute(new Void[0]);
                    break;
                }
                Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_sort:
                ocultarIconosMenu(false);
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                sortImporteFab.setVisibility(View.VISIBLE);
                sortImporteFab.setLabelVisibility(View.VISIBLE);
                sortComprobanteFab.setVisibility(View.VISIBLE);
                sortComprobanteFab.setLabelVisibility(View.VISIBLE);
                sortAlphabeticFab.setVisibility(View.VISIBLE);
                sortAlphabeticFab.setLabelVisibility(View.VISIBLE);
                sortNumericFab.setVisibility(View.VISIBLE);
                sortNumericFab.setLabelVisibility(View.VISIBLE);
                filterFechaFab.setVisibility(View.GONE);
                filterFechaFab.setLabelVisibility(View.GONE);
                filterVencimientoFab.setVisibility(View.GONE);
                filterVencimientoFab.setLabelVisibility(View.GONE);
                filterEmpresaFab.setVisibility(View.GONE);
                filterEmpresaFab.setLabelVisibility(View.GONE);
                filterStockFab.setVisibility(View.GONE);
                filterStockFab.setLabelVisibility(View.GONE);
                filterComprobanteFab.setVisibility(View.GONE);
                filterComprobanteFab.setLabelVisibility(View.GONE);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops location updates, unregisters both receivers, so a result broadcast while paused is
     * not handled here, and saves the draft.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.unregisterReceiver(generarReciboReceiver);
        broadcastManager.unregisterReceiver(recargarReciboReceiver);
        guardarReciboParcial();
    }

    /**
     * Only request code 1 is handled; a first result of 0, PERMISSION_GRANTED, is logged, and
     * anything else warns that clients cannot be located.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 1) {
            return;
        }
        if (grantResults[0] == 0) {
            Log.d("PERMISOS", "coarse location permission granted");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Funcionalidad limitada");
            builder.setMessage("Dado que el acceso ubicación no ha sido habilitado, esta aplicación no será capaz de localizar a los clientes");
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            builder.show();
        }
    }

    @Override
    public final void onResume() {
        // Connects the location client, registers the receivers for "Generar Recibo" and "recargar
        // recibo", saves the draft, then deletes the files listed in pendingFiles and starts a new
        // list.
        super.onResume();
        googleApiClient.connect();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter("Generar Recibo");
        broadcastManager.registerReceiver(generarReciboReceiver, filter);
        IntentFilter filter1 = new IntentFilter("recargar recibo");
        broadcastManager.registerReceiver(recargarReciboReceiver, filter1);
        guardarReciboParcial();
        if (pendingFiles != null) {
            for (int i = 0; i < pendingFiles.size(); i++) {
                if (((File) pendingFiles.get(i)).exists()) {
                    ((File) pendingFiles.get(i)).delete();
                }
            }
        }
        pendingFiles = new ArrayList<>();
    }

    /**
     * The picker's answer. Position 0 stands for the user's own company code; any other position
     * looks up the Id of the internal company whose name matches case-insensitively, or "" when
     * none does. The rest repeats the sending steps of enviarRecibo with the stored
     * enviarAlServidor flag.
     */
    @Override
    public final void onItemSelected(int position) {
        String codigoempresa = usuario.getPermisos().codigoempresa;
        if (position != 0) {
            SQLiteOpenHelper dbHelper = AppDatabase.getInstance(this);
            String nombre = empresasNombres.get(position);
            Cursor cursor = dbHelper.getReadableDatabase()
                    .rawQuery("SELECT Id as _id FROM empresasinternas WHERE UPPER(nombre)=UPPER(?)", new String[]{nombre});
            codigoempresa = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : "";
            if (cursor != null) cursor.close();
        }
        recibo.empresainterna = codigoempresa;
        guardarReciboParcial();
        if (localizacion != null) {
            recibo.usuario.setUbicacion(localizacion);
        }
        String textoBoton;
        if (reciboOriginal != null && !reciboOriginal.nroRecibo.equals("")) {
            if (estadoEnable != null && estadoEnable.equals("3")) {
                recibo.setEnable("3");
            }
            textoBoton = "Editar";
        } else {
            textoBoton = "Enviar";
        }
        agregarPagoAnticipado();
        enviarOGuardarRecibo(textoBoton, 0, enviarAlServidor);
    }

    /**
     * Current internal company, read by the picker.
     */
    @Override
    public final String getEmpresaSeleccionada() {
        return empresaInterna;
    }

    @Override
    public final ArrayList<String> getItems() {
        return empresasNombres;
    }

    @Override
    public final Currency getCurrency() {
        return moneda;
    }

    @Override
    public final void setEmpresaInterna(String selectedOption) {
        empresaInterna = selectedOption;
    }

    /**
     * Passes the entered total, both cheque lists, the selection and the client's pondera value to
     * HelperApp; the selection is null until guardarRecibo has run.
     */
    public final void calcularPonderacion() {
        ponderacion = HelperApp.calcularPonderacion(importeTotalIngresado, cheques, chequesElectronicos, comprobantesSeleccionados, cliente.getPondera());
    }

    @Override
    public final ArrayList<DescuentoModel> getDescuentos() {
        return descuentos;
    }

    @Override
    public final void onConnectionSuspended(int cause) {}

    /**
     * Clears the pending cheque scan so actualizarResumenCards does not open the cheque screen
     * again.
     */
    @Override
    public final void refreshPayments() {
        isChequeScan = false;
    }

    /**
     * Downloads the client's comprobantes, replaces the local rows and reloads the list.
     * doInBackground returns 1 on success, 0 when the server answers res "0", and -1 on an empty
     * answer or bad JSON; onPostExecute turns that into a toast or a refresh.
     */
    public final class SincronizarComprobantesTask extends AsyncTask<Void, Void, Integer> {
        public ProgressWaitDialog dialog;
        private ArrayList<ComprobanteModel> nuevosComprobantes;

        @Override
        public final Integer doInBackground(Void... params) {
            ClienteGeneracionReciboActivity activity = ClienteGeneracionReciboActivity.this;
            AppDatabase db = AppDatabase.getInstance(activity.getBaseContext());
            String authorization = HelperApp.getAuthorization(activity.getApplicationContext());
            Context context = activity.getApplicationContext();
            String server;
            // The server base URL is read as in generarPagoMercadoPago, with the same empty and
            // "ocupado" outcomes.
            try {
                Cursor cursor = AppDatabase.getInstance(context).getAppMaster("SERVER");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    server = cursor.getString(3);
                } else
                    server = "";
            } catch (Exception ex) {
                ex.printStackTrace();
                server = "ocupado";
            }

            int status = 0;
            String macAddr = HelperApp.getMacAddress();
            String empresa = activity.usuario.getPermisos().codigoempresa;
            String cliente = activity.cliente.getIdentificador();
            // A fixed fecha value is sent, and the server's list replaces every local comprobante
            // of this client.
            String fecha = "1900-00-00+00:00:00";
            String id = activity.usuario.getIdUsuario();
            String endpoint = String.format("%s%s?authorization=%s&mac=%s&empresa=%s&cliente=%s&fecha=%s&id=%s", server, "/apph/get/sinc/comprobantes", authorization, macAddr, empresa, cliente, fecha, id);
            String respuesta = HelperApp.readResponse(HelperApp.setMethod(HelperApp.openConnection(
                    HelperApp.createUrl(activity.getApplicationContext(), endpoint)
            ), "POST"));
            // An empty answer counts as a failure.
            if (!respuesta.isEmpty()) {
                try {
                    activity.getApplicationContext();
                    Object[] insert = HelperApp.prepareInsertStatement(db, "comprobantes");
                    SQLiteStatement stm = (SQLiteStatement) insert[0];
                    String tablePK = (String) insert[1];
                    JSONObject respuestaJson = new JSONObject(respuesta);
                    // An absent res, or any res other than "0", is taken as data; res "0" leaves
                    // status at 0.
                    if (!respuestaJson.has("res") || !respuestaJson.getString("res").equals("0")) {
                        JSONArray arr = respuestaJson.getJSONArray("comprobantes");
                        String date = AppDatabase.currentDateTime();
                        // Old rows are deleted before the new ones are inserted with one prepared
                        // statement, each keyed by the value of the table's primary-key field in
                        // its JSON.
                        db.deleteComprobantesByCliente(cliente);
                        for (int i = 0; i < arr.length(); i++) {
                            String json = arr.getString(i);
                            JSONObject jsonComp = new JSONObject(json);
                            db.insertRow(jsonComp.getString(tablePK), json, "comprobantes", stm, jsonComp, date);
                        }
                        ArrayList<ComprobanteModel> lista = new ArrayList<>();
                        // The list is reloaded with the same role rules as onCreate.
                        if (activity.usuario.getRol().equals("6"))
                            lista = ComprobanteModel.fromCursor(db.getComprobantesByGira(activity.usuario.getIdUsuario(), cliente, activity.usuario.getPermisos().codigoempresa), activity);
                        else if (activity.usuario.getRol().equals("2"))
                            lista = ComprobanteModel.fromCursor(db.getComprobantes(cliente, "", ""), activity);
                        else
                            lista = ComprobanteModel.fromCursor(db.getComprobantes(cliente, activity.usuario.getPermisos().codigoempresa, ""), activity);
                        // A null list from the loader becomes empty, so onPostExecute can iterate
                        // it.
                        nuevosComprobantes = (lista == null) ? new ArrayList<ComprobanteModel>() : lista;
                        status = 1;
                    }
                } catch (JSONException ex) {
                    Log.e("Login", "ClienteGeneracionRecibo " + ex.toString());
                    ex.printStackTrace();
                    status = -1;
                }
            } else {
                status = -1;
            }
            return status;
        }

        @Override
        public final void onPostExecute(Integer i) {
            ClienteGeneracionReciboActivity activity = ClienteGeneracionReciboActivity.this;
            // Nothing is touched once the activity is destroyed, including the dialog.
            if (!activity.isDestroyed()) {
                switch (i) {
                    case -1:
                        Toast.makeText(activity, "Ocurrió un inconveniente al obtener los datos. Vuelva a intentar.", Toast.LENGTH_SHORT).show();
                        break;
                    case 0:
                        Toast.makeText(activity, "No existen comprobantes para sincronizar.", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        // Selection survives the refresh: each new entry copies the seleccionado
                        // flag of an old entry with the same nro.
                        ArrayList<ComprobanteModel> tempComprobantes = new ArrayList<>(activity.comprobantes);
                        activity.comprobantes = nuevosComprobantes;
                        for (ComprobanteModel comp : activity.comprobantes) {
                            for (int k = 0; k < tempComprobantes.size(); k++) {
                                if (comp.nro.equals(tempComprobantes.get(k).nro)) {
                                    comp.seleccionado = tempComprobantes.get(k).seleccionado;
                                }
                            }
                        }
                        activity.allComprobantes = activity.comprobantes;
                        // The pager adapter's list is refilled in place rather than replaced.
                        activity.pagerAdapter.comprobantes.clear();
                        activity.pagerAdapter.comprobantes.addAll(activity.comprobantes);
                        activity.actualizarAdaptador(true, false);
                        // Filters are cleared last, so the new full list is what shows.
                        activity.limpiarFiltros();
                        activity.onFilterCancelled(false);
                        break;
                }
                // The dialog closes after any status.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }

        @Override
        public final void onPreExecute() {
            // Cancelling the dialog cancels the task; AsyncTask then calls onCancelled instead of
            // onPostExecute, so no refresh happens.
            dialog = new ProgressWaitDialog(ClienteGeneracionReciboActivity.this, ClienteGeneracionReciboActivity.this.getString(R.string.obteniendo_informacion), true);
            dialog.cancelCallback = new DialogCancelListener() {
                @Override
                public void onCancel() {
                    ClienteGeneracionReciboActivity.this.syncTask.cancel(true);
                }
            };
            dialog.show();
        }
    }

    /**
     * Fecha ascending; on the same date, or when a date fails to parse and comp stays 0, the
     * larger importe comes first. onCreate uses it to order the loaded list.
     */
    public final class FechaImporteComparator implements Comparator<ComprobanteModel> {
        @Override
        public int compare(ComprobanteModel o1, ComprobanteModel o2) {
            int comp = 0;
            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            try {
                comp = formatter.parse(HelperApp.formatDate(o1.fecha)).compareTo(formatter.parse(HelperApp.formatDate(o2.fecha)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (comp == 0) return o2.importe.compareTo(o1.importe);
            return comp;
        }
    }

    /**
     * The same ordering by due date; guardarRecibo and distribuirImporteComprobantes use it, so
     * older debts are covered first.
     */
    public final class VencimientoImporteComparator implements Comparator<ComprobanteModel> {
        @Override
        public int compare(ComprobanteModel o1, ComprobanteModel o2) {
            int comp = 0;
            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            try {
                comp = formatter.parse(HelperApp.formatDate(o1.fechaVencimieto)).compareTo(formatter.parse(HelperApp.formatDate(o2.fechaVencimieto)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (comp == 0) return o2.importe.compareTo(o1.importe);
            return comp;
        }
    }
}

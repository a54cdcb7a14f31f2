/*
 * Drives a three-page collection flow: page 0 lists the documents to collect, page 1 takes the
 * payment methods and page 2 summarises the totals and the remarks. The adapter's constructor
 * keeps the scalar values in instance fields, and getItem copies them into each new fragment's
 * argument Bundle. The payment lists and the weighting limit go into static fields instead, which
 * every CobroSectionFragment reads directly in onCreateView. Because those fields are static, all
 * pages see the lists of the most recently built adapter, and pages 1 and 2 need them set before
 * their views are created. The hosting context must implement CobroHost, and page 0 also needs the
 * activity to be a ClienteGeneracionReciboActivity.
 */
package com.gartevik.glisergo;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import adaptadores.ComprobanteAdapter2;
import adaptadores.StringViewUtils;
import adaptadores.UiHelpers;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import modelos.ChequeElectronicoModel;
import modelos.ChequeModel;
import modelos.ClienteModel;
import modelos.ComprobanteModel;
import modelos.Currency;
import modelos.DescuentoModel;
import modelos.EfectivoModel;
import modelos.MercadoPagoModelQr;
import modelos.MercadoPagoModelTarjeta;
import modelos.ReciboModel;
import modelos.RetencionModel;
import modelos.TransferenciasModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Returns a fragment corresponding to one of the sections/tabs/pages.
 * Flujo: Seleccion comprobantes, Pantalla de cobro, pantalla de resumen.
 */
@SuppressWarnings("deprecation")
public final class CobroPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    /**
     * Single cash entry. It reaches every page through the Bundle, and pages 1 and 2 add its
     * amount to the entered total.
     */
    public final EfectivoModel efectivo;
    public final ClienteModel cliente;
    public final UsuarioModel usuario;
    /**
     * Receipt being edited, if any. Page 2 fills its remarks fields from it and leaves them empty
     * when it is null.
     */
    public final ReciboModel recibo;
    public final String comentarioInterno;
    public final String observaciones;
    /**
     * The only non-final instance field here. The constructor overwrites this default, and the
     * value reaches page 0's list adapter through the Bundle.
     */
    public String compartirFacturas = "";
    /**
     * Documents shown on page 0. Page 1 counts the selected ones and totals what is due from this
     * list.
     */
    public final ArrayList<ComprobanteModel> comprobantes;
    public final int mpFrom;
    /**
     * Forwarded through the Bundle to page 0's list adapter.
     */
    public final boolean readOnly;
    public final int home;
    public final boolean isChequeScan;
    /**
     * Static upper limit for the cheque weighting. Pages 1 and 2 label the weighting 'correcta'
     * when the computed value does not exceed it. Because it is static, it holds the value given
     * to the last adapter built.
     */
    public static int ponderacionMaxima;
    /**
     * These static lists are never put into the Bundle, so pages 1 and 2 read them straight from
     * here. They must be non-null before those pages build their views. Null entries inside them
     * are skipped when summing.
     */
    public static ArrayList<ChequeModel> cheques;
    public static ArrayList<TransferenciasModel> transferencias;
    public static ArrayList<ChequeElectronicoModel> chequesElectronicos;
    public static ArrayList<RetencionModel> retenciones;
    public static ArrayList<DescuentoModel> descuentos;
    public static ArrayList<MercadoPagoModelTarjeta> mercadoPagoTarjetas;
    public static ArrayList<MercadoPagoModelQr> mercadoPagoQrs;
    /**
     * Used only for the weighting calculation, separately from the document list that page 0
     * shows.
     */
    public static ArrayList<ComprobanteModel> comprobantes2;


    /**
     * Stores every argument. ponderacionmaxima and the eight list arguments land in static fields,
     * so building a second adapter replaces the lists that fragments of the first one read. The
     * lists are stored as references, not copies, so changes the caller makes later are visible to
     * pages that create their views afterwards.
     */
    public CobroPagerAdapter(
            int ponderacionmaxima,
            androidx.fragment.app.FragmentManager fm,
            ArrayList<ComprobanteModel> comprobantes,
            ArrayList<ChequeModel> cheques,
            ArrayList<ChequeElectronicoModel> chequesElectronicos,
            ArrayList<RetencionModel> retenciones,
            ArrayList<TransferenciasModel> transferencias,
            EfectivoModel efectivo,
            ArrayList<DescuentoModel> descuentos,
            ArrayList<MercadoPagoModelTarjeta> mercadoPagoTarjeta,
            ArrayList<MercadoPagoModelQr> mercadoPagoQr,
            UsuarioModel usuario,
            ClienteModel cliente,
            ReciboModel recibo,
            int mpfrom,
            int home,
            boolean ischeque,
            String compartir,
            boolean readonly,
            String comentarioInterno,
            String observaciones,
            ArrayList<ComprobanteModel> comprobantes2) {

        // Uses the single-argument FragmentPagerAdapter constructor, which is deprecated; this is
        // what the class-level warning suppression covers.
        super(fm);

        // Assigned through this even though the field is static, so the value is shared by every
        // instance.
        this.ponderacionMaxima = ponderacionmaxima;
        this.comprobantes = comprobantes;
        this.cheques = cheques;
        this.chequesElectronicos = chequesElectronicos;
        this.retenciones = retenciones;
        this.transferencias = transferencias;
        this.efectivo = efectivo;
        this.comentarioInterno = comentarioInterno;
        this.observaciones = observaciones;
        this.descuentos = descuentos;
        this.mercadoPagoTarjetas = mercadoPagoTarjeta;
        this.mercadoPagoQrs = mercadoPagoQr;
        this.usuario = usuario;
        this.cliente = cliente;
        this.recibo = recibo;
        this.mpFrom = mpfrom;
        this.home = home;
        this.isChequeScan = ischeque;
        this.compartirFacturas = compartir;
        this.readOnly = readonly;
        this.comprobantes2 = comprobantes2;
    }

    /**
     * Creates a fresh fragment for the requested page and packs the adapter's instance values into
     * its arguments, so the framework can restore them when it re-creates the fragment. The Bundle
     * content is the same for all three pages except the section number. The static payment lists
     * are left out and are read by the fragment when it builds its view.
     */
    @Override
    public final Fragment getItem(int position) {

        Fragment fragment = new CobroSectionFragment();
        Bundle args = new Bundle();
        // Position 0, 1 or 2 decides which layout onCreateView inflates.
        args.putInt(CobroSectionFragment.ARG_SECTION_NUMBER, position);
        // putParcelableArrayList only accepts lists of Parcelable, so ComprobanteModel must
        // implement Parcelable. The same applies to the discount list below.
        args.putParcelableArrayList(CobroSectionFragment.ARG_COMPROBANTES, comprobantes);
        args.putParcelable(CobroSectionFragment.ARG_MEDIPAGO_EFECTIVO, efectivo);
        args.putString(CobroSectionFragment.ARG_MEDIOPAGO_COMENTARIO_INTERNO, comentarioInterno);
        args.putString(CobroSectionFragment.ARG_MEDIOPAGO_OBSERVACIONES, observaciones);
        args.putParcelableArrayList(CobroSectionFragment.ARG_MEDIOPAGO_DESCUENTO, descuentos);
        args.putParcelable(CobroSectionFragment.ARG_USUARIO, usuario);
        args.putParcelable(CobroSectionFragment.ARG_CLIENTE, cliente);
        args.putParcelable(CobroSectionFragment.ARG_RECIBO, recibo);
        args.putInt(CobroSectionFragment.ARG_FROM, mpFrom);
        args.putInt(CobroSectionFragment.ARG_HOME, home);
        args.putBoolean(CobroSectionFragment.ARG_ISCHEQUE, isChequeScan);
        args.putString(CobroSectionFragment.ARG_COMPARTIR_FACTURAS, compartirFacturas);
        args.putBoolean(CobroSectionFragment.ARG_READONLY, readOnly);

        // The arguments have to be set here because onCreateView reads them without any fallback.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fixed at three pages, matching the positions 0 to 2 that getPageTitle and onCreateView
     * handle.
     */
    @Override
    public final int getCount() {
        return 3;
    }

    /**
     * Tab labels for the three pages. Any other position falls through the switch and returns
     * null.
     */
    @Override
    public final CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "COMPROBANTES";
            case 1:
                return "PAGO";
            case 2:
                return "FINALIZAR";
        }
        return null;
    }


    /**
     * Contract the hosting context must meet. onCreateView casts the container's context to this
     * type, which throws ClassCastException if the context does not implement it. getCurrency
     * supplies the symbol used in the amount labels on pages 1 and 2.
     */
    public interface CobroHost {
        void openActivity(Class clazz);

        void refreshPayments();

        Currency getCurrency();
    }

    /**
     * One page of the flow. All its state is filled in onCreateView from the arguments and from
     * the adapter's static lists. The listener classes for the cards receive this fragment
     * instance when they are constructed.
     */
    public static class CobroSectionFragment extends Fragment {

        /**
         * Keys of the argument Bundle. getItem and onCreateView must use the same key for each
         * value, or the read returns a default.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        private static final String ARG_COMPROBANTES = "comprobantes";
        private static final String ARG_MEDIPAGO_EFECTIVO = "mp_efectivo";
        private static final String ARG_MEDIOPAGO_COMENTARIO_INTERNO = "mp_comentario_interno";
        private static final String ARG_MEDIOPAGO_OBSERVACIONES = "mp_observaciones";
        private static final String ARG_MEDIOPAGO_DESCUENTO = "mp_descuento";
        private static final String ARG_USUARIO = "mp_usuario";
        private static final String ARG_CLIENTE = "mp_cliente";
        private static final String ARG_RECIBO = "mp_recibo";
        private static final String ARG_FROM = "mp_from";
        private static final String ARG_HOME = "home";
        private static final String ARG_ISCHEQUE = "ischequescan";
        private static final String ARG_COMPARTIR_FACTURAS = "compartirFacturas";
        private static final String ARG_READONLY = "readonly";
        /**
         * Host obtained by casting the container's context at the start of onCreateView.
         */
        public CobroHost activity;
        public RecyclerView recyclerView;
        public View rootView = null;
        /**
         * Number of documents whose seleccionado flag is set; it is counted on page 1 only.
         */
        public int cantidadSeleccionados = 0;
        public int mpFrom;
        public int home;
        /**
         * Replaced in onCreateView by the cash entry from the Bundle.
         */
        public EfectivoModel efectivo = new EfectivoModel();
        public ReciboModel recibo;
        public EditText observacionesInput, comentarioInternoInput;
        public TextInputLayout comentarioInternoLayout;
        public UsuarioModel usuario;
        public ClienteModel cliente;
        public String comentarioInterno = "";

        public String observaciones = "";
        public Double totalACobrar = 0.0d;
        /**
         * Amount due on page 1, computed by HelperApp.calculateTotal over the document list. It
         * also sets the progress bar's maximum.
         */
        public Double totalComprobantes = 0.0d;
        /**
         * Sum of every payment method, including retentions and discounts, computed for pages 1
         * and 2. Page 1 subtracts it from totalComprobantes to show the remaining balance.
         */
        public Double totalIngresado = 0.0d;
        public String compartirFacturas = "";

        /**
         * Retention amounts split by tipoRetencion '1' to '4'. A retention of any other type
         * counts only in totalRetenciones.
         */
        public Double retencion1 = 0.0d;
        public Double retencion2 = 0.0d;
        public Double retencion3 = 0.0d;
        public Double retencion4 = 0.0d;

        /**
         * Per-method subtotals. Each starts at zero and is added into totalIngresado once its loop
         * in onCreateView finishes.
         */
        public Double totalRetenciones = 0.0d;
        public Double totalCheques = 0.0d;
        public Double totalChequesElectronicos = 0.0d;
        public Double totalMercadoPagoTarjetas = 0.0d;
        public Double totalMercadoPagoQr = 0.0d;
        public Double totalTransferencias = 0.0d;

        public Double totalDescuentos = 0.0d;
        public ArrayList<ComprobanteModel> comprobantes;
        public ArrayList<DescuentoModel> descuentos = new ArrayList<>();
        public boolean readOnly;
        /**
         * Value of the OCULTAROPCIONES setting for page 0, passed on to the list adapter. It stays
         * empty when no matching configuration row is found.
         */
        public String ocultarOpciones;
        /**
         * Weighting from HelperApp.calcularPonderacion. It may be NaN, which the labels show as 0
         * and treat as within the limit.
         */
        public Double ponderacion = 0.0d;

        /**
         * Set on page 1 only. Its maximum is the rounded amount due and its progress is the
         * rounded amount entered.
         */
        public ProgressBar progressBar;

        /**
         * Each payment method has a card plus its add image, set only on page 1. The add image and
         * the card each receive a listener built with this fragment.
         */
        public ImageView imageEfectivo;
        public CardView cardEfectivo;

        public ImageView imageDescuento;
        public CardView cardDescuento;

        public ImageView imageMercadoPagoTarjeta;
        public CardView cardMercadoPagoTarjeta;

        public ImageView imageMercadoPagoQr;
        public CardView cardMercadoPagoQr;

        public ImageView imageCheque;
        public TextView cantidadCheque;
        public TextView vencimientoCheque;
        public CardView cardCheque;

        public ImageView imageChequeElectronico;
        public TextView cantidadChequeElectronico;
        public TextView vencimientoChequeElectronico;
        public CardView cardChequeElectronico;

        public ImageView imageTransferencias;
        public CardView cardTransferencias;

        public ImageView imageRetenciones;
        public CardView cardRetenciones;

        /**
         * Summary labels on page 2: one per payment method, the two weighting lines and the grand
         * total.
         */
        public TextView textRetenciones;
        public TextView textCheque;
        public TextView textChequeElectronico;
        public TextView textPonderacionCheque;
        public TextView textPonderacionChequeElectronico;
        public TextView textTransferencias;
        public TextView textTotalEfectivo;
        public TextView textDescuento;
        public TextView textMercadoPagoTarjeta;
        public TextView textMercadoPagoQr;
        public TextView textTotal;


        /**
         * Public no-argument constructor the fragment framework needs to re-create the page. All
         * data arrives through setArguments.
         */
        public CobroSectionFragment() {
        }

        /**
         * Shows a warning that no Mercadopago account is set up, with a close button and a
         * configure button whose listener receives the fragment. The builder uses the fragment's
         * context, so the fragment must be attached when this is called.
         */
        public static void showNoAccountDialog(final CobroSectionFragment fragment) {
            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment.getContext());
            builder.setTitle("ATENCIÓN");
            builder.setMessage("No se encuentra una cuenta de Mercadopago.\nPuede configurarla desde el botón \"Configurar\", o desde el menú de la aplicación, opción Medios de cobro electrónicos.");
            builder.setPositiveButton("Cerrar", new DismissDialogListener3());
            builder.setNeutralButton("Configurar", new MercadoPagoClickListener(fragment));
            builder.show();
        }

        /**
         * Builds the view for one page in three steps: it reads the arguments, computes the totals
         * for pages 1 and 2 from the static lists, then inflates and fills the page's layout. On a
         * first call with a section outside 0 to 2, nothing is inflated and null is returned.
         */
        @Override
        public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            // Takes the host from the container's context, so the container must be non-null here.
            activity = (CobroHost) container.getContext();

            // The adapter's getItem() always sets the arguments; a fragment created without them fails
            // on this first read.
            final int section = getArguments().getInt(ARG_SECTION_NUMBER);
            // The values set by getItem. comprobantes may arrive null or empty, and page 0 then
            // loads the documents itself.
            comprobantes = getArguments().getParcelableArrayList(ARG_COMPROBANTES);
            efectivo = getArguments().getParcelable(ARG_MEDIPAGO_EFECTIVO);
            comentarioInterno = getArguments().getString(ARG_MEDIOPAGO_COMENTARIO_INTERNO);
            observaciones = getArguments().getString(ARG_MEDIOPAGO_OBSERVACIONES);
            descuentos = getArguments().getParcelableArrayList(ARG_MEDIOPAGO_DESCUENTO);
            usuario = getArguments().getParcelable(ARG_USUARIO);
            cliente = getArguments().getParcelable(ARG_CLIENTE);
            recibo = getArguments().getParcelable(ARG_RECIBO);
            mpFrom = getArguments().getInt(ARG_FROM);
            home = getArguments().getInt(ARG_HOME);
            getArguments().getBoolean(ARG_ISCHEQUE);
            compartirFacturas = getArguments().getString(ARG_COMPARTIR_FACTURAS);
            readOnly = getArguments().getBoolean(ARG_READONLY);
            // Reset on every call, so pages 1 and 2 keep it empty.
            ocultarOpciones = "";
            // Both the payment page and the summary page compute the same totals, so they show
            // matching figures. Example: retentions 100, cheques 500, cash 200 and discounts 50,
            // with nothing else, give totalIngresado 850.
            if (section == 1 || section == 2) {

                // Example: a retention of 100 with type '1' and one of 40 with type '9' give
                // totalRetenciones 140 and retencion1 100, while the other three buckets stay 0.
                for (RetencionModel retencion : retenciones) {
                    if (retencion != null) {
                        totalRetenciones += retencion.getImporteRetencion();
                        // Switching on a String throws NullPointerException if tipoRetencion is
                        // null.
                        switch (retencion.getTipoRetencion()) {
                            case "1":
                                retencion1 += retencion.getImporteRetencion();
                                break;
                            case "2":
                                retencion2 += retencion.getImporteRetencion();
                                break;
                            case "3":
                                retencion3 += retencion.getImporteRetencion();
                                break;
                            case "4":
                                retencion4 += retencion.getImporteRetencion();
                                break;
                        }
                    }
                }

                // UiHelpers.addDoubles folds each subtotal into the running total. The order is
                // retentions, cheques, electronic cheques, transfers, cash, discounts, card, then
                // QR.
                totalIngresado = UiHelpers.addDoubles(totalRetenciones, totalIngresado);

                // A cheque with a null amount is skipped. It still counts in cheques.size() on the
                // card label but adds nothing to totalCheques.
                for (ChequeModel cheque : cheques) {
                    if (cheque != null && cheque.getImporte() != null) {
                        totalCheques += cheque.getImporte();
                    }
                }

                CobroPagerAdapter.cheques = cheques;
                totalIngresado = UiHelpers.addDoubles(totalCheques, totalIngresado);

                // Follows the same rule as paper cheques: null entries and null amounts are
                // skipped.
                for (ChequeElectronicoModel chequeElectronico : chequesElectronicos) {
                    if (chequeElectronico != null && chequeElectronico.getImporte() != null) {
                        totalChequesElectronicos += chequeElectronico.getImporte();
                    }
                }

                CobroPagerAdapter.chequesElectronicos = chequesElectronicos;
                totalIngresado = UiHelpers.addDoubles(totalChequesElectronicos, totalIngresado);

                // Transfers with a null amount are skipped, like cheques.
                for (TransferenciasModel transferencia : transferencias) {
                    if (transferencia != null && transferencia.getImporte() != null) {
                        totalTransferencias += transferencia.getImporte();
                    }
                }

                totalIngresado = UiHelpers.addDoubles(totalTransferencias, totalIngresado);
                // Cash is a single entry, so its amount is added directly, with no loop.
                totalIngresado += efectivo.getImporte();


                // Discounts count toward the entered total, so they lower the remaining balance
                // shown on page 1 just as a payment does.
                for (DescuentoModel descuento : descuentos) {
                    if (descuento != null) {
                        totalDescuentos = totalDescuentos + descuento.getImporte();
                    }
                }

                totalIngresado = UiHelpers.addDoubles(totalDescuentos, totalIngresado);

                // Card payments with a null amount are skipped.
                for (MercadoPagoModelTarjeta mercadoPagoTarjeta : mercadoPagoTarjetas) {
                    if (mercadoPagoTarjeta != null && mercadoPagoTarjeta.getImporte() != null

                            ) {
                        totalMercadoPagoTarjetas = totalMercadoPagoTarjetas + mercadoPagoTarjeta.getImporte();
                    }
                }

                totalIngresado = UiHelpers.addDoubles(totalMercadoPagoTarjetas, totalIngresado);

                // QR payments with a null amount are skipped.
                for (MercadoPagoModelQr mercadoPagoQr : mercadoPagoQrs) {
                    if (mercadoPagoQr != null && mercadoPagoQr.getImporte() != null

                            ) {
                        totalMercadoPagoQr = totalMercadoPagoQr + mercadoPagoQr.getImporte();
                    }
                }

                totalIngresado = UiHelpers.addDoubles(totalMercadoPagoQr, totalIngresado);
                // Computes the weighting from the entered total, both cheque lists, comprobantes2
                // and the client's pondera value. The page's own document list is not used here,
                // and cliente must be non-null.
                ponderacion = HelperApp.calcularPonderacion(totalIngresado, cheques, chequesElectronicos, comprobantes2, cliente.getPondera());
            }
            // Payment page: each card shows a count and a total, and the bottom area shows
            // progress toward the amount due.
            if (section == 1) {
                rootView = inflater.inflate(R.layout.cliente_erecibo_mediopago_act, container, false);


                // Example: three documents with two selected give cantidadSeleccionados 2 for the
                // progress text.
                if (null != comprobantes) {
                    for (int i = 0; i < comprobantes.size(); i++) {
                        if (comprobantes.get(i).seleccionado) {
                            cantidadSeleccionados++;
                        }
                    }
                }

                totalComprobantes = HelperApp.calculateTotal(comprobantes, false, true);

                // The add image opens cash entry. Unlike the other cards, this one has no
                // long-click listener.
                cardEfectivo = rootView.findViewById(R.id.cardViewEfectivo);
                imageEfectivo = cardEfectivo.findViewById(R.id.card_image_add);
                ((TextView) cardEfectivo.findViewById(R.id.card_total)).setText(getString(R.string.totalingresado) + HelperApp.formatAmount(this.getContext(), efectivo.getImporte()));
                imageEfectivo.setOnClickListener(new EfectivoClickListener(this));

                cardDescuento = rootView.findViewById(R.id.cardViewDescuento);
                imageDescuento = cardDescuento.findViewById(R.id.card_image_add);
                ((TextView) cardDescuento.findViewById(R.id.card_total)).setText(getString(R.string.cantidadingresada) + " " + descuentos.size() + " | " + getString(R.string.totalingresado) + " " + activity.getCurrency().getSymbol() + HelperApp.formatAmount(this.getContext(), totalDescuentos));
                imageDescuento.setOnClickListener(new DescuentoClickListener(this));
                cardDescuento.setOnLongClickListener(new ClienteLongClickListener(this));
                // The discount card is shown only when the user's permissions allow discounts as a
                // payment method. Its listeners are attached either way.
                if (usuario.getPermisos().isDescuentoMedioPago()) {
                    cardDescuento.setVisibility(View.VISIBLE);
                } else {
                    cardDescuento.setVisibility(View.GONE);
                }


                cardMercadoPagoTarjeta = rootView.findViewById(R.id.cardViewMercadoPagoTarjeta);
                imageMercadoPagoTarjeta = cardMercadoPagoTarjeta.findViewById(R.id.card_image_add);
                ((TextView) cardMercadoPagoTarjeta.findViewById(R.id.card_cantidad)).setText(getString(R.string.cantidadingresada) + " " + mercadoPagoTarjetas.size() + " | " + getString(R.string.totalingresado) + " " + activity.getCurrency().getSymbol() + HelperApp.formatAmount(this.getContext(), totalMercadoPagoTarjetas));
                imageMercadoPagoTarjeta.setOnClickListener(new MercadoPagoTarjetaClickListener(this));
                cardMercadoPagoTarjeta.setOnLongClickListener(new MercadoPagoTarjetaLongClickListener(this));

                cardMercadoPagoQr = rootView.findViewById(R.id.cardViewMercadoPagoQr);
                imageMercadoPagoQr = cardMercadoPagoQr.findViewById(R.id.card_image_add);
                ((TextView) cardMercadoPagoQr.findViewById(R.id.card_cantidad)).setText(getString(R.string.cantidadingresada) + " " + mercadoPagoQrs.size() + " | " + getString(R.string.totalingresado) + " " + activity.getCurrency().getSymbol() + HelperApp.formatAmount(this.getContext(), totalMercadoPagoQr));
                imageMercadoPagoQr.setOnClickListener(new MercadoPagoQrClickListener(this));
                cardMercadoPagoQr.setOnLongClickListener(new LongPressQrListener(this));

                // The paper cheque card has a second line that shows the weighting against the
                // limit.
                cardCheque = rootView.findViewById(R.id.cardViewCheque);
                imageCheque = cardCheque.findViewById(R.id.card_image_add);
                cantidadCheque = cardCheque.findViewById(R.id.card_cantidad);
                vencimientoCheque = cardCheque.findViewById(R.id.card_vencimiento);
                cantidadCheque.setText(getString(R.string.cantidadingresada) + " " + cheques.size() + " | " + getString(R.string.totalingresado) + " " + activity.getCurrency().getSymbol() + HelperApp.formatAmount(this.getContext(), totalCheques));
                // The test is written as not-greater so that a NaN weighting, for which every
                // comparison is false, still reads 'correcta'. Example: weighting 32.5 with limit
                // 30 shows 'Ponderación incorrecta (32.50/30)', while 30.0 with limit 30 shows
                // 'correcta'.
                String ponderchequeStyle = "incorrecta";
                if (!(ponderacion > ponderacionMaxima)) {
                    ponderchequeStyle = "correcta";
                }
                // The ternary mixes an int 0 with a Double, so Java promotes both to double and
                // %.2f receives 0.0. String.format uses the default locale, so the decimal
                // separator may be a comma.
                vencimientoCheque.setText(String.format("Ponderación %s (%.2f/%d)", ponderchequeStyle, (Double.isNaN(ponderacion) ? 0 : ponderacion), ponderacionMaxima));
                imageCheque.setOnClickListener(new ChequePaymentClickListener(this));
                cardCheque.setOnLongClickListener(new ChequeVerLongClickListener(this));
                cardChequeElectronico = rootView.findViewById(R.id.cardViewChequeElectronico);
                imageChequeElectronico = cardChequeElectronico.findViewById(R.id.card_image_add);
                cantidadChequeElectronico = cardChequeElectronico.findViewById(R.id.card_cantidad);
                vencimientoChequeElectronico = cardChequeElectronico.findViewById(R.id.card_vencimiento);
                cantidadChequeElectronico.setText(getString(R.string.cantidadingresada) + " " + chequesElectronicos.size() + " | " + getString(R.string.totalingresado) + " " + activity.getCurrency().getSymbol() + HelperApp.formatAmount(this.getContext(), totalChequesElectronicos));
                // Uses the same rule and the same weighting value as the paper cheque card, so
                // both cards always agree.
                String pondercheqElecStyle = "incorrecta";
                if (!(ponderacion > ponderacionMaxima)) {
                    pondercheqElecStyle = "correcta";
                }
                vencimientoChequeElectronico.setText(String.format("Ponderación %s (%.2f/%d)", pondercheqElecStyle, (Double.isNaN(ponderacion) ? 0 : ponderacion), ponderacionMaxima));
                imageChequeElectronico.setOnClickListener(new ChequeElectronicoClickListener(this));
                cardChequeElectronico.setOnLongClickListener(new ReceiptLongClickListener(this));

                cardTransferencias = rootView.findViewById(R.id.cardViewTransferencias);
                imageTransferencias = cardTransferencias.findViewById(R.id.card_image_add);
                ((TextView) cardTransferencias.findViewById(R.id.card_cantidad)).setText(getString(R.string.cantidadingresada) + " " + transferencias.size() + " | " + getString(R.string.totalingresado) + " " + activity.getCurrency().getSymbol() + HelperApp.formatAmount(this.getContext(), totalTransferencias));
                imageTransferencias.setOnClickListener(new TransferenciasClickListener(this));
                cardTransferencias.setOnLongClickListener(new TransferLongClickListener(this));

                cardRetenciones = rootView.findViewById(R.id.cardViewRetenciones);
                imageRetenciones = cardRetenciones.findViewById(R.id.card_image_add);
                ((TextView) cardRetenciones.findViewById(R.id.card_cantidad)).setText(getString(R.string.cantidadingresada) + " " + retenciones.size() + " | " + getString(R.string.totalingresado) + " " + activity.getCurrency().getSymbol() + HelperApp.formatAmount(this.getContext(), totalRetenciones));
                imageRetenciones.setOnClickListener(new RetencionesClickListener(this));
                cardRetenciones.setOnLongClickListener(new ClienteRetencionesLongClickListener(this));


                progressBar = rootView.findViewById(R.id.progressBarMedioPago);
                TextView textProgresBar = rootView.findViewById(R.id.progressBarTextMedioPago);
                // Example: due 1000 and entered 850 give a balance of 150. Paying more than is due
                // shows a negative balance.
                textProgresBar.setText(String.format(
                        "Cant. Comprobantes a Cobrar: %d\nImporte Total a Cobrar: %s\nImporte Total Ingresado: %s\nSaldo a Cobrar: %s",
                        cantidadSeleccionados,
                        activity.getCurrency().getSymbol() + HelperApp.formatAmount(this.getContext(), totalComprobantes),
                        activity.getCurrency().getSymbol() + HelperApp.formatAmount(this.getContext(), totalIngresado),
                        activity.getCurrency().getSymbol() + HelperApp.formatAmount(this.getContext(), totalComprobantes - totalIngresado)
                ));
                // ProgressBar takes ints, so both amounts are rounded: due 1000.4 and entered
                // 850.6 give a max of 1000 and a progress of 851. ProgressBar clamps progress to
                // the max, so an overpayment shows a full bar.
                progressBar.setMax((int) Math.round(totalComprobantes));
                progressBar.setProgress((int) Math.round(totalIngresado));
            } else if (section == 2) {
                // Summary page: read-only totals per payment method, the grand total and the
                // editable remarks.
                rootView = inflater.inflate(R.layout.cliente_erecibo_finalizar_act, container, false);
                textTotalEfectivo = (TextView) rootView.findViewById(R.id.card_efectivo_imprte);

                textDescuento = (TextView) rootView.findViewById(R.id.card_descuento_imprte);
                textMercadoPagoTarjeta = (TextView) rootView.findViewById(R.id.card_mercadopago_tarjeta_cantidad);
                textMercadoPagoQr = (TextView) rootView.findViewById(R.id.card_mercadopago_qr_cantidad);
                textRetenciones = (TextView) rootView.findViewById(R.id.card_rete_cantidad);
                textCheque = (TextView) rootView.findViewById(R.id.card_cheque_cantidad);
                textChequeElectronico = (TextView) rootView.findViewById(R.id.card_cheque_electronico_cantidad);
                textPonderacionCheque = (TextView) rootView.findViewById(R.id.card_cheque_ponderacion);
                textPonderacionChequeElectronico = (TextView) rootView.findViewById(R.id.card_cheque_electronico_ponderacion);
                textTransferencias = (TextView) rootView.findViewById(R.id.card_trans_cantidad);
                textTotal = (TextView) rootView.findViewById(R.id.card_importe_res_total);
                observacionesInput = (EditText) rootView.findViewById(R.id.resumen_observaciones);
                comentarioInternoInput = (EditText) rootView.findViewById(R.id.comentariointerno);
                TextInputLayout observacionesInputLayout = (TextInputLayout) rootView.findViewById(R.id.resumen_observacionestextinput);
                comentarioInternoLayout = (TextInputLayout) rootView.findViewById(R.id.comentariointernotextinput);

                textRetenciones.setText(getString(R.string.cantidadingresada) + " " + retenciones.size() + " | " + getString(R.string.totalingresado) + " " + activity.getCurrency().getSymbol() + HelperApp.formatAmount(this.getContext(), totalRetenciones));
                textTransferencias.setText(getString(R.string.cantidadingresada) + " " + transferencias.size() + " | " + getString(R.string.totalingresado) + " " + activity.getCurrency().getSymbol() + HelperApp.formatAmount(this.getContext(), totalTransferencias));
                // The cheque lines use their own fixed wording for the count, instead of the
                // cantidadingresada resource that the other lines use.
                textCheque.setText(String.format("Cantidad de Cheques: %s", cheques.size()) + " | " + getString(R.string.totalingresado) + " " + activity.getCurrency().getSymbol() + HelperApp.formatAmount(this.getContext(), totalCheques));
                textChequeElectronico.setText(String.format("Cantidad de Cheques: %s", chequesElectronicos.size()) + " | " + getString(R.string.totalingresado) + " " + activity.getCurrency().getSymbol() + HelperApp.formatAmount(this.getContext(), totalChequesElectronicos));
                textMercadoPagoTarjeta.setText(getString(R.string.cantidadingresada) + " " + mercadoPagoTarjetas.size() + " | " + getString(R.string.totalingresado) + " " + activity.getCurrency().getSymbol() + HelperApp.formatAmount(this.getContext(), totalMercadoPagoTarjetas));
                textMercadoPagoQr.setText(getString(R.string.cantidadingresada) + " " + mercadoPagoQrs.size() + " | " + getString(R.string.totalingresado) + " " + activity.getCurrency().getSymbol() + HelperApp.formatAmount(this.getContext(), totalMercadoPagoQr));
                // Applies the same weighting rule as page 1, including the NaN case.
                String ponderchequeStyle = "incorrecta";
                if (!(ponderacion > ponderacionMaxima)) {
                    ponderchequeStyle = "correcta";
                }
                textPonderacionCheque.setText(String.format("Ponderación %s (%.2f/%d)", ponderchequeStyle, (Double.isNaN(ponderacion) ? 0 : ponderacion), ponderacionMaxima));
                String pondercheqElecStyle = "incorrecta";
                if (!(ponderacion > ponderacionMaxima)) {
                    pondercheqElecStyle = "correcta";
                }
                textPonderacionChequeElectronico.setText(String.format("Ponderación %s (%.2f/%d)", pondercheqElecStyle, (Double.isNaN(ponderacion) ? 0 : ponderacion), ponderacionMaxima));

                textTotalEfectivo.setText(getString(R.string.totalingresado) + " " + activity.getCurrency().getSymbol() + HelperApp.formatAmount(this.getContext(), efectivo.getImporte()));

                // The discount row follows the same permission check as the discount card on page
                // 1.
                if (usuario.getPermisos().isDescuentoMedioPago()) {
                    rootView.findViewById(R.id.rel_descuento).setVisibility(View.VISIBLE);
                    textDescuento.setText(getString(R.string.cantidadingresada) + " " + descuentos.size() + " | " + getString(R.string.totalingresado) + " " + activity.getCurrency().getSymbol() + HelperApp.formatAmount(this.getContext(), totalDescuentos));

                    // The discount text turns red only when at least one discount has been
                    // entered.
                    if (descuentos.size() != 0) {
                        textDescuento.setTextColor(getResources().getColor(R.color.red));
                    }

                } else {
                    rootView.findViewById(R.id.rel_descuento).setVisibility(View.GONE);
                }
                // The grand total is totalIngresado, the same figure page 1 uses, so it includes
                // retentions and discounts.
                textTotal.setText(getString(R.string.impTotal) + " " + activity.getCurrency().getSymbol() + HelperApp.formatAmount(this.getContext(), totalIngresado));
                // The remarks fields are filled from the existing receipt, not from the
                // observaciones and comentarioInterno arguments read above.
                observacionesInput.setText(recibo != null ? recibo.observaciones : "");
                comentarioInternoInput.setText(recibo != null ? recibo.comentariointerno : "");

                // Role '2' hides the internal comment field and its label. The remarks field then
                // gets a bottom margin of 1000 pixels, since setMargins takes pixels. getRol must
                // be non-null.
                if (usuario.getRol().equals("2")) {
                    comentarioInternoLayout.setVisibility(View.GONE);
                    rootView.findViewById(R.id.txt_comentariointerno).setVisibility(View.GONE);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, 0, 1000);
                    observacionesInput.setLayoutParams(layoutParams);
                }

            } else if (section == 0) {
                // Document selection page: lists the documents and prepares the activity's company
                // and form filters.
                rootView = inflater.inflate(R.layout.cliente_erecibo_comprobantes_act, container, false);
                // When no documents arrive in the arguments, the list comes from
                // ComprobanteModel.fromCursor, called with a null cursor and the context.
                if (comprobantes == null || comprobantes.size() <= 0) {
                    comprobantes = new ArrayList<>();
                    AppDatabase.getInstance(getContext());
                    comprobantes = ComprobanteModel.fromCursor(null, getContext());
                }
                // Recupera la opción OCULTAROPCIONES de la configuración
                String codigoempresa = usuario.getPermisos().codigoempresa;
                // When the configuration is shared, a setting from any company applies. Otherwise
                // only rows whose empresa equals the user's codigoempresa count.
                AppDatabase appDatabase = AppDatabase.getInstance(getContext());
                boolean isConfigShared = appDatabase.isConfigShared(codigoempresa);

                // Each appconfig row holds a JSON object in column 1 with campo, empresa and valor
                // keys. A row that fails to parse or lacks a key is logged and skipped. If several
                // rows match, the last one read wins.
                Cursor cursor = appDatabase.getTableRows("appconfig");
                if (null != cursor && cursor.moveToFirst()) {
                    do {
                        try {
                            JSONObject jObject = new JSONObject(cursor.getString(1));
                            String campo = jObject.getString("campo");
                            if (campo.equals("OCULTAROPCIONES")) {
                                if (isConfigShared || jObject.getString("empresa").equals(codigoempresa)) {
                                    ocultarOpciones = jObject.getString("valor");
                                }
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
                // Closed whether or not any row was read.
                if (null != cursor) {
                    cursor.close();
                }

                recyclerView = rootView.findViewById(R.id.reciclador);
                recyclerView.setHasFixedSize(true);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(layoutManager);

                // The adapter gets the read-only flag, the user, the client, the sharing value and
                // the hidden-options setting.
                ComprobanteAdapter2 mAdapter = new ComprobanteAdapter2(getContext(), comprobantes, readOnly, usuario, cliente, compartirFacturas, true, ocultarOpciones);
                recyclerView.setAdapter(mAdapter);
                // Page 0 requires the activity to be a ClienteGeneracionReciboActivity, or this
                // cast throws ClassCastException. The activity shares this page's RecyclerView and
                // receives the filter lists.
                final ClienteGeneracionReciboActivity actr = ((ClienteGeneracionReciboActivity) getActivity());
                actr.recyclerView = this.recyclerView;
                // setLayoutManager keeps only the last manager set, so the one built by UiHelpers
                // replaces the LinearLayoutManager set above.
                final LinearLayoutManager llm = UiHelpers.createLayoutManager(this.recyclerView, true, 1);

                //then set this llm in recycler view.
                actr.recyclerView.setLayoutManager(llm);
                // The scroll listener is built with the activity rather than with this fragment.
                actr.recyclerView.addOnScrollListener(new RecyclerScrollListener(actr));

                // filtros de empresas y comprobantes
                actr.empresasFiltro = new ArrayList<String>();
                actr.comprobantesFiltro = new ArrayList<String>();
                actr.empresaComprobantesMap = new LinkedHashMap<String, ArrayList<String>>();
                // The filters are built from the activity's own comprobantes list, not this page's
                // list, and a null empresas or formulario makes toUpperCase throw. Example:
                // documents (a, fc), (A, nc) and (b, fc) give empresasFiltro A, A, B before
                // de-duplication and a map of A to [FC, NC] and B to [FC]. The LinkedHashMap keeps
                // companies in the order they first appear.
                for (ComprobanteModel comprobante : actr.comprobantes) {

                    final String empresa = comprobante.empresas.toUpperCase();
                    final String comprobante_text = comprobante.formulario.toUpperCase();
                    actr.empresasFiltro.add(empresa);
                    actr.comprobantesFiltro.add(comprobante_text);

                    //check if key already exists
                    if (actr.empresaComprobantesMap.containsKey(empresa)) {
                        //if yes, get the list associated to the key and add the value
                        ArrayList<String> l = actr.empresaComprobantesMap.get(empresa);

                        //  if comprobante value already exists in the key's list , dont add it
                        if (!l.contains(comprobante_text)) {
                            l.add(comprobante_text);
                            actr.empresaComprobantesMap.put(empresa, l);
                        }
                    } else {
                        //if no, create the list, add the value and put it in the map
                        ArrayList<String> comprobantesList = StringViewUtils.singletonList(comprobante_text);
                        actr.empresaComprobantesMap.put(empresa, comprobantesList);
                    }
                }
                // Each document adds its company and form whether or not they are already there,
                // so duplicates are removed only once the loop has finished.
                actr.empresasFiltro = HelperApp.removeDuplicates(actr.empresasFiltro);
                actr.comprobantesFiltro = HelperApp.removeDuplicates(actr.comprobantesFiltro);
            }
            // Returns the layout inflated for this section.
            return rootView;
        }

    }
}

/*
 * Holds one user's permission flags and settings as booleans and short strings. Gson fills it from
 * JSON by matching the @SerializedName keys, and Android rebuilds it from a Parcel. The
 * no-argument constructor gives every field a default, so a key missing from the JSON keeps its
 * default when Gson builds the object through that constructor. writeToParcel writes the fields in
 * a fixed order and the Parcel constructor reads them back in that same order, so the two lists
 * have to change together. Callers then read values through getters and change some of them
 * through setters, enable methods or the public fields.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PermisoModel implements Parcelable {

    /**
     * The permiso flags have no access modifier, so code in package modelos can read or write them
     * directly as well as through the isPermiso getters. Each one starts false in both
     * constructors and turns true only through JSON, a nonzero parcel byte, an enable method or a
     * direct write from the package.
     */
    @SerializedName("permisoEmitirPedido")
    boolean permisoEmitirPedido;

    @SerializedName("permisoConsultarPedido")
    boolean permisoConsultarPedido;

    @SerializedName("permisoTrazabilidad")
    boolean permisoTrazabilidad;

    @SerializedName("permisoAutorizacion")
    boolean permisoAutorizacion;

    @SerializedName("permisoEmitirPedidoAcopio")
    boolean permisoEmitirPedidoAcopio;

    @SerializedName("permisoConsultarPedidoAcopio")
    boolean permisoConsultarPedidoAcopio;

    @SerializedName("permisoEmitirPresupuesto")
    boolean permisoEmitirPresupuesto;

    @SerializedName("permisoConsultarPresupuesto")
    boolean permisoConsultarPresupuesto;

    @SerializedName("permisoEmitirRecibo")
    boolean permisoEmitirRecibo;

    @SerializedName("permisoConsultarRecibo")
    boolean permisoConsultarRecibo;

    @SerializedName("permisoConsultarGasto")
    boolean permisoConsultarGasto;

    @SerializedName("permisoCargarGasto")
    boolean permisoCargarGasto;

    @SerializedName("permisoListaStock")
    boolean permisoListaStock;

    @SerializedName("permisoListaPrecios")
    boolean permisoListaPrecios;

    @SerializedName("permisoProductoEstrella")
    boolean permisoProductoEstrella;

    @SerializedName("permisoProductoMasVendido")
    boolean permisoProductoMasVendido;

    @SerializedName("permisoClienteAlta")
    boolean permisoClienteAlta;

    @SerializedName("permisoClienteModificacion")
    boolean permisoClienteModificacion;

    @SerializedName("permisoClienteConsulta")
    boolean permisoClienteConsulta;

    @SerializedName("permisoClienteCtaCte")
    boolean permisoClienteCtaCte;

    @SerializedName("permisoMisFavoritos")
    boolean permisoMisFavoritos;

    @SerializedName("permisoTareas")
    boolean permisoTareas;

    @SerializedName("permisoBusinessIntelligence")
    boolean permisoBusinessIntelligence;

    @SerializedName("permisoMotivoNoCompra")
    boolean permisoMotivoNoCompra;

    @SerializedName("permisoDevoluciones")
    boolean permisoDevoluciones;

    /**
     * From here the fields are public, so any caller can overwrite them without a setter. Gson
     * fills them by key. The parcel round trip keeps their values, and a string that is null when
     * written comes back as null.
     */
    @SerializedName("p_pedidos_descuento")
    public String p_pedidos_descuento;

    @SerializedName("p_pedidos_bonificacion")
    public String p_pedidos_bonificacion;

    @SerializedName("p_presupuesto_descuento")
    public String p_presupuesto_descuento;

    @SerializedName("p_presupuesto_bonificacion")
    public String p_presupuesto_bonificacion;

    /**
     * These two public booleans are parceled as bytes right after p_presupuesto_bonificacion and
     * before p_main_mercadopago. That position must match between the writer and the reader.
     */
    @SerializedName("p_main_modifprecio")
    public boolean p_main_modifprecio;

    @SerializedName("p_main_clienteeventual")
    public boolean p_main_clienteeventual;

    @SerializedName("p_main_mercadopago")
    public String p_main_mercadopago;

    @SerializedName("p_main_todopago")
    public String p_main_todopago;

    @SerializedName("p_main_botones_unidadesybulto")
    public String p_main_botones_unidadesybulto;

    @SerializedName("p_pedidos_pedidossolicitar")
    public String p_pedidos_pedidossolicitar;

    @SerializedName("p_presupuesto_presupsolicitar")
    public String p_presupuesto_presupsolicitar;

    @SerializedName("p_comodato_solicitar")
    public String p_comodato_solicitar;

    @SerializedName("p_main_conformidadclienteremito")
    public String p_main_conformidadclienteremito;

    @SerializedName("p_pedidos_visualizacion")
    public String p_pedidos_visualizacion;

    @SerializedName("p_presupuesto_visualizacion")
    public String p_presupuesto_visualizacion;

    @SerializedName("p_comodato_visualizacion")
    public String p_comodato_visualizacion;

    @SerializedName("p_pedidos_editdelete")
    public String p_pedidos_editdelete;

    @SerializedName("p_recibos_editdelete")
    public String p_recibos_editdelete;

    /**
     * Returned as text by getCodigoEmpresa, with the no-argument default "0". A caller that needs
     * it as a number has to parse it, and the parse fails if JSON supplied non-numeric text or
     * null.
     */
    @SerializedName("codigoempresa")
    public String codigoempresa;

    /**
     * Only three string fields default to the empty string: this one and the two empresa default
     * names below. clearAllPermisos resets this one to empty.
     */
    @SerializedName("allpermisos")
    public String allpermisos;

    @SerializedName("aliasempresadefault")
    public String aliasempresadefault;

    @SerializedName("empresanamedefault")
    public String empresanamedefault;

    @SerializedName("p_main_guardar_reporte")
    public String p_main_guardar_reporte;

    /**
     * controldescuento and controllissta are parceled together, right after
     * p_main_guardar_reporte. controllissta keeps its spelling in the field, the JSON key and
     * getControlLissta.
     */
    @SerializedName("controldescuento")
    public String controldescuento;

    @SerializedName("controllissta")
    public String controllissta;

    /**
     * descuento2 to descuento5 default to "1", while most other string settings default to "0".
     * They are parceled as four consecutive strings after bonificacionbackend.
     */
    @SerializedName("descuento2")
    public String descuento2;

    @SerializedName("descuento3")
    public String descuento3;

    @SerializedName("descuento4")
    public String descuento4;

    @SerializedName("descuento5")
    public String descuento5;

    /**
     * This public boolean is parceled between controllissta and descuento2, in the middle of a run
     * of strings rather than beside the other booleans. Both writeToParcel and the Parcel
     * constructor keep it in that place.
     */
    @SerializedName("bonificacionbackend")
    public boolean bonificacionbackend;

    /**
     * From here the fields are private, so outside code reaches them only through the accessor
     * methods further down.
     */
    @SerializedName("autorizar")
    private boolean autorizar;

    @SerializedName("descuentomediopago")
    private boolean descuentomediopago;

    @SerializedName("encuestacualquiera")
    private boolean encuestacualquiera;

    @SerializedName("controllistacomodato")
    private boolean controllistacomodato;

    /**
     * The three comodato discount strings default to "0". They are returned unchanged by
     * getDescuentoComodato1 to getDescuentoComodato3, and no setter for them exists in this class.
     */
    @SerializedName("descuentocomodato1")
    private String descuentocomodato1;

    @SerializedName("descuentocomodato2")
    private String descuentocomodato2;

    @SerializedName("descuentocomodato3")
    private String descuentocomodato3;

    /**
     * Both cheque date settings default to the string "2", not "0". Their setters store any text
     * given without checking it.
     */
    @SerializedName("chequefechavto")
    private String chequefechavto;

    @SerializedName("chequefechaemi")
    private String chequefechaemi;

    /**
     * These filter and remission flags default to false and are parceled as one run of nine bytes,
     * in declaration order, between chequefechaemi and bonificacion1.
     */
    @SerializedName("linkcrearcliente")
    private boolean linkcrearcliente;

    @SerializedName("filtrodescuentopre")
    private boolean filtrodescuentopre;

    @SerializedName("filtroproveedores")
    private boolean filtroproveedores;

    @SerializedName("filtromascomprados")
    private boolean filtromascomprados;

    @SerializedName("filtrovisistas")
    private boolean filtrovisistas;

    @SerializedName("remitir")
    private boolean remitir;

    @SerializedName("detalleremision")
    private boolean detalleremision;

    @SerializedName("geolocalizar")
    private boolean geolocalizar;

    @SerializedName("pideempresainterna")
    private boolean pideempresainterna;

    @SerializedName("bonificacion1")
    private String bonificacion1;

    @SerializedName("bonificacion2")
    private String bonificacion2;

    /**
     * The recibo payment strings default to "0". In the parcel, verCardQR comes before them even
     * though it is declared after efectivoRecibo.
     */
    @SerializedName("chequeRecibo")
    private String chequeRecibo;

    @SerializedName("chequeElecRecibo")
    private String chequeElecRecibo;

    @SerializedName("retencionesRecibo")
    private String retencionesRecibo;

    @SerializedName("transfDepositoRecibo")
    private String transfDepositoRecibo;

    @SerializedName("mercadoPagoTarjetaRecibo")
    private String mercadoPagoTarjetaRecibo;

    @SerializedName("mercadoPagoQrRecibo")
    private String mercadoPagoQrRecibo;

    @SerializedName("efectivoRecibo")
    private String efectivoRecibo;

    @SerializedName("verCardQR")
    private String verCardQR;

    /**
     * The seven has flags are parceled as one run of bytes right after efectivoRecibo.
     * pedidoShowIvaTotal is declared after them but is written last, after bonificacion3 and
     * despreaut.
     */
    @SerializedName("hasdeuda")
    private boolean hasdeuda;

    @SerializedName("hasprovincia")
    private boolean hasprovincia;

    @SerializedName("haslocalidad")
    private boolean haslocalidad;

    @SerializedName("haslista")
    private boolean haslista;

    @SerializedName("hasversion")
    private boolean hasversion;

    @SerializedName("hasdeudavencida")
    private boolean hasdeudavencida;

    @SerializedName("hastipocliente")
    private boolean hastipocliente;

    @SerializedName("pedidoShowIvaTotal")
    private boolean pedidoShowIvaTotal;

    /**
     * Sets the defaults that JSON deserialization relies on. Gson calls a no-argument constructor
     * when one exists and then overwrites only the keys present in the JSON. For example, JSON
     * holding only "permisoEmitirPedido": true gives an object with that flag true,
     * p_pedidos_visualizacion "1111", hasdeuda true and every other permiso flag false.
     * bonificacion3 gets "0" from its field initializer, which runs before this body, and
     * despreaut keeps the Java default false.
     */
    public PermisoModel(){
        permisoEmitirPedido = false;
        permisoConsultarPedido =false;
        permisoTrazabilidad =false;
        permisoAutorizacion =false;
        permisoEmitirPedidoAcopio =false;
        permisoConsultarPedidoAcopio =false;
        permisoEmitirPresupuesto =false;
        permisoConsultarPresupuesto =false;
        permisoEmitirRecibo =false;
        permisoConsultarRecibo =false;
        permisoConsultarGasto =false;
        permisoCargarGasto =false;
        permisoListaStock =false;
        permisoListaPrecios =false;
        permisoProductoEstrella =false;
        permisoProductoMasVendido =false;
        permisoClienteAlta =false;
        permisoClienteModificacion =false;
        permisoClienteConsulta =false;
        permisoClienteCtaCte =false;
        permisoMisFavoritos =false;
        permisoTareas =false;
        permisoBusinessIntelligence =false;
        permisoMotivoNoCompra =false;
        permisoDevoluciones =false;
        // Several string settings default to runs of digits rather than a single character. This
        // class stores and parcels them only as text and never parses or splits them.
        p_pedidos_descuento = "0";
        p_pedidos_bonificacion = "0";
        p_presupuesto_descuento = "0";
        p_presupuesto_bonificacion = "0";
        p_main_modifprecio = false;
        p_main_clienteeventual = false;
        p_main_mercadopago = "00";
        p_main_todopago = "00";
        p_main_botones_unidadesybulto = "0";
        p_pedidos_pedidossolicitar = "0000000";
        p_presupuesto_presupsolicitar = "0000000";
        p_comodato_solicitar = "00000";
        p_main_conformidadclienteremito = "0";
        p_pedidos_visualizacion = "1111";
        p_presupuesto_visualizacion = "1111";
        p_comodato_visualizacion = "1111";
        p_pedidos_editdelete = "111";
        p_recibos_editdelete = "11";
        codigoempresa = "0";
        allpermisos = "";
        aliasempresadefault = "";
        empresanamedefault = "";
        p_main_guardar_reporte = "1";
        controldescuento = "0";
        controllissta = "0";
        descuento2 = "1";
        descuento3 = "1";
        descuento4 = "1";
        descuento5 = "1";
        bonificacionbackend = false;
        autorizar = false;
        descuentomediopago = false;
        encuestacualquiera = false;
        controllistacomodato = false;
        descuentocomodato1 = "0";
        descuentocomodato2 = "0";
        descuentocomodato3 = "0";
        chequefechavto = "2";
        chequefechaemi = "2";
        linkcrearcliente = false;
        filtrodescuentopre = false;
        filtroproveedores = false;
        filtromascomprados = false;
        filtrovisistas = false;
        remitir = false;
        detalleremision = false;
        geolocalizar = false;
        pideempresainterna = false;
        bonificacion1 = "0";
        bonificacion2 = "0";
        chequeRecibo = "0";
        chequeElecRecibo = "0";
        retencionesRecibo = "0";
        transfDepositoRecibo = "0";
        mercadoPagoTarjetaRecibo = "0";
        mercadoPagoQrRecibo = "0";
        efectivoRecibo = "0";
        verCardQR = "0";
        // These eight flags are the only booleans in the class that default to true. A JSON reply
        // that omits any of them leaves it on.
        hasdeuda = true;
        hasprovincia = true;
        haslocalidad = true;
        haslista = true;
        hasversion = true;
        hasdeudavencida = true;
        hastipocliente = true;
        pedidoShowIvaTotal = true;
    }

    /**
     * Rebuilds an instance from a parcel produced by writeToParcel. It first assigns the same
     * defaults as the no-argument constructor, then reads each field in writeToParcel's order.
     * Parcel values carry no names, so one read out of place takes another field's bytes and
     * shifts every read after it.
     */
    public PermisoModel(Parcel in) {
        permisoEmitirPedido = false;
        permisoConsultarPedido =false;
        permisoTrazabilidad =false;
        permisoAutorizacion =false;
        permisoEmitirPedidoAcopio =false;
        permisoConsultarPedidoAcopio =false;
        permisoEmitirPresupuesto =false;
        permisoConsultarPresupuesto =false;
        permisoEmitirRecibo =false;
        permisoConsultarRecibo =false;
        permisoConsultarGasto =false;
        permisoCargarGasto =false;
        permisoListaStock =false;
        permisoListaPrecios =false;
        permisoProductoEstrella =false;
        permisoProductoMasVendido =false;
        permisoClienteAlta =false;
        permisoClienteModificacion =false;
        permisoClienteConsulta =false;
        permisoClienteCtaCte =false;
        permisoMisFavoritos =false;
        permisoTareas =false;
        permisoBusinessIntelligence =false;
        permisoMotivoNoCompra =false;
        permisoDevoluciones =false;
        p_pedidos_descuento = "0";
        p_pedidos_bonificacion = "0";
        p_presupuesto_descuento = "0";
        p_presupuesto_bonificacion = "0";
        p_main_modifprecio = false;
        p_main_clienteeventual = false;
        p_main_mercadopago = "00";
        p_main_todopago = "00";
        p_main_botones_unidadesybulto = "0";
        p_pedidos_pedidossolicitar = "0000000";
        p_presupuesto_presupsolicitar = "0000000";
        p_comodato_solicitar = "00000";
        p_main_conformidadclienteremito = "0";
        p_pedidos_visualizacion = "1111";
        p_presupuesto_visualizacion = "1111";
        p_comodato_visualizacion = "1111";
        p_pedidos_editdelete = "111";
        p_recibos_editdelete = "11";
        codigoempresa = "0";
        allpermisos = "";
        aliasempresadefault = "";
        empresanamedefault = "";
        p_main_guardar_reporte = "1";
        controldescuento = "0";
        controllissta = "0";
        descuento2 = "1";
        descuento3 = "1";
        descuento4 = "1";
        descuento5 = "1";
        bonificacionbackend = false;
        autorizar = false;
        descuentomediopago = false;
        encuestacualquiera = false;
        controllistacomodato = false;
        descuentocomodato1 = "0";
        descuentocomodato2 = "0";
        descuentocomodato3 = "0";
        chequefechavto = "2";
        chequefechaemi = "2";
        linkcrearcliente = false;
        filtrodescuentopre = false;
        filtroproveedores = false;
        filtromascomprados = false;
        filtrovisistas = false;
        remitir = false;
        detalleremision = false;
        geolocalizar = false;
        pideempresainterna = false;
        bonificacion1 = "0";
        bonificacion2 = "0";
        chequeRecibo = "0";
        chequeElecRecibo = "0";
        retencionesRecibo = "0";
        transfDepositoRecibo = "0";
        mercadoPagoTarjetaRecibo = "0";
        mercadoPagoQrRecibo = "0";
        efectivoRecibo = "0";
        verCardQR = "0";
        hasdeuda = true;
        hasprovincia = true;
        haslocalidad = true;
        haslista = true;
        hasversion = true;
        hasdeudavencida = true;
        hastipocliente = true;
        pedidoShowIvaTotal = true;
        // Each boolean is one byte, and any nonzero byte reads as true. A written 1 therefore
        // gives true and a written 0 gives false.
        permisoEmitirPedido = in.readByte() != 0;
        permisoConsultarPedido = in.readByte() != 0;
        permisoTrazabilidad = in.readByte() != 0;
        permisoAutorizacion = in.readByte() != 0;
        permisoEmitirPedidoAcopio = in.readByte() != 0;
        permisoConsultarPedidoAcopio = in.readByte() != 0;
        permisoEmitirPresupuesto = in.readByte() != 0;
        permisoConsultarPresupuesto = in.readByte() != 0;
        permisoEmitirRecibo = in.readByte() != 0;
        permisoConsultarRecibo = in.readByte() != 0;
        permisoConsultarGasto = in.readByte() != 0;
        permisoCargarGasto = in.readByte() != 0;
        permisoListaStock = in.readByte() != 0;
        permisoListaPrecios = in.readByte() != 0;
        permisoProductoEstrella = in.readByte() != 0;
        permisoProductoMasVendido = in.readByte() != 0;
        permisoClienteAlta = in.readByte() != 0;
        permisoClienteModificacion = in.readByte() != 0;
        permisoClienteConsulta = in.readByte() != 0;
        permisoClienteCtaCte = in.readByte() != 0;
        permisoMisFavoritos = in.readByte() != 0;
        permisoTareas = in.readByte() != 0;
        permisoBusinessIntelligence = in.readByte() != 0;
        permisoMotivoNoCompra = in.readByte() != 0;
        permisoDevoluciones = in.readByte() != 0;
        p_pedidos_descuento = in.readString();
        p_pedidos_bonificacion = in.readString();
        p_presupuesto_descuento = in.readString();
        p_presupuesto_bonificacion = in.readString();
        p_main_modifprecio = in.readByte() != 0;
        p_main_clienteeventual = in.readByte() != 0;
        p_main_mercadopago = in.readString();
        p_main_botones_unidadesybulto = in.readString();
        p_main_todopago = in.readString();
        p_main_conformidadclienteremito = in.readString();
        p_pedidos_pedidossolicitar = in.readString();
        p_presupuesto_presupsolicitar = in.readString();
        p_comodato_solicitar = in.readString();
        p_pedidos_visualizacion = in.readString();
        p_presupuesto_visualizacion = in.readString();
        p_comodato_visualizacion = in.readString();
        p_pedidos_editdelete = in.readString();
        p_recibos_editdelete = in.readString();
        codigoempresa = in.readString();
        allpermisos = in.readString();
        aliasempresadefault = in.readString();
        empresanamedefault = in.readString();
        p_main_guardar_reporte = in.readString();
        controldescuento = in.readString();
        controllissta = in.readString();
        // bonificacionbackend is read as a byte between controllissta and descuento2, the same
        // place where writeToParcel puts it.
        bonificacionbackend = in.readByte() != 0;
        descuento2 = in.readString();
        descuento3 = in.readString();
        descuento4 = in.readString();
        descuento5 = in.readString();
        autorizar = in.readByte() != 0;
        descuentomediopago = in.readByte() != 0;
        encuestacualquiera = in.readByte() != 0;
        controllistacomodato = in.readByte() != 0;
        descuentocomodato1 = in.readString();
        descuentocomodato2 = in.readString();
        descuentocomodato3 = in.readString();
        chequefechavto = in.readString();
        chequefechaemi = in.readString();
        linkcrearcliente = in.readByte() != 0;
        filtrodescuentopre = in.readByte() != 0;
        filtroproveedores = in.readByte() != 0;
        filtromascomprados = in.readByte() != 0;
        filtrovisistas = in.readByte() != 0;
        remitir = in.readByte() != 0;
        detalleremision = in.readByte() != 0;
        geolocalizar = in.readByte() != 0;
        pideempresainterna = in.readByte() != 0;
        bonificacion1 = in.readString();
        bonificacion2 = in.readString();
        // verCardQR is read right after bonificacion2 and before chequeRecibo. That matches the
        // writer, not the order the fields are declared in.
        verCardQR = in.readString();
        chequeRecibo = in.readString();
        chequeElecRecibo = in.readString();
        retencionesRecibo = in.readString();
        transfDepositoRecibo = in.readString();
        mercadoPagoTarjetaRecibo = in.readString();
        mercadoPagoQrRecibo = in.readString();
        efectivoRecibo = in.readString();
        hasdeuda = in.readByte() != 0;
        hasprovincia = in.readByte() != 0;
        haslocalidad = in.readByte() != 0;
        haslista = in.readByte() != 0;
        hasversion = in.readByte() != 0;
        hasdeudavencida = in.readByte() != 0;
        hastipocliente = in.readByte() != 0;
        // bonificacion3 and despreaut are declared further down the class but are read here, after
        // hastipocliente. pedidoShowIvaTotal is the last value in the parcel.
        bonificacion3 = in.readString();
        despreaut = in.readByte() != 0;
        pedidoShowIvaTotal = in.readByte() != 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR when it unparcels a
     * PermisoModel, so its name and modifiers must stay as they are. createFromParcel passes the
     * parcel straight to the Parcel constructor.
     */
    public static final Creator<PermisoModel> CREATOR = new Creator<PermisoModel>() {
        @Override
        public PermisoModel createFromParcel(Parcel in) {
            return new PermisoModel(in);
        }

        @Override
        public PermisoModel[] newArray(int size) {
            // Returns an array of the requested size with every slot null, ready for the caller to
            // fill.
            return new PermisoModel[size];
        }
    };

    /**
     * Returns the raw string with no parsing. A no-argument instance gives "0", and a field set to
     * null by JSON gives null.
     */
    public String getPedidoDescuento() {
        return p_pedidos_descuento;
    }

    public String getPedidoBonificacion() {
        return p_pedidos_bonificacion;
    }

    public String getDescuentoComodato1() {
        return descuentocomodato1;
    }

    public String getDescuentoComodato2() {
        return descuentocomodato2;
    }

    public String getDescuentoComodato3() {
        return descuentocomodato3;
    }

    /**
     * The recibo setters replace the string without validation. Whatever is set is what
     * writeToParcel carries on the next write.
     */
    public void setTransfDepositoRecibo(String transfDepositoRecibo) {this.transfDepositoRecibo=transfDepositoRecibo; }

    public void setRetencionesRecibo(String retencionesRecibo) {this.retencionesRecibo=retencionesRecibo; }

    public String getTransfDepositoRecibo() {return transfDepositoRecibo; }

    public String getMercadoPagoQrRecibo() {return mercadoPagoQrRecibo; }

    public String getMercadoPagoTarjetaRecibo() {return mercadoPagoTarjetaRecibo; }

    public void setMercadoPagoQrRecibo(String mercadoPagoQrRecibo) {this.mercadoPagoQrRecibo=mercadoPagoQrRecibo; }

    public void setMercadoPagoTarjetaRecibo(String mercadoPagoTarjetaRecibo) {this.mercadoPagoTarjetaRecibo=mercadoPagoTarjetaRecibo; }

    public String getRetencionesRecibo() {return retencionesRecibo; }

    public String getChequeElecRecibo() {return chequeElecRecibo; }

    public void setChequeElecRecibo(String chequeElecRecibo) {this.chequeElecRecibo=chequeElecRecibo; }

    public String getChequeRecibo() {return chequeRecibo; }

    public void setChequeRecibo(String chequeRecibo) {this.chequeRecibo=chequeRecibo; }

    public String getEfectivoRecibo() {return efectivoRecibo; }

    public void setEfectivoRecibo(String efectivoRecibo) {this.efectivoRecibo=efectivoRecibo; }

    /**
     * getBonificacion1 and getBonificacion2 return "0" unless JSON, a parcel or the setters below
     * have replaced the value.
     */
    public String getBonificacion1() {
        return bonificacion1;
    }

    public String getBonificacion2() {
        return bonificacion2;
    }

    /** Third bonus level of orders; "0" when the user may not give it. */
    @SerializedName("bonificacion3")
    private String bonificacion3 = "0";

    /**
     * bonificacion3 is private and no method in the class assigns it. Its value therefore comes
     * only from its initializer, Gson or the Parcel constructor.
     */
    public String getBonificacion3() {
        return bonificacion3;
    }

    /** Whether the user may apply pre-authorised discounts (despreaut) in orders. */
    @SerializedName("p_pedidos_despreaut")
    private boolean despreaut;

    /**
     * The value comes from the JSON key p_pedidos_despreaut, not despreaut. It is false unless
     * that key is true or a parcel carries a nonzero byte in its slot.
     */
    public boolean isDespreautEnabled() {
        return despreaut;
    }

    public void setBonificacion1(String bonificacion1) {this.bonificacion1=bonificacion1; }

    public void setBonificacion2(String bonificacion2) {this.bonificacion2=bonificacion2; }

    /**
     * The three visualizacion getters return the stored strings as they are. Each defaults to
     * "1111" in both constructors.
     */
    public String getComodatoVisualizacion() {
        return p_comodato_visualizacion;
    }

    public String getPedidosVisualizacion() {
        return p_pedidos_visualizacion;
    }

    public String getPresupuestoVisualizacion() {
        return p_presupuesto_visualizacion;
    }

    /**
     * Returns controllissta, default "0".
     */
    public String getControlLissta() { return controllissta;}

    /**
     * The cheque date getters return the stored text, which defaults to "2".
     */
    public String getChequeFechaEmi() {return chequefechaemi;}

    public String getChequeFechaVto() {return chequefechavto;}

    /**
     * Returns the public codigoempresa field. Since that field is public, a direct write elsewhere
     * changes what this returns.
     */
    public String getCodigoEmpresa() {return codigoempresa;}



    /**
     * Each enable method only switches its flag to true. No method here switches a permiso flag
     * back to false, so calling one twice has the same effect as calling it once.
     */
    public void enableEmitirPedido()
    {
        this.permisoEmitirPedido = true;
    }
    public void enableConsultarPedido(){
        this.permisoConsultarPedido = true;
    }
    public void enableTrazabilidad(){
        this.permisoTrazabilidad = true;
    }
    public void enableAutorizacion(){
        this.permisoAutorizacion = true;
    }
    public void enableEmitirPedidoAcopio(){
        this.permisoEmitirPedidoAcopio = true;
    }
    public void enableConsultarPedidoAcopio(){
        this.permisoConsultarPedidoAcopio = true;
    }
    public void enableEmitirPresupuesto(){
        this.permisoEmitirPresupuesto = true;
    }
    public void enableConsultarPresupuesto(){
        this.permisoConsultarPresupuesto = true;
    }
    public void enableEmitirRecibo(){
        this.permisoEmitirRecibo = true;
    }
    public void enableConsultarRecibo(){
        this.permisoConsultarRecibo = true;
    }
    public void enableConsultarGasto(){
        this.permisoConsultarGasto = true;
    }
    public void enableCargarGasto(){
        this.permisoCargarGasto = true;
    }
    public void enableListaStock(){
        this.permisoListaStock = true;
    }
    public void enableListaPrecios(){
        this.permisoListaPrecios = true;
    }
    public void enableProductoEstrella(){
        this.permisoProductoEstrella = true;
    }
    public void enableProductoMasVendido(){
        this.permisoProductoMasVendido = true;
    }
    public void enableClienteAlta(){
        this.permisoClienteAlta = true;
    }
    public void enableClienteModificacion(){
        this.permisoClienteModificacion = true;
    }
    public void enableClienteConsulta(){
        this.permisoClienteConsulta = true;
    }
    public void enableClienteCtaCte(){
        this.permisoClienteCtaCte = true;
    }
    public void enableMisFavoritos(){
        this.permisoMisFavoritos = true;
    }
    public void enableTareas(){
        this.permisoTareas=true;
    }
    public void enableBusinessIntelligence(){
        this.permisoBusinessIntelligence=true;
    }


    /**
     * These getters read the flags as last set by Gson, a parcel, an enable method or a direct
     * package write. On a fresh no-argument instance each returns false.
     */
    public boolean isPermisoEmitirPedido() {
        return permisoEmitirPedido;
    }

    public boolean isPermisoConsultarPedido() {
        return permisoConsultarPedido;
    }

    public boolean isPermisoTrazabilidad() {
        return permisoTrazabilidad;
    }

    public boolean isPermisoAutorizacion() {
        return permisoAutorizacion;
    }

    public boolean isPermisoEmitirPedidoAcopio() {
        return permisoEmitirPedidoAcopio;
    }

    public boolean isPermisoConsultarPedidoAcopio() {
        return permisoConsultarPedidoAcopio;
    }

    public boolean isPermisoEmitirPresupuesto() {
        return permisoEmitirPresupuesto;
    }

    public boolean isPermisoConsultarPresupuesto() {
        return permisoConsultarPresupuesto;
    }

    public boolean isPermisoEmitirRecibo() {
        return permisoEmitirRecibo;
    }

    public boolean isPermisoConsultarRecibo() {
        return permisoConsultarRecibo;
    }

    public boolean isPermisoConsultarGasto() {
        return permisoConsultarGasto;
    }

    public boolean isPermisoCargarGasto() {
        return permisoCargarGasto;
    }

    public boolean isPermisoListaStock() {
        return permisoListaStock;
    }

    public boolean isPermisoListaPrecios() {
        return permisoListaPrecios;
    }

    public boolean isPermisoProductoEstrella() {
        return permisoProductoEstrella;
    }

    public boolean isPermisoProductoMasVendido() {
        return permisoProductoMasVendido;
    }

    public boolean isPermisoClienteAlta() {
        return permisoClienteAlta;
    }

    public boolean isPermisoClienteModificacion() {
        return permisoClienteModificacion;
    }

    public boolean isPermisoClienteConsulta() {
        return permisoClienteConsulta;
    }

    public boolean isPermisoClienteCtaCte() {
        return permisoClienteCtaCte;
    }

    public boolean isPermisoMisFavoritos() {
        return permisoMisFavoritos;
    }

    public boolean isPermisoTareas(){return permisoTareas;}

    /**
     * These two flags have no enable method, so they change only through Gson, a parcel or a
     * direct write from package modelos.
     */
    public boolean isPermisoMotivoNoCompra() {return permisoMotivoNoCompra;}

    public boolean isPermisoDevoluciones() {return permisoDevoluciones;}

    /**
     * Empties only the allpermisos string. Every boolean permiso flag keeps its current value.
     */
    public void clearAllPermisos( ) {this.allpermisos = "";}

    /**
     * autorizar is separate from permisoAutorizacion, with its own JSON key and parcel slot.
     * Setting one leaves the other unchanged.
     */
    public boolean isAutorizar() {
        return autorizar;
    }

    public void setAutorizar(boolean autorizar) {
        this.autorizar = autorizar;
    }

    /**
     * descuentomediopago and encuestacualquiera default to false and are parceled right after
     * autorizar, in that order.
     */
    public boolean isDescuentoMedioPago() { return descuentomediopago; }

    public void setDescuentoMedioPago(boolean descuentomediopago) { this.descuentomediopago = descuentomediopago; }

    public boolean isEncuestaCualquiera() { return encuestacualquiera; }

    public void setEncuestaCualquiera(boolean encuestacualquiera) { this.encuestacualquiera = encuestacualquiera; }

    /**
     * Stores any text, including null. Null would be parceled as null and come back as null.
     */
    public void setChequeFechaEmi(String chequefechaemi)
    {
        this.chequefechaemi=chequefechaemi;
    }

    public void setChequeFechaVto(String chequefechavto)
    {
        this.chequefechavto=chequefechavto;
    }

    /**
     * linkcrearcliente and filtrodescuentopre default to false. Their setters store the given
     * value directly.
     */
    public boolean isLinkCrearCliente() { return linkcrearcliente; }

    public void setLinkCrearCliente(boolean linkcrearcliente) { this.linkcrearcliente = linkcrearcliente; }

    public boolean isFiltroDescuentoPre() { return filtrodescuentopre; }

    public void setFiltroDescuentoPre(boolean filtrodescuentopre) { this.filtrodescuentopre = filtrodescuentopre; }

    /**
     * pedidoShowIvaTotal defaults to true, unlike the filter flags around it.
     */
    public boolean isPedidoShowIvaTotal() { return pedidoShowIvaTotal; }

    public boolean isFiltroProveedores() { return filtroproveedores; }

    public void setFiltroProveedores(boolean filtroproveedores) { this.filtroproveedores = filtroproveedores; }

    public boolean isFiltroMasComprados() { return filtromascomprados; }

    public void setFiltroMasComprados(boolean filtromascomprados) { this.filtromascomprados = filtromascomprados; }

    /**
     * Writes the field filtrovisistas, whose JSON key has the same spelling. isFiltroVisitas reads
     * it back.
     */
    public void setFiltroVisitas(boolean filtrovisitas) { this.filtrovisistas = filtrovisitas; }

    public void setPedidoShowIvaTotal(boolean pedidoShowIvaTotal) { this.pedidoShowIvaTotal = pedidoShowIvaTotal;}

    public boolean isFiltroVisitas() { return filtrovisistas; }

    /**
     * isRemitir returns remitir. isDetalleremision and isDetalleRemision both return the same
     * detalleremision field, so either spelling gives the same value.
     */
    public boolean isRemitir() { return remitir; }
    public boolean isDetalleremision() { return detalleremision; }

    public void setRemitir(boolean remitir) { this.remitir = remitir; }

    public boolean isDetalleRemision() { return detalleremision;}

    public void setDetalleRemision(boolean detalleremision) { this.detalleremision = detalleremision; }

    /**
     * geolocalizar and pideempresainterna default to false and are the last two bytes of the
     * filter and remission run in the parcel.
     */
    public boolean isGeolocalizar() { return geolocalizar;}

    public void setGeolocalizar(boolean geolocalizar) { this.geolocalizar = geolocalizar; }

    public boolean isPideEmpresaInterna() { return pideempresainterna; }

    public void setPideEmpresaInterna(boolean pideempresainterna) { this.pideempresainterna = pideempresainterna;}

    /**
     * Each has setter writes the has field of the same stem, even though its parameter drops the
     * has prefix. For example, setHasDeuda(false) sets hasdeuda to false.
     */
    public boolean isHasDeuda() { return hasdeuda; }

    public void setHasDeuda(boolean deuda) { this.hasdeuda = deuda;}

    public boolean isHasProvincia() { return hasprovincia; }

    public void setHasProvincia(boolean provincia) { this.hasprovincia = provincia;}

    public boolean isHasLocalidad() { return haslocalidad; }

    public void setHasLocalidad(boolean localidad) { this.haslocalidad = localidad;}

    public boolean isHasLista() { return haslista; }

    public void setHasLista(boolean lista) { this.haslista = lista;}

    public boolean isHasVersion() { return hasversion; }

    public void setHasVersion(boolean version) { this.hasversion = version;}

    public boolean isHasDeudaVencida() { return hasdeudavencida; }

    public void setHasDeudaVencida(boolean deudavencida) { this.hasdeudavencida = deudavencida;}

    public boolean isHasTipoCliente() { return hastipocliente; }

    public void setHasTipoCliente(boolean tipocliente) { this.hastipocliente = tipocliente;}


    /**
     * Returning 0 declares that the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Writes every field in the fixed order the Parcel constructor reads back. The flags argument
     * i is not consulted. Booleans become a single byte of 1 or 0, and strings go through
     * writeString, which also records null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The 25 permiso flags go first as single bytes, in declaration order.
        parcel.writeByte((byte) (permisoEmitirPedido ? 1 : 0) );
        parcel.writeByte((byte) (permisoConsultarPedido ? 1 : 0));
        parcel.writeByte((byte) (permisoTrazabilidad ? 1 : 0));
        parcel.writeByte((byte) (permisoAutorizacion ? 1 : 0));
        parcel.writeByte((byte) (permisoEmitirPedidoAcopio ? 1 : 0));
        parcel.writeByte((byte) (permisoConsultarPedidoAcopio ? 1 : 0));
        parcel.writeByte((byte) (permisoEmitirPresupuesto ? 1 : 0));
        parcel.writeByte((byte) (permisoConsultarPresupuesto ? 1 : 0));
        parcel.writeByte((byte) (permisoEmitirRecibo ? 1 : 0));
        parcel.writeByte((byte) (permisoConsultarRecibo ? 1 : 0));
        parcel.writeByte((byte) (permisoConsultarGasto ? 1 : 0));
        parcel.writeByte((byte) (permisoCargarGasto ? 1 : 0));
        parcel.writeByte((byte) (permisoListaStock ? 1 : 0));
        parcel.writeByte((byte) (permisoListaPrecios ? 1 : 0));
        parcel.writeByte((byte) (permisoProductoEstrella ? 1 : 0));
        parcel.writeByte((byte) (permisoProductoMasVendido ? 1 : 0));
        parcel.writeByte((byte) (permisoClienteAlta ? 1 : 0));
        parcel.writeByte((byte) (permisoClienteModificacion ? 1 : 0));
        parcel.writeByte((byte) (permisoClienteConsulta ? 1 : 0));
        parcel.writeByte((byte) (permisoClienteCtaCte ? 1 : 0));
        parcel.writeByte((byte) (permisoMisFavoritos ? 1 : 0));
        parcel.writeByte((byte) (permisoTareas ? 1 : 0));
        parcel.writeByte((byte) (permisoBusinessIntelligence ? 1 : 0));
        parcel.writeByte((byte) (permisoMotivoNoCompra ? 1 : 0));
        parcel.writeByte((byte) (permisoDevoluciones ? 1 : 0));
        // After the permiso flags come the pedido and presupuesto discount and bonus strings, then
        // the two p_main booleans as bytes.
        parcel.writeString(p_pedidos_descuento);
        parcel.writeString(p_pedidos_bonificacion);
        parcel.writeString(p_presupuesto_descuento);
        parcel.writeString(p_presupuesto_bonificacion);
        parcel.writeByte((byte) (p_main_modifprecio ? 1 : 0));
        parcel.writeByte((byte) (p_main_clienteeventual ? 1 : 0));
        parcel.writeString(p_main_mercadopago);
        parcel.writeString(p_main_botones_unidadesybulto);
        parcel.writeString(p_main_todopago);
        parcel.writeString(p_main_conformidadclienteremito);
        parcel.writeString(p_pedidos_pedidossolicitar);
        parcel.writeString(p_presupuesto_presupsolicitar);
        parcel.writeString(p_comodato_solicitar);
        parcel.writeString(p_pedidos_visualizacion);
        parcel.writeString(p_presupuesto_visualizacion);
        parcel.writeString(p_comodato_visualizacion);
        parcel.writeString(p_pedidos_editdelete);
        parcel.writeString(p_recibos_editdelete);
        parcel.writeString(codigoempresa);
        parcel.writeString(allpermisos);
        parcel.writeString(aliasempresadefault);
        parcel.writeString(empresanamedefault);
        parcel.writeString(p_main_guardar_reporte);
        parcel.writeString(controldescuento);
        parcel.writeString(controllissta);
        // bonificacionbackend sits here between controllissta and descuento2, and the reader
        // expects its byte at exactly this point.
        parcel.writeByte((byte) (bonificacionbackend ? 1 : 0));
        parcel.writeString(descuento2);
        parcel.writeString(descuento3);
        parcel.writeString(descuento4);
        parcel.writeString(descuento5);
        parcel.writeByte((byte) (autorizar ? 1 : 0));
        parcel.writeByte((byte) ( descuentomediopago ? 1 : 0));
        parcel.writeByte((byte) ( encuestacualquiera ? 1 : 0));
        parcel.writeByte((byte) ( controllistacomodato ? 1 : 0));
        parcel.writeString(descuentocomodato1);
        parcel.writeString(descuentocomodato2);
        parcel.writeString(descuentocomodato3);
        parcel.writeString(chequefechavto);
        parcel.writeString(chequefechaemi);
        parcel.writeByte((byte) ( linkcrearcliente ? 1 : 0));
        parcel.writeByte((byte) ( filtrodescuentopre ? 1 : 0));
        parcel.writeByte((byte) ( filtroproveedores ? 1 : 0));
        parcel.writeByte((byte) ( filtromascomprados ? 1 : 0));
        parcel.writeByte((byte) ( filtrovisistas ? 1 : 0));
        parcel.writeByte((byte) ( remitir ? 1 : 0));
        parcel.writeByte((byte) ( detalleremision ? 1 : 0));
        parcel.writeByte((byte) ( geolocalizar ? 1 : 0));
        parcel.writeByte((byte) ( pideempresainterna ? 1 : 0));
        parcel.writeString(bonificacion1);
        parcel.writeString(bonificacion2);
        // verCardQR is written before the recibo payment strings, matching the read order rather
        // than the declaration order.
        parcel.writeString(verCardQR);
        parcel.writeString(chequeRecibo);
        parcel.writeString(chequeElecRecibo);
        parcel.writeString(retencionesRecibo);
        parcel.writeString(transfDepositoRecibo);
        parcel.writeString(mercadoPagoTarjetaRecibo);
        parcel.writeString(mercadoPagoQrRecibo);
        parcel.writeString(efectivoRecibo);
        parcel.writeByte((byte) (hasdeuda ? 1 : 0));
        parcel.writeByte((byte) (hasprovincia ? 1 : 0));
        parcel.writeByte((byte) (haslocalidad ? 1 : 0));
        parcel.writeByte((byte) (haslista ? 1 : 0));
        parcel.writeByte((byte) (hasversion ? 1 : 0));
        parcel.writeByte((byte) (hasdeudavencida ? 1 : 0));
        parcel.writeByte((byte) (hastipocliente ? 1 : 0));
        // The final three values are bonificacion3, despreaut and pedidoShowIvaTotal. A new field
        // appended here and at the end of the Parcel constructor leaves every earlier position
        // unchanged.
        parcel.writeString(bonificacion3);
        parcel.writeByte((byte) (despreaut ? 1 : 0));
        parcel.writeByte((byte) (pedidoShowIvaTotal ? 1 : 0));

    }
}

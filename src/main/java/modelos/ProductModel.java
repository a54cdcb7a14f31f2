/*
 * Models one catalogue product: its base and final prices, discounts, taxes, promotion tags and
 * size curves or variations. fromCursor turns one database row into a product. That row carries
 * product JSON, price-list JSON and stock JSON, plus positional and named discount and promotion
 * columns. fromCursor also works out the final price. parseCursor, parseCursorPaged and
 * parseCursorPromo walk a cursor and call fromCursor for each row; paginateProducts applies the
 * same column splitting and flag detection to a list that is already parsed. calculatePrices
 * recomputes a product's final price from another instance's base data. copy, reset, the
 * constructors and the Parcel write/read pair must be kept in step field by field.
 */
package modelos;

import adaptadores.StringViewUtils;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.annotations.SerializedName;

import com.gartevik.glisergo.SqlAppender;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sorting goes by name, ignoring case (see compareTo); Parcelable support comes through the
 * overridden describeContents, writeToParcel, the Parcel constructor and CREATOR.
 */
public class ProductModel extends GenericModel implements Comparable {

    /**
     * A task whose screen shows a progress bar while products are parsed (Productos'
     * PreviewLoadTask, ProductosCatalogo's CatalogoTask): advanced once per product row.
     */
    public interface ProgressTask {
        void advanceProgress();
    }

    /**
     * No shown method assigns codigo or detalle; fromCursor stores the JSON codigo in
     * identificador and the JSON detalle in name instead.
     */
    @SerializedName("codigo")
    public String codigo;

    @SerializedName("detalle")
    public String detalle;

    @SerializedName("subCategory")
    public String subCategory;

    /**
     * Base price as text, after a client price or client percentage has replaced or reduced the
     * list price, but before the cascade discounts, the extra discounts and taxes are applied.
     */
    @SerializedName("price")
    public String price;

    /**
     * For a row parsed by fromCursor this ends up equal to description, the final taxed price;
     * copy and toProductMin fill it from description.
     */
    @SerializedName("priceoriginal")
    public String priceoriginal;

    /**
     * Taken from the separate stock JSON (cursor column 2), not from the product JSON, although
     * fromCursor first sets it from the product JSON and then overwrites it.
     */
    @SerializedName("stock")
    public String stock;

    @SerializedName("rubro")
    public String rubro;

    @SerializedName("subrubro")
    public String subrubro;

    /**
     * Display text: the literal "$0" when no cascade applies, otherwise a currency symbol, the
     * total discount amount and the non-zero percentages joined with " | " and "+".
     */
    @SerializedName("descuentos")
    public String descuentos;

    /**
     * dto to dto4 are percentages read from cursor columns 9 to 13 and applied one after another;
     * a value of exactly 100 in any of them skips the final price step.
     */
    @SerializedName("dto")
    public double dto;

    @SerializedName("dto1")
    public double dto1;

    @SerializedName("dto2")
    public double dto2;

    @SerializedName("dto3")
    public double dto3;

    @SerializedName("dto4")
    public double dto4;

    /**
     * toProductMin passes this on as 1 or 0 rather than as a boolean.
     */
    @SerializedName("modifdto")
    public boolean modifdto;

    @SerializedName("isnew")
    public boolean isnew;

    /**
     * Flat internal-tax amount, -1 when unknown; it is added after IVA, not as a percentage.
     */
    @SerializedName("impinternos")
    public double impinternos;

    /**
     * IVA percentage; -1 means no IVA is added to the final price.
     */
    @SerializedName("iva")
    public double iva;

    @SerializedName("iva2")
    public double iva2;

    /**
     * Computed IVA amount as text; calculatePrices starts from Double.parseDouble of this value,
     * so it must hold a number when that method runs.
     */
    @SerializedName("iva_importe")
    public String iva_importe;

    /**
     * copy always sets this to 0 on the new product instead of carrying it over.
     */
    @SerializedName("modifprecio")
    public int modifprecio;

    @SerializedName("precio_0")
    public String precio_0;

    @SerializedName("especie")
    public String especie;

    @SerializedName("subespecie")
    public String subespecie;

    /**
     * fecmodpre and fecmodsto come from cursor columns 4 and 5 when the row has that many columns.
     */
    @SerializedName("fecmodpre")
    private String fecmodpre;

    @SerializedName("fecmodsto")
    private String fecmodsto;

    @SerializedName("estrella")
    private String estrella;

    /**
     * Cursor column 6. The constructor defaults it to "0" and reset defaults it to "-1"; it is not
     * written to the Parcel.
     */
    @SerializedName("cantidad")
    private String cantidad;

    /**
     * Cursor column 7, default "-1"; not copied by copy and not written to the Parcel.
     */
    @SerializedName("cliente")
    private String cliente;

    @SerializedName("tiempo_rep")
    private int tiempo_rep;

    @SerializedName("adicional1")
    private String adicional1;

    @SerializedName("posicion")
    private String posicion;
    @SerializedName("fechaentrega")
    private String fechaentrega;

    @SerializedName("grupo_dto")
    public String grupo_dto;

    @SerializedName("cod_alfa")
    private String cod_alfa;

    @SerializedName("fecultcomp")
    private String fecultcomp;

    @SerializedName("incremento")
    public String incremento;

    @SerializedName("auxiliar")
    private String auxiliar;

    @SerializedName("cmp")
    private String cmp;
    @SerializedName("ocp")
    private String ocp;
    /**
     * Defaults to "1" both in the JSON fallback and in reset; the paging methods flag hayApboni as
     * soon as any product holds "1".
     */
    @SerializedName("apboni")
    private String apboni;
    @SerializedName("dpa")
    private String dpa;

    @SerializedName("desprea")
    private String desprea;

    @SerializedName("dto_m")
    private double dto_m;

    @SerializedName("prove")
    private String prove;

    @SerializedName("bulto")
    private String bulto;

    /**
     * Client percentage discount. When it is non-zero it reduces the list price and rules out both
     * the client price and the cascade discounts.
     */
    @SerializedName("dtocli")
    private double dtocli;

    /**
     * Client-specific price text; it replaces the list price only when dtocli is 0 and this is
     * non-empty.
     */
    @SerializedName("precli")
    private String precli;
    @SerializedName("cant_remi")
    private double cant_remi;

    @SerializedName("u_medida")
    private String u_medida;
    @SerializedName("u_precio")
    private double u_precio;
    @SerializedName("u_cantidad")
    private double u_cantidad;
    @SerializedName("u_sum_precio")
    private double u_sum_precio;
    @SerializedName("u_sum_cantidad")
    private double u_sum_cantidad;

    @SerializedName("scan")
    public boolean scan;

    /**
     * curvas, variaciones and media are shared by reference through copy, toProductMin and the
     * setters, so changing one list changes it for every holder.
     */
    @SerializedName("curvas")
    private ArrayList<CurvaModel> curvas = new ArrayList<>();

    @SerializedName("variaciones")
    private ArrayList<VariacionModel> variaciones = new ArrayList<>();

    @SerializedName("media")
    private ArrayList<Media> media = new ArrayList<>();

    @SerializedName("orden")
    private int orden;

    /**
     * idpromo, titlepromo and productpromo are filled by parseCursorPromo from its arguments, not
     * from the row.
     */
    @SerializedName("idpromo")
    private String idpromo;

    /**
     * Promotion quantity from the row's named "cantidad" column; for destination products it
     * becomes the displayed number.
     */
    @SerializedName("cantpromo")
    private double cantpromo;

    /**
     * Promotion percentage from the row's named "dto" column; it is the last step of the discount
     * cascade and also blocks the final price step when it is exactly 100.
     */
    @SerializedName("dtopromo")
    private double dtopromo;

    @SerializedName("productpromo")
    private String productpromo;

    @SerializedName("fromdestino")
    public boolean fromdestino;

    @SerializedName("auxcantpromo")
    public double auxcantpromo;

    /**
     * "u" or "b", or the row's own tipo text; see fromCursor for how the default is chosen.
     */
    @SerializedName("tipoincremento")
    public String tipoincremento;

    @SerializedName("asociado_a")
    public String asociado_a;

    @SerializedName("enpromocion")
    public boolean enpromocion;

    @SerializedName("titlepromo")
    private String titlepromo;

    /**
     * "0" means no curves or variations; otherwise it holds JSON array text, or a plain number
     * when neither list is filled, as recalculateNumber expects.
     */
    @SerializedName("number_curvas")
    private String number_curvas;

    /**
     * Copies nearly every field into a ProductMinModel, converting modifdto to 1/0. The price goes
     * in as preciolista, and priceoriginal is taken from description. The curve, variation and
     * media lists are handed over by reference.
     */
    public static ProductMinModel toProductMin(ProductModel productModel) {
        ProductMinModel min = new ProductMinModel();
        min.setPreciolista(productModel.price);
        min.description = productModel.description;
        min.setPriceoriginal(productModel.description);
        min.identificador = productModel.identificador;
        min.name = productModel.name;
        min.number = productModel.number;
        min.numberorigin = productModel.numberorigin;
        min.setStock(productModel.stock);
        min.setDescuentos(productModel.descuentos);
        min.setDto(productModel.dto);
        min.setDto1(productModel.dto1);
        min.setDto2(productModel.dto2);
        min.setDto3(productModel.dto3);
        min.setDto4(productModel.dto4);
        min.setModifdto(productModel.modifdto?1:0);
        min.setIsnew(productModel.isnew);
        min.setRubro(productModel.rubro);
        min.setSubrubro(productModel.subrubro);
        min.setImpinternos(productModel.impinternos);
        min.setIvaImporte(productModel.iva_importe);
        min.setIva(productModel.iva);
        min.setModifprecio(productModel.modifprecio);
        min.setEspecie(productModel.especie);
        min.setSubespecie(productModel.subespecie);
        min.enable = productModel.enable;
        min.setFecmodpre(productModel.fecmodpre);
        min.setFecmodsto(productModel.fecmodsto);
        min.setEstrella(productModel.estrella);
        min.setTiempoRep(productModel.tiempo_rep);
        min.setAdicional1(productModel.adicional1);
        min.setPosicion(productModel.posicion);
        min.setFechaentrega(productModel.fechaentrega);
        min.sourceImage = productModel.sourceImage;
        min.grupo_dto = productModel.grupo_dto;
        min.setCodAlfa(productModel.cod_alfa);
        min.setFecultcomp(productModel.fecultcomp);
        min.incremento = productModel.incremento;
        min.setAuxiliar(productModel.auxiliar);
        min.setCmp(productModel.cmp);
        min.setOcp(productModel.ocp);
        min.setApboni(productModel.apboni);
        min.setDpa(productModel.dpa);
        min.setDesprea(productModel.desprea);
        min.setDtoM(productModel.dto_m);
        min.setProve(productModel.prove);
        min.setBulto(productModel.bulto);
        min.setDtocli(productModel.dtocli);
        min.setPrecli(productModel.precli);
        min.setIva2(productModel.iva2);
        min.setCantRemi(productModel.cant_remi);
        min.setUMedida(productModel.u_medida);
        min.setUCantidad(productModel.u_cantidad);
        min.setUPrecio(productModel.u_precio);
        min.setUSumCantidad(productModel.u_sum_cantidad);
        min.setUSumPrecio(productModel.u_sum_precio);
        min.scan = productModel.scan;
        min.keyToFilter = productModel.keyToFilter;
        min.setOrden(productModel.orden);
        min.setIdpromo(productModel.idpromo);
        min.setDtopromo(productModel.dtopromo);
        min.setCantpromo(productModel.cantpromo);
        min.setProductpromo(productModel.productpromo);
        min.fromdestino = productModel.fromdestino;
        min.auxcantpromo = productModel.auxcantpromo;
        min.tipoincremento = productModel.tipoincremento;
        min.asociado_a = productModel.asociado_a;
        min.enpromocion = productModel.enpromocion;
        min.setTitlepromo(productModel.titlepromo);
        min.setNumberCurvas(productModel.number_curvas);
        min.setCurvas(productModel.curvas);
        min.setVariaciones(productModel.variaciones);
        min.setMedia(productModel.media);

        return min;
    }


    /**
     * Returns the product, or null when the code is empty or any step outside the inner try blocks
     * throws (bad JSON, a non-integer tiempo_rep, an unparsable iva2). Column layout expected: 0
     * product JSON, 1 price-list JSON, 2 stock JSON, 4 to 7 dates, cantidad and client, 9 to 13
     * discounts, 14 cascade flag. It also needs the named columns incremento, tipo, cantidad, dto,
     * descli, precli, asociado_a and the four promo* flags.
     */
    public static ProductModel fromCursor(Context ma, ClienteModel cliente, String preciolista, double dtosf1, double dtosf2, double dtosf3, Cursor cursor, Cursor cursorObject, String defaultUnit) {
        ProductModel product = new ProductModel();
        try {
            //tomamos el producto del json
            JSONObject data = new JSONObject(cursor.getString(0));

            //tomamos el stock del producto
            JSONObject preciojsondif = new JSONObject(cursor.getString(2));

            //si el producto tiene codigo e identificador
            String code = "";
            if (data.has("codigo")) {
                code = data.getString("codigo");
            }
            String detail = "";
            if (data.has("detalle")) {
                detail = data.getString("detalle");
            } else {
                // With no detalle key the name is built from the code, e.g. code "A12" gives
                // "ProductoA12 sin detalle".
                detail = "Producto" + code + " sin detalle";
            }

            String rubro = "";
            if (data.has("rubro")) {
                rubro = data.getString("rubro");
            }

            //creamos el producto
            product.reset();
            product.setIdentificador(code);
            product.setName(detail);
            product.setRubro(rubro);
            product.setSubrubro(
                    data.has("subrubro") ? data.getString("subrubro") : "");
            product.setStock(
                    data.has("stock") ? data.getString("stock") : "");
            product.setGrupoDto(
                    data.has("grupo_dto") ? data.getString("grupo_dto") : "");
            // incremento first comes from the JSON "unidades" key; the row's incremento column
            // overwrites it below unless reading that column fails first.
            product.setIncremento(data.has("unidades") ? data.getString("unidades") : "");
            product.setEspecie(
                    data.has("filtroa") ? data.getString("filtroa") : "");
            product.setSubespecie(data.has("filtrob") ? data.getString("filtrob")
                    : "");
            product.setEstrella(data.has("estrella") ? data.getString("estrella")
                    : "");
            // A tiempo_rep that is not an integer throws here and the whole row becomes null.
            product.setTiempoRep(Integer.parseInt(data.has("tiempo_rep") ? data
                    .getString("tiempo_rep") : "0"));
            product.setAdicional1(data.has("adicional1") ? data
                    .getString("adicional1") : "");
            product.setPosicion(data.has("posicion") ? data.getString("posicion")
                    : "");
            product.setFechaentrega(data.has("fechaentrega") ? data.getString(
                    "fechaentrega") : "");
            product.setSourceImage(data.has("imagen") ? data.getString("imagen")
                    : "");
            product.setCodAlfa(data.has("cod_alfa") ? data.getString("cod_alfa")
                    : "");
            product.setFecultcomp(data.has("fecultcomp") ? data.getString(
                    "fecultcomp") : "");
            product.setEmpresa(data.has("empresa") ? data.getString("empresa")
                    : "");
            product.setAuxiliar(data.has("auxiliar") ? data.getString("auxiliar")
                    : "");
            product.setCmp(data.has("cmp") ? data.getString("cmp") : "");
            product.setOcp(data.has("ocp") ? data.getString("ocp") : "");
            // apboni, prove and bulto fall back to "1", "0" and "0" rather than to an empty
            // string.
            product.setApboni(data.has("apboni") ? data
                    .getString("apboni") : "1");
            product.setDpa(data.has("dpa") ? data.getString("dpa") : "");
            product.setDesprea(data.has("desprea") ? data.getString("desprea") : "");
            product.setDtoM(data.has("dto_m") ? data.getDouble("dto_m") : 0);
            product.setProve(data.has("prove") ? data.getString("prove") : "0");
            product.setBulto(data.has("bulto") ? data.getString("bulto") : "0");

            product.setUMedida(data.has("u_medida") ? data.getString("u_medida") : "");
            // getInt and getDouble throw on non-numeric text, which also turns the whole row into
            // null.
            product.setUCantidad(data.has("u_cantidad") ? data.getInt("u_cantidad") : 0);
            product.setUPrecio(data.has("u_precio") ? data.getDouble("u_precio") : 0);
            product.setUSumCantidad(data.has("u_sum_cantidad") ? data.getInt("u_sum_cantidad") : 0);
            product.setUSumPrecio(data.has("u_sum_precio") ? data.getDouble("u_sum_precio") : 0);

            //si el producto tiene todos los datos obligatorios
            String incr2 = "";
            double dtoPromo2 = 0;
            //si no se puede leer el tipo se usa la unidad por defecto
            String tipoPromo = defaultUnit;
            // detail is always assigned above, so in practice only an empty code skips the row and
            // reaches the null return.
            if (detail != null && !code.isEmpty()) {
                try {
                    // Any failure in this block is only printed. If it happens before
                    // setIncremento, incremento keeps the JSON unidades value, tipoPromo keeps
                    // defaultUnit, and the promotion quantity and percentage stay 0.
                    int incrementoIndex = cursor.getColumnIndex("incremento");
                    int tipoPromoIndex = cursor.getColumnIndex("tipo");
                    incr2 = "1";
                    // A null or empty incremento column becomes "1".
                    if (cursor.getString(incrementoIndex) != null && !cursor.getString(incrementoIndex).equals("")) {
                        incr2 = cursor.getString(incrementoIndex);
                    }
                    // An empty or null tipo falls back to "u", not to defaultUnit, so defaultUnit
                    // only applies when reading the column throws.
                    tipoPromo = cursor.getString(tipoPromoIndex) != null && !cursor.getString(tipoPromoIndex).equals("")
                            ? cursor.getString(tipoPromoIndex) : "u";
                    product.setIncremento(incr2);
                    int cantidadPromoIndex = cursor.getColumnIndex("cantidad");
                    int dtoPromoIndex = cursor.getColumnIndex("dto");
                    double cantidadPromo2 = 0;
                    // A non-numeric value throws here; because the setters come after, cantpromo
                    // and dtopromo then both stay 0.
                    if (cursor.getString(cantidadPromoIndex) != null) {
                        cantidadPromo2 = Double.parseDouble(cursor.getString(cantidadPromoIndex));
                    }
                    double dtoPromo3 = 0;
                    if (cursor.getString(dtoPromoIndex) != null) {
                        dtoPromo3 = Double.parseDouble(cursor.getString(dtoPromoIndex));
                    }
                    product.setCantpromo(cantidadPromo2);
                    product.setDtopromo(dtoPromo3);
                    // Kept outside the try so the cascade and the 100% check further down can use
                    // the promotion percentage.
                    dtoPromo2 = dtoPromo3;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                product.setTipoincremento(tipoPromo);

                // -1 is the marker for no tax; it survives unless stock is non-empty and the JSON
                // carries the tax keys.
                double iva = -1;
                double impinternos = -1;
                String stock = "";

                //obtener stock
                if (data.has("stock")) {
                    // The key is checked in the product JSON but read from the stock JSON; if the
                    // latter lacks it, getString throws and the row becomes null.
                    stock = preciojsondif.getString("stock");
                }
                // IVA and internal taxes are only read for products with a non-empty stock; with
                // empty stock both stay -1 and no tax is added to the price.
                if (!stock.isEmpty()) {
                    String auxiva = "";
                    String auxii = "";

                    if (data.has("iva")) {
                        auxiva = data.getString("iva");
                    }
                    if (data.has("i_int_mont")) {
                        auxii = data.getString("i_int_mont");
                    }

                    if (!auxiva.isEmpty()) {
                        iva = HelperApp.round(ma, Double.parseDouble(auxiva));
                    }

                    if (!auxii.isEmpty()) {
                        impinternos = HelperApp.round(ma, Double.parseDouble(auxii));
                    }
                }
                // Replaces the stock set from the product JSON earlier, leaving "" when the
                // product JSON had no stock key.
                product.setStock(stock);

                //volvemos a tomar el json pero con el precio
                String precio = "0";
                // The list price is read only when a price list is selected and column 1 is not
                // null; otherwise the price stays "0".
                if (!preciolista.equals("") && cursor.getString(1) != null) {
                    JSONObject jsonListaPrecio = new JSONObject(cursor.getString(1));

                    precio = jsonListaPrecio.has("precio") ? jsonListaPrecio
                            .getString("precio") : "0";

                    if (precio.isEmpty()) {
                        precio = "0";
                    }
                }

                //obtenemos los posibles descuentos
                double precioBase = 0;
                double desc = 0;
                double desc1 = 0;
                double desc2 = 0;
                double desc3 = 0;
                double desc4 = 0;
                double descTotal = 0;
                // If anything here throws, all percentages and descTotal go back to 0. The final
                // step then uses precioBase as far as it was set, which is 0 when the failure came
                // before it.
                try {
                    String precli = "";
                    int descliIndex = cursor.getColumnIndex("descli");
                    int preCliIndex = cursor.getColumnIndex("precli");
                    double dtocli = 0;
                    if (cursor.getString(descliIndex) != null) {
                        dtocli = Double.parseDouble(cursor.getString(descliIndex));
                    }
                    // Without a client discount, a non-empty client price replaces the list price
                    // outright.
                    if (dtocli == 0) {
                        if (cursor.getString(preCliIndex) != null) {
                            precli = cursor.getString(preCliIndex);
                        }
                        if (!precli.equals("")) {
                            product.setPrecli(precli);
                            precio = precli;
                        }
                    } else {
                        // Client discount as a percentage of the list price, e.g. precio "200"
                        // with dtocli 10 gives 200 - 20 = "180.0".
                        precio = String.valueOf(Double.parseDouble(precio) - (Double.parseDouble(precio) * dtocli / 100));
                        product.setDtocli(dtocli);
                    }
                    // precioBase is the rounded price after client adjustments; price keeps the
                    // unrounded text.
                    precioBase = HelperApp.round(ma, Double.parseDouble(precio));
                    product.setPrice(precio);

                    //este campo indica si se aplica el descuento multiple
                    double descmasiva = 0;
                    // Column 14 turns the cascade on only when its value parses to exactly 1; any
                    // other number leaves it off.
                    if(cursor.getString(14) != null){
                        descmasiva = (Double.parseDouble(cursor.getString(14)) == 1) ? 1 : 0;
                    }
                    // The cascade runs only with the flag on and with no client price and no
                    // client discount; otherwise descuentos is "$0" and all percentages stay 0.
                    if (descmasiva == 1 && (precli.equals("")) && dtocli == 0) {
                        // Null columns count as 0; non-numeric text throws and falls into the
                        // catch below.
                        desc = (cursor.getString(9) != null) ? Double.parseDouble(cursor.getString(9)) : 0;
                        desc1 = (cursor.getString(10) != null) ? Double.parseDouble(cursor.getString(10)) : 0;
                        desc2 = (cursor.getString(11) != null) ? Double.parseDouble(cursor.getString(11)) : 0;
                        desc3 = (cursor.getString(12) != null) ? Double.parseDouble(cursor.getString(12)) : 0;
                        desc4 = (cursor.getString(13) != null) ? Double.parseDouble(cursor.getString(13)) : 0;

                        //aplicamos los descuentos en cascada
                        double precioDesc = SqlAppender.subtractRatio(precioBase, desc, 100, precioBase);
                        // Each step takes the previous step's result, so percentages compound; two
                        // 10% steps on 100 leave 81, not 80.
                        precioDesc = SqlAppender.subtractRatio(precioDesc, desc1, 100, precioDesc);
                        precioDesc = SqlAppender.subtractRatio(precioDesc, desc2, 100, precioDesc);
                        precioDesc = SqlAppender.subtractRatio(precioDesc, desc3, 100, precioDesc);
                        precioDesc = SqlAppender.subtractRatio(precioDesc, desc4, 100, precioDesc);
                        // The promotion percentage is applied last, after the five column
                        // discounts.
                        precioDesc = SqlAppender.subtractRatio(precioDesc, dtoPromo2, 100, precioDesc);
                        precioDesc = HelperApp.round(ma, precioDesc);
                        // descTotal is the rounded amount taken off. The final price below is
                        // rebuilt from precioBase minus descTotal, not from the precio text set
                        // next.
                        descTotal = HelperApp.round(ma, precioBase - precioDesc);
                        precio = String.valueOf(precioDesc);
                        // " | " goes before the first non-zero percentage and "+" between later
                        // ones. With desc 0, desc1 10 and desc2 5 the text is the currency symbol,
                        // the total, then " | 10%+5%" (numbers as formatNumber renders them).
                        product.setDescuentos(new StringBuilder()
                                .append(HelperApp.getCurrency(ma, cliente.getMoneda()).getSymbol())
                                .append(HelperApp.formatNumber(ma, descTotal))
                                .append(desc == 0 ? "" : " | " + HelperApp.formatNumber(ma, desc) + "%")
                                .append(desc1 == 0 ? "" : (desc == 0 ? " | " : "+") + HelperApp.formatNumber(ma, desc1) + "%")
                                .append(desc2 == 0 ? "" : (desc == 0 && desc1 == 0 ? " | " : "+") + HelperApp.formatNumber(ma, desc2) + "%")
                                .append(desc3 == 0 ? "" : (desc == 0 && desc1 == 0 && desc2 == 0 ? " | " : "+") + HelperApp.formatNumber(ma, desc3) + "%")
                                .append(desc4 == 0 ? "" : (desc == 0 && desc1 == 0 && desc2 == 0 && desc3 == 0 ? " | " : "+") + HelperApp.formatNumber(ma, desc4) + "%")
                                .append(dtoPromo2 == 0 ? "" : (desc == 0 && desc1 == 0 && desc2 == 0 && desc3 == 0 && desc4 == 0 ? " | " : "+") + HelperApp.formatNumber(ma, dtoPromo2) + "%")
                                .toString());
                    } else {
                        // The literal "$0" is used whatever the client's currency is.
                        product.setDescuentos("$0");
                    }
                }catch(Exception e){
                    desc = 0;
                    desc1 = 0;
                    desc2 = 0;
                    desc3 = 0;
                    desc4 = 0;
                    descTotal = 0;
                    Log.e("ProductModel", "Error al obtener descuentos: " + e.toString());
                    e.printStackTrace();
                }

                // With any percentage at exactly 100 the block below is skipped; precio then keeps
                // the value from the discount step without extra discounts or taxes, and ivavalor
                // stays 0.
                double ivavalor = 0;
                //si por alguna razon un dto queda en 100%
                if (desc != 100 && desc1 != 100 && desc2 != 100 && desc3 != 100 && desc4 != 100 && dtoPromo2 != 100) {
                    //descuentos finales (agregamos los descuentos de producto y los extra configurados
                    double secDesc = precioBase - descTotal;
                    // The three configured extra discounts also compound; each subtracts a rounded
                    // share of the running value.
                    secDesc = secDesc - HelperApp.round(ma, ((dtosf1 / 100) * secDesc));
                    secDesc = secDesc - HelperApp.round(ma, ((dtosf2 / 100) * secDesc));
                    secDesc = secDesc - HelperApp.round(ma, ((dtosf3 / 100) * secDesc));


                    // Rounding happens before IVA, so the IVA amount itself is not rounded here.
                    secDesc = HelperApp.round(ma, secDesc);
                    if (iva != -1) {
                        ivavalor = secDesc * iva / 100;
                        secDesc += ivavalor;
                    }
                    if (impinternos != -1) {
                        secDesc += impinternos;
                    }
                    // The final text comes from formatNumber and becomes description and
                    // priceoriginal.
                    precio = HelperApp.formatNumber(ma, String.valueOf(secDesc));
                }

                product.setIva(iva);
                product.setIvaImporte(String.valueOf(ivavalor));
                // iva2 is parsed from a string; non-numeric text throws and the row becomes null.
                // A missing key gives -1.
                product.setIva2(data.has("iva2") ? Double.parseDouble(data.getString("iva2")) : -1);
                product.setImpinternos(impinternos);
                // description and priceoriginal always hold the same final price for a parsed row,
                // as a plain number, since the adapters read it back with Double.parseDouble.
                product.setDescription(precio);
                product.setPriceoriginal(precio);
                product.setDto(desc);
                product.setDto1(desc1);
                product.setDto2(desc2);
                product.setDto3(desc3);
                product.setDto4(desc4);


                String fecmodpre = "";
                String fecmodsto = "";
                try {
                    // Columns 4 and 5 are read by position and only when the row is wide enough; a
                    // failure in this block is swallowed, leaving the dates "" and asociado_a
                    // unchanged.
                    if (cursor.getColumnCount() > 4) {
                        fecmodpre = cursor.getString(4);
                    }
                    if (cursor.getColumnCount() > 5) {
                        fecmodsto = cursor.getString(5);
                    }
                    int asociado_aIndex = cursor.getColumnIndex("asociado_a");
                    if (cursor.getString(asociado_aIndex) != null) {
                        product.setAsociadoA(cursor.getString(asociado_aIndex));
                    }
                }catch(Exception e){}

                product.setFecmodpre(fecmodpre);
                product.setFecmodsto(fecmodsto);

                String cantidad = "0";
                // The width check is on cursorObject but the read is from cursor; every parser in
                // this class passes the same cursor as both arguments.
                if (cursorObject.getColumnCount() > 6) {
                    cantidad = cursor.getString(6);
                }
                product.setCantidad(cantidad);

                String clienteId = "-1";
                if (cursorObject.getColumnCount() > 7) {
                    clienteId = cursor.getString(7);
                }
                product.setCliente(clienteId);

                //Si el producto esta en promocion
                try {
                    // The product is in promotion when any of promodtoauto, promoddpa, promoorig
                    // or promodest is non-null and non-zero, checked in that order; any failure
                    // leaves enpromocion false.
                    int promodtoautoIndex = cursor.getColumnIndex("promodtoauto");
                    int promoddpaIndex = cursor.getColumnIndex("promoddpa");
                    int promoorigIndex = cursor.getColumnIndex("promoorig");
                    int promodestIndex = cursor.getColumnIndex("promodest");
                    boolean enpromo = false;
                    if (cursor.getString(promodtoautoIndex) != null ? cursor.getInt(promodtoautoIndex) != 0 : false) {
                        enpromo = true;
                    } else {
                        if (cursor.getString(promoddpaIndex) != null ? cursor.getInt(promoddpaIndex) != 0 : false) {
                            enpromo = true;
                        } else {
                            if (cursor.getString(promoorigIndex) != null ? cursor.getInt(promoorigIndex) != 0 : false) {
                                enpromo = true;
                            } else {
                                if (cursor.getString(promodestIndex) != null ? cursor.getInt(promodestIndex) != 0 : false) {
                                    enpromo = true;
                                }
                            }
                        }
                    }
                    product.setEnpromocion(enpromo);
                }catch (Exception e){}

                // Only a non-empty code reaches this return.
                return product;
            }
            // Reached only when the code is empty; the method then falls through to return null.
            Log.e("ProductModel", "fin 2");
        } catch (Exception e) {
            Log.e("Product Error", e.getMessage());
        }
        return null;
    }

    /**
     * Returns a two-element list: [0] the parsed products in cursor order, rows that gave null
     * left out, and [1] a map from identificador to cursor position. It leaves the cursor moved
     * past its last row.
     */
    public static ArrayList parseCursor(Cursor cursor, Context ma, String preciolista, double dtosf1, double dtosf2, double dtosf3, ClienteModel cliente, String empresa) {
        ArrayList products = SqlAppender.newList();
        // Positions are cursor positions, not list indexes, so they differ once a row has been
        // skipped. A duplicate identificador keeps the last position.
        HashMap<String, Integer> keys = new HashMap<>();
        ProductModel product = null;

        AppDatabase db = AppDatabase.getInstance(ma);

        db.isConfigEnabled("DTOAUTOCOMPARTIR", empresa);

        db.isConfigEnabled("DESPREAUTCOMPARTIR", empresa);

        String defaultUnit = "u";
        // UNIDADESPACK set to "2" makes "b" the fallback unit that fromCursor uses when the tipo
        // column cannot be read.
        if (db.getConfigValue("UNIDADESPACK", empresa).equals("2")) {
            defaultUnit = "b";
        }
        //comprobamos que hay datos
        if (cursor != null && cursor.moveToFirst()) {
            do {
                product = fromCursor(ma, cliente, preciolista, dtosf1, dtosf2, dtosf3, cursor, cursor, defaultUnit);
                //agregamos el producto si no es vacio
                if (product != null) {
                    products.add(product);
                    keys.put(product.identificador, cursor.getPosition());
                }
            } while (cursor.moveToNext());
        }

        ArrayList res = new ArrayList();
        res.add(products);
        res.add(keys);
        return res;
    }

    /**
     * Parses every row like parseCursor, but also splits the products into display columns and
     * detects which optional values appear. Result is Object[8]: [0] products, [1] list of
     * columns, then Booleans for internal taxes, IVA, desprea discount, list discounts, apboni and
     * DPA price. asyncTask only advances progress when it implements ProgressTask.
     */
    public static Object[] parseCursorPaged(Cursor cursor, AppCompatActivity ma, String preciolista, double dtosf1, double dtosf2, double dtosf3, ClienteModel cliente, AsyncTask asyncTask, int maxItems, int itemType, String empresa) {
        ArrayList products = SqlAppender.newList();
        ArrayList<ProductModel> currentColumn = new ArrayList<>();
        ArrayList<ArrayList<ProductModel>> columns = new ArrayList<>();
        ProductModel product = null;

        // 120, 12 and 25 are dp values turned into pixels below; they feed the rough length test
        // that decides whether a product takes an extra slot.
        int fixedPxl = 120;
        int margexx = 12;
        int margexx2 = 25;

        HelperApp appHelper = new HelperApp(ma);
        int screenWidth = appHelper.dpToPx(fixedPxl);
        int margenX = appHelper.dpToPx(margexx);
        int margenX2 = appHelper.dpToPx(margexx2);

        AppDatabase db = AppDatabase.getInstance(ma);

        // When sharing is enabled for the company, the discount and DPA lookups get no company
        // filter; otherwise they get " AND empresa=" plus the company code.
        boolean canDto = db.isConfigEnabled("DTOAUTOCOMPARTIR", empresa);
        String empresaFilter = canDto ? "" : StringViewUtils.concat(" AND empresa=", empresa);
        boolean canDpa = db.isConfigEnabled("DESPREAUTCOMPARTIR", empresa);
        String empresaFilterDpa = canDpa ? "" : StringViewUtils.concat(" AND empresa=", empresa);

        String defaultUnit = "u";
        if (db.getConfigValue("UNIDADESPACK", empresa).equals("2")) {
            defaultUnit = "b";
        }
        boolean hayDesprea = false;
        boolean hytimp = false;
        boolean hayiva = false;
        boolean hayDesc = false;

        boolean hayApboni = false;
        boolean hayDpa = false;
        int largoAdicional = 0;

        //comprobamos que hay datos
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Progress advances once per cursor row, including rows that fromCursor turns into
                // null.
                if(asyncTask != null) {
                    if (asyncTask instanceof ProgressTask) {
                        ((ProgressTask) asyncTask).advanceProgress();
                    }
                }
                product = fromCursor(ma, cliente, preciolista, dtosf1, dtosf2, dtosf3, cursor, cursor, defaultUnit);
                //agregamos el producto si no es vacio
                if (product != null) {
                    products.add(product);

                    // Each flag latches: once true, its test and any database query behind it are
                    // no longer run for later products.
                    if(!hytimp){
                        hytimp = (product.impinternos != 0 && product.impinternos != -1) ? true : false;
                    }
                    if(!hayiva){
                        hayiva = (product.iva != 0 && product.iva != -1) ? true : false;
                    }

                    if(!hayDesc){
                        double [] aux;
                        // Indexes 0 to 4 of the getDiscounts result set hayDesc; index 5 sets
                        // hayDesprea, which runs a second identical query per product until it
                        // latches.
                        aux = db.getDiscounts(cliente, product.grupo_dto, empresa, empresaFilter, product.dtocli, product.precli, product.incremento, product.bulto);
                        hayDesc = (aux[0] != 0 || aux[1] != 0 || aux[2] != 0 || aux[3] != 0 || aux[4] != 0) ? true : false;
                    }
                    if(!hayDesprea){
                        hayDesprea = (db.getDiscounts(cliente, product.grupo_dto, empresa, empresaFilter, product.dtocli, product.precli, product.incremento, product.bulto)[5] != 0) ? true : false;
                    }

                    if(!hayApboni){
                        hayApboni = product.apboni.equals("1") ? true : false;
                    }
                    if(!hayDpa){
                        // Any DPA price other than the text "0" marks hayDpa.
                        hayDpa = !db.findDpaPrice(product, empresaFilterDpa, cliente).equals("0") ? true : false;
                    }

                    // Greedy column split. A product joins the current column while the slot count
                    // is under maxItems; otherwise the column is closed and a new one starts with
                    // this product and the count reset. With maxItems 2 and one auto discount per
                    // short product, columns hold two products each.
                    if(largoAdicional < maxItems){
                        currentColumn.add(product);
                    }
                    else{
                        columns.add(currentColumn);
                        currentColumn = new ArrayList<>();
                        currentColumn.add(product);
                        largoAdicional = 0;
                    }
                    // The slot count grows by the number of automatic discounts for the product,
                    // not by the product itself, so products with none and short text never fill a
                    // column.
                    int dtosAutosAplied = db.getDtoAutoList(cliente, product.grupo_dto, empresa, empresaFilter, product.incremento, product.bulto).size();
                    largoAdicional += dtosAutosAplied;
                    // Character counts of code and name are added to the two pixel margins and
                    // compared with the 120 dp width; a longer product takes one extra slot.
                    int currentLength = product.identificador.length() + product.name.length() + margenX + margenX2;
                    // itemType 1 also counts price, discount text and IVA amount lengths, less one
                    // margin.
                    if(itemType == 1){
                        currentLength += product.price.length() + product.descuentos.length() + product.iva_importe.length() - margenX;
                    }
                    if(currentLength > screenWidth){
                        largoAdicional++;
                    }
                }
            } while (cursor.moveToNext());
            // Added only when the cursor had rows, so an empty cursor yields an empty column list.
            columns.add(currentColumn);
        }

        Object[] res = new Object[8];
        res[0] = products;
        res[1] = columns;
        res[2] = hytimp;
        res[3] = hayiva;
        res[4] = hayDesprea;
        res[5] = hayDesc;
        res[6] = hayApboni;
        res[7] = hayDpa;
        return res;
    }

    /**
     * Same column split and flag detection as parseCursorPaged, but for products already parsed;
     * allProducts is a new list holding the same objects in the same order. The result array has
     * the same eight slots.
     */
    public static Object[] paginateProducts(List<ProductModel> products, AppCompatActivity ma, ClienteModel cliente, AsyncTask asyncTask, int maxItems, int itemType, String empresa) {

        ArrayList<ProductModel> allProducts = new ArrayList<>();
        ArrayList<ProductModel> currentColumn = new ArrayList<>();
        ArrayList<ArrayList<ProductModel>> columns = new ArrayList<>();

        int fixedPxl = 120;
        int margexx = 12;
        int margexx2 = 25;

        HelperApp appHelper = new HelperApp(ma);
        int screenWidth = appHelper.dpToPx(fixedPxl);
        int margenX = appHelper.dpToPx(margexx);
        int margenX2 = appHelper.dpToPx(margexx2);


        AppDatabase db = AppDatabase.getInstance(ma);

        boolean canDto = db.isConfigEnabled("DTOAUTOCOMPARTIR", empresa);
        String empresaFilter = canDto ? "" : StringViewUtils.concat(" AND empresa=", empresa);
        boolean canDpa = db.isConfigEnabled("DESPREAUTCOMPARTIR", empresa);
        String empresaFilterDpa = canDpa ? "" : StringViewUtils.concat(" AND empresa=", empresa);

        boolean hayDesprea = false;
        boolean hytimp = false;
        boolean hayiva = false;
        boolean hayDesc = false;

        boolean hayApboni = false;
        boolean hayDpa = false;
        int largoAdicional = 0;

        for(int i=0; i<products.size(); i++){
            if(asyncTask != null) {
                if (asyncTask instanceof ProgressTask) {
                    ((ProgressTask) asyncTask).advanceProgress();
                }
            }

            allProducts.add(products.get(i));

            // The nested conditionals keep the flag true once set; each only tests the current
            // product while the flag is still false.
            hytimp = !hytimp ? products.get(i).impinternos != 0 && products.get(i).impinternos != -1 ? true : false : hytimp;

            hayiva = !hayiva ? products.get(i).iva != 0 && products.get(i).iva != -1 ? true : false : hayiva;

            if(!hayDesc){
                double [] aux;
                aux = db.getDiscounts(cliente, products.get(i).grupo_dto, empresa, empresaFilter, products.get(i).dtocli, products.get(i).precli, products.get(i).incremento, products.get(i).bulto);
                hayDesc = (aux[0] != 0 || aux[1] != 0 || aux[2] != 0 || aux[3] != 0 || aux[4] != 0) ? true : false;
            }
            if(!hayDesprea){
                hayDesprea = (db.getDiscounts(cliente, products.get(i).grupo_dto, empresa, empresaFilter, products.get(i).dtocli, products.get(i).precli, products.get(i).incremento, products.get(i).bulto)[5] != 0) ? true : false;
            }
            if(!hayApboni){
                hayApboni = products.get(i).apboni.equals("1") ? true : false;
            }
            if(!hayDpa){
                hayDpa = !db.findDpaPrice(products.get(i), empresaFilterDpa, cliente).equals("0") ? true : false;
            }

            if(largoAdicional < maxItems){
                currentColumn.add(products.get(i));
            }
            else{
                columns.add(currentColumn);
                currentColumn = new ArrayList<>();
                currentColumn.add(products.get(i));
                largoAdicional = 0;
            }

            int dtosAutosAplied = db.getDtoAutoList(cliente, products.get(i).grupo_dto, empresa, empresaFilter, products.get(i).incremento, products.get(i).bulto).size();
            largoAdicional += dtosAutosAplied;
            int currentLength = products.get(i).identificador.length() + products.get(i).name.length() + margenX + margenX2;
            if(itemType == 1){
                currentLength += products.get(i).price.length() + products.get(i).descuentos.length() + products.get(i).iva_importe.length() - margenX;
            }
            if(currentLength > screenWidth){
                largoAdicional++;
            }
        }
        // Unlike parseCursorPaged this always adds the last column, so an empty input gives one
        // empty column.
        columns.add(currentColumn);

        Object[] res = new Object[8];
        res[0] = allProducts;
        res[1] = columns;
        res[2] = hytimp;
        res[3] = hayiva;
        res[4] = hayDesprea;
        res[5] = hayDesc;
        res[6] = hayApboni;
        res[7] = hayDpa;
        return res;
    }



    /**
     * Parses promotion rows and tags each product with the promotion's id, title, product and
     * destination flag. Returns [0] products, [1] identificador to cursor position, [2] copies of
     * destination entries removed from promoProductsFull. With removePromos it also takes this
     * promotion's entries out of promoProductsFull, which the caller sees changed.
     */
    public static ArrayList parseCursorPromo(Cursor cursor, Context ma, String preciolista, double dtosf1, double dtosf2, double dtosf3, ClienteModel cliente, String empresa, String idpromo, String titlepromo, String productpromo, boolean isFromDestino, String tipoPromo, List<ProductModel> promoProductsFull, boolean removePromos) {
        ArrayList products = SqlAppender.newList();
        HashMap<String, Integer> keys = new HashMap<>();
        ProductModel product = null;

        AppDatabase db = AppDatabase.getInstance(ma);

        db.isConfigEnabled("DTOAUTOCOMPARTIR", empresa);

        db.isConfigEnabled("DESPREAUTCOMPARTIR", empresa);

        String defaultUnit = "u";
        if (db.getConfigValue("UNIDADESPACK", empresa).equals("2")) {
            defaultUnit = "b";
        }

        List<ProductModel> promoProductsToDelete = new ArrayList<>();
        //comprobamos que hay datos
        if (cursor != null && cursor.moveToFirst()) {
            do {
                product = fromCursor(ma, cliente, preciolista, dtosf1, dtosf2, dtosf3, cursor, cursor, defaultUnit);
                //agregamos el producto si no es vacio
                if (product != null) {
                    // Tags are set after parsing, so they override whatever reset left in these
                    // fields.
                    product.idpromo = idpromo;
                    product.titlepromo = titlepromo;
                    product.productpromo = productpromo;
                    product.fromdestino = isFromDestino;

                    // For destination products of any type other than "7", the quantity shown
                    // becomes the promotion quantity, e.g. cantpromo 2 gives number "2.0".
                    if(isFromDestino && !tipoPromo.equals("7")){
                        product.number = String.valueOf(product.cantpromo);
                    }

                    if (removePromos) {
                        // The loop walks a snapshot so entries can be removed from
                        // promoProductsFull while iterating.
                        List<ProductModel> copyOfPromo = new ArrayList<>(promoProductsFull);
                        for (ProductModel auxProduct : copyOfPromo) {
                            if(idpromo.equals(auxProduct.idpromo)) {
                                // Every destination entry of this promotion is removed and saved
                                // on the first row; later rows find none left.
                                if (auxProduct.fromdestino) {
                                    promoProductsFull.remove(auxProduct);
                                    promoProductsToDelete.add(auxProduct.copy());
                                } else {
                                    // An origin entry with the same code is removed, and for an
                                    // origin row the existing entry replaces the parsed product,
                                    // keeping its quantities and prices.
                                    if (product.identificador.equals(auxProduct.identificador) && idpromo.equals(auxProduct.idpromo)) {
                                        if(!isFromDestino){
                                            product = auxProduct;
                                        }
                                        promoProductsFull.remove(auxProduct);
                                    }
                                }
                            }
                        }
                    }

                    // The list receives a copy, so modifprecio is reset to 0 and priceoriginal is
                    // taken from description, while the curve, variation and media lists stay
                    // shared.
                    product = product.copy();

                    products.add(product);
                    keys.put(product.identificador, cursor.getPosition());
                }
            } while (cursor.moveToNext());
        }

        ArrayList res = new ArrayList();
        res.add(products);
        res.add(keys);
        res.add(promoProductsToDelete);
        return res;
    }

    /**
     * Returns 1 unless number_curvas is not "0" and there are variations; then it is the length of
     * the JSON array, e.g. two variation entries give 2, or 0 when the text does not parse.
     */
    public int countCurvas(){
        int numberofcurvas = 1;
        if(!number_curvas.equals("0") && variaciones != null && variaciones.size() > 0){
            try {
                JSONArray json = new JSONArray(number_curvas);
                numberofcurvas = json.length();
            } catch (JSONException e) {
                e.printStackTrace();
                numberofcurvas = 0;
            }
        }
        return numberofcurvas;
    }

    /**
     * Sets number to a total worked out from number_curvas, always as double text such as "12.0";
     * "0" gives "0.0". A JSON error keeps the sum gathered so far.
     */
    public void recalculateNumber(){
        double number2 = 0;
        if (!number_curvas.equals("0")) {
            boolean hasCurvas = !curvas.isEmpty() && curvas.size() > 0 ? true : false;
            // Curves and variations: each variation entry holds a "curvas" array as a JSON string,
            // and each curve adds its curve total times its cantidad.
            if(hasCurvas && !variaciones.isEmpty() && variaciones.size() > 0) {
                try {
                    JSONArray json = new JSONArray(number_curvas);
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject variacion = json.getJSONObject(i);
                        // This local array hides the curvas field only inside this loop;
                        // getCurvaValue still reads the field.
                        JSONArray curvas = new JSONArray(variacion.getString("curvas"));
                        for (int j = 0; j < curvas.length(); j++) {
                            JSONObject curva = curvas.getJSONObject(j);
                            double cantidadCurva = Double.parseDouble(curva.getString("cantidad"));
                            // Example: curve "c1" whose CurvaModel total is 4 with cantidad "3"
                            // adds 12.
                            number2 += getCurvaValue(curva.getString("curva")) * cantidadCurva;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if(hasCurvas && (variaciones.isEmpty() || variaciones.size() <= 0)){
                // Curves only: number_curvas is directly the array of curve entries.
                try {
                    JSONArray json = new JSONArray(number_curvas);
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject curva = json.getJSONObject(i);
                        double cantidadCurva = Double.parseDouble(curva.getString("cantidad"));
                        number2 += getCurvaValue(curva.getString("curva")) * cantidadCurva;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if(!hasCurvas && !variaciones.isEmpty() && variaciones.size() > 0){
                // Variations only: the cantidad of each variation entry is added as is.
                try {
                    JSONArray json = new JSONArray(number_curvas);
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject variacion = json.getJSONObject(i);
                        number2 += Double.parseDouble(variacion.getString("cantidad"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else{
                // Neither list filled: number_curvas must be a plain number; other text throws
                // NumberFormatException, which is not caught here.
                number2 += Double.parseDouble(number_curvas);
            }
        }
        number = String.valueOf(number2);
    }

    /**
     * Field-by-field copy into a fresh product. The curve, variation and media lists are shared,
     * not duplicated. cliente, codigo and detalle are not carried over, so cliente stays "-1".
     */
    public ProductModel copy() {
        ProductModel product = new ProductModel();
        product.price = this.price;
        product.description = this.description;
        // priceoriginal is taken from description, which matches fromCursor, where both hold the
        // final price.
        product.priceoriginal = this.description;
        product.identificador = this.identificador;
        product.name = this.name;
        product.number = this.number;
        product.numberorigin = this.numberorigin;
        product.stock = this.stock;
        product.descuentos = this.descuentos;
        product.dto = this.dto;
        product.dto1 = this.dto1;
        product.dto2 = this.dto2;
        product.dto3 = this.dto3;
        product.dto4 = this.dto4;
        product.modifdto = this.modifdto;
        product.incremento = this.incremento;
        product.grupo_dto = this.grupo_dto;
        product.rubro = this.rubro;
        product.subCategory = this.subCategory;
        product.subrubro = this.subrubro;
        product.enable = this.enable;
        product.image = this.image;
        product.iva = this.iva;
        product.iva_importe = this.iva_importe;
        product.impinternos = this.impinternos;
        // The copy always starts with modifprecio 0, whatever the source held.
        product.modifprecio = 0;
        product.especie = this.especie;
        product.subespecie = this.subespecie;
        product.fecmodsto = this.fecmodsto;
        product.estrella = this.estrella;
        product.cantidad = this.cantidad;
        product.tiempo_rep = this.tiempo_rep;
        product.adicional1 = this.adicional1;
        product.posicion = this.posicion;
        product.fecmodpre = this.fecmodpre;
        product.fechaentrega = this.fechaentrega;
        product.sourceImage = this.sourceImage;
        product.cod_alfa = this.cod_alfa;
        product.fecultcomp = this.fecultcomp;
        product.auxiliar = this.auxiliar;
        product.cmp = this.cmp;
        product.ocp = this.ocp;
        product.apboni = this.apboni;
        product.dpa = this.dpa;
        product.desprea = this.desprea;
        product.dto_m = this.dto_m;
        product.prove = this.prove;
        product.bulto = this.bulto;
        product.dtocli = this.dtocli;
        product.precli = this.precli;
        product.setIva2(this.iva2);
        product.setCantRemi(this.cant_remi);
        product.setUMedida(this.u_medida);
        product.setUCantidad(this.u_cantidad);
        product.setUPrecio(this.u_precio);
        product.setUSumCantidad(this.u_sum_cantidad);
        product.setUSumPrecio(this.u_sum_precio);
        product.scan = this.scan;
        product.isnew = this.isnew;
        product.keyToFilter = this.keyToFilter;
        product.orden = this.orden;
        product.idpromo = this.idpromo;
        product.dtopromo = this.dtopromo;
        product.cantpromo = this.cantpromo;
        product.productpromo = this.productpromo;
        product.fromdestino = this.fromdestino;
        product.auxcantpromo = this.auxcantpromo;
        product.tipoincremento = this.tipoincremento;
        product.asociado_a = this.asociado_a;
        product.enpromocion = this.enpromocion;
        product.titlepromo = this.titlepromo;
        product.number_curvas = this.number_curvas;
        product.curvas = this.curvas;
        product.variaciones = this.variaciones;
        product.media = this.media;

        return product;
    }

    /**
     * Scans every curve and keeps the total of the last one whose id matches, or 0 when none
     * matches.
     */
    public double getCurvaValue(String curvaId){
        double valueCurva = 0;
        for (CurvaModel curva: curvas) {
            if(curva.getId().equals(curvaId)){
                valueCurva = curva.getTotalCantidad();
            }
        }
        return valueCurva;
    }

    @Override
    public int compareTo(Object o) {
        // Compares upper-cased names, so "abc" and "ABC" sort as equal; an argument that is not a
        // ProductModel throws ClassCastException.
        return name.toUpperCase().compareTo(((ProductModel) o).name.toUpperCase());
    }

    /**
     * Takes taxes, client price, client discount and prices from productModel, then recomputes
     * description and priceoriginal from this product's own dto to dto4, dtopromo and desprea.
     * preciolista only feeds the discount text.
     */
    public void calculatePrices(Context ma, ProductModel productModel, String preciolista, double dtosf1, double dtosf2, double dtosf3){

        // The other product's price must be numeric text, since it is parsed straight away.
        double price = HelperApp.round(ma, Double.parseDouble(productModel.price));
        double iva = productModel.iva;
        this.iva = iva;
        this.iva2 = productModel.iva2;
        double impinternos = productModel.impinternos;
        this.impinternos = impinternos;
        String pricecliente = productModel.precli;
        this.precli = pricecliente;
        double dtoscliente = productModel.dtocli;
        this.dtocli = dtoscliente;

        this.price = productModel.price;
        this.priceoriginal = productModel.priceoriginal;
        String result = this.description;
        // The previous IVA amount is the starting value; it is kept when the 100% check below
        // skips the recomputation.
        double ivavalor = Double.parseDouble(this.iva_importe);
        double dtosacum = 0;

        // With a client price or client discount the cascade is skipped, dtosacum stays 0 and the
        // extra discounts work on the full price.
        if(pricecliente.equals("") && dtoscliente == 0) {
            dtosacum = price;
            dtosacum = SqlAppender.subtractRatio(this.dto, dtosacum, 100, dtosacum);
            dtosacum = SqlAppender.subtractRatio(this.dto1, dtosacum, 100, dtosacum);
            dtosacum = SqlAppender.subtractRatio(this.dto2, dtosacum, 100, dtosacum);
            dtosacum = SqlAppender.subtractRatio(this.dto3, dtosacum, 100, dtosacum);
            dtosacum = SqlAppender.subtractRatio(this.dto4, dtosacum, 100, dtosacum);
            dtosacum = HelperApp.round(ma, dtosacum - (dtosacum * dtopromo / 100));
            // If the cascade leaves 80 and dtopromo is 10, result is 72; dtosacum then becomes 100
            // - 72 = 28, the discount amount. The text passed to buildDiscountText includes
            // desprea and dtopromo.
            result = String.valueOf(dtosacum);
            //restamos los decuentos
            dtosacum = HelperApp.round(ma, price - dtosacum);
            //imprimimos descuentos
            this.descuentos = HelperApp.buildDiscountText(ma, preciolista, HelperApp.formatNumber(ma, dtosacum), new String[]{HelperApp.formatNumber(ma, String.valueOf(this.dto)), HelperApp.formatNumber(ma, String.valueOf(this.dto1)), HelperApp.formatNumber(ma, String.valueOf(this.dto2)), HelperApp.formatNumber(ma, String.valueOf(this.dto3)), HelperApp.formatNumber(ma, String.valueOf(this.dto4)), HelperApp.formatNumber(ma, String.valueOf(this.desprea)), HelperApp.formatNumber(ma, String.valueOf(this.dtopromo))});
        }
        else{
            // As in fromCursor, the literal "$0" marks no cascade.
            this.descuentos = "$0";
        }

        // Any percentage at exactly 100 leaves result as the cascade text, or the old description
        // under client pricing.
        if (this.dto != 100 && this.dto1 != 100 && this.dto2 != 100 && this.dto3 != 100 && this.dto4 != 100 && dtopromo != 100) {
            //aplicamos descuentos
            //descuentos finales (agregamos los descuentos de producto y los extra configurados
            double secDesc = 0;
            // In the example above secDesc starts at 100 - 28 = 72 before the three extra
            // discounts.
            secDesc = price - dtosacum;
            secDesc = secDesc - HelperApp.round(ma, ((dtosf1 / 100) * secDesc));
            secDesc = secDesc - HelperApp.round(ma, ((dtosf2 / 100) * secDesc));
            secDesc = secDesc - HelperApp.round(ma, ((dtosf3 / 100) * secDesc));


            secDesc = HelperApp.round(ma, secDesc);

            // IVA is a percentage of the rounded discounted price; the internal tax below is a
            // flat amount.
            if (this.iva != -1) {
                ivavalor = this.iva * secDesc / 100;
                secDesc += ivavalor;
            }
            if (this.impinternos != -1) {
                secDesc += this.impinternos;
            }
            result = HelperApp.formatNumber(ma, String.valueOf(secDesc));
        }

        // Both price fields receive the same result, as fromCursor also leaves them.
        this.iva_importe = String.valueOf(ivavalor);
        this.description = result;
        this.priceoriginal = result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The GenericModel fields go first, then this class's fields in an order that the Parcel
        // constructor must read back exactly. codigo, detalle, cantidad and cliente are not
        // written.
        super.writeToParcel(dest, flags);
        dest.writeString(this.subCategory);
        dest.writeString(this.price);
        dest.writeString(this.priceoriginal);
        dest.writeString(this.stock);
        dest.writeString(this.rubro);
        dest.writeString(this.subrubro);
        dest.writeString(this.descuentos);
        dest.writeDouble(this.dto);
        dest.writeDouble(this.dto1);
        dest.writeDouble(this.dto2);
        dest.writeDouble(this.dto3);
        dest.writeDouble(this.dto4);
        dest.writeByte(this.modifdto ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isnew ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.impinternos);
        dest.writeDouble(this.iva);
        dest.writeDouble(this.iva2);
        dest.writeString(this.iva_importe);
        dest.writeInt(this.modifprecio);
        dest.writeString(this.especie);
        dest.writeString(this.subespecie);
        dest.writeString(this.fecmodpre);
        dest.writeString(this.fecmodsto);
        dest.writeString(this.estrella);
        dest.writeInt(this.tiempo_rep);
        dest.writeString(this.adicional1);
        dest.writeString(this.posicion);
        dest.writeString(this.fechaentrega);
        dest.writeString(this.grupo_dto);
        dest.writeString(this.cod_alfa);
        dest.writeString(this.fecultcomp);
        dest.writeString(this.incremento);
        dest.writeString(this.auxiliar);
        dest.writeString(this.cmp);
        dest.writeString(this.ocp);
        dest.writeString(this.apboni);
        dest.writeString(this.dpa);
        dest.writeString(this.desprea);
        dest.writeDouble(this.dto_m);
        dest.writeString(this.prove);
        dest.writeString(this.bulto);
        dest.writeDouble(this.dtocli);
        dest.writeString(this.precli);
        dest.writeDouble(this.cant_remi);
        dest.writeString(this.u_medida);
        dest.writeDouble(this.u_cantidad);
        dest.writeDouble(this.u_precio);
        dest.writeDouble(this.u_sum_cantidad);
        dest.writeDouble(this.u_sum_precio);
        dest.writeByte(this.scan ? (byte) 1 : (byte) 0);
        dest.writeInt(this.orden);
        dest.writeString(this.idpromo);
        dest.writeDouble(this.dtopromo);
        dest.writeDouble(this.cantpromo);
        dest.writeString(this.productpromo);
        dest.writeByte(this.fromdestino ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.auxcantpromo);
        dest.writeString(this.tipoincremento);
        dest.writeString(this.asociado_a);
        dest.writeByte(this.enpromocion ? (byte) 1 : (byte) 0);
        dest.writeString(this.titlepromo);
        dest.writeString(this.number_curvas);
        // The lists are written last, matching the three createTypedArrayList calls at the end of
        // the Parcel constructor.
        dest.writeTypedList(this.curvas);
        dest.writeTypedList(this.variaciones);
        dest.writeTypedList(this.media);
    }

    /**
     * Builds one key per variation as code plus "-" plus the variation name, e.g. "A12-Rojo".
     * Without variations but with number_curvas other than "0" it returns just the code. With "0"
     * it returns an empty list, and a JSON error keeps the keys built so far.
     */
    public ArrayList<String> getIdentificadoresVariacion(){
        ArrayList<String> list = new ArrayList<>();
        if(!number_curvas.equals("0") && variaciones != null && variaciones.size() > 0) {
            try {
                JSONArray json = new JSONArray(number_curvas);
                for (int i = 0; i < json.length(); i++) {
                    JSONObject variacion = json.getJSONObject(i);
                    String nombrevari = variacion.getString("variacion");
                    list.add(identificador+"-"+nombrevari);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(!number_curvas.equals("0")){
            list.add(identificador);
        }

        return list;
    }

    /**
     * Resets to defaults that differ from the constructor: description "" instead of "0" and
     * cantidad "-1" instead of "0". The lists are replaced by new ones. descuentos, dto to dto4,
     * modifdto, modifprecio, incremento, codigo and detalle are left untouched.
     */
    public void reset() {
        this.image = 0;
        this.sourceImage = "";
        this.enable = "";
        this.name = "";
        this.description = "";
        this.number = "0";
        this.keyToFilter = "";
        this.identificador = "";
        this.subCategory = "";
        this.price = "0";
        this.priceoriginal = "0";
        this.stock = "0";
        this.rubro = "";
        this.subrubro = "";
        this.grupo_dto = "";
        this.impinternos = -1;
        this.iva = -1;
        this.iva2 = -1;
        this.iva_importe = "";
        this.especie = "";
        this.subespecie = "";
        this.fecmodpre = "";
        this.fecmodsto = "";
        this.estrella = "0";
        this.cantidad = "-1";
        this.tiempo_rep = 0;
        this.adicional1 = "";
        this.posicion = "";
        this.fechaentrega = "";
        this.cod_alfa = "";
        this.fecultcomp = "";
        this.auxiliar = "";
        this.cmp = "";
        this.ocp = "";
        this.apboni = "1";
        this.dpa = "";
        this.desprea = "";
        this.dto_m = 0;
        this.prove = "0";
        this.bulto = "0";
        this.dtocli = 0;
        this.precli = "";
        this.cant_remi = 0;
        this.u_medida = "";
        this.u_precio = 0;
        this.u_cantidad = 0;
        this.u_sum_precio = 0;
        this.u_sum_cantidad = 0;
        this.scan = false;
        this.isnew = false;
        this.cliente = "-1";
        this.orden = 0;
        this.idpromo = "";
        this.cantpromo = 0;
        this.dtopromo = 0;
        this.productpromo = "";
        this.fromdestino = false;
        this.auxcantpromo = 0;
        this.tipoincremento = "";
        this.asociado_a = "";
        this.enpromocion = false;
        this.titlepromo = "";
        this.number_curvas = "0";
        this.curvas = new ArrayList<>();
        this.variaciones = new ArrayList<>();
        this.media = new ArrayList<>();
    }

    /**
     * descuentos and incremento are not set here and stay null. The three lists come from the
     * field initialisers.
     */
    public ProductModel() {
        super(0);
        this.image = 0;
        this.sourceImage = "";
        this.enable = "";
        this.name = "";
        this.description = "0";
        this.number = "0";
        this.keyToFilter = "";
        this.identificador = "";
        this.subCategory = "";
        this.price = "0";
        this.priceoriginal = "0";
        this.stock = "0";
        this.rubro = "";
        this.subrubro = "";
        this.grupo_dto = "";
        this.impinternos = -1;
        this.iva = -1;
        this.iva2 = -1;
        this.iva_importe = "";
        this.especie = "";
        this.subespecie = "";
        this.fecmodpre = "";
        this.fecmodsto = "";
        this.estrella = "0";
        this.cantidad = "0";
        this.cliente = "-1";
        this.tiempo_rep = 0;
        this.adicional1 = "";
        this.posicion = "";
        this.fechaentrega = "";
        this.cod_alfa = "";
        this.fecultcomp = "";
        this.auxiliar = "";
        this.cmp = "";
        this.ocp = "";
        this.apboni = "1";
        this.dpa = "";
        this.desprea = "";
        this.dto_m = 0;
        this.prove = "0";
        this.bulto = "0";
        this.dtocli = 0;
        this.precli = "";
        this.cant_remi = 0;
        this.u_medida = "";
        this.u_precio = 0;
        this.u_cantidad = 0;
        this.u_sum_precio = 0;
        this.u_sum_cantidad = 0;
        this.scan = false;
        this.isnew = false;
        this.orden = 0;
        this.idpromo = "";
        this.cantpromo = 0;
        this.dtopromo = 0;
        this.productpromo = "";
        this.fromdestino = false;
        this.auxcantpromo = 0;
        this.tipoincremento = "";
        this.asociado_a = "";
        this.enpromocion = false;
        this.titlepromo = "";
        this.number_curvas = "0";
    }

    /**
     * Reads in exactly the order writeToParcel writes, so a field added to one must be added at
     * the same place in the other. cantidad, cliente, codigo and detalle are not read and stay
     * null.
     */
    public ProductModel(Parcel in) {
        super(in);
        this.subCategory = in.readString();
        this.price = in.readString();
        this.priceoriginal = in.readString();
        this.stock = in.readString();
        this.rubro = in.readString();
        this.subrubro = in.readString();
        this.descuentos = in.readString();
        this.dto = in.readDouble();
        this.dto1 = in.readDouble();
        this.dto2 = in.readDouble();
        this.dto3 = in.readDouble();
        this.dto4 = in.readDouble();
        this.modifdto = in.readByte() != 0;
        this.isnew = in.readByte() != 0;
        this.impinternos = in.readDouble();
        this.iva = in.readDouble();
        this.iva2 = in.readDouble();
        this.iva_importe = in.readString();
        this.modifprecio = in.readInt();
        this.especie = in.readString();
        this.subespecie = in.readString();
        this.fecmodpre = in.readString();
        this.fecmodsto = in.readString();
        this.estrella = in.readString();
        this.tiempo_rep = in.readInt();
        this.adicional1 = in.readString();
        this.posicion = in.readString();
        this.fechaentrega = in.readString();
        this.grupo_dto = in.readString();
        this.cod_alfa = in.readString();
        this.fecultcomp = in.readString();
        this.incremento = in.readString();
        this.auxiliar = in.readString();
        this.cmp = in.readString();
        this.ocp = in.readString();
        this.apboni = in.readString();
        this.dpa = in.readString();
        this.desprea = in.readString();
        this.dto_m = in.readDouble();
        this.prove = in.readString();
        this.bulto = in.readString();
        this.dtocli = in.readDouble();
        this.precli = in.readString();
        this.cant_remi = in.readDouble();
        this.u_medida = in.readString();
        this.u_cantidad = in.readDouble();
        this.u_precio = in.readDouble();
        this.u_sum_cantidad = in.readDouble();
        this.u_sum_precio = in.readDouble();
        this.scan = in.readByte() != 0;
        this.orden = in.readInt();
        this.idpromo = in.readString();
        this.dtopromo = in.readDouble();
        this.cantpromo = in.readDouble();
        this.productpromo = in.readString();
        this.fromdestino = in.readByte() != 0;
        this.auxcantpromo = in.readDouble();
        this.tipoincremento = in.readString();
        this.asociado_a = in.readString();
        this.enpromocion = in.readByte() != 0;
        this.titlepromo = in.readString();
        this.number_curvas = in.readString();
        this.curvas = in.createTypedArrayList(CurvaModel.CREATOR);
        this.variaciones = in.createTypedArrayList(VariacionModel.CREATOR);
        this.media = in.createTypedArrayList(Media.CREATOR);
    }

    /**
     * Lets Android rebuild products and arrays of products from a Parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ProductModel> CREATOR = new Parcelable.Creator<ProductModel>() {
        @Override
        public ProductModel createFromParcel(Parcel source) {
            return new ProductModel(source);
        }

        @Override
        public ProductModel[] newArray(int size) {
            return new ProductModel[size];
        }
    };

    public String getIncremento() {
        return incremento;
    }

    public void setDto2(double dto2) {
        this.dto2 = dto2;
    }

    public void setDto3(double dto3) {
        this.dto3 = dto3;
    }

    public boolean isNew() {
        return isnew;
    }

    public void setDto4(double dto4) {
        this.dto4 = dto4;
    }

    public double getIva() {
        return iva;
    }

    public void setDescuentos(String descuentos) {
        this.descuentos = descuentos;
    }

    public ArrayList<Media> getMedia() {
        return media;
    }

    public void setDesprea(String desprea) {
        this.desprea = desprea;
    }

    public boolean isModifdto() {
        return modifdto;
    }

    public void setDpa(String dpa) {
        this.dpa = dpa;
    }

    public int getModifprecio() {
        return modifprecio;
    }

    public void setDtoM(double dtoM) {
        dto_m = dtoM;
    }

    public void setDtocli(double dtocli) {
        this.dtocli = dtocli;
    }

    public String getNumberCurvas() {
        return number_curvas;
    }

    public void setDtopromo(double dtopromo) {
        this.dtopromo = dtopromo;
    }

    public String getOcp() {
        return ocp;
    }

    public void setEnpromocion(boolean enpromocion) {
        this.enpromocion = enpromocion;
    }

    public int getOrden() {
        return orden;
    }

    public void setEspecie(String especie) {
        this.especie = especie;
    }

    public String getApboni() {
        return apboni;
    }

    public String getPrecli() {
        return precli;
    }

    public void setEstrella(String estrella) {
        this.estrella = estrella;
    }

    public String getPrice() {
        return price;
    }

    public void setFechaentrega(String fechaEntrega) {
        fechaentrega = fechaEntrega;
    }

    public String getProductpromo() {
        return productpromo;
    }

    public void setFecmodpre(String fecModPre) {
        fecmodpre = fecModPre;
    }

    public String getAsociadoA() {
        return asociado_a;
    }

    public String getProve() {
        return prove;
    }

    public void setFecmodsto(String fecModSto) {
        fecmodsto = fecModSto;
    }

    public String getAuxiliar() {
        return auxiliar;
    }

    public String getRubro() {
        return rubro;
    }

    public void setFecultcomp(String fecUltComp) {
        fecultcomp = fecUltComp;
    }

    public String getBulto() {
        return bulto;
    }

    public void setGrupoDto(String grupoDto) {
        grupo_dto = grupoDto;
    }

    public double getCantRemi() {
        return cant_remi;
    }

    public String getStock() {
        return stock;
    }

    public void setIdpromo(String idpromo) {
        this.idpromo = idpromo;
    }

    public String getCantidad() {
        return cantidad;
    }

    public String getSubespecie() {
        return subespecie;
    }

    public void setImpinternos(double impinternos) {
        this.impinternos = impinternos;
    }

    public double getCantpromo() {
        return cantpromo;
    }

    public String getSubrubro() {
        return subrubro;
    }

    /**
     * fromCursor calls this twice for a row: first with the JSON unidades value, then with the
     * row's incremento column.
     */
    public void setIncremento(String incremento) {
        this.incremento = incremento;
    }

    public String getCmp() {
        return cmp;
    }

    public void setIva(double iva) {
        this.iva = iva;
    }

    public String getCodAlfa() {
        return cod_alfa;
    }

    /** The product's code, which fromCursor keeps as its identificador. */
    public String getCode() {
        return identificador;
    }

    public void setIva2(double iva2) {
        this.iva2 = iva2;
    }

    public double getUCantidad() {
        return u_cantidad;
    }

    public void setIvaImporte(String ivaImporte) {
        iva_importe = ivaImporte;
    }

    public ArrayList<CurvaModel> getCurvas() {
        return curvas;
    }

    public String getUMedida() {
        return u_medida;
    }

    /**
     * Stores the given list itself, so later changes by the caller show up here.
     */
    public void setMedia(ArrayList<Media> media) {
        this.media = media;
    }

    public double getDto() {
        return dto;
    }

    public double getUPrecio() {
        return u_precio;
    }

    /**
     * Expects "0", JSON array text, or a plain number, matching the cases in recalculateNumber,
     * countCurvas and getIdentificadoresVariacion.
     */
    public void setNumberCurvas(String numberCurvas) {
        number_curvas = numberCurvas;
    }

    public double getDto1() {
        return dto1;
    }

    public double getUSumCantidad() {
        return u_sum_cantidad;
    }

    public void setOcp(String ocp) {
        this.ocp = ocp;
    }

    public double getUSumPrecio() {
        return u_sum_precio;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public double getDto2() {
        return dto2;
    }

    public void setPosicion(String posicion) {
        this.posicion = posicion;
    }

    public double getDto3() {
        return dto3;
    }

    /**
     * An index outside the variation list throws IndexOutOfBoundsException.
     */
    public VariacionModel getVariacion(int position) {
        return variaciones.get(position);
    }

    public void setPrecli(String precli) {
        this.precli = precli;
    }

    public double getDto4() {
        return dto4;
    }

    public ArrayList<VariacionModel> getVariaciones() {
        return variaciones;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDescuentos() {
        return descuentos;
    }

    public boolean isEnpromocion() {
        return enpromocion;
    }

    public void setPriceoriginal(String priceOriginal) {
        priceoriginal = priceOriginal;
    }

    public String getDesprea() {
        return desprea;
    }

    public boolean isScan() {
        return scan;
    }

    public void setProductpromo(String productpromo) {
        this.productpromo = productpromo;
    }

    public void setProve(String prove) {
        this.prove = prove;
    }

    public void setRubro(String rubro) {
        this.rubro = rubro;
    }

    public String getDpa() {
        return dpa;
    }

    /**
     * fromCursor sets stock twice; the second value, from the stock JSON, is the one kept.
     */
    public void setStock(String stock) {
        this.stock = stock;
    }

    public double getDtoM() {
        return dto_m;
    }

    public void setSubespecie(String subespecie) {
        this.subespecie = subespecie;
    }

    public void setSubrubro(String subrubro) {
        this.subrubro = subrubro;
    }

    public void setAdicional1(String adicional1) {
        this.adicional1 = adicional1;
    }

    public void setTiempoRep(int tiempoRep) {
        tiempo_rep = tiempoRep;
    }

    public void setApboni(String apboni) {
        this.apboni = apboni;
    }

    public void setTipoincremento(String tipoincremento) {
        this.tipoincremento = tipoincremento;
    }

    public void setAsociadoA(String asociadoA) {
        asociado_a = asociadoA;
    }

    public void setTitlepromo(String titlepromo) {
        this.titlepromo = titlepromo;
    }

    public void setAuxiliar(String auxiliar) {
        this.auxiliar = auxiliar;
    }

    public void setUCantidad(double uCantidad) {
        u_cantidad = uCantidad;
    }

    public void setBulto(String bulto) {
        this.bulto = bulto;
    }

    public void setUMedida(String uMedida) {
        u_medida = uMedida;
    }

    public double getDtocli() {
        return dtocli;
    }

    public void setCantRemi(double cantRemi) {
        cant_remi = cantRemi;
    }

    public void setUPrecio(double uPrecio) {
        u_precio = uPrecio;
    }

    public void setCantidad(String cantidad) {
        this.cantidad = cantidad;
    }

    public void setUSumCantidad(double uSumCantidad) {
        u_sum_cantidad = uSumCantidad;
    }

    public double getDtopromo() {
        return dtopromo;
    }

    public void setCantpromo(double cantpromo) {
        this.cantpromo = cantpromo;
    }

    public void setUSumPrecio(double uSumPrecio) {
        u_sum_precio = uSumPrecio;
    }

    public String getEspecie() {
        return especie;
    }

    /**
     * Not carried over by copy or by the Parcel, so copies and unparcelled products lose the row's
     * client id.
     */
    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public void setVariaciones(ArrayList<VariacionModel> variaciones) {
        this.variaciones = variaciones;
    }

    public String getEstrella() {
        return estrella;
    }

    public void setCmp(String cmp) {
        this.cmp = cmp;
    }

    public String getGrupoDto() {
        return grupo_dto;
    }

    public void setCodAlfa(String codAlfa) {
        cod_alfa = codAlfa;
    }

    /**
     * Stores the list itself; getCurvaValue and recalculateNumber read whatever list is set here.
     */
    public void setCurvas(ArrayList<CurvaModel> curvas) {
        this.curvas = curvas;
    }

    public String getIdpromo() {
        return idpromo;
    }

    public void setDto(double dto) {
        this.dto = dto;
    }

    public double getImpinternos() {
        return impinternos;
    }

    public void setDto1(double dto1) {
        this.dto1 = dto1;
    }

    /** A product in promotion has its promotions to show (the row's button opens Promociones). */
    public boolean hasDetail() {
        return enpromocion;
    }

    /** The discount group, by which Promociones also finds the product's promotions. */
    public String getDetailLabel() {
        return grupo_dto;
    }
}

/*
 * Models a document record and builds lists of them from database rows. fromCursor reads each
 * row's JSON text and fills a ComprobanteModel field by field, using fallbacks and defaults. It
 * resolves the condition code to a name through a second lookup, drops rows whose partial amount
 * equals the total, and sorts the result in two stable passes. The Parcel constructor and
 * writeToParcel move GenericModel's part and then the same fields in the same order, and CREATOR
 * joins the two. compareTo and ComprobanteModelComparator supply the two date orders that the sort
 * passes use.
 */
package modelos;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import helper.HelperApp;
import helper.AppDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ComprobanteModel extends GenericModel implements Comparable {

    /**
     * Rebuilds an instance through the Parcel constructor. That constructor and writeToParcel must
     * handle the fields in exactly the same order, or every later field is read from the wrong
     * position.
     */
    public static final Creator<ComprobanteModel> CREATOR = new Creator<ComprobanteModel>() {
        @Override
        public ComprobanteModel createFromParcel(Parcel in) {
            return new ComprobanteModel(in);
        }

        @Override
        public ComprobanteModel[] newArray(int size) {
            return new ComprobanteModel[size];
        }
    };
    @SerializedName("tipo")
    public String tipo;
    @SerializedName("nro")
    public String nro;
    @SerializedName("fecha")
    public String fecha;
    @SerializedName("fechaVencimieto")
    public String fechaVencimieto;
    @SerializedName("condicion")
    public String condicion;
    @SerializedName("seleccionado")
    public boolean seleccionado;
    @SerializedName("importe")
    public Double importe;
    @SerializedName("formulario")
    public String formulario;
    @SerializedName("informacion")
    public String informacion;
    @SerializedName("importeParcial")
    public Double importeParcial;
    @SerializedName("descuentoAplicado")
    public Double descuentoAplicado;
    @SerializedName("iva")
    public Double iva;
    @SerializedName("bonificacion")
    public Double bonificacion;
    @SerializedName("letra")
    public String letra;
    @SerializedName("cliente")
    public String cliente;
    @SerializedName("prioridad")
    public String prioridad;
    @SerializedName("empresas")
    public String empresas;
    @SerializedName("empresainterna")
    public String empresainterna;
    @SerializedName("forcobrar")
    public boolean forcobrar;
    @SerializedName("cotizacion")
    public String cotizacion;
    @SerializedName("moneda")
    public String moneda;
    @SerializedName("venc")
    public String venc;
    @SerializedName("resu")
    public String resu;
    @SerializedName("link")
    public String link;
    @SerializedName("aplDtoGral")
    public boolean aplicaDtoGeneral;
    @SerializedName("aplDtoInd")
    public boolean aplicaDtoIndividual;

    /**
     * Defaults are empty text, 0.0 amounts, moneda "1" and both discount flags true. fromCursor
     * falls back to these same values when moneda, aplDtoGral or aplDtoInd are missing from the
     * JSON.
     */
    public ComprobanteModel() {
        super();
        this.importe = 0.0;
        this.tipo = "";
        this.nro = "";
        this.fecha = "";
        this.fechaVencimieto = "";
        this.condicion = "";
        this.seleccionado = false;
        this.formulario = "";
        this.informacion = "";
        this.importeParcial = 0.0;
        this.descuentoAplicado = 0.0;
        this.iva = 0.0;
        this.bonificacion = 0.0;
        this.letra = "";
        this.cliente = "";
        this.prioridad = "";
        this.empresas = "";
        this.empresainterna = "";
        this.forcobrar = false;
        this.cotizacion = "";
        this.moneda = "1";
        this.venc = "";
        this.resu = "";
        this.link = "";
        this.aplicaDtoGeneral = true;
        this.aplicaDtoIndividual = true;
    }

    /**
     * Reads GenericModel's part first, then this class's fields in writeToParcel order. Booleans
     * travel as one byte, and any nonzero byte reads as true. The Double fields come back boxed
     * from readDouble, so they are never null after unparceling.
     */
    public ComprobanteModel(Parcel in) {
        super(in);
        tipo = in.readString();
        nro = in.readString();
        fecha = in.readString();
        fechaVencimieto = in.readString();
        condicion = in.readString();
        seleccionado = in.readByte() != 0;
        importe = in.readDouble();
        formulario = in.readString();
        informacion = in.readString();
        importeParcial = in.readDouble();
        descuentoAplicado = in.readDouble();
        iva = in.readDouble();
        bonificacion = in.readDouble();
        letra = in.readString();
        cliente = in.readString();
        prioridad = in.readString();
        empresas = in.readString();
        empresainterna = in.readString();
        forcobrar = in.readByte() != 0;
        cotizacion = in.readString();
        moneda = in.readString();
        venc = in.readString();
        resu = in.readString();
        link = in.readString();
        aplicaDtoGeneral = in.readByte() != 0;
        aplicaDtoIndividual = in.readByte() != 0;
    }

    public static ArrayList<ComprobanteModel> fromCursor(Cursor cursor, Context context) {
        ArrayList<ComprobanteModel> items = new ArrayList<>();
        // Fetched once per call and reused for the condition lookup of every row.
        AppDatabase db = AppDatabase.getInstance(context);

        // A null or empty cursor skips the loop, and the method then returns an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    // Column 1 holds the record as JSON text. A parse failure here, or any
                    // exception later in the row, jumps to the catch at the end of the loop, which
                    // logs it and skips only this row.
                    JSONObject jsonObject = new JSONObject(cursor.getString(1));

                    // The id comes from id_rws when that value is non-empty, otherwise from
                    // identificador.
                    String identificador = HelperApp.getJsonString("id_rws", jsonObject);
                    if (identificador.isEmpty())
                        identificador = HelperApp.getJsonString("identificador", jsonObject);

                    String fecha = HelperApp.getJsonString("fecha", jsonObject);
                    String cliente = HelperApp.getJsonString("cliente", jsonObject);

                    String formulario = HelperApp.getJsonString("formulario", jsonObject);
                    String informacion = HelperApp.getJsonString("informacion", jsonObject);
                    // Same fallback pattern: numero is preferred, and nro is used only when numero
                    // comes back empty.
                    String nro = HelperApp.getJsonString("numero", jsonObject);
                    if (nro.isEmpty())
                        nro = HelperApp.getJsonString("nro", jsonObject);

                    Double importe = HelperApp.getJsonDouble("importe", jsonObject);
                    String tipo = HelperApp.getJsonString("tipo", jsonObject);
                    String fechaVencimiento = HelperApp.getJsonString("vto", jsonObject);
                    Double iva = HelperApp.getJsonDouble("iva", jsonObject);
                    Double bonificacion = HelperApp.getJsonDouble("bonifica", jsonObject);
                    String letra = HelperApp.getJsonString("letra", jsonObject);
                    String prioridad = HelperApp.getJsonString("prioridad", jsonObject);
                    Double importeParcial = HelperApp.getJsonDouble("importeParcial", jsonObject);

                    String empresas = HelperApp.getJsonString("empresas", jsonObject);
                    String empresainterna = HelperApp.getJsonString("empresainterna", jsonObject);
                    // These keys are read behind has() checks, so a missing key gives a default
                    // instead of throwing and losing the row.
                    String empresa = jsonObject.has("empresa") ? jsonObject.getString("empresa") : "";

                    String moneda = jsonObject.has("moneda") ? jsonObject.getString("moneda") : "1";

                    String cotizacion = jsonObject.has("cotizacion") ? jsonObject.getString("cotizacion") : "";

                    String venc = jsonObject.has("venc") ? jsonObject.getString("venc") : "";

                    String resu = jsonObject.has("resu") ? jsonObject.getString("resu") : "";

                    String link = jsonObject.has("link") ? jsonObject.getString("link") : "";

                    // A missing aplDtoGral key means the general discount applies. When the key is
                    // present, only the text "1" enables it, so "0" or "true" disables it.
                    boolean aplicaDtoGeneral = !jsonObject.has("aplDtoGral") || jsonObject.getString("aplDtoGral").equals("1");

                    // Same rule for the individual discount flag.
                    boolean aplicaDtoIndividual = !jsonObject.has("aplDtoInd") || jsonObject.getString("aplDtoInd").equals("1");


                    String condicion;

                    // The condicion value in the JSON is a key into the condition table. That
                    // row's column 1 is JSON whose nombre becomes the display text, and with no
                    // matching row condicion is "No informado".
                    Cursor c = db.getTableRowById(HelperApp.getJsonString("condicion", jsonObject), "condition");

                    if (c != null && c.moveToFirst()) {
                        String item = c.getString(1);

                        ConditionModel tempItem = new ConditionModel();
                        // If that JSON fails to parse or lacks nombre, the exception is only
                        // printed, and condicion takes whatever tempItem.name holds at that point.
                        try {
                            JSONObject itemJson = new JSONObject(item);
                            tempItem.name = itemJson.getString("nombre");
                            tempItem.enable = itemJson.getString("codigo");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        condicion = tempItem.name;
                    } else
                        condicion = "No informado";

                    // The lookup cursor is opened once per row, so it is closed here on both
                    // branches.
                    if (c != null)
                        c.close();

                    // identificador and empresa are not declared in this class, so they are
                    // inherited from GenericModel. The filter after these assignments compares the
                    // boxed Doubles with equals. For example, importe 100.0 with importeParcial
                    // 100.0 drops the item, while importeParcial 40.0 keeps it.
                    ComprobanteModel item = new ComprobanteModel();
                    item.identificador = identificador;
                    item.fecha = fecha;
                    item.condicion = condicion;
                    item.formulario = formulario;
                    item.informacion = informacion;
                    item.nro = nro;
                    item.importe = importe;
                    item.tipo = tipo;
                    item.fechaVencimieto = fechaVencimiento;
                    item.iva = iva;
                    item.bonificacion = bonificacion;
                    item.letra = letra;
                    item.cliente = cliente;
                    item.prioridad = prioridad;
                    item.importeParcial = importeParcial;
                    item.empresas = empresas;
                    item.empresainterna = empresainterna;
                    item.empresa = empresa;
                    item.cotizacion = cotizacion;
                    item.moneda = moneda;
                    item.venc = venc;
                    item.resu = resu;
                    item.link = link;
                    item.aplicaDtoGeneral = aplicaDtoGeneral;
                    item.aplicaDtoIndividual = aplicaDtoIndividual;

                    // Se omiten los comprobantes cuyo importe parcial coincide con el importe total
                    if (!item.importeParcial.equals(item.importe))
                        items.add(item);

                } catch (Exception e) {
                    Log.e("Comprobante Error", e.getMessage());
                }
            } while (cursor.moveToNext());
        }

        // Collections.sort is stable, so the second sort sets the final order: newest first by
        // fecha read as yyyy-MM-dd. This first pass sorts newest first as yyyy/MM/dd. It only
        // decides the order among items the second sort treats as equal, such as those whose fecha
        // does not parse as yyyy-MM-dd.
        Collections.sort(items, new ComprobanteModelComparator());
        Collections.sort(items, Collections.reverseOrder());

        return items;
    }

    /**
     * Writes GenericModel's part first, then the fields in the order the Parcel constructor reads
     * them. writeDouble unboxes importe, importeParcial, descuentoAplicado, iva and bonificacion,
     * so each must be non-null at this point.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(tipo);
        dest.writeString(nro);
        dest.writeString(fecha);
        dest.writeString(fechaVencimieto);
        dest.writeString(condicion);
        dest.writeByte((byte) (seleccionado ? 1 : 0));
        dest.writeDouble(importe);
        dest.writeString(formulario);
        dest.writeString(informacion);
        dest.writeDouble(importeParcial);
        dest.writeDouble(descuentoAplicado);
        dest.writeDouble(iva);
        dest.writeDouble(bonificacion);
        dest.writeString(letra);
        dest.writeString(cliente);
        dest.writeString(prioridad);
        dest.writeString(empresas);
        dest.writeString(empresainterna);
        dest.writeByte((byte) (forcobrar ? 1 : 0));
        dest.writeString(cotizacion);
        dest.writeString(moneda);
        dest.writeString(venc);
        dest.writeString(resu);
        dest.writeString(link);

        dest.writeByte((byte) (aplicaDtoGeneral ? 1 : 0));
        dest.writeByte((byte) (aplicaDtoIndividual ? 1 : 0));
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Natural order is ascending by fecha as yyyy-MM-dd, as the server sends it. If either date fails to parse, the pair compares as equal. Each call builds
     * its own SimpleDateFormat, since that class is not thread-safe.
     */
    @Override
    public int compareTo(Object other) {
        String comparatee = this.fecha;
        String comparater = ((ComprobanteModel) other).fecha;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // parse reads only a leading date, so any text after the yyyy-MM-dd part does not
            // affect the result.
            return sdf.parse(comparatee).compareTo(sdf.parse(comparater));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Orders newest first by fecha read as yyyy/MM/dd. compare parses o2's date first, so a later
     * date in o1 gives a negative result and sorts earlier. Dates written as yyyy-MM-dd fail this
     * parse and compare as equal.
     */
    public static class ComprobanteModelComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            ComprobanteModel comp1 = (ComprobanteModel) o1;
            ComprobanteModel comp2 = (ComprobanteModel) o2;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            try {
                return sdf.parse(comp2.fecha).compareTo(sdf.parse(comp1.fecha));
            } catch (ParseException e) {
                return 0;
            }
        }
    }

}

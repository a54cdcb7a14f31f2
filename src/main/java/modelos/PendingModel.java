/*
 * Turns rows of a local store of pending items into PendingModel list entries that can also travel
 * as Parcelables. fromCursor reads each row's JSON payload from column 1 and its type tag from
 * column 2. It decodes the payload with Gson into the model class that tag selects, then copies
 * that model's name, date, identifier and, for some tags, an amount into the shared GenericModel
 * fields, keeping the JSON in data. getKeyToFilter joins those shared fields into one search
 * string. The Parcel constructor and writeToParcel carry type, date and data after the superclass
 * part.
 */
package modelos;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class PendingModel extends GenericModel {

    /**
     * Holds the column-2 tag the row was read with, so PED and PED_ENV rows stay distinguishable;
     * it stays null when the tag matched no case.
     */
    @SerializedName("type")
    public String type;

    @SerializedName("date")
    public String date;

    /**
     * Copied from column 3 for every kept row, before the tag is examined.
     */
    @SerializedName("mode")
    public String mode;

    /**
     * The row's JSON as stored, except for REC and REC_ENV rows, where it is serialized again with
     * idinterno filled in.
     */
    @SerializedName("data")
    public String data;

    /**
     * fromCursor builds each entry with this constructor, leaving type, date, mode and data null
     * until the row's case sets them.
     */
    public PendingModel(){

    }

    /**
     * Returns an empty list for a null cursor or one with no rows. Otherwise it walks every row
     * from the first. Rows whose payload column is null or empty are skipped, and each other row
     * yields one entry unless decoding throws. The cursor is left open and past its last row, so
     * closing it is up to the caller.
     */
    public static ArrayList<PendingModel> fromCursor(Cursor cursor) {

        ArrayList<PendingModel> results = new ArrayList<>();

        if (cursor==null) {

        } else if (!cursor.moveToFirst()) {

        } else {

            do {

                // Each row gets its own try, so a malformed payload, or a null tag (a switch on a
                // null String throws), loses only that row and the loop continues.
                try {

                    PendingModel item = new PendingModel();

                    // Checked first because Gson returns null for an empty string, and the field
                    // reads in the cases below would then throw.
                    if (cursor.getString(1) == null || cursor.getString(1).isEmpty()) {

                    } else {



                // Column 2 picks the model class to decode; column 3 is stored as-is in mode.
                String supertype  = cursor.getString(2);
                item.mode  = cursor.getString(3);


                         // Every case fills the same shared values, but from different source
                         // fields: for motivo no compra, encuesta, comodato, entrega remitos and
                         // remisiones, the id serves as both name and identificador.
                         switch (supertype) {
                             // All five order tags decode as PedidoModel: nroPedido becomes the
                             // name, totalCost the number, and type keeps the exact tag.
                             case "PED":
                             case "PED_SERVER":
                             case "PED_ENV":
                             case "isacopio":
                             case "isacopio enviado":

                                 PedidoModel pedidoModel = new Gson().fromJson(cursor.getString(1), PedidoModel.class);

                                 item.name = pedidoModel.nroPedido;
                                 item.date = pedidoModel.date;
                                 item.identificador = pedidoModel.identificador;
                                 item.number = pedidoModel.totalCost;
                                 item.data = cursor.getString(1);
                                 item.type = supertype;

                                 break;

                             // Location rows carry no amount, so number is left unset.
                             case "GEO":

                                 LocalizationModel localizationModel = new Gson().fromJson(cursor.getString(1), LocalizationModel.class);

                                 item.name = localizationModel.name;
                                 item.date = localizationModel.date;
                                 item.identificador = localizationModel.identificador;
                                 item.type = "GEO";
                                 item.data = cursor.getString(1);

                                 break;

                             // Both expense tags take the expense's monto as the row's number.
                             case "EXP":
                             case "EXP_ENV":

                                 ExpenseModelMin expenseModel = new Gson().fromJson(cursor.getString(1), ExpenseModelMin.class);

                                 item.name = expenseModel.name;
                                 item.date = expenseModel.date;
                                 item.identificador = expenseModel.identificador;
                                 item.type = supertype;
                                 item.number = expenseModel.monto;
                                 item.data = cursor.getString(1);

                                 break;

                             // Both budget tags show nroPresupuesto as the name and totalCost as
                             // the number.
                             case "PRE":
                             case "PRE_ENV":

                                 PresupuestoModel presupuestoModel = new Gson()
                                         .fromJson(cursor.getString(1), PresupuestoModel.class);

                                 item.name = presupuestoModel.nroPresupuesto;
                                 item.date = presupuestoModel.date;
                                 item.identificador = presupuestoModel.identificador;
                                 item.number = presupuestoModel.totalCost;
                                 item.data = cursor.getString(1);
                                 item.type = supertype;

                                 break;

                             // Only here is the stored JSON changed. The row id from column 0 is
                             // written into the receipt's idinterno and the receipt is serialized
                             // again, so data carries the row id for later use. The receipt number
                             // doubles as name and identificador, and String.valueOf turns the
                             // total into text.
                             case "REC":
                             case "REC_ENV":

                                 ReciboModel pendingModel = new Gson()
                                         .fromJson(cursor.getString(1), ReciboModel.class);

                                 item.name = pendingModel.nroRecibo;
                                 item.date = pendingModel.fechaRecibo;
                                 item.identificador = pendingModel.nroRecibo;
                                 item.number = String.valueOf(pendingModel.imorteTotal);
                                 pendingModel.idinterno = cursor.getString(0);
                                 item.data = new Gson().toJson(pendingModel);
                                 item.type = supertype;

                                 break;

                             case "CLI":

                                 ClienteModel clienteModel = new Gson().fromJson(cursor.getString(1), ClienteModel.class);
                                 item.name = clienteModel.name;
                                 item.date = clienteModel.getFechagestion();
                                 item.identificador = clienteModel.identificador;
                                 item.data = cursor.getString(1);
                                 item.type = "CLI";

                                 break;

                             case "clientewander":

                                 ClienteWanderModel clienteWanderModel = new Gson()
                                         .fromJson(cursor.getString(1), ClienteWanderModel.class);

                                 item.name = clienteWanderModel.name;
                                 item.date = clienteWanderModel.getFechaGestion();
                                 item.identificador = clienteWanderModel.identificador;
                                 item.data = cursor.getString(1);
                                 item.type = "clientewander";

                                 break;


                             // Name and identificador are set to empty strings, so these rows add
                             // empty parts to the filter key.
                             case "clientefromjson":

                                 ClienteJsonFormModel clienteJsonFormModel = new Gson()
                                         .fromJson(cursor.getString(1), ClienteJsonFormModel.class);

                                 item.name = "";
                                 item.date = clienteJsonFormModel.fecha;
                                 item.identificador = "";
                                 item.data = cursor.getString(1);
                                 item.type = supertype;

                                 break;

                             case "tarea":

                                 TareasModel tareasModel = new Gson()
                                         .fromJson(cursor.getString(1), TareasModel.class);

                                 item.name = tareasModel.getTitulo();
                                 item.date = tareasModel.getFecha();
                                 item.identificador = tareasModel.getIdentificador();
                                 item.data = cursor.getString(1);
                                 item.type = supertype;

                                 break;

                             case "motivo no compra":

                                 MotivoNoCompraModel motivoNoCompraModel = new Gson()
                                         .fromJson(cursor.getString(1), MotivoNoCompraModel.class);

                                 item.name = motivoNoCompraModel.id;
                                 item.date = motivoNoCompraModel.date;
                                 item.identificador = motivoNoCompraModel.id;
                                 item.data = cursor.getString(1);
                                 item.type = supertype;

                                 break;

                             case "IMAGEN":

                                 ImageModel imageModel = new Gson()
                                         .fromJson(cursor.getString(1), ImageModel.class);

                                 item.name = imageModel.name;
                                 item.date = imageModel.date;
                                 item.identificador = imageModel.name;
                                 item.data = cursor.getString(1);
                                 item.type = "IMAGEN";

                                 break;

                             case "devoluciones":
                             case "DEV_ENV":

                                 DevolucionesModel devolucionesModel = new Gson()
                                         .fromJson(cursor.getString(1), DevolucionesModel.class);

                                 item.name = devolucionesModel.getId();
                                 item.date = devolucionesModel.getDate();
                                 item.identificador = devolucionesModel.getId();
                                 item.data = cursor.getString(1);
                                 item.type = supertype;

                                 break;

                             case "encuesta":

                                 EncuestaModel encuestaModel = new Gson()
                                         .fromJson(cursor.getString(1), EncuestaModel.class);

                                 item.name = encuestaModel.id;
                                 item.date = encuestaModel.fecha;
                                 item.identificador = encuestaModel.id;
                                 item.data = cursor.getString(1);
                                 item.type = supertype;

                                 break;

                             // Decoded as ComodatoModel but read through its ComprobantePadreModel
                             // type for id and date.
                             case "comodato":
                                    ComprobantePadreModel comodatoModel = new Gson()
                                            .fromJson(cursor.getString(1), ComodatoModel.class);

                                    item.name = comodatoModel.id;
                                    item.date = comodatoModel.date;
                                    item.identificador = comodatoModel.id;
                                    item.data = cursor.getString(1);
                                    item.type = supertype;

                                 break;

                             case "entrega remitos" :
                                 RemitoEntregaModel remitoEntregaModel = new Gson()
                                         .fromJson(cursor.getString(1), RemitoEntregaModel.class);

                                 item.name = remitoEntregaModel.id;
                                 item.date = remitoEntregaModel.fecha;
                                 item.identificador = remitoEntregaModel.id;
                                 item.data = cursor.getString(1);
                                 item.type = supertype;

                                 break;

                             case "remisiones" :
                                 RemisionesModel remisionesModel = new Gson()
                                         .fromJson(cursor.getString(1), RemisionesModel.class);

                                 item.name = remisionesModel.getId();
                                 item.date = remisionesModel.getDate();
                                 item.identificador = remisionesModel.getId();
                                 item.data = cursor.getString(1);
                                 item.type = supertype;

                                 break;

                             case "picking":

                                 PickingModel pickingModel = new Gson()
                                         .fromJson(cursor.getString(1), PickingModel.class);

                                 item.name = pickingModel.idweb;
                                 item.date = pickingModel.fechafinalizacion;
                                 item.identificador = pickingModel.idweb;
                                 item.data = cursor.getString(1);
                                 item.type = supertype;

                                 break;

                             // An unknown tag still yields an entry, with only mode set and type,
                             // date and data left null.
                             default:

                                 break;


                         }
                        // Added after the switch, so every row with a non-empty payload that did
                        // not throw is listed, whatever its tag.
                        results.add(item);
                    }

                } catch (Exception e) {
                    // Only logged: the row is dropped and the loop moves on to the next one.
                    Log.e("Product Error", e.getMessage());
                }

            }
            while (cursor.moveToNext());
        }

        return results;
    }

    /**
     *
     * @return String Filtro de adaptador
     */
    @Override
    public String getKeyToFilter() {

        // The parts are name, identificador, description and number, in that order, joined by "|".
        // TextUtils.join appends each value as text, so a null part shows as "null". Example: name
        // A12, identificador X, description null and number 150 give "A12|X|null|150".
        List<String> mylistToFilter = new ArrayList<>();
        mylistToFilter.add(this.name);
        mylistToFilter.add(this.identificador);
        mylistToFilter.add(this.description);
        mylistToFilter.add(this.number);

        return TextUtils.join("|", mylistToFilter);

    }


    /**
     * Writes the superclass part first, then type, date and data, in the sequence the Parcel
     * constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(type);
        dest.writeString(date);
        dest.writeString(data);
    }

    /**
     * Mirrors writeToParcel: super(in) reads the GenericModel part before the three fields of this
     * class.
     */
    public PendingModel(Parcel in) {
        super(in);
        type = in.readString();
        date = in.readString();
        data = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds entries from a Parcel through this creator; newArray only allocates an
     * array of nulls of the requested size.
     */
    public static final Parcelable.Creator<PendingModel> CREATOR = new Parcelable.Creator<PendingModel>() {
        @Override
        public PendingModel createFromParcel(Parcel source) {
            return new PendingModel(source);
        }

        @Override
        public PendingModel[] newArray(int size) {
            return new PendingModel[size];
        }
    };

    /**
     * Returns the JSON text, which the caller decodes again according to getType.
     */
    public String getData() {
        return data;
    }

    public String getType() {
        return type;
    }
}

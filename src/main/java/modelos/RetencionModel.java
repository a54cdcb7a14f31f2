/*
 * Describes one tax withholding as a Parcelable Gson model: certificate number and date, a type
 * code, a province code, an amount, a selection flag, and the certificate image as a string, a
 * path and bytes. The static arrays are parallel label and code tables. getDescripcion uses them
 * to turn the stored type and province codes back into labels, adding the province only for the
 * Ingresos brutos code. The Parcel constructor and writeToParcel move the GenericModel part first
 * and then the same fields in the same order.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import adaptadores.UiHelpers;
import com.google.gson.annotations.SerializedName;

/**
 * Modelo para el manejo de las retenciones.
 */
public class RetencionModel extends GenericModel implements Parcelable
{

    /**
     * RETENCION[i] is the label for code RETENCION_KEY[i], so both arrays must keep the same
     * length and order; for example, code "3" sits at index 0 and reads as "Ret. Ganancias".
     */
    @SerializedName("RETENCION")
    public static final String[] RETENCION = {
            "Ret. Ganancias",
            "Ret. Ingresos brutos",
            "Ret. I.V.A",
            "Ret. SUSS",
            "Otras",
            "Ret. DREI"
    };

    @SerializedName("RETENCION_KEY")
    public static final String[] RETENCION_KEY = {
            "3",
            "1",
            "2",
            "4",
            "5",
            "6"
    };

    /**
     * Single type codes matching entries in RETENCION_KEY; IIBB ("1") is the code getDescripcion
     * checks to decide whether a province is shown.
     */
    @SerializedName("ic_iibb")
    public static final String IIBB = "1";
    @SerializedName("IVA")
    public static final String IVA = "2";
    @SerializedName("Ganancia")
    public static final String Ganancia = "3";
    @SerializedName("SUSS")
    public static final String SUSS = "4";
    @SerializedName("Otras")
    public static final String Otras = "5";
    @SerializedName("DREI")
    public static final String DREI = "6";

    /**
     * PROVINCIA[i] is the label for PROVINCIA_KEY[i]: index 0 holds code "-1" for "No Aplica", and
     * codes "1" to "25" equal their index, so "1" reads as "Buenos Aires".
     */
    @SerializedName("PROVINCIA")
    public static final String[] PROVINCIA = {
            "No Aplica",
            "Buenos Aires",
            "Capital Federal",
            "Catamarca",
            "Chaco",
            "Chubut",
            "Córdoba",
            "Corrientes",
            "Entre Ríos",
            "Formosa",
            "Jujuy",
            "La Pampa",
            "La Rioja",
            "Mendoza",
            "Misiones",
            "Neuquén",
            "Río Negro",
            "Salta",
            "San Juan",
            "San Luis",
            "Santa Cruz",
            "Santa Fe",
            "Santiago del Estero",
            "Tierra del Fuego",
            "Tucumán",
            "Extranjero"
    };

    @SerializedName("PROVINCIA_KEY")
    public static final String[] PROVINCIA_KEY = {
            "-1",
            "1",
            "2",
            "3",
            "4",
            "5",
            "6",
            "7",
            "8",
            "9",
            "10",
            "11",
            "12",
            "13",
            "14",
            "15",
            "16",
            "17",
            "18",
            "19",
            "20",
            "21",
            "22",
            "23",
            "24",
            "25"
    };

    @SerializedName("id")
    private String id;
    /**
     * nroCertificado through seleccionado have no access modifier, so other classes in the modelos
     * package can read and write them without the accessors.
     */
    @SerializedName("nroCertificado")
    String nroCertificado;
    @SerializedName("fechaCertificado")
    String fechaCertificado;
    @SerializedName("tipoRetencion")
    String tipoRetencion;
    @SerializedName("provincia")
    String provincia;
    @SerializedName("importeRetencion")
    double importeRetencion;
    @SerializedName("seleccionado")
    boolean seleccionado;

    @SerializedName("imagenRetencionString")
    public String imagenRetencionString;
    @SerializedName("imagenRetencionPath")
    public String imagenRetencionPath;
    @SerializedName("imagenRetencion")
    public byte [] imagenRetencion;


    /**
     * Only id and the three image fields are set; nroCertificado, fechaCertificado, tipoRetencion
     * and provincia start null, importeRetencion at 0.0 and seleccionado false. getDescripcion
     * handles the null codes by matching nothing.
     */
    public RetencionModel() {
        id = "";
        imagenRetencionString = "";
        imagenRetencionPath = "";
        imagenRetencion = new byte[0];
    }

    public RetencionModel(Parcel in) {
        super(in);
        id = in.readString();
        nroCertificado = in.readString();
        fechaCertificado = in.readString();
        tipoRetencion = in.readString();
        provincia = in.readString();
        importeRetencion = in.readDouble();
        // The boolean travels as one byte: writeToParcel stores 1 or 0, and any non-zero byte
        // reads back as true.
        seleccionado = in.readByte() != 0;
        imagenRetencionString = in.readString();
        imagenRetencionPath = in.readString();
        imagenRetencion = in.createByteArray();
    }

    public static final Creator<RetencionModel> CREATOR = new Creator<RetencionModel>() {
        @Override
        public RetencionModel createFromParcel(Parcel in) {
            return new RetencionModel(in);
        }

        @Override
        public RetencionModel[] newArray(int size) {
            return new RetencionModel[size];
        }
    };

    public String getNroCertificado() {
        return nroCertificado;
    }

    public void setNroCertificado(String nroCertificado) {
        this.nroCertificado = nroCertificado;
    }

    public String getFechaCertificado() {
        return fechaCertificado;
    }

    public void setFechaCertificado(String fechaCertificado) {
        this.fechaCertificado = fechaCertificado;
    }

    public String getTipoRetencion() {
        return tipoRetencion;
    }

    public void setTipoRetencion(String tipoRetencion) {
        this.tipoRetencion = tipoRetencion;
    }

    public String getProvincia() {
        return provincia;
    }

    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

    public double getImporteRetencion() {
        return importeRetencion;
    }

    public void setImporteRetencion(double importeRetencion) {
        this.importeRetencion = importeRetencion;
    }

    public boolean isSeleccionado() {
        return seleccionado;
    }

    public void setSeleccionado(boolean seleccionado) {
        this.seleccionado = seleccionado;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Builds a readable label from tipoRetencion and, for the IIBB code only, provincia, then
     * joins the two parts with UiHelpers.concatTwo. Example: tipo "1" with provincia "2" gives
     * "Ret. Ingresos brutos" and " - Capital Federal"; tipo "2" gives "Ret. I.V.A" and an empty
     * second part; an unknown or null tipo leaves the first part empty.
     */
    public String getDescripcion (){
        boolean esIIBB = false;
        String tipo = "";
        String prov = "";
        String provTemp = "";
        int pos = -1;

        for (String retencionKey : RETENCION_KEY) {
            // pos is increased before the comparison, starting from -1, so it equals the index of
            // retencionKey and can be used on RETENCION.
            pos++;
            if (retencionKey.equals(tipoRetencion)) {
                tipo = RETENCION[pos];
                if (retencionKey.equals(IIBB)) {
                    esIIBB = true;
                }
                // Stops at the first matching code; the codes in RETENCION_KEY are distinct, so no
                // later entry could match.
                break;
            }
        }

        // Solo Ingresos brutos lleva la provincia
        if (esIIBB) {
            pos = -1;
            for (String s : PROVINCIA_KEY) {
                pos++;
                if (s.equals(provincia)) {
                    prov = PROVINCIA[pos];
                    // The separator is added only once a province code matches, so an unknown or
                    // null province leaves the second part empty rather than a bare " - ".
                    provTemp = " - ";
                    break;
                }
            }
        }

        return UiHelpers.concatTwo(tipo, provTemp + prov);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the GenericModel part first, then each field in the exact order the Parcel
        // constructor reads it back.
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(nroCertificado);
        dest.writeString(fechaCertificado);
        dest.writeString(tipoRetencion);
        dest.writeString(provincia);
        dest.writeDouble(importeRetencion);
        dest.writeByte((byte) (seleccionado ? 1 : 0));
        dest.writeString(imagenRetencionString);
        dest.writeString(imagenRetencionPath);
        dest.writeByteArray(imagenRetencion);
    }
}

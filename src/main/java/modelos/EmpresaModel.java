/*
 * Holds a company's identity, address, tax fields, sender name and email, and an image reference,
 * all as public strings that Gson maps from the annotated JSON keys. Unlike the models that extend
 * GenericModel, it implements Parcelable directly, so its parcel holds only these fifteen strings.
 * writeToParcel and the Parcel constructor list the fields in the same order, which is what lets
 * an instance survive being passed between Android components.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

	public class EmpresaModel implements Parcelable {
    /**
     * No field has an initializer, so each stays null until Gson or the Parcel constructor sets
     * it.
     */
    @SerializedName("codigo")
	public String codigo;

    @SerializedName("defecto")
    public String defecto;

    @SerializedName("alias")
	public String alias;
    @SerializedName("nombre")
	public String nombre;
    @SerializedName("domicilio")
	public String domicilio;
    @SerializedName("localidad")
	public String localidad;
    @SerializedName("codigo_postal")
	public String codigo_postal;


    @SerializedName("cuit")
    public String cuit;
    @SerializedName("ingresos_brutos")
    public String ingresos_brutos;
    @SerializedName("inicio_actividad")
    public String inicio_actividad;
    @SerializedName("tipo_responsable")
    public String tipo_responsable;
    @SerializedName("nombrefantasia")
    public String nombrefantasia;




    @SerializedName("emailremitente")
    public String emailremitente;
    @SerializedName("nombreremitente")
    public String nombreremitente;
    @SerializedName("imagen")
    public String imagen;



    /**
     * To add a field, append it here and read it at the same position in the Parcel constructor;
     * otherwise every later field shifts.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(codigo);
        parcel.writeString(defecto);
        parcel.writeString(alias);
        parcel.writeString(nombre);
        parcel.writeString(domicilio);
        parcel.writeString(localidad);
        parcel.writeString(codigo_postal);
        parcel.writeString(cuit);
        parcel.writeString(ingresos_brutos);
        parcel.writeString(inicio_actividad);
        parcel.writeString(tipo_responsable);
        parcel.writeString(nombrefantasia);

        parcel.writeString(emailremitente);
        parcel.writeString(nombreremitente);
        parcel.writeString(imagen);


    }

    public static final Parcelable.Creator<EmpresaModel> CREATOR =
            new Parcelable.Creator<EmpresaModel>() {
                public EmpresaModel createFromParcel(Parcel in) {
                    return new EmpresaModel(in);
                }

                public EmpresaModel[] newArray(int size) {
                    return new EmpresaModel[size];
                }
            };

    /**
     * This is the only constructor declared, so code creating an EmpresaModel directly must supply
     * a Parcel.
     */
    public EmpresaModel(Parcel parcel) {


        codigo = parcel.readString();
        defecto = parcel.readString();
        alias = parcel.readString();

        nombre = parcel.readString();
        domicilio = parcel.readString();
        localidad = parcel.readString();
        codigo_postal = parcel.readString();
        cuit = parcel.readString();
        ingresos_brutos = parcel.readString();

        inicio_actividad = parcel.readString();
        tipo_responsable = parcel.readString();
        nombrefantasia = parcel.readString();

        emailremitente = parcel.readString();
        nombreremitente = parcel.readString();
        imagen = parcel.readString();


    }

    /**
     * 0: no file descriptors in the parcel.
     */
    public int describeContents() {
        return 0;
    }


}

/*
 * Holds a person's details (nombre, apellido, sexo, dni, fechaNac, phone, responsablePago,
 * diasHorarios and a document image) as strings, Gson-mapped and parcelable through GenericModel.
 * The no-arg constructor starts most fields empty and the accessors read or replace them one at a
 * time. writeToParcel pairs with the Parcel constructor, which CREATOR calls, by strict field
 * order.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ContactoWanderModel extends GenericModel implements Comparable{

    /**
     * A raw Creator is assigned to a typed field; the unchecked conversion compiles and works
     * because every method returns ContactoWanderModel.
     */
    public static final Parcelable.Creator<ContactoWanderModel> CREATOR = new Parcelable.Creator() {
        public  ContactoWanderModel createFromParcel(Parcel parcel) {
            return new  ContactoWanderModel(parcel);
        }

        public  ContactoWanderModel[] newArray(int size) {
            return new  ContactoWanderModel[size];
        }
    };
    @SerializedName("imagen_dni")
    private String imagenDni;
    @SerializedName("nombre")
    private String nombre;
    @SerializedName("apellido")
    private String apellido;
    @SerializedName("sexo")
    private String sexo;
    @SerializedName("dni")
    private String dni;
    @SerializedName("fecha_nac")
    private String fechaNac;
    @SerializedName("telefono_contacto")
    private String telefonoContacto;
    @SerializedName("responsable_pago")
    private String responsablePago;
    @SerializedName("dias_horarios")
    private String diasHorarios;

    /**
     * nombre is not set here and stays null until setNombre, Gson or the Parcel constructor fills
     * it; the other declared fields start as empty strings.
     */
    public ContactoWanderModel (){
        imagenDni = "";
        apellido = "";
        sexo = "";
        dni = "";
        fechaNac = "";
        telefonoContacto = "";
        responsablePago = "";
        diasHorarios = "";
    }

    /**
     * Writes nombre and the inherited empresa first, then the other eight fields; the Parcel
     * constructor must read in exactly this order, or values land in the wrong fields.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.nombre);
        out.writeString(this.empresa);
        out.writeString(this.imagenDni);
        out.writeString(this.apellido);
        out.writeString(this.sexo);
        out.writeString(this.dni);
        out.writeString(this.fechaNac);
        out.writeString(this.telefonoContacto);
        out.writeString(this.responsablePago);
        out.writeString(this.diasHorarios);

    }

    /**
     * Null strings that were written come back as null, so a parceled copy can hold nulls where
     * the no-arg constructor would put empty strings.
     */
    public ContactoWanderModel (Parcel in) {
        this.nombre = in.readString();
        this.empresa =in.readString();
        this.imagenDni = in.readString();
        this.apellido = in.readString();
        this.sexo = in.readString();
        this.dni = in.readString();
        this.fechaNac = in.readString();
        this.telefonoContacto = in.readString();
        this.responsablePago = in.readString();
        this.diasHorarios = in.readString();
    }

    public String getApellido() {
        return this.apellido;
    }

    public String getDiasHorarios() {
        return this.diasHorarios;
    }

    public String getDni() {
        return this.dni;
    }

    public String getFechaNac() {
        return this.fechaNac;
    }

    public String getImagenDni() {
        return this.imagenDni;
    }

    public String getNombre() {
        return this.nombre;
    }

    public String getResponsablePago() {
        return this.responsablePago;
    }

    public String getSexo() {
        return this.sexo;
    }

    public String getTelefonoContacto() {
        return this.telefonoContacto;
    }

    public void setApellido(String apellido) {
        this.apellido = apellido;
    }

    public void setDiasHorarios(String diasHorarios) {
        this.diasHorarios = diasHorarios;
    }

    public void setDni(String dni) {
        this.dni = dni;
    }

    public void setFechaNac(String fechaNac) {
        this.fechaNac = fechaNac;
    }

    public void setImagenDni(String imagenDni) {
        this.imagenDni = imagenDni;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setResponsablePago(String responsablePago) {
        this.responsablePago = responsablePago;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }

    /**
     * Every argument compares as equal, so a stable sort such as Collections.sort leaves the order
     * unchanged, and a sorted set would treat all items as duplicates.
     */
    public int compareTo(Object o) {
        return 0;
    }

    public void setTelefonoContacto(String telefonoContacto) {
        this.telefonoContacto = telefonoContacto;
    }
}

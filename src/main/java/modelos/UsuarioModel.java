/*
 * Holds one user record and moves it between formats: an Android Parcel (the Parcel constructor
 * and writeToParcel), Gson deserialization of JSON stored in a database column (listFromCursor),
 * and a hand-parsed JSON object (fromJson). The Parcel constructor and writeToParcel must read and
 * write the inherited fields first and then the same fields in the same order, or every value
 * after the first mismatch lands in the wrong field. Gson fills fields by their @SerializedName
 * keys. fromJson instead sets only a subset of fields and leaves the rest at their defaults.
 */
package modelos;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import com.google.gson.Gson;
import com.gartevik.glisergo.R;

import helper.HelperApp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UsuarioModel extends GenericModel implements Parcelable {
    @SerializedName("mail")
    private String mail = "";
    @SerializedName("domicilio")
    private String domicilio = "";
    @SerializedName("localidad")
    private String localidad = "";
    @SerializedName("rol")
    private String rol = "";
    private String mac = "mac";
    @SerializedName("permisos")
    private PermisoModel permisos;
    @SerializedName("ubicacion")
    private LocalizacionModel ubicacion;
    @SerializedName("idUsuario")
    private String idUsuario;
    @SerializedName("isSuperUser")
    private boolean isSuperUser;
    @SerializedName("password")
    private String password = "";
    @SerializedName("pattern")
    private String pattern = "";
    @SerializedName("idPerfil")
    private String idPerfil = "";
    @SerializedName("idConcat")
    private String idConcat = "";
    @SerializedName("cantPerfiles")
    private String cantPerfiles = "";

    /**
     * Restores an instance written by writeToParcel. super(in) consumes the inherited fields, so
     * the reads below start where the subclass data begins.
     */
    public UsuarioModel(Parcel in) {
        super(in);
        mail = in.readString();
        domicilio = in.readString();
        localidad = in.readString();
        rol = in.readString();
        permisos = in.readParcelable(PermisoModel.class.getClassLoader());
        ubicacion = in.readParcelable(LocalizacionModel.class.getClassLoader());
        idUsuario = in.readString();
        // The flag travels as a single byte: writeToParcel writes 1 for true and 0 otherwise, and
        // any non-zero byte reads back as true.
        isSuperUser = in.readByte() != 0;
        password = in.readString();
        pattern = in.readString();
        idPerfil = in.readString();
        idConcat = in.readString();
        cantPerfiles = in.readString();
    }
    /**
     * Passes 0 to the inherited constructor; the fields declared here keep their initializers,
     * mostly "" and "mac" for mac.
     */
    public UsuarioModel() {
        super(0);
    }
    public static final Creator<UsuarioModel> CREATOR = new Creator<UsuarioModel>() {
        @Override
        public UsuarioModel createFromParcel(Parcel in) {
            return new UsuarioModel(in);
        }

        @Override
        public UsuarioModel[] newArray(int size) {
            return new UsuarioModel[size];
        }
    };

    public String getMac() {
        return mac;
    }

    public String getMail() {
        return mail;
    }

    public String getPassword() {
        return password;
    }

    public String getPattern() {
        return pattern;
    }


    public PermisoModel getPermisos() {
        return permisos;
    }

    public String getRol() {
        return rol;
    }

    public LocalizacionModel getUbicacion() {
        return ubicacion;
    }

    public String getIdUsuario() {
        return idUsuario;
    }

    /**
     * Compares the role against the literal string "8"; no other role value counts.
     */
    public boolean isAdminRole() {
        return rol.equals("8");
    }

    public boolean isSuperUser() {
        return isSuperUser;
    }

    // Resets the locality to empty; the argument is not used.
    public void clearLocalidad(String value) {
        localidad = "";
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setPermisos(PermisoModel permisos) {
        this.permisos = permisos;
    }

    public void setRol(String rol) {
        this.rol = rol;
    }

    public void setSuperUser(boolean superUser) {
        isSuperUser = superUser;
    }

    public void setUbicacion(LocalizacionModel ubicacion) {
        this.ubicacion = ubicacion;
    }

    public void setIdUsuario(String idUsuario) {
        this.idUsuario = idUsuario;
    }

    public String getIdPerfil() {
        return idPerfil;
    }

    public void setIdPerfil(String idPerfil) {
        this.idPerfil = idPerfil;
    }

    public void setIdConcat(String idConcat) {
        this.idConcat = idConcat;
    }

    public void setCantPerfiles(String cantPerfiles) {
        this.cantPerfiles = cantPerfiles;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The inherited fields go first; the Parcel constructor depends on this order.
        super.writeToParcel(parcel, i);
        parcel.writeString(mail);
        parcel.writeString(domicilio);
        parcel.writeString(localidad);
        parcel.writeString(rol);
        parcel.writeParcelable(permisos, i);
        parcel.writeParcelable(ubicacion, i);
        parcel.writeString(idUsuario);
        parcel.writeByte((byte) (isSuperUser ? 1 : 0));
        parcel.writeString(password);
        parcel.writeString(pattern);
        parcel.writeString(idPerfil);
        parcel.writeString(idConcat);
        parcel.writeString(cantPerfiles);
    }

    public static ArrayList<UsuarioModel> listFromCursor(Cursor cursor, int index){
        ArrayList<UsuarioModel> list = new ArrayList<>();
        try{
            if(cursor.moveToFirst()){
                do{
                    String json = cursor.getString(index);
                    UsuarioModel model = new Gson().fromJson(json, UsuarioModel.class);
                    list.add(model);
                }while (cursor.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Builds a user from a JSON object. The keys "name" and "identificador" fill the inherited
     * fields name and identificador. If any of the nine getString calls throws, for example
     * because one key is missing, every field is read again through HelperApp.getJsonValue,
     * including the fields that had already parsed. permisos, ubicacion, isSuperUser, idPerfil,
     * idConcat and cantPerfiles are not read and keep their defaults.
     */
    public static UsuarioModel fromJson(String json){
        String mail,domicilio,localidad,nombre,entorno,rol,id,pass,pattern;
        try{
            JSONObject jsonObject = new JSONObject(json);
            mail = jsonObject.getString("mail");
            domicilio = jsonObject.getString("domicilio");
            localidad = jsonObject.getString("localidad");
            nombre = jsonObject.getString("name");
            entorno = jsonObject.getString("identificador");
            rol = jsonObject.getString("rol");
            id = jsonObject.getString("idUsuario");
            pass = jsonObject.getString("password");
            pattern = jsonObject.getString("pattern");
        }catch (JSONException e){
            e.printStackTrace();
            mail = HelperApp.getJsonValue("mail",json);
            domicilio = HelperApp.getJsonValue("domicilio",json);
            localidad = HelperApp.getJsonValue("localidad",json);
            nombre = HelperApp.getJsonValue("name",json);
            entorno = HelperApp.getJsonValue("identificador",json);
            rol = HelperApp.getJsonValue("rol",json);
            id = HelperApp.getJsonValue("idUsuario",json);
            pass = HelperApp.getJsonValue("password",json);
            pattern = HelperApp.getJsonValue("pattern",json);
        }
        UsuarioModel model = new UsuarioModel();
        model.domicilio = domicilio;
        model.localidad = localidad;
        model.name = nombre;
        model.identificador = entorno;
        model.setMail(mail);
        model.setRol(rol);
        model.setIdUsuario(id);
        // Every user built here gets the same fixed launcher-style icon resource, whatever the
        // JSON contains.
        model.image = R.mipmap.icono_cliente;
        model.setPassword(pass);
        model.setPattern(pattern);

        return model;

    }
}

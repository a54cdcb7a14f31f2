/*
 * Holds one client record and builds it from three sources: a database cursor whose column 1
 * carries the record as JSON text, a bare JSON array, or a JSON string wrapped into a one-row
 * cursor. Each parser reads the same keys with a default per key and copies the values into a
 * fresh instance only after every key is read, so a missing key never fails, while a badly typed
 * value ends that record. listFromCursor also filters rows by company and vendor and adds values
 * from later cursor columns, whereas fromCursor reads only the first row. Instances travel between
 * Android components as a Parcel, and the Parcel constructor must read fields in exactly the order
 * writeToParcel writes them, after the superclass part. getMoneda fills the currency lazily from
 * the app database the first time it is asked for.
 */
package modelos;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import com.google.gson.Gson;
import com.gartevik.glisergo.R;

import helper.AppController;
import helper.AppDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClienteModel extends GenericModel implements Comparable {

    /**
     * Starts empty so that getMoneda knows it must look up the company default. The no-argument
     * constructor sets it to empty again, and the Parcel constructor replaces it with whatever
     * text was written.
     */
    @SerializedName("moneda")
    private String moneda = "";
    @SerializedName("mail")
    private String mail;
    @SerializedName("address")
    private String address;
    @SerializedName("location")
    private String location;
    @SerializedName("province")
    private String province;
    @SerializedName("country")
    private String country;
    @SerializedName("telephone")
    private String telephone;
    /**
     * Both coordinates are kept as text exactly as received; nothing in this class turns them into
     * numbers.
     */
    @SerializedName("rws_lat")
    private String rws_lat;
    @SerializedName("rws_lng")
    private String rws_lng;

    /**
     * Filled from the vendedor key. listFromCursor compares that key's value with the selected
     * vendor before any object is built.
     */
    @SerializedName("vendedor")
    private String vendedor;
    @SerializedName("cuit")
    private String cuit;
    @SerializedName("codigoPostal")
    private String codigoPostal;
    @SerializedName("tipoResponsable")
    private String tipoResponsable;

    @SerializedName("listapre")
    private String listapre;

    @SerializedName("zona")
    private String zona;

    @SerializedName("version")
    private String version;

    @SerializedName("categoria")
    private String categoria;

    @SerializedName("bonifica")
    private String bonifica;
    @SerializedName("nombrefantasia")
    private String nombrefantasia;
    @SerializedName("ingresos")
    private String ingresos;
    @SerializedName("rubro")
    private String rubro;
    @SerializedName("idweb")
    private String idweb;
    @SerializedName("fechagestion")
    private String fechagestion;
    @SerializedName("imagecliente")
    private String imagecliente;
    @SerializedName("imagenPreview")
    private byte[] imagenPreview;
    @SerializedName("idusuario")
    private String idusuario;
    @SerializedName("credito")
    private String credito;
    @SerializedName("pondera")
    private int pondera;
    @SerializedName("destacado")
    private int destacado;
    @SerializedName("catdpa")
    private String catdpa;
    @SerializedName("boni2")
    private String boni2;
    @SerializedName("cr")
    private int cr;
    @SerializedName("anclado")
    private boolean anclado;
    /**
     * Starts as an empty array, but the parsers replace it with whatever Gson returns, which is
     * null when the source had no domicilioEntregaModel key.
     */
    @SerializedName("domicilioEntregaModel")
    private DomicilioEntregaModel[] domicilioEntregaModel;
    @SerializedName("domicilioFinalModel")
    private DomicilioEntregaModel[] domicilioFinalModel;
    @SerializedName("listapreempresa")
    private String listapreempresa;
    /**
     * Holds a count as text rather than a yes/no flag: parsers copy the cantdomicilios key, or
     * cursor column 3 in listFromCursor, as given, e.g. "3", with "0" when absent.
     */
    @SerializedName("tieneDomicilios")
    private String tieneDomicilios = "0";

    /**
     * Only listFromCursor fills it, with the texts of cursor columns 4 and 5 joined by a comma;
     * the other builders leave it empty.
     */
    @SerializedName("detallevisitas")
    private String detallevisitas;

    /**
     * Only listFromJsonArray fills it, from the cantcomprobantes key; the cursor readers leave it
     * at "0".
     */
    @SerializedName("tieneComprobantes")
    private String tieneComprobantes = "0";

    /**
     * Not given a value by any constructor, so it is null until setPendiente is called.
     */
    @SerializedName("pendiente")
    private String pendiente;

    @SerializedName("codtra")
    private String codtra = "";

    @SerializedName("comentariointerno")
    private String comentariointerno;

    @SerializedName("condicion")
    private String condicion;

    /**
     * Set only by listFromCursor, and true exactly when cursor column 6 holds the number 1.
     */
    @SerializedName("tienetelefonocontacto")
    private boolean tienetelefonocontacto;

    @SerializedName("bon1")
    private String bon1;
    @SerializedName("bon2")
    private String bon2;

    @SerializedName("info")
    private String info;

    @SerializedName("deuda")
    private int deuda;

    @SerializedName("representantes")
    private String representantes;

    /**
     * Gives every String field a non-null value so getters on a bare instance return text instead
     * of null. Most start empty, but bonifica, nombrefantasia, ingresos, rubro, bon1 and bon2
     * start at "0", boni2 at "-1" and cr at 1. The parsers use "" instead of "0" when
     * nombrefantasia, ingresos or rubro are absent, so a bare instance and a parsed record without
     * those keys differ. pendiente, imagenPreview and campana are not set here.
     */
    public ClienteModel() {
        super(0);
        mail = "";
        address = "";
        location = "";
        province = "";
        country = "";
        telephone = "";
        rws_lat = "";
        rws_lng = "";
        cuit = "";
        codigoPostal = "";
        tipoResponsable = "";
        listapre = "";
        vendedor = "";
        zona = "";
        version = "";
        categoria = "";
        bonifica = "0";
        nombrefantasia = "0";
        ingresos = "0";
        rubro = "0";
        idweb = "";
        fechagestion = "";
        imagecliente = "";
        idusuario = "";
        credito = "";
        pondera = 0;
        destacado = 0;
        catdpa = "";
        // "-1" matches the default the parsers use when boni2 is absent; clearBoni2 sets "0"
        // instead.
        boni2 = "-1";
        cr = 1;
        anclado = false;
        // Empty arrays so a bare instance can be iterated and parceled without a null check; the
        // parsers may later replace them with null.
        domicilioEntregaModel = new DomicilioEntregaModel[0];
        domicilioFinalModel = new DomicilioEntregaModel[0];
        listapreempresa = "";
        tieneDomicilios = "0";
        tieneComprobantes = "0";
        codtra = "";
        comentariointerno = "";
        detallevisitas = "";
        moneda = "";
        condicion = "";
        tienetelefonocontacto = false;
        bon1 = "0";
        bon2 = "0";
        info = "";
        deuda = 0;
        representantes = "";
    }


    public String getLocation() {
        return location;
    }

    public String getMail() {
        return mail;
    }

    public String getNombrefantasia() {
        return nombrefantasia;
    }

    /**
     * May return null, since no constructor gives pendiente a value.
     */
    public String getPendiente() {
        return pendiente;
    }

    public void setPendiente(String pendiente) {
        this.pendiente = pendiente;
    }

    public String getRubro() {
        return rubro;
    }

    public String getBonifica() {
        return bonifica;
    }

    public String getAddress() {
        return address;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Returns "-1" when the source had no boni2 key, "0" after clearBoni2, otherwise the source
     * text unchanged.
     */
    public String getBoni2() {
        return boni2;
    }

    public String getBon1() {
        return bon1;
    }

    public String getBon2() {
        return bon2;
    }

    public String getCategoria() {
        return categoria;
    }

    public String getCatdpa() {
        return catdpa;
    }

    public int getPondera() {
        return pondera;
    }

    public int getDestacado() {
        return destacado;
    }

    public int getDeuda() {
        return deuda;
    }

    public String getProvince() {
        return province;
    }

    /**
     * Returns the count as text, e.g. "2", not a yes/no value; callers needing a number must parse
     * it themselves.
     */
    public String getTieneDomicilios() {
        return tieneDomicilios;
    }

    public String getCuit() {
        return cuit;
    }

    public String getFechagestion() {
        return fechagestion;
    }

    public String getComentariointerno() {
        return comentariointerno;
    }

    public String getCodigoPostal() {
        return codigoPostal;
    }

    public void setCodigoPostal(String codigoPostal) {
        this.codigoPostal = codigoPostal;
    }

    public String getDetallevisitas() {
        return detallevisitas;
    }

    public String getCountry() {
        return country;
    }

    public String getIdusuario() {
        return idusuario;
    }

    public String getImagecliente() {
        return imagecliente;
    }

    public String getIdweb() {
        return idweb;
    }

    public String getListapre() {
        return listapre;
    }

    public String getZona() {
        return zona;
    }

    /**
     * Returns the stored array itself, not a copy, so changes to its elements are seen by this
     * object. It is null when the parsed JSON lacked the domicilioEntregaModel key, because Gson
     * returns null for empty input.
     */
    public DomicilioEntregaModel[] getDomicilioEntregaModel() {
        return domicilioEntregaModel;
    }

    /**
     * Same null case as the delivery array: null when the domicilioFinalModel key was absent in
     * the parsed JSON.
     */
    public DomicilioEntregaModel[] getDomicilioFinalModel() {
        return domicilioFinalModel;
    }

    /**
     * 1 unless the source held a cr key, in which case it is that value read through getInt.
     */
    public int getCr() {
        return cr;
    }

    public String getListapreempresa() {
        return listapreempresa;
    }

    public String getRws_lat() {
        return rws_lat;
    }

    public String getRws_lng() {
        return rws_lng;
    }

    public String getVendedor() {
        return vendedor;
    }

    public void setVendedor(String vendedor) {
        this.vendedor = vendedor;
    }

    public String getIngresos() {
        return ingresos;
    }

    public String getCodtra() {
        return codtra;
    }

    public String getTipoResponsable() {
        return tipoResponsable;
    }

    /**
     * Fills moneda lazily: when it is empty, it asks AppDatabase for the default list of this
     * client's empresa and keeps element 3, so later calls skip the lookup. The getter therefore
     * writes a field, queries the database on its first call, and needs the AppController instance
     * to exist. If the looked-up value is itself empty, every later call queries again.
     */
    public String getMoneda() {
        if (moneda.isEmpty()){
            // The returned array must have at least four elements; element 3 is stored as this
            // client's currency and is then parceled along with the object.
            moneda = AppDatabase.getInstance(AppController.getInstance().getApplicationContext()).getListaDefault(empresa)[3];
        }
        return moneda;
    }

    public boolean getTienetelefonocontacto() {
        return tienetelefonocontacto;
    }


    public String getCondicion() {
        return condicion;
    }

    public String getInfo() {
        return info;
    }

    public void setTipoResponsable(String tipoResponsable) {
        this.tipoResponsable = tipoResponsable;
    }

    public void setBonifica(String bonifica) {
        this.bonifica = bonifica;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public void setComentariointerno(String comentariointerno) {
        this.comentariointerno = comentariointerno;
    }

    public void setListapre(String listapre) {
        this.listapre = listapre;
    }

    public void setDomicilioEntregaModel(DomicilioEntregaModel[] domicilioEntregaModel) {
        this.domicilioEntregaModel = domicilioEntregaModel;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

    public void setImagecliente(String imagecliente) {
        this.imagecliente = imagecliente;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setIdusuario(String idusuario) {
        this.idusuario = idusuario;
    }

    public void setRws_lat(String rws_lat) {
        this.rws_lat = rws_lat;
    }

    public void setIdweb(String idweb) {
        this.idweb = idweb;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setRws_lng(String rws_lng) {
        this.rws_lng = rws_lng;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setNombrefantasia(String nombrefantasia) {
        this.nombrefantasia = nombrefantasia;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setIngresos(String ingresos) {
        this.ingresos = ingresos;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setRubro(String rubro) {
        this.rubro = rubro;
    }

    public void setListapreempresa(String listapreempresa) {
        this.listapreempresa = listapreempresa;
    }

    /**
     * Setting an empty text makes the next getMoneda call look up the company default again.
     */
    public void setMoneda(String moneda) {
        this.moneda = moneda;
    }

    public void setFechagestion(String fechagestion) {
        this.fechagestion = fechagestion;
    }

    /**
     * Returns only the name, so any widget that renders these objects through toString shows the
     * client name.
     */
    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Builds one search key from seven values joined by "|" in a fixed order: name, location,
     * address, identificador, description, country, number. With name "Kiosco Sur", location
     * "Centro", address "Calle 1", identificador "C001", empty description, country "AR" and empty
     * number the key is "Kiosco Sur|Centro|Calle 1|C001||AR|"; an empty value still leaves its
     * separator, so positions stay fixed.
     */
    @Override
    public String getKeyToFilter() {
        List<String> valuesFilter = new ArrayList<>();
        valuesFilter.add(this.name);
        valuesFilter.add(this.location);
        valuesFilter.add(this.address);
        valuesFilter.add(this.identificador);
        valuesFilter.add(this.description);
        valuesFilter.add(this.country);
        valuesFilter.add(this.number);
        return TextUtils.join("|", valuesFilter);
    }

    /**
     * Orders by name with String.compareTo, which compares UTF-16 code units and is
     * case-sensitive, so "Zeta" sorts before "alfa". Anything that is not a ClienteModel throws
     * ClassCastException, and both names must be non-null for the comparison to run.
     */
    @Override
    public int compareTo(Object other) {
        ClienteModel otherCliente = (ClienteModel) other;
        return this.name.compareTo(otherCliente.name);
    }

    /**
     * Sets boni2 to "0", not back to the "-1" that the parsers use when the key is absent.
     */
    public void clearBoni2(){
        this.boni2 = "0";
    }

    /**
     * Builds one client from the first cursor row only, reading column 1 as JSON text; later rows
     * are ignored. It always returns an instance: for a null or empty cursor, or a JSONException
     * while reading keys, the caller gets the constructor defaults. Unlike listFromCursor it does
     * no filtering, takes the domicile count from the cantdomicilios key instead of a cursor
     * column, and sets a different icon.
     */
    public static ClienteModel fromCursor(Cursor cursor1) {

        ClienteModel finalmodel = new ClienteModel();

        // moveToFirst returns false when there are no rows and otherwise moves to row 0, even if
        // the cursor was read before.
        if ((cursor1 != null) && cursor1.moveToFirst()) {
            try {
                // Column 1 must hold JSON object text; anything else throws JSONException, caught
                // below, and the default instance is returned.
                JSONObject jsonObject = new JSONObject(cursor1.getString(1));
                String codigo = "";
                // Every key below follows the same pattern: an absent key keeps its local default,
                // a present one goes through getString, which also turns numbers and booleans into
                // their text, e.g. 15 becomes "15".
                if (jsonObject.has("codigo"))
                    codigo = jsonObject.getString("codigo");

                String nombre = "";
                if (jsonObject.has("nombre")) {
                    nombre = jsonObject.getString("nombre");
                }

                String mail = "";
                // The key read here is e_mail, not the mail of the field's @SerializedName.
                if (jsonObject.has("e_mail")) {
                    mail = jsonObject.getString("e_mail");
                }

                String domicilio = "";
                if (jsonObject.has("domicilio")) {
                    domicilio = jsonObject.getString("domicilio");
                }

                String localidad = "";
                if (jsonObject.has("localidad")) {
                    localidad = jsonObject.getString("localidad");
                }

                String provincia = "";
                if (jsonObject.has("provincia")) {
                    provincia = jsonObject.getString("provincia");
                }

                String pais = "";
                if (jsonObject.has("pais")) {
                    pais = jsonObject.getString("pais");
                }

                String telefono = "";
                if (jsonObject.has("telefono")) {
                    telefono = jsonObject.getString("telefono");
                }

                String zona = "";
                if (jsonObject.has("zona")) {
                    zona = jsonObject.getString("zona");
                }

                String rws_lat = "";
                if (jsonObject.has("rws_lat")) {
                    rws_lat = jsonObject.getString("rws_lat");
                }

                String rws_lng = "";
                if (jsonObject.has("rws_lng")) {
                    rws_lng = jsonObject.getString("rws_lng");
                }

                String listapre = "";
                if (jsonObject.has("listapre")) {
                    listapre = jsonObject.getString("listapre");
                }

                String version = "";
                if (jsonObject.has("version")) {
                    version = jsonObject.getString("version");
                }

                String categoria = "";
                if (jsonObject.has("categoria")) {
                    categoria = jsonObject.getString("categoria");
                }

                // Absent bonifica means "0", matching the constructor default.
                String bonifica = "0";
                if (jsonObject.has("bonifica")) {
                    bonifica = jsonObject.getString("bonifica");
                }

                String nombrefantasia = "";
                if (jsonObject.has("nombrefantasia")) {
                    nombrefantasia = jsonObject.getString("nombrefantasia");
                }

                String ingresos = "";
                if (jsonObject.has("ingresos")) {
                    ingresos = jsonObject.getString("ingresos");
                }

                String rubro = "";
                if (jsonObject.has("rubro")) {
                    rubro = jsonObject.getString("rubro");
                }

                String idweb = "";
                if (jsonObject.has("idweb")) {
                    idweb = jsonObject.getString("idweb");
                }

                String fechagestion = "";
                if (jsonObject.has("fechagestion")) {
                    fechagestion = jsonObject.getString("fechagestion");
                }

                String imagecliente = "";
                if (jsonObject.has("imagecliente")) {
                    imagecliente = jsonObject.getString("imagecliente");
                }

                // Kept as text and assigned straight to the superclass's enable field further
                // down.
                String enable = "";
                if (jsonObject.has("enable")) {
                    enable = jsonObject.getString("enable");
                }

                String idusuario = "";
                if (jsonObject.has("idusuario")) {
                    idusuario = jsonObject.getString("idusuario");
                }

                String credito = "";
                if (jsonObject.has("credito")) {
                    credito = jsonObject.getString("credito");
                }

                // getString on a nested array returns that array's JSON text, so this works
                // whether the record stores the addresses as an array or as a string that holds
                // one; Gson parses the text below.
                String getdomicilioEntrega = "";
                if (jsonObject.has("domicilioEntregaModel")) {
                    getdomicilioEntrega = jsonObject.getString("domicilioEntregaModel");
                }

                String domicilioEntrega = "";
                if (jsonObject.has("domicilioFinalModel")) {
                    domicilioEntrega = jsonObject.getString("domicilioFinalModel");
                }
                String empresa = "";
                if (jsonObject.has("empresa")) {
                    empresa = jsonObject.getString("empresa");
                }

                String vendedor = "";
                if (jsonObject.has("vendedor")) {
                    vendedor = jsonObject.getString("vendedor");
                }

                String cuit = "";
                if (jsonObject.has("cuit")) {
                    cuit = jsonObject.getString("cuit");
                }

                String codigopostal = "";
                // The key read here is c_postal, not codigoPostal.
                if (jsonObject.has("c_postal")) {
                    codigopostal = jsonObject.getString("c_postal");
                }

                String code_resp = "";
                if (jsonObject.has("tipo_resp")) {
                    code_resp = jsonObject.getString("tipo_resp");
                }

                String tipoResponsable = code_resp;

                // The domicile count comes from the JSON here; listFromCursor takes it from cursor
                // column 3 instead.
                String cantDomicilios = "0";
                if (jsonObject.has("cantdomicilios")) {
                    cantDomicilios = jsonObject.getString("cantdomicilios");
                }

                String condicion = "";
                if (jsonObject.has("condicion")) {
                    condicion = jsonObject.getString("condicion");
                }
                int destacado = 0;
                if (jsonObject.has("destacado")) {
                    // getInt accepts a number or a numeric string such as "2"; any other value
                    // throws JSONException, which abandons the whole record and leaves the
                    // defaults.
                    destacado = jsonObject.getInt("destacado");
                }
                String catdpa = "";
                if (jsonObject.has("catdpa")) {
                    catdpa = jsonObject.getString("catdpa");
                }
                // Absent boni2 means "-1", the same default as the constructor.
                String boni2 = "-1";
                if (jsonObject.has("boni2")) {
                    boni2 = jsonObject.getString("boni2");
                }
                int pondera = 0;
                if (jsonObject.has("pondera")) {
                    pondera = jsonObject.getInt("pondera");
                }
                int cr = 1;
                if (jsonObject.has("cr")) {
                    cr = jsonObject.getInt("cr");
                }
                boolean anclado = false;
                if (jsonObject.has("anclado")) {
                    // getBoolean accepts a boolean or the text "true" or "false"; other values
                    // throw JSONException and abandon the record.
                    anclado = jsonObject.getBoolean("anclado");
                }
                String codtra = "";
                if (jsonObject.has("codtra")) {
                    codtra = jsonObject.getString("codtra");
                }
                String listapreempresa = "";
                if (jsonObject.has("listapreempresa")) {
                    listapreempresa = jsonObject.getString("listapreempresa");
                }

                String comentariointerno = "";
                if (jsonObject.has("comentariointerno")) {
                    comentariointerno = jsonObject.getString("comentariointerno");
                }

                String bon1 = "0";
                if (jsonObject.has("bon1")) {
                    bon1 = jsonObject.getString("bon1");
                }
                String bon2 = "0";
                if (jsonObject.has("bon2")) {
                    bon2 = jsonObject.getString("bon2");
                }

                String info = "";
                if (jsonObject.has("info")) {
                    info = jsonObject.getString("info");
                }

                int deuda = 0;
                if (jsonObject.has("deuda")) {
                    // getInt truncates a decimal, so a deuda of 12.7, as number or text, is stored
                    // as 12.
                    deuda = jsonObject.getInt("deuda");
                }

                String representantes = "";
                if (jsonObject.has("representantes")) {
                    representantes = jsonObject.getString("representantes");
                }

                // When a key was absent its text is empty, and Gson returns null for empty input,
                // so the model's address arrays become null rather than empty. Gson reports bad
                // syntax with its own unchecked exception, which the JSONException handler below
                // does not catch.
                Gson gson = new Gson();
                DomicilioEntregaModel[] domicilioEntregaModels = gson.fromJson(getdomicilioEntrega, DomicilioEntregaModel[].class);
                DomicilioEntregaModel[] domicilioFinalModels = gson.fromJson(domicilioEntrega, DomicilioEntregaModel[].class);

                // Assignments start only after every key has been read, so a JSONException above
                // leaves finalmodel entirely at its defaults rather than half filled.
                finalmodel.identificador = codigo;
                finalmodel.vendedor = vendedor;
                finalmodel.setTipoResponsable(tipoResponsable);
                finalmodel.tieneDomicilios = cantDomicilios;
                finalmodel.setCodigoPostal(codigopostal);
                finalmodel.setRws_lng(rws_lng);
                finalmodel.setRws_lat(rws_lat);
                finalmodel.setTelephone(telefono);
                finalmodel.setCountry(pais);
                finalmodel.setAddress(domicilio);
                finalmodel.setLocation(localidad);
                finalmodel.setProvince(provincia);
                finalmodel.name = nombre;
                finalmodel.setMail(mail);
                // The single-record reader uses icono_cliente, while both list readers use
                // personann.
                finalmodel.image = R.mipmap.icono_cliente;
                finalmodel.setListapre(listapre);
                finalmodel.zona = zona;
                finalmodel.setVersion(version);
                finalmodel.setCategoria(categoria);
                finalmodel.setBonifica(bonifica);
                finalmodel.setNombrefantasia(nombrefantasia);
                finalmodel.setIngresos(ingresos);
                finalmodel.setRubro(rubro);
                finalmodel.setIdweb(idweb);
                finalmodel.setFechagestion(fechagestion);
                finalmodel.setImagecliente(imagecliente);
                finalmodel.setDomicilioEntregaModel(domicilioEntregaModels);
                // Assigned directly because there is no setter for the final-address array; it may
                // be null as explained above.
                finalmodel.domicilioFinalModel = domicilioFinalModels;
                finalmodel.enable = enable;
                finalmodel.setIdusuario(idusuario);
                finalmodel.credito = credito;
                finalmodel.condicion = condicion;
                finalmodel.empresa = empresa;
                finalmodel.pondera = pondera;
                finalmodel.destacado = destacado;
                finalmodel.catdpa = catdpa;
                finalmodel.boni2 = boni2;
                finalmodel.cr = cr;
                finalmodel.anclado = anclado;
                finalmodel.setListapreempresa(listapreempresa);
                finalmodel.codtra = codtra;
                finalmodel.setComentariointerno(comentariointerno);
                finalmodel.setCuit(cuit);
                finalmodel.bon1 = bon1;
                finalmodel.bon2 = bon2;
                finalmodel.info = info;
                finalmodel.deuda = deuda;
                finalmodel.representantes = representantes;

            } catch (JSONException ex) {
                // The exception is only logged, and the default instance is returned just as for
                // an empty cursor.
                Log.e("Clientes Error", "Error en parseo2=" + ex.getMessage());
            }
        }
        return finalmodel;
    }

    /**
     * Turns every cursor row into a client and keeps only those that pass the company and vendor
     * filters. Column 1 holds the record as JSON, and columns 3 to 6 carry values the JSON lacks:
     * a domicile count, two visit values and a phone flag. With allEmpresas true the company test
     * is skipped; otherwise the row's empresa must equal empresaSelected. An empty
     * vendedorSelected keeps every row that passed the company test.
     */
    public static ArrayList<ClienteModel> listFromCursor(Cursor cursor1, String vendedorSelected, String empresaSelected, boolean allEmpresas) {

        ArrayList<ClienteModel> clientesModels = new ArrayList<>();

        if ((cursor1 != null) && cursor1.moveToFirst()) {
            // a malformed row stops the whole read
            try {
                // A do-while because moveToFirst already placed the cursor on a row; moveToNext
                // returns false after the last one and ends the loop.
                do {
                    // Each row is parsed in full before the filters run, so rows that are later
                    // dropped still cost a parse and can still raise the exception that stops the
                    // loop.
                    JSONObject jsonObject = new JSONObject(cursor1.getString(1));
                    String codigo = "";
                    if (jsonObject.has("codigo"))
                        codigo = jsonObject.getString("codigo");

                    String nombre = "";
                    if (jsonObject.has("nombre")) {
                        nombre = jsonObject.getString("nombre");
                    }

                    String mail = "";
                    if (jsonObject.has("e_mail")) {
                        mail = jsonObject.getString("e_mail");
                    }

                    String domicilio = "";
                    if (jsonObject.has("domicilio")) {
                        domicilio = jsonObject.getString("domicilio");
                    }

                    String localidad = "";
                    if (jsonObject.has("localidad")) {
                        localidad = jsonObject.getString("localidad");
                    }

                    String provincia = "";
                    if (jsonObject.has("provincia")) {
                        provincia = jsonObject.getString("provincia");
                    }

                    String pais = "";
                    if (jsonObject.has("pais")) {
                        pais = jsonObject.getString("pais");
                    }

                    String telefono = "";
                    if (jsonObject.has("telefono")) {
                        telefono = jsonObject.getString("telefono");
                    }

                    String zona = "";
                    if (jsonObject.has("zona")) {
                        zona = jsonObject.getString("zona");
                    }

                    String rws_lat = "";
                    if (jsonObject.has("rws_lat")) {
                        rws_lat = jsonObject.getString("rws_lat");
                    }

                    String rws_lng = "";
                    if (jsonObject.has("rws_lng")) {
                        rws_lng = jsonObject.getString("rws_lng");
                    }

                    String listapre = "";
                    if (jsonObject.has("listapre")) {
                        listapre = jsonObject.getString("listapre");
                    }

                    String vendedor = "";
                    if (jsonObject.has("vendedor")) {
                        vendedor = jsonObject.getString("vendedor");
                    }

                    String cuit = "";
                    if (jsonObject.has("cuit")) {
                        cuit = jsonObject.getString("cuit");
                    }

                    String codigopostal = "";
                    if (jsonObject.has("c_postal")) {
                        codigopostal = jsonObject.getString("c_postal");
                    }

                    String code_resp = "";
                    if (jsonObject.has("tipo_resp")) {
                        code_resp = jsonObject.getString("tipo_resp");
                    }


                    String version = "";
                    if (jsonObject.has("version")) {
                        version = jsonObject.getString("version");
                    }

                    String categoria = "";
                    if (jsonObject.has("categoria")) {
                        categoria = jsonObject.getString("categoria");
                    }

                    String bonifica = "0";
                    if (jsonObject.has("bonifica")) {
                        bonifica = jsonObject.getString("bonifica");
                    }

                    String nombrefantasia = "";
                    if (jsonObject.has("nombrefantasia")) {
                        nombrefantasia = jsonObject.getString("nombrefantasia");
                    }

                    String ingresos = "";
                    if (jsonObject.has("ingresos")) {
                        ingresos = jsonObject.getString("ingresos");
                    }

                    String rubro = "";
                    if (jsonObject.has("rubro")) {
                        rubro = jsonObject.getString("rubro");
                    }

                    String idweb = "";
                    if (jsonObject.has("idweb")) {
                        idweb = jsonObject.getString("idweb");
                    }

                    String fechagestion = "";
                    if (jsonObject.has("fechagestion")) {
                        fechagestion = jsonObject.getString("fechagestion");
                    }

                    String imagecliente = "";
                    if (jsonObject.has("imagecliente")) {
                        imagecliente = jsonObject.getString("imagecliente");
                    }

                    String enable = "";
                    if (jsonObject.has("enable")) {
                        enable = jsonObject.getString("enable");
                    }

                    String idusuario = "";
                    if (jsonObject.has("idusuario")) {
                        idusuario = jsonObject.getString("idusuario");
                    }

                    String credito = "";
                    if (jsonObject.has("credito")) {
                        credito = jsonObject.getString("credito");
                    }

                    String getdomicilioEntrega = "";
                    if (jsonObject.has("domicilioEntregaModel")) {
                        getdomicilioEntrega = jsonObject.getString("domicilioEntregaModel");
                    }

                    String domicilioEntrega = "";
                    if (jsonObject.has("domicilioFinalModel")) {
                        domicilioEntrega = jsonObject.getString("domicilioFinalModel");
                    }
                    String empresa = "";
                    if (jsonObject.has("empresa")) {
                        empresa = jsonObject.getString("empresa");
                    }

                    String condicion = "";
                    if (jsonObject.has("condicion")) {
                        condicion = jsonObject.getString("condicion");
                    }
                    int pondera = 0;
                    if (jsonObject.has("pondera")) {
                        pondera = jsonObject.getInt("pondera");
                    }
                    int destacado = 0;
                    if (jsonObject.has("destacado")) {
                        destacado = jsonObject.getInt("destacado");
                    }
                    String catdpa = "";
                    if (jsonObject.has("catdpa")) {
                        catdpa = jsonObject.getString("catdpa");
                    }
                    String boni2 = "-1";
                    if (jsonObject.has("boni2")) {
                        boni2 = jsonObject.getString("boni2");
                    }
                    int cr = 1;
                    if (jsonObject.has("cr")) {
                        cr = jsonObject.getInt("cr");
                    }
                    boolean anclado = false;
                    if (jsonObject.has("anclado")) {
                        anclado = jsonObject.getBoolean("anclado");
                    }
                    String codtra = "";
                    if (jsonObject.has("codtra")) {
                        codtra = jsonObject.getString("codtra");
                    }
                    String listapreempresa = "";
                    if (jsonObject.has("listapreempresa")) {
                        listapreempresa = jsonObject.getString("listapreempresa");
                    }

                    String comentariointerno = "";
                    if (jsonObject.has("comentariointerno")) {
                        comentariointerno = jsonObject.getString("comentariointerno");
                    }

                    // A new Gson per row; both arrays become null when their keys were absent,
                    // since Gson returns null for empty text.
                    Gson gson = new Gson();
                    DomicilioEntregaModel[] domicilioEntregaModels = gson.fromJson(getdomicilioEntrega, DomicilioEntregaModel[].class);
                    DomicilioEntregaModel[] domicilioFinalModels = gson.fromJson(domicilioEntrega, DomicilioEntregaModel[].class);
                    String bon1 = "0";
                    if (jsonObject.has("bon1")) {
                        bon1 = jsonObject.getString("bon1");
                    }
                    String bon2 = "0";
                    if (jsonObject.has("bon2")) {
                        bon2 = jsonObject.getString("bon2");
                    }

                    String info = "";
                    if (jsonObject.has("info")) {
                        info = jsonObject.getString("info");
                    }

                    int deuda=0;
                    if (jsonObject.has("deuda")) {
                        deuda = jsonObject.getInt("deuda");
                    }

                    String representantes="";
                    if (jsonObject.has("representantes")) {
                        representantes = jsonObject.getString("representantes");
                    }

                    // With allEmpresas false and empresaSelected "02", a row with empresa "01" is
                    // skipped before any object is built. A null empresaSelected drops every row
                    // here, since equals(null) is false.
                    if (allEmpresas || empresa.equals(empresaSelected)) {
                        // A row passes when vendedorSelected is empty, or when its code and name
                        // are both present and its vendedor equals vendedorSelected. With
                        // vendedorSelected "V1": vendedor "V1", codigo "10", nombre "Bar" is kept;
                        // vendedor "V2" is dropped; vendedor "V1" with an empty nombre is dropped.
                        // With vendedorSelected "" all three are kept, even the nameless one.
                        // vendedorSelected must not be null, since isEmpty is called on it
                        // whenever the first test fails.
                        if ((!codigo.isEmpty() && !nombre.isEmpty() && vendedor.equals(vendedorSelected)) || vendedorSelected.isEmpty()) {
                            ClienteModel finalmodel = new ClienteModel();
                            finalmodel.identificador = codigo;
                            finalmodel.name = nombre;
                            finalmodel.setMail(mail);
                            finalmodel.setAddress(domicilio);
                            finalmodel.setProvince(provincia);
                            finalmodel.setLocation(localidad);
                            finalmodel.setCountry(pais);
                            finalmodel.setTelephone(telefono);
                            finalmodel.zona = zona;
                            finalmodel.setRws_lat(rws_lat);
                            finalmodel.setRws_lng(rws_lng);
                            finalmodel.vendedor = vendedor;
                            finalmodel.setTipoResponsable(code_resp);
                            finalmodel.setCuit(cuit);
                            finalmodel.setCodigoPostal(codigopostal);
                            finalmodel.setListapre(listapre);
                            finalmodel.setVersion(version);
                            finalmodel.setCategoria(categoria);
                            finalmodel.setBonifica(bonifica);
                            // List rows get the personann icon, unlike fromCursor.
                            finalmodel.image = R.mipmap.personann;
                            finalmodel.setNombrefantasia(nombrefantasia);
                            finalmodel.setIngresos(ingresos);
                            finalmodel.setRubro(rubro);
                            finalmodel.setIdweb(idweb);
                            finalmodel.setFechagestion(fechagestion);
                            finalmodel.setImagecliente(imagecliente);
                            finalmodel.setDomicilioEntregaModel(domicilioEntregaModels);
                            finalmodel.domicilioFinalModel = domicilioFinalModels;
                            finalmodel.enable = enable;
                            finalmodel.setIdusuario(idusuario);
                            finalmodel.credito = credito;
                            finalmodel.empresa = empresa;
                            finalmodel.condicion = condicion;
                            finalmodel.pondera = pondera;
                            finalmodel.destacado = destacado;
                            finalmodel.catdpa = catdpa;
                            finalmodel.boni2 = boni2;
                            finalmodel.cr = cr;
                            finalmodel.anclado = anclado;
                            finalmodel.setListapreempresa(listapreempresa);
                            finalmodel.codtra = codtra;
                            finalmodel.setComentariointerno(comentariointerno);
                            finalmodel.bon1 = bon1;
                            finalmodel.bon2 = bon2;
                            finalmodel.info = info;
                            finalmodel.deuda = deuda;
                            finalmodel.representantes = representantes;

                            // Column 3 replaces the "0" default only when it is not SQL NULL, and
                            // its text is stored as is, e.g. "2".
                            if (!cursor1.isNull(3)) {
                                finalmodel.tieneDomicilios = cursor1.getString(3);
                            }
                            // Both columns must be non-null: values "7" and "ok" give "7,ok", and
                            // if either is NULL detallevisitas stays empty.
                            if (!cursor1.isNull(4) && !cursor1.isNull(5)) {
                                finalmodel.detallevisitas = cursor1.getString(4) + "," + cursor1.getString(5);
                            }
                            // Only the value 1 gives true; 0, 2 or any other number gives false,
                            // and NULL leaves the default false.
                            if (!cursor1.isNull(6)) {
                                finalmodel.tienetelefonocontacto = cursor1.getInt(6) == 1;
                            }
                            clientesModels.add(finalmodel);
                        }
                    }
                } while (cursor1.moveToNext());
            } catch (JSONException ex) {
                // Clients added before the failing row stay in the returned list; rows after it
                // are never read.
                Log.e("Clientes Error", "Error en parseo1=" + ex.getMessage());
            }
        }
        return clientesModels;
    }

    /** One client given as JSON text, filtered as listFromCursor does. */
    public static ArrayList<ClienteModel> parseList(String json, String vendedorSelected, String empresaSelected, boolean allEmpresas) {
        // The column order must match the indexes listFromCursor reads: 1 for the JSON and 3 to 6
        // for the extras; the column names themselves are not used by the reader.
        android.database.MatrixCursor row = new android.database.MatrixCursor(new String[]{"id", "json", "cantcompro1", "cantdomi", "visitasid", "detallevisita", "canttelefono"});
        // Nulls in columns 2 to 6 make listFromCursor skip its cursor-based extras, so
        // tieneDomicilios stays "0", detallevisitas empty and tienetelefonocontacto false. The
        // result holds zero or one client: zero when the filters drop it or the JSON fails to
        // parse.
        row.addRow(new Object[]{"", json, null, null, null, null, null});
        return listFromCursor(row, vendedorSelected, empresaSelected, allEmpresas);
    }

    /**
     * Builds one client per array element with no company or vendor filtering. Unlike the cursor
     * readers it takes both counts from the cantdomicilios and cantcomprobantes keys, and leaves
     * detallevisitas and tienetelefonocontacto at their defaults. A JSONException ends the loop
     * and returns the clients built so far.
     */
    public static ArrayList<ClienteModel> listFromJsonArray(JSONArray cursor1) {

        ArrayList<ClienteModel> clientesModels = new ArrayList<>();

        try {
            for (int i = 0; i < cursor1.length(); i++) {
                // getString turns an object element into its JSON text, which is parsed again
                // here, so elements may be JSON objects or strings holding object text; a number
                // or other non-object element throws JSONException.
                JSONObject jsonObject = new JSONObject(cursor1.getString(i));
                String codigo = "";
                if (jsonObject.has("codigo"))
                    codigo = jsonObject.getString("codigo");

                String nombre = "";
                if (jsonObject.has("nombre")) {
                    nombre = jsonObject.getString("nombre");
                }

                String mail = "";
                if (jsonObject.has("e_mail")) {
                    mail = jsonObject.getString("e_mail");
                }

                String domicilio = "";
                if (jsonObject.has("domicilio")) {
                    domicilio = jsonObject.getString("domicilio");
                }

                String localidad = "";
                if (jsonObject.has("localidad")) {
                    localidad = jsonObject.getString("localidad");
                }

                String provincia = "";
                if (jsonObject.has("provincia")) {
                    provincia = jsonObject.getString("provincia");
                }

                String pais = "";
                if (jsonObject.has("pais")) {
                    pais = jsonObject.getString("pais");
                }

                String telefono = "";
                if (jsonObject.has("telefono")) {
                    telefono = jsonObject.getString("telefono");
                }

                String zona = "";
                if (jsonObject.has("zona")) {
                    zona = jsonObject.getString("zona");
                }

                String rws_lat = "";
                if (jsonObject.has("rws_lat")) {
                    rws_lat = jsonObject.getString("rws_lat");
                }

                String rws_lng = "";
                if (jsonObject.has("rws_lng")) {
                    rws_lng = jsonObject.getString("rws_lng");
                }

                String listapre = "";
                if (jsonObject.has("listapre")) {
                    listapre = jsonObject.getString("listapre");
                }

                String vendedor = "";
                if (jsonObject.has("vendedor")) {
                    vendedor = jsonObject.getString("vendedor");
                }

                String cuit = "";
                if (jsonObject.has("cuit")) {
                    cuit = jsonObject.getString("cuit");
                }

                String codigopostal = "";
                if (jsonObject.has("c_postal")) {
                    codigopostal = jsonObject.getString("c_postal");
                }

                String code_resp = "";
                if (jsonObject.has("tipo_resp")) {
                    code_resp = jsonObject.getString("tipo_resp");
                }


                String version = "";
                if (jsonObject.has("version")) {
                    version = jsonObject.getString("version");
                }

                String categoria = "";
                if (jsonObject.has("categoria")) {
                    categoria = jsonObject.getString("categoria");
                }

                String bonifica = "0";
                if (jsonObject.has("bonifica")) {
                    bonifica = jsonObject.getString("bonifica");
                }

                String nombrefantasia = "";
                if (jsonObject.has("nombrefantasia")) {
                    nombrefantasia = jsonObject.getString("nombrefantasia");
                }

                String ingresos = "";
                if (jsonObject.has("ingresos")) {
                    ingresos = jsonObject.getString("ingresos");
                }

                String rubro = "";
                if (jsonObject.has("rubro")) {
                    rubro = jsonObject.getString("rubro");
                }

                String idweb = "";
                if (jsonObject.has("idweb")) {
                    idweb = jsonObject.getString("idweb");
                }

                String fechagestion = "";
                if (jsonObject.has("fechagestion")) {
                    fechagestion = jsonObject.getString("fechagestion");
                }

                String imagecliente = "";
                if (jsonObject.has("imagecliente")) {
                    imagecliente = jsonObject.getString("imagecliente");
                }

                String enable = "";
                if (jsonObject.has("enable")) {
                    enable = jsonObject.getString("enable");
                }

                String idusuario = "";
                if (jsonObject.has("idusuario")) {
                    idusuario = jsonObject.getString("idusuario");
                }

                String credito = "";
                if (jsonObject.has("credito")) {
                    credito = jsonObject.getString("credito");
                }

                String getdomicilioEntrega = "";
                if (jsonObject.has("domicilioEntregaModel")) {
                    getdomicilioEntrega = jsonObject.getString("domicilioEntregaModel");
                }

                String domicilioEntrega = "";
                if (jsonObject.has("domicilioFinalModel")) {
                    domicilioEntrega = jsonObject.getString("domicilioFinalModel");
                }

                String empresa = "";
                if (jsonObject.has("empresa")) {
                    empresa = jsonObject.getString("empresa");
                }

                String condicion = "";
                if (jsonObject.has("condicion")) {
                    condicion = jsonObject.getString("condicion");
                }
                int pondera = 0;
                if (jsonObject.has("pondera")) {
                    pondera = jsonObject.getInt("pondera");
                }
                int destacado = 0;
                if (jsonObject.has("destacado")) {
                    destacado = jsonObject.getInt("destacado");
                }
                String catdpa = "";
                if (jsonObject.has("catdpa")) {
                    catdpa = jsonObject.getString("catdpa");
                }
                String boni2 = "-1";
                if (jsonObject.has("boni2")) {
                    boni2 = jsonObject.getString("boni2");
                }
                int cr = 1;
                if (jsonObject.has("cr")) {
                    cr = jsonObject.getInt("cr");
                }
                boolean anclado = false;
                if (jsonObject.has("anclado")) {
                    anclado = jsonObject.getBoolean("anclado");
                }
                String codtra = "";
                if (jsonObject.has("codtra")) {
                    codtra = jsonObject.getString("codtra");
                }
                String listapreempresa = "";
                if (jsonObject.has("listapreempresa")) {
                    listapreempresa = jsonObject.getString("listapreempresa");
                }

                String comentariointerno = "";
                if (jsonObject.has("comentariointerno")) {
                    comentariointerno = jsonObject.getString("comentariointerno");
                }

                String info = "";
                if (jsonObject.has("info")) {
                    info = jsonObject.getString("info");
                }

                // As in the cursor readers, absent address keys leave empty text and Gson returns
                // null arrays for them.
                Gson gson = new Gson();
                DomicilioEntregaModel[] domicilioEntregaModels = gson.fromJson(getdomicilioEntrega, DomicilioEntregaModel[].class);
                DomicilioEntregaModel[] domicilioFinalModels = gson.fromJson(domicilioEntrega, DomicilioEntregaModel[].class);
                String bon1 = "0";
                if (jsonObject.has("bon1")) {
                    bon1 = jsonObject.getString("bon1");
                }
                String bon2 = "0";
                if (jsonObject.has("bon2")) {
                    bon2 = jsonObject.getString("bon2");
                }

                int deuda=0;
                if (jsonObject.has("deuda")) {
                    // Same truncation as elsewhere: a deuda of 12.7 becomes 12.
                    deuda = jsonObject.getInt("deuda");
                }

                String representantes="";
                if (jsonObject.has("representantes")) {
                    representantes = jsonObject.getString("representantes");
                }

                // The object is built only after every key has been read, so an element whose
                // values fail to convert is never added half filled.
                ClienteModel finalmodel = new ClienteModel();
                finalmodel.identificador = codigo;
                finalmodel.name = nombre;
                finalmodel.setMail(mail);
                finalmodel.setAddress(domicilio);
                finalmodel.setProvince(provincia);
                finalmodel.setLocation(localidad);
                finalmodel.setCountry(pais);
                finalmodel.setTelephone(telefono);
                finalmodel.zona = zona;
                finalmodel.setRws_lat(rws_lat);
                finalmodel.setRws_lng(rws_lng);
                finalmodel.vendedor = vendedor;
                finalmodel.setTipoResponsable(code_resp);
                finalmodel.setCuit(cuit);
                finalmodel.setCodigoPostal(codigopostal);
                finalmodel.setListapre(listapre);
                finalmodel.setVersion(version);
                finalmodel.setCategoria(categoria);
                finalmodel.setBonifica(bonifica);
                finalmodel.image = R.mipmap.personann;
                finalmodel.setNombrefantasia(nombrefantasia);
                finalmodel.setIngresos(ingresos);
                finalmodel.setRubro(rubro);
                finalmodel.setIdweb(idweb);
                finalmodel.setFechagestion(fechagestion);
                finalmodel.setImagecliente(imagecliente);
                finalmodel.setDomicilioEntregaModel(domicilioEntregaModels);
                finalmodel.domicilioFinalModel = domicilioFinalModels;
                finalmodel.enable = enable;
                finalmodel.setIdusuario(idusuario);
                finalmodel.credito = credito;
                finalmodel.empresa = empresa;
                finalmodel.condicion = condicion;
                finalmodel.pondera = pondera;
                finalmodel.destacado = destacado;
                finalmodel.catdpa = catdpa;
                finalmodel.boni2 = boni2;
                finalmodel.cr = cr;
                finalmodel.anclado = anclado;
                finalmodel.setListapreempresa(listapreempresa);

                String cantDomicilios = "0";
                if (jsonObject.has("cantdomicilios")) {
                    cantDomicilios = jsonObject.getString("cantdomicilios");
                }
                // Read from the JSON, so the stored count is whatever text the element held, e.g.
                // "3", or "0" when the key is absent.
                finalmodel.tieneDomicilios = cantDomicilios;

                String cantComprobantes = "0";
                if (jsonObject.has("cantcomprobantes")) {
                    cantComprobantes = jsonObject.getString("cantcomprobantes");
                }
                // The only builder that sets tieneComprobantes; objects from the cursor readers
                // keep "0".
                finalmodel.tieneComprobantes = cantComprobantes;
                finalmodel.codtra = codtra;
                finalmodel.setComentariointerno(comentariointerno);
                finalmodel.bon1 = bon1;
                finalmodel.bon2 = bon2;
                finalmodel.info = info;
                finalmodel.deuda = deuda;
                finalmodel.representantes = representantes;
                clientesModels.add(finalmodel);


            }
        } catch (JSONException ex) {
            // Clients built before the failing element stay in the returned list.
            Log.e("Clientes Error", "Error en parcel list=" + ex.getMessage());
        }
        return clientesModels;
    }

    /**
     * Android uses this to rebuild clients from a Parcel: each element goes through the Parcel
     * constructor, and newArray only allocates an array of nulls of the requested size.
     */
    public static final Creator<ClienteModel> CREATOR = new Creator<ClienteModel>() {
        @Override
        public ClienteModel createFromParcel(Parcel source) {
            return new ClienteModel(source);
        }

        @Override
        public ClienteModel[] newArray(int size) {
            return new ClienteModel[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them, after super(in) has consumed the
     * superclass part; adding, removing or reordering a field on only one side shifts every later
     * read. Field initializers still run before this body, so fields that are not parceled come
     * back as declared: tieneDomicilios and tieneComprobantes "0", campana 0, pendiente and
     * imagenPreview null.
     */
    public ClienteModel(Parcel in) {
        super(in);

        this.mail = in.readString();
        this.address = in.readString();
        this.location = in.readString();
        this.province = in.readString();
        this.country = in.readString();
        this.telephone = in.readString();
        this.rws_lat = in.readString();
        this.rws_lng = in.readString();
        this.vendedor = in.readString();
        this.cuit = in.readString();
        this.codigoPostal = in.readString();
        this.tipoResponsable = in.readString();
        this.listapre = in.readString();
        this.zona = in.readString();
        this.version = in.readString();
        this.categoria = in.readString();
        this.bonifica = in.readString();
        this.nombrefantasia = in.readString();
        this.ingresos = in.readString();
        this.rubro = in.readString();
        this.idweb = in.readString();
        this.fechagestion = in.readString();
        // createTypedArray returns null when a null array was written, so a client parsed without
        // addresses keeps null arrays after the trip.
        this.domicilioEntregaModel = in.createTypedArray(DomicilioEntregaModel.CREATOR);
        this.domicilioFinalModel = in.createTypedArray(DomicilioEntregaModel.CREATOR);
        this.imagecliente = in.readString();
        this.enable = in.readString();
        this.idusuario = in.readString();
        this.credito = in.readString();
        this.condicion = in.readString();
        this.pondera = in.readInt();
        this.destacado = in.readInt();
        this.catdpa = in.readString();
        this.boni2 = in.readString();
        this.cr = in.readInt();
        // Any nonzero byte counts as true, matching the 1 or 0 that writeToParcel writes.
        this.anclado = in.readByte() != 0;
        this.listapreempresa = in.readString();
        this.codtra = in.readString();
        this.comentariointerno = in.readString();
        this.detallevisitas = in.readString();
        this.moneda = in.readString();
        this.tienetelefonocontacto = in.readByte() != 0;
        this.bon1 = in.readString();
        this.bon2 = in.readString();
        this.info = in.readString();
        this.deuda = in.readInt();
        this.representantes = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0, meaning the written data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must come first, because the Parcel constructor calls super(in) before reading any field
        // of this class.
        super.writeToParcel(dest, flags);
        dest.writeString(this.mail);
        dest.writeString(this.address);
        dest.writeString(this.location);
        dest.writeString(this.province);
        dest.writeString(this.country);
        dest.writeString(this.telephone);
        dest.writeString(this.rws_lat);
        dest.writeString(this.rws_lng);
        dest.writeString(this.vendedor);
        dest.writeString(this.cuit);
        dest.writeString(this.codigoPostal);
        dest.writeString(this.tipoResponsable);
        dest.writeString(this.listapre);
        dest.writeString(this.zona);
        dest.writeString(this.version);
        dest.writeString(this.categoria);
        dest.writeString(this.bonifica);
        dest.writeString(this.nombrefantasia);
        dest.writeString(this.ingresos);
        dest.writeString(this.rubro);
        dest.writeString(this.idweb);
        dest.writeString(this.fechagestion);
        // Each address is written through its own writeToParcel with the same flags; a null array
        // is written as a marker and read back as null.
        dest.writeTypedArray(this.domicilioEntregaModel, flags);
        dest.writeTypedArray(this.domicilioFinalModel, flags);
        dest.writeString(this.imagecliente);
        dest.writeString(this.enable);
        dest.writeString(this.idusuario);
        dest.writeString(this.credito);
        dest.writeString(this.condicion);
        dest.writeInt(this.pondera);
        dest.writeInt(this.destacado);
        dest.writeString(this.catdpa);
        dest.writeString(this.boni2);
        dest.writeInt(this.cr);
        dest.writeByte(this.anclado ? (byte) 1 : (byte) 0);
        dest.writeString(this.listapreempresa);
        dest.writeString(this.codtra);
        dest.writeString(this.comentariointerno);
        dest.writeString(this.detallevisitas);
        // Whatever getMoneda cached is carried along, so the receiving side only queries the
        // database if the value was still empty.
        dest.writeString(this.moneda);
        dest.writeByte(this.tienetelefonocontacto ? (byte) 1 : (byte) 0);
        dest.writeString(this.bon1);
        dest.writeString(this.bon2);
        dest.writeString(this.info);
        dest.writeInt(this.deuda);
        dest.writeString(this.representantes);
    }

    /** 1 when the client takes part in the company's current campaign. */
    @SerializedName("campana")
    private int campana;

    /**
     * None of the parsers in this class nor the Parcel constructor assign campana, so objects they
     * build report 0.
     */
    public int getCampana() {
        return campana;
    }

    /** The web system's id, shown where the client has no code of its own (identificador). */
    public String getCodigoInterno() {
        // Returns the idweb field itself, so it always equals getIdweb and is empty when the
        // source had no idweb key.
        return idweb;
    }

    /** The client's first default bonus (bon1), offered when its bonifica is "-1". */
    public String getBonificacionDefecto() {
        // Returns bon1 as stored, which is "0" when the source lacked the key; bonifica is not
        // read here.
        return bon1;
    }
}

package modelos;

import java.util.Date;

/**
 * The signed-in user as kept in Firestore's "usuarios" collection (one document per server and
 * user): the server it belongs to, the user's id and e-mail, the device's push token, the app's
 * build, the device and when it was written. Saved on the device as the current push user.
 */
public class UsuarioFirebaseModel {
    public String id;
    public String endPoint = "";
    public String idGliser = "";
    public String email = "";
    public String token = "";
    public String versionGGo = "";
    public String idDispositivo = "";
    public String infoCel = "";
    public String empresas = "";
    public Date fecha;

    public UsuarioFirebaseModel() {
    }

    public UsuarioFirebaseModel(String endPoint, String idGliser, String email, String token, String versionGGo,
                                String idDispositivo, String infoCel, Date fecha) {
        this.endPoint = endPoint;
        this.idGliser = idGliser;
        this.email = email;
        this.token = token;
        this.versionGGo = versionGGo;
        this.idDispositivo = idDispositivo;
        this.infoCel = infoCel;
        this.fecha = fecha;
    }
}

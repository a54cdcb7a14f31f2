/*
 * Holds eleven string fields, each bound to a short JSON key by @SerializedName for Gson, and
 * exposes them only through read-only getters. Values come either from Gson filling an instance
 * made by the no-argument constructor or from the five-argument constructor, which sets the other
 * six fields to fixed string defaults; no method changes them afterwards.
 */
package modelos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BotonMenuPrincipalModel implements Serializable {

    @SerializedName("acc")
    String acc;

    @SerializedName("tit")
    String tit;

    @SerializedName("subt")
    String subt;

    @SerializedName("prin")
    String prin;

    @SerializedName("hab")
    String hab;

    @SerializedName("mos")
    String mos;

    @SerializedName("col")
    String col;

    @SerializedName("mosf")
    String mosf;

    @SerializedName("fic")
    String fic;

    @SerializedName("tam")
    String tam;

    @SerializedName("tit_c")
    String tit_c;

    /**
     * Only acc, tit, col, fic and tit_c come from the caller, so every instance built here has
     * subt empty, prin "0", hab and mos "1", mosf "0" and tam "50", all stored as strings.
     */
    public BotonMenuPrincipalModel(String acc, String tit, String col, String fic, String tit_c) {
        this.acc = acc;
        this.tit = tit;
        this.subt = "";
        this.prin = "0";
        this.hab = "1";
        this.mos = "1";
        this.col = col;
        this.mosf = "0";
        this.fic = fic;
        this.tam = "50";
        this.tit_c = tit_c;
    }

    public BotonMenuPrincipalModel() {
        
    }

    public final String getTit() {
        return this.tit;
    }

    public final String getAcc() {
        return this.acc;
    }

    public final String getPrin() {
        return this.prin;
    }

    public final String getSubt() {
        return this.subt;
    }

    public final String getHab() {
        return this.hab;
    }

    public final String getMos() {
        return this.mos;
    }

    public final String getCol() {
        return this.col;
    }

    public final String getMosf() {
        return this.mosf;
    }

    public final String getFic() {
        return this.fic;
    }

    public final String getTam() {
        return this.tam;
    }

    public final String getTitC() {
        return this.tit_c;
    }

}

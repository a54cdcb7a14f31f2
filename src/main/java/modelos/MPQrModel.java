package modelos;

import bb.b_2;

import java.io.Serializable;

/**
 * QR record. empresa, idlocal, external_id and idmp have no getters and can only be reached from
 * within this package.
 */
public class MPQrModel implements Serializable {

    @b_2("id")
    String id;

    @b_2("empresa")
    String empresa;

    @b_2("idlocal")
    String idlocal;

    @b_2("img")
    String img;

    @b_2("name")
    String name;

    @b_2("external_id")
    String external_id;

    @b_2("idmp")
    String idmp;

    public MPQrModel(String id, String empresa, String idlocal, String img, String name, String external_id, String idmp) {
        this.id = id;
        this.empresa = empresa;
        this.idlocal = idlocal;
        this.img = img;
        this.name = name;
        this.external_id = external_id;
        this.idmp = idmp;
    }

    /**
     * Leaves every field null.
     */
    public MPQrModel() {
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}

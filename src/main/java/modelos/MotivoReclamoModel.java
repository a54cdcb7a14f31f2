package modelos;

import bb.b_2;

import java.io.Serializable;
import java.util.Date;

/**
 * Only id can be set and only motivo read; fecha has no accessor.
 */
public class MotivoReclamoModel implements Serializable {

    @b_2("id")
    String id;
    @b_2("motivo")
    String motivo;
    @b_2("fecha")
    Date fecha;

    public  void setId(String id) {
        this.id = id;
    }

    public String getMotivo() {
        return motivo;
    }
}

/*
 * Pairs an id with a name. toString yields the name, and two options are equal only when both id
 * and name match.
 */
package modelos;

public class OpcionSpinnerModel {

    String id;
    String name;


    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public void setId(String id) {
        this.id=id;
    }

    public void setName(String name) {
        this.name=name;
    }

    public String toString() {
        return this.name;
    }

    /**
     * Calls equals on this.id and this.name, so both must be non-null; the other option's fields
     * may be null and simply compare unequal.
     */
    @Override
    public boolean equals(Object another) {
        if(another instanceof OpcionSpinnerModel){
            OpcionSpinnerModel unoOtro=(OpcionSpinnerModel)another;
            if (this.id.equals(unoOtro.id) && this.name.equals(unoOtro.name)){
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

}

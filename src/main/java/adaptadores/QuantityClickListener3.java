/*
 * Handles the minus button of a row. It finds the item by the code shown in the row, lowers the
 * quantity field by one step and stores the new quantity in the adapter's cantidades map. The step
 * is 1, the units value in price mode "1", or the bulto in mode "2". The adapter's running total
 * drops by the amount actually removed, and the listener gets the new total, the remaining gap up
 * to recargo, and the map.
 */
package adaptadores;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import helper.HelperApp;

import modelos.DespreautModel;

// Resta a la cantidad del item el incremento segun el modo de precio y actualiza los totales
public final class QuantityClickListener3 implements View.OnClickListener {
    public final DespreautAdapter owner;
    public final DespreautAdapter.DespreautViewHolder rowHolder;
    public final int position;

    public QuantityClickListener3(DespreautAdapter owner, DespreautAdapter.DespreautViewHolder rowHolder, int position) {
        this.owner = owner;
        this.rowHolder = rowHolder;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        // The adapter is marked as changed before the lookup, so this happens even when the code
        // is not found.
        owner.cambiado=true;
        TextView cod = rowHolder.tvCodigo;
        EditText cant = rowHolder.etCantidad;
        String code = cod.getText().toString();
        int index = 0;
        for(; index < owner.items.size(); ++index){
            if(((DespreautModel) owner.items.get(index)).getCodigo().equals(code)){
                break;
            }
        }
        // A code that is not in the list stops here, and no other state changes.
        if (index >= owner.items.size()) {
            return;
        }
        // The quantity stored before this click, or 0 when the code has none.
        double cantidadPart = owner.cantidades.get(code) == null ? 0.0 : owner.cantidades.get(code);
        double cantidadT = 0.0;
        double cantidad = 0.0;
        float decremento = 0;
        float inc = (float)1;
        try {
            switch (owner.modoPrecio) {
                case "1": try {
                    inc = Float.parseFloat(((DespreautModel) owner.items.get(position)).getUnidades());
                }catch(Exception e){
                    Log.e("despreaut", "No se pudo optener el incremento unidad");
                }
                    break;
                case "2": try {
                    inc = ((DespreautModel) owner.items.get(position)).getBulto();
                }catch(Exception e){
                    Log.e("despreaut", "No se pudo optener el incremento bulto");
                }
                    break;
            }
            float previa = Float.parseFloat(cant.getText().toString());
            cantidad = (double) previa - inc;
            decremento = inc;
            // The quantity never goes below 0. With 1.5 in the field and a step of 2, the field
            // becomes 0 and the total drops by only 1.5.
            if(cantidad < 0){
                decremento = previa;
                cantidad = 0;
            }
            cant.setText(HelperApp.formatQuantity(owner.context,String.valueOf(cantidad)));
        }catch (Exception e){
            Log.e("Wizard2", "No se pudo optener el incremento");
            // A quantity text that is not a number is replaced by the step, which is also stored as cantidad,
            // and the total moves from the quantity stored before to the step.
            cant.setText(String.valueOf(inc));
            cantidad = inc;
            decremento = (float) (cantidadPart - inc);
        }

        // Seteo en la variable global, tomando en cuenta el incremento (decremento en este caso)
        ((DespreautModel)owner.items.get(index)).setCant(cant.getText().toString());
        owner.cantidades.put(code, cantidad);
        // When the item was at 0 and stays at 0, the totals are left alone and the listener is not
        // called.
        if(cantidad != 0 || cantidadPart != 0){
            owner.totalActual = owner.totalActual - decremento;
            // cantidadT is how far the total is below recargo, and it never goes below 0: recargo
            // 100 and a total of 80 give 20.
            cantidadT = owner.recargo - owner.totalActual;
            if(cantidadT < 0){
                cantidadT = 0;
            }
            owner.listener.onTotalesChanged(owner.totalActual, cantidadT, owner.cantidades);
        }
    }

}

/*
 * Handles taps on the authorization icon that onBindViewHolder shows when status is neither empty
 * nor "0". PedidoModel items open HelperApp.showPedido, and other items go to
 * ActivityListAdapter.fetchActivityDetails. Both get the title, date and amount-card texts
 * currently shown on the holder.
 */
package adaptadores;

import android.view.View;

import helper.HelperApp;

import modelos.ActividadApiModel;
import modelos.PedidoModel;

import viewholders.DetailCardHolder;

public final class OptionButtonClick implements View.OnClickListener {
    public final ActivityListAdapter adapter;
    public final int position;
    public final DetailCardHolder holder;

    public OptionButtonClick(final int position, final ActivityListAdapter adapter, final DetailCardHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (adapter.items.get(position) instanceof PedidoModel) {
            // importeCardText holds text4, or the HTML of text5 when the row has one.
            HelperApp.showPedido(adapter.context, adapter.items.get(position), holder.titleText.getText().toString(), holder.fechaText.getText().toString(), holder.importeCardText.getText().toString());
        } else if(adapter.items.get(position) instanceof ActividadApiModel){
            ActividadApiModel actividadApiModel = (ActividadApiModel) adapter.items.get(position);
            // ActividadApiModel rows with operacion 12 do nothing when tapped, even though the
            // icon still shows for them.
            if(actividadApiModel.getOperacion() != 12){
                ActivityListAdapter.fetchActivityDetails(adapter, adapter.items.get(position), holder.titleText.getText().toString(), holder.fechaText.getText().toString(), holder.importeCardText.getText().toString());
            }
        }else{
            ActivityListAdapter.fetchActivityDetails(adapter, adapter.items.get(position), holder.titleText.getText().toString(), holder.fechaText.getText().toString(), holder.importeCardText.getText().toString());
        }
    }
}

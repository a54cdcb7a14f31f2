/*
 * Item click handler with two uses. For the client form (kind 0), it clears the province field's
 * error. For a catalog page (any other kind), it switches the selected variant.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.AdapterView;

import modelos.CurvaModel;
import ui.CatalogPageFragment;

public final class ProvinciaItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object target;

    public ProvinciaItemClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int i, long id) {
        switch (this.kind) {
            case 0:
                ((AMClienteWanderActivity) this.target).provincia.setError(null);
                break;
            default:
                // Selecting a variant resets the page. The media is refiltered and shown from
                // index 0, every curve quantity goes back to "0", and the add button label follows
                // whether a variation is still available.
                CatalogPageFragment owner = (CatalogPageFragment) this.target;
                owner.variantAdapter.selectedPosition = i;
                owner.variantAdapter.notifyDataSetChanged();
                owner.filterMediaByVariant();
                owner.mediaAdapter.selectedIndex = 0;
                owner.mediaAdapter.notifyDataSetChanged();
                for (CurvaModel curvaModel : owner.curves) {
                    curvaModel.setNumber("0");
                }
                owner.showMedia(0);
                owner.setAddButtonLabel(!owner.hasAvailableVariation());
                break;
        }
    }
}

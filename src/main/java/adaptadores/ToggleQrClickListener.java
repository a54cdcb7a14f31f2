package adaptadores;

import android.view.View;

public final class ToggleQrClickListener implements View.OnClickListener {

    public final MercadoPagoLocalAdapter.LocalHolder holder;

    public ToggleQrClickListener(MercadoPagoLocalAdapter.LocalHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        MercadoPagoLocalAdapter.LocalHolder holder1 = this.holder;
        // Only View.VISIBLE hides the QRs; INVISIBLE and GONE both lead to
        // showing them. The button label names the next action.
        if (holder1.recyclerQrs.getVisibility() == View.VISIBLE) {
            holder1.recyclerQrs.setVisibility(View.GONE);
            holder1.verQrs.setText("Ver QRs");
            holder1.qrsAsociados.setVisibility(View.GONE);
        } else {
            holder1.recyclerQrs.setVisibility(View.VISIBLE);
            holder1.verQrs.setText("Ocultar");
            holder1.qrsAsociados.setVisibility(View.VISIBLE);
        }


    }
}

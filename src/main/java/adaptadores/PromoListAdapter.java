/*
 * Outer list adapter in which each row holds a horizontal nested RecyclerView of promotions. Each
 * outer item is one sub-list, and binding a row builds a fresh PromocionAdapter for that sub-list
 * and attaches it with a horizontal LinearLayoutManager.
 */
package adaptadores;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import java.util.ArrayList;

import modelos.PromocionModel;
import viewholders.NestedListHolder;

public final class PromoListAdapter extends BaseListAdapter<ArrayList<PromocionModel>, NestedListHolder> {

    public final Context context;

    public PromoListAdapter(Context context, ArrayList<ArrayList<PromocionModel>> items) {
        super(items);
        this.context = context;
        this.items = items;
    }

    public void onBindViewHolder(NestedListHolder holder, int position) {
        ArrayList<PromocionModel> listData = this.items.get(position);
        // The row title is always hidden; only the nested list is shown.
        holder.titleText.setVisibility(View.GONE);
        // A new inner adapter and layout manager are created on every bind, so a recycled row
        // never keeps the previous sub-list.
        PromocionAdapter itemListDataAdapter = new PromocionAdapter(context, listData, true);
        RecyclerView recyclerView = holder.itemList;
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(itemListDataAdapter);
    }

    public NestedListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = UiHelpers.inflateLayoutAttach(parent, R.layout.promo_recyler_item, parent, false);
        return new NestedListHolder(view);
    }

    public int getItemCount() {
        return items.size();
    }
}

/*
 * Lists the promotions that apply to the client data supplied by the hosting activity, which must
 * implement PromotionListCallbacks. onCreateView starts LoadPromotionsTask. The task builds a SQL
 * query from the activity's category, zone, company, search text and filters, and parses the JSON
 * column of each row into a PromocionModel. Back on the main thread it shows an empty state or
 * calls updateAdapter, which shows the list flat or grouped by promo code according to
 * isGroupedView. The sort methods reorder promotions in place and refresh the display.
 */
package ui;

import adaptadores.PromoListAdapter;
import adaptadores.PromocionAdapter;
import adaptadores.StringViewUtils;
import adaptadores.UiHelpers;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.AppUtils;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.SqlAppender;
import com.google.gson.Gson;

import dialogs.ProgressWaitDialog;

import helper.AppConstants;
import helper.AppDatabase;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import modelos.PromocionModel;

public class PromotionListFragment extends Fragment {

    public RecyclerView recyclerView;
    public TextView emptyView;
    /**
     * Replaced whole by each load, in orden order until a sort method reorders it.
     */
    public ArrayList<PromocionModel> promotions = new ArrayList<>();
    public PromoListAdapter groupedAdapter;
    /**
     * Rebuilt by updateAdapter in grouped mode only.
     */
    public final ArrayList<ArrayList<PromocionModel>> promotionGroups = new ArrayList<>();
    /**
     * Created only in flat mode; flat-mode sorting and the posted selection replay call it, so it
     * must exist by then.
     */
    public PromocionAdapter listAdapter;

    public PromotionListCallbacks listener;
    /**
     * When true, the task that updateAdapter posts replays a click on the flat adapter's selected
     * promotion and image.
     */
    public boolean pendingSelection;
    /**
     * Raw comparators that cast both arguments to PromocionModel and compare titles as Strings; a
     * null title throws.
     */
    public static final Comparator byTitleAsc;
    public static final Comparator byTitleDesc;

    static {
        // Descending order swaps the operands instead of negating the result.
        byTitleDesc = (o1, o2) -> {
            PromocionModel m1 = (PromocionModel) o1;
            PromocionModel m2 = (PromocionModel) o2;
            return m2.getTitulo().compareTo(m1.getTitulo());
        };
        byTitleAsc = (o1, o2) -> {
            PromocionModel m1 = (PromocionModel) o1;
            PromocionModel m2 = (PromocionModel) o2;
            return m1.getTitulo().compareTo(m2.getTitulo());
        };
    }

    public PromotionListFragment() {
    }

    /**
     * Implemented by the hosting activity to supply the query inputs and receive load results and
     * counts.
     */
    public interface PromotionListCallbacks {
        void selectTab(int position);

        /**
         * Indices 0, 1 and 2 are category, zone and company, bound in that order to the query's
         * three placeholders.
         */
        String[] getData();

        boolean isGroupedView();

        void updateCount(int count);

        boolean isSearchActive();

        void showNoResults(int resId, boolean warn);

        void onDataReady();

        boolean isExactMatch();

        String getSearchText();

        /**
         * Read as search options: "0" widens the search to prefix and contains matches, and "1"
         * adds the title filter.
         */
        List<String> getSelectedZones();

        /**
         * Spliced as-is into an IN (...) list compared with lower(promo.titulo), so it must be a
         * comma-separated list of SQL literals in lower case.
         */
        String getTitleFilter();

        /**
         * Indices 0–2 are product code, discount group and promotion id; an empty string turns
         * each filter off.
         */
        String[] getFilterValues();

        void hideLoading();
    }

    /**
     * In flat mode it only notifies listAdapter, so a flat adapter must already be built.
     */
    public final void sortByDate(boolean ascending) {
        Collections.sort(this.promotions, ascending ? byDateAsc : byDateDesc);
        if (this.listener.isGroupedView()) {
            updateAdapter();
        } else {
            this.listAdapter.notifyDataSetChanged();
        }
    }

    public final void sortByTitle(boolean ascending) {
        Collections.sort(this.promotions, ascending ? byTitleAsc : byTitleDesc);
        if (this.listener.isGroupedView()) {
            updateAdapter();
        } else {
            this.listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Grouped mode buckets promotions by getPromo(), and each group keeps the order of promotions.
     * Either mode builds a new adapter and then posts the pending-selection replay.
     */
    public final void updateAdapter() {

        if (listener.isGroupedView()) {
            new PromocionModel();
            promotionGroups.clear();
            new ArrayList<>();
            final HashMap<String, ArrayList<PromocionModel>> groupMap = new HashMap<>();
            for (PromocionModel promo : promotions) {
                String groupKey = promo.getPromo();
                // For example, codes 2, 8, 2 give a "2" group with the first and third promotions
                // and an "8" group with the second.
                if (groupMap.containsKey(groupKey)) {
                    groupMap.get(groupKey).add(promo);
                } else {
                    ArrayList<PromocionModel> list = new ArrayList<>();
                    list.add(promo);
                    groupMap.put(groupKey, list);
                }
            }
            // Groups come out in HashMap iteration order, not in order of first appearance.
            for (java.util.Map.Entry<String, ArrayList<PromocionModel>> entry : groupMap.entrySet()) {
                promotionGroups.add(entry.getValue());
            }
            groupedAdapter = new PromoListAdapter(getContext(), promotionGroups);
            recyclerView.setAdapter(groupedAdapter);
        } else {
            listAdapter = new PromocionAdapter(getContext(), promotions, false);
            recyclerView.setAdapter(listAdapter);
        }
        // Posted so the click replay runs after the new adapter is attached.
        recyclerView.post(() -> {
            if (pendingSelection) {
                listAdapter.listener.onPromocionClick(listAdapter.selectedPromocion, listAdapter.selectedImage);
            }
        });
    }



    @Override
    @androidx.annotation.Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle extras) {
        View root = inflater.inflate(R.layout.frag_promociones, container, false);
        // The cast throws ClassCastException if the hosting activity does not implement
        // PromotionListCallbacks.
        listener = (PromotionListCallbacks) getActivity();
        emptyView = root.findViewById(R.id.empty_view);
        emptyView.setText(String.format(getString(R.string.promocion_no_products), AppConstants.promotionsLabel));
        recyclerView = root.findViewById(R.id.reciclador);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
        recyclerView.setHasFixedSize(true);
        loadPromotions();
        return root;
    }

    public final void loadPromotions() {
        // Each call starts a new task, and its result replaces promotions when it finishes.
        new PromotionListFragment.LoadPromotionsTask().execute(new Void[0]);
    }

    public final class LoadPromotionsTask extends AsyncTask<Void, Void, Void> {
        public ProgressWaitDialog dialog;

    /**
     * The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
     */
    @Override // android.os.AsyncTask
    protected void onPreExecute() {
        PromotionListFragment promotionsFragment = PromotionListFragment.this;
        this.dialog = new ProgressWaitDialog(promotionsFragment.getContext(), promotionsFragment.getString(R.string.cargando_informacion), false);
        this.dialog.setCancelable(false);
        this.dialog.show();
    }

        @Override
        protected Void doInBackground(Void... voidArr) {
            PromotionListFragment fragment = PromotionListFragment.this;
            String[] data = fragment.listener.getData();
            AppDatabase database = AppDatabase.getInstance(fragment.getContext());
            String category = data[0];
            String zone = data[1];
            String company = data[2];
            String searchText = fragment.listener.getSearchText();
            boolean exactMatch = fragment.listener.isExactMatch();
            List<String> options = fragment.listener.getSelectedZones();
            String titleFilter = fragment.listener.getTitleFilter();
            String productCode = fragment.listener.getFilterValues()[0];
            String discountGroup = fragment.listener.getFilterValues()[1];
            String promoId = fragment.listener.getFilterValues()[2];
            ArrayList<PromocionModel> result = new ArrayList<>();
            SQLiteDatabase readableDatabase = database.getReadableDatabase();
            // Inlined in the query and compared with promo.desde and promo.hasta using >= and <=,
            // so the active window includes both end dates.
            String today = AppDatabase.currentDate();
            // Restricts to a single promotion, or to promotions that involve the given product
            String promoFilter;
            // A promotion id takes priority over a product code; when both are empty, no extra
            // filter is added.
            if (promoId.equals("")) {
                if (!productCode.equals("")) {
                    String productLiteral = DatabaseUtils.sqlEscapeString(productCode);
                    // Keeps promotions that reference the product through any of four tables: the
                    // automatic discount group, promodpa, origin or destination.
                    StringBuilder builder = new StringBuilder(" AND ( ((select count(*) from product p JOIN promodtoauto dtoautopromo WHERE p.productID=")
                            .append(productLiteral).append(" AND dtoautopromo.grupo=").append(DatabaseUtils.sqlEscapeString(discountGroup))
                            .append(" AND dtoautopromo.idpromo=promo.id)!=0)  || ((select count(*) from promodpa dpa WHERE ");
                    AppUtils.appendAll(builder, productLiteral,
                            "=dpa.codigo AND dpa.idpromo=promo.id)!=0)  || ((select count(*) from promoorigen origen WHERE ",
                            productLiteral,
                            "=origen.cod AND origen.idpromo=promo.id)!=0)  || ((select count(*) from promodestino destino WHERE ");
                    promoFilter = StringViewUtils.appendBoth(builder, productLiteral, "=destino.cod AND destino.idpromo=promo.id)!=0) ) ");
                } else {
                    promoFilter = "";
                }
            } else {
                // The id is appended without quotes, so it must be a numeric value.
                promoFilter = " AND promo.id=".concat(promoId);
            }
            // A '*' in promocli's category or zone matches any client value; the other values must
            // equal the bound parameters.
            String query = new StringBuilder("SELECT * FROM promociones promo  JOIN promocli prcli ON prcli.idpromo=promo.id  WHERE activo=1 AND \"")
                    .append(today).append("\" >= promo.desde AND \"").append(today)
                    .append("\"<= promo.hasta AND (prcli.categoria='*' OR prcli.categoria=?) AND (prcli.zona='*' OR prcli.zona=?) AND promo.empresa=? ")
                    .append(promoFilter).toString();
            // An empty search text adds no product condition.
            if (!searchText.equals("")) {
                // Reads the "switch" flag of the "Busqueda" preferences; in non-exact mode it
                // turns the first pattern into a prefix match and also turns off the three-way
                // search below.
                boolean prefixSearch = database.context.getSharedPreferences("Busqueda", Context.MODE_PRIVATE).getBoolean("switch", false);
                String term = searchText.toLowerCase();
                String exactTerm;
                String prefixTerm;
                String containsTerm;
                // Exact mode matches only p.cod_alfa; otherwise the lowercased term is matched
                // against the promotion title or the product detail.
                if (exactMatch) {
                    exactTerm = StringViewUtils.concat3(" p.cod_alfa LIKE ", DatabaseUtils.sqlEscapeString(term), " ");
                    // For term "ab" the three patterns are "ab", "ab_%" (ab plus at least one more
                    // character) and "_%ab%" (ab not at the start), so they never match the same
                    // value.
                    prefixTerm = StringViewUtils.concat3(" p.cod_alfa LIKE ", DatabaseUtils.sqlEscapeString(term + "_%"), " ");
                    containsTerm = StringViewUtils.concat3(" p.cod_alfa LIKE ", DatabaseUtils.sqlEscapeString("_%" + term + "%"), " ");
                } else {
                    String exactLiteral = DatabaseUtils.sqlEscapeString(term + (prefixSearch ? "_%" : ""));
                    String prefixLiteral = DatabaseUtils.sqlEscapeString(term + "_%");
                    String containsLiteral = DatabaseUtils.sqlEscapeString("_%" + term + "%");
                    exactTerm = UiHelpers.concatFive(" lower(promo.titulo) LIKE ", exactLiteral, " OR lower(p.detalle) LIKE ", exactLiteral,
                            " ");
                    prefixTerm = UiHelpers.concatFive(" lower(promo.titulo) LIKE ", prefixLiteral, " OR lower(p.detalle) LIKE ", prefixLiteral,
                            " ");
                    containsTerm = UiHelpers.concatFive(" lower(promo.titulo) LIKE ", containsLiteral, " OR lower(p.detalle) LIKE ",
                            containsLiteral, " ");
                }
                // Template that uses the promodtoauto join; the next three lines make variants by
                // string-replacing that join, so the search text must stay identical to the
                // template.
                String discountGroupMatch = StringViewUtils.concat3(" (select count(*) from product p  JOIN promodtoauto dtoauto ON dtoauto.grupo=p.grupo_dto AND dtoauto.idpromo=promo.id  WHERE ",
                        exactTerm, ")!=0 ");
                String dpaMatch = discountGroupMatch.replace(" JOIN promodtoauto dtoauto ON dtoauto.grupo=p.grupo_dto AND dtoauto.idpromo=promo.id ",
                        " JOIN promodpa dpa ON p.productID=dpa.codigo AND dpa.idpromo=promo.id ");
                String originMatch = discountGroupMatch.replace(" JOIN promodtoauto dtoauto ON dtoauto.grupo=p.grupo_dto AND dtoauto.idpromo=promo.id ",
                        " JOIN promoorigen origen ON p.productID=origen.cod AND origen.idpromo=promo.id ");
                String destinationMatch = discountGroupMatch.replace(" JOIN promodtoauto dtoauto ON dtoauto.grupo=p.grupo_dto AND dtoauto.idpromo=promo.id ",
                        " JOIN promodestino destino ON p.productID=destino.cod AND destino.idpromo=promo.id  ");
                // A promotion matches if a matching product is found through any of the four
                // joins.
                String productMatch = "(" + discountGroupMatch + " OR " + dpaMatch + " OR " + originMatch + " OR " + destinationMatch + ")";
                // Option "0" without prefixSearch ORs three copies of productMatch, made by
                // replacing exactTerm with the prefix and contains patterns; otherwise only the
                // first pattern is used.
                if (options.contains("0") && !prefixSearch) {
                    query = UiHelpers.concatTwo(StringViewUtils.newBuilderPair(StringViewUtils.newBuilderPair(UiHelpers.concatThree(query, " AND (", productMatch),
                            " OR ").append(productMatch.replace(exactTerm, prefixTerm)).toString(), " OR ").append(productMatch.replace(exactTerm, containsTerm))
                            .toString(), ")");
                } else {
                    query = UiHelpers.concatThree(query, " AND ", productMatch);
                }
            }
            // Each "1" in options appends the title condition once; duplicates repeat the same
            // condition.
            for (String option : options) {
                if (!option.equals("1")) {
                    continue;
                }
                query = UiHelpers.concatFour(query, " AND lower(promo.titulo) in (", titleFilter, ") ");
            }
            // Casting orden to integer sorts "10" after "9" rather than before it.
            Cursor cursor = readableDatabase.rawQuery(UiHelpers.concatTwo(query,
                    " ORDER BY cast(promo.orden as integer) ASC"), new String[]{category, zone, company});
            if (cursor.moveToFirst()) {
                Gson gson = new Gson();
                do {
                    try {
                        // Column 1 holds the promotion JSON; a row that fails to parse is logged
                        // and skipped.
                        result.add(gson.fromJson(cursor.getString(1), PromocionModel.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            // Assigned on the background thread; onPostExecute reads it afterwards on the main
            // thread.
            fragment.promotions = result;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dialog.dismiss();
            // Starts with the list showing; an empty result shows the empty view only during an
            // active search, and otherwise is reported through showNoResults.
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (promotions.size() == 0) {
                if (PromotionListFragment.this.listener.isSearchActive()) {
                    PromotionListFragment.this.listener.hideLoading();
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    PromotionListFragment.this.listener.showNoResults(0, true);
                }
            } else {
                PromotionListFragment.this.listener.hideLoading();
                PromotionListFragment.this.listener.onDataReady();
                updateAdapter();
            }
            // Reported whether or not any promotions were found.
            PromotionListFragment.this.listener.updateCount(promotions.size());
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Tab 0 is the promotions tab.
        this.listener.selectTab(0);
    }

    /**
     * Parses desde as yyyy-MM-dd on each comparison; if either date fails to parse, the pair
     * compares equal (0) after logging.
     */
    public static final Comparator byDateAsc = (o1, o2) -> {
        PromocionModel m1 = (PromocionModel) o1;
        PromocionModel m2 = (PromocionModel) o2;
        int diff = 0;
        // A new SimpleDateFormat for each comparison means no formatter is shared between calls.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            diff = df.parse(m1.getDesde()).compareTo(df.parse(m2.getDesde()));
            return diff;
        } catch (ParseException e) {
            e.printStackTrace();
            return diff;
        }
    };
    /**
     * Same as byDateAsc with the operands swapped, so the latest start date comes first.
     */
    public static final Comparator byDateDesc = (o1, o2) -> {
        PromocionModel m1 = (PromocionModel) o1;
        PromocionModel m2 = (PromocionModel) o2;
        int diff = 0;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            diff = df.parse(m2.getDesde()).compareTo(df.parse(m1.getDesde()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return diff;
    };

}

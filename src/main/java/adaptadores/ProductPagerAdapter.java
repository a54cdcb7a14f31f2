/*
 * Feeds a ViewPager with one page per entry of a map from group key to products, in the map's
 * insertion order. Each page inflates a layout holding a RecyclerView, sorts the group's products
 * run by run and hands them to a product adapter. Sticky headers are drawn by a decoration that is
 * invalidated whenever the adapter reports a change. Per-page titles, adapters and recycler views
 * are kept in maps keyed by page position, while currentAdapter, recyclerView and
 * selectionController hold those of the page built last. compareBySortKey gives the ordering that
 * sortKey selects.
 */
package adaptadores;

import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import modelos.ClienteModel;
import modelos.ProductModel;
import androidx.viewpager.widget.PagerAdapter;
import viewholders.ProductDetailHolder;

public final class ProductPagerAdapter extends PagerAdapter {

    public final String[] optionNames;
    public final String clientName;
    public final String clientCode;
    public final Context context;
    public final LayoutInflater inflater;
    public RecyclerView recyclerView;
    public final boolean showCheck;

    public final boolean isGrouped;

    public final String searchText;


    /**
     * Page order and page count both come from this map's iteration order and size; an entry is
     * found by position by walking the map.
     */
    public final LinkedHashMap<String, List<ProductModel>> groupedProducts;
    /**
     * These three maps are filled by instantiateItem under the page position and are left in place
     * by destroyItem, so a rebuilt page overwrites its own entries.
     */
    public final LinkedHashMap<Integer, String> pageTitles = new LinkedHashMap<>();
    public final LinkedHashMap<Integer, RecyclerView.Adapter<ProductDetailHolder>> pageAdapters = new LinkedHashMap<>();
    public final LinkedHashMap<Integer, RecyclerView> pageRecyclers = new LinkedHashMap<Integer, RecyclerView>();

    public final int listOffset;
    public final String selectedTag;
    public StickyRecyclerHeadersDecoration selectionController;

    /**
     * Replaced on every instantiateItem. Since a ViewPager also builds neighbouring pages ahead of
     * time, this need not be the page on screen; use pageAdapters to get the adapter for a given
     * position.
     */
    public RecyclerView.Adapter<ProductDetailHolder> currentAdapter;
    /**
     * Empty by default, which compareBySortKey treats as sort by name.
     */
    public String sortKey = "";
    public final boolean hasPrices;
    public final ClienteModel client;
    public String selectedMode = "1";
    public boolean isSingleList;
    public final String sellerName;

    public String displayMode = "0";

    public ProductPagerAdapter(Context context, LinkedHashMap<String, List<ProductModel>> productosGrouped, String clientName, String clientCode, int offsetPrecios, String selectedTag, String[] optionNames, String selectedMode, ClienteModel client, String sellerName, boolean isSingleList, String searchText, String displayMode) {
        this.context = context;
        this.groupedProducts = productosGrouped;
        this.clientName = clientName;
        this.clientCode = clientCode;
        this.listOffset = offsetPrecios;
        this.selectedTag = selectedTag;
        this.optionNames = optionNames;
        this.selectedMode = selectedMode;
        this.client = client;
        this.sellerName = sellerName;
        this.inflater = LayoutInflater.from(this.context);
        new Handler();
        this.isSingleList = isSingleList;
        this.showCheck = false;
        this.searchText = searchText;
        hasPrices = false;

        isGrouped = false;

        this.displayMode = displayMode;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An empty map gives an empty title. Otherwise the key for this position is taken from the
        // map's insertion order; the title comes from the group's first
        // product.
        String title = "";
        if (groupedProducts.size() > 0) {
            title = HelperApp.getGroupTitle(groupedProducts.get(new ArrayList<>(groupedProducts.keySet()).get(position)).get(0), this.clientName, this.clientCode);
        }
        return title.toUpperCase();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        View aux = inflater.inflate(R.layout.activity_wizard_order_2_pro_aux, collection, false);
        // Tagging the page with "view" plus its position lets it be found with findViewWithTag.
        aux.setTag("view" + position);


        List<ProductModel> lastGroupedElements = new ArrayList<>();

        // Walks the map to the entry at position, since a LinkedHashMap has no indexed access, and
        // records that entry's key in pageTitles.
        int i = 0;
        for (Map.Entry<String, List<ProductModel>> entry : groupedProducts.entrySet()) {
            if (i == position) {

                lastGroupedElements = entry.getValue();
                pageTitles.put(position, entry.getKey());
                break;
            }
            i++;
        }

        GridLayoutManager myGridLayoutManager = new GridLayoutManager(context, 2);
        final AppDatabase db = AppDatabase.getInstance(context);

        boolean csProdActive = db.isConfigEnabled("CSPROD", this.searchText);

        String txtLeyendaCS = db.getConfigValue("CSPRODTXT", this.searchText);

        String txtLeyendaWA = db.getConfigValue("AUXWA", this.searchText);

        if (isGrouped) {
            String.valueOf(0.0);
            String.valueOf(0.0);
            String.valueOf(0.0);
            currentAdapter = new ProductListAdapter2(-1, lastGroupedElements, this.clientName, this.clientCode, this.client, sellerName, showCheck, searchText);
            ((ProductListAdapter2) currentAdapter).listLayout = isSingleList;
            pageAdapters.put(position, currentAdapter);
        } else {
            // The first product's subrubro starts the first run, so every group must hold at least
            // one product.
            String previewSubRubro = lastGroupedElements.get(0).subrubro;
            List<ProductModel> subRubros = new ArrayList<>();
            ArrayList<ProductModel> allElements = new ArrayList<>();
            int x = 0;
            // Splits the group into runs of adjacent products with equal subrubro, sorts each run
            // and appends it, so runs keep their order and only products inside a run move.
            // Subrubros A, A, B, A give runs [A, A], [B], [A]; the last A is not merged with the
            // first two.
            while (x < lastGroupedElements.size()) {
                String actualSubrubro = lastGroupedElements.get(x).subrubro;
                if (actualSubrubro.equals(previewSubRubro)) {
                    subRubros.add(lastGroupedElements.get(x));
                } else {
                    //ordeno los prods
                    Collections.sort(subRubros, new ProductComparator2(ProductPagerAdapter.this));
                    allElements.addAll(subRubros);
                    //cambio subrubros
                    subRubros = new ArrayList<>();
                    subRubros.add(lastGroupedElements.get(x));
                    previewSubRubro = lastGroupedElements.get(x).subrubro;
                }
                x++;
            }
            // The loop appends a run only when the next run starts, so the final run is sorted and
            // appended here.
            Collections.sort(subRubros, new ProductComparator(ProductPagerAdapter.this));
            allElements.addAll(subRubros);
            currentAdapter = new ProductAdapter5(-1, allElements, listOffset, selectedTag, optionNames, clientName, clientCode, String.valueOf(0.0), String.valueOf(0.0), String.valueOf(0.0), client, selectedMode, showCheck, searchText, csProdActive, txtLeyendaCS, txtLeyendaWA, hasPrices, displayMode);
            ((ProductAdapter5) currentAdapter).gridMode = this.isSingleList;
            pageAdapters.put(position, currentAdapter);
        }


        // recyclerView is overwritten for each page, while pageRecyclers keeps the one for each
        // position.
        recyclerView = (RecyclerView) aux.findViewById(R.id.reciclador);

        recyclerView.setHasFixedSize(true);

        // isSingleList picks a one-column list; otherwise items go in a two-column grid, where
        // SingleSpanSizeLookup gives each item one column.
        recyclerView.setLayoutManager(isSingleList ? new LinearLayoutManager(recyclerView.getContext()) : myGridLayoutManager);
        // Each page's touch listener carries its own page position through PageClickCallback.
        recyclerView.addOnItemTouchListener(new ProductPagerAdapter.RecyclerItemClickListener(context, recyclerView, new ProductPagerAdapter.PageClickCallback(this, position)));

        recyclerView.setAdapter(currentAdapter);

        selectionController = null;

        if (isGrouped) {
            selectionController = new StickyRecyclerHeadersDecoration((ProductListAdapter2) currentAdapter);
        } else {
            selectionController = new StickyRecyclerHeadersDecoration((ProductAdapter5) currentAdapter);

        }
        recyclerView.addItemDecoration(selectionController);
        // Copied into a final local so this page's observer keeps its own decoration after a later
        // page reassigns selectionController.
        final StickyRecyclerHeadersDecoration pageDecoration = selectionController;
        currentAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // drop the cached headers so they are rebuilt for the new data
                pageDecoration.invalidateHeaders();
            }
        });

        if (!isSingleList) {
            myGridLayoutManager.setSpanSizeLookup(new SingleSpanSizeLookup());
        }

        pageRecyclers.put(position, recyclerView);
        // The inflated view is returned as the page key; isViewFromObject matches it by equality,
        // and destroyItem removes that same view.
        collection.addView(aux, 0);
        return aux;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        // An empty map gives zero pages.
        return groupedProducts.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    /**
     * No pager state is kept; pages are rebuilt from groupedProducts.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Routes touches on a page's list through a GestureDetector built with TapGestureListener,
     * which also receives the list and the callback.
     */
    public static final class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public final RecyclerItemClickListener.OnItemClickCallback clickCallback;
        public final GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, RecyclerView recyclerView, RecyclerItemClickListener.OnItemClickCallback callback) {
            this.clickCallback = callback;
            this.gestureDetector = new GestureDetector(context, new TapGestureListener(recyclerView, callback, context));
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // The detector sees an event only when the event lands on a child and a callback is
            // set, checked in that order. Returning false means the listener never intercepts, so
            // the items still get every touch.
            View itemView = view.findChildViewUnder(e.getX(), e.getY());
            if (itemView != null && this.clickCallback != null && this.gestureDetector.onTouchEvent(e)) {
                ((RecyclerView) itemView.getParent()).getChildAdapterPosition(itemView);
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

        public interface OnItemClickCallback {
        }
    }

    /** The click callback of one page: the pager and the page's index, read by TapGestureListener. */
    public static final class PageClickCallback implements RecyclerItemClickListener.OnItemClickCallback {
        public final ProductPagerAdapter owner;
        public final int pageIndex;

        public PageClickCallback(ProductPagerAdapter owner, int pageIndex) {
            this.owner = owner;
            this.pageIndex = pageIndex;
        }
    }

    /**
     * Orders two products by the pager's sortKey: "1" by code ascending, "2" by code descending,
     * "6" by the difference of getOrden, and "4", "" or any other key by name. For example, codes
     * "A10" and "B2" compare negative under "1" and positive under "2".
     */
    public static int compareBySortKey(ProductPagerAdapter categoryAdapter, ProductModel productModel, ProductModel productModel1) {
        switch (categoryAdapter.sortKey) {
            case "1":
                return productModel.getCode().compareTo(productModel1.getCode());

            //por codigo inv
            case "2":
                return -productModel.getCode().compareTo(productModel1.getCode());

            case "6":
                return productModel.getOrden() - productModel1.getOrden();

            default:
                //por descripcion
            case "4":
                return productModel.getName().compareTo(productModel1.getName());

        }
    }
}

/*
 * ViewPager adapter that shows one page per product group, with each page a RecyclerView of that
 * group's products. The constructor stores settings and pulls general bonus percentages out of the
 * bonus list. instantiateItem builds a page with ProductListAdapter2 or ProductAdapter, depending
 * on useListAdapter, and records the page's group key, adapter and RecyclerView in maps keyed by
 * page position. toggleLayout then walks those maps to switch every built page between list and
 * grid, and addProduct uses the stored key to insert into a group. Pages map to groups by the
 * iteration order of productsByGroup.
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

import helper.AppDatabase;
import helper.HelperApp;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.ProductModel;
import androidx.viewpager.widget.PagerAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import viewholders.ProductDetailHolder;

public final class ProductPagerAdapter4 extends PagerAdapter {
    /**
     * Sticky header decoration of the page built most recently. Each new page replaces it.
     */
    public StickyRecyclerHeadersDecoration mSelectionHelper;
    /**
     * The adapter and RecyclerView of the page built most recently. Other pages are reached
     * through the adapters and recyclers maps.
     */
    public RecyclerView.Adapter<ProductDetailHolder> currentAdapter;
    public RecyclerView recyclerView;
    public String defaultCode;
    public String secondaryCode;
    public final Context context;
    public final LinkedHashMap<String, List<ProductModel>> productsByGroup;
    public final String groupField;
    public final String groupLabel;
    public final int itemMode;
    public final String itemCode;
    public final String[] itemFields;
    public final ClienteModel cliente;
    public final String listCode;
    /**
     * Maps a page position to its key in productsByGroup. It is filled only when a page is built.
     */
    public final LinkedHashMap<Integer, String> groupKeys;
    /**
     * The adapter and RecyclerView of every built page, keyed by page position. toggleLayout walks
     * both maps with the same keys.
     */
    public final LinkedHashMap<Integer, RecyclerView.Adapter<ProductDetailHolder>> adapters;
    public final LinkedHashMap<Integer, RecyclerView> recyclers;
    public final LayoutInflater inflater;
    /**
     * True means a one-column list and false a two-column grid. The value is passed to new pages
     * and flipped by toggleLayout.
     */
    public boolean listLayout;
    public final boolean adapterOption;
    public final String configKey;
    public final boolean productOption;
    public final boolean useListAdapter;
    /**
     * Bonus percentages from concepts 201, 101 and 001. Each stays 0.0 when its concept is missing
     * from the list.
     */
    public double bon2;
    public double bon1;
    public double bonifica;

    public ProductPagerAdapter4(Context context, LinkedHashMap<String, List<ProductModel>> productsByGroup, String groupField,
                                String groupLabel, int itemMode, String itemCode, String[] itemFields, String defaultCode, ClienteModel cliente,
                                String listCode, boolean listLayout, boolean adapterOption, ArrayList<BonificacionRecargo> bonificaciones,
                                String configKey, String extra1, String extra2, String extra3, String extra4, String extra5,
                                boolean productOption, boolean useListAdapter, String secondaryCode) {
        // These defaults are replaced by the constructor arguments a few lines below.
        this.defaultCode = "1";
        this.secondaryCode = "0";
        new ArrayList<>();
        this.context = context;
        this.productsByGroup = productsByGroup;
        this.groupField = groupField;
        this.groupLabel = groupLabel;
        this.itemMode = itemMode;
        this.itemCode = itemCode;
        this.itemFields = itemFields;
        this.defaultCode = defaultCode;
        this.cliente = cliente;
        this.listCode = listCode;
        this.groupKeys = new LinkedHashMap<>();
        this.adapters = new LinkedHashMap<>();
        this.recyclers = new LinkedHashMap<>();
        this.inflater = LayoutInflater.from(context);
        new Handler();
        this.listLayout = listLayout;
        this.adapterOption = adapterOption;
        this.configKey = configKey;
        this.productOption = productOption;
        this.useListAdapter = useListAdapter;
        this.secondaryCode = secondaryCode;
        int index = 0;
        // Any exception in the scan, such as a null list, a null concept or a null percentage,
        // ends it silently. Percentages set before the failure are kept.
        try {
            // Concept codes 001, 101 and 201 carry the general bonus percentages.
            for (; index < bonificaciones.size(); index++) {
                BonificacionRecargo recargo = bonificaciones.get(index);
                String concept = recargo.getBrConcept();
                int kind;
                switch (concept) {
                    case "001":
                        kind = 0;
                        break;
                    case "002":
                        kind = 3;
                        break;
                    case "101":
                        kind = 1;
                        break;
                    case "201":
                        kind = 2;
                        break;
                    default:
                        kind = -1;
                        break;
                }
                // Kind 0 fills bonifica, 1 fills bon1 and 2 fills bon2. When a concept appears
                // more than once, the last entry wins, because each match overwrites the field.
                if (kind != 0) {
                    if (kind != 1) {
                        if (kind != 2) {
                            if (kind == 3) {
                                recargo.getBrPercentage().doubleValue();
                            }
                        } else {
                            this.bon2 = recargo.getBrPercentage();
                        }
                    } else {
                        this.bon1 = recargo.getBrPercentage();
                    }
                } else {
                    this.bonifica = recargo.getBrPercentage();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
        // Only the page view is removed. The page's entries in groupKeys, adapters and recyclers
        // stay until the same position is built again and overwrites them.
        viewGroup.removeView((View) object);
    }

    @Override
    public final int getCount() {
        // There is one page per group, so the count is the number of keys in productsByGroup.
        return this.productsByGroup.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so the match is plain
        // equality.
        return view.equals(object);
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // The group is found by its position in productsByGroup. The title comes from the group's
        // first product, and an empty group gets an empty title.
        LinkedHashMap<String, List<ProductModel>> productsByGroup = this.productsByGroup;
        List<ProductModel> group = productsByGroup.size() > 0 ? new ArrayList<>(productsByGroup.values()).get(position) : null;
        String title = group != null && !group.isEmpty() ? HelperApp.getGroupTitle(group.get(0), this.groupField, this.groupLabel) : "";
        // The title is upper-cased with the default locale.
        return title.toUpperCase();
    }

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int position) {
        // The root is tagged with its position, for example "view3" for page 3.
        View view = this.inflater.inflate(R.layout.activity_wizard_order_2_pro_aux, viewGroup, false);
        view.setTag("view" + position);
        List list = new ArrayList<>();
        int index = 0;
        // A linear walk picks the entry at the page position, so position 2 takes the third group.
        // If no entry matches, the list stays empty and no key is recorded.
        for (Map.Entry<String, List<ProductModel>> entry : this.productsByGroup.entrySet()) {
            if (index == position) {
                list = entry.getValue();
                this.groupKeys.put(Integer.valueOf(position), entry.getKey());
                break;
            }
            index++;
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.context, 2);
        Context context = this.context;
        AppDatabase appDatabase = AppDatabase.getInstance(context);
        String configKey = this.configKey;
        // The CSPROD flag and the CSPRODTXT and AUXWA values are read from the database for
        // configKey on every page build. Only ProductAdapter receives them.
        boolean csprodEnabled = appDatabase.isConfigEnabled("CSPROD", configKey);
        String csprodText = appDatabase.getConfigValue("CSPRODTXT", configKey);
        String auxWa = appDatabase.getConfigValue("AUXWA", configKey);
        AbstractMap adapters = this.adapters;
        boolean useListAdapter = this.useListAdapter;
        if (useListAdapter) {
            String.valueOf(this.bonifica);
            String.valueOf(this.bon1);
            String.valueOf(this.bon2);
            ProductListAdapter2 productListAdapter2 = new ProductListAdapter2(-1, list, this.groupField, this.groupLabel, this.cliente, this.listCode, this.adapterOption, configKey);
            this.currentAdapter = productListAdapter2;
            productListAdapter2.listLayout = this.listLayout;
            adapters.put(Integer.valueOf(position), this.currentAdapter);
        } else {
            ArrayList<BonificacionRecargo> generalBonuses = new ArrayList<>();
            ClienteModel clienteModel = this.cliente;
            // Synthetic general bonuses are built only when the client has at least one positive
            // bonus field. Concept 001 takes boni2 when it is positive, and bonifica otherwise.
            // For example, boni2 "0" and bonifica "10" give 10. Every field must be numeric text,
            // or parseDouble throws.
            if (Double.parseDouble(clienteModel.getBonifica()) > 0.0d || Double.parseDouble(clienteModel.getBoni2()) > 0.0d || Double.parseDouble(clienteModel.getBon1()) > 0.0d || Double.parseDouble(clienteModel.getBon2()) > 0.0d) {
                Double bonus = Double.parseDouble(Double.parseDouble(clienteModel.getBoni2()) > 0.0d ? clienteModel.getBoni2() : clienteModel.getBonifica());
                generalBonuses.add(new BonificacionRecargo("001", "B", "GEN", "0", bonus));
                Double bonus1 = Double.parseDouble(clienteModel.getBon1());
                generalBonuses.add(new BonificacionRecargo("101", "B", "GEN", "0", bonus1));
                Double bonus2 = Double.parseDouble(clienteModel.getBon2());
                generalBonuses.add(new BonificacionRecargo("201", "B", "GEN", "0", bonus2));
            }
            ProductAdapter productAdapter = new ProductAdapter(-1, list, this.itemMode, this.itemCode, this.itemFields, this.groupField, this.groupLabel, generalBonuses, this.cliente, this.defaultCode, this.adapterOption, configKey, csprodEnabled, csprodText, auxWa, this.productOption, this.secondaryCode);
            this.currentAdapter = productAdapter;
            productAdapter.gridMode = this.listLayout;
            adapters.put(Integer.valueOf(position), this.currentAdapter);
        }
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.reciclador);
        this.recyclerView = recyclerView;
        recyclerView.setHasFixedSize(true);
        // listLayout chooses a one-column LinearLayoutManager or the two-column grid built above.
        this.recyclerView.setLayoutManager(this.listLayout ? new LinearLayoutManager(this.recyclerView.getContext()) : gridLayoutManager);
        // The click listener carries this page's index, so taps can be tied to the page they came
        // from.
        ProductItemTouchListener.ItemClickListener clickListener = new PageItemClickListener(this, position);
        this.recyclerView.addOnItemTouchListener(new ProductItemTouchListener(context, this.recyclerView, clickListener));
        this.recyclerView.setAdapter(this.currentAdapter);
        // The helper is replaced on every page build. The observer below keeps the helper of its
        // own page.
        this.mSelectionHelper = null;
        if (useListAdapter) {
            this.mSelectionHelper = new StickyRecyclerHeadersDecoration((ProductListAdapter2) this.currentAdapter);
        } else {
            this.mSelectionHelper = new StickyRecyclerHeadersDecoration((ProductAdapter) this.currentAdapter);
        }
        this.recyclerView.addItemDecoration(this.mSelectionHelper);
        final StickyRecyclerHeadersDecoration pageDecoration = this.mSelectionHelper;
        // A full data change drops the cached headers, so they are rebuilt for the new data.
        this.currentAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public final void onChanged() {
                pageDecoration.invalidateHeaders();
            }
        });
        if (!this.listLayout) {
            // In grid mode each item takes one of the two spans, so each row holds two items.
            gridLayoutManager.setSpanSizeLookup(new ProductSpanSizeLookup());
        }
        this.recyclers.put(Integer.valueOf(position), this.recyclerView);
        // The page view goes into the pager container at index 0, and the same view is returned as
        // the page key.
        viewGroup.addView(view, 0);
        return view;
    }

    /**
     * Flips the stored layout flag and every built page, found by the positions kept in
     * recyclers. The result is just !current, whatever the stored flag is.
     */
    public final boolean toggleLayout(boolean current) {
        this.listLayout ^= true;
        List<Integer> keys = new ArrayList<>(this.recyclers.keySet());
        int i = 0;
        while (true) {
            LinkedHashMap<Integer, RecyclerView> recyclers = this.recyclers;
            if (i >= recyclers.size()) {
                return !current;
            }
            Integer key = keys.get(i);
            LinkedHashMap<Integer, RecyclerView.Adapter<ProductDetailHolder>> adapters = this.adapters;
            // The list adapter has its listLayout flipped and its viewMode swapped between 0 and 1
            // here. ProductAdapter makes its own switch in toggleView.
            if (this.useListAdapter) {
                ProductListAdapter2 productListAdapter2 = (ProductListAdapter2) adapters.get(key);
                productListAdapter2.listLayout ^= true;
                productListAdapter2.viewMode = productListAdapter2.viewMode == 0 ? 1 : 0;
            } else {
                ((ProductAdapter) adapters.get(key)).toggleView();
            }
            // A new layout manager is made for each RecyclerView, because one instance cannot
            // serve two RecyclerViews.
            recyclers.get(key).setLayoutManager(this.listLayout ? new LinearLayoutManager(recyclers.get(key).getContext()) : new GridLayoutManager(recyclers.get(key).getContext(), 2));
            // A full data change rebinds every row with the new layout. It also fires the observer
            // that drops the page's cached sticky headers.
            adapters.get(key).notifyDataSetChanged();
            i++;
        }
    }

    /**
     * No pager state is saved or restored. After recreation, pages are rebuilt from the data given
     * to the constructor.
     */
    @Override
    public final void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    }

    @Override
    public final Parcelable saveState() {
        return null;
    }

    /**
     * The page must already have been built, because groupKeys gets its entry in instantiateItem.
     * The index must be from 0 up to the group's current size.
     */
    public final void addProduct(int index, int page, ProductModel productModel) {
        Object groupKey = this.groupKeys.get(Integer.valueOf(page));
        this.productsByGroup.get(groupKey).add(index, productModel);
    }

    /**
     * Detects taps on the RecyclerView's items through a GestureDetector driven by
     * RecyclerTapListener.
     */
    public static final class ProductItemTouchListener implements RecyclerView.OnItemTouchListener {
        public final ItemClickListener listener;
        public final GestureDetector gestureDetector;

        public ProductItemTouchListener(Context context, RecyclerView recyclerView, ItemClickListener itemClickListener) {
            this.listener = itemClickListener;
            this.gestureDetector = new GestureDetector(context, new RecyclerTapListener(recyclerView, itemClickListener, context));
        }

        @Override
        public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
            if (child != null && this.listener != null && this.gestureDetector.onTouchEvent(motionEvent)) {
                ((RecyclerView) child.getParent()).getChildAdapterPosition(child);
            }
            // Returning false never intercepts, so the RecyclerView and its children still receive
            // every touch event.
            return false;
        }

        @Override
        public final void onTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
        }

        @Override
        public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        /**
         * Declares no methods. It only types the object handed to RecyclerTapListener.
         */
        public interface ItemClickListener {
        }
    }

    /** The click listener of one page: the pager and the page's index, read by RecyclerTapListener. */
    public static final class PageItemClickListener implements ProductItemTouchListener.ItemClickListener {
        public final ProductPagerAdapter4 outer;
        public final int index;

        public PageItemClickListener(ProductPagerAdapter4 outer, int index) {
            this.outer = outer;
            this.index = index;
        }
    }
}

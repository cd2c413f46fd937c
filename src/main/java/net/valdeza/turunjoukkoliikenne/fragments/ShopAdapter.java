/*
 * Lays out a shop catalogue as a list of rows, where each row holds its own nested list of display
 * items for one category or product JSON object. setData stores the unfiltered "category" and
 * "product" arrays, and rebuildLists narrows them with the current filter through AccountParser.
 * It then diffs the old shown entries against the new ones so DiffUtil can send change
 * notifications. Positions put the filtered categories first and the products after them. Each
 * row's holder builds its display-item array from the object's "display" array, or from
 * ShopDetailsBuilder defaults, and hands it to a ShopItemAdapter. setContext should be called
 * before rows are bound, because that context is passed to ShopDetailsBuilder.expandShopDetails
 * and is null until set.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.MerchantLogoLoader;
import app.common.ProductDiffCallback;
import app.common.ShopDetailsBuilder;
import app.security.AccountParser;

import java.util.ArrayList;

import net.payiq.vilkku.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.CategoryViewHolder> {

    private static final String TAG = "ShopAdapter";
    /**
     * Unfiltered arrays as last given to setData; each rebuild filters from these, so data never
     * shrinks across filter changes.
     */
    private JSONArray categories;
    private JSONArray products;
    /**
     * Path of the category currently shown, passed to the AccountParser filters; selectCategory
     * changes it, and only when the code matches a known category.
     */
    private String currentFilter = "/";
    private ShopCategoryClickListener itemClickListener = null;
    private MerchantLogoLoader logoDownloader = null;
    /**
     * Filtered arrays actually shown; getItemCount and getItemAt read only these.
     */
    private JSONArray categoryItems;
    private JSONArray productItems;
    private Context context = null;

    /**
     * Created on first use and then reused by every holder; if getInstance throws, the field stays
     * null, null is returned, and the next holder tries again.
     */
    private MerchantLogoLoader getLogoDownloader(Context ctx) {
        if (logoDownloader == null) {
            Log.w(TAG, "MerchantLogoDownloader is not created, creating...");
            try {
                logoDownloader = MerchantLogoLoader.getInstance(ctx);
            } catch (Exception e) {
            }
        }
        return logoDownloader;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    //Selectable item positions..
    public Pair<JSONObject, Integer> getItemAt(int pos) {
        int innerType = 0;
        JSONObject foundItem = null;
        try {
            if (pos >= categoryItems.length()) {
                // Products follow the categories.
                pos = pos - categoryItems.length();
                foundItem = productItems.getJSONObject(pos);
                innerType = 1;
            } else {
                // Categories filling up recyclerview at start.
                foundItem = categoryItems.getJSONObject(pos);
            }
        } catch (Exception ex) {
            Log.e(TAG, "could not get object with pos" + pos);
        }
        return new Pair<>(foundItem, innerType);
    }

    /**
     * Each holder owns a separate ShopItemAdapter and nested vertical RecyclerView, so rows never
     * share inner adapter state.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder  {

        public final RecyclerView recycler;
        final ShopItemAdapter itemAdapter = new ShopItemAdapter();
        public JSONObject item;
        /**
         * Set by bind to the kind from getItemAt (0 or 1), not to the adapter position; this is
         * the value passed as foundPos to the click listener.
         */
        public int position = 0;

        public CategoryViewHolder(View view) {
            super(view);

            itemAdapter.setLogoDownloader(getLogoDownloader(view.getContext()));
            recycler = (RecyclerView) view.findViewById(R.id.shop_category_content);
            recycler.setAdapter(itemAdapter);
            recycler.setLayoutManager(new LinearLayoutManager(view.getContext()));

            view.setOnClickListener(itemView -> {
                onRootClick(itemView);
            });

            // A tap on any inner display item is turned into a click on the whole row, so the
            // listener always receives the row's object rather than the inner item.
            itemAdapter.setItemClickListener((item, position, innerItem) -> {
                onInnerItemClick(item, position, innerItem);
            });
        }

        private void onRootClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(item, position, itemView);
            }
        }

        /**
         * The inner item, its position and its view are ignored; callOnClick runs the root click
         * handler, which reports the row.
         */
        private void onInnerItemClick(JSONObject item, int innerPosition, View view) {
            if (itemClickListener != null) {
                itemView.callOnClick();
            }
        }

        /**
         * A missing "display" array gets a default: a header built from the object for categories
         * (kind 0), or a basic-main layout for products. Either array is then expanded against the
         * object before the inner adapter refreshes.
         */
        public void bind(Pair<JSONObject, Integer> item) {
            JSONObject object = item.first;
            position = item.second;
            this.item = item.first;

            JSONArray shopItems = object.optJSONArray("display");

            //Create default content when no display items are given.
            if (shopItems == null) {
                //category item?
                if (position == 0) {
                    shopItems = ShopDetailsBuilder.buildHeader(object);
                } else {
                    shopItems = ShopDetailsBuilder.buildBasicMain();
                }
            }

            shopItems = ShopDetailsBuilder.expandShopDetails(context, shopItems, object);
            itemAdapter.setData(object, shopItems);
        }
    }


    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // Before rebuildLists has stored filtered lists, the unfiltered arrays are shown as they
        // are.
        if (productItems == null) {
            productItems = products;
        }
        if (categoryItems == null) {
            categoryItems = categories;
        }
        holder.bind(getItemAt(position));
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        return new CategoryViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // Null lists count as empty, so the count is 0 before any setData.
        int count = 0;
        if (productItems != null) {
            count += productItems.length();
        }
        if (categoryItems != null) {
            count += categoryItems.length();
        }
        return count;
    }

    /**
     * Shares the adapter's monitor with setData and rebuildLists; the lists are rebuilt even when
     * the code is unknown, and the found category or null is returned.
     */
    public JSONObject selectCategory(String thisCategoryCode) {
        synchronized(this) {
            JSONObject foundCategory = AccountParser.findCategory(thisCategoryCode, this.categories);

            if (foundCategory != null) {
                currentFilter = thisCategoryCode;
            }

            //Recreate filtered lists.
            this.rebuildLists();

            return foundCategory;
        }
    }

    public void rebuildLists() {
        synchronized(this) {
            // Get old names for diffresult notification.
            ArrayList<String> oldList = new ArrayList<>();
            if (categoryItems != null) {
                for (int i = 0; i < categoryItems.length(); i++) {
                    try {
                        oldList.add(categoryItems.getString(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            addNames(oldList, productItems);

            // Both filters read from the unfiltered arrays with the same filter path, so products
            // and categories always match one category.
            productItems = AccountParser.filterProducts(currentFilter, products);
            categoryItems = AccountParser.filterCategories(currentFilter, categories);

            ArrayList<String> newList = new ArrayList<>();
            if (categoryItems != null) {
                for (int i = 0; i < categoryItems.length(); i++) {
                    try {
                        newList.add(categoryItems.getString(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            addNames(newList, productItems);

            // Dispatching the diff, rather than notifying a full change, lets RecyclerView animate
            // only the inserted, removed or moved rows.
            ProductDiffCallback diffCallback = new ProductDiffCallback(oldList, newList);
            final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
            // inform the Adapter about the new data set
            // this will trigger re-drawing the new RecyclerView content
            diffResult.dispatchUpdatesTo(this);
        }
    }

    /**
     * A null array adds nothing; an entry that getString cannot read is skipped after its stack
     * trace is printed.
     */
    private static void addNames(ArrayList<String> list, JSONArray items) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length(); i++) {
            try {
                list.add(items.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Missing keys give null arrays. The current filter is kept across calls, so new data appears
     * already narrowed to the selected category.
     */
    public synchronized void setData(JSONObject data) {
        this.categories = data.optJSONArray("category");
        this.products = data.optJSONArray("product");

        rebuildLists();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, and onCreateViewHolder inflates this value directly as a
        // layout resource id.
        return R.layout.list_item_shop_category;
    }

    public void setItemClickListener(ShopCategoryClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Receives the row's object, its kind (0 category, 1 product) and the row view.
     */
    public interface ShopCategoryClickListener {

        void onItemClick(JSONObject data, int foundPos, View view);

    }

}

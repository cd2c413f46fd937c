/*
 * Renders one JSON array of display items as a nested list and chooses a layout and a binding for
 * each item by its "type" string. getItemViewType returns a layout resource id that
 * onCreateViewHolder inflates directly. The holder's bind maps the same type string to a numeric
 * code to choose the view cast and binding call, so both mappings must agree for every type. The
 * category object from setData is passed to several item views as their parent data. When a logo
 * finishes loading (logoLoadListener) or a barcode image finishes (the BarcodeGenerator UI
 * listener), the whole list is refreshed through notifyDataSetChanged.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import barcode.BarcodeRenderer;

import app.common.BarcodeGenerator;
import app.common.MerchantLogoLoader;
import app.model.BarcodeOptions;
import app.model.BoughtProduct;
import app.security.HashUtil;

import display.DisplayItem;

import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayBarcodeLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayBasicShopItemLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayHistoryLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayIconSetLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayImageLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayPriceLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayTextLayout;
import net.payiq.vilkku.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopItemAdapter extends RecyclerView.Adapter<ShopItemAdapter.ShopItemViewHolder> {

    private JSONObject category = null;
    private JSONArray items = null;

    private ShopItemClickListener clickListener;
    private MerchantLogoLoader logoDownloader = null;
    private BarcodeGenerator imageLoader = null;

    /**
     * Built once per adapter from the first context that asks and shared by all text and barcode
     * items; its UI listener refreshes the list whenever an image is delivered.
     */
    private BarcodeGenerator getImageLoader(Context ctx) {
        if (imageLoader == null) {
            imageLoader = (new BarcodeGenerator(ctx));
            imageLoader.setLoadingEnabled(false);
            imageLoader.setUiListener((renderer, bmp) -> {
                onImageLoaded(renderer, bmp);
            });
        }
        return imageLoader;
    }

    /**
     * Handed to every item view that loads logos, so a finished download refreshes the list.
     */
    final MerchantLogoLoader.LogoLoadCallback logoLoadListener = () -> { onDataChanged(); };

    @Override
    public int getItemCount() {
        return items != null ? items.length() : 0;
    }

    /**
     * Items that are missing, not objects, or of an unknown type fall back to the text layout,
     * e.g. "price" gives display_price and "video" gives display_text.
     */
    @Override
    public int getItemViewType(int position) {
        JSONObject object = items.optJSONObject(position);
        if (object == null) {
            return R.layout.display_text;
        } else {
            String type = object.optString("type", "");
            if (type.equals("text")) {
                return R.layout.display_text;
            } else if (type.equals("image")) {
                return R.layout.display_image;
            } else if (type.equals("history")) {
                return R.layout.display_history;
            } else if (type.equals("barcode")) {
                return R.layout.display_barcode;
            } else if (type.equals("basic-main")) {
                return R.layout.display_shopitem;
            } else if (type.equals("price")) {
                return R.layout.display_price;
            } else if (type.equals("iconset")) {
                return R.layout.display_iconset;
            }
            return R.layout.display_text;
        }
    }

    public class ShopItemViewHolder extends RecyclerView.ViewHolder {

        public JSONObject item;
        /**
         * Stays -1 until the first bind; reported as-is to the click listener.
         */
        int position = -1;

        public ShopItemViewHolder(View view) {
            super(view);
            view.setOnClickListener(itemView -> {
                onRootClick(itemView);
            });
        }

        private void onRootClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(item, position, itemView);
            }
        }

        /**
         * "text" gives 1 and "iconset" gives 9; any other name gives 0, and no switch case matches
         * 0, so only the display field and visibility are applied.
         */
        private int typeCodeFor(String typeName) {
            if (typeName.equals("text")) {
                return 1;
            } else if (typeName.equals("image")) {
                return 2;
            } else if (typeName.equals("barcode")) {
                return 3;
            } else if (typeName.equals("history")) {
                return 5;
            } else if (typeName.equals("basic-main")) {
                return 7;
            } else if (typeName.equals("price")) {
                return 8;
            } else if (typeName.equals("iconset")) {
                return 9;
            }
            // Unknown item type.
            return 0;
        }

        public void bind(JSONObject item, int position) {
            this.position = position;

            // optString returns "" for a missing type, which maps to code 0.
            int typeCode = typeCodeFor(item.optString("type"));
            // Rebinding is skipped when this holder already shows the same JSONObject instance
            // (reference identity, not equality), so a refresh over unchanged data leaves the
            // views as they are.
            if (this.item != item) {
                this.item = item;
                // Each inflated layout root must implement DisplayItem and, for its type code, be
                // the matching Display*Layout class; otherwise the cast throws and
                // onBindViewHolder logs it.
                DisplayItem diView = (DisplayItem) itemView;
                diView.setDisplayField(item);

                switch (typeCode) {
                    case 1:
                    case 6: {
                        DisplayTextLayout textItem = ((DisplayTextLayout) itemView);
                        textItem.bind(item, null, logoDownloader, logoLoadListener, position, getImageLoader(textItem.getContext()));
                        break;
                    }
                    case 2: {
                        DisplayImageLayout imgItem = ((DisplayImageLayout) itemView);
                        imgItem.bind(item, logoDownloader, logoLoadListener);
                        break;
                    }
                    case 3: {
                        DisplayBarcodeLayout bcView = ((DisplayBarcodeLayout) itemView);

                        // The product key hashes this view's string form together with the item
                        // JSON, so it depends on both the view instance and the item content.
                        BoughtProduct prod = new BoughtProduct();
                        prod.setUniqueKey(HashUtil.md5(bcView.toString() + item.toString()));
                        prod.parseBarcode(item);

                        BarcodeOptions ownerData = new BarcodeOptions();
                        ownerData.setId("test");
                        prod.setOwner(ownerData);

                        bcView.setBarcode(getImageLoader(bcView.getContext()), item, prod, position);
                        break;
                    }
                    case 5: {
                        DisplayHistoryLayout historyItem = ((DisplayHistoryLayout) itemView);
                        historyItem.loadHistory(this.item, category, null);
                        break;
                    }
                    case 7: {
                        DisplayBasicShopItemLayout shopItem = ((DisplayBasicShopItemLayout) itemView);
                        shopItem.bindItem(item, category, logoDownloader, logoLoadListener);
                        break;
                    }

                    case 8: {
                        DisplayPriceLayout priceItem = ((DisplayPriceLayout) itemView);
                        priceItem.updatePriceTexts(item, category);
                        break;
                    }

                    case 9: {
                        DisplayIconSetLayout iconsetItem = ((DisplayIconSetLayout) itemView);
                        iconsetItem.setValues(item, logoDownloader, logoLoadListener);
                        break;
                    }
                }

                // Visibility is decided after binding, from the view's own show rules for the item
                // just set.
                if (!diView.shouldShow()) {
                    diView.hide();
                } else {
                    diView.show();
                }
            }
        }

    }

    /**
     * Entries that are not objects leave the holder untouched; any exception from binding is
     * logged so one bad item does not stop the rest of the list.
     */
    @Override
    public void onBindViewHolder(ShopItemViewHolder holder, int position) {
        JSONObject item = items.optJSONObject(position);
        if (item != null) {
            try {
                holder.bind(item, position);

            } catch (Exception e) {
                Log.e("ShopItemAdapter", "Exception onBindViewHolder item setup!", e);
            }
        }
    }

    @Override
    public ShopItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so each item spans the nested
        // list and sizes to its content.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(-1,-2));
        return new ShopItemViewHolder(itemView);
    }

    /**
     * Replaces the whole array and redraws every item; holders rebind only for JSONObject
     * instances they are not already showing.
     */
    public void setData(JSONObject category, JSONArray items) {
        this.category = category;
        this.items = items;

        notifyDataSetChanged();
    }

    /**
     * Any finished barcode image refreshes the entire list, not only the item that requested it.
     */
    private void onImageLoaded(BarcodeRenderer renderer, Bitmap bmp) {
        notifyDataSetChanged();
    }

    private void onDataChanged() {
        notifyDataSetChanged();
    }

    public void setItemClickListener(ShopItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setLogoDownloader(MerchantLogoLoader logoDownloader) {
        this.logoDownloader = logoDownloader;
    }



    public interface ShopItemClickListener {
        void onItemClick(JSONObject item, int position, View view);
    }

}

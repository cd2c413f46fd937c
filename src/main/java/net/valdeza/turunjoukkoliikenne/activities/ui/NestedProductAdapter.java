package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.common.BarcodeGenerator;
import app.common.MerchantLogoLoader;
import app.model.BoughtProduct;

import display.DisplayItem;

import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayBarcodeLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayHistoryLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayImageLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayTextLayout;
import net.payiq.vilkku.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The rows of one ticket in the ticket list: the entries of its display JSON, each in the layout
 * its "type" names (text, image, barcode, history; anything else as text).
 */
public class NestedProductAdapter extends RecyclerView.Adapter<NestedProductAdapter.ViewHolder> {

    private BoughtProduct product;
    private JSONObject merchant;
    private JSONArray display;
    private MerchantLogoLoader.LogoLoadCallback logoListener;
    private MerchantLogoLoader logoDownloader;
    private BarcodeGenerator renderer;
    private ItemClickListener itemClickListener;

    public void bind(BoughtProduct product, JSONObject merchant, JSONArray display) {
        this.product = product;
        this.merchant = merchant;
        this.display = display;
        notifyDataSetChanged();
    }

    public void setLogoListener(MerchantLogoLoader.LogoLoadCallback listener) {
        this.logoListener = listener;
    }

    public void setLogoDownloader(MerchantLogoLoader logoDownloader) {
        this.logoDownloader = logoDownloader;
    }

    public void setRenderer(BarcodeGenerator renderer) {
        this.renderer = renderer;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return display != null ? display.length() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        JSONObject object = display.optJSONObject(position);
        String type = object == null ? "" : object.optString("type", "");
        if (type.equals("image")) {
            return R.layout.display_image;
        } else if (type.equals("barcode")) {
            return R.layout.display_barcode;
        } else if (type.equals("history")) {
            return R.layout.display_history;
        }
        return R.layout.display_text;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject item = display.optJSONObject(position);
        if (item != null) {
            try {
                holder.bind(item, position);
            } catch (Exception e) {
                Log.e("NestedProductAdapter", "Exception onBindViewHolder item setup!", e);
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        JSONObject item;
        int position = -1;

        ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this::onClick);
        }

        private void onClick(View v) {
            if (itemClickListener != null && item != null) {
                itemClickListener.onItemClick(item, position, itemView, itemView);
            }
        }

        void bind(JSONObject item, int position) {
            this.item = item;
            this.position = position;
            DisplayItem diView = (DisplayItem) itemView;
            diView.setDisplayField(item);
            if (itemView instanceof DisplayTextLayout) {
                ((DisplayTextLayout) itemView).bind(item, product, logoDownloader, logoListener, position, renderer);
            } else if (itemView instanceof DisplayImageLayout) {
                ((DisplayImageLayout) itemView).bind(item, logoDownloader, logoListener);
            } else if (itemView instanceof DisplayBarcodeLayout) {
                ((DisplayBarcodeLayout) itemView).setBarcode(renderer, item, product, position);
            } else if (itemView instanceof DisplayHistoryLayout) {
                ((DisplayHistoryLayout) itemView).loadHistory(item, product.getProductObject(), product);
            }
            if (!diView.shouldShow()) {
                diView.hide();
            } else {
                diView.show();
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(JSONObject item, int position, View view, View barcodeView);
    }
}

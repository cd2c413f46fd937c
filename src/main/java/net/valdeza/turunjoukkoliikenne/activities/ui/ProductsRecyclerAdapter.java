/*
 * Builds the ticket list shown to the user from bought products: setProducts sorts them into
 * currently usable ones first, then a history header, the expired ones, a history toggle row and a
 * footer. Each row gets a numeric view type taken from the product's display JSON, and
 * onCreateViewHolder and onBindViewHolder pick layouts and backgrounds from it. Every product row
 * holds a nested list whose adapter draws the product's display entries and shares one barcode
 * renderer and one logo loader that the outer adapter creates lazily. Barcode and logo loads call
 * back into the adapter to redraw. Callers steer selection, history visibility and keyboard-like
 * navigation through the package-level methods.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import barcode.BarcodeRenderer;

import app.common.BarcodeGenerator;
import app.common.MerchantLogoLoader;

import java.util.ArrayList;
import java.util.Collections;

import app.model.BoughtProduct;

import net.valdeza.turunjoukkoliikenne.utils.SnappingLinearLayoutManager;
import net.payiq.vilkku.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.security.Clock;

public class ProductsRecyclerAdapter extends RecyclerView.Adapter<ProductsRecyclerAdapter.ProductViewHolder> {
	/**
	 * Receives clicks from the nested product lists; each click is forwarded together with the
	 * row's current ListItem.
	 */
	private ProductsRecyclerAdapter.ItemClickListener itemClickListener = null;
	private ProductsRecyclerAdapter.HistoryToggleListener historyToggleListener = null;
	private MerchantLogoLoader logoDownloader = null;
	@SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"}) private final RecyclerView.RecycledViewPool recycledViewPool = null;
	private final ArrayList<ProductsRecyclerAdapter.ListItem> listItems = new ArrayList<>();
	private final ArrayList<BoughtProduct> products = new ArrayList<>();
	private BarcodeGenerator renderer = null;
	/**
	 * Height that active tickets are sized against; 0 means unset, which turns off the
	 * minimum-height rule in bind.
	 */
	private double referenceHeight = 0;
	/**
	 * Position in listItems of the chosen active ticket, or -1 for none; setProducts does not
	 * reset it.
	 */
	private int selectedIndex = -1;
	private boolean historyExpanded = false;
	/**
	 * Both counts come from the last setProducts call and exclude the header, toggle and footer
	 * rows.
	 */
	private int activeCount = 0;
	private int inactiveCount = 0;

	ProductsRecyclerAdapter() {}

	/**
	 * One row of the outer list; product is null for the header (3), toggle (2) and footer (4)
	 * rows.
	 */
	public static class ListItem {
		private final int viewType;
		private final BoughtProduct product;
		private boolean expanded = false;

		ListItem(int type, BoughtProduct p) {
			viewType = type;
			product = p;
		}
		/**
		 * Evaluated against the clock on every call, so a row built as active can report false
		 * once its product stops being usable.
		 */
		public boolean isActive() { return product != null && product.isUsableAt(Clock.getInstance().now()); }
		/**
		 * Expanded rows are the stops used by findNextExpanded and findPreviousExpanded;
		 * setProducts marks every active product row and the toggle row.
		 */
		private void markExpanded() { expanded = true; }
		BoughtProduct getProduct() { return product; }
		int getViewType() { return viewType; }
		boolean isExpanded() { return expanded; }
	}

	/**
	 * Orders usable products before unusable ones and reports all other pairs as equal; since
	 * Collections.sort is stable, the incoming order is kept inside each group.
	 */
	private static int compareActiveFirst(long now, BoughtProduct a, BoughtProduct b) {
		if (!a.isUsableAt(now) && b.isUsableAt(now))
			return 1;
		if (a.isUsableAt(now) && !b.isUsableAt(now))
			return -1;
		return 0;
	}

	/**
	 * Runs on a background thread from setProducts; the renderer only exists after the first
	 * product view holder was built, so an earlier call does nothing.
	 */
	private void prerenderProducts(ArrayList<String> keys) {
		if (renderer != null)
			renderer.updateCache(keys);
	}

	/**
	 * Turns each display entry with a non-empty barcode value into a renderer cache key that
	 * includes the entry's index k; unparsable JSON leaves the array empty, so nothing is added.
	 */
	private void addDisplayTexts(ArrayList<String> displayTexts, BoughtProduct p, String json) {
		JSONArray display = new JSONArray();
		try {
			if (json != null && !json.isEmpty())
				display = new JSONArray(json);
		} catch (JSONException ignored) {
			Log.e("ProductsRecyclerAdapter", "Could not make display-json from string!");
		}
		for (int k = 0; k < display.length(); k++) {
			JSONObject obj = display.optJSONObject(k);
			String display_text = BarcodeGenerator.getBarcodeValue(obj, p);
			if (!display_text.isEmpty()) {
				String key = BarcodeGenerator.buildCacheKey(p, k, display_text);
				displayTexts.add(key);
			}
		}
	}

	/**
	 * Created once and shared by all nested adapters; its UI listener redraws the whole list when
	 * a barcode image finishes loading.
	 */
	private BarcodeGenerator getRenderer(Context ctx) {
		if (renderer == null) {
			renderer = new BarcodeGenerator(ctx);
			renderer.setLoadingEnabled(true);
			renderer.setUiListener(this::onImageLoaded);
		}
		return renderer;
	}

	/**
	 * A failure from getInstance is swallowed, so this can return null and retries on the next
	 * call.
	 */
	private MerchantLogoLoader getLogoDownloader(Context ctx) {
		if (logoDownloader == null) {
			Log.w("ProductsRecyclerAdapter", "MerchantLogoDownloader is not created, creating...");
			try {
				logoDownloader = MerchantLogoLoader.getInstance(ctx);
			} catch (Exception ignored) { }
		}
		return logoDownloader;
	}

	/**
	 * The first entry whose type is "background" decides the type: a color equal to the checked
	 * literal gives 5 when active or 6 when not, any other color gives 7 whatever the state.
	 * Without such an entry, or with empty or unparsable JSON, the result is 1 for active and 0
	 * for inactive. Example: an active product with [{"type":"background","color":"CADEFF"}]
	 * yields 5, the same product once expired yields 6.
	 */
	private int viewTypeFor(boolean isActive, String json) {
		try {
			if (json != null && !json.isEmpty()) {
				JSONArray display = new JSONArray(json);
				for (int k = 0, len = display.length(); k < len; k++) {
					// getJSONObject throws for a non-object entry; the catch below then falls back
					// to type 1 or 0.
					JSONObject obj = display.getJSONObject(k);
					String type = obj.optString("type", "");
					if (!type.isEmpty() && type.equals("background")) {
						String color = obj.optString("color", "");
						if (color.equals("CADEFF"))
							return isActive ? 5 : 6;
						return 7;
					}
				}
			}
		} catch (JSONException ignored) {
			Log.e("ProductsRecyclerAdapter", "Could not make display-json from string!");
		}
		return isActive ? 1 : 0;
	}

	@Override
	public void onBindViewHolder(@NonNull ProductsRecyclerAdapter.ProductViewHolder holder, int position) {
		if (listItems == null)
			return;
		// bind runs first so that visibility and minimum heights are set before the background is
		// chosen below.
		ListItem item = listItems.get(position);
		holder.bind(item);
		int viewType = holder.getItemViewType();
		switch (viewType) {
			case 7:
				if (isSelectedPosition(position))
					holder.itemView.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.selected_expired_ticket_border_background_drawable));
				else
					holder.itemView.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.inactive_expired_ticket_border_background_drawable));
				break;
			// Types 5 and 1 only change background while the product is still usable; a row that
			// expired after setProducts keeps its previous background.
			case 5:
				if (item.isActive()) {
					if (isSelectedPosition(position))
						holder.itemView.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.selected_active_border_background_drawable));
					else
						holder.itemView.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.selected_active_inactive_border_background_drawable));
				}
				break;
			case 1:
				if (item.isActive()) {
					if (isSelectedPosition(position))
						holder.itemView.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.selected_active_background_drawable));
					else
						holder.itemView.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.active_inactive_background_drawable));
				}
				break;
			case 2: {
				TextView btn = holder.itemView.findViewById(R.id.toggleHistoryButton);
				if (btn != null)
					btn.setText(historyExpanded ? R.string.purchase_history_hide : R.string.purchase_history_show);
				break;
			}
			case 3: {
				// The history header only shows while history is expanded, and its more button
				// only when there is at least one expired product.
				holder.setItemVisible(historyExpanded);
				View moreButton = holder.itemView.findViewById(R.id.history_button);
				if (inactiveCount == 0)
					moreButton.setVisibility(View.GONE);
				else
					moreButton.setVisibility(View.VISIBLE);
				TextView btn = holder.itemView.findViewById(R.id.toggleHistoryButton);
				if (btn != null)
					btn.setText(historyExpanded ? R.string.purchase_history_hide : R.string.purchase_history_show);
				break;
			}
			// Expired plain rows take the inactive background and, like the header, are collapsed
			// unless history is expanded; type 6 is not handled here and keeps the background set
			// in onCreateViewHolder.
			case 0:
				holder.itemView.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.inactive_background_drawable));
				holder.setItemVisible(historyExpanded);
		}
	}

	@NonNull
	@Override
	public ProductsRecyclerAdapter.ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view;
		switch(viewType) {
			// Types 1, 5 and 7 are inflated through a theme wrapper that forces night mode off, so
			// these ticket layouts use the light resources even when the system is in dark mode.
			case 1: {
				ContextThemeWrapper d = new ContextThemeWrapper(parent.getContext(), R.style.AppTheme);
				Configuration conf = new Configuration();
				conf.uiMode = Configuration.UI_MODE_NIGHT_NO;
				d.applyOverrideConfiguration(conf);
				LayoutInflater themedInflater = inflater.cloneInContext(d);
				view = themedInflater.inflate(R.layout.list_item_selected_active_product, parent, false);
				break;
			}
			case 5: {
				ContextThemeWrapper d = new ContextThemeWrapper(parent.getContext(), R.style.AppTheme);
				Configuration conf = new Configuration();
				conf.uiMode = Configuration.UI_MODE_NIGHT_NO;
				d.applyOverrideConfiguration(conf);
				LayoutInflater themedInflater = inflater.cloneInContext(d);
				view = themedInflater.inflate(R.layout.list_item_selected_active_product, parent, false);
				view.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.selected_active_border_background_drawable));
				break;
			}
			case 7: {
				ContextThemeWrapper d = new ContextThemeWrapper(parent.getContext(), R.style.AppTheme);
				Configuration conf = new Configuration();
				conf.uiMode = Configuration.UI_MODE_NIGHT_NO;
				d.applyOverrideConfiguration(conf);
				LayoutInflater themedInflater = inflater.cloneInContext(d);
				view = themedInflater.inflate(R.layout.list_item_selected_active_product, parent, false);
				view.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.selected_expired_ticket_border_background_drawable));
				break;
			}
			case 6:
				view = inflater.inflate(R.layout.list_item_selected_active_product, parent, false);
				view.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.selected_active_inactive_border_background_drawable));
				break;
			case 4:
				view = inflater.inflate(R.layout.list_item_footer, parent, false);
				break;
			case 2:
				view = inflater.inflate(R.layout.list_item_toggle_history, parent, false);
				break;
			case 3:
				view = inflater.inflate(R.layout.list_item_history_header, parent, false);
				break;
			case 0:
				view = inflater.inflate(R.layout.list_item_active_inactive_product, parent, false);
				break;
			default:
				// Unknown types, including -1 from getItemViewType, get a plain platform layout.
				view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		return new ProductsRecyclerAdapter.ProductViewHolder(view, viewType);
	}

	/**
	 * Rebuilds the list as: active rows, history header, expired rows, toggle, footer. Products
	 * whose display JSON is empty are dropped from both the rows and products. Example: two active
	 * and three expired products with display JSON give 2 + 1 + 3 + 1 + 1 = 8 rows.
	 */
	synchronized void setProducts(ArrayList<BoughtProduct> provided) {
		if (provided == null)
			return;

		ArrayList<BoughtProduct> sorted_prod = new ArrayList<>(provided);
		// One timestamp is used for sorting and classification so that a product cannot switch
		// state halfway through the loop.
		final long now = Clock.getInstance().now();
		Collections.sort(sorted_prod, (a, b) -> ProductsRecyclerAdapter.compareActiveFirst(now, a, b));
		ArrayList<String> displayTexts = new ArrayList<>();
		ArrayList<ProductsRecyclerAdapter.ListItem> activeItems = new ArrayList<>();
		ArrayList<ProductsRecyclerAdapter.ListItem> inactiveItems = new ArrayList<>();
		ArrayList<BoughtProduct> sorted_used = new ArrayList<>();

		for (int i = 0, len = sorted_prod.size(); i < len; i++) {
			BoughtProduct b = sorted_prod.get(i);
			boolean isActive = b.isUsableAt(now);
			String display;
			if (isActive) {
				// Only active products feed the prerender keys, so barcodes are cached for usable
				// tickets alone.
				display = b.getActiveDisplayJson(now);
				addDisplayTexts(displayTexts, b, display);
			} else
				display = b.getInactiveDisplayJson();

			int viewType = viewTypeFor(isActive, display);

			if (!display.isEmpty()) {
				sorted_used.add(b);
				ProductsRecyclerAdapter.ListItem item = new ProductsRecyclerAdapter.ListItem(viewType, b);
				if (isActive) {
					activeItems.add(item);
					item.markExpanded();
				} else
					inactiveItems.add(item);
			}
		}
		activeCount = activeItems.size();
		inactiveCount = inactiveItems.size();
		StringBuilder sb = new StringBuilder();
		sb.append("Found ").append(activeCount).append(" active product(s) and ").append(inactiveCount).append(" inactive");

		// The header goes in front of the expired rows even when there are none; onBindViewHolder
		// then hides its more button.
		inactiveItems.add(0, new ProductsRecyclerAdapter.ListItem(3, null));

		listItems.clear();
		listItems.addAll(activeItems);
		listItems.addAll(inactiveItems);
		products.clear();
		products.addAll(sorted_used);

		ProductsRecyclerAdapter.ListItem toggleItem = new ProductsRecyclerAdapter.ListItem(2, null);
		toggleItem.markExpanded();
		listItems.add(toggleItem);
		ProductsRecyclerAdapter.ListItem footer = new ProductsRecyclerAdapter.ListItem(4, null);
		listItems.add(footer);

		// Prerendering runs off the main thread, while the UI refresh happens right away; finished
		// images trigger another redraw through onImageLoaded.
		new Thread(() -> prerenderProducts(displayTexts)).start();
		notifyDataSetChanged();
	}

	/**
	 * Selection changes only for an in-range row that differs from the current one and holds a
	 * usable product; header, toggle, footer and expired rows are ignored.
	 */
	void selectActive(int requestedIndex) {
		if (requestedIndex >= 0 && requestedIndex < listItems.size())
			if (selectedIndex != requestedIndex && listItems.get(requestedIndex).isActive()) {
				StringBuilder sb = new StringBuilder();
				sb.append("setSelectedActive: selected index ").append(selectedIndex).append(", set to ").append(requestedIndex);
				selectedIndex = requestedIndex;
				notifyDataSetChanged();
			}
	}

	@Override
	public int getItemViewType(int position) {
		if (listItems != null && listItems.get(position) != null)
			return listItems.get(position).getViewType();
		return -1;
	}

	/**
	 * Scans forward recursively for the next expanded row, returning -1 past the end; position
	 * must not be negative. Example: with rows [A0, A1, header, E0, toggle, footer],
	 * findNextExpanded(2) returns 4.
	 */
	int findNextExpanded(int position) {
		if (position > listItems.size() - 1)
			return -1;
		ProductsRecyclerAdapter.ListItem item = listItems.get(position);
		if (item.isExpanded())
			return position;
		else
			return findNextExpanded(position + 1);
	}

	/**
	 * Mirror of findNextExpanded scanning backwards, returning -1 below 0; position must be less
	 * than the list size. In the same example, findPreviousExpanded(3) returns 1.
	 */
	int findPreviousExpanded(int position) {
		if (position < 0)
			return -1;
		ProductsRecyclerAdapter.ListItem item = listItems.get(position);
		if (item.isExpanded())
			return position;
		else
			return findPreviousExpanded(position - 1);
	}

	/**
	 * Returns the adapter's own list, which setProducts clears and refills in place, so holders of
	 * the reference see later updates.
	 */
	synchronized ArrayList<BoughtProduct> getProducts() {
		return products;
	}

	/**
	 * The range check matters because setProducts can shrink the list while selectedIndex keeps an
	 * older position.
	 */
	ProductsRecyclerAdapter.ListItem getSelectedItem() {
		if (selectedIndex >= 0 && selectedIndex < listItems.size())
			return listItems.get(selectedIndex);
		return null;
	}

	int indexOfItem(ProductsRecyclerAdapter.ListItem item) {
		if (listItems != null)
			return listItems.indexOf(item);
		return 0;
	}

	private boolean isSelectedPosition(int pos) {
		return pos == selectedIndex;
	}

	/**
	 * Listener of the shared barcode renderer; any finished image causes a full redraw.
	 */
	private void onImageLoaded(BarcodeRenderer r, Bitmap b) {
		this.notifyDataSetChanged();
	}

	@Override
	public void onViewRecycled(@NonNull ProductsRecyclerAdapter.ProductViewHolder holder) {
		super.onViewRecycled(holder);
	}

	/**
	 * Values of zero or less are ignored, keeping the previous height.
	 */
	public void setReferenceHeight(int refHeight) {
		if (refHeight > 0)
			referenceHeight = refHeight;
	}

	public class ProductViewHolder extends RecyclerView.ViewHolder {
		public ProductsRecyclerAdapter.ListItem item;
		/**
		 * Called when a merchant logo arrives. Notifying while the nested list is computing its
		 * layout would throw in RecyclerView, so in that case a main-thread post retries on the
		 * nested adapter, and is skipped if layout is still running.
		 */
		final MerchantLogoLoader.LogoLoadCallback logoListener = new MerchantLogoLoader.LogoLoadCallback() {
			@SuppressLint("NotifyDataSetChanged")
			@Override
			public void onLoaded() {
				try {
					if (!productList.isComputingLayout())
						ProductsRecyclerAdapter.this.notifyDataSetChanged();
					else
						new Handler(Looper.getMainLooper()).post(this::refreshAdapter);
				} catch (Exception e) {
					Log.e("ProductsRecyclerAdapter", "Exception updating logo", e);
				}
			}

			private void refreshAdapter() {
				if (!productList.isComputingLayout())
					productAdapter.notifyDataSetChanged();
			}
		};
		NestedProductAdapter productAdapter;
		RecyclerView productList;

		/**
		 * Toggle (2) and header (3) rows only wire their button and return, so productAdapter and
		 * productList stay null for them.
		 */
		public ProductViewHolder(View itemView, int viewType) {
			super(itemView);
			itemView.setTag(this);
			if (viewType == 2) {
				itemView.findViewById(R.id.toggleHistoryButton).setOnClickListener(this::onToggleClicked);
				return;
			} else if (viewType == 3) {
				itemView.findViewById(R.id.toggleHistoryButton).setOnClickListener(this::onHeaderClicked);
				return;
			}
			productAdapter = new NestedProductAdapter();
			productAdapter.setLogoListener(logoListener);
			productList = itemView.findViewById(R.id.product_recyclerview);
			// Layouts without a nested list, such as the footer and the fallback layout, stop here
			// with productList null; their rows carry no product, so bind never reaches the nested
			// adapter.
			if (productList == null)
				return;
			if (recycledViewPool != null)
				productList.setRecycledViewPool(recycledViewPool);
			((SimpleItemAnimator) productList.getItemAnimator()).setSupportsChangeAnimations(false);
			productList.getItemAnimator().setChangeDuration(0);
			productList.setItemAnimator(null);
			productList.setAdapter(productAdapter);
			productList.setLayoutManager(new SnappingLinearLayoutManager(itemView.getContext(), RecyclerView.VERTICAL, false));
			productAdapter.setLogoDownloader(ProductsRecyclerAdapter.this.getLogoDownloader(itemView.getContext()));
			productAdapter.setRenderer(ProductsRecyclerAdapter.this.getRenderer(itemView.getContext()));
			itemView.setOnClickListener(ProductViewHolder::onRowClick);
			productAdapter.setItemClickListener(this::dispatchItemClick);
		}

		private void onToggleClicked(View v) {
			if (historyToggleListener != null)
				historyToggleListener.onToggleHistory();
		}

		private void onHeaderClicked(View v) {
			if (historyToggleListener != null)
				historyToggleListener.onToggleHistory();
		}

		/**
		 * Forwards with the ListItem most recently bound to this holder; the entry index k is not
		 * passed on.
		 */
		private void dispatchItemClick(JSONObject json, int k, View view, View bar) {
			if (itemClickListener != null)
				itemClickListener.onItemClick(item, json, view, bar);
		}

		private static void onRowClick(View v) { }

		/**
		 * Setting GONE alone would leave the row's old layout size in place; zero-size layout
		 * params make it take no space.
		 */
		void hide() {
			itemView.setVisibility(View.GONE);
			itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
		}

		void setItemVisible(boolean visible) {
			if (visible)
				show();
			else
				hide();
		}

		/**
		 * Activity is decided again from the clock here, so a ticket that expired since
		 * setProducts is drawn from its inactive display JSON.
		 */
		public void bind(ProductsRecyclerAdapter.ListItem newItem) {
			if (newItem == null) {
				itemView.setVisibility(View.GONE);
				return;
			}
			item = newItem;
			BoughtProduct product = newItem.getProduct();
			if (product != null) {
				JSONObject merchant = product.getMerchant();
				JSONArray display = new JSONArray();
				String displayStr;
				long now = Clock.getInstance().now();
				int displayMode;  //0=inactive, 1=active
				if (product.isUsableAt(now)) {
					displayStr = product.getActiveDisplayJson(now);
					displayMode = 1;
				} else {
					displayStr = product.getInactiveDisplayJson();
					displayMode = 0;
				}
				try {
					display = new JSONArray(displayStr);
				} catch (JSONException ignored) {
					Log.e("ProductsRecyclerAdapter", "Could not make display-json from string!");
				}
				productAdapter.bind(product, merchant, display);

				// A minimum height set by an earlier bind of this holder is only cleared here,
				// when an empty display string is bound.
				if (displayStr.isEmpty()) {
					itemView.setVisibility(View.GONE);
					productList.setMinimumHeight(0);
					itemView.setMinimumHeight(0);
				} else {
					itemView.setVisibility(View.VISIBLE);
					// Active tickets get at least 60% of the reference height
					if (productList != null && referenceHeight > 0 && displayMode != 0 && itemView.getHeight() < referenceHeight * 0.6) {
						productList.setMinimumHeight((int) (referenceHeight * 0.6));
						itemView.setMinimumHeight((int) (referenceHeight * 0.6));
						itemView.invalidate();
					}
				}
			}
		}

		/**
		 * Restores full width and content height after hide replaced the layout params.
		 */
		void show() {
			itemView.setVisibility(View.VISIBLE);
			itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public interface ItemClickListener
	{
		void onItemClick(ProductsRecyclerAdapter.ListItem item, JSONObject json, View view, View barcodeView);
	}

	public interface HistoryToggleListener
	{
		void onToggleHistory();
	}

	public void setItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}

	void setHistoryToggleListener(HistoryToggleListener listener) {
		this.historyToggleListener = listener;
	}

	/**
	 * Does not notify the adapter; the caller has to refresh it for the toggle label, the header
	 * and the expired rows to change.
	 */
	void setHistoryExpanded(boolean expanded) {
		this.historyExpanded = expanded;
	}

	@Override
	public int getItemCount() {
		return listItems.size();
	}

	int getActiveCount() { return activeCount; }

	int getInactiveCount() { return inactiveCount; }

	/**
	 * A copy, so later setProducts calls do not change what the caller holds.
	 */
	ArrayList<ProductsRecyclerAdapter.ListItem> getItemsSnapshot() { return new ArrayList<>(listItems); }

	/**
	 * Active rows fill positions 0 to activeCount - 1, so this is -1 when no product is active.
	 */
	int getLastActiveIndex() { return activeCount - 1; }

	int getSelectedIndex() {
		return selectedIndex;
	}

	boolean isHistoryExpanded() {
		return historyExpanded;
	}
}

/*
 * Shows a dialog listing the values of one option JSON object, marks the currently selected value
 * with a check icon, and on a tap reports the option and the tapped value to a listener, then
 * closes. configure stores the option, the selected value and the allowed-values array, then calls
 * updateUi. updateUi only takes effect once onCreateView has made the adapter, so onCreateView
 * calls it again to show data given earlier. When the allowed-values array is non-empty, rows
 * whose value is not in it are greyed out and ignore taps.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.binding.DialogPurchaseOptionBinding;
import app.binding.OptionListItemBinding;

import net.payiq.vilkku.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class OptionDialogFragment extends DialogFragment{
	
	private DialogPurchaseOptionBinding binding;
	private OptionAdapter adapter = null;
	/**
	 * Replaced from option's "values" on each updateUi; until then it is empty, so the list has no
	 * rows.
	 */
	private JSONArray values = new JSONArray();
	private JSONObject option = null;
	private JSONObject selectedValue = null;
	/**
	 * Entries are matched against each row's "value" through the field named by option's "key". An
	 * empty array means every row is enabled and selectable.
	 */
	private JSONArray disabledValues = new JSONArray();
	private OnOptionSelectedListener listener = null;
	
	private class OptionAdapter extends BaseAdapter{
		
		/**
		 * Normal text colors, cached from the first row drawn while allowed values exist; 0 means
		 * not read yet.
		 */
		int titleColor = 0;
		int subtitleColor = 0;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row binding is inflated on every call; a recycled convertView is never reused.
			OptionListItemBinding listItemBinding = OptionListItemBinding.inflate(LayoutInflater.from(parent.getContext()));

			// The binding is freshly inflated, so its root is the view that gets filled below
			convertView = listItemBinding.getRoot();

			Context context = getContext();
			Drawable checkIcon = ContextCompat.getDrawable(context, R.drawable.ic_circle);
			Drawable checkIcon2 = ContextCompat.getDrawable(context, R.drawable.ic_check_circle);

			// Spoken description for the checked icon; unchecked rows get an empty description.
			String checkImageText = getResources().getString(R.string.card_selected_text);

			final JSONObject valueEntry = values.optJSONObject(position);
			if(valueEntry != null) {
				String itemText = valueEntry.optString("name", "");
				String description = valueEntry.optString("description", "");
				listItemBinding.title.setText(itemText);
				if(!description.isEmpty()) {
					listItemBinding.meta.setText(description);
					listItemBinding.meta.setVisibility(View.VISIBLE);
				}else{
					listItemBinding.meta.setVisibility(View.GONE);
				}
			}

			// Each row defaults to the empty circle. Only the row whose "value" equals
			// selectedValue's "value" gets the checked icon and its description.
			listItemBinding.checkImage.setImageDrawable(checkIcon);
			listItemBinding.checkImage.setContentDescription("");

			if(selectedValue != null && valueEntry != null){
				String valueString = valueEntry.optString("value");
				if (selectedValue.optString("value").equals(valueString)) {
					listItemBinding.checkImage.setImageDrawable(checkIcon2);
					listItemBinding.checkImage.setContentDescription(checkImageText);
				}else{
					listItemBinding.checkImage.setImageDrawable(checkIcon);
					listItemBinding.checkImage.setContentDescription("");
				}
			}

			// Every row starts greyed out; values listed in disabledValues get their normal colors back
			if(disabledValues.length() >0){
				// Colors are read before the disabled color is applied below, so the cached values
				// are the layout's own defaults.
				if(titleColor ==0){
					titleColor = listItemBinding.title.getCurrentTextColor();
				}
				if(subtitleColor ==0){
					subtitleColor = listItemBinding.meta.getCurrentTextColor();
				}
				int disabledColor = ContextCompat.getColor(parent.getContext(), R.color.app_disabled_element);
				listItemBinding.title.setTextColor(disabledColor);
				listItemBinding.meta.setTextColor(disabledColor);
				for(int i=0; i<disabledValues.length();i++){
					JSONObject disabledValue  = disabledValues.optJSONObject(i);
					// key names the field of each allowed entry that is compared with the row's
					// "value", e.g. key "id" makes entry {"id":"A"} enable row {"value":"A"}.
					String key = option.optString("key","");

					String valueString = valueEntry != null ? valueEntry.optString("value") : null;
					if(valueString != null && valueString.equals(disabledValue.optString(key))){
						listItemBinding.title.setTextColor(titleColor);
						listItemBinding.meta.setTextColor(subtitleColor);
					}
				}
			}

			return convertView;
		}
		
		@Override
		public int getCount() {
			// Row count follows values, so it changes only after updateUi replaces that array.
			return values.length();
		}

		@Override
		public Object getItem(int position) {
			return values.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			// All ids are 0; the click handler identifies rows by position instead.
			return 0;
		}
	}

	/**
	 * Looks up the tapped entry by position and applies the same allowed-values test as getView.
	 * If a listener is set, it passes the option and the entry to it and closes the dialog; with
	 * no listener the tap does nothing and the dialog stays open.
	 */
	private void onItemClick(AdapterView parent, View view, int position,
							 long id){
		JSONObject selected = (JSONObject)this.values.optJSONObject(position);

		// When disabledValues is non-empty, only the values found in it can be picked
		if(disabledValues.length()>0){
			boolean isSelectable = false;
			// The loop stops at the first allowed entry that matches.
			for(int i=0;i<disabledValues.length()&& !isSelectable;i++) {
				JSONObject disabledValue = (JSONObject) disabledValues.optJSONObject(i);
				String key = option.optString("key", "");
				if (selected.optString("value").equals(disabledValue.optString(key))) {
					isSelectable = true;
				}
			}
			if(!isSelectable){
				return;
			}
		}
		
		if(listener != null){
			listener.onOptionSelected(option, selected);
			dismiss();
		}
	}

	/**
	 * Sets the data of the dialog from the given JSON objects
	 * @param option - Option element in purchase reponse
	 * @param selectedValue - Selected menu item
	 * @param disabledItems - A JSONArray of the values that can be picked; when it is not empty, all other values are shown disabled
	 */
	public void configure(JSONObject option, JSONObject selectedValue, JSONArray disabledItems){
		// May run before or after the view exists; the fields keep the data until updateUi can
		// apply it.
		this.option = option;
		this.selectedValue = selectedValue;
		this.disabledValues = disabledItems;
		updateUi();
	}

	public void updateUi(){
		// Before onCreateView, adapter and binding are null, so this returns without effect.
		if(adapter != null && option != null){
			String name = option.optString("name", "");
			binding.title.setText(name);

			// A missing "values" array gives an empty list rather than keeping the old rows.
			JSONArray values = option.optJSONArray("values");
			if (values != null){
				this.values = values;
			} else {
				this.values = new JSONArray();
			}

			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		// Transparent background and no title bar, so only the inflated layout is visible.
		Dialog d = new Dialog(getActivity(), R.style.AppCompatDialogStyle);
		// Any error from the window setup is ignored and the dialog is still returned.
		try {
			d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {

		}
		return d;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		binding = DialogPurchaseOptionBinding.inflate(inflater, container, false);

		adapter = new OptionAdapter();
		binding.list.setAdapter(adapter);
		binding.list.setOnItemClickListener(this::onItemClick);


		// Applies data given through configure before the view existed.
		updateUi();

		return binding.getRoot();
	}

	public void setListener(OnOptionSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the whole option object together with the tapped value entry.
	 */
	public interface OnOptionSelectedListener {
		void onOptionSelected(JSONObject option, JSONObject selectedValue);
	}

}

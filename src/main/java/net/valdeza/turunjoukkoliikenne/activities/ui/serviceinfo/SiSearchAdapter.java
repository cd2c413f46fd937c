/*
 * Lists tag values from the locally stored alerts JSON as checkable rows and lets the user search
 * them by label. The constructor reads each requested group under "tag_groups", turns its values
 * into (key, localized label) pairs, sorts them by label and shows them all. The Filter later
 * replaces filteredSubjects with the pairs from allSubjects whose label matches. Each row keeps
 * the key in a hidden text view and the label on the checkbox, so a click reports the key to the
 * listener. The adapter reads selectedSubjects but never changes it.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import app.common.LanguageResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.payiq.vilkku.R;

import org.json.JSONObject;

import app.config.AppSettings;

/** Adapter used for searching subjects. */
public class SiSearchAdapter extends RecyclerView.Adapter<SiSearchAdapter.SubjectViewHolder>
											implements Filterable {
	private List<Pair<String, String>> filteredSubjects = new ArrayList<>();
	private List<Pair<String, String>> allSubjects= new ArrayList<>();
	private final SubjectSelectListener listener;
	private final List<String> selectedSubjects;
	private JSONObject tagData;

	/**
	 * Loads the JSON lazily and caches it only when loading returns non-null, so a failed load
	 * returns null and is retried on the next call.
	 */
	private JSONObject getTagData() {
		if (tagData == null) {
			final JSONObject json = loadTagData();
			if (json != null) {
				tagData = json;
			}
		}
		return tagData;
	}

	public interface SubjectSelectListener {
		void onSubjectSelected(String subjectKey);
	}

	public SiSearchAdapter(SubjectSelectListener selectListener, List<String> tagsWithoutValues,
						   List<String> selectedSubjects) {
		this.selectedSubjects = selectedSubjects;
		this.listener = selectListener;
		// This call fills the cache, so the getTagData() call below reuses the same object instead
		// of reading the file again.
		tagData = getTagData();
		String currentLang = LanguageResolver.getPreferredLanguage();
		JSONObject jsonData = getTagData().optJSONObject("tag_groups");
		// With a single tag group all of its values are listed, otherwise only the selected ones.
		final boolean onlySelected = tagsWithoutValues.size() != 1;
		for (String tagKey : tagsWithoutValues) {
			// Keys that have no group in "tag_groups" are skipped without an error.
			JSONObject tapGroup = jsonData.optJSONObject(tagKey);
			if (tapGroup != null) {
				try {
					final JSONObject values = tapGroup.optJSONObject("values");
					Iterator<String> iterator = values.keys();
					while(iterator.hasNext()) {
						String key = iterator.next();
						if (onlySelected) {
							if (selectedSubjects.contains(key)) {
								JSONObject valueObj = values.getJSONObject(key);
								// The label falls back in three steps: the preferred language,
								// then the first language present, then the key itself. For
								// example, {"fi":"Bussi"} with "en" preferred gives "Bussi", and
								// {} gives the key.
								String localizedValue = valueObj.optString(currentLang, "");
								if (localizedValue.isEmpty() && valueObj.keys().hasNext()) {
									localizedValue = valueObj.optString(valueObj.keys().next());
								}
								localizedValue = localizedValue.isEmpty() ? key : localizedValue;
								allSubjects.add(new Pair<>(key, localizedValue));
							}
						} else {
							JSONObject valueObj = values.getJSONObject(key);
							String localizedValue = valueObj.optString(currentLang, "");
							if (localizedValue.isEmpty() && valueObj.keys().hasNext()) {
								localizedValue = valueObj.optString(valueObj.keys().next());
							}
							localizedValue = localizedValue.isEmpty() ? key : localizedValue;
							allSubjects.add(new Pair<>(key, localizedValue));
						}
					}
				} catch (Exception ex) {
					// A failure stops only the rest of this group's values, and pairs already
					// added stay in the list.
					Log.e("SiSearchAdapter", "" + ex);
				}
			}
		}

		Collections.sort(allSubjects, (oldItem, newItem) -> compareByLabel(oldItem, newItem));
		// Both fields now point to the same list, so filteredSubjects starts as the full sorted
		// list.
		filteredSubjects = allSubjects;
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// An empty list still reports one item so that the "no content" row can be bound.
		if (filteredSubjects.size() == 0) {
			return 1;
		}
		return filteredSubjects.size();
	}

	@Override
	public void onBindViewHolder(@NonNull SubjectViewHolder viewHolder, int index) {
		if (filteredSubjects.size() == 0) {
			viewHolder.bindEmpty();
		} else {
			viewHolder.bind(filteredSubjects.get(index));
		}
	}

	@NonNull
	@Override
	public SubjectViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
		// The view type is the layout resource id returned by getItemViewType.
		View view = inflater.inflate(viewType, viewGroup, false);
		view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
				RecyclerView.LayoutParams.WRAP_CONTENT));
		return new SubjectViewHolder(view);
	}

	/** Comparison used for items. */
	private static int compareByLabel(Pair<String, String> a, Pair<String, String> b){
		if (b != null || a != null) {
			String label = b.second;
			if (label != null || a.second != null) {
				return a.second.compareTo(label);
			}
		}
		return 0;

	}

	public class SubjectViewHolder extends RecyclerView.ViewHolder {
		final TextView titleView;
		final CheckBox checkBox;

		public SubjectViewHolder(@NonNull View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.key);
			checkBox = itemView.findViewById(R.id.title);
			checkBox.setChecked(selectedSubjects.contains(titleView.getText().toString()));
			checkBox.setOnClickListener((view) -> onCheckClicked(view));
		}

		private void onCheckClicked(View view) {
			if (listener != null) {
				// titleView holds the key set in bind, so the listener receives the key rather
				// than the shown label.
				listener.onSubjectSelected(titleView.getText().toString());
			}
		}

		/** Bind empty state, shown when there are no items. */
		public void bindEmpty() {
			titleView.setText(itemView.getContext().getString(R.string.no_content));
			titleView.setVisibility(View.VISIBLE);
			checkBox.setVisibility(View.GONE);
		}

		/** Bind a item. */
		public void bind(Pair<String, String> p) {
			checkBox.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.GONE);
			final String key = p.first;
			final String value = p.second;
			// The key goes into the hidden titleView only so that onCheckClicked can read it back.
			titleView.setText(key);
			checkBox.setText(value);
			// Holders are recycled, so the checked state is recomputed on each bind from the
			// current selectedSubjects.
			checkBox.setChecked(selectedSubjects.contains(key));
		}
	}

	/** Load tag data. */
	private JSONObject loadTagData() {
		return AppSettings.getInstance().readJson(getAlertsFile());
	}

	/** Get file where tag data is stored locally. */
	private File getAlertsFile() {
		return AppSettings.getInstance().getFile("alerts.json");
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				final FilterResults filterResults = new FilterResults();
				List<Pair<String, String>> tempList = new ArrayList<>();

				// If allSubjects is null, the full list is rebuilt from filteredSubjects before
				// filtering.
				if (allSubjects == null) {
					allSubjects = new ArrayList<>(filteredSubjects);
				}

				// A null or empty query restores the full list.
				if (constraint == null || constraint.length() == 0) {
					// set all data to adapter
					filterResults.count = allSubjects.size();
					filterResults.values = allSubjects;
				} else {
					// get all data which is need to filter
					final CharSequence searchStr = constraint.toString().toLowerCase();
					// based on condition store your filter data to list
					for (Pair<String, String> item: allSubjects) {
						if (item.second.toLowerCase(Locale.getDefault()).contains(searchStr.toString())) {
							tempList.add(item);
						}
					}
					filterResults.count = tempList.size();
					filterResults.values = tempList;
				}

				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// A result with no matches makes getItemCount return 1, which shows the empty row.
				filteredSubjects = (List<Pair<String, String>>) results.values;
				notifyDataSetChanged();
			}
		};
	}

	@Override
	public int getItemViewType(int position) {
		// Every row uses the same layout, and its id doubles as the view type that
		// onCreateViewHolder inflates.
		return R.layout.list_item_si_subject_search_item;
	}

}

/*
 * Shows a filterable list of tag entries for the groups named in the "SI_SUBJECT" extra and lets
 * the user toggle entries into a selection list stored under "srvInfoSelections". onCreate loads
 * the saved list from AppSettings and hands it to SiSearchAdapter together with a toggle callback.
 * It also wires the search view so each text change runs the adapter's filter. After onCreate the
 * list is only changed in place, by toggling and clearing, and onStop writes it back to
 * AppSettings. An optional "SI_HINT" extra replaces the default query hint.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.binding.FragmentServiceSearchBinding;

import app.dialog.ConfirmDialogFragment;

import app.common.ImageLoader;
import app.common.LocaleUtils;

import java.util.ArrayList;

import net.payiq.vilkku.R;

import app.config.AppSettings;

public class ServiceInfoSearchActivity extends AppCompatActivity {

	private final String tag = "SISearchActivity";

	private SiSearchAdapter adapter = null;
	/**
	 * Assigned only in onCreate; after that, toggles and clearing change it in place.
	 */
	private ArrayList<String> selections = null;
	private FragmentServiceSearchBinding binding;

	private void onClearConfirmed(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// Also removes the stored key, but onStop later stores the now empty list again under
			// the same key.
			selections.clear();
			AppSettings.getInstance().remove("srvInfoSelections");

			if (adapter != null) {
				// Redraws the rows so they reflect the emptied selection.
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void onClearClick(View view) {
		// Null only before onCreate has run.
		if (selections != null) {
			ConfirmDialogFragment.showWithTextAndButtons(
					getSupportFragmentManager(),
					"",
					getString(R.string.clear_all_selections),
					R.string.dlg_common_button_yes,
					R.string.dlg_common_button_cancel,
					(dialog, which) -> onClearConfirmed(dialog, which)
			);
		}
	}

	/**
	 * Closing the search view ends the screen; returning true tells SearchView the close was
	 * handled.
	 */
	private boolean onCloseSearch() {

		closeScreen();
		return true;
	}

	private static void onQueryFocusChange(View view, boolean hasFocus) {
	}

	private void closeScreen() {
		finish();
	}

	private static void onSearchClick(View view) {
	}

	private void onBackClick(View view) {
		onBackPressed();
	}

	/**
	 * Flips one entry: present is removed (first occurrence only), absent is appended. Example:
	 * ["a"] toggled with "a" gives [], and toggled again with "b" gives ["b"].
	 */
	private void toggleSelection(String selection) {

		if (selections.contains(selection)) {
			selections.remove(selection);
		} else {
			selections.add(selection);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		binding = FragmentServiceSearchBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		ImageLoader.loadImage(this, binding.serviceSearchBackgroundImage, "background_main",
				com.squareup.picasso.NetworkPolicy.OFFLINE);

		binding.managementFab.storeSubjectsFab.setOnClickListener(view -> onSearchClick(view));

		// initialize selection
		selections = new ArrayList<String>();
		AppSettings settings = AppSettings.getInstance();
		Object value = settings.getValue("srvInfoSelections");
		if (value != null) {
			selections = AppSettings.convert(value, ArrayList.class);
		}

		binding.appBar.clearButton.setVisibility(View.VISIBLE);
		binding.appBar.clearButton.setOnClickListener(view -> onClearClick(view));
		binding.appBar.backButton.setOnClickListener(view -> onBackClick(view));

		// Null when the activity is started without this extra.
		ArrayList<String> stringsSI = getIntent().getStringArrayListExtra("SI_SUBJECT");
		String siHint = getIntent().getStringExtra("SI_HINT");

		adapter = new SiSearchAdapter((selection) -> toggleSelection(selection),
				stringsSI, selections);

		// Sets the adapter and layout manager for our recycler view
		LinearLayoutManager llm = new LinearLayoutManager(this);
		binding.serviceList.setLayoutManager(llm);
		binding.serviceList.setAdapter(adapter);
		// A missing or empty hint falls back to the generic select-interests text.
		if ((siHint == null) || siHint.isEmpty())
			binding.searchView.setQueryHint(getString(R.string.select_interests));
		else
			binding.searchView.setQueryHint(siHint);

		binding.searchView.setOnCloseListener(() -> onCloseSearch());

		binding.searchView.setOnQueryTextFocusChangeListener(
				(view, hasFocus) -> onQueryFocusChange(view, hasFocus));

		binding.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String query) {

				if (adapter != null) {
					// Android's Filter runs asynchronously, so the list updates a moment after
					// each keystroke.
					adapter.getFilter().filter(query);
				}
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {

				// Returning true marks the submit as handled, so SearchView takes no default
				// action.
				return true;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saved on every stop, so toggles persist whenever the screen is left or sent to the
		// background.
		if (selections != null) {
			AppSettings settings = AppSettings.getInstance();
			settings.put("srvInfoSelections", selections);
		}
	}

	// ===========================================
	// systems level Activity methods

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context so resources resolve in the app's current language.
		super.attachBaseContext(LocaleUtils.wrapWithCurrentLanguage(newBase));
	}

}

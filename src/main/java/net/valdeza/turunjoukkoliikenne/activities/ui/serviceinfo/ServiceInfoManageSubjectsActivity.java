/*
 * Lists up to five tag groups from a cached alerts JSON file as buttons, each opening
 * ServiceInfoSearchActivity restricted to that group, and offers a confirmed clear of all saved
 * selections. onCreate reads the alerts through AppSettings, then labels and reveals one button
 * for each group present under "tag_groups". If the file or that key is absent, the activity
 * finishes. onStart then picks the explanatory text from which buttons are visible, so it relies
 * on onCreate having set them first. Each button's label comes from the group's localized "title"
 * and is reused as the search hint. Selections are stored under "srvInfoSelections", which the
 * clear action removes.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.binding.ServiceInfoManageSubjectsBinding;

import app.dialog.ConfirmDialogFragment;

import app.common.FormatUtils;
import app.common.ImageLoader;
import app.common.LanguageResolver;
import app.common.LocaleUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.payiq.vilkku.R;

import org.json.JSONObject;

import app.config.AppSettings;

public class ServiceInfoManageSubjectsActivity extends AppCompatActivity {

	private ServiceInfoManageSubjectsBinding binding;
	/**
	 * Parsed alerts, null until a read succeeds; while it stays null, each getAlerts call reads
	 * the file again.
	 */
	private JSONObject alerts = null;

// Icon handling

	private void setTagIcon(Button view, String id) {

		// An id not matched below leaves the icon null.
		Drawable icon = null;

		if (id.equals("tags_lines")) {
			icon = ContextCompat.getDrawable(this, R.drawable.ic_bus_simple_light);
		} else if (id.equals("tags_stops")) {
			icon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_rotate_left_light);
		} else if (id.equals("tags_subjects")) {
			icon = ContextCompat.getDrawable(this, R.drawable.ic_square_info_light);
		} else if (id.equals("tags_categories")) {
			icon = ContextCompat.getDrawable(this, R.drawable.ic_bus_simple_light);
		} else if (id.equals("tags_areas")) {
			icon = ContextCompat.getDrawable(this, R.drawable.ic_location_dot_light);
		}

		ScaleDrawable scaledIcon = new ScaleDrawable(icon, 0, 150.0f, 150.0f);

		view.setCompoundDrawablesWithIntrinsicBounds(scaledIcon.getDrawable(), null, null, null);
		// Runs after the icon is set, so the tint applies to the drawable just attached.
		FormatUtils.tintDrawables(view.getCompoundDrawables(), ContextCompat.getColor(this, R.color.app_button_icon_color));
	}

	/**
	 * Returns the title in the preferred language, else the value of whichever key keys() yields
	 * first, else "". Example: title {"fi":"Linjat"} with preferred language "en" gives "" for
	 * "en" and then falls back to "Linjat". A null container or a missing title gives "".
	 */
	private String getLocalizedTitle(JSONObject container) {

		String result = "";
		if (container != null) {

			String caption = "";
			String current = LanguageResolver.getPreferredLanguage();


			JSONObject objTitle = container.optJSONObject("title") != null ? container.optJSONObject("title") : new JSONObject();
			caption = objTitle.optString(current, caption);

			// fall back to the first available language
			result = objTitle.optString(current);
			if (result.isEmpty() && objTitle.keys().hasNext()) {

				String key = objTitle.keys().next();
				result = objTitle.optString(key);
			}
		}

		return result;
	}

	/**
	 * Builds the "select" string plus a space plus the group's button label, so it depends on
	 * showSelectedTags having labelled that button. Areas map to button 1, as in showSelectedTags.
	 * A null or unknown subject gives "", and openSearch then sends no hint.
	 */
	private String getTagHint(String subject) {
			
		String result = getResources().getString(R.string.select);
		if (subject != null) {
			if (subject.equals("tags_lines")) {
				result += " " + binding.subjectButton2.getText().toString();
			}
			else if (subject.equals("tags_stops")) {
				result += " " + binding.subjectButton3.getText().toString();
			}
			else if (subject.equals("tags_subjects")) {
				result += " " + binding.subjectButton4.getText().toString();
			}
			else if (subject.equals("tags_categories")) {
				result += " " + binding.subjectButton5.getText().toString();
			}
			else if (subject.equals("tags_areas")) {
				result += " " + binding.subjectButton1.getText().toString();
			}
			else {
				result = "";  
			}
		}
		else {
			result = "";  
		}
		return result;
	}

	private JSONObject getAlerts() {

		if (alerts == null) {

			JSONObject obj = readAlerts();
			if (obj != null) {
				alerts = obj;
			}
		}
		return alerts;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		binding = ServiceInfoManageSubjectsBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		// OFFLINE makes Picasso load the background from its cache only, without using the
		// network.
		ImageLoader.loadImage(this, binding.backgroundImage, "background_main",
				com.squareup.picasso.NetworkPolicy.OFFLINE);

		FormatUtils.tintDrawables(binding.selectDelete.getCompoundDrawablesRelative(),
				ContextCompat.getColor(this, R.color.app_button_icon_color));

		// The app bar delete button asks for confirmation before clearing selections.
		binding.appBar.deleteButton.setVisibility(View.VISIBLE);
		binding.appBar.deleteButton.setOnClickListener(view -> onClearClick(view));
		binding.appBar.backButton.setOnClickListener(view -> onBackClick(view));

		// May finish the activity when no tag groups can be read.
		showSelectedTags();
	}

	private void onClearClick(View view) {
		ConfirmDialogFragment.showWithTextAndButtons(
				getSupportFragmentManager(),
				getString(R.string.clear),
				getString(R.string.clear_all_selections),
				R.string.dlg_common_button_yes,
				R.string.dlg_common_button_cancel,
				(dialog, which) -> onClearConfirmed(dialog, which)
		);
	}

	@Override
	public void onStart() {
		super.onStart();

		updateEmptyState();
	}

	/**
	 * Only the positive button clears. The buttons on this screen come from the alerts file, not
	 * from selections, so they stay as they are.
	 */
	private static void onClearConfirmed(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			AppSettings.getInstance().remove("srvInfoSelections");
		}
	}

	private void updateEmptyState() {

		// When all five buttons are hidden, the text says no messages are available; otherwise it
		// shows the editing explanation.
		if ((binding.subjectButton1.getVisibility() == View.GONE && binding.subjectButton2.getVisibility() == View.GONE &&
				binding.subjectButton3.getVisibility() == View.GONE && binding.subjectButton4.getVisibility() == View.GONE &&
				binding.subjectButton5.getVisibility() == View.GONE)) {
			binding.textForButtons.setText(getString(R.string.no_messages_available_at_the_moment));
		} else {
			binding.textForButtons.setText(getString(R.string.edit_interests_explanation));
		}
	}

// +------------------------------------------------------------------------------------------|
// | *** Tag handling - set and show selected tags

	private void showSelectedTags() {

		JSONObject alertsJson = getAlerts();
		JSONObject tagGroups = alertsJson != null ? alertsJson.optJSONObject("tag_groups") : null;
		if (tagGroups == null) {
			finish();
			return;
		}

		JSONObject child;

		// button 1 areas
		child = tagGroups.optJSONObject("tags_areas");
		// A group missing from tag_groups leaves its button unchanged.
		if (child != null) {

			String text = getLocalizedTitle(child);
			binding.subjectButton1.setText(text);
			setTagIcon(binding.subjectButton1, "tags_areas");
			binding.subjectButton1.setVisibility(View.VISIBLE);
		}

		// button 2 lines
		child = tagGroups.optJSONObject("tags_lines");
		if (child != null) {

			String text = getLocalizedTitle(child);
			binding.subjectButton2.setText(text);
			setTagIcon(binding.subjectButton2, "tags_lines");
			binding.subjectButton2.setVisibility(View.VISIBLE);
		}

		// button 3 stops
		child = tagGroups.optJSONObject("tags_stops");
		if (child != null) {

			String text = getLocalizedTitle(child);
			binding.subjectButton3.setText(text);
			setTagIcon(binding.subjectButton3, "tags_stops");
			binding.subjectButton3.setVisibility(View.VISIBLE);
		}

		// button 4 subjects
		child = tagGroups.optJSONObject("tags_subjects");
		if (child != null) {

			String text = getLocalizedTitle(child);
			binding.subjectButton4.setText(text);
			setTagIcon(binding.subjectButton4, "tags_subjects");
			binding.subjectButton4.setVisibility(View.VISIBLE);
		}

		// button 5 categories
		child = tagGroups.optJSONObject("tags_categories");
		if (child != null) {

			String text = getLocalizedTitle(child);
			binding.subjectButton5.setText(text);
			setTagIcon(binding.subjectButton5, "tags_categories");
			binding.subjectButton5.setVisibility(View.VISIBLE);
		}

	}

	private File getAlertsFile() {

		AppSettings settings = AppSettings.getInstance();
		return settings.getFile("alerts.json");
	}

	private JSONObject readAlerts() {

		AppSettings settings = AppSettings.getInstance();
		File file = getAlertsFile();
		return settings.readJson(file);
	}

	//======================
	// subject buttons
	//======================

	private void openSearch(String subject) {
		
		Intent intent = new Intent(this, ServiceInfoSearchActivity.class);
		// A one-element list limits the search screen to this group.
		intent.putStringArrayListExtra("SI_SUBJECT", new ArrayList<>(Arrays.asList(subject)));
		
		String hint = getTagHint(subject);			
		if (!hint.isEmpty())
			intent.putExtra("SI_HINT", hint);
		
		// With SINGLE_TOP, an instance of the search activity already on top is reused instead of
		// a new one being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	public void OnClickBtn1(View view) {
		// The visibility check keeps a group that is absent from the alerts from opening search.
		if (binding.subjectButton1.getVisibility() == View.VISIBLE) {
			openSearch("tags_areas");
		}
	}

	// Line

	public void OnClickBtn2(View view) {
		if (binding.subjectButton2.getVisibility() == View.VISIBLE) {
			openSearch("tags_lines");
		}
	}

	// Stop

	public void OnClickBtn3(View view) {
		if (binding.subjectButton3.getVisibility() == View.VISIBLE) {
			openSearch("tags_stops");
		}
	}

	// Subject

	public void OnClickBtn4(View view) {
		if (binding.subjectButton4.getVisibility() == View.VISIBLE) {
			openSearch("tags_subjects");
		}
	}

	// Category

	public void OnClickBtn5(View view) {
		if (binding.subjectButton5.getVisibility() == View.VISIBLE) {
			openSearch("tags_categories");
		}
	}

	//------------------------------------------------------------------------
	// Delete

	public void onSelectDeleteClick(View view) {
		Intent intent = new Intent(this, ServiceInfoSearchActivity.class);

		// Passes all five groups, so the search screen lists every kind of tag.
		List<String> subjects = new ArrayList<>(Arrays.asList("tags_subjects", "tags_lines", "tags_areas", "tags_stops", "tags_categories"));
		intent.putStringArrayListExtra("SI_SUBJECT", new ArrayList<>(subjects));

		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	private void onBackClick(View view) {
		onBackPressed();
	}

	// ===========================================
	// systems level Activity methods

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context so the getString calls in this activity resolve in the app's
		// current language.
		super.attachBaseContext(LocaleUtils.wrapWithCurrentLanguage(newBase));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}

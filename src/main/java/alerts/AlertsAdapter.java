/*
 * Turns a JSON document of alerts into a RecyclerView list that ends in a footer row. setData
 * keeps the document, filters its "alerts" array by the selected tags, rebuilds tag labels from
 * "tag_groups", reverses the order, sorts by prioritized tags and dispatches a DiffUtil result.
 * setTagFilter and setSortTags re-run setData on the kept document. Item view types are layout
 * ids: the alert at selectedPosition uses the large layout, other alerts use the small one, and
 * the position after the last alert is the footer. Each holder fills in texts, line numbers, tag
 * labels, up to three icons and images loaded with Picasso.
 */
package alerts;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.common.FormatUtils;
import app.common.ProductDiffCallback;
import app.core.PaymentSdk;
import app.net.CacheRegistry;
import app.dialog.ImageDialog;
import app.model.SupportInfo;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import net.payiq.vilkku.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlertsAdapter extends RecyclerView.Adapter<AlertsAdapter.AlertViewHolder> {

    /**
     * Only these three groups under "tag_groups" feed tagLabels; any other group is ignored.
     */
    private final static ArrayList<String> TAG_GROUP_KEYS = new ArrayList<>(Arrays.asList(
            "tags_subjects",
            "tags_categories",
            "tags_areas"
    ));
    /**
     * Maps a tag key to its display label; buildTagLabels replaces it as a whole on every setData.
     */
    private HashMap<String, String> tagLabels;
    /**
     * Tags in priority order for sorting; when empty, the list keeps its reversed source order.
     */
    private ArrayList<String> prioritizedTags;
    /**
     * The last non-null document given to setData, reused when the filter or the sort tags change.
     */
    private JSONObject data;
    /**
     * Null means no filtering; an empty list lets no alert through, because matchesTagFilter then
     * returns false.
     */
    private ArrayList<String> selectedTags;
    /**
     * The filtered, sorted alerts on screen, without the footer row; null until the first setData.
     */
    private ArrayList<JSONObject> visibleAlerts;
    private final OnAlertClickListener listener1;
    /**
     * Adapter position shown with the large layout, or NO_POSITION when no row is expanded; the
     * holder's click handler toggles it.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * Read once here, and bind looks up the localized block by this code, while buildTagLabels
     * asks for the current language each time it runs.
     */
    private final String languageCode;

    public interface OnAlertClickListener {
        void onAlertClick(JSONObject alert, View item);
    }

    /**
     * Starts with no priority tags and no labels; selectedTags and data stay null until the
     * setters are called.
     */
    public AlertsAdapter(OnAlertClickListener listener) {
        prioritizedTags = new ArrayList<String>();
        tagLabels = new HashMap<String, String>();
        this.listener1 = listener;
        languageCode = PaymentSdk.getInstance().getCurrentLanguage();
    }

    /**
     * True when the alert carries at least one selected tag, so several selected tags act as OR.
     * Only setData calls it, and only after checking that selectedTags is non-null.
     */
    private boolean matchesTagFilter(JSONObject alert) {
        final ArrayList<String> tags = selectedTags;
        for (String tag : tags) {
            if (hasTag(alert, tag)) {
                return true;
            }
        }
        return false;

    }

    /**
     * Exact, case-sensitive match of the target against each string in the alert's "tags" array;
     * returns at the first hit.
     */
    private boolean hasTag(JSONObject alert, String targetTase) {
        final JSONArray tags = alert.optJSONArray("tags");
        String tagCand;
        for (int i=0;i< tags.length();i++) {
            tagCand = tags.optString(i);
            if (tagCand != null && tagCand.equals(targetTase)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each group's "values" object maps a tag key to an object of language codes and labels. The
     * label is the current language's entry, else the value of the first key its iterator yields,
     * else the tag key itself; for example {"fi":"X"} with language "en" gives "X", and {} gives
     * the key. An exception inside a group ends that group but keeps the labels already put, and
     * the other groups still run.
     */
    private void buildTagLabels() {
        final JSONObject tagGroups = this.data.optJSONObject("tag_groups");
        final String lang = PaymentSdk.getInstance().getCurrentLanguage();
        final HashMap<String, String> labels = new HashMap<String, String>();
        JSONObject tagGroup;
        JSONObject tagValues;
        Iterator<String> keys;
        String key;
        JSONObject tagValue;
        String label;
        for (String tagGroupKey : TAG_GROUP_KEYS) {
            tagGroup = tagGroups.optJSONObject(tagGroupKey);
            if (tagGroup != null) {
                try {
                    tagValues = tagGroup.optJSONObject("values");
                    keys = tagValues.keys();
                    while (keys.hasNext()) {
                        key = keys.next();
                        tagValue = tagValues.getJSONObject(key);
                        // Try to find label.
                        label = tagValue.optString(lang, "");
                        if (label.isEmpty() && tagValue.keys().hasNext()) {
                            label = tagValue.optString(tagValue.keys().next());
                        }
                        if (label.isEmpty()) {
                            label = key;
                        }
                        labels.put(key, label);
                    }
                } catch (Exception e) {
                    Log.e("SIAlertsAdapter", "" + e);
                }
            }
        }
        // Assigned once at the end instead of being filled in place.
        tagLabels = labels;
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so 3 alerts give 4 rows. With no visible alerts the count
        // is 0 and the footer is not shown either, so a count of 1 never occurs.
        if (visibleAlerts != null && visibleAlerts.size() > 0) {
            return visibleAlerts.size() + 1;
        }
        return 0;

    }

    /**
     * Returns layout resource ids, which onCreateViewHolder inflates directly. The position equal
     * to the alert count is the footer, e.g. position 3 when there are 3 alerts.
     */
    @Override
    public int getItemViewType(int position) {
        if (this.visibleAlerts != null) {
            if (this.visibleAlerts.size() == position) {
                return R.layout.list_item_footer_service_info;
            } else if (position == this.selectedPosition) {
                return R.layout.list_item_service_info;
            } else {
                return R.layout.list_item_service_info_small;
            }
        } else {
            return R.layout.list_item_footer_service_info;
        }
    }

    /**
     * Searches the full "alerts" array of the kept document, ignoring the current filter, and
     * stops at the first alert that has the tag.
     */
    public boolean hasAlertWithTag(@NonNull String tag) {
        final JSONObject data = this.data;
        if (data == null) {
            return false;
        }
        final JSONArray alerts = data.optJSONArray("alerts");
        if (alerts == null) {
            return false;
        }
        JSONObject alertCand;
        boolean hasTag = false;
        for (int i=0;i<alerts.length();i++) {
            alertCand = alerts.optJSONObject(i);
            if (alertCand == null) {
                continue;
            }
            hasTag = hasTag(alertCand, tag);
            if (hasTag) {
                break;
            }
        }
        return hasTag;
    }

    @Override
    public void onBindViewHolder(@NonNull AlertViewHolder holder, int position) {
        // The footer row has no alert behind it, so it is left as inflated.
        if (this.visibleAlerts.size() <= position) {
            return;
        }
        // Binding errors are logged and the row is left as it is, so the other rows still bind.
        try {
            holder.bind(this.visibleAlerts.get(position), position);
        } catch (Exception e) {
            Log.e("SIAlertsAdapter", "Error updating the view", e);
        }
    }

    @NonNull
    @Override
    public AlertViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is a layout id from getItemViewType.
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        final View itemView = layoutInflater.inflate(viewType, parent, false);
        // Forces full width and content height, replacing the params that inflation produced.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new AlertViewHolder(itemView);
    }

    /**
     * Holds one row's views. Which views are found depends on the inflated layout, so any of the
     * lists may be shorter or empty. It remembers the bound alert and position for click handling,
     * the URL for each photo slot, and the Picasso targets so they can be cancelled on rebind.
     */
    public class AlertViewHolder extends RecyclerView.ViewHolder {
        final View itemView;

        /**
         * Holds either all three icons or none.
         */
        final ArrayList<ImageView> iconViews1 = new ArrayList<>();
        /**
         * Photo slots in the order image, image1, image2; slot i matches entry i in imageUrls.
         */
        final ArrayList<ImageView> photoViews1 = new ArrayList<>();
        /**
         * Clickable overlays; overlay i opens imageUrls entry i.
         */
        final ArrayList<ImageView> scaleViews1 = new ArrayList<>();

        TextView title;
        TextView information;
        TextView message;
        TextView lines;
        TextView tags;
        TextView dateView;

        /**
         * After a bind with images, holds one entry per photo slot, with "" for an empty slot, so
         * the overlay indices line up.
         */
        final ArrayList<String> imageUrls = new ArrayList<>();
        /**
         * Strong references to the Picasso targets, keyed by slot. Picasso holds targets only
         * weakly, so without these a load could be dropped before it finishes.
         */
        final SparseArray<Target> pendingTargets = new SparseArray<>();

        JSONObject alert;
        /**
         * Position of the last bind, read by the click handler.
         */
        int boundPosition = RecyclerView.NO_POSITION;

        /**
         * findViewById returns null when the layout lacks a view, so only the views that are
         * present are collected.
         */
        public AlertViewHolder(final View itemView) {
            super(itemView);
            this.itemView = itemView;
            final ImageView image = this.itemView.findViewById(R.id.image);
            final ImageView image1 = this.itemView.findViewById(R.id.image1);
            final ImageView image2 = this.itemView.findViewById(R.id.image2);
            final ImageView scaleImage = this.itemView.findViewById(R.id.scale_image);
            final ImageView scaleImage1 = this.itemView.findViewById(R.id.scale_image_1);
            final ImageView scaleImage2 = this.itemView.findViewById(R.id.scale_image_2);
            this.itemView.findViewById(R.id.information);
            if (image != null) {
                this.photoViews1.add(image);
            }
            if (image1 != null) {
                this.photoViews1.add(image1);
            }
            if (image2 != null) {
                this.photoViews1.add(image2);
            }
            if (scaleImage != null) {
                this.scaleViews1.add(scaleImage);
            }
            if (scaleImage1 != null) {
                this.scaleViews1.add(scaleImage1);
            }
            if (scaleImage2 != null) {
                this.scaleViews1.add(scaleImage2);
            }
            final ImageView icon1 = this.itemView.findViewById(R.id.icon1);
            final ImageView icon2 = this.itemView.findViewById(R.id.icon2);
            final ImageView icon3 = this.itemView.findViewById(R.id.icon3);
            // Icons are used only when the layout has all three.
            if (icon1 != null && icon2 != null && icon3 != null) {
                this.iconViews1.add(icon1);
                this.iconViews1.add(icon2);
                this.iconViews1.add(icon3);
            }
            title = this.itemView.findViewById(R.id.title);
            message = this.itemView.findViewById(R.id.message);
            information = this.itemView.findViewById(R.id.information);
            lines = this.itemView.findViewById(R.id.lines);
            tags = this.itemView.findViewById(R.id.tags);
            dateView = this.itemView.findViewById(R.id.dateview);
            // A row click rebinds the row and toggles its expanded state.
            this.itemView.setOnClickListener(view -> {
                onItemClick(view);
            });

            // index is captured per overlay so that each overlay opens its own image URL.
            for (int i=0;i<this.scaleViews1.size();i++) {
                final ImageView scaleView = this.scaleViews1.get(i);
                final int index = i;
                if (scaleView != null) {
                    scaleView.setOnClickListener(v -> {
                        openImage(index, itemView, v);
                    });
                }
            }

        }

        /**
         * Reads "valid" as [start, end] in seconds and multiplies by 1000 to get milliseconds. For
         * example, [100, 200] gives the formatted 100000 ms, then " - ", then the formatted 200000
         * ms. A missing or zero start gives "", and a missing or zero end gives the start alone.
         */
        private String formatValidity(final View v, final JSONObject alert) {
            final JSONArray validity = alert.optJSONArray("valid");
            long start = 0L;
            long end = 0L;
            String str = "";
            if (validity != null && validity.length() > 0) {
                start = validity.optLong(0, 0L) * 1000L;
                if (start > 0L) {
                    str = FormatUtils.formatDateTimeFull(v.getContext(), start);
                    end = validity.optLong(1, 0L) * 1000L;
                    if (!str.isEmpty() && end > 0L) {
                        str += " - " + FormatUtils.formatDateTimeFull(v.getContext(), end);
                    }
                }
            }
            return str;
        }

        /**
         * Rebinds at the old position, then toggles selectedPosition: clicking the expanded row
         * collapses it, and any other row becomes the expanded one. The adapter sends no change
         * notice here; the row switches layout only when the listener or a later refresh rebinds
         * it, since getItemViewType reads selectedPosition.
         */
        private void onItemClick(View v) {
            this.bind(this.alert, this.boundPosition);
            if (selectedPosition == boundPosition) {
                selectedPosition = RecyclerView.NO_POSITION;
            } else {
                selectedPosition = boundPosition;

            }
            if (listener1 != null) {
                listener1.onAlertClick(alert, itemView);
            }
        }

        /**
         * Shows the slot's URL in a dialog. An index past imageUrls, or an empty URL as stored for
         * a slot without an image, does nothing.
         */
        private void openImage(final int imageIndex, final View parentView, final View imageView) {
            if (imageIndex >= this.imageUrls.size()) {
                return;
            }
            final String imageUrl = this.imageUrls.get(imageIndex);
            if (imageUrl != null && !imageUrl.isEmpty()) {
                ImageDialog modal = new ImageDialog(parentView.getContext(), imageUrl);
                modal.show();
            }
        }

        /**
         * Returns null when imageView is null. An empty URL hides the view and starts no load.
         * Otherwise the placeholder shows while loading, the bitmap replaces it, and a failure
         * hides the view.
         */
        private Target loadImage(String url, final ImageView imageView) {
            Target target = null;
            if (imageView != null) {
                target = new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
                        new StringBuilder().append("Picasso - onBitmapLoaded from ").append(from).toString();
                        imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(final Exception e, final Drawable errorDrawable) {
                        imageView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPrepareLoad(final Drawable placeHolderDrawable) {
                        imageView.setImageResource(R.drawable.productplaceholder);
                    }
                };
                new StringBuilder().append("Picasso - start downloading ").append(url).toString();
                if (!url.isEmpty()) {
                    Picasso.get()
                            .load(url)
                            .into(target);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
            return target;
        }

        /**
         * Maps a tag to a service icon regardless of case; e.g. "service_bus" becomes
         * "SERVICE_BUS" and gives the bus drawable. Any other tag returns 0, which means no icon.
         */
        public int iconResource(String tag) {
            tag = tag.toUpperCase();
            int resid = 0;
            switch(tag) {
                case "SERVICE_BIKE":
                    resid = R.drawable.fillari_foli_pinkki;
                    break;
                case "SERVICE_BOAT":
                    resid = R.drawable.vesibussi_foli_sin;
                    break;
                case "SERVICE_BUS":
                    resid = R.drawable.bussi;
                    break;
            }
            return resid;
        }

        /**
         * Texts start from the alert's top-level fields and are replaced by the localized block
         * when one is found. Only the first iconViews1.size() icon tags get an icon, and images
         * fill the photo slots by index.
         */
        public void bind(final JSONObject alert, int position) {
            if (alert == null) {
                return;
            }
            // Skip footer view.
            if (visibleAlerts != null && visibleAlerts.size() == position) {
                return;
            }
            boundPosition = position;
            int iconCount = 0;
            // Every icon is hidden first, so a recycled row does not keep the icons of its
            // previous alert.
            for (ImageView iconView : iconViews1) {
                iconView.setVisibility(View.GONE);
            }
            this.alert = alert;
            String headerText, messageText, infoText, linesText, tagsText;
            final JSONArray tags = alert.optJSONArray("tags");
            headerText = alert.optString("header");
            messageText = alert.optString("message");
            infoText = alert.optString("information");
            final JSONArray images = alert.optJSONArray("images");
            String dateString = formatValidity(itemView, alert);
            TextView validityView = dateView;
            if (validityView != null) {
                validityView.setText(dateString);
            }

            JSONObject localizedAlert = alert.optJSONObject(AlertsAdapter.this.languageCode);
            if (localizedAlert == null) {
                // Fall back to Finnish.
                localizedAlert = alert.optJSONObject("fi");
            }
            if (localizedAlert == null) {
                // Try to find any language.
                SupportInfo supportInfo = CacheRegistry.getSupportInfo();
                if (supportInfo != null) {
                    // Languages are tried in the order the support info lists them, and the first
                    // block found wins.
                    for (String language : supportInfo.getLanguages()) {
                        if ((localizedAlert = alert.optJSONObject(language)) != null) {
                            break;
                        }
                    }
                }
            }
            // optString gives "" for an absent key, so a localized block without "message" clears
            // the top-level message as well.
            if (localizedAlert != null) {
                headerText = localizedAlert.optString("header");
                messageText = localizedAlert.optString("message");
                infoText = localizedAlert.optString("information");

            }

            StringBuilder linesBuilder = new StringBuilder();
            StringBuilder tagsBuilder = new StringBuilder();
            String tag;
            String label;
            // Each tag can add an icon and, independently of that, either a line number or a tag
            // label.
            for (int i = 0; i < tags.length(); i++) {
                tag = tags.optString(i, "");
                int iconResId = iconResource(tag);
                // Handle icons.
                if (iconResId != 0 && iconCount < iconViews1.size()) {
                    final ImageView iconView = iconViews1.get(iconCount);
                    iconView.setImageResource(iconResId);
                    iconView.setVisibility(View.VISIBLE);
                    iconCount += 1;
                }
                // Handle lines.
                if (tag.startsWith("LINEID_")) {
                    // For example "LINEID_12" adds "12"; such tags never reach the label lookup.
                    label = tag.replace("LINEID_", "");
                    if (linesBuilder.length() > 0) {
                        linesBuilder.append(", ");
                    }
                    linesBuilder.append(label);
                }
                // Handle tags
                else if (AlertsAdapter.this.tagLabels.containsKey(tag)) {
                    label = AlertsAdapter.this.tagLabels.get(tag);
                    // Tags mapped to an empty label add nothing.
                    if (label == null || label.isEmpty()) {
                        continue;
                    }
                    if (tagsBuilder.length() > 0) {
                        tagsBuilder.append(", ");
                    }
                    tagsBuilder.append(label);
                }
            }
            linesText = linesBuilder.toString();
            tagsText = tagsBuilder.toString();
            // An empty line text or tag text hides its view below, so no blank row is shown.
            lines.setText(linesText);
            this.tags.setText(tagsText);
            if (linesText.isEmpty()) {
                lines.setVisibility(View.GONE);
            } else {
                lines.setVisibility(View.VISIBLE);
            }
            if (tagsText.isEmpty()) {
                this.tags.setVisibility(View.GONE);
            } else {
                this.tags.setVisibility(View.VISIBLE);
            }
            if (this.title != null) {
                this.title.setText(headerText);
            }
            if (this.message != null) {
                if (messageText != null && !messageText.isEmpty()) {
                    this.message.setText(messageText);
                    this.message.setVisibility(View.VISIBLE);
                } else {
                    this.message.setText("");
                    this.message.setVisibility(View.GONE);
                }
            }
            if (this.information != null) {
                if (infoText != null && !infoText.isEmpty()) {
                    this.information.setText(infoText);
                    this.information.setVisibility(View.VISIBLE);
                } else {
                    this.information.setText("");
                    this.information.setVisibility(View.GONE);
                }
            }
            // Loads from the previous bind are cancelled before new ones start, so a recycled row
            // cannot receive an image meant for another alert.
            cancelPendingImages();
            if (images != null) {
                JSONObject img;
                String imgUrl;
                Target tg;
                imageUrls.clear();
                // Loops over the slots, not the images: images beyond the slots are ignored, and
                // slots past the end of the images array get "" and are hidden.
                for (int i=0; i < this.photoViews1.size(); i++) {
                    img = images.optJSONObject(i);
                    if (img != null) {
                        imgUrl = img.optString("url", "");
                        if (!imgUrl.isEmpty()) {
                            tg = loadImage(imgUrl, this.photoViews1.get(i));
                            imageUrls.add(imgUrl);
                            if (tg != null) {
                                pendingTargets.put(i, tg);
                            }
                            this.photoViews1.get(i).setVisibility(View.VISIBLE);
                            if (this.scaleViews1.size() > i) {
                                final ImageView scaleView = this.scaleViews1.get(i);
                                scaleView.setVisibility(View.VISIBLE);
                                // The overlay fades from 0 to 0.75 opacity over 700 ms.
                                scaleView.setAlpha(0F);
                                scaleView.animate()
                                        .alpha(0.75F)
                                        .setDuration(700L)
                                        .setListener(null);
                            }
                        } else {
                            imageUrls.add("");
                            this.photoViews1.get(i).setVisibility(View.GONE);
                            if (this.scaleViews1.size() > i) {
                                this.scaleViews1.get(i).setVisibility(View.GONE);
                            }
                        }
                    } else {
                        imageUrls.add("");
                        this.pendingTargets.remove(i);
                        this.photoViews1.get(i).setVisibility(View.GONE);
                        if (this.scaleViews1.size() > i) {
                            this.scaleViews1.get(i).setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // No images: hide all photo views and overlays.
                imageUrls.clear();
                for (int i=0; i < this.photoViews1.size(); i++) {
                    this.photoViews1.get(i).setVisibility(View.GONE);
                }
                for (int i=0; i < this.scaleViews1.size(); i++) {
                    this.scaleViews1.get(i).setVisibility(View.GONE);
                }
            }
        }

        /**
         * Cancels every stored target and forgets it; bind calls this before loading new images.
         */
        private void cancelPendingImages() {
            for (int i = 0; i < pendingTargets.size(); i++) {
                Picasso.get().cancelRequest(pendingTargets.valueAt(i));
            }
            pendingTargets.clear();
        }
    }

    /**
     * Re-filters the kept document. Before any data is set, setData returns at once, so the filter
     * takes effect on the next setData.
     */
    public void setTagFilter(ArrayList<String> tags) {
        this.selectedTags = tags;
        this.setData(this.data);
    }

    /**
     * Replaces the priority list and re-sorts the kept document.
     */
    public void setSortTags(ArrayList<String> tags) {
        synchronized (this) {
            this.prioritizedTags = tags;
        }
        this.setData(this.data);
    }

    /**
     * A null document is ignored and the current list stays as it is.
     */
    public void setData(final JSONObject data) {
        if (data == null) {
            return;
        }
        this.data = data;
        final JSONArray alerts = data.optJSONArray("alerts");
        final ArrayList<JSONObject> validAlerts = new ArrayList<>();
        JSONObject alertCand;
        if (alerts != null) {
            for (int i = 0; i < alerts.length(); i++) {
                alertCand = alerts.optJSONObject(i);
                if (alertCand != null) {
                    if (this.selectedTags != null) {
                        if (this.matchesTagFilter(alertCand)) {
                            // Filter result set.
                            validAlerts.add(alertCand);
                        }
                    }
                    // No filtering required.
                    else {
                        validAlerts.add(alertCand);
                    }
                }
            }
        }
        (this).buildTagLabels();
        // The source order is reversed before sorting, and Collections.sort is stable, so alerts
        // of equal priority keep the reversed order; e.g. source A, B, C with no priority tags
        // shows C, B, A.
        Collections.reverse(validAlerts);
        try {
            if (!this.prioritizedTags.isEmpty()) {
                Collections.sort(validAlerts, new Comparator<JSONObject>() {
                    // Walks the priority tags in order, and the first tag held by exactly one of
                    // the two alerts decides, putting that alert first. With priorities [X, Y], an
                    // alert having only X sorts before one having only Y, because X already
                    // differs. Alerts that tie on every tag compare equal.
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        ArrayList<String> prioritizedTags;
                        synchronized (this) {
                            prioritizedTags = new ArrayList<>(AlertsAdapter.this.prioritizedTags);
                        }
                        for (final String tag : prioritizedTags) {
                            boolean hasTagA = hasTag(a, tag);
                            boolean hasTagB = hasTag(b, tag);
                            if (hasTagA && !hasTagB) {
                                return -1;
                            } else if (!hasTagA && hasTagB) {
                                return 1;
                            }
                        }
                        return 0;
                    }
                });
            }
            // Diffs the old visible list against the new one through ProductDiffCallback; the old
            // list is empty on the first call. visibleAlerts is replaced before dispatching so the
            // adapter's callbacks read the new list.
            final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ProductDiffCallback(
                    this.visibleAlerts != null ? this.visibleAlerts : new ArrayList<JSONObject>(), validAlerts));
            this.visibleAlerts = validAlerts;
            diffResult.dispatchUpdatesTo(this);
        } catch (Exception e) {
            Log.e("SIAlertsAdapter", "Error updating the list", e);
        }
    }

    /**
     * Rebinds every row from the current list without filtering or sorting again.
     */
    public void refresh() {
        notifyDataSetChanged();
    }
}

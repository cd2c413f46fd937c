/*
 * Shows the user's travel cards in a vertical list, with a nested list of product lines inside
 * each card and one trailing row for adding a card or leaving through the shop link. onCreate
 * builds the list and starts a consumer load. onResume calls loadCards, so the cards are fetched
 * again each time the screen returns to the foreground. The consumer load, the card loads and the
 * per-card use action all share the single progress dialog in loadingDialog: showDialog creates it
 * only when none is held, and dismissDialog drops it. Card results arrive through onCardsLoaded,
 * which hands the array to CardAdapter and redraws.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.TravelcardListBinding;

import app.dialog.ProgressDialogFragment;

import app.common.CurrencyFormatter;
import app.common.ErrorHelper;
import app.common.FormatUtils;
import app.common.LocaleUtils;
import app.common.StatusBarHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import app.core.PaymentSdk;

import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.payiq.vilkku.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.ApiResponse;

import app.security.Clock;

import app.callback.ResponseCallback;

public class TravelcardListActivity extends AppCompatActivity {

    private TravelcardListBinding binding;

    /**
     * Created once with the activity and attached in onCreate. Its cards stay null until the first
     * load returns, which is what lets showList fade the list in on first display.
     */
    private final CardAdapter cardAdapter = new CardAdapter();
    /**
     * Null whenever no progress dialog is held. Only showDialog and dismissDialog write it, so
     * overlapping requests share one spinner.
     */
    private DialogFragment loadingDialog;

    // ========== OnCreate() → helper 1 ==========
    private void attachAdapter(RecyclerView listView) {
        listView.setAdapter(cardAdapter);
    }

    // ========== OnCreate() → helper 2 ==========
    private void ensureDialog() {
        // Only show if none already exists
        showDialog();
    }

    private void showList() {
        // Every finished card load ends the spinner here, whether or not it carried an error.
        dismissDialog();

        // Runs before onCardsLoaded stores the new array. The fade therefore plays only while the
        // adapter still holds no cards, as on the first load or after a load that returned a null
        // or empty array.
        if (cardAdapter.cards == null || cardAdapter.cards.length() == 0) {
            Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            binding.travelcardList.startAnimation(fadeIn);
        }

        binding.travelcardList.setVisibility(View.VISIBLE);
    }

    // ========== OnCreate() → helper 3 ==========
    private void openHelp(View ignored) {
        Intent intent = new Intent(this, HelpActivity.class);
        // SINGLE_TOP makes the system reuse a HelpActivity that is already at the top of the stack
        // instead of starting a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("HELP_TOPIC", "travelcard");
        startActivity(intent);
    }

    private void onCardsLoaded(JSONArray cards, ApiResponse error) {
        // The list is made visible before the error check, so any error dialog appears over the
        // rows the adapter then shows.
        showList();
        if (error != null) {
            ErrorHelper.handleError(getSupportFragmentManager(), this, error);
        }
        // The array is stored even when error is set. A null array leaves getItemCount at 1, so
        // only the trailing add-card row is shown.
        cardAdapter.setCards(cards);
        cardAdapter.notifyDataSetChanged();
    }

    // ========== OnResume() → helper ==========
    private void loadCards() {
        // Show spinner while fetching
        ensureDialog();
        TravelcardListActivity self = this;
        // Results come back through onCardsLoaded. onActionResult also calls this method to
        // refresh the list after a card update.
        PaymentSdk.getInstance().getMetricsAlias().loadCards((cards, error) -> self.onCardsLoaded(cards, error));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the app's current language before onCreate runs, so resource
        // strings such as the default card name follow that language.
        super.attachBaseContext(LocaleUtils.wrapWithCurrentLanguage(newBase));
    }

    public void onStop() {
        super.onStop();
    }

    public void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // The field is cleared even when nothing was showing, so the next showDialog always
        // creates a fresh dialog.
        loadingDialog = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = TravelcardListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);

        // create list
        binding.travelcardList.setLayoutManager(new LinearLayoutManager(this));
        attachAdapter(binding.travelcardList);

        // The help button is only made visible and wired when the inflated app bar provides it.
        if (binding.appBar.helpButton != null) {
            binding.appBar.helpButton.setVisibility(View.VISIBLE);
            TravelcardListActivity self = this;
            binding.appBar.helpButton.setOnClickListener(t -> self.openHelp(t));
        }


        // onResume calls loadCards right after this, and that call finds this dialog already held,
        // so only one spinner appears.
        ensureDialog();
        // On failure the list is shown anyway. A successful result does not touch the dialog and
        // leaves its dismissal to onCardsLoaded.
        PaymentSdk.getInstance().getApiClient().loadConsumer(new ResponseCallback() {
            @Override
            public boolean onFailure(ApiResponse apiResponse) {
                ErrorHelper.handleError(getSupportFragmentManager(), TravelcardListActivity.this, apiResponse);
                showList(); // display anyway
                return false;
            }

            @Override
            public boolean onSuccess(ApiResponse response) {
                // A successful response with code 64 is still passed to the error handler. Every
                // other success code is ignored here.
                if (response.getCode() == 64) {
                    ErrorHelper.handleError(getSupportFragmentManager(), TravelcardListActivity.this, response);
                }
                return false;
            }
        }, new HashMap<>(), "force_skip_cache", false);



    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first start and again on every return from the background, so the
        // card list is reloaded each time.
        loadCards();
    }

    // ========== loadCards() → helper ==========
    public void showDialog() {
        // If null, create and show a progress dialog
        if (loadingDialog == null) {
            // Only this line creates a dialog, and it runs only while the field is null.
            loadingDialog = ProgressDialogFragment.showProgress(getSupportFragmentManager());
        }
    }

    private void closeActivity() {
        // Only the shop link button's CloseClickListener reaches this method.
        finish();
    }

    /**
     * Binds one row per entry in cards plus one extra row. Any position without a card object is
     * bound as the add-card row.
     */
    public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {

        /**
         * Null until setCards is first called. Entries are read with optJSONObject, so a
         * non-object entry is bound like the trailing row.
         */
        private JSONArray cards = null;

        /**
         * Provide a reference to the views for each data item
         * Complex data items may need more than one view per item, and
         * you provide access to all the views for a data item in a view holder
         */
        public class CardViewHolder extends RecyclerView.ViewHolder {
            final View itemView;

            final TableLayout dataTable;

            final TextView numberText;
            final TextView typeText;
            final TextView nameLabel;
            final TextView timeLabel;
            final TextView timeText;
            final TextView valueLabel;
            final TextView valueText;
            final TextView descriptionText;

            final TableRow timeRow;
            final TableRow valueRow;
            final TextView selectedText;
            final View separator;
            final RecyclerView cardLines;
            final TextView useButton;
            final Button addNewCardButton;
            final Button shopLinkButton;
            final View editDetails;

            /**
             * Starts as "" and is set to the card's id, or to ADD_CARD on a trailing row when
             * vendors exist.
             */
            String cardId = "";
            public JSONObject card;

            public CardViewHolder(View v) {
                super(v);

                itemView = v;

                dataTable = v.findViewById(R.id.card_data_table);

                numberText = v.findViewById(R.id.card_number);
                typeText = v.findViewById(R.id.card_type);
                descriptionText = v.findViewById(R.id.card_description);

                nameLabel = v.findViewById(R.id.card_name_label);
                timeLabel = v.findViewById(R.id.card_time_label);
                timeText = v.findViewById(R.id.card_time_text);
                valueLabel = v.findViewById(R.id.card_value_label);
                valueText = v.findViewById(R.id.card_value_text);

                addNewCardButton = v.findViewById(R.id.add_new_card);
                shopLinkButton = v.findViewById(R.id.shop_link_button);

                timeRow = v.findViewById((R.id.card_time_row));
                valueRow = v.findViewById((R.id.card_value_row));
                selectedText = v.findViewById((R.id.selected_text));
                useButton = v.findViewById((R.id.use_button));
                editDetails = v.findViewById(R.id.edit_details);

                separator = v.findViewById(R.id.separator);
                cardLines = v.findViewById((R.id.card_lines));

            }
        }

        // Create new views (invoked by the layout manager)
        @Override
        public CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Create a new view.
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_travelcard, viewGroup, false);

            return new CardViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(CardViewHolder viewHolder, final int position) {
            JSONObject card = null;

            // With two cards, positions 0 and 1 pass this check. Position 2, the extra row from
            // getItemCount, leaves card null.
            if(cards!=null&&cards.length()>position){
                card = cards.optJSONObject(position);
            }
            String id = "";

            if(card != null) {
                viewHolder.card = card;

                id = card.optString("id");
                // The displayed name is looked up through the metrics alias by card id, not read
                // from the card JSON.
                String name = PaymentSdk.getInstance().getMetricsAlias().getCardName(card.optString("id"));
                String number = card.optString("number", "");
                String type = card.optString("type", "");
                String description = card.optString("description", "");

                viewHolder.typeText.setText(FormatUtils.getTravelCardName(type, TravelcardListActivity.this));

                // default card name if no custom name available
                if (name.length() == 0) {
                    name = getResources().getString(R.string.default_travelcard_name);
                }

                // virtual card, no value information to show
                if (type.contains("UMVIRTUAL")) {
                    viewHolder.separator.setVisibility(View.GONE);
                    viewHolder.dataTable.setVisibility(View.GONE);
                } else {
                    viewHolder.separator.setVisibility(View.VISIBLE);
                    viewHolder.dataTable.setVisibility(View.VISIBLE);
                }

                viewHolder.nameLabel.setText(name);
                viewHolder.cardId = id;

                viewHolder.numberText.setText(number);

                viewHolder.descriptionText.setText(description);

                // Holders are reused, so add-card and shop buttons shown on a trailing row are
                // hidden again for card rows.
                viewHolder.addNewCardButton.setVisibility(View.GONE);
                viewHolder.shopLinkButton.setVisibility(View.GONE);

                // The first card in the array is marked as selected, and every later card gets the
                // use button instead.
                if (position == 0) {
                    viewHolder.selectedText.setVisibility(View.VISIBLE);
                    viewHolder.useButton.setVisibility(View.GONE);
                } else {
                    viewHolder.selectedText.setVisibility(View.GONE);
                    viewHolder.useButton.setVisibility(View.VISIBLE);
                }

                // A card without a number has its use button hidden even when it is not the first
                // card.
                if (number.length() == 0) {
                    viewHolder.useButton.setVisibility(View.GONE);
                } else {
                    // The listener captures this card's name, number and type when the row is
                    // bound.
                    CardActionClickListener listener = new CardActionClickListener(name, number, type);
                    viewHolder.useButton.setOnClickListener(listener);
                }

                if (description.length() == 0) {
                    viewHolder.descriptionText.setVisibility(View.GONE);
                    viewHolder.descriptionText.setText("");
                } else {
                    viewHolder.descriptionText.setVisibility(View.VISIBLE);
                }


                // Each bind creates a fresh layout manager and CardLineAdapter for the card's
                // product array. A missing array gives null lines and an empty nested list.
                LinearLayoutManager layoutManager = new LinearLayoutManager(binding.travelcardList.getContext(), RecyclerView.VERTICAL, false);
                viewHolder.cardLines.setLayoutManager(layoutManager);
                viewHolder.cardLines.setHasFixedSize(true);

                CardLineAdapter cardLineAdapter = new CardLineAdapter();
                cardLineAdapter.lines = card.optJSONArray("product");

                viewHolder.cardLines.setAdapter(cardLineAdapter);
                cardLineAdapter.notifyDataSetChanged();


            }else{
                // The trailing row clears every card field, so a reused holder shows nothing left
                // over from a previous card.
                viewHolder.card = null;
                ArrayList<String> vendorList = PaymentSdk.getInstance().getMetricsAlias().getVendors();
                viewHolder.dataTable.setVisibility(View.GONE);
                viewHolder.nameLabel.setText("");
                viewHolder.typeText.setText("");
                viewHolder.cardLines.setAdapter(null);
                viewHolder.numberText.setText("");
                viewHolder.descriptionText.setText("");
                viewHolder.descriptionText.setVisibility(View.GONE);
                viewHolder.selectedText.setVisibility(View.GONE);
                viewHolder.useButton.setVisibility(View.GONE);

                // The add-card and shop buttons appear only when the vendor list has entries. The
                // row's id then becomes ADD_CARD for the edit-details listener below.
                if(vendorList != null && vendorList.size() > 0) {
                    id = "ADD_CARD";
                    viewHolder.cardId = id;

                    viewHolder.addNewCardButton.setVisibility(View.VISIBLE);
                    viewHolder.shopLinkButton.setVisibility(View.VISIBLE);
                    viewHolder.separator.setVisibility(View.GONE);
                }


            }

            // Listeners are replaced on every bind because holders are reused. Edit details
            // receives the card id, ADD_CARD, or "" for a trailing row without vendors.
            viewHolder.editDetails.setOnClickListener(new TravelcardDetailClickListener(id));
            // The add-card button always opens the detail screen with ADD_CARD, whatever row it
            // sits in.
            viewHolder.addNewCardButton.setOnClickListener(new TravelcardDetailClickListener("ADD_CARD"));
            viewHolder.shopLinkButton.setOnClickListener(new CardAdapter.CloseClickListener());
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {

            if(cards != null){
                // The extra 1 is the trailing add-card row. With no cards loaded, the list still
                // has that single row.
                return cards.length()+1;
            }

            return 1;
        }


        private class CloseClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                onCloseClick(v);
            }

        }
        // ========== CloseClickListener() → helper ==========
        private void onCloseClick(View v) {
            closeActivity();
        }

        /**
         * Does not redraw by itself; onCardsLoaded follows it with notifyDataSetChanged.
         */
        void setCards(JSONArray cards) {
            this.cards = cards;
        }
    }

    /**
     * Binds one row per product line of a single card. Each line's type field chooses whether a
     * validity, price or trips row is shown.
     */
    public class CardLineAdapter extends RecyclerView.Adapter<CardLineAdapter.CardLineViewHolder> {

        /**
         * Assigned directly by CardAdapter before this adapter is attached.
         */
        private JSONArray lines = null;

        /**
         * Provide a reference to the views for each data item
         * Complex data items may need more than one view per item, and
         * you provide access to all the views for a data item in a view holder
         */
        public class CardLineViewHolder extends RecyclerView.ViewHolder {
            public final View itemView;

            final TextView timeLabel;
            final TextView timeText;
            final TextView valueLabel;
            final TextView valueText;
            final TextView tripsRemainingValue;
            final TableRow tripRow;
            final TextView tripLabel;
            final String remainingTripsLabel;

            final TableRow timeRow;
            final TableRow valueRow;
            final TextView selectedText;
            final View separator;
            final TextView descriptionText;

            CardLineViewHolder(View v) {
                super(v);
                itemView = v;

                timeLabel = v.findViewById(R.id.card_time_label);
                timeText = v.findViewById(R.id.card_time_text);
                valueLabel = v.findViewById(R.id.card_value_label);
                valueText = v.findViewById(R.id.card_value_text);

                tripsRemainingValue = v.findViewById(R.id.card_trips_remaining_value);
                tripRow = v.findViewById(R.id.card_trip_row);
                tripLabel = v.findViewById(R.id.card_trip_label);
                // The label is read once per holder and given its trailing colon here, so binding
                // never changes it.
                remainingTripsLabel = getString(R.string.travelcard_remaining_trips);
                tripLabel.setText(remainingTripsLabel+":");

                timeRow = v.findViewById((R.id.card_time_row));
                valueRow = v.findViewById((R.id.card_value_row));
                selectedText = v.findViewById((R.id.selected_text));

                separator = v.findViewById(R.id.separator);

                descriptionText = v.findViewById((R.id.card_description));
            }
        }

        /**
         * Returns "" for a null line, an empty value or a value that fails to parse; the caller
         * then hides the value row.
         */
        private String formatPrice(JSONObject line) {
            if(line == null) {
                return "";
            }

            String value = line.optString("value", "");
            String currency = line.optString("currency", "");

            if(value.length() == 0) {
                return "";
            }

            double d = 0;

            try {
                d = Double.parseDouble(value);

                // Format the value with the symbol of the line's currency
                CurrencyFormatter currencyFormatter = new CurrencyFormatter();
                // BigDecimal.valueOf goes through the double's shortest decimal string, so 12.345
                // rounds half up to 12.35 and 12.344 to 12.34.
                BigDecimal priceBd = BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP);
                Double price = priceBd.doubleValue();

                // Uses the locale from FormatUtils for the number and puts the currency symbol
                // after a space. In a decimal-comma locale, 12.35 reads as 12,35 followed by the
                // symbol.
                String priceStr = String.format(FormatUtils.getLocale(TravelcardListActivity.this), "%.2f", price) +
                        " " +
                        currencyFormatter.getCurrencySymbol(currency);

                return priceStr;
            } catch (Exception e) {
                // A non-numeric value ends up here through NumberFormatException and yields "".
                Log.e("TravelcardListActivity", "error in price", e);
                return "";
            }
        }

        /**
         * Passes the value string through unchanged, or returns "" for a null line or a missing
         * value. The result is shown as the remaining trips count.
         */
        private String getValueText(JSONObject line) {
            if(line == null) {
                return "";
            }

            String value = line.optString("value", "");

            if(value.length() == 0) {
                return "";
            }

            return value;
        }

        /**
         * Builds "from - to" from the UTC timestamps in the time object and leaves out whichever
         * side is missing. With a null object, the text view is left untouched.
         */
        private void showValidity(JSONObject time, TextView timeText) {
            if(time == null) {
                return;
            }

            String text = "";

            String from = time.optString("from", "");
            String to = time.optString("to", "");

            if(from != null && from.length() > 0) {
                long millis = Clock.parseUtc(from);
                text = FormatUtils.formatDate(TravelcardListActivity.this, millis);
            }

            if(to != null && to.length() > 0) {
                if (text.length() > 0) {
                    text += " - ";
                }

                long millis = Clock.parseUtc(to);

                // show the previous day's date when the end time is before noon
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(millis);
                int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
                if (hourOfDay < 12) {
                    millis -= 43200000; // 12h -> previous day
                }

                text += FormatUtils.formatDate(TravelcardListActivity.this, millis);
            }

            timeText.setText(text);
        }

        // Create new views (invoked by the layout manager)
        @Override
        public CardLineViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Create a new view.
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_travelcard_line, viewGroup, false);

            return new CardLineViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(CardLineViewHolder viewHolder, final int position) {
            JSONObject line = null;

            // hide the optional rows until the line type is known
            viewHolder.timeRow.setVisibility(View.GONE);
            viewHolder.valueRow.setVisibility(View.GONE);
            viewHolder.tripRow.setVisibility(View.GONE);
            viewHolder.descriptionText.setVisibility(View.GONE);

            if(lines!=null){
                // optJSONObject gives null for a non-object entry, which leaves that row blank.
                line = lines.optJSONObject(position);
            }

            if(line != null) {
                String type = line.optString("type", "");

                if(type!=null){
                    if(type.equals("time")) {
                        JSONObject time = line.optJSONObject("time");
                        showValidity(time, viewHolder.timeText);
                        viewHolder.timeRow.setVisibility(View.VISIBLE);
                    } else if(type.equals("value")) {
                        String price = formatPrice(line);
                        viewHolder.valueText.setText(price);
                        if(price.isEmpty()){
                            viewHolder.valueRow.setVisibility(View.GONE);
                        }else{
                            viewHolder.valueRow.setVisibility(View.VISIBLE);
                        }
                    } else if(type.equals("series")) {
                        viewHolder.tripRow.setVisibility(View.VISIBLE);
                        String value = getValueText(line);
                        viewHolder.tripsRemainingValue.setText(value);
                    }

                }

                // The description is shown for any line type, including types not handled above.
                String description = line.optString("description", "");
                if(description != null && description.length() > 0){
                    viewHolder.descriptionText.setVisibility(View.VISIBLE);
                    viewHolder.descriptionText.setText(description);
                }

            }

        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {

            if(lines != null){
                return lines.length();
            }

            return 0;
        }

    }


    /**
     * Sends updateCard for the card captured at bind time and reloads the list on success. The
     * shared progress dialog covers the request.
     */
    private class CardActionClickListener implements View.OnClickListener {
        private final String name;
        private final String number;
        private final String type;

        CardActionClickListener(String name, String number, String type) {
            this.name = name;
            this.number = number;
            this.type = type;
        }

        // ========== onClick() → helper ==========
        private void onActionResult(boolean ok, ApiResponse error) {
            // The dialog is dismissed before either outcome. On success, loadCards opens it again
            // for the reload.
            dismissDialog();
            if (error != null) {
                ErrorHelper.handleError(getSupportFragmentManager(), TravelcardListActivity.this, error);
            } else {
                loadCards(); // refresh
            }
        }

        @Override
        public void onClick(View v) {
            showDialog();

            CardActionClickListener self = this;
            PaymentSdk.getInstance().getMetricsAlias().updateCard(name, number, type, (ok, error) -> self.onActionResult(ok, error));
        }

    }


    /**
     * Static, so it holds no reference to the activity; it starts the detail screen from the
     * clicked view's own context.
     */
    private static class TravelcardDetailClickListener implements View.OnClickListener {
        private final String cardId;
        TravelcardDetailClickListener(String cardId) {
            this.cardId = cardId;
        }
        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            Intent intent = new Intent(context, TravelcardDetailActivity.class);

            // The value is a card id, ADD_CARD, or "" depending on the row that bound this
            // listener.
            intent.putExtra("SELECTED_CARD_ID", cardId);
            context.startActivity(intent);
        }

    }

}

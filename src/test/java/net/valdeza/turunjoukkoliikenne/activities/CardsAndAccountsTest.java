package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import net.payiq.vilkku.R;

/** Travel cards and payment accounts, started with their real intents against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardsAndAccountsTest extends Shop {

    private static View row(RecyclerView list, int position) {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private JSONArray cardsOnBackend() {
        call(cb -> sdk.loginConsumer(cb, "tester@example.com", "tester-password", true));
        return sdk.getMetricsAlias().getCards();
    }

    /** Add a card from the list, its number read from an NFC tag; put the second card in use; delete it. */
    @Test
    public void aCardReadFromATagIsStoredUsedAndDeleted() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ActivityController<TravelcardListActivity> controller = Robolectric.buildActivity(TravelcardListActivity.class).setup();
        TravelcardListActivity list = controller.get();
        RecyclerView cards = list.findViewById(R.id.travelcard_list);
        for (String number : new String[]{"1234567", null}) {
            View trailing = row(cards, cards.getAdapter().getItemCount() - 1);
            assertEquals(View.GONE, trailing.findViewById(R.id.use_button).getVisibility());
            trailing.findViewById(R.id.add_new_card).performClick();
            Intent add = shadowOf(list).getNextStartedActivity();
            assertEquals("ADD_CARD", add.getStringExtra("SELECTED_CARD_ID"));
            TravelcardDetailActivity detail = Robolectric.buildActivity(TravelcardDetailActivity.class, add).setup().get();
            EditText numberEdit = detail.findViewById(R.id.travelcard_number_edit);
            if (number == null) {
                detail.findViewById(R.id.button_scan_tc).performClick();
                Intent scan = shadowOf(detail).getNextStartedActivityForResult().intent;
                FoliTravelCardReaderActivity reader = Robolectric.buildActivity(FoliTravelCardReaderActivity.class, scan).setup().get();
                Bundle nfcA = new Bundle();
                nfcA.putShort("sak", (short) 0x08);
                nfcA.putByteArray("atqa", new byte[]{0x04, 0x00});
                Tag tag = Tag.createMockTag(new byte[]{0x04, (byte) 0xA1, 0x3C, 0x7F}, new int[]{TagTechnology.NFC_A, TagTechnology.MIFARE_CLASSIC}, new Bundle[]{nfcA, null}, 0L);
                shadowOf(NfcAdapter.getDefaultAdapter(reader)).dispatchTagDiscovered(tag);
                shadowOf(detail).receiveResult(scan, Activity.RESULT_OK, shadowOf(reader).getResultIntent());
                assertEquals("04A13C7F", numberEdit.getText().toString());
            } else {
                numberEdit.setText(number);
            }
            ((EditText) detail.findViewById(R.id.travelcard_name_edit)).setText("Card " + numberEdit.getText());
            detail.findViewById(R.id.button_save).performClick();
            waitFor(detail::isFinishing);
        }
        JSONArray stored = cardsOnBackend();
        assertEquals(2, stored.length());
        assertEquals("04A13C7F", stored.optJSONObject(1).optString("number"));

        controller.pause().resume();
        waitFor(() -> cards.getAdapter().getItemCount() == 3);
        View second = row(cards, 1);
        assertEquals("Card 04A13C7F", ((TextView) second.findViewById(R.id.card_name_label)).getText().toString());
        assertEquals(list.getString(R.string.travelcard_name_turku), ((TextView) second.findViewById(R.id.card_type)).getText().toString());
        second.findViewById(R.id.use_button).performClick();
        waitFor(() -> "Card 04A13C7F".equals(((TextView) row(cards, 0).findViewById(R.id.card_name_label)).getText().toString()));
        assertEquals("04A13C7F", cardsOnBackend().optJSONObject(0).optString("number"));

        row(cards, 0).findViewById(R.id.edit_details).performClick();
        TravelcardDetailActivity edit = Robolectric.buildActivity(TravelcardDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Card 04A13C7F", ((EditText) edit.findViewById(R.id.travelcard_name_edit)).getText().toString());
        edit.findViewById(R.id.button_delete).performClick();
        waitFor(() -> edit.getSupportFragmentManager().getFragments().size() > 0);
        androidx.fragment.app.DialogFragment confirm = (androidx.fragment.app.DialogFragment) edit.getSupportFragmentManager().getFragments().get(0);
        confirm.getDialog().findViewById(R.id.buttonOk).performClick();
        waitFor(edit::isFinishing);
        stored = cardsOnBackend();
        assertEquals(1, stored.length());
        assertEquals("1234567", stored.optJSONObject(0).optString("number"));
    }

    private java.util.ArrayList<app.model.PaymentAccount> accountsOnBackend() {
        call(cb -> sdk.loginConsumer(cb, "tester@example.com", "tester-password", true));
        return sdk.getApiClient().getAccounts();
    }

    /** Add a credit card account, choose it as the default, then delete it in edit mode. */
    @Test
    public void anAccountAddedCanBeChosenAndDeleted() {
        ConsumerAccountsActivity accounts = Robolectric.buildActivity(ConsumerAccountsActivity.class).setup().get();
        accounts.findViewById(R.id.btnAdd).performClick();
        Intent add = shadowOf(accounts).getNextStartedActivityForResult().intent;
        AddConsumerAccountActivity adding = Robolectric.buildActivity(AddConsumerAccountActivity.class, add).setup().get();
        android.view.ViewGroup types = adding.findViewById(R.id.addPaymentMethodLayout);
        int card = java.util.Arrays.asList(add.getStringArrayExtra("ALLOWED_ACCOUNTS")).indexOf("CREDITCARD");
        assertEquals(add.getStringArrayExtra("ALLOWED_ACCOUNTS").length + 1, types.getChildCount());
        types.getChildAt(card + 1).findViewById(R.id.accountLayout).performClick();
        waitFor(adding::isFinishing);
        shadowOf(accounts).receiveResult(add, shadowOf(adding).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(accounts).getResultCode());
        assertEquals("CREDITCARD", accountsOnBackend().get(1).getAccountType());

        ConsumerAccountsActivity choose = Robolectric.buildActivity(ConsumerAccountsActivity.class).setup().get();
        RecyclerView list = choose.findViewById(R.id.list);
        row(list, 1).findViewById(R.id.accountLayout).performClick();
        waitFor(choose::isFinishing);
        app.model.PaymentAccount chosen = (app.model.PaymentAccount) shadowOf(choose).getResultIntent().getSerializableExtra("SELECTED_ACCOUNT");
        assertEquals("CREDITCARD", chosen.getAccountType());
        assertEquals("CREDITCARD", accountsOnBackend().get(0).getAccountType());

        ConsumerAccountsActivity delete = Robolectric.buildActivity(ConsumerAccountsActivity.class).setup().get();
        RecyclerView rows = delete.findViewById(R.id.list);
        delete.findViewById(R.id.accounts_delete_icon).performClick();
        row(rows, 0).findViewById(R.id.accountLayout).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(1, accountsOnBackend().size());
        assertEquals("IQ_BILLING", accountsOnBackend().get(0).getAccountType());
    }

    /** The account choice for a product leaves out the consumer's account of a type the shop doesn't take, though the product has a price for it. */
    @Test
    public void theAccountChoiceLeavesOutATypeTheShopDoesNotTake() throws Exception {
        JSONArray stored = backend.consumer("tester@example.com").getJSONArray("consumer_account");
        stored.put(new JSONObject().put("type", "IQ_BONUS").put("number", "tester-bonus"));
        try {
            assertEquals(2, accountsOnBackend().size());
            JSONObject priced = product("single-adult").getJson();
            priced.getJSONObject("price").put("IQ_BONUS", 3.2);
            Intent choose = new Intent(RuntimeEnvironment.getApplication(), SelectPaymentPrePurchaseActivity.class)
                    .putExtra("SELECTED_PRODUCTS", new app.model.Product(priced));
            SelectPaymentPrePurchaseActivity accounts = Robolectric.buildActivity(SelectPaymentPrePurchaseActivity.class, choose).setup().get();
            assertEquals(1, ((android.view.ViewGroup) ((android.view.ViewGroup) accounts.findViewById(android.R.id.content)).getChildAt(0)).getChildCount());
        } finally {
            stored.remove(stored.length() - 1);
        }
    }

    /** The caller's types are cut to the merchant's and others can't be chosen; DONT_CHANGE_DEFAULT returns the choice at once. */
    @Test
    public void allowedTypesAreCutToTheMerchantsAndTheDefaultCanStay() {
        Intent cut = new Intent(RuntimeEnvironment.getApplication(), ConsumerAccountsActivity.class)
                .putExtra("ALLOWED_ACCOUNTS", new String[]{"CREDITCARD", "NOPE"});
        ConsumerAccountsActivity accounts = Robolectric.buildActivity(ConsumerAccountsActivity.class, cut).setup().get();
        row(accounts.findViewById(R.id.list), 0).findViewById(R.id.accountLayout).performClick();
        accounts.findViewById(R.id.btnAdd).performClick();
        assertEquals(java.util.Collections.singletonList("CREDITCARD"), java.util.Arrays.asList(
                shadowOf(accounts).getNextStartedActivityForResult().intent.getStringArrayExtra("ALLOWED_ACCOUNTS")));
        assertTrue(!accounts.isFinishing());

        Intent keep = new Intent(cut).putExtra("ALLOWED_ACCOUNTS", new String[]{"IQ_BILLING"}).putExtra("DONT_CHANGE_DEFAULT", true);
        ConsumerAccountsActivity choose = Robolectric.buildActivity(ConsumerAccountsActivity.class, keep).setup().get();
        row(choose.findViewById(R.id.list), 0).findViewById(R.id.accountLayout).performClick();
        assertTrue(choose.isFinishing());
        assertEquals("IQ_BILLING", ((app.model.PaymentAccount) shadowOf(choose).getResultIntent().getSerializableExtra("SELECTED_ACCOUNT")).getAccountType());
    }
}

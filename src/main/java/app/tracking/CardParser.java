package app.tracking;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.callback.ResponseCallback;
import app.core.PaymentSdk;
import app.model.ApiResponse;
import app.user.UserManager;

/**
 * The consumer's travel cards, kept on the backend's consumer under consumer_list_travelcard (each
 * card {id, name, number, type}; the first is the one in use), with the card types the server
 * offers under travelcard_types.
 */
public class CardParser {

    private static final String CARDS = "consumer_list_travelcard";

    public interface CardsCallback {
        void onCards(JSONArray cards, ApiResponse error);
    }

    private static UserManager consumer() {
        return PaymentSdk.getInstance().getApiClient();
    }

    /** The cards of the last consumer reply. */
    public JSONArray getCards() {
        JSONArray cards = consumer().getConsumerData().optJSONArray(CARDS);
        return cards != null ? cards : new JSONArray();
    }

    public static JSONObject findCard(String cardId, JSONArray cards) {
        for (int i = 0; cards != null && i < cards.length(); i++) {
            JSONObject card = cards.optJSONObject(i);
            if (card != null && card.optString("id").equals(cardId)) {
                return card;
            }
        }
        return null;
    }

    public String getCardName(String cardId) {
        JSONObject card = findCard(cardId, getCards());
        return card != null ? card.optString("name", "") : "";
    }

    public ArrayList<String> getCardTypes() {
        ArrayList<String> types = new ArrayList<>();
        JSONArray list = consumer().getConsumerData().optJSONArray("travelcard_types");
        for (int i = 0; list != null && i < list.length(); i++) {
            types.add(list.optString(i));
        }
        return types;
    }

    /** A card can be added when the server offers a type to add. */
    public ArrayList<String> getVendors() {
        return getCardTypes();
    }

    /** Fetches the consumer again; the callback gets the cards, and the error of a failed fetch. */
    public void loadCards(final CardsCallback callback) {
        consumer().loadConsumer(new ResponseCallback() {
            @Override
            public boolean onSuccess(ApiResponse response) {
                callback.onCards(getCards(), null);
                return true;
            }

            @Override
            public boolean onFailure(ApiResponse response) {
                callback.onCards(getCards(), response);
                return false;
            }
        }, new HashMap<>(), "force_skip_cache", false);
    }

    /** Adds the card, or renames the card of that number and type. */
    public void saveCard(String name, String number, String type, PaymentSdk.ReadyCallback callback) {
        try {
            JSONArray cards = without(type + ":" + number);
            cards.put(new JSONObject().put("id", type + ":" + number).put("name", name).put("number", number).put("type", type));
            store(cards, callback);
        } catch (org.json.JSONException e) {
            callback.onReady(false, null);
        }
    }

    /** Puts the card first: the card in use. */
    public void updateCard(String name, String number, String type, PaymentSdk.ReadyCallback callback) {
        JSONObject card = findCard(type + ":" + number, getCards());
        if (card == null) {
            callback.onReady(false, null);
            return;
        }
        JSONArray cards = new JSONArray().put(card);
        JSONArray rest = without(type + ":" + number);
        for (int i = 0; i < rest.length(); i++) {
            cards.put(rest.opt(i));
        }
        store(cards, callback);
    }

    public void deleteCard(String cardId, PaymentSdk.ReadyCallback callback) {
        store(without(cardId), callback);
    }

    private JSONArray without(String cardId) {
        JSONArray cards = new JSONArray();
        JSONArray all = getCards();
        for (int i = 0; i < all.length(); i++) {
            if (!all.optJSONObject(i).optString("id").equals(cardId)) {
                cards.put(all.opt(i));
            }
        }
        return cards;
    }

    private void store(JSONArray cards, final PaymentSdk.ReadyCallback callback) {
        HashMap<String, Object> values = new HashMap<>();
        values.put(CARDS, cards);
        consumer().updateConsumer(response -> {
            callback.onReady(response.isSuccess(), response.isSuccess() ? null : response);
            return true;
        }, values, "force_skip_cache");
    }
}

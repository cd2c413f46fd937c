/*
 * Builds the JSON field lists that describe a product page and starts the intents some fields
 * trigger. expandShopDetails walks a list of section objects. It replaces each shopdetails
 * placeholder with an image, a title, a price marker, buy controls and validity info, and each
 * infodetails placeholder with the validity info alone; every other section is copied through.
 * Fields are JSONObjects with type, style and value, plus optional link and icon-left or
 * icon-right entries, built by the build* helpers from the product object and string resources.
 * buildShopDetailsSection, buildBasicMain and buildHeader produce starting section lists, and
 * openMaps and openLink act on a section's values.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import net.payiq.vilkku.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.security.AccountParser;

public class ShopDetailsBuilder {

    /**
     * The output order for a placeholder is fixed: image, heading, price, the buy entries, then
     * the validity entries, each appended flat rather than nested. Sections that pass through are
     * the same objects as in the input, and buildImageField may modify a section's own image
     * object. Example: [shopdetails, X] with a buyable product gives image, heading, price, buy
     * button, any description, the iconset, then X.
     */
    public static JSONArray expandShopDetails(Context context, JSONArray productSections, JSONObject product) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < productSections.length(); i++) {
            JSONObject section = productSections.optJSONObject(i);
            String type = section.optString("type", "");
            if (type.equals("shopdetails")) {
                JSONObject imageObj = buildImageField(section, product);
                JSONObject headerObj = buildTransportField(product);
                JSONObject priceObj = buildPriceField();
                JSONArray buttonArray = buildBuyFields(context, product);
                JSONArray descriptionArray = buildValidityFields(context, product);
                result.put(imageObj);
                result.put(headerObj);
                result.put(priceObj);
                appendAll(result, buttonArray);
                appendAll(result, descriptionArray);
            } else if (type.equals("infodetails")) {
                JSONArray infodetails = buildValidityFields(context, product);
                appendAll(result, infodetails);
            } else {
                result.put(section);
            }
        }
        return result;
    }

    /**
     * Copies elements one by one. If get throws, copying stops there and the elements already
     * added stay in target.
     */
    private static void appendAll(JSONArray target, JSONArray source) {
        try {
            for (int i = 0; i < source.length(); i++) {
                target.put(source.get(i));
            }
        } catch (JSONException e) {
            Log.e("ContentValues", "Exception  appeding arrays!", e);
        }
    }

    /**
     * A buyable product gets a single buy button. Otherwise the first entry is a heading2 text
     * explaining the reason. A second entry, a button linking to travelcard or usersettings, is
     * added only when the reason starts with require_travelcard_ or equals require_address. The
     * two checks cannot both match, so at most one button follows. A failing put ends the method
     * with whatever was added so far.
     */
    public static JSONArray buildBuyFields(Context context, JSONObject product) {
        JSONArray sections = new JSONArray();
        JSONObject section;
        try {
            boolean buyable = product.optBoolean("buyable", false);
            String buyableReason = product.optString("buyable_reason", "");

            section = new JSONObject();
            section.put("type", "text");

            if (buyable) {
                String valueText = context.getString(R.string.buy_button_title);
                section.put("style", "button");
                section.put("value", valueText);
                JSONObject link = new JSONObject();
                link.put("type", "buy");
                section.put("link", link);
                sections.put(section);
            } else {
                JSONObject info = new JSONObject();
                String valueText = describeBuyReason(buyableReason, context);
                info.put("type", "text");
                info.put("style", "heading2");
                info.put("value", valueText);
                section.put("style", "heading2");
                section.put("link", new JSONObject());
                sections.put(info);
                if (buyableReason.startsWith("require_travelcard_")) {
                    JSONObject link = new JSONObject();
                    section.put("style", "button");
                    link.put("type", "travelcard");
                    section.put("link", link);
                    section.put("value", context.getString(R.string.add_travel_card_title));
                    sections.put(section);
                }
                if (buyableReason.equals("require_address")) {
                    JSONObject link = new JSONObject();
                    section.put("style", "button");
                    link.put("type", "usersettings");
                    section.put("link", link);
                    section.put("value", context.getString(R.string.user_settings));
                    sections.put(section);
                }
            }
        } catch (JSONException e) {
            Log.e("ContentValues", "Exception when creating heading field!", e);
        }
        return sections;
    }

    /**
     * Reason codes are compared exactly, except that any code starting with require_travelcard_
     * shares one message. An empty or unknown code gets the generic not-available text.
     */
    public static String describeBuyReason(String reason, Context context) {
        if (reason.equals("require_real_user")) {
            return context.getString(R.string.require_real_user);
        } else if (reason.startsWith("require_travelcard_")) {
            return context.getString(R.string.product_requires_travelcard);
        } else if (reason.equals("emailverify_pending")) {
            return context.getString(R.string.common_emailverify_pending);
        } else if (reason.equals("require_address")) {
            return context.getString(R.string.require_address);
        } else if (reason.equals("require_app_update")) {
            return context.getString(R.string.require_app_update);
        } else if (reason.equals("not_buyable_now")) {
            return context.getString(R.string.not_buyable_now);
        } else if (reason.equals("too_many_active")) {
            return context.getString(R.string.too_many_active);
        } else if (reason.equals("out_of_stock")) {
            return context.getString(R.string.out_of_stock);
        } else {
            return context.getString(R.string.product_not_available_for_purchase);
        }
    }

    /**
     * optString without a default gives an empty string for a missing key. A missing or empty
     * description therefore returns null, and buildValidityFields leaves it out.
     */
    public static JSONObject buildDescription(JSONObject product) {
        String descriptionText = product.optString("description");
        if (descriptionText == null || descriptionText.isEmpty()) {
            return null;
        }
        JSONObject field = buildInfoField(descriptionText, "about");
        return field;
    }

    /**
     * A bare price marker that carries no value of its own.
     */
    public static JSONObject buildPriceField() {
        JSONObject result = null;
        try {
            result = new JSONObject();
            result.put("type", "price");
        } catch (JSONException e) {
            Log.e("ContentValues", "Exception when creating heading field!", e);
        }
        return result;
    }

    /**
     * Heading1 title from the product name, or empty when the name is absent, with a bus icon from
     * local resources.
     */
    public static JSONObject buildTransportField(JSONObject product) {
        JSONObject result = null;
        try {
            String name = product.optString("name", "");
            result = new JSONObject();
            result.put("type", "text");
            result.put("value", name);
            result.put("style", "heading1");
            JSONObject iconLeft = new JSONObject();
            iconLeft.put("content-type", "localfile");
            iconLeft.put("value", "ic_directions_bus");
            result.put("icon-left", iconLeft);
        } catch (JSONException e) {
            Log.e("ContentValues", "Exception when creating heading field!", e);
        }
        return result;
    }

    /**
     * Chooses the image in this order. First comes the section's own image object, tagged with
     * type image and returned as that same object. Next is a remote file keyed product:<id> when
     * the product has a non-empty id, for example product:42. Last is the bundled
     * purchase-default-image.
     */
    public static JSONObject buildImageField(JSONObject imageHere, JSONObject product) {
        JSONObject result = null;
        try {
            if (imageHere != null) {
                JSONObject image = imageHere.optJSONObject("image");
                if (image != null) {
                    image.put("type", "image");
                    return image;
                }
            }
            String productId = AccountParser.getId(product);
            if (productId != null && !productId.isEmpty()) {
                result = new JSONObject();
                result.put("type", "image");
                result.put("content-type", "x-consumergetfile");
                result.put("value", "product:" + productId);
                result.put("style", "security");
            } else {
                result = new JSONObject();
                result.put("type", "image");
                result.put("content-type", "localfile");
                result.put("value", "purchase-default-image");
            }
        } catch (JSONException e) {
            Log.e("ContentValues", "Exception when creating image field!", e);
        }
        return result;
    }

    /**
     * Generic info-style text row; name gives the local icon file shown on its left.
     */
    public static JSONObject buildInfoField(String about, String name) {
        JSONObject result = null;
        try {
            result = new JSONObject();
            result.put("type", "text");
            result.put("value", about);
            result.put("style", "info");
            JSONObject iconLeft = new JSONObject();
            iconLeft.put("content-type", "localfile");
            iconLeft.put("value", name);
            result.put("icon-left", iconLeft);
        } catch (JSONException e) {
            Log.e("ContentValues", "Exception when creating description field!", e);
        }
        return result;
    }

    /**
     * Returns the optional description row, then one iconset. Its values list gets, in order, the
     * validity duration, the usage period and the trip count, each only when positive. Usage
     * entries are checked only when hasUsagePeriod is true. The iconset is added even when its
     * list stays empty.
     */
    public static JSONArray buildValidityFields(Context context, JSONObject product) {
        JSONArray sections = new JSONArray();

        JSONObject description = buildDescription(product);
        if (description != null) {
            sections.put(description);
        }
        try {
            JSONObject iconsFeed = new JSONObject();
            iconsFeed.put("type", "iconset");
            JSONArray values = new JSONArray();
            // values is attached before it is filled; the entries put below land in this iconset
            // because the object keeps that same array.
            iconsFeed.put("values", values);
            sections.put(iconsFeed);

            long validity = AccountParser.getDuration(product);
            if (validity > 0) {
                JSONObject valueField = buildInfoField(FormatUtils.formatValidity(context, validity), "validity");
                values.put(valueField);
            }
            if (AccountParser.hasUsagePeriod(product)) {
                long minutes = AccountParser.getUsagePeriod(product);
                if (minutes > 0) {
                    JSONObject valueField = buildInfoField(FormatUtils.formatValidity(context, minutes), "ic_date_range");
                    values.put(valueField);
                }
                long trips = AccountParser.getUsageCount(product);
                if (trips > 0) {
                    JSONObject valueField = buildInfoField(Long.toString(trips), "ic_replay");
                    values.put(valueField);
                }
            }
        } catch (JSONException e) {
            Log.e("ContentValues", "Exception when creating description field!", e);
        }
        return sections;
    }

    /**
     * Does nothing unless both latitude and longitude are non-empty. It first targets the Google
     * Maps app with a navigation URI to latitude,longitude, for example
     * google.navigation:q=60.1,24.9. If that app cannot handle it, it falls back to a geo: URI for
     * any map app.
     */
    public static void openMaps(Activity activity, JSONObject section) {
        String latitude = section.optString("latitude");
        String longitude = section.optString("longitude");
        if (!latitude.isEmpty() && !longitude.isEmpty()) {
            String sourceLocation = latitude  + "," + longitude;
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + sourceLocation);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            // resolveActivity returns null when no matching activity is installed, and that
            // selects the fallback.
            if (mapIntent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(mapIntent);
            } else {
                // Fall back to any app that handles geo: URIs
                gmmIntentUri = Uri.parse("geo:" + sourceLocation);
                mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                activity.startActivity(mapIntent);
            }
        }
    }

    /**
     * Opens the section's value with ACTION_VIEW only when some installed activity resolves it;
     * otherwise nothing happens.
     */
    public static void openLink(Activity activity, JSONObject section) {
        String link = section.optString("value");
        if (link != null) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            if (browserIntent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(browserIntent);
            }
        }
    }

    /**
     * A one-element list holding a basic-main section.
     */
    public static JSONArray buildBasicMain() {
        JSONArray sections = new JSONArray();
        try {
            JSONObject basicMain = new JSONObject();
            basicMain.put("type", "basic-main");
            sections.put(basicMain);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sections;
    }

    /**
     * A one-element list holding a shopdetails placeholder, which expandShopDetails later replaces
     * with the full product fields.
     */
    public static JSONArray buildShopDetailsSection() {
        JSONArray sections = new JSONArray();
        JSONObject productSection = new JSONObject();
        try {
            productSection.put("type", "shopdetails");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sections.put(productSection);
        return sections;
    }

    /**
     * A one-element list with a heading1 product name, an about icon on the left and a forward
     * arrow on the right. Unlike buildTransportField, these icons carry no content-type. If
     * building fails, the list is empty.
     */
    public static JSONArray buildHeader(JSONObject product) {
        JSONArray sections = new JSONArray();
        String name = product.optString("name", "");
        try {
            JSONObject headerObj = new JSONObject();
            headerObj.put("type", "text");
            headerObj.put("value", name);
            headerObj.put("style", "heading1");
            JSONObject iconLeft = new JSONObject();
            iconLeft.put("value", "about");
            JSONObject iconRight = new JSONObject();
            iconRight.put("value", "ic_arrow_forward");
            headerObj.put("icon-left", iconLeft);
            headerObj.put("icon-right", iconRight);
        sections.put(headerObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sections;
    }

}

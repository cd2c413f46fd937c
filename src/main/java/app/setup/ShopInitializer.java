package app.setup;

import android.content.Context;

import java.util.ArrayList;
import java.util.Properties;

import app.common.AssetsPropertyReader;
import app.core.PaymentSdk;

/**
 * Points the facade at the chosen region's backend: reads the region files from the assets and
 * hands their api_url, shop_id and shop_password to PaymentSdk.
 */
public class ShopInitializer {

    private static final String REGION_FILES = "**.properties";

    /** Sets up the stored region, or reads the region list when none is chosen yet. */
    public static void initialize(Context context) {
        PaymentSdk sdk = PaymentSdk.getInstance();
        if (sdk.getContext() == null) {
            // Opens the user store, where the chosen region is kept.
            sdk.initialize(context.getApplicationContext(), "", null);
        }
        String regionFile = sdk.getConsumerSecret();
        if (regionFile != null && !regionFile.isEmpty()) {
            setRegion(context, regionFile);
        } else {
            AssetsPropertyReader.getInstance().loadFromAssets(context.getAssets(), REGION_FILES, "");
        }
    }

    public static void refresh(Context context) {
        initialize(context);
    }

    /**
     * Uses the region file (for example "fi.properties"); an empty name takes the only region
     * there is. The chosen file is stored for the next start.
     */
    public static void setRegion(Context context, String regionFile) {
        AssetsPropertyReader reader = AssetsPropertyReader.getInstance();
        reader.loadFromAssets(context.getAssets(), REGION_FILES, regionFile);
        Properties region = reader.getProperties();
        ArrayList<Properties> regions = reader.getRegionList();
        if ((region == null || region.isEmpty()) && !regions.isEmpty()) {
            region = regions.get(0);
        }
        if (region == null || region.getProperty("api_url") == null) {
            return;
        }
        String apiUrl = region.getProperty("api_url");
        PaymentSdk sdk = PaymentSdk.getInstance();
        sdk.initialize(context.getApplicationContext(), apiUrl, null);
        sdk.setApiUrl(apiUrl);
        sdk.initShop(apiUrl, region.getProperty("shop_id"), region.getProperty("shop_password"));
        sdk.getApiClient().setRegistrationId(region.getProperty("filename"));
    }
}

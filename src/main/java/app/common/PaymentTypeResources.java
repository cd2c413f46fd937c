/*
 * Maps payment-type and error-code strings to drawable and string resource ids, in hash maps
 * filled once in the constructor of an eagerly created singleton. Lookups try an exact key first.
 * Credit card subtypes (prefix `CREDITCARD`) and `FPS_` subtypes then fall back to the base
 * `CREDITCARD` or `FPS` entry, and each lookup has its own last default. `setHtmlText` is a static
 * helper for rendering HTML strings into a `TextView`.
 */
package app.common;

import android.content.Context;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import java.util.HashMap;

import net.payiq.vilkku.R;

/**
 * Maps payment types and error codes to logo, name, description and error string resources.
 */
public class PaymentTypeResources {

    /**
     * Keyed by payment type. The three type maps do not cover the same types. For example,
     * `FREE_PRODUCT` has only a name, and `IQ_BILLING` has no description.
     */
    private final HashMap<String, Integer> logoByType
            = new HashMap<>();
    private final HashMap<String, Integer> nameByType
            = new HashMap<>();
    private final HashMap<String, Integer> descByType
            = new HashMap<>();
    /**
     * Several server codes share one message, such as both email-verification codes and both
     * address codes.
     */
    private final HashMap<String, Integer> errorByCode
            = new HashMap<>();

    /**
     * Created when the class loads, so `getInstance` needs no locking and the maps are never
     * changed afterwards.
     */
    private static final PaymentTypeResources instance = new PaymentTypeResources();

    private PaymentTypeResources() {
        // Logos
        logoByType.put( "CREDITCARD", R.drawable.payment_logo_creditcard );
        logoByType.put( "CREDITCARD_ACQUIROPAY", R.drawable.payment_logo_creditcard );
        logoByType.put( "IQ_BILLING", R.drawable.payment_logo_iq_billing );
        logoByType.put( "OPERATOR", R.drawable.payment_logo_sonera );
        logoByType.put( "IQ_BONUS", R.drawable.payment_logo_payiq );
        logoByType.put( "MASTERPASS", R.drawable.payment_logo_masterpass );
        logoByType.put( "PH_MOBILEPAY", R.drawable.payment_logo_danske_mobilepay );
        logoByType.put( "PIVO", R.drawable.payment_logo_pivo );
        logoByType.put( "CREDITCARD_EDENRED", R.drawable.payment_logo_edenred );
        logoByType.put( "FPS", R.drawable.payment_logo_sbp );
        logoByType.put( "PLUSID", R.drawable.payment_logo_plusid );
        logoByType.put( "KEVIN", R.drawable.payment_logo_direct_account_payment );
        logoByType.put( "GIFTCARD_FOLI", R.drawable.foli_giftcard );

        // Names
        nameByType.put( "CREDITCARD", R.string.account_name_creditcard );
        nameByType.put( "CREDITCARD_ACQUIROPAY", R.string.account_name_acquiropay );
        nameByType.put( "PH_MOBILEPAY", R.string.account_name_danske_bank_mobilepay );
        nameByType.put( "IQ_BILLING", R.string.account_name_iqbilling );
        nameByType.put( "OPERATOR", R.string.account_name_operator );
        nameByType.put( "IQ_BONUS", R.string.account_name_iqbonus );
        nameByType.put( "FREE_PRODUCT", R.string.account_name_no_payment );
        nameByType.put( "MASTERPASS", R.string.account_name_masterpass );
        nameByType.put( "PIVO", R.string.account_name_pivo );
        nameByType.put( "CREDITCARD_EDENRED", R.string.account_name_edenred );
        nameByType.put( "FPS", R.string.account_name_fps );
        nameByType.put( "PLUSID", R.string.account_name_plusid );
        nameByType.put( "KEVIN", R.string.account_name_kevin );
        nameByType.put( "GIFTCARD_FOLI", R.string.account_name_gift_card );

        // Descriptions
        descByType.put( "PIVO", R.string.pay_type_choose_pivo );
        descByType.put( "CREDITCARD", R.string.pay_type_choose_creditcard_desc );
        descByType.put( "CREDITCARD_ACQUIROPAY", R.string.pay_type_choose_acquiropay_desc );
        descByType.put( "OPERATOR", R.string.pay_type_choose_mobileoperator_desc );
        descByType.put( "IQ_BONUS", R.string.pay_type_choose_iqbonus );
        descByType.put( "MASTERPASS", R.string.pay_type_choose_masterpass_desc );
        descByType.put( "PH_MOBILEPAY", R.string.pay_type_choose_danske_bank_mobilepay_desc );
        descByType.put( "CREDITCARD_EDENRED", R.string.pay_type_choose_edenred_desc );
        descByType.put( "FPS", R.string.pay_type_choose_fps_desc );
        descByType.put( "PLUSID", R.string.pay_type_choose_plusid_desc );
        descByType.put( "KEVIN", R.string.pay_type_choose_kevin_desc );
        descByType.put( "GIFTCARD_FOLI", R.string.pay_type_choose_gift_card_desc );

        // Error strings
        errorByCode.put( "require_real_user", R.string.require_real_user );
        errorByCode.put( "require_virtual_user", R.string.not_buyable_now );
        errorByCode.put( "require_travelcard", R.string.product_requires_travelcard );
        errorByCode.put( "emailverify_pending", R.string.common_emailverify_pending );
        errorByCode.put( "emailverify_expired", R.string.common_emailverify_pending );
        errorByCode.put( "require_address", R.string.require_address );
        errorByCode.put( "address_recheck", R.string.require_address );
        errorByCode.put( "require_app_update", R.string.require_app_update );
        errorByCode.put( "not_buyable_now", R.string.not_buyable_now );
        errorByCode.put( "too_many_active", R.string.too_many_active );
        errorByCode.put( "meta_product", R.string.not_buyable_now );
    }

    public String getErrorText( String code, Context context ) {
        // Unknown codes, and null (a `HashMap` accepts null lookups), show the generic not-buyable
        // text.
        int resource = R.string.not_buyable_now;
        if( errorByCode.containsKey( code ) ) {
            resource = errorByCode.get( code );
        }
        return context.getResources().getString( resource );
    }

    /**
     * Returns `""` for types with no entry and no matching prefix, such as `IQ_BILLING`. For
     * example, `"CREDITCARD_NETS"` gets the credit card description and `"FPS_SBER"` gets the FPS
     * one. A null type passes `containsKey` and then throws at `startsWith`.
     */
    public String getPayTypeDescription( String type, Context context ) {
        String result = "";
        if( descByType.containsKey( type ) ) {
            result = context.getString( descByType.get( type ) );
        } else {
            if( type.startsWith( "CREDITCARD" ) ) {
                result = context.getString( descByType.get( "CREDITCARD" ) );
            } else if( type.startsWith( "FPS_" ) ) {
                result = context.getString( descByType.get( "FPS" ) );
            }
        }

        return result;
    }

    /**
     * `"CREDITCARD_X"` gets the credit card logo, `"FPS_X"` the FPS logo, and anything else
     * unmapped, such as `FREE_PRODUCT` or `"FPSX"` without the underscore, gets the default
     * `payment_logo_payiq`.
     */
    public int getLogoResource( String type ) {
        if( logoByType.containsKey( type ) ) {
            return logoByType.get( type );
        } else if( type.startsWith( "CREDITCARD" ) ) {
            return logoByType.get( "CREDITCARD" );
        } else if( type.startsWith( "FPS_" ) ) {
            return logoByType.get( "FPS" );
        }
        return R.drawable.payment_logo_payiq;
    }

    public String getAccountName( String type, Context context ) {
        String result;
        if( nameByType.containsKey( type ) ) {
            result = context.getString( nameByType.get( type ) );
        } else if( type.startsWith( "CREDITCARD" ) ) {
            // Builds a suffix from the subtype. `"CREDITCARD_NETS"` becomes `"nets"` and then
            // `"Nets"`, giving `"<card name> (Nets)"`. `"CREDITCARDX"` has no `"CREDITCARD_"` to
            // strip, so it becomes `"Creditcardx"`.
            String id = type.replace( "CREDITCARD_", "" ).toLowerCase();
            id = id.substring( 0, 1 ).toUpperCase() + id.substring( 1 );
            result = context.getString( nameByType.get( "CREDITCARD" ) ) + " (" + id + ")";
        } else if( type.startsWith( "FPS_" ) ) {
            result = context.getString( nameByType.get( "FPS" ) );
        } else {
            // Unmapped types are shown raw instead of failing.
            result = type;
        }
        return result;
    }

    public static PaymentTypeResources getInstance() {
        return instance;
    }

    public static void setHtmlText( String text, TextView view ) {
        // Flag 0 is `HtmlCompat.FROM_HTML_MODE_LEGACY`. The `SPANNABLE` buffer type lets the
        // view's spans be changed later.
        view.setText( ( HtmlCompat.fromHtml( text, 0 ) ), TextView.BufferType.SPANNABLE );
    }
}

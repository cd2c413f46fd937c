package app.common;

import java.util.Currency;

/**
 * Maps ISO 4217 codes to display symbols, adding fallbacks for codes the platform shows as plain
 * letters.
 */
public class CurrencyFormatter {

    /**
     * Returns the symbol for the given ISO 4217 currency code,
     * or an empty string when no code is given.
     */
    public String getCurrencySymbol( String currencyCode ) {
        String symbol;
        if( currencyCode != null && !currencyCode.isEmpty() ) {
            // Throws IllegalArgumentException for a code that is not a known ISO 4217 currency.
            Currency currency = Currency.getInstance( currencyCode );
            // The symbol depends on the default locale, so the same code can give different
            // results on different devices.
            symbol = currency.getSymbol();

            // Special handling for currencies that Android shows as the 3-letter code instead of a symbol
            if( symbol.equals( currencyCode ) ) {
                // Any code not listed below is returned as the code itself, e.g. "SEK" stays
                // "SEK".
                if( currencyCode.equals( "UAH" ) ) {
                    // Ukraina
                    symbol = "₴";
                } else if( currencyCode.equals( "RUB" ) ) {
                    // Venäjän rupla
                    symbol = "₽";
                } else if( currencyCode.equals( "EUR" ) ) {
                    // Euro
                    symbol = "€";
                } else if( currencyCode.equals( "USD" ) ) {
                    // Dollari
                    symbol = "$";
                } else if( currencyCode.equals( "KWD" ) ) {
                    symbol = "KD";
                }
            }
        } else {
            // Null and empty codes both end up here, so callers always get a non-null string.
            symbol = "";
        }
        new StringBuilder()
                .append( currencyCode )
                .append( " " )
                .append( symbol );
        return symbol;
    }
}

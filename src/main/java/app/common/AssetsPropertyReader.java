/*
 * Loads the app's `.properties` files from the APK assets and keeps them in one shared instance,
 * taken through `getInstance`. `loadFromAssets` must run before the getters return data. It fills
 * `regionProperties` with every asset whose name matches a wildcard and has a `region` key, and it
 * sets `properties` to the named main file. `loadFile` reads one asset and ROT13-decodes three
 * keys in place. `findPropertiesForRegion` and `getCountryName` then pick or describe a region
 * file. Most methods are synchronized on the instance, but `loadFile`, `getCountryName`,
 * `getRegionList` and the helpers are not.
 */
package app.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Reads the app's properties files from the assets folder.
 */
public class AssetsPropertyReader {

    /**
     * Region files found by the last wildcard scan. `getRegionList` hands out this same list, not
     * a copy, so a later reload clears it under the caller.
     */
    private final ArrayList<Properties> regionProperties = new ArrayList<>();
    private Properties properties = new Properties();
    private final String tag = "AssetsPropertyReader";
    private static AssetsPropertyReader instance = null;
    /**
     * Together with `currentFile`, this records the arguments of the last load, so
     * `loadFromAssets` can skip work when they are repeated.
     */
    private String wildcard = "";
    private String currentFile = "";

    private AssetsPropertyReader() {
        if( properties == null ) {
            properties = new Properties();
        } else {
            properties.clear();
        }
    }

    private synchronized String getRegionName( Context context, Properties props ) {
        // Try getting the region name as resource
        int resId = -1;
        // `region_string` names a string resource, so the display name can be localised through
        // Android resources.
        String regionKey = props.getProperty( "region_string" );
        String value = regionKey;
        try {
            String packageName = context.getPackageName();
            // If the name matches no resource, `getIdentifier` returns 0 and `getString(0)`
            // throws. The catch leaves `value` as the raw key.
            resId = context.getResources().getIdentifier( regionKey, "string", packageName );
            value = context.getString( resId );
        } catch( Exception ex ) {
            // And fall to next lines
        }
        // Reached with null only when `region_string` is absent and the resource lookup threw, so
        // the plain `region` key is the last choice before an empty string.
        if( value == null ) {
            value = props.getProperty( "region" );
        }
        return ( value != null ? value : "" );
    }

    public static synchronized AssetsPropertyReader getInstance() {
        if( instance == null ) {
            instance = new AssetsPropertyReader();
        }
        return instance;
    }

    public synchronized String getApiUrl() {
        String result = "";
        if( properties != null ) {
            result = properties.getProperty( "api_url" );
        }
        return result;
    }

    public synchronized Properties getProperties() {
        if( properties == null ) {
            return new Properties();
        }
        return properties;
    }

    public synchronized String getPhonePrefix() {
        String result = "";
        if( properties != null ) {
            result = properties.getProperty( "phone_prefix" );
        }
        return result;
    }

    /**
     * Looks up by exact `region` first, then by membership in the comma-separated `countries`
     * list. For example, `"SE"` matches a file with `countries=FI,SE`. The first file in scan
     * order wins. With no match, or a null region, it returns the main properties.
     */
    public synchronized Properties findPropertiesForRegion( String region ) {
        Properties result = properties;
        if (region == null ) {
            return result;
        }

        for( Properties next : regionProperties ) {
            String regionString = next.getProperty( "region");
            if( regionString != null && regionString.equals( region ) ) {
                return next;
            }
            String countryString = next.getProperty( "countries" );
            if( countryString != null ) {
                // The split does no trimming, so `"FI, SE"` yields `" SE"`, which never equals
                // `"SE"`.
                String[] countries = countryString.split( "," );
                for( String country : countries ) {
                    if( country.equals( region ) ) {
                        return next;
                    }
                }
            } else {
                Log.e(tag, "NO countrystring for property : " + next.getProperty( "description" ) );
            }
        }
        return result;
    }

    public String getCountryName( Context context, String regionCode, String lang ) {
        String name = "";
        // `regionCode` is used as the asset name as given. Unlike `loadRegion`, no `.properties`
        // suffix is added.
        Properties props = loadFile(context.getAssets(), regionCode);
        if( props != null ) {
            String region = props.getProperty( "region" );
            // Without a "region" key getRegionName is used. A two-letter region is shown as a
            // country name in lang, e.g. ("fi", "SE") gives the Finnish name for Sweden.
            if( region != null && region.length() == 2) {
                name = new Locale( lang, region ).getDisplayCountry();
            } else {
                name = getRegionName( context, props );
            }
        }
        return name;
    }

    synchronized public void loadFromAssets( AssetManager assetManager, String filenameWildcard, String filename ) {
        // Rescans only when the file name or wildcard differs from the previous call. Repeating
        // the same arguments keeps the loaded data.
        if( !currentFile.equals( filename ) || !wildcard.equals( filenameWildcard ) ) {
            if( properties != null ) {
                properties.clear();
            }
            regionProperties.clear();
            currentFile = filename;
            wildcard = filenameWildcard;
            properties = new Properties();

            // Only `**` is turned into the regex `.*`. Other characters stay regex syntax, so in
            // `"region_**.properties"` the dot matches any character.
            String searchRegex = filenameWildcard.replaceAll("\\*\\*", ".*");
            new StringBuilder()
                .append( "Filename wildcard is : " )
                .append( searchRegex );
            try {
                // `list("")` returns the top level of the assets folder only, so files in
                // subfolders are never scanned.
                for( String file : assetManager.list( "" ) ) {
                    if( file.matches( searchRegex ) ) {
                        Properties props = loadFile( assetManager, file );
                        // Files that fail to load, or that have no `region` key, are left out of
                        // the region list.
                        if( props != null && props.getProperty( "region" ) != null ) {
                            regionProperties.add( props );
                        }
                    }
                }
            } catch( IOException e ) {
                e.printStackTrace();
            }
            // Loaded after the scan and replacing the fresh empty object. If this file fails,
            // `properties` becomes null, which the getters treat as empty.
            properties = loadFile( assetManager, filename );
        }
    }

    public Properties loadFile( AssetManager assetManager, String filename ) {
        if( filename != null && assetManager != null ) {
            new StringBuilder()
                .append( "Open " )
                .append( filename )
                .append( " file" );
            try {
                // The stream is closed in `finally`, so a parse error in `load` does not leak it
                // before the outer catch logs.
                InputStream is = assetManager.open( filename );
                if( is != null ) {
                    Properties props = new Properties();
                    try {
                        props.load( is );
                    } finally {
                        is.close();
                    }
                    // shop_id, shop_password and api_url are stored ROT13-encoded
                    String encryptedShopId = props.getProperty( "shop_id" );
                    String encryptedShopPassword = props.getProperty( "shop_password" );
                    String encryptedApiUrl = props.getProperty( "api_url" );
                    String shopId = rot13( encryptedShopId );
                    String shopPassword = rot13( encryptedShopPassword );
                    String apiUrl = rot13( encryptedApiUrl );
                    props.setProperty( "shop_id", shopId );
                    props.setProperty( "shop_password", shopPassword );
                    props.setProperty( "api_url", apiUrl );
                    // Records which asset the values came from, so callers can tell loaded sets
                    // apart.
                    props.setProperty( "filename", filename );
                    return props;
                }
            } catch( IOException ex ) {
                // Any failure is logged and the method returns null rather than throwing.
                Log.e( tag, "IOException when loading file. " + filename );
            } catch( Exception e ) {
                Log.e( tag, "Error loading properties", e);
            }
        }
        return null;
    }

    public void logProperties( Properties props ) {
        if( props == null ) {
            return;
        }

        new StringBuilder()
            .append( "File version : " )
            .append( props.getProperty( "version" ) );
        new StringBuilder()
            .append( "Description : " )
            .append( props.getProperty( "description" ) );
        new StringBuilder()
            .append( "API URL : " )
            .append( props.getProperty( "api_url" ) );
        new StringBuilder()
            .append( "Shop ID : " )
            .append( props.getProperty( "shop_id" ) );
    }

    /**
     * Shifts ASCII letters 13 places within their case and copies all other characters unchanged.
     * Applying it twice restores the input. For example, `'a'` becomes `'n'`, `'N'` becomes `'A'`,
     * and `'5'` stays `'5'`.
     */
    public String rot13( String stringToRot13 ) {
        StringBuilder result = new StringBuilder();
        for ( int i = 0; i < stringToRot13.length(); i++ ) {
            char c = stringToRot13.charAt( i );
            if ( ( c >= 'a' && c <= 'm' ) || ( c >= 'A' && c <= 'M' ) ) {
                c += 13;
            } else if ( ( c >= 'n' && c <= 'z' ) || ( c >= 'N' && c <= 'Z' ) ) {
                c -= 13;
            }
            result.append( c );
        }
        return result.toString();
    }

    public Properties loadRegion( AssetManager assetManager, String region ) {
        return loadFile( assetManager, region  + ".properties" );
    }

    public ArrayList<Properties> getRegionList() {
        return regionProperties;
    }
}

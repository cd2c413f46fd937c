/*
 * Hashing helpers: hex-encoded HMAC, MD5 hex strings, and a canonical flattening of JSON used to
 * sign an object. signJson turns a JSONObject into a fixed string by sorting keys, skipping "hash"
 * and keys starting with "rp-api-" or "iq-api-", and joining key=value tokens with "*", then
 * computes HMAC-SHA512 over it with the secret. flattenJson, flattenArray and valueToString call
 * each other recursively for nested objects and arrays.
 */
package app.security;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class HashUtil {
    public static String hmacSha512(String value, String secret) {
        return hmac(value, secret, "HmacSHA512");
    }

    /**
     * Key bytes use the platform default charset and the value uses UTF-8. The result is lowercase
     * hex, 128 characters for SHA-512, or "" if MAC setup fails. An empty secret makes
     * SecretKeySpec throw IllegalArgumentException, which is not caught here.
     */
    public static String hmac(String value, String secret, String algorithm) {
        try {
            SecretKeySpec signingKey = new SecretKeySpec(secret.getBytes(), algorithm);
            Mac mac = Mac.getInstance(signingKey.getAlgorithm());
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(value.getBytes("UTF-8"));
            byte[] vB = value.getBytes("UTF-8");
            StringBuilder sb = new StringBuilder();
            sb.append("Data length to cal hash is ").append(vB.length).append(" bytes.");

            return toHex(rawHmac);
        } catch (NoSuchAlgorithmException e) { e.printStackTrace();
        } catch (InvalidKeyException e) { e.printStackTrace();
        } catch (IllegalStateException e) { e.printStackTrace();
        } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        return "";
    }

    public static String signJson( JSONObject json, String secret ) {
        String flattened = flattenJson( json ).trim();
        return hmacSha512( flattened, secret );
    }

    /**
     * Returns null for null input or when MD5 is unavailable; signum 1 keeps the number positive,
     * and toString(16) drops leading zeros, so the result can be shorter than 32 characters.
     */
    public static String md5( String data ) {
        if( data != null ) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.reset();
                md.update(data.getBytes());
                byte[] digest = md.digest();
                BigInteger bigInt = new BigInteger(1,digest);
                String hashtext = bigInt.toString(16);
                return hashtext;
            } catch( NoSuchAlgorithmException nsae ) { nsae.printStackTrace(); }
        }
        return null;
    }

    /**
     * An empty array counts as not holding objects, so flattenJson writes it as "key=".
     */
    static boolean isArrayOfObjects( JSONArray array ) {
        if (array.length() == 0)
            return false;

        for (int i = 0; i < array.length(); i++)
            if (!(array.opt(i) instanceof JSONObject))
                return false;

        return true;
    }

    /**
     * Nested objects add their tokens without the parent key, and the skip rules apply at every
     * depth. Example: {"z":2,"a":"x","hash":"h","o":{"b":1}} gives "a=x*b=1*z=2".
     */
    static String flattenJson(JSONObject json)
    {
        ArrayList<String> tokens = new ArrayList<>();
        List<String> sortedKeys = new ArrayList<>(json.length());

        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String k = it.next();
            sortedKeys.add(k);
        }
        Collections.sort(sortedKeys);

        for (String key : sortedKeys)
        {
            if ("hash".equals(key) || key.startsWith("rp-api-") || key.startsWith("iq-api-"))
                continue;

            Object o = json.opt(key);
            if (o instanceof JSONObject)
            {
                tokens.add(flattenJson( (JSONObject)o) );
            }
            else if( o == null )
            {
                tokens.add( String.format("%s=", key) );
            }
            else if (o instanceof JSONArray)
            {
                JSONArray a = (JSONArray)o;

                // Example: {"l":[{"a":1},{"b":2}]} gives "a=1*b=2" with the key dropped, while
                // {"l":[1,"x",[2,3]]} gives "l=1,x,2,3".
                if (isArrayOfObjects(a))
                {
                    for (int i = 0; i < a.length(); i++)
                        tokens.add( flattenJson( a.optJSONObject(i) ));
                }
                else
                {
                    tokens.add( String.format("%s=%s", key, flattenArray(a)));
                }
            }
            else
            {
                tokens.add(String.format("%s=%s", key, valueToString(o)));
            }
        }
        return TextUtils.join("*", tokens);
    }
    static String valueToString(Object v)
    {
        if (v == null)
            return "null";

        if (v.equals(JSONObject.NULL) )
            return "null";

        return v.toString();
    }
    static String flattenArray(JSONArray array)
    {
        if (array.length() == 0)
            return "";

        StringBuilder b = new StringBuilder();
        for (int i = 0; i < array.length(); i++)
        {
            Object o = array.opt(i);
            if (o instanceof JSONObject)
                b.append(flattenJson((JSONObject) o) );
            else if (o instanceof JSONArray)
                b.append( flattenArray((JSONArray)o) );
            else
                b.append( valueToString(o) );

            if (i + 1 < array.length())
                b.append(",");
        }
        return b.toString();
    }

    /**
     * %02x on a byte prints its unsigned value, so -1 becomes "ff" and every byte adds exactly two
     * characters.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        Formatter formatter = new Formatter(sb);
        for (byte b : bytes) {
            formatter.format("%02x", b);
        }
        formatter.close();
        return sb.toString();
    }
}

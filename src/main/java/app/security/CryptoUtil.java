/*
 * Encrypts and decrypts strings with AES under a key derived from a password by PBKDF2, and
 * carries ciphertext as Base64 text. Both encrypt and decrypt go through deriveAndCrypt, which
 * derives the key again on every call and reuses the single Cipher created in the constructor, so
 * calls on one instance should not overlap across threads.
 */
package app.security;

import android.util.Base64;
import android.util.Log;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import app.crypto.CryptoException;

public class CryptoUtil {

    private static final byte[] saltBytes = "SALT_PLACEHOLDER".getBytes();

    private Cipher cipher;

    /**
     * If Cipher.getInstance fails, the error is only logged and cipher stays null; every later
     * deriveAndCrypt call then fails inside its try block and surfaces as CryptoException.
     */
    public  CryptoUtil() {
        try {
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        } catch (Exception e) {
            Log.e("CryptoUtil", "" + Log.getStackTraceString(e));
        }
    }

    public byte[] deriveAndCrypt( byte[] dataToCrypt, String password, int cryptMode ) throws CryptoException {
        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // 1000 iterations and a 128-bit output give a 16-byte key, which selects AES-128; the
            // same password with the fixed salt always yields the same key, which lets decrypt
            // reverse encrypt.
            KeySpec spec = new PBEKeySpec(password.toCharArray(), saltBytes, 1000, 128);
            SecretKey tmp = keyFactory.generateSecret(spec);
            SecretKey cryptKey = new SecretKeySpec(tmp.getEncoded(), "AES");
            cipher.init(cryptMode, cryptKey);
            byte[] cryptResult = cipher.doFinal(dataToCrypt);
            return cryptResult;
        } catch (Exception e) {
            throw new CryptoException();
        }
    }

    public String decrypt( String dataToCrypt, String password ) {
        byte[] result;
        try {
            // Bad Base64, a null argument or a wrong password all end in the empty-string return
            // below, so callers cannot tell a failure from an empty plaintext.
            result = deriveAndCrypt(Base64.decode(dataToCrypt.getBytes(), Base64.DEFAULT), password, Cipher.DECRYPT_MODE) ;
            if( result != null )
                return new String( result );
        } catch( Exception e ) { }
        return "";
    }

    public String encrypt( String dataToCrypt, String password ) {
        byte[] result;
        try {
            result = deriveAndCrypt(dataToCrypt.getBytes(), password, Cipher.ENCRYPT_MODE) ;
        } catch( CryptoException ce ) {
            Log.e("CryptoUtil", ""+ Log.getStackTraceString(ce) );
            // On failure encrypt returns null, whereas decrypt returns an empty string.
            return null;
        }

        return new String(Base64.encode(result, Base64.DEFAULT));
    }
}

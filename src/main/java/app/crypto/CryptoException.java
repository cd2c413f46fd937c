package app.crypto;

/**
 * Encryption or decryption of a stored value failed.
 */
public class CryptoException extends Exception {
}

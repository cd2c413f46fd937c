/*
 * Callback interface for string results; HttpRequestTask ignores the returned boolean.
 */
package app.common;

public interface ResultCallback {

    boolean onResult(String result);

}

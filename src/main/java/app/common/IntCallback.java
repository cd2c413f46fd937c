/*
 * Single-method callback that returns one int, passed as an error code.
 */
package app.common;

public interface IntCallback {
    void onResult(int errorCode);
}

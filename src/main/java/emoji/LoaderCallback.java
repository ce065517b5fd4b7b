/*
 * Receives either the loaded font bytes or the error that stopped the load.
 */
package emoji;

public interface LoaderCallback {
    void onLoaded(byte[] fontData);

    void onFailed(Throwable error);
}

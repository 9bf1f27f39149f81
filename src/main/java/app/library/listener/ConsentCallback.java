/*
 * A single no-argument callback, onConsentUpdate, that implementers react to.
 */
package app.library.listener;

public interface ConsentCallback {
    void onConsentUpdate();
}

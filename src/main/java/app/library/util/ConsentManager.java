/*
 * Shows a two-button dialog that records the user's ad consent choice in ConsentInformation and
 * then notifies an optional ConsentCallback. Call isConsentRequired first to decide whether to
 * call showConsentForm at all.
 */
package app.library.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.Elrizo.Frees.Notnet.CountryMusic.R;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import app.library.listener.ConsentCallback;

/**
 * Asks the user for ad consent: a dialog with personalised and non-personalised ads. The choice
 * is stored through ConsentInformation, then the callback is told.
 */
public class ConsentManager {

    private final Context context;
    private final ConsentCallback callback;

    public ConsentManager(Context context, ConsentCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public boolean isConsentRequired() {
        // This is true when the request's location is in the EEA or is not known.
        return ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
    }

    public void showConsentForm() {
        // AlertDialog is cancelable by default, so dismissing it with back or an outside tap
        // stores nothing and calls no callback.
        new AlertDialog.Builder(context)
                .setTitle(R.string.consent_title)
                .setMessage(R.string.consent_message)
                .setPositiveButton(R.string.consent_personalized, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        update(ConsentStatus.PERSONALIZED);
                    }
                })
                .setNegativeButton(R.string.consent_non_personalized, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        update(ConsentStatus.NON_PERSONALIZED);
                    }
                })
                .show();
    }

    private void update(ConsentStatus status) {
        // The status is saved before the callback runs, so the callback already sees the new
        // choice.
        ConsentInformation.getInstance(context).setConsentStatus(status);
        // The callback may be null, and then the choice is only stored.
        if (callback != null) {
            callback.onConsentUpdate();
        }
    }
}

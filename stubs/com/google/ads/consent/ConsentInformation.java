// Stand-in for the ads consent SDK's ConsentInformation (that SDK is not served by any registry
// here): keeps the consent status in SharedPreferences and always reports consent as required.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

/** The stored ad consent status, UNKNOWN until one is set. */
public class ConsentInformation {

    private static final String NAME = "consent";
    private static final String STATUS = "consent_status";

    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString(STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status) {
        preferences.edit().putString(STATUS, status.name()).apply();
    }

    /** Whether consent is asked for; the stand-in always answers true. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}

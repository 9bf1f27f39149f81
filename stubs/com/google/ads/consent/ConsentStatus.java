// Stand-in for the ads consent SDK's ConsentStatus (that SDK is not served by any registry here).
package com.google.ads.consent;

/** The user's ad consent: not yet given, non-personalised ads, or personalised ads. */
public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}

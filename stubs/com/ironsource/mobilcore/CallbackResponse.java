/*
 * Stand-in for the mobileCore ad SDK, which no registry serves: the callback that an interstitial
 * reports to, with only the members that the app calls.
 */
package com.ironsource.mobilcore;

public interface CallbackResponse {

    /**
     * The stand-in never shows an ad, so it only ever reports that none was shown.
     */
    enum TYPE {
        INTERSTITIAL_NOT_SHOWN
    }

    void onConfirmation(TYPE type);
}

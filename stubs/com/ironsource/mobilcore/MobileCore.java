/*
 * Stand-in for the mobileCore ad SDK, which no registry serves. It holds only the members that
 * the app calls and has no ads: an interstitial reports to its callback at once, and the native
 * ads adapter fills its ad rows with the app's own row layout.
 */
package com.ironsource.mobilcore;

import android.app.Activity;
import android.widget.ListAdapter;

public final class MobileCore {

    public enum LOG_TYPE {
        DEBUG
    }

    public enum AD_UNITS {
        INTERSTITIAL, NATIVE_ADS
    }

    public enum AD_UNIT_SHOW_TRIGGER {
        APP_START, BUTTON_CLICK
    }

    private MobileCore() {
    }

    /**
     * There is no ad service to connect to, so there is nothing to set up.
     */
    public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
    }

    public static void setNativeAdsBannerSupport(boolean supported) {
    }

    public static void showInterstitial(Activity activity, AD_UNIT_SHOW_TRIGGER trigger, CallbackResponse callback) {
        showInterstitial(activity, callback);
    }

    public static void showInterstitial(Activity activity, CallbackResponse callback) {
        if (callback != null) {
            callback.onConfirmation(CallbackResponse.TYPE.INTERSTITIAL_NOT_SHOWN);
        }
    }

    public static NativeAdsAdapter buildNativeAdsAdapter(Activity activity, ListAdapter adapter, int adLayoutId) {
        return new NativeAdsAdapter(activity, adapter, adLayoutId);
    }
}

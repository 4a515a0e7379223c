/*
 * Initializes Flurry analytics and the CustomWifiManager singleton once, when the application
 * process starts.
 */
package us.cyrinia.wifiscananalyzer;

import android.app.Application;

import com.flurry.android.FlurryAgent;

public class WifiApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();

        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

        CustomWifiManager.getInstance().init(this);
    }
}

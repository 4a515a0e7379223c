/*
 * Gives each test a fixed pair of networks and helpers that set the shadows' scan list and
 * connection, start MainActivity, fetch its pages by index and step the main looper. The app picks
 * up a change of scan or connection on a later check, not at once, so tests follow each change
 * with idle. clearStatics runs after every test so the next test starts without the last one's
 * manager and bus.
 */
package us.cyrinia.wifiscananalyzer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Base of the app's tests. Robolectric's Wi-Fi and connectivity managers stand in for the radio:
 * these helpers set what they report and move the clock, so the app's own scan loop runs. The
 * app's statics are cleared after each test, since Robolectric only renews the Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Radio {

    /** The network that tests connect to, and another one nearby. */
    protected final ScanResult home = network("Home", "aa:aa:aa:aa:aa:01", -50, 2437);
    protected final ScanResult near = network("Near", "aa:aa:aa:aa:aa:02", -55, 2412);

    @After
    public void clearStatics() throws Exception {
        // Sets both static fields to null by reflection. This drops the CustomWifiManager and the
        // EventBus default kept from the previous test, including that test's frame count and
        // subscribers. greenrobot's getDefault builds a new bus whenever its field is null.
        for (Field field : new Field[] {CustomWifiManager.class.getDeclaredField("instance"),
                EventBus.class.getDeclaredField("defaultInstance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Starts the launcher activity and lays out its pages; a paused vsync lets the clock move only by idle(). */
    static MainActivity start() {
        ShadowChoreographer.setPaused(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle rounds up to whole steps, so these 20 ms still run one full 100 ms step.
        idle(20);
        return activity;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(MainActivity activity, int position) {
        // Relies on the fragment manager listing every pager fragment in page order: 0 networks, 1
        // graph, 2 gauge, 3 offers.
        return (T) activity.getSupportFragmentManager().getFragments().get(position);
    }

    static ScanResult network(String ssid, String bssid, int level, int frequency) {
        // Every network gets the same WPA2 capability string, which NetworksTest expects to see in
        // each row.
        return ShadowScanResult.newInstance(ssid, bssid, "[WPA2-PSK-CCMP]", level, frequency);
    }

    static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** The networks that the following scans find. */
    static void scan(ScanResult... networks) {
        shadowOf(wifi()).setScanResults(Arrays.asList(networks));
    }

    /** Joins the given network, or leaves Wi-Fi unconnected when it is null. */
    static void connect(ScanResult network) {
        // An empty WifiInfo stands for no connection. Connectivity still reports the Wi-Fi network
        // as available, marked CONNECTED or DISCONNECTED. The connected case adds the fixed MAC
        // address and 72 Mb/s link speed that the header test expects.
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (network != null) {
            shadowOf(info).setSSID(network.SSID);
            shadowOf(info).setBSSID(network.BSSID);
            shadowOf(info).setMacAddress("02:00:00:12:34:56");
            shadowOf(info).setLinkSpeed(72);
            shadowOf(info).setRssi(network.level);
        }
        shadowOf(wifi()).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null,
                ConnectivityManager.TYPE_WIFI, 0, true,
                network != null ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Moves the clock in small steps: each step runs only what is due by its end. */
    static void idle(long millis) {
        // Rounds up to whole 100 ms steps, so idle(150) runs two steps, 200 ms in all.
        for (long step = 0; step < millis; step += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static int frame() {
        // The shared manager's scan frame counter, which tests compare before and after idling.
        return CustomWifiManager.getInstance().getCurrentFrame();
    }
}

/*
 * Checks the networks page. The connected network sits in a header showing its MAC, link speed,
 * level, frequency, channel and a connected mark. The other scanned networks fill the list with
 * their BSSID, capabilities and a coloured signal bar. Further tests cover Wi-Fi going off, a
 * disconnect with Wi-Fi on, a network missing for thirty scans, a network that returns, and the
 * channel table.
 */
package us.cyrinia.wifiscananalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.ScanResult;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;

public class NetworksTest extends Radio {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Identifies the bar's colour by the drawable resource that Robolectric recorded it was
     * created from.
     */
    private static int bar(View view) {
        return shadowOf(((ProgressBar) view.findViewById(R.id.progressBar)).getProgressDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheConnectedNetworkAboveTheOthers() {
        ScanResult[] others = {near, network("Mid", "aa:aa:aa:aa:aa:03", -75, 2462), network("Far", "aa:aa:aa:aa:aa:04", -90, 2484)};
        // Bars match the networks by index: -55 dBm is green, -75 yellow and -90 red. The header's
        // -50 dBm is green as well.
        int[] bars = {R.drawable.progress_green, R.drawable.progress_yellow, R.drawable.progress_red};
        scan(home, others[0], others[1], others[2]);
        connect(home);
        MainFragment page = page(start(), 0);
        idle(2000);

        View header = page.connectedWifiParentLayout;
        assertEquals("Home", text(header, R.id.wifiId));
        // The header shows the MAC address that Radio.connect sets, not the BSSID, along with its
        // 72 Mb/s link speed.
        assertEquals("02:00:00:12:34:56", text(header, R.id.wifiMac));
        assertEquals("72 Mb/s", text(header, R.id.wifiModes));
        assertEquals("-50 dBm", text(header, R.id.wifiDBM));
        assertEquals("Freq: 2437 MHz", text(header, R.id.wifiFreq));
        assertEquals("Chn: 6", text(header, R.id.wifiChannel));
        assertEquals(View.VISIBLE, header.findViewById(R.id.wifiConnected).getVisibility());
        assertEquals(R.drawable.progress_green, bar(header));

        ListView list = page.listViewWifi;
        assertEquals(3, list.getAdapter().getCount());
        // Each row is matched to its network by SSID, since the list order is not fixed. A row
        // with an unknown SSID leaves expected null and fails at the BSSID check.
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            ScanResult expected = null;
            for (int j = 0; j < 3; j++) {
                if (others[j].SSID.equals(text(row, R.id.wifiId))) {
                    expected = others[j];
                    assertEquals(bars[j], bar(row));
                }
            }
            assertEquals(expected.BSSID, text(row, R.id.wifiMac));
            assertEquals("[WPA2-PSK-CCMP]", text(row, R.id.wifiModes));
            assertEquals("Freq: " + expected.frequency + " MHz", text(row, R.id.wifiFreq));
            assertEquals("Chn: " + CustomWifiManager.getChannelFromFrequency(expected.frequency), text(row, R.id.wifiChannel));
            assertEquals(expected.level + " dBm", text(row, R.id.wifiDBM));
            assertEquals(View.GONE, row.findViewById(R.id.wifiConnected).getVisibility());
        }
    }

    @Test
    public void wifiOffChecksAgainEverySecondAndClearsThePage() {
        scan(home, near);
        connect(home);
        MainFragment page = page(start(), 0);
        idle(2000);
        assertEquals(1, page.listViewWifi.getAdapter().getCount());

        // With Wi-Fi off, the frame counter must stay still for 5 s while the page shows its
        // not-connected texts and an empty list. Within 1.1 s of Wi-Fi coming back, a new frame
        // must have run.
        wifi().setWifiEnabled(false);
        connect(null);
        idle(1500);
        int frame = frame();
        idle(5000);
        assertEquals(frame, frame());
        assertEquals("Not connected", text(page.connectedWifiParentLayout, R.id.wifiId));
        assertEquals("Freq: N/A MHz", text(page.connectedWifiParentLayout, R.id.wifiFreq));
        assertEquals(0, page.listViewWifi.getAdapter().getCount());

        wifi().setWifiEnabled(true);
        idle(1100);
        assertTrue(frame() > frame);
    }

    @Test
    public void aDisconnectWithWifiOnListsTheFormerNetwork() {
        connect(home);
        scan(home, near);
        MainFragment page = page(start(), 0);
        idle(1000);
        // Dropping the connection with Wi-Fi still on moves Home out of the header and into the
        // list beside Near, giving two rows.
        connect(null);
        idle(1000);
        assertEquals("Not connected", text(page.connectedWifiParentLayout, R.id.wifiId));
        assertEquals(2, page.listViewWifi.getAdapter().getCount());
    }

    @Test
    public void aNetworkGoneForThirtyScansLeavesTheList() {
        connect(home);
        scan(home, near);
        MainFragment page = page(start(), 0);
        idle(1000);
        scan(home);
        // Near is still listed after 30 more frames without it. The test expects exactly one
        // further frame within the next 600 ms, and that frame, the 31st, removes Near.
        int gone = frame();
        while (frame() < gone + 30) {
            idle(100);
        }
        assertEquals(1, page.listViewWifi.getAdapter().getCount());
        idle(600);
        assertEquals(gone + 31, frame());
        assertEquals(0, page.listViewWifi.getAdapter().getCount());
    }

    @Test
    public void aNetworkThatReturnsShowsItsSignalAgain() {
        connect(home);
        scan(home, near);
        ListView list = ((MainFragment) page(start(), 0)).listViewWifi;
        idle(1000);
        scan(home);
        idle(1500);
        // While Near is missing, its row stays but shows N/A. Once Near is scanned again, the same
        // single row shows -55 dBm and no duplicate row is added.
        assertEquals("N/A", text(list.getAdapter().getView(0, null, list), R.id.wifiDBM));
        scan(home, near);
        idle(1500);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("-55 dBm", text(list.getAdapter().getView(0, null, list), R.id.wifiDBM));
    }

    @Test
    public void channelTable() {
        // Frequencies outside the 2.4 GHz table, such as 5180, give -1. Channel 6 maps back to
        // 2437 MHz.
        assertEquals(1, CustomWifiManager.getChannelFromFrequency(2412));
        assertEquals(14, CustomWifiManager.getChannelFromFrequency(2484));
        assertEquals(-1, CustomWifiManager.getChannelFromFrequency(5180));
        assertEquals(Integer.valueOf(2437), CustomWifiManager.getFrequencyFromChannel(6));
    }
}

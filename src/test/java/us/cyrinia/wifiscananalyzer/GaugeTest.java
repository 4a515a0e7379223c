/*
 * Checks the gauge page. Picking a network in its spinner moves the needle and the dBm readout to
 * that network. The readout turns to "No signal" when the picked network drops out of the scans or
 * Wi-Fi goes off. Networks are found by their SSID text, so the spinner's order is never assumed.
 */
package us.cyrinia.wifiscananalyzer;

import static org.junit.Assert.assertEquals;

import android.net.wifi.ScanResult;
import android.widget.TextView;

import org.junit.Test;

public class GaugeTest extends Radio {

    /**
     * Matches the SSID that WifiSpinnerAdapter writes into each drop-down row, selects that row
     * and lets 100 ms run so the gauge can react. A name with no row leaves the selection as it
     * was.
     */
    private static GaugeFragment pick(GaugeFragment gauge, String ssid) {
        for (int i = 0; i < gauge.spinner.getCount(); i++) {
            if (ssid.equals(((TextView) gauge.adapter.getDropDownView(i, null, gauge.spinner)).getText().toString())) {
                gauge.spinner.setSelection(i);
                idle(100);
            }
        }
        return gauge;
    }

    @Test
    public void turnsTheNeedleToThePickedNetwork() {
        scan(network("Mid", "aa:aa:aa:aa:aa:03", -70, 2462), network("Strong", "aa:aa:aa:aa:aa:05", -30, 2412),
                network("Weak", "aa:aa:aa:aa:aa:06", -120, 2422));
        GaugeFragment gauge = page(start(), 2);
        idle(1000);
        assertEquals(3, gauge.spinner.getCount());

        assertEquals(0, pick(gauge, "Mid").gaugePosition);
        assertEquals("-70 dBm", gauge.signalText.getText().toString());
        assertEquals(110, pick(gauge, "Strong").gaugePosition);
        assertEquals("-30 dBm", gauge.signalText.getText().toString());
        assertEquals(-110, pick(gauge, "Weak").gaugePosition);
        assertEquals("-120 dBm", gauge.signalText.getText().toString());
    }

    @Test
    public void showsNoSignalWhenThePickedNetworkGoesOrWifiDisconnects() {
        connect(home);
        scan(home, near);
        GaugeFragment gauge = page(start(), 2);
        idle(1000);
        pick(gauge, "Near");
        assertEquals("-55 dBm", gauge.signalText.getText().toString());
        scan(home);
        idle(1000);
        assertEquals("No signal", gauge.signalText.getText().toString());

        pick(gauge, "Home");
        assertEquals("-50 dBm", gauge.signalText.getText().toString());
        // Turns the radio off and reports no connection together. The 1.5 s wait covers the app's
        // next check, after which the readout must have gone.
        wifi().setWifiEnabled(false);
        connect(null);
        idle(1500);
        assertEquals("No signal", gauge.signalText.getText().toString());
    }
}

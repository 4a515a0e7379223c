/*
 * Checks the graph page. Each scanned network gets a button labelled with its SSID and a line
 * series in the same colour. That series holds one point per scan frame, at the network's level,
 * and the button hides and shows it. A network that misses a scan and is then seen again gets a
 * second series instead of extending its first one.
 */
package us.cyrinia.wifiscananalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.wifi.ScanResult;
import android.widget.TextView;

import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.util.Iterator;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.junit.Test;

public class GraphTest extends Radio {

    private final ScanResult far = network("Far", "aa:aa:aa:aa:aa:04", -90, 2484);

    private GraphFragment started() {
        scan(near, far);
        return page(start(), 1);
    }

    @Test
    public void drawsALinePerNetworkAndItsButtonTogglesIt() {
        GraphFragment graph = started();
        idle(2000);
        // The frames CustomWifiManager has counted so far equal the points that each steady
        // network should have plotted.
        int scans = frame();

        assertEquals(2, graph.topLayout.getChildCount());
        for (ScanResult network : new ScanResult[] {near, far}) {
            TextView label = (TextView) graph.buttonHashMap.get(network.BSSID).getChildAt(1);
            assertEquals(network.SSID, label.getText().toString());
            List<LineGraphSeries<DataPoint>> series = graph.seriesMap.get(network.BSSID);
            assertEquals(1, series.size());
            assertEquals(label.getCurrentTextColor(), series.get(0).getColor());
            int points = 0;
            // Counts the points with x between 0 and 1000. Each point must sit at the network's
            // fixed level, with no tolerance.
            for (Iterator<DataPoint> it = series.get(0).getValues(0, 1000); it.hasNext(); points++) {
                assertEquals(network.level, it.next().getY(), 0);
            }
            assertEquals(scans, points);
        }
        assertEquals(2, graph.graphView.getSeries().size());

        FancyButton button = graph.buttonHashMap.get(near.BSSID);
        button.performClick();
        assertEquals(1, graph.graphView.getSeries().size());
        assertFalse(graph.graphView.getSeries().contains(graph.seriesMap.get(near.BSSID).get(0)));
        button.performClick();
        assertEquals(2, graph.graphView.getSeries().size());
    }

    @Test
    public void aNetworkThatComesBackGetsANewLine() {
        GraphFragment graph = started();
        idle(1000);
        // Far alone for a second breaks Near's line, so Near's return starts a second series while
        // Far keeps one. The graph then holds three series.
        scan(far);
        idle(1000);
        scan(near, far);
        idle(1000);
        assertEquals(2, graph.seriesMap.get(near.BSSID).size());
        assertEquals(1, graph.seriesMap.get(far.BSSID).size());
        assertEquals(3, graph.graphView.getSeries().size());
    }
}

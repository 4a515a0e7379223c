/*
 * Tracks one access point across scans: its BSSID, its latest ScanResult, the scan frame in which
 * it was last seen, and a color taken in turn from a palette shared by all instances. setAvailable
 * records a sighting in a frame. validCounter goes up each time the entry is seen again after
 * being marked unavailable, so getCombinedUniqueIdent gives a different key for each stretch of
 * visibility.
 */
package us.cyrinia.wifiscananalyzer;

import android.graphics.Color;
import android.net.wifi.ScanResult;

import java.util.Random;

public class CustomWifiInfo {

    public static final int[] colors = {Color.BLUE, Color.GREEN, Color.RED,
            Color.YELLOW,
            Color.parseColor("#33CC33"),
            Color.parseColor("#CCCC00"),
            Color.parseColor("#FF9900"),
            Color.parseColor("#FF0000"),
            Color.parseColor("#00CCFF"),
            Color.parseColor("#FF66FF"),
            Color.parseColor("#9966FF"),
            Color.parseColor("#0099CC"),
            Color.parseColor("#9900CC"),
            Color.parseColor("#CC3300"),
            Color.parseColor("#00FFFF")};

    private static final Random rng = new Random();
    /**
     * Shared by every instance: the index of the next palette entry, kept within
     * 0..colors.length-1.
     */
    private static int colorOffset = 0;
    public String BSID;
    /**
     * A new entry starts as available, so its first setAvailable call leaves validCounter at 0.
     */
    public boolean isCurrentlyAvailable = true;
    public ScanResult lastScanResult;
    public int lastUpdateFrame = 0;
    /**
     * Counts reappearances. For example, an entry that is seen, then missed, then seen again ends
     * with 1.
     */
    public int validCounter = 0;
    public CustomWifiInfo(){
        color = getNextColor();
    }
    // Hands out the palette colors in turn, wrapping around at the end
    public static int getNextColor() {
        int color = colors[0];
        try {
            color = colors[colorOffset];
            colorOffset++;
            if (colorOffset >= colors.length) {
                colorOffset = 0;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return color;
    }
    public boolean showOnGraph = true;
    public void setAvailable(int currentFrame) {
        // Only a switch from unavailable to available counts; repeated sightings in consecutive
        // frames leave the counter unchanged.
        if (isCurrentlyAvailable == false) {
            validCounter++;
        }
        isCurrentlyAvailable = true;
        lastUpdateFrame = currentFrame;
    }
    /**
     * Field initializers run before the constructor body, so getNextColor() always replaces this
     * value.
     */
    public int color = Integer.MIN_VALUE;

    public String getCombinedUniqueIdent() {
        // With BSID "X" and a counter of 2, this gives "X-2", so each reappearance yields a new
        // key.
        return BSID + "-" + validCounter;
    }

    public int getColor() {
        return color;
    }
}

/*
 * Plots each scanned network's signal level over time as colored line series, with a row of
 * buttons, one per BSSID, to show or hide that network's lines. Each ScanResultMessage moves the
 * shared x value `time` on by one and adds a point for each network that is currently available.
 * Series are keyed in two ways: dataMap by BSSID plus reappearance counter, so a network that
 * returns starts a new line instead of bridging the gap, and seriesMap by BSSID, which gathers all
 * of a network's lines for the button toggle. Buttons are hidden while the manager reports a
 * network as old.
 */
package us.cyrinia.wifiscananalyzer;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.wefika.flowlayout.FlowLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

public class GraphFragment extends Fragment{

    /**
     * Icon strings for a network's shown and hidden states.
     */
    private static final String BTN_CIRCLE_FULL = "\uf111";
    private static final String BTN_CIRCLE_EMPTY = "\uf1db";

    @InjectView(R.id.wifiNames)
    FlowLayout topLayout;

    @InjectView(R.id.graph)
    GraphView graphView;

    /**
     * Keyed by BSID, so each network gets one button.
     */
    HashMap<String,FancyButton> buttonHashMap = new HashMap<String, FancyButton>();
    /**
     * Keyed by getCombinedUniqueIdent: one series per stretch of visibility.
     */
    HashMap<String,LineGraphSeries<DataPoint>> dataMap = new HashMap<String, LineGraphSeries<DataPoint>>();
    /**
     * Keyed by BSID: every series a network has had, so hiding or showing covers all of them.
     */
    HashMap<String,ArrayList<LineGraphSeries<DataPoint>>> seriesMap = new HashMap<String, ArrayList<LineGraphSeries<DataPoint>>>();

    /**
     * The x coordinate, one step per scan event.
     */
    int time = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.graphfragment, container, false);
        ButterKnife.inject(this, rootView);

        graphView.setTitle("WiFi signal around you");
        graphView.getViewport().setScalable(true);
        graphView.getViewport().setScrollable(true);
        // The y axis is fixed to -101..-20 dBm. The x axis opens on the window 0..25 and can be
        // scrolled or scaled.
        graphView.getViewport().setYAxisBoundsManual(true);
        graphView.getViewport().setMinY(-101);
        graphView.getViewport().setMaxY(-20);

        graphView.getViewport().setXAxisBoundsManual(true);
        graphView.getViewport().setMinX(0);
        graphView.getViewport().setMaxX(25);

        graphView.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter(){
            @Override
            public String formatLabel(double value, boolean isValueX) {
                // X labels are left blank and y labels get a " dB " suffix, so -60 becomes "-60 dB
                // ".
                return (isValueX ? "":(super.formatLabel(value, isValueX)+" dB "));
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events can arrive across view
        // recreation.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(CustomWifiManager.ScanResultMessage eventMessage){
        dataReceived(eventMessage.infoMap);
    }

    private FancyButton addWifiButton(final CustomWifiInfo info){
        final FancyButton button = new FancyButton(getActivity());
        // Every entry in the manager's map has lastScanResult set when it is first added.
        button.setText(info.lastScanResult.SSID);
        button.setBackgroundColor(Color.parseColor("#40474A"));
        button.setFocusBackgroundColor(Color.parseColor("#B0BEC5"));
        button.setTextColor(info.getColor());
        button.setTextSize(13);
        button.setRadius(30);
        button.setIconResource(info.showOnGraph? BTN_CIRCLE_FULL : BTN_CIRCLE_EMPTY);
        button.setIconPosition(1);
        button.setIconPadding(4,4,4,4);
        // The tag stores the shown state as a Boolean; onButtonPress reads it and flips it.
        button.setTag(info.showOnGraph);


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonPress(button, info);
            }
        });
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(4, 4, 4, 4);
        topLayout.addView(button, params);
        // Recorded so dataReceived does not create a second button for the same network.
        buttonHashMap.put(info.BSID, button);
        return button;
    }

    // Toggles whether this network's series are shown on the graph
    private void onButtonPress(FancyButton button, CustomWifiInfo info){
        // Unboxes the Boolean stored by addWifiButton; true means the lines are currently shown.
        boolean currentState = (boolean)button.getTag();
        button.setTag(!currentState);

        if (currentState == true){
            info.showOnGraph = false;
            button.setIconResource(BTN_CIRCLE_EMPTY);
            hideSeriesForWifi(info);
        }else{
            info.showOnGraph = true;
            button.setIconResource(BTN_CIRCLE_FULL);
            showSeriesForWifi(info);
        }
    }

    /**
     * Removes every series for the BSSID, including those from earlier reappearances. They stay in
     * dataMap and seriesMap, so showing them again restores their data.
     */
    private void hideSeriesForWifi(CustomWifiInfo info){
        ArrayList<LineGraphSeries<DataPoint>> seriesArrayList = seriesMap.get(info.BSID);
        if (seriesArrayList != null){
            for (LineGraphSeries<DataPoint> series : seriesArrayList){
                graphView.removeSeries(series);
            }
        }
    }

    private void showSeriesForWifi(CustomWifiInfo info){
        ArrayList<LineGraphSeries<DataPoint>> seriesArrayList = seriesMap.get(info.BSID);
        if (seriesArrayList != null){
            for (LineGraphSeries<DataPoint> series : seriesArrayList){
                graphView.addSeries(series);
            }
        }
    }

    private void dataReceived(Map<String,CustomWifiInfo> resultList) {
        time++;
        // The same singleton that posts the scan events.
        CustomWifiManager manager = CustomWifiManager.getInstance();
        for (CustomWifiInfo res : resultList.values()) {
            // After a reappearance the counter has changed, so this lookup misses and a new series
            // is created below.
            LineGraphSeries<DataPoint> series = dataMap.get(res.getCombinedUniqueIdent());
            boolean isOld = manager.isOld(res);
            FancyButton btn = buttonHashMap.get(res.BSID);

            if (btn == null){
                btn = addWifiButton(res);
            }
            // Hides buttons for networks unseen for more than 30 frames and shows them again once
            // they return.
            if (isOld && btn.getVisibility() != View.GONE) {
                btn.setVisibility(View.GONE);
            }else if (!isOld && btn.getVisibility() == View.GONE){
                btn.setVisibility(View.VISIBLE);
            }

            // An unavailable network gets no point, so its current line ends here.
            if (!res.isCurrentlyAvailable) {
                continue;
            }

            // A network that reappears gets a new series, keyed by its BSSID and counter
            if (series == null){
                series = new LineGraphSeries<DataPoint>();
                series.setTitle(res.getCombinedUniqueIdent());
                series.setColor(res.getColor());
                series.setThickness(4);
                dataMap.put(res.getCombinedUniqueIdent(),series);
                ArrayList<LineGraphSeries<DataPoint>> seriesArrayList = seriesMap.get(res.BSID);
                if (seriesArrayList == null){
                    seriesArrayList = new ArrayList<LineGraphSeries<DataPoint>>();
                    seriesMap.put(res.BSID,seriesArrayList);
                }
                if (!seriesArrayList.contains(series)){
                    seriesArrayList.add(series);
                }

                // Series for hidden networks are still created and filled, so toggling them on
                // shows their full history.
                if (res.showOnGraph){
                    graphView.addSeries(series);
                }
            }
            // Appends (time, dBm), for example (3, -67). The true argument scrolls the view to the
            // newest point, and 50 caps the series at its latest 50 points.
            series.appendData(new DataPoint(time,res.lastScanResult.level),true,50);
        }
    }

}

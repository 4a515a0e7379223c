/*
 * Process-wide singleton that runs repeated Wi-Fi scans and publishes the results over EventBus.
 * init must run first. It registers a receiver for scan-result broadcasts and creates the
 * Handlers, except in a process whose name contains "mcServiceProcess", where nothing is set up.
 * startScanning begins a loop: startScan requests a scan and schedules run() as a fallback, and
 * each result broadcast goes through scanFinished, which merges the results into infoMap, marks
 * entries that were not seen as unavailable, posts the map and schedules the next scan.
 * stopScanning clears the flag, so the next run() does nothing.
 */
package us.cyrinia.wifiscananalyzer;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomWifiManager implements Runnable {

    /**
     * Created lazily on the first getInstance call.
     */
    private static CustomWifiManager instance;

    private CustomWifiManager(){  }

    /**
     * Holds a reference to the manager's own map, not a copy, so subscribers see entries that
     * later scans keep changing.
     */
    public static class ScanResultMessage{
        public final Map<String,CustomWifiInfo> infoMap;
        public ScanResultMessage(Map<String,CustomWifiInfo> results){
            infoMap = results;
        }
    }

    /**
     * Posted on every network check in startScan, not only when the state changes.
     */
    public static class ConnectionStateChanged{
        public boolean connected;
        public ConnectionStateChanged(boolean connected){
            this.connected = connected;
        }
    }

    public static CustomWifiManager getInstance(){
        if(instance == null){
            instance = new CustomWifiManager();
        }
        return instance;
    }
    /**
     * The list index is the 2.4 GHz channel number, with a 0 placeholder at index 0. For example,
     * channel 6 maps to 2437 and 2437 maps back to 6. A frequency not in the list, such as any 5
     * GHz one, gives -1, and a channel outside 0..14 makes get throw IndexOutOfBoundsException.
     */
    private static final ArrayList<Integer> channelsFrequency = new ArrayList<Integer>(Arrays.asList(0,2412,2417,2422,2427,2432,2437,2442,2447,2452,2457,2462,2467,2472,2484));
    private Map<String,CustomWifiInfo> infoMap = new HashMap<String, CustomWifiInfo>();

    /**
     * A logical clock that advances once per received scan. Entries compare their lastUpdateFrame
     * against it.
     */
    private int updateFrame = 0;
    private boolean scanning = false;
    private boolean isMc = false;

    private WifiManager wifiManager;
    private WifiInfo currentWifiInfo;
    private WifiScanReceiver wifiScanReceiver;

    private Handler timer;
    private Handler timerFailSafe;

    private ConnectivityManager connManager;
    private boolean isConnected;

    private long lastTimerRun = System.currentTimeMillis();

    // True when running inside the "mcServiceProcess" process
    private boolean isMC(Context c){
        String procName = "";
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        // Finds this process by pid. If no match is found, procName stays empty and the result is
        // false.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                procName = process.processName;
                break;
            }
        }
        return procName.contains("mcServiceProcess");
    }

    public void init(Context context){
        // Repeated calls do nothing once wifiManager is set. In the "mcServiceProcess" process it
        // stays null, so the process check runs again on each call.
        if (wifiManager == null){
            isMc = isMC(context);

            if (isMc == false) {
                wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                currentWifiInfo = wifiManager.getConnectionInfo();

                wifiScanReceiver = new WifiScanReceiver();
                context.registerReceiver(wifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                // Handler() binds to the calling thread's Looper, so init has to run on a thread
                // that has one.
                timer = new Handler();
                timerFailSafe = new Handler();

                connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                isConnected =  mWifi.isConnected();
            }
        }
    }

    private void updateNetworkInfo(){
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        setIsConnected(mWifi.isConnected());
    }

    private void setIsConnected(boolean isConnected){
        this.isConnected = isConnected;
        EventBus.getDefault().post(new ConnectionStateChanged(isConnected));
    }

    public int getCurrentFrame(){ return updateFrame; }

    public boolean isWifiEnabled(){
        return wifiManager.isWifiEnabled();
    }

    public void startScanning(){
        // Keeps a second call from starting a parallel scan loop.
        if (!scanning){
            scanning = true;
            startScan();
        }
    }

    private void startScan(){

        // Once scanning is false, a pending run() falls through here and the loop ends.
        if (scanning){
            if (isMc == true){ return; }
            // While Wi-Fi is off, this polls once a second and posts the connection state each
            // time.
            if (!isWifiEnabled()){
                updateNetworkInfo();
                timer.postDelayed(this,1000);
                return;
            }
            updateNetworkInfo();
            wifiManager.startScan();
            // A fallback in case no result broadcast arrives within 10 s. scanFinished cancels it.
            timer.postDelayed(this,10000);
        }
    }

    public void stopScanning(){
        scanning = false;
    }

    private class WifiScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            scanFinished(intent);
        }
    }

    /**
     * The order matters: the frame advances before the merge so the entries seen now get the new
     * frame, and invalidateOldRecords compares against that same frame. Broadcasts from scans
     * started elsewhere are processed too, even after stopScanning.
     */
    private void scanFinished(Intent intent){
        List<ScanResult> scanResultList = wifiManager.getScanResults();
        updateFrame++;
        updateWifiInfos(scanResultList);
        invalidateOldRecords();
        postWifiInfoChanges();
        // Cancels the pending 10 s fallback so only one run() stays queued.
        timer.removeCallbacks(this);
        timer.postDelayed(this,500);
    }

    private void invalidateOldRecords(){
        for (CustomWifiInfo info : infoMap.values()){
            // An entry missing from this scan still has an older frame and becomes unavailable.
            // Its next setAvailable then raises validCounter.
            if (info.lastUpdateFrame != updateFrame){
                info.isCurrentlyAvailable = false;
            }
        }
    }

    private void updateWifiInfos(List<ScanResult> results){
        for (ScanResult s : results) {
            // Entries are keyed by BSSID and are never removed. If one scan lists the same BSSID
            // twice, the later result is the one kept.
            CustomWifiInfo info = infoMap.get(s.BSSID);
            if (info == null) {
                info = new CustomWifiInfo();
                info.BSID = s.BSSID;
                infoMap.put(s.BSSID, info);
            }
            info.setAvailable(updateFrame);
            info.lastScanResult = s;
        }
    }

    private void postWifiInfoChanges(){
        EventBus.getDefault().post(new ScanResultMessage(infoMap));
    }

    @Override
    public void run() {
        startScan();
    }

    public static Integer getFrequencyFromChannel(int channel){
        return channelsFrequency.get(channel);
    }

    public static int getChannelFromFrequency(int frequency){
        return channelsFrequency.indexOf(frequency);
    }

    /**
     * Old means more than 30 frames without a sighting. For example, at frame 40 an entry last
     * seen at 9 is old (31), while one seen at 10 is not (30).
     */
    public boolean isOld(CustomWifiInfo info) {
        return getCurrentFrame() - info.lastUpdateFrame > 30;
    }

    public boolean isConnected(){
        return isConnected;
    }

    /**
     * Queries the connection on every call rather than reusing the currentWifiInfo captured in
     * init.
     */
    public WifiInfo getWifiInfo(){
        return wifiManager.getConnectionInfo();
    }
}

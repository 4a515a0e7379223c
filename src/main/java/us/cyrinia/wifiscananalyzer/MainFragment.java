/*
 * Shows the connected Wi-Fi network in a fixed header view and the other visible networks in a
 * list, refreshed by EventBus messages of CustomWifiManager's nested event types. onCreateView
 * inflates the fragment and the header row and binds both with ButterKnife. onViewCreated then
 * attaches an EasyAdapter fed from addedWifis, registers for events and fills the header once.
 * Each scan event refreshes the header, keeps the connected network out of the list, drops stale
 * entries and adds newly available ones. A disconnect resets the header and empties the list.
 */
package us.cyrinia.wifiscananalyzer;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import uk.co.ribot.easyadapter.EasyAdapter;

public class MainFragment extends Fragment {

    /**
     * Holds the header-row views for the connected network; its ViewInjector binds them and the
     * two updateWifi overloads write them.
     */
    static class ConnectWifiViewHolder {
        @InjectView(R.id.parentView) protected LinearLayout parentLayout;

        protected View layout;

        @InjectView(R.id.wifiConnected) protected TextView txConnected;
        @InjectView(R.id.wifiId) protected TextView textView;
        @InjectView(R.id.wifiMac) protected TextView txWifiMac;
        @InjectView(R.id.wifiModes) protected TextView txWifiModes;
        @InjectView(R.id.wifiFreq) protected TextView txWifiFreq;
        @InjectView(R.id.wifiChannel) protected TextView txWifiChannel;
        @InjectView(R.id.progressBar) protected ProgressBar progressBar;
        @InjectView(R.id.wifiDBM) protected TextView txWifiDBM;

        boolean lastConnectedState;

        public ConnectWifiViewHolder() {
        }

        /**
         * Fills name, MAC, link speed and dBm only when info has an SSID and connected is true;
         * otherwise every field shows a placeholder and progress is 0. The SSID is stored with
         * quotes, so they are stripped: "\"Home\"" shows as Home. Frequency, channel and the bar
         * are left to the scan-based overload.
         */
        public void updateWifi(WifiInfo info, boolean connected) {
            if (info != null && info.getSSID() != null && connected) {
                txConnected.setVisibility(View.VISIBLE);
                textView.setText(info.getSSID().replace("\"", ""));
                txWifiMac.setText(info.getMacAddress());
                txWifiModes.setText(info.getLinkSpeed() + " Mb/s");
                txWifiDBM.setText(info.getRssi() + " dBm");
            }
            else {
                txConnected.setVisibility(View.GONE);
                textView.setText(R.string.not_connected);
                txWifiMac.setText("00:00:00:00:00:00");
                txWifiModes.setText("0 Mb/s");
                txWifiDBM.setText("0 dBm");
                txWifiFreq.setText("Freq: N/A MHz");
                txWifiChannel.setText("Chn: N/A");
                progressBar.setProgress(0);
            }
        }

        /**
         * Needs info.lastScanResult to be non-null, as onEvent checks before calling. The channel
         * is derived from the scan frequency by CustomWifiManager.getChannelFromFrequency, and the
         * bar and dBm text are set by WifiInfoViewHolder.setProgressBar.
         */
        public void updateWifi(Context cnt, CustomWifiInfo info) {
            Resources resources=cnt.getResources();
            txWifiFreq.setText(String.format(resources.getString(R.string.list_frequency),info.lastScanResult.frequency));
            txWifiChannel.setText(String.format(resources.getString(R.string.list_channel), CustomWifiManager.getChannelFromFrequency(info.lastScanResult.frequency)));
            WifiInfoViewHolder.setProgressBar(cnt, progressBar, txWifiDBM, info);
        }

        public void setLayout(View layout) {
            this.layout = layout;
        }
    }

    @InjectView(R.id.mainListView) ListView listViewWifi;
    @InjectView(R.id.mainWifiInfoView) LinearLayout connectedWifiParentLayout;

    /**
     * Networks shown in the list, never the connected one. It is handed to the adapter with
     * setItems; onEvent edits it and then calls notifyDataSetChanged.
     */
    private List<CustomWifiInfo> addedWifis=new ArrayList<>();
    /**
     * Created with the fragment, so it outlives view recreation; onCreateView binds it again to
     * each newly inflated header.
     */
    private ConnectWifiViewHolder connectWifiViewHolder=new ConnectWifiViewHolder();

    EasyAdapter<CustomWifiInfo> wifiInfoEasyAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView= inflater.inflate(R.layout.fragment_main, container, false);
        ButterKnife.inject(this, rootView);
        // Inflated against the header container for its layout params, but attached only after the
        // holder has been bound.
        View currentConn=inflater.inflate(R.layout.listlayout, connectedWifiParentLayout, false);
        ButterKnife.inject(connectWifiViewHolder, currentConn);
        connectWifiViewHolder.setLayout(currentConn);
        connectedWifiParentLayout.addView(currentConn);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wifiInfoEasyAdapter=new EasyAdapter<CustomWifiInfo>(getActivity(), WifiInfoViewHolder.class, new ArrayList<CustomWifiInfo>());
        wifiInfoEasyAdapter.setItems(addedWifis);
        listViewWifi.setAdapter(wifiInfoEasyAdapter);
        // The check prevents a second register when the view is recreated while the fragment still
        // exists; the registration is removed only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        // Fills the header at once instead of waiting for the first scan, but only when a BSSID is
        // known.
        WifiInfo info=CustomWifiManager.getInstance().getWifiInfo();
        if(info!=null && info.getBSSID()!=null)
            connectWifiViewHolder.updateWifi(info, CustomWifiManager.getInstance().isConnected());

    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onViewCreated.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Walks every network in the scan map. A network whose BSID matches the connected BSSID,
     * ignoring case, is taken out of the list and, when it has a scan result, supplies the
     * header's frequency, channel and signal. A listed network is removed once the manager reports
     * it old; an unlisted one is added only if currently available. contains and remove use
     * CustomWifiInfo equality.
     */
    public void onEvent(CustomWifiManager.ScanResultMessage eventMessage) {
        CustomWifiManager manager=CustomWifiManager.getInstance();
        WifiInfo connectedWifiInfo=manager.getWifiInfo();
        // Refreshed from WifiInfo first, so the scan data below overwrites only frequency,
        // channel, bar and dBm.
        connectWifiViewHolder.updateWifi(connectedWifiInfo, manager.isConnected());
        for(final CustomWifiInfo inf:eventMessage.infoMap.values()){
            if(connectedWifiInfo!=null && inf.BSID.equalsIgnoreCase(connectedWifiInfo.getBSSID())){
                // the connected network is shown in its own view, not in the list
                if(addedWifis.contains(inf)){
                    addedWifis.remove(inf);
                }
                if(inf.lastScanResult!=null){
                    connectWifiViewHolder.updateWifi(getActivity(), inf);
                }
            }
            else{
                if(addedWifis.contains(inf)){
                    if(manager.isOld(inf)){
                        addedWifis.remove(inf);
                    }
                }
                else{
                    if(inf.isCurrentlyAvailable){
                        addedWifis.add(inf);
                    }
                }
            }
        }
        // A single notify after the loop covers every add and remove made in it.
        wifiInfoEasyAdapter.notifyDataSetChanged();
    }

    /**
     * Only a disconnect is handled: the header shows placeholders and the list is emptied. A
     * reconnect is picked up by the next scan event.
     */
    public void onEvent(CustomWifiManager.ConnectionStateChanged eventMessage) {
        if(!eventMessage.connected){
            connectWifiViewHolder.updateWifi(null, false);
            addedWifis.clear();
            wifiInfoEasyAdapter.notifyDataSetChanged();
        }
    }

}

/*
 * Fills one list row with a CustomWifiInfo: SSID, BSSID, capabilities, frequency, channel and
 * signal strength. EasyAdapter calls onSetValues for each row, and setVals does nothing when the
 * network has no scan result. setProgressBar is static and takes its views and context as
 * arguments, so it does not depend on this holder's fields.
 */
package us.cyrinia.wifiscananalyzer;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.ScanResult;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.listlayout)
public class WifiInfoViewHolder extends ItemViewHolder<CustomWifiInfo>
{

    @ViewId(R.id.wifiId)
    protected TextView textView;
    @ViewId(R.id.progressBar)
    protected ProgressBar progressBar;
    @ViewId(R.id.wifiMac)
    protected TextView txWifiMac;
    @ViewId(R.id.wifiModes)
    protected TextView txWifiModes;
    @ViewId(R.id.wifiFreq)
    protected TextView txWifiFreq;
    @ViewId(R.id.wifiChannel)
    protected TextView txWifiChannel;
    @ViewId(R.id.wifiDBM)
    protected TextView txWifiDBM;


    public WifiInfoViewHolder(View view) {
        super(view);
    }

    @Override
    public void onSetValues(CustomWifiInfo wifiInfo, PositionInfo positionInfo) {
        setVals(wifiInfo);
    }


    private void setVals(CustomWifiInfo wifiInfo)
    {
        ScanResult scanResult = wifiInfo.lastScanResult;
        // Rows without a scan result are left unchanged.
        if(scanResult != null)
        {
            textView.setText(scanResult.SSID);
            txWifiMac.setText(wifiInfo.BSID);

            txWifiModes.setText(scanResult.capabilities);
            Resources resources = getContext().getResources();
            txWifiFreq.setText(String.format(resources.getString(R.string.list_frequency), scanResult.frequency));
            // The channel is computed from the frequency by CustomWifiManager and formatted
            // through the list_channel string resource.
            txWifiChannel.setText(String.format(resources.getString(R.string.list_channel), CustomWifiManager.getChannelFromFrequency(scanResult.frequency)));
            setProgressBar(getContext(), progressBar, txWifiDBM, wifiInfo);
        }
    }

    public static void setProgressBar(Context cnt, ProgressBar progressBar, TextView txWifiDBM, CustomWifiInfo wifiInfo)
    {
        // An unavailable network shows an empty bar and the NA text in the white style. When the
        // network is available, lastScanResult must be non-null because its level is read
        // directly.
        if(!wifiInfo.isCurrentlyAvailable)
        {
            progressBar.setProgress(0);
            txWifiDBM.setText(cnt.getResources().getString(R.string.list_NA));
            txWifiDBM.setTextAppearance(cnt, R.style.WifiProgressDBMWhite);
        }
        else
        {

            txWifiDBM.setTextAppearance(cnt, R.style.WifiProgressDBMBlack);
            txWifiDBM.setText(wifiInfo.lastScanResult.level + " dBm");
            // progress
            int drawableId = R.drawable.progress_green;
            // Maps dBm to a 0–100 percentage, with -40 dBm at full scale. For example, -70 gives
            // intLevel 70, (70-40)/0.6 = 50, so progress is 50 and the bar is yellow. For -85,
            // 45/0.6 = 75 gives progress 25, which is red. For -30, the result is 116, which is
            // clamped to 100. Only the upper bound is clamped here.
            int intLevel = (wifiInfo.lastScanResult.level) * -1;
            int progress = 100 - (int) ((intLevel - 40) / 0.6f);
            if (progress > 100)
                progress = 100;
            // Below 30 uses red, from 30 to 64 uses yellow, and 65 or more keeps green.
            if (progress < 30)
                drawableId = R.drawable.progress_red;
            else if (progress < 65)
                drawableId = R.drawable.progress_yellow;
            progressBar.setProgressDrawable(cnt.getResources().getDrawable(drawableId));
            progressBar.setProgress(progress);
        }
    }
}

/*
 * Shows one chosen network's signal strength as a needle on a dial, plus a dBm label. The
 * spinner's list grows from ScanResultMessage events, and each event also re-animates the needle
 * for the selected entry. Picking a spinner item sets currentInfo and animates at once, and a
 * disconnection event sends the needle to the no-signal position. animate maps inverted dBm to a
 * rotation between -110 and 110 degrees, starting each rotation from the angle where the last one
 * ended.
 */
package us.cyrinia.wifiscananalyzer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;

public class GaugeFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * A sentinel signal level. Through the formula in animate it gives -3410, which is clamped to
     * -110, and the label shows no_signal instead of a number.
     */
    public static final int SIGNAL_NA = 1000;
    @InjectView(R.id.base)
    ImageView background;
    @InjectView(R.id.needle)
    ImageView needle;
    @InjectView(R.id.spinner)
    Spinner spinner;
    @InjectView(R.id.txSignal)
    TextView signalText;

    WifiSpinnerAdapter adapter;

    /**
     * Backs the spinner adapter. It holds the same CustomWifiInfo objects as the manager's map, so
     * later scans update them in place.
     */
    ArrayList<CustomWifiInfo> spinnerInfos = new ArrayList<CustomWifiInfo>();
    RotateAnimation lastAnimation;

    CustomWifiInfo currentInfo;

    /**
     * The angle where the needle ended, used as the start angle of the next rotation.
     */
    int gaugePosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gaugefragment, container, false);
        ButterKnife.inject(this, v);

        adapter = new WifiSpinnerAdapter(getActivity(),spinnerInfos);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The registration lasts until onDestroy while the views can be recreated, so this check
        // avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this)){
           EventBus.getDefault().register(this);
        }
        // Draws the needle above the dial image.
        needle.bringToFront();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(CustomWifiManager.ScanResultMessage eventMessage){
        Map<String,CustomWifiInfo> infos = eventMessage.infoMap;

        // Runs before the size check so the needle refreshes on every scan, even when no networks
        // were added.
        if (currentInfo != null){
            updateProgress(currentInfo);
        }

        // The manager's map only grows, so equal sizes mean there are no new entries to add.
        if (infos.size() == spinnerInfos.size()){
            return;
        }

        for (CustomWifiInfo i : infos.values()){
            // CustomWifiInfo does not override equals, so this compares by identity.
            if (!spinnerInfos.contains(i)){
                spinnerInfos.add(i );
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void onEvent(CustomWifiManager.ConnectionStateChanged eventMessage){
        if (eventMessage.connected == false){
            animate(SIGNAL_NA);
        }
    }

    /**
     * lastScanResult.level is a negative dBm value and is negated here. An entry marked
     * unavailable shows the no-signal state.
     */
    private void updateProgress(CustomWifiInfo info){
        if (info.lastScanResult != null){
            animate(info.isCurrentlyAvailable ? info.lastScanResult.level * -1 : SIGNAL_NA);
        }
    }

    private void animate(int signalLevel){
/*
        signalLevel is the inverted dBm value
        the gauge position has to be between -110/110 degrees
        done this way:
        dBm max is around ~ -40 or 40
        dBm min is around ~ -100 or 100
        1: get % between min/max handled as 100%
        2: multiply the % with (110+110)
        3: subtract 110 to move the range to -110..110
*/
        int pos = (int)((100.0f - (signalLevel - 40)/0.6f)*2.2f-110.f);
            // For example, -40 dBm gives 40, then (100 - 0) * 2.2 - 110 = 110; -70 gives 70, then
            // 50 * 2.2 - 110 = 0; -100 gives -110. Signals outside this span are clamped to the
            // end stops.
            pos = Math.min(Math.max(pos, -110), 110);
            // Pivots at the needle's horizontal center and 95% of the way down, near its base.
            lastAnimation = new RotateAnimation(gaugePosition, pos, needle.getWidth() / 2, needle.getHeight() *0.95f);
            gaugePosition = pos;
            lastAnimation.setDuration(500);
        // Keeps the needle at its end angle after the animation instead of snapping back.
        lastAnimation.setFillAfter(true);
        needle.startAnimation(lastAnimation);
        needle.refreshDrawableState();
        if (signalLevel != SIGNAL_NA){
            // Restores the sign, so 70 is shown as "-70 dBm".
            signalText.setText( (-signalLevel)+" dBm");
        }else{
            signalText.setText(R.string.no_signal);
        }
    }

    public int pxToDp(int px){
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        // Divides by xdpi/160. For example, with xdpi 320, 100 px gives 50.
        return Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        CustomWifiInfo info = adapter.getItem(position);
        // Only a non-null item changes the selection.
        if (info != null){
            currentInfo = info;
            updateProgress(info);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}

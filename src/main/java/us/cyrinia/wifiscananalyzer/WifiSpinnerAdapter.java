/*
 * Feeds the gauge spinner's CustomWifiInfo list through ArrayAdapter's stock spinner layouts, then
 * overwrites each row's text with the SSID of that entry's last scan result. This happens both in
 * the closed spinner and in its drop-down list.
 */
package us.cyrinia.wifiscananalyzer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the networks for the gauge's spinner, each row and drop-down row showing the network's
 * SSID.
 */
public class WifiSpinnerAdapter extends ArrayAdapter<CustomWifiInfo> {

    public WifiSpinnerAdapter(Context context, List<CustomWifiInfo> infos) {
        super(context, android.R.layout.simple_spinner_item, infos);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showSsid(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showSsid(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * ArrayAdapter has already filled the row with the item's toString(), and this replaces it.
     * The cast holds only because both stock layouts are a single TextView. Every item must have a
     * non-null lastScanResult.
     */
    private View showSsid(View row, int position) {
        ((TextView) row).setText(getItem(position).lastScanResult.SSID);
        return row;
    }
}

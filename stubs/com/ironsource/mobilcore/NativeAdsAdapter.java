/*
 * Stand-in for the mobileCore ad SDK, which no registry serves: a list adapter that wraps the
 * app's adapter and puts one ad row, inflated from the given layout, after every n wrapped rows.
 */
package com.ironsource.mobilcore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class NativeAdsAdapter extends BaseAdapter {

    private final Context context;
    private final ListAdapter wrapped;
    private final int adLayoutId;
    private int adsFrequency;

    NativeAdsAdapter(Context context, ListAdapter wrapped, int adLayoutId) {
        this.context = context;
        this.wrapped = wrapped;
        this.adLayoutId = adLayoutId;
    }

    /**
     * One ad row follows every n wrapped rows; 0 or less shows no ads.
     */
    public void setAdsFrequency(int n) {
        adsFrequency = n;
        notifyDataSetChanged();
    }

    private boolean isAd(int position) {
        return adsFrequency > 0 && (position + 1) % (adsFrequency + 1) == 0;
    }

    private int wrappedPosition(int position) {
        return adsFrequency > 0 ? position - position / (adsFrequency + 1) : position;
    }

    @Override
    public int getCount() {
        int count = wrapped.getCount();
        return adsFrequency > 0 ? count + count / adsFrequency : count;
    }

    @Override
    public Object getItem(int position) {
        return isAd(position) ? null : wrapped.getItem(wrappedPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isAd(position) ? wrapped.getViewTypeCount() : wrapped.getItemViewType(wrappedPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isAd(position)) {
            return wrapped.getView(wrappedPosition(position), convertView, parent);
        }
        return convertView != null ? convertView : LayoutInflater.from(context).inflate(adLayoutId, parent, false);
    }
}

/*
 * ButterKnife injector that binds GaugeFragment's dial, needle, spinner and signal-label fields to
 * views in the inflated layout by resource id. inject looks up each view as required and casts it
 * to the field's type. reset nulls the same four fields so the fragment no longer holds its views.
 */
package us.cyrinia.wifiscananalyzer;

import android.view.View;

import butterknife.ButterKnife;

public class GaugeFragment$$ViewInjector<T extends GaugeFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string names the target field, so a missing or mistyped view can be
        // reported against it.
        view = finder.findRequiredView(source, R.id.base, "field 'background'");
        target.background = finder.castView(view, R.id.base, "field 'background'");
        view = finder.findRequiredView(source, R.id.needle, "field 'needle'");
        target.needle = finder.castView(view, R.id.needle, "field 'needle'");
        view = finder.findRequiredView(source, R.id.spinner, "field 'spinner'");
        target.spinner = finder.castView(view, R.id.spinner, "field 'spinner'");
        view = finder.findRequiredView(source, R.id.txSignal, "field 'signalText'");
        target.signalText = finder.castView(view, R.id.txSignal, "field 'signalText'");
    }

    @Override
    public void reset(T target) {
        // Called when the views are released; it clears exactly the fields that inject set.
        target.background = null;
        target.needle = null;
        target.spinner = null;
        target.signalText = null;
    }
}
